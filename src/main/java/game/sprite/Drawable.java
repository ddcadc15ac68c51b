package game.sprite;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Drawing operations a screen implements. Each receives its images as a two-dimensional Image
 * array, with the extra ints, vector and strings selecting what to draw.
 */
public interface Drawable {
	
	public abstract void applyPalette(int ai[]);

	public abstract void drawFrameSet(Image aimage[][], int i);

	public abstract void drawBackground(Image aimage[][]);

	public abstract void drawTiles(Image aimage[][], int i, int j);

	public abstract void drawShadow(Image aimage[][]);

	public abstract void drawSprites(Image aimage[][], Vector vector, int i, int ai[]);

	public abstract void drawOverlay(Image aimage[][]);

	public abstract void drawHealthBar(Image aimage[][]);

	public abstract void drawEffect(Image aimage[][], int i);

	public abstract void drawCharacter(Image aimage[][]);

	public abstract void drawHitbox(Image aimage[][]);

	public abstract void drawText(Image aimage[][]);

	public abstract void drawLayer(Image aimage[][], int i);

	public abstract void drawLabels(Image aimage[][], String as[][], int i);

	public abstract void drawStage(Image aimage[][]);

	public abstract void drawFrame(Image aimage[][]);

	public abstract void drawFlash(Image aimage[][]);

	public abstract void drawPanel(Image aimage[][]);

	public abstract void drawBorder(Image aimage[][]);

	public abstract void drawIcons(Image aimage[][]);

	public abstract void drawAll(Image aimage[][]);

	public abstract void drawCursor(Image aimage[][]);

	/**
	 * Takes an image and four ints, and returns an Image.
	 */
	public abstract Image cropImage(Image image, int i, int j, int k, int l);

}
