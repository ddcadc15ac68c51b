/*
 * Declares the drawing operations a screen renderer supplies. Every draw method receives the
 * shared two-dimensional image set; menu-style screens also get the highlighted item index.
 * setState takes an int array, and cropImage returns an image for a rectangular region.
 */
package game.sprite;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public interface Drawable {
	
	public abstract void setState(int value[]);

	public abstract void drawStartScreen(Image imgSet[][], int selectedItem);

	public abstract void drawSoundPrompt(Image imgSet[][]);

	/**
	 * Besides the selected item, the main menu is told which menu screen to render.
	 */
	public abstract void drawMainMenu(Image imgSet[][], int screen, int selectedItem);

	public abstract void drawLoading(Image imgSet[][]);

	/**
	 * Sprites arrive as an untyped Vector with a separate count, plus an int array of drag
	 * parameters.
	 */
	public abstract void drawSprites(Image imgSet[][], Vector sprites, int spriteCount, int dragParams[]);

	public abstract void drawClockTicking(Image imgSet[][]);

	public abstract void drawCenterNotice(Image imgSet[][]);

	public abstract void drawRecordState(Image imgSet[][], int selectedItem);

	public abstract void drawCenterNoticeOnly(Image imgSet[][]);

	public abstract void drawGameOver(Image imgSet[][]);

	public abstract void drawEndGame(Image imgSet[][]);

	public abstract void drawSubmenuItems(Image imgSet[][], int selectedItem);

	/**
	 * Paged text comes as a two-dimensional string array together with the index of the page to
	 * show.
	 */
	public abstract void drawTextBlock(Image imgSet[][], String pageText[][], int currentPage);

	public abstract void drawPause(Image imgSet[][]);

	public abstract void drawLockScreen(Image imgSet[][]);

	public abstract void drawSubmenu(Image imgSet[][]);

	public abstract void drawMap(Image imgSet[][]);

	public abstract void drawNotes(Image imgSet[][]);

	public abstract void drawShop(Image imgSet[][]);

	public abstract void drawPlaceholder(Image imgSet[][]);

	public abstract void drawIntro(Image imgSet[][]);

	/**
	 * The region is given by its top-left corner (x, y) and its width and height.
	 */
	public abstract Image cropImage(Image img, int x, int y, int width, int height);

}
