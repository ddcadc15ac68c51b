package game.data;

/**
 * Colours and layout numbers shared by the screens.
 */
public class Palette {

	public static int highlight = 0xF1E0A6;
	public static int text = 0xD8CAA6;
	public static int messageAccent = 0xC9B288;
	public static int boxFill = 0x2A2018;
	public static int backdrop = 0x332920;
	/// Grey levels of a document text fading in on black, one per text frame.
	public static int[] grayLevels = {32, 64, 96, 128, 160, 192, 224};
	/// Colours of a document text fading in, one per text frame.
	public static int[] fadeColors = {0x201810, 0x403020, 0x605030, 0x807040, 0xA09060, 0xC0B080, 0xD8CAA6};
	/// Brightness steps of the intro lines.
	public static int[] pulseLevels = {0, 28, 56, 84, 112, 140, 168, 196, 224, 252};
	public static int lineSpacing = 16;
	// Map area below the title and above the legend.
	public static int mapClipX = 4;
	public static int mapClipY = 24;
	public static int mapClipWidth = 168;
	public static int mapClipHeight = 96;
	public static int mapScale = 4;
}
