package unnamed;

import game.data.Palette;

import javax.microedition.lcdui.Graphics;

/**
 * Frame around the main menu: the screen area inset by x and y.
 */
public class HudBar {

	int x;
	int y;
	int width;
	int height;

	public HudBar(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void draw(Graphics g) {
		g.setColor(Palette.text);
		g.drawRect(x, y, width - 2 * x - 1, height - 2 * y - 1);
	}
}
