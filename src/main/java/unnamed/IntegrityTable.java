package unnamed;

/**
 * Values that GameScreen's check fields are compared with, at the same indices.
 */
public class IntegrityTable {

	public static int[] values = {0, 0, 0, 0, 0, 0, 0, 0, 27856, 40412, 44529, 45526, 5967, 3819};
}
