package game.sprite;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Drawing operations a screen implements. Each receives its images as a two-dimensional Image
 * array, with the extra ints, vector and strings selecting what to draw.
 */
public interface Drawable {
	
	public abstract void setState(int ai[]);

	public abstract void drawStartScreen(Image aimage[][], int i);

	public abstract void drawSoundPrompt(Image aimage[][]);

	public abstract void drawGameFrame(Image aimage[][], int i, int j);

	public abstract void drawOptions(Image aimage[][]);

	public abstract void drawSprites(Image aimage[][], Vector vector, int i, int ai[]);

	public abstract void drawClockTicking(Image aimage[][]);

	public abstract void drawCenterNotice(Image aimage[][]);

	public abstract void drawRecordState(Image aimage[][], int i);

	public abstract void drawCenterNoticeOnly(Image aimage[][]);

	public abstract void drawGameOver(Image aimage[][]);

	public abstract void drawEndGame(Image aimage[][]);

	public abstract void drawSubmenuItems(Image aimage[][], int i);

	public abstract void drawTextBlock(Image aimage[][], String as[][], int i);

	public abstract void drawPause(Image aimage[][]);

	public abstract void drawLockScreen(Image aimage[][]);

	public abstract void drawSubmenu(Image aimage[][]);

	public abstract void drawMap(Image aimage[][]);

	public abstract void drawNotes(Image aimage[][]);

	public abstract void drawShop(Image aimage[][]);

	public abstract void drawPlaceholder(Image aimage[][]);

	public abstract void drawDayStatus(Image aimage[][]);

	/**
	 * Takes an image and four ints, and returns an Image.
	 */
	public abstract Image cropImage(Image image, int i, int j, int k, int l);

}
