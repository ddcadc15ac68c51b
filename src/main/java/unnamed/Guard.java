package unnamed;

/**
 * Values that Fighter2's guard keys are compared with, at the same indices.
 */
public class Guard {

	public static int[] keys = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 64602, 22700};
}
