/*
 * Each frame of run() is an engine.update() followed by a blocking repaint, so game logic and
 * drawing never overlap. The public draw methods each paint one screen from engine fields and the
 * shared int array state, which the engine hands over through setState. They are built from
 * private helpers such as clearScreen, drawBackdrop, drawSoftKeys, drawNumber and drawFrames. Key
 * codes are turned into the engine's key indexes, with a second digit mapping during password
 * entry. Every method except the constructor first compares a static check field with
 * IntegrityTable and leaves early on a mismatch.
 */
package unnamed;

import com.hellomoto.fullscreen.FullCn;

import game.data.GameText;
import game.data.LayoutTables;
import game.data.Palette;

import game.sprite.Animator;
import game.sprite.Drawable;
import game.sprite.GameEngine;
import game.sprite.SpriteBase;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws every screen of the game on a fixed 176x220 area and runs the game loop in its own thread.
 * All draw methods paint into gfx, which paint() stores before engine.render(). Until the first
 * paint, gfx is null.
 */
public class GameScreen extends FullCn implements Drawable, Runnable {

	/**
	 * Centre of the logical screen, the anchor for most captions and message boxes; it stays 0
	 * until the constructor sets the logical size.
	 */
	public int centerX;
	public int centerY;
	/**
	 * Each checkN is compared at the top of methods with IntegrityTable.values at the same index
	 * (check8 with values[8], and so on). On a mismatch the method returns at once, drawing
	 * nothing and returning 0, null or 0L where a value is due.
	 */
	public static int check8 = 27856;
	public static int check9 = 40412;
	public static int check10 = 44529;
	public static int check11 = 45526;
	public static int check12 = 5967;
	public static int check13 = 3819;

	// Сюда дописывается текст ошибки игрового цикла.
	String statusText = "word:";
	// Игровой движок.
	GameEngine engine;
	// Ссылка на MIDlet.
	GameMIDlet midlet;
	public String buyTitle;
	public String label;
	public String hint;
	/**
	 * Target frame length in milliseconds for run(): a frame that finishes sooner sleeps for the
	 * rest, which caps the loop near 1000 / 60, about 16 frames per second.
	 */
	public int frameDelay = 60;

	/**
	 * Logical size, set to 176x220 in the constructor and used for every clip and full-screen fill
	 * instead of the canvas's real size.
	 */
	public int screenWidth;
	public int screenHeight;

	/**
	 * Written by run() on each pass: frameTime is the milliseconds spent in update plus the
	 * blocking repaint, and decides how long the thread sleeps.
	 */
	long frameStart;
	long frameTime;
	long lastUpdate;
	long pauseStart;
	long timeMark;
	long elapsedMark;

	/**
	 * These must stay final with constant initialisers, because keyToIndex and digitKeyToIndex use
	 * them as switch case labels; the digit keys come from the Canvas KEY_NUM constants instead.
	 */
	final int keySoftRight = -7;
	final int keySoftLeft = -6;
	final int keyMenu = -10;
	final int keyFire = -5;
	final int keyLeft = -3;
	final int keyRight = -4;
	final int keyDown = -2;
	final int keyUp = -1;


	/**
	 * Set only in paint(), so the draw methods must run during a paint call; drawStartScreen is
	 * the only one that returns when it is still null.
	 */
	Graphics gfx;
	/**
	 * Fetched again on each paint and by drawHeader; drawTextBlock and drawLockScreen measure
	 * string widths with it.
	 */
	Font font;

	/**
	 * Starts as 100 zeros and is replaced by the engine's array in setState; this class only reads
	 * it. For example [4] is the current room index, [26] and [28] are shown as current and
	 * maximum life, and [29] picks the heart status band.
	 */
	int[] state = new int[100];


	String loadingText = "Загрузка ... ";
	/**
	 * drawMainMenu shows the single entry at selectedItem, while drawSubmenuItems shows entries 7
	 * to 10 as four buttons, so those four positions must stay in this order.
	 */
	String[] menuItems = new String[]{
			"Начать",
			"Продолжить",
			"Настроить",
			"Узнать",
			"Узнать еще",
			"Уйти",
			"",
			"Продолжить",
			"Настроить",
			"Узнать",
			"Покинуть",
			""
	};
	/**
	 * Listed by drawMainMenu screen 2 from y 16 with an 18 px pitch; the last two entries are
	 * empty, so visible text ends at 16 + 10 * 18 = 196.
	 */
	String[] controlsHelp = new String[]{
			"Управление:",
			"2 - вверх",
			"4 - влево",
			"6 - вправо",
			"8 - вниз",
			"5 - атака/исп.",
			"3 - осм./изучить",
			"1 - карта",
			"7 - блокнот",
			"л.софт - сист. меню",
			"п.софт - меню героя",
			"",
			""
	};
	String[][] textPages = new String[][]{};
	/**
	 * Loaded on the first frame with state[1] equal to 1 and set back to null once the start
	 * screen moves past that phase, releasing the image reference.
	 */
	Image secondSplash;

	/**
	 * Advanced once per frame by drawMainMenu and drawMap and reset to 0 by drawSoundPrompt; it
	 * sets the menu animation phase (count % 40) and the map marker blink ((count / 4) % 2).
	 */
	int frameCounter = 0;
	/**
	 * Created once with the logical size and drawn only on main menu screen 0.
	 */
	HudBar hud;
	boolean paused = false;

	/**
	 * Loaded on first use by drawStartScreen and kept for later frames.
	 */
	public Image firstSplash;

	// число строк, сдвиг первой строки, высота строки
	int[][] lineLayout = new int[][]{{}, {0, 7, 18}, {1, -4, 18}, {2, -13, 18}, {3, -23, 18}, {4, -32, 18}, {5, -41, 18}};

	// Поля для прокручиваемых списков.
	int itemCount;
	int visibleRows = 4;
	/**
	 * drawShop and drawInventoryTabs overwrite visibleCount, scrollTop and itemCount from the
	 * engine's scroll helpers before each use. Rows outside scrollTop to scrollTop + visibleCount
	 * - 1 are then skipped.
	 */
	int visibleCount = 7;
	/**
	 * Extra pixel shift added to the y of every row in the shop and inventory lists.
	 */
	int scrollOffset;
	int scrollTop;
	int cursor;
	int scratch;
	/**
	 * Row pitch in pixels for lists and notes, and the height of the list cursor frame.
	 */
	int lineHeight = 18;


	// Индексы картинок фона для каждого набора декораций.
	byte[][] frameTable = new byte[][]{
			new byte[]{0x3e, 0x40, 0x1d, 0x38, 0x37, 0x36},
			new byte[]{0x24, 0x23, 0x12, 0x1f, 0x1c, 0x1b},
			new byte[]{0x17, 0x13, 0x14, 0x05, 0x04, 0x03, 0x02, (byte) -0x10},
			new byte[]{0x1b, 0x17, 0x1a, 0x14, 0x16, 0x15, 0x13, (byte) -0x07},
			new byte[]{0x53, 0x52, 0x28, 0x25, 0x26, 0x27},
	};


	// Точки привязки картинок выходов по направлению.
	int[] exitAnchors = new int[]{
			Graphics.HCENTER | Graphics.BOTTOM, Graphics.HCENTER | Graphics.BOTTOM,
			Graphics.LEFT | Graphics.VCENTER, Graphics.RIGHT | Graphics.VCENTER,};

	public GameScreen(GameMIDlet parent) {
		// Устанавливаем полноэкранный режим.
		this.setFullScreenMode(true);
		// Сохраняем ссылку на MIDlet.
		this.midlet = parent;
		// Инициализируем игру.
		engine = new GameEngine(this);
		// Принудительно перерисовываем экран.
		repaint();
		serviceRepaints();
		// Fixed logical screen regardless of device size, so the centre is (88, 110).
		screenWidth = 176;
		screenHeight = 220;
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;


		// The HUD gets the logical size, not the device size, like everything else drawn here.
		hud = new HudBar(2, 6, screenWidth, screenHeight);
		// Запускаем нашу игру в отдельном потоке.
		startThread();
	}


	/**
	 * Loops until engine.stopped is set, as stopGame does, then quits the MIDlet. If update plus
	 * paint take 25 ms the thread sleeps 35 ms. If they take 70 ms there is no sleep, so slow
	 * frames run longer rather than being skipped.
	 */
	public void run() {
		if (check8 != IntegrityTable.values[8]) return;
		try {
			// Игровой цикл.
			while (!engine.stopped) {

				// В переменную frameStart запоминаем текущее системное время.
				frameStart = timeNow();

				// Обновляем состояние всей игры.
				engine.update();
				// Принудительно перерисовываем экран.
				this.repaint();
				// serviceRepaints blocks until the pending paint has run, so the next
				// engine.update() cannot start while this frame is still being drawn, and
				// frameTime includes the drawing time.
				this.serviceRepaints();

				// Вычисляем время кадра, то есть разность между текущим системным временем и стартовым.
				frameTime = timeNow() - frameStart;
				// Если время кадра меньше, чем нужно, то вызываем паузу
				if (frameTime < frameDelay)
					Thread.sleep(frameDelay - frameTime);
			}
		} catch (Exception e) {
			// В случае ошибки выводим сообщение в консоль.
			e.printStackTrace();
			// Any exception ends the loop, including an InterruptedException from sleep; its text
			// is appended to statusText before one last repaint and the quit that follows.
			statusText = statusText + e.toString();
			// Принудительно перерисовываем экран.
			this.repaint();
			this.serviceRepaints();
		}
		// Закрываем MIDlet.
		GameMIDlet.quit();
	}


	/**
	 * The clip is reset to the logical area on every paint, so a clip left by a draw method does
	 * not carry into the next frame. Exceptions thrown from render are only printed, so one bad
	 * frame does not stop the loop.
	 */
	public void paint(Graphics g) {
		if (check9 != IntegrityTable.values[9]) return;
		try {
			// Сохраняем ссылку на переданный объект для отрисовки.
			gfx = g;
			gfx.setClip(0, 0, screenWidth, screenHeight);
			// Устанавливаем системный шрифт, который будет использоваться дальше.
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			gfx.setFont(font);
			// Отрисовка текущего экрана игры.
			engine.render();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Данный метод вызывается системой автоматически в момент нажатия игроком клавиши.
	public void keyPressed(int keyCode) {
		if (check13 != IntegrityTable.values[13]) return;
		// Each key goes to the engine as the index from keyToIndex, or -1 if unmapped. While
		// gameState is 10 and puzzleType is 2 (the password entry drawn by drawLockScreen), it is
		// sent a second time as a digit index, so key 5 arrives as both 4 and 15.
		engine.pressKey(keyToIndex(keyCode));
		if (engine.gameState == 10 && engine.puzzleType == 2) {
			engine.pressKey(digitKeyToIndex(keyCode));
		}
	}

	// Данный метод вызывается системой автоматически в момент отпускания игроком клавиши.
	public void keyReleased(int keyCode) {
		if (check11 != IntegrityTable.values[11]) return;
		// Releases mirror presses exactly, so each index the engine saw pressed is also released.
		engine.releaseKey(keyToIndex(keyCode));
		if (engine.gameState == 10 && engine.puzzleType == 2) {
			engine.releaseKey(digitKeyToIndex(keyCode));
		}
	}

	/**
	 * Indexes: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 right soft, 6 left soft. Keys 1, 3, 7 and
	 * 9 get 10 + digit, the same values digitKeyToIndex gives, so in password mode these keys
	 * deliver the same index twice. Key 0 and keyMenu map to -1.
	 */
	private int keyToIndex(int keyCode) {
		if (check13 != IntegrityTable.values[13]) return 0;
		int index = -1;
		switch (keyCode) {
			case keySoftLeft: index = 6; break;
			case keySoftRight: index = 5; break;
			case keyFire: case KEY_NUM5: index = 4; break;
			case keyLeft: case KEY_NUM4: index = 2; break;
			case keyDown: case KEY_NUM8: index = 1; break;
			case keyRight: case KEY_NUM6: index = 3; break;
			case keyUp: case KEY_NUM2: index = 0; break;
			case KEY_NUM1: index = 11; break;
			case KEY_NUM3: index = 13; break;
			case KEY_NUM7: index = 17; break;
			case KEY_NUM9: index = 19; break;
		}
		return index;
	}

	/**
	 * Digit d maps to 10 + d; the soft keys and fire map as in keyToIndex, but the direction keys
	 * fall through to -1, so in password mode only the first mapping moves anything.
	 */
	private int digitKeyToIndex(int keyCode) {
		if (check10 != IntegrityTable.values[10]) return 0;
		int index = -1;
		switch (keyCode) {
			case KEY_NUM0: index = 10; break;
			case KEY_NUM1: index = 11; break;
			case KEY_NUM2: index = 12; break;
			case KEY_NUM3: index = 13; break;
			case KEY_NUM4: index = 14; break;
			case KEY_NUM5: index = 15; break;
			case KEY_NUM6: index = 16; break;
			case KEY_NUM7: index = 17; break;
			case KEY_NUM8: index = 18; break;
			case KEY_NUM9: index = 19; break;
			case keySoftLeft: index = 6; break;
			case keySoftRight: index = 5; break;
			case keyFire: index = 4; break;
		}
		return index;
	}


	/**
	 * state[1] selects the phase: 0 shows the first splash with a white bar at x = 28 + state[0] *
	 * 8 (state[0] of 3 gives x 52, 128 px wide); 1 shows the second splash; any other value shows
	 * imgSet[0][0] on black.
	 */
	public void drawStartScreen(Image[][] imgSet, int selectedItem) {
		if (check11 != IntegrityTable.values[11]) return;
		// The only draw method that tolerates being called before the first paint.
		if (null == gfx) return;
		// Закрашиваем фон
		this.clearScreen();

		if (state[1] == 0) {
			gfx.setColor(Palette.highlight);
			gfx.fillRect(0, 0, screenWidth, screenHeight);
			if (firstSplash == null) {
				firstSplash = engine.loadImage("/1.txt");
			}
			gfx.drawImage(firstSplash, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

			gfx.setColor(0xffffff);
			gfx.fillRect(28 + state[0] * 8, 127, 128, 25);
		} else if (state[1] == 1) {
			if (secondSplash == null) {
				secondSplash = engine.loadImage("/sp.txt");
			}
			gfx.setColor(Palette.highlight);
			gfx.fillRect(0, 0, screenWidth, screenHeight);
			gfx.drawImage(secondSplash, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			// Dropped here so the second splash is loaded again only if phase 1 comes back.
			secondSplash = null;
			gfx.setColor(0x000000);
			gfx.fillRect(0, 0, screenWidth, screenHeight);
			gfx.drawImage(imgSet[0][0], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public void drawSoundPrompt(Image[][] imgSet) {
		if (check8 != IntegrityTable.values[8]) return;
		this.clearScreen();

		gfx.setColor(Palette.text);
		gfx.drawString("Включить звук?", centerX, centerY, Graphics.HCENTER | Graphics.BASELINE);

		// Resets the counter that drives the menu animation in drawMainMenu, so that animation
		// starts from the beginning.
		frameCounter = 0;
		// The left label sits over the left soft key and the right label over the right soft key,
		// at the same baseline 4 px above the bottom.
		gfx.drawString("Да ", 4, screenHeight - 4, Graphics.LEFT | Graphics.BASELINE);
		gfx.drawString("Нет ", screenWidth - 4, screenHeight - 4, Graphics.RIGHT | Graphics.BASELINE);
	}

	public void drawLoading(Image[][] imgSet) {
		if (check11 != IntegrityTable.values[11]) return;
		this.clearScreen();

		gfx.setColor(Palette.text);
		// One caption line every 20 px starting at centerY + 20, so the first line's baseline is
		// at 130.
		for (int i = 0; i < GameText.spacers[engine.loadingPage].length; i++) {
			gfx.drawString(GameText.spacers[engine.loadingPage][i], centerX, centerY + 20 + 20 * i, Graphics.HCENTER | Graphics.BASELINE);
		}
		// полоса прогресса
		gfx.setColor(0xff0000);
		// loadProgress is measured out of 20 steps. At 10 the bar is 88 px wide.
		gfx.fillRect(0, screenHeight - 40, engine.loadProgress * screenWidth / 20, 3);
	}

	public void drawClockTicking(Image[][] imgSet) {
		if (check10 != IntegrityTable.values[10]) return;
		this.clearScreen();
		gfx.setColor(Palette.text);
		gfx.drawString("Часы тикают...", centerX, screenHeight - 40, Graphics.HCENTER | Graphics.BASELINE);
	}


	/**
	 * screen picks the page: 0 the animated main menu, 1 volume, 2 controls, 3 credits, 4 the
	 * overwrite confirmation; any other value leaves the screen black.
	 */
	public void drawMainMenu(Image[][] imgSet, int screen, int selectedItem) {
		if (check8 != IntegrityTable.values[8]) return;

		this.clearScreen();
		// Закрашиваем фон
		gfx.setColor(0);
		gfx.fillRect(0, 0, screenWidth, screenHeight);


		// Wraps at 100000 back to 100 so the counter never overflows; 100 % 40 is 20, so after a
		// wrap the menu animation resumes in its hidden half.
		frameCounter++;
		if (frameCounter > 100000) {
			frameCounter = 100;
		}


		switch (screen) {
			case 0:
				// Отображаем мини-заставку.
				gfx.drawImage(imgSet[1][imgSet[1].length - 1], 0, 0, Graphics.LEFT | Graphics.TOP);
				for (int i = 0; i < engine.menuAnimators.length; i++) {
					// Each animator is drawn for counts 0 to 19 of every 40 at the position
					// LayoutTables.menuPositions gives for that count, and hidden for the other
					// 20.
					int index = frameCounter % 40;
					if (index < 20) {
						drawFrames(engine.menuAnimators[i], imgSet, LayoutTables.menuPositions[i][index][0], LayoutTables.menuPositions[i][index][1]);
					}
				}

				// Отображаем софт-клавиши.
				drawSoftKeys(imgSet, true, false);

				// The two animators sit 32 px either side of the centre at y 184, around the
				// selected item drawn at baseline 190.
				drawFrames(engine.leftAnimator, imgSet, centerX - 32, 184);
				drawFrames(engine.rightAnimator, imgSet, centerX + 32, 184);
				// Выбранный пункт меню.
				gfx.setColor(Palette.highlight);
				gfx.drawString(menuItems[selectedItem], centerX, 190, Graphics.HCENTER | Graphics.BASELINE);
				hud.draw(gfx);
				break;

			case 4:
				gfx.setColor(Palette.text);
				gfx.drawString("Старая жизнь будет утеряна", centerX, 60, Graphics.HCENTER | Graphics.BASELINE);
				gfx.drawString("вы уверены?", centerX, 80, Graphics.HCENTER | Graphics.BASELINE);
				drawSoftKeys(imgSet, true, true);
				break;

			case 1:
				drawBackdrop(imgSet);

				gfx.setColor(Palette.text);
				// столбики громкости
				int[][] rect = new int[][]{{centerX - 60, 160}, {centerX - 8 - 36, 160}, {centerX - 8 - 18, 160}, {centerX - 8, 160}, {centerX - 8 + 18, 160}, {centerX - 8 + 36, 160}};
				// Outlines five bars that grow 6 px per step from a shared bottom at y 160: bar 1
				// is 7 px tall at x 44 and bar 5 is 31 px at x 116. Bars 1 to engine.volume are
				// then filled, so volume 0 shows only outlines and volume 3 fills the first three.
				for (int i = 1; i <= 5; i++) {
					gfx.drawRect(rect[i][0], rect[i][1] - (1 + i * 6), 16, 1 + i * 6);
				}

				for (int i = 1; i <= engine.volume; i++) {
					gfx.fillRect(rect[i][0], rect[i][1] - (1 + i * 6), 16, 1 + i * 6);
				}
				drawFrames(engine.leftAnimator, imgSet, centerX - 50, 150);
				drawFrames(engine.rightAnimator, imgSet, centerX + 50, 150);
				drawSoftKeys(imgSet, true, false);
				break;

			case 2:
				drawBackdrop(imgSet);

				gfx.setColor(Palette.text);
				// Lines start at baseline 16 with an 18 px pitch; credits below use the same
				// layout.
				int y = 16;
				for (int i = 0; i < controlsHelp.length; i++) {
					gfx.drawString(controlsHelp[i], 2, y, Graphics.LEFT | Graphics.BASELINE);
					y += 18;
				}

				drawSoftKeys(imgSet, false, true);
				break;

			case 3:
				drawBackdrop(imgSet);

				gfx.setColor(Palette.text);
				y = 16;
				for (int i = 0; i < GameText.credits.length; i++) {
					gfx.drawString(GameText.credits[i], 2, y, Graphics.LEFT | Graphics.BASELINE);
					y += 18;
				}

				drawSoftKeys(imgSet, false, true);
				break;
		}
	}


	public void drawCenterNotice(Image[][] imgSet) {
		if (check11 != IntegrityTable.values[11]) return;

	}

	/**
	 * Drawing order: loading text or tiled backdrop, then sprites, each clipped to the viewport.
	 * With the full clip restored come the status bar, the location title and the message box,
	 * then the first clear gate. The header, edge fills and scene animation follow, then the
	 * second gate.
	 */
	public void drawSprites(Image[][] imgSet, Vector sprites, int spriteCount, int[] dragParams) {
		// The first spriteCount elements of sprites are drawn in order, so later ones cover
		// earlier ones. dragParams: [2]/[3] scroll offset, [4]/[5] viewport origin, [6] extra
		// vertical shift, [7]/[8] viewport size.
		if (check8 != IntegrityTable.values[8]) return;

		int frameSetIdx = 0;
		// Закрашиваем фон.
		this.clearScreen();
		boolean sceneReady = true;

		// Загрузка...
		if (state[7] <= 0 || state[0] <= 8) {
			sceneReady = false;
			gfx.setColor(0xffffff);
			gfx.drawString("Загрузка...", centerX, centerY, Graphics.HCENTER | Graphics.BOTTOM);
		}

		// Clips the backdrop and sprites to the viewport window given by dragParams[4], [5], [7]
		// and [8]; the full screen is restored after the sprite loop.
		gfx.setClip(dragParams[4], dragParams[5], dragParams[7], dragParams[8]);
		if (sceneReady) drawBackdropClip(imgSet, dragParams);

		if (sceneReady) {

			for (int i = 0; i < spriteCount; i++) {
				// Получение ссылки на спрайт по его порядковому номеру.
				SpriteBase currentSprite = (SpriteBase) sprites.elementAt(i);
				// Вычисляем экранные координаты спрайта с учетом сдвига.
				int currentSpriteX = dragParams[2] + dragParams[4] + currentSprite.posX;
				int currentSpriteZ = dragParams[3] + dragParams[5] + dragParams[6] + currentSprite.posZ;

				// тени
				if (currentSprite.spriteType == 99 || currentSprite.spriteType == 0 ||
						currentSprite.spriteType == 1 && currentSprite.typeId == 5) {
					// && binds tighter than ||, so kind 1 gets a shadow only when typeId is 5.
					drawShadow(0, currentSpriteX, currentSpriteZ);
				}

				// Type 99 gets a hint icon 80 px above its feet. A pending alert uses variant 0,
				// bobbing on a period of 2. Being near an object, exit or actor uses variant 1
				// with period 4. Otherwise no icon is drawn.
				if (currentSprite.spriteType == 99) {
					if (engine.alertTicks > 0) {
						drawPromptIcon(imgSet, currentSpriteX, currentSpriteZ - 80, 0, 2);
					} else if (engine.nearObject >= 0 || engine.nearExit >= 0 || engine.nearActor >= 0) {
						drawPromptIcon(imgSet, currentSpriteX, currentSpriteZ - 80, 1, 4);
					}
				}


				try {
					// Each row is image set, image, x offset, y offset and mode, and a row whose
					// first value is -99 ends the list. Mode 2 draws the image anchored
					// bottom-left. Mode -2 draws it mirrored and anchored bottom-right, so it
					// extends left of the offset point. Other modes draw nothing.
					for (frameSetIdx = 0; frameSetIdx < currentSprite.frameRows.length; frameSetIdx++) {
						if (currentSprite.frameRows[frameSetIdx][0] == -99) {
							break;
						}

						int mode = currentSprite.frameRows[frameSetIdx][4];
						if (mode == 2) {
							// Отображение картинки
							gfx.drawImage(
									imgSet[currentSprite.frameRows[frameSetIdx][0]]
											[currentSprite.frameRows[frameSetIdx][1]],
									currentSpriteX + currentSprite.frameRows[frameSetIdx][2],
									currentSpriteZ + currentSprite.frameRows[frameSetIdx][3],
									Graphics.LEFT | Graphics.BOTTOM);
						} else if (mode == -2) {
							// Отображение зеркальной картинки
							drawRegionTo(imgSet[currentSprite.frameRows[frameSetIdx][0]]
											[currentSprite.frameRows[frameSetIdx][1]],
									currentSpriteX + currentSprite.frameRows[frameSetIdx][2],
									currentSpriteZ + currentSprite.frameRows[frameSetIdx][3],
									Graphics.RIGHT | Graphics.BOTTOM,
									gfx);
						}
					}
				} catch (Exception e) {
					// A failing row skips only the remaining rows of this sprite; the outer loop
					// goes on with the next sprite.
					System.out.println("Ошибка: " + currentSprite.frameRows[frameSetIdx][0] +
							", " + currentSprite.frameRows[frameSetIdx][1]);
				}
			}
		}

		gfx.setClip(0, 0, screenWidth, screenHeight);
		if (sceneReady) {

			drawOverlay(imgSet, dragParams);

			drawStatusBar(imgSet);

			// The location name shows just below the centre while titleTicks is above zero.
			if (engine.titleTicks > 0) {
				gfx.setColor(Palette.highlight);
				gfx.drawString(GameText.locationNames[engine.locationIndex], centerX, centerY + 8, Graphics.HCENTER | Graphics.BASELINE);
			}
		}

		if (sceneReady) {
			if (engine.showMessage) {
				gfx.setColor(Palette.messageAccent);
				if (engine.messageIndex >= 0) {
					// lineLayout[lineCount] gives a row count, a first-line offset and a pitch, so
					// lineCount must be from 1 to 6. With 2 lines the row is {1, -4, 18}: the box
					// top is 110 - 8 - 16 = 86, its height is 16 + 32 = 48, and the lines sit at
					// 106 and 124.
					int lineCount = GameText.verbPhrases[engine.messageIndex].length;

					// Вывод текста
					int yy = this.centerY - (lineLayout[lineCount][0] * 16 >> 1) - 16;
					gfx.setColor(Palette.boxFill);
					gfx.fillRect(0, yy, screenWidth - 1, lineLayout[lineCount][0] * 16 + 32);
					gfx.setColor(Palette.text);
					gfx.drawRect(0, yy, screenWidth - 1, lineLayout[lineCount][0] * 16 + 32);

					// The corner image is the same one drawSoftKeys puts at the right soft key,
					// placed at the box's bottom-right.
					gfx.drawImage(imgSet[3][48], screenWidth, yy + lineLayout[lineCount][0] * 16 + 32, Graphics.RIGHT | Graphics.BOTTOM);

					gfx.setColor(Palette.text);
					for (int i = 0; i < GameText.verbPhrases[engine.messageIndex].length; i++) {
						gfx.drawString(GameText.verbPhrases[engine.messageIndex][i], centerX, centerY + lineLayout[lineCount][1] + lineLayout[lineCount][2] * i, Graphics.HCENTER | Graphics.BASELINE);
					}
				}
			}
		}
		// state[65] chooses the point where the frame is blanked. At 1, everything so far is
		// wiped, but the header, edge fills and scene animation are still drawn over black. At 2,
		// the blank comes last and the whole frame ends up black.
		this.drawEdgeFillsGate(1);

		if (sceneReady) {
			// заголовок
			drawHeader(imgSet);
			// Mode 0 grows black bars in from the top and bottom edges.
			this.drawEdgeFills(imgSet, 0);

			// Scene animations run only when state[3] is 1, and state[2] picks which one.
			if (state[3] == 1) {
				drawSceneAnim(imgSet, state[2]);
			}
		}

		this.drawEdgeFillsGate(2);

	}

	/**
	 * Backdrop with both soft-key images and no text.
	 */
	public void drawCenterNoticeOnly(Image[][] imgSet) {
		if (check11 != IntegrityTable.values[11]) return;
		this.clearScreen();

		drawBackdrop(imgSet);
		drawSoftKeys(imgSet, true, true);
	}


	/*
	 * Отображение экрана Конец Игры
	 */
	public void drawGameOver(Image[][] imgSet) {
		if (check11 != IntegrityTable.values[11]) return;
		this.clearScreen();
		drawBackdrop(imgSet);
		gfx.setColor(Palette.text);
		gfx.drawString("Игра окончена! Смерть!", centerX, centerY, Graphics.HCENTER | Graphics.BASELINE);
		drawSoftKeys(imgSet, true, false);
	}

	/**
	 * endingStage 0 shows the backdrop with a caption chosen by endingIndex (entry 0 is empty).
	 * Stage 1 shows imgSet[0][0] hanging from y 40, and stage 2 shows imgSet[0][1] standing on the
	 * centre line. Any other stage shows only black with the right soft key.
	 */
	public void drawEndGame(Image[][] imgSet) {
		if (check13 != IntegrityTable.values[13]) return;
		String[] titles = new String[]{"", "Стивен+Анна", "Герберт+Анна", "Герберт"};

		this.clearScreen();
		if (engine.endingStage == 0) {
			drawBackdrop(imgSet);

			gfx.setColor(Palette.text);
			gfx.drawString("Игра окончена! " + titles[engine.endingIndex], centerX, screenHeight - 40, Graphics.HCENTER | Graphics.BASELINE);
		} else if (engine.endingStage == 1) {
			gfx.drawImage(imgSet[0][0], centerX, 40, Graphics.HCENTER | Graphics.TOP);
		} else if (engine.endingStage == 2) {
			gfx.drawImage(imgSet[0][1], centerX, centerY, Graphics.HCENTER | Graphics.BOTTOM);
		}

		drawSoftKeys(imgSet, false, true);
	}

	/**
	 * saveState 0 asks, 1 and 2 both show the in-progress text, and 3 confirms; any other value
	 * shows only the backdrop and soft keys.
	 */
	public void drawRecordState(Image[][] imgSet, int selectedItem) {
		if (check13 != IntegrityTable.values[13]) return;
		this.clearScreen();
		drawBackdrop(imgSet);
		gfx.setColor(Palette.text);

		if (engine.saveState == 0) {
			gfx.drawString("Записать?", centerX, centerY, Graphics.HCENTER | Graphics.BASELINE);
		} else if (engine.saveState == 1 || engine.saveState == 2) {
			gfx.drawString("Записываю...", centerX, centerY, Graphics.HCENTER | Graphics.BASELINE);
		} else if (engine.saveState == 3) {
			gfx.drawString("Записано!", centerX, centerY, Graphics.HCENTER | Graphics.BASELINE);
		}

		drawSoftKeys(imgSet, true, true);
	}

	/**
	 * selectedItem indexes menuItems, so only 7 to 10 highlight one of the four buttons. For
	 * example, 9 gives startItem 2 and highlights the third button, whose top is 7 + 45 * 2 = 97.
	 */
	public void drawSubmenuItems(Image[][] imgSet, int selectedItem) {
		if (check12 != IntegrityTable.values[12]) return;
		this.clearScreen();
		drawBackdrop(imgSet);
		int startItem;
		gfx.setColor(Palette.text);
		// пункты подменю начинаются с седьмого элемента menuItems
		startItem = selectedItem - 7;
		for (int i = 0; i < 4; i++) {
			if (i == startItem) {
				this.drawButton(imgSet, centerX, 7 + 45 * i, menuItems[i + 7], 1);
			} else {
				this.drawButton(imgSet, centerX, 7 + 45 * i, menuItems[i + 7], 0);
			}
		}

		drawSoftKeys(imgSet, true, true);
	}

	/**
	 * There is no clearScreen here; the backdrop fill covers the whole logical screen anyway.
	 */
	public void drawPause(Image[][] imgSet) {
		if (check13 != IntegrityTable.values[13]) return;
		drawBackdrop(imgSet);
		gfx.setColor(Palette.text);
		gfx.drawString("Пауза", centerX, 100, Graphics.HCENTER | Graphics.BASELINE);

		drawSoftKeys(imgSet, false, true);
	}


	/**
	 * currentPage is used as a vertical position. Each line's baseline is currentPage plus the
	 * lines above it times Palette.lineSpacing plus one more spacing, with the line counter
	 * running on across all groups of pageText.
	 */
	public void drawTextBlock(Image[][] imgSet, String[][] pageText, int currentPage) {
		if (check9 != IntegrityTable.values[9]) return;
		this.clearScreen();

		int xOffset = 20;
		// A single line is centred horizontally, so a 60 px wide string starts at x 88 - 30 = 58;
		// anything longer starts at x 20.
		if (pageText.length == 1 && pageText[0].length == 1) {
			xOffset = centerX - font.stringWidth(pageText[0][0]) / 2;
		}

		// state[66] picks the background: 0 the backdrop, 1 black. Any other value keeps the black
		// from the first clearScreen.
		switch (state[66]) {
			case 0:
				// Отображаем фон.
				drawBackdrop(imgSet);
				break;
			case 1:
				this.clearScreen();
				break;
		}

		// state[67] 0 on a black background takes a gray level from Palette.grayLevels by
		// textFrame, holding the last level once textFrame passes the end. On other backgrounds it
		// uses the highlight colour. State 1 takes Palette.fadeColors by textFrame and switches to
		// its last entry once textFrame reaches grayLevels.length.
		switch (state[67]) {
			// цвет текста по умолчанию
			case 0:
				if (state[66] == 1) {
					int color = engine.textFrame >= Palette.grayLevels.length ?
							Palette.grayLevels[Palette.grayLevels.length - 1] :
							Palette.grayLevels[engine.textFrame];
					gfx.setColor(color, color, color);
				} else {
					gfx.setColor(Palette.highlight);
				}
				break;
			case 1:
				gfx.setColor(engine.textFrame >= Palette.grayLevels.length ? Palette.fadeColors[Palette.fadeColors.length - 1] : Palette.fadeColors[engine.textFrame]);
				break;
		}

		// Text is clipped to the band from y = 20 to y = 190.
		gfx.setClip(0, 20, screenWidth, screenHeight - 50);

		int heightOffset = 0;

		if (engine.textFrame > 2) {
			for (int i = 0; i < pageText.length; i++) {
				for (int j = 0; j < pageText[i].length; j++) {
					if ((currentPage + heightOffset + Palette.lineSpacing) >= 20 &&
							(currentPage + heightOffset + Palette.lineSpacing) <= screenHeight) {
						gfx.drawString(pageText[i][j], xOffset, currentPage + heightOffset + Palette.lineSpacing, Graphics.LEFT | Graphics.BASELINE);
					}
					heightOffset += Palette.lineSpacing;
				}
			}
		}
		gfx.setClip(0, 0, screenWidth, screenHeight);

		drawSoftKeys(imgSet, false, true);
	}


	/**
	 * puzzleType 0 draws a chain of links. puzzleData[3] is the row width in px, [9] the link
	 * width, [4] the row count, [5] the number of marked links (three values each from [10]), [0]
	 * the cursor position and [1] the cursor row. puzzleType 2 draws password entry.
	 */
	public void drawLockScreen(Image[][] imgSet) {
		if (check12 != IntegrityTable.values[12]) return;
		int xOffset;
		int baseX;
		int baseY = 40;

		this.clearScreen();

		String[] puzzleTexts = new String[]{"", "Успешно!", "Неудачно!", "5 - резать", "слабые звенья", "отмечены", "красным", "5 - продолжить"};

		if (engine.puzzleType == 0) {
			xOffset = centerX - (engine.puzzleData[3] >> 1);

			// число звеньев в ряду
			int linksPerRow = engine.puzzleData[3] / engine.puzzleData[9];
			// A row width of 120 and link width of 12 give 10 links per row and a row start of 88
			// - 60 = 28. Link 13 then lands at 28 + 156 - 120 = 64 in row 1, at y 70.
			for (int i = 0; i < engine.puzzleData[4] * linksPerRow; i++) {
				baseX = (xOffset + i * engine.puzzleData[9]) - i / linksPerRow * engine.puzzleData[3];
				baseY = 40 + (i / linksPerRow) * 30;
				int lockIndex = -1;
				int lockState = 0;
				// A marked link's stored position divided by the link width gives its link index,
				// and the last matching entry wins. State 1 draws image 15, any other state draws
				// 16, and unmarked links draw 17.
				for (int j = 0; j < engine.puzzleData[5]; j++) {
					if (i == engine.puzzleData[10 + j * 3] / engine.puzzleData[9]) {
						lockIndex = j;
						lockState = engine.puzzleData[10 + j * 3 + 2];
					}
				}
				if (lockIndex >= 0) {
					if (lockState == 1) {
						gfx.drawImage(imgSet[3][15], baseX, baseY, Graphics.LEFT | Graphics.VCENTER);
					} else {
						gfx.drawImage(imgSet[3][16], baseX, baseY, Graphics.LEFT | Graphics.VCENTER);
					}
				} else {
					gfx.drawImage(imgSet[3][17], baseX, baseY, Graphics.LEFT | Graphics.VCENTER);
				}
			}

			// The arrow's x is the cursor position within the row width. Its y is 40 plus
			// puzzleData[9] times the cursor row, and it drops 2 px once a result is set.
			int arrowOffset = engine.puzzleData[0] % engine.puzzleData[3];
			if (engine.puzzleResult == 0) {
				gfx.drawImage(imgSet[3][67], xOffset + arrowOffset - 2, 40 + engine.puzzleData[9] * engine.puzzleData[1], Graphics.LEFT | Graphics.VCENTER);
			} else {
				gfx.drawImage(imgSet[3][67], xOffset + arrowOffset - 2, 40 + engine.puzzleData[9] * engine.puzzleData[1] + 2, Graphics.LEFT | Graphics.VCENTER);
			}

			gfx.setColor(Palette.text);
			// puzzleResult 1 and 2 index the result texts in puzzleTexts. While the result is 0,
			// entries 3-6 show the instructions.
			if (engine.puzzleResult > 0) {
				gfx.drawString(puzzleTexts[engine.puzzleResult], centerX, 90, Graphics.HCENTER | Graphics.BASELINE);
			} else {
				for (int i = 3; i <= 6; i++) {
					gfx.drawString(puzzleTexts[i], centerX, 40 + 40 + (i - 3) * 30 + 10, Graphics.HCENTER | Graphics.BASELINE);
				}
			}
		} else if (engine.puzzleType == 2) {
			drawBackdrop(imgSet);
			gfx.setColor(Palette.text);
			if (engine.puzzleResult == 0) {
				gfx.drawString("Пожалуйста, введите пароль", centerX, 60, Graphics.HCENTER | Graphics.BASELINE);
				int y = centerY;
				for (int i = 0; i < engine.puzzleData[10]; i++) {
					String slot = "_ ";
					if (engine.puzzleData[1 + i] >= 0) {
						slot = "" + engine.puzzleData[i + 1];
					}
					int cellWidth = font.stringWidth(slot);
					gfx.drawString(slot, centerX - cellWidth * 4 + i * 10, y + 20, Graphics.HCENTER | Graphics.BASELINE);
				}
				drawSoftKeys(imgSet, true, false);
			} else if (engine.puzzleResult == 1) {
				gfx.drawString("Правильный пароль!", centerX, 60, Graphics.HCENTER | Graphics.BASELINE);
				drawSoftKeys(imgSet, true, false);
			} else if (engine.puzzleResult == 2) {
				gfx.drawString("Неверный пароль!", centerX, 60, Graphics.HCENTER | Graphics.BASELINE);
				// Only the wrong-password result also shows the right soft key.
				drawSoftKeys(imgSet, true, true);
			}
		}
	}

	/**
	 * The inventory is drawn first, then an optional item message box with the same layout as in
	 * drawSprites, indexed by itemMessageIndex.
	 */
	public void drawSubmenu(Image[][] imgSet) {
		if (check13 != IntegrityTable.values[13]) return;

		this.clearScreen();
		drawInventoryTabs(imgSet, engine.inventoryTab);

		if (engine.showItemMessage) {
			int lineCount = GameText.verbPhrases[engine.itemMessageIndex].length;

			// Вывод текста
			int yy = this.centerY - (lineLayout[lineCount][0] * 16 >> 1) - 16;
			gfx.setColor(Palette.boxFill);
			gfx.fillRect(0, yy, this.screenWidth, lineLayout[lineCount][0] * 16 + 32);
			gfx.setColor(Palette.text);
			gfx.drawRect(0, yy, this.screenWidth - 1, lineLayout[lineCount][0] * 16 + 32);

			gfx.drawImage(imgSet[3][48], this.screenWidth, yy + lineLayout[lineCount][0] * 16 + 32, Graphics.RIGHT | Graphics.BOTTOM);

			gfx.setColor(Palette.text);
			for (int i = 0; i < GameText.verbPhrases[engine.itemMessageIndex].length; i++) {
				gfx.drawString(GameText.verbPhrases[engine.itemMessageIndex][i], this.centerX, this.centerY + lineLayout[lineCount][1] + lineLayout[lineCount][2] * i, Graphics.HCENTER | Graphics.BASELINE);
			}
		}
	}


	/**
	 * The current room's floor, rooms[state[4]][9], decides what is drawn. Only a contiguous run
	 * of room indices on that floor around state[4] appears, because each loop stops at the first
	 * room on another floor. The current room is drawn last so it sits on top.
	 */
	public void drawMap(Image[][] imgSet) {
		if (check9 != IntegrityTable.values[9]) return;

		frameCounter++;
		if (frameCounter > 100000) {
			frameCounter = 100;
		}

		gfx.setColor(0x2A2018);
		gfx.fillRect(0, 0, this.screenWidth, screenHeight);

		gfx.setColor(0xF1E0A6);
		gfx.drawString("Карта", centerX, 16, Graphics.HCENTER | Graphics.BASELINE);


		// map
		gfx.setClip(Palette.mapClipX, Palette.mapClipY, Palette.mapClipWidth, Palette.mapClipHeight);

		byte floor = engine.rooms[state[4]][9];

		// комнаты после текущей
		for (int i = state[4] + 1; i < engine.roomFlags.length; i++) {
			if (drawRoom(imgSet, i, floor, Palette.mapScale, engine.mapOriginX, engine.mapOriginY, engine.rooms[i][11]) == 0) break;
		}
		// комнаты перед текущей
		for (int i = state[4] - 1; i >= 0; i--) {
			if (drawRoom(imgSet, i, floor, Palette.mapScale, engine.mapOriginX, engine.mapOriginY, engine.rooms[i][11]) == 0) break;
		}
		// текущая комната
		drawRoom(imgSet, state[4], floor, Palette.mapScale, engine.mapOriginX, engine.mapOriginY, engine.rooms[state[4]][11]);

		gfx.setClip(0, 0, screenWidth, screenHeight);

		if (engine.canScrollUp) {
			gfx.drawImage(imgSet[3][42], centerX, 20, Graphics.HCENTER | Graphics.TOP);
		}

		if (engine.canScrollDown) {
			gfx.drawImage(imgSet[3][41], centerX, Palette.mapClipY + Palette.mapClipHeight + 2, Graphics.HCENTER | Graphics.TOP);
		}

		if (engine.canScrollLeft) {
			// Addition binds tighter than >>, so the arrow's y is (mapClipX + mapClipWidth) >> 1;
			// for x 4 and width 168 that is 86.
			gfx.drawImage(imgSet[3][44], 2, Palette.mapClipX + Palette.mapClipWidth >> 1, Graphics.LEFT | Graphics.VCENTER);
		}

		if (engine.canScrollRight) {
			gfx.drawImage(imgSet[3][43], screenWidth - 2, Palette.mapClipX + Palette.mapClipWidth >> 1, Graphics.RIGHT | Graphics.VCENTER);
		}

		// легенда карты
		gfx.setColor(0x887C53);
		gfx.fillRect(4, 155, 20, 10);
		gfx.setColor(0xCFBC7D);
		gfx.drawRect(4, 155, 20, 10);
		gfx.setColor(0x332920);
		gfx.fillRect(4, 124, 20, 10);
		gfx.setColor(0xC2B484);
		gfx.drawRect(4, 124, 20, 10);
		gfx.setColor(0xF1E0A6);
		gfx.drawString("Здесь я уже побывал", 30, 162, Graphics.LEFT | Graphics.BASELINE);
		gfx.drawString("А здесь - нет", 30, 182, Graphics.LEFT | Graphics.BASELINE);

		// These icons are the images drawRoom uses for the player marker, for objects whose kind
		// is 1, and for shop objects.
		gfx.drawImage(imgSet[3][12], 4, 190, Graphics.LEFT | Graphics.TOP);
		gfx.drawString("Я", 16, 200, Graphics.LEFT | Graphics.BASELINE);
		gfx.drawImage(imgSet[3][14], 84, 190, Graphics.LEFT | Graphics.TOP);
		gfx.drawString("Пурпур", 96, 200, Graphics.LEFT | Graphics.BASELINE);
		gfx.drawImage(imgSet[3][13], 125, 150, Graphics.LEFT | Graphics.TOP);
		gfx.drawString("Магазин", 132, 160, Graphics.LEFT | Graphics.BASELINE);


		// The same message box layout as in drawSprites, driven by the map message flag and index.
		if (engine.showMapMessage) {
			int lineCount = GameText.verbPhrases[engine.mapMessageIndex].length;

			// Вывод текста
			int yy = this.centerY - (lineLayout[lineCount][0] * 16 >> 1) - 16;
			gfx.setColor(Palette.boxFill);
			gfx.fillRect(0, yy, this.screenWidth, lineLayout[lineCount][0] * 16 + 32);
			gfx.setColor(Palette.text);
			gfx.drawRect(0, yy, this.screenWidth - 1, lineLayout[lineCount][0] * 16 + 32);

			gfx.drawImage(imgSet[3][48], this.screenWidth, yy + lineLayout[lineCount][0] * 16 + 32, Graphics.RIGHT | Graphics.BOTTOM);

			gfx.setColor(Palette.text);
			for (int i = 0; i < GameText.verbPhrases[engine.mapMessageIndex].length; i++) {
				gfx.drawString(GameText.verbPhrases[engine.mapMessageIndex][i], this.centerX, this.centerY + lineLayout[lineCount][1] + lineLayout[lineCount][2] * i, Graphics.HCENTER | Graphics.BASELINE);
			}
		}

		drawSoftKeys(imgSet, false, true);
	}


	/**
	 * Each note holds a quest index and draws a bullet followed by that quest's step lines,
	 * lineHeight apart from y 48. With notes of 2 and 3 lines, the second note starts at 48 + 36 =
	 * 84.
	 */
	public void drawNotes(Image[][] imgSet) {
		if (check8 != IntegrityTable.values[8]) return;
		drawBackdrop(imgSet);
		drawSoftKeys(imgSet, false, true);
		gfx.setColor(Palette.text);
		gfx.drawString("Блокнот:", centerX, 20, Graphics.HCENTER | Graphics.BASELINE);
		int xOffset = 30;
		int yOffset = 30 + lineHeight;
		for (int i = 0; i < engine.notes.size(); i++) {
			int questIndex = ((Integer) engine.notes.elementAt(i)).intValue();
			gfx.fillArc(xOffset - 16, yOffset - 10, 10, 10, 0, 360);
			for (int j = 0; j < GameText.questSteps[questIndex].length; j++) {
				gfx.drawString(GameText.questSteps[questIndex][j], xOffset, yOffset, Graphics.LEFT | Graphics.BASELINE);
				yOffset += lineHeight;
			}
		}
	}

	/**
	 * Only shopMode 0 draws the list and details; other modes leave just the backdrop and the
	 * caption. Item columns: [0] name index, [1] and [3] numbers shown in the row, [2] the
	 * maximum, [4] 1 buyable, 0 no room or -1 no money, [6] the description index.
	 */
	public void drawShop(Image[][] imgSet) {
		if (check10 != IntegrityTable.values[10]) return;
		drawBackdrop(imgSet);
		gfx.setColor(Palette.text);
		gfx.drawString("Купить", 20, 15, Graphics.LEFT | Graphics.TOP);
		if (engine.shopMode == 0) {
			gfx.drawImage(imgSet[3][64], 90, 15, Graphics.LEFT | Graphics.TOP);
			drawNumber(imgSet, 120, 17, engine.money, 1);


			visibleCount = 5;
			int baseX = 12;
			int baseY = 32 + 8;
			scrollTop = engine.shopScroll.getFirstIndex();
			visibleCount = engine.shopScroll.getVisibleCount();
			itemCount = engine.shopItems.length;
			// The list is clipped to visibleCount rows below baseY plus 6 px; 5 rows give a clip
			// height of 40 + 90 + 6 = 136.
			gfx.setClip(0, 0, screenWidth, baseY + visibleCount * lineHeight + 6);
			for (int i = 0; i < engine.shopItems.length; i++) {
				if (i >= (scrollTop + visibleCount) || i < scrollTop) {
					continue;
				}
				if (engine.shopItems[i][4] == 1) {
					gfx.setColor(Palette.text);
				} else {
					gfx.setColor(0x998C7A);
				}
				// With scrollTop 2 and i = 3, the name baseline is 40 - 2 + 36 = 74, the numbers'
				// tops are at 66, and the cursor frame spans 61 to 79.
				gfx.drawString(GameText.itemNames[engine.shopItems[i][0]], baseX + 4, baseY + 2 - 4 + scrollOffset + (i + 1 - scrollTop) * lineHeight, Graphics.LEFT | Graphics.BASELINE);
				drawNumber(imgSet, baseX + 2 + 75, baseY + 2 + scrollOffset + (i - scrollTop) * lineHeight + 6, engine.shopItems[i][1], 1);
				drawNumber(imgSet, baseX + 2 + 100, baseY + 2 + scrollOffset + (i - scrollTop) * lineHeight + 6, engine.shopItems[i][3], 1);
				// рамка выбранного товара
				if (i == engine.shopCursor) {
					gfx.setColor(0xEEDCC2);
					gfx.drawRect(baseX + 2, baseY + scrollOffset + (i - scrollTop) * lineHeight + 3, 150, lineHeight);
				}
			}

			gfx.setClip(0, 0, screenWidth, screenHeight);

			gfx.setColor(Palette.text);
			// Details for the item under the cursor start below the list at y baseY + 126, which
			// is 166.
			int i = engine.shopItems[engine.shopCursor][0];
			gfx.drawString(GameText.itemNames[engine.shopItems[engine.shopCursor][0]], 2, baseY + 120 + 6, Graphics.LEFT | Graphics.TOP);
			gfx.drawString("У вас: ", baseX + 2 + 50, baseY + 120 + 6, Graphics.LEFT | Graphics.TOP);
			drawNumber(imgSet, baseX + 2 + 85, baseY + 120 + 10, engine.itemCounts[i], 1);
			gfx.drawString("Макс: ", baseX + 100, baseY + 120 + 6, Graphics.LEFT | Graphics.TOP);
			drawNumber(imgSet, baseX + 135, baseY + 120 + 10, engine.shopItems[engine.shopCursor][2], 1);
			gfx.setColor(Palette.text);
			gfx.drawString(engine.itemDescriptions[engine.shopItems[engine.shopCursor][6]], centerX, baseY + 120 + lineHeight + 10, Graphics.HCENTER | Graphics.TOP);


			// The warning text is chosen by the cursor item's [4] value: 0 reports no room and -1
			// reports no money; with 1 the box is drawn empty.
			if (engine.showShopWarning) {
				int yy = this.centerY - 16;
				gfx.setColor(Palette.boxFill);
				gfx.fillRect(0, yy, this.screenWidth, 32);
				gfx.setColor(0xC9B288);
				if (engine.shopItems[engine.shopCursor][4] == 0) {
					gfx.drawString("Недостаточно места", centerX, this.centerY + 7, Graphics.HCENTER | Graphics.BASELINE);
				} else if (engine.shopItems[engine.shopCursor][4] == -1) {
					gfx.drawString("Недостаточно денег", centerX, centerY + 7, Graphics.HCENTER | Graphics.BASELINE);
				}
			}

			drawSoftKeys(imgSet, true, true);
		}
	}


	public void drawPlaceholder(Image[][] imgSet) {
		if (check9 != IntegrityTable.values[9]) return;
	}

	/**
	 * storyTick / 60 picks the intro page. Brightness follows pulseLevels up over the first ticks
	 * and mirrors back down over the last ones, holding the top level in between. With 10 levels,
	 * tick 3 uses [3], tick 55 uses [4] and tick 30 uses [9]. Past the last page the text is black
	 * and not drawn.
	 */
	public void drawIntro(Image[][] imgSet) {
		if (check9 != IntegrityTable.values[9]) return;
		this.clearScreen();

		int lineNo = engine.storyTick / 60;
		int color = 0;
		if (lineNo < GameText.introText.length) {
			// яркость текста нарастает и спадает в течение каждых 60 тиков
			int tick = engine.storyTick % 60;
			if (tick < Palette.pulseLevels.length) {
				color = Palette.pulseLevels[tick];
			} else if ((60-1-tick) < Palette.pulseLevels.length) {
				color = Palette.pulseLevels[60-1-tick];
			} else {
				color = Palette.pulseLevels[Palette.pulseLevels.length-1];
			}
		}
		gfx.setColor(color, color, color);
		for (int i = 0; lineNo < GameText.introText.length && i < GameText.introText[lineNo].length; i++) {
			gfx.drawString(GameText.introText[lineNo][i], 16, 40 + 20 * i, Graphics.LEFT | Graphics.BASELINE);
		}

		gfx.setColor(Palette.text);
		gfx.drawString("прав. софт - пропустить", centerX, screenHeight - 6, Graphics.HCENTER | Graphics.BASELINE);
	}

	/*
	 * Установка массива состояния игры.
	 */
	public void setState(int[] value) {
		if (check11 != IntegrityTable.values[11]) return;
		// Keeps the caller's array reference, so later writes by the engine show up here without
		// calling again.
		state = value;
	}

	private void drawBackdrop(Image[][] imgSet) {
		if (check13 != IntegrityTable.values[13]) return;
		gfx.setColor(Palette.backdrop);
		gfx.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Clears the screen itself, then draws the three tab captions, the scrolled item list with
	 * counts and cursor, and a detail area that depends on the tab: weapon mastery, health and
	 * heart status, or a study hint.
	 */
	public void drawInventoryTabs(Image[][] imgSet, int selectedTab) {
		if (check12 != IntegrityTable.values[12]) return;
		String[] tabCaptions = new String[]{
				"Оружие ",
				"Медикаменты",
				"Прочее"
		};

		this.clearScreen();

		int baseX = 1;
		int baseY = 1;

		boolean left;
		boolean right;
		// The first tab has no left arrow and the last no right arrow; only the selected tab draws
		// its arrows, inside drawTab.
		for (int i = 0; i < 3; i++) {
			left = true;
			right = true;
			if (i == 0) {
				left = false;
			} else if (i == 2) {
				right = false;
			}
			if (i == selectedTab) {
				drawTab(imgSet, i, selectedTab, 0, 0, 0xD6CBB5, tabCaptions[selectedTab], left, right);
			} else {
				drawTab(imgSet, i, selectedTab, 0, 0, 0x998C7A, tabCaptions[i], left, right);
			}

		}
		scrollTop = engine.inventoryScrolls[selectedTab].getFirstIndex();
		visibleCount = engine.inventoryScrolls[selectedTab].getVisibleCount();
		itemCount = engine.inventoryItems[selectedTab].size();
		baseX = 12;
		baseY = 32;

		gfx.setClip(0, 0, screenWidth, baseY + visibleCount * lineHeight + 6);
		for (int i = 0; i < itemCount; i++) {
			if (i >= (scrollTop + visibleCount) || i < scrollTop) {
				continue;
			}
			gfx.setColor(Palette.text);
			int itemIndex = ((Integer) engine.inventoryItems[selectedTab].elementAt(i)).intValue();
			gfx.drawString(GameText.itemNames[itemIndex], baseX + 8, baseY - 2 + scrollOffset + (i + 1 - scrollTop) * lineHeight, Graphics.LEFT | Graphics.BASELINE);

			// Counts are shown for every item on tab 1 and for category 4 items on tab 0. Category
			// 3 items show itemCounts[13] for item 7 and itemCounts[14] for any other.
			if ((selectedTab == 0 && GameText.itemCategories[itemIndex] == 4) ||
					(selectedTab == 1)) {
				drawNumber(imgSet, 120, baseY + 2 + scrollOffset + (i - scrollTop) * lineHeight + 6, engine.itemCounts[itemIndex], 1);
			} else if (selectedTab == 0 && GameText.itemCategories[itemIndex] == 3) {
				if (itemIndex == 7) {
					drawNumber(imgSet, 120, baseY + 2 + scrollOffset + (i - scrollTop) * lineHeight + 6, engine.itemCounts[13], 1);
				} else {
					drawNumber(imgSet, 120, baseY + 2 + scrollOffset + (i - scrollTop) * lineHeight + 6, engine.itemCounts[14], 1);
				}
			}
			if (i == engine.inventoryCursors[selectedTab] ) {
				gfx.setColor(0xEEDCC2);
				gfx.drawRect(baseX + 1, baseY + (i - scrollTop) * lineHeight + 2, 144, lineHeight);
				gfx.setColor(0);
			}
		}
		gfx.setClip(0, 0, screenWidth, screenHeight);

		// selectedItems[0] is a list position, turned into an item id first. Mastery is read from
		// itemCounts[110 + id] and shown as tens and units, so 457 reads as "45. 7%".
		if (selectedTab == 0 && engine.inventoryItems[selectedTab].size() > 0) {
			int offsetX = 24;
			if (engine.selectedItems[0] >= 0) {
				int selectedItemIdx = ((Integer) engine.inventoryItems[0].elementAt(engine.selectedItems[0])).intValue();
				gfx.setColor(Palette.text);

				int mastery = engine.itemCounts[110 + selectedItemIdx];
				gfx.drawString("Владение: " + (mastery / 10) + ". " + (mastery % 10) + "% ",
						centerX, baseY + 32 + 120, Graphics.HCENTER | Graphics.BASELINE);

				gfx.drawString(GameText.itemNames[selectedItemIdx], baseX + 8 + offsetX, baseY + 32 + 86 + lineHeight, Graphics.LEFT | Graphics.BASELINE);
				if (GameText.itemCategories[selectedItemIdx] == 3) {
					if (selectedItemIdx == 7) {
						drawNumber(imgSet, baseX + 100, baseY + 32 + 86 + 4, engine.itemCounts[13], 1);
					} else {
						drawNumber(imgSet, baseX + 100, baseY + 32 + 86 + 4, engine.itemCounts[14], 1);
					}
				}
			}
		} else if (selectedTab == 1) {
			gfx.setColor(Palette.text);
			if (engine.inventoryCursors[1] >= 0) {
				Integer item = (Integer) engine.inventoryItems[1].elementAt(engine.inventoryCursors[1]);
				if (item.intValue() >= 0) {
					// Descriptions for this tab are looked up at item id minus 15.
					gfx.drawString(engine.itemDescriptions[item.intValue() - 15], centerX, baseY + 195 - 11, Graphics.HCENTER | Graphics.BASELINE);
				}
			}

			// состояние здоровья
			int drawY = 128;
			int drawX = 36;
			int heartY = 148;
			if (state[37] > 0) {
				gfx.setColor(0x6EE5D0);
			} else {
				gfx.setColor(0x8DC63F);
			}
			gfx.setColor(Palette.text);
			gfx.drawRect(drawX + baseX, drawY + baseY + 8, 68, 12);

			// The life bar is state[26] * 68 / state[28] px wide, so 30 of 120 gives 17 px;
			// state[28] must not be zero.
			gfx.fillRect(drawX + baseX, drawY + baseY + 8, state[26] * 68 / state[28], 12);

			String status;
			gfx.setColor(0);
			// The heart status text comes from state[29]: below 700, below 1100, below 1400, or
			// anything higher. The value shown is state[29] / 10, so 1250 shows 125 with the third
			// status.
			if (state[29] < 700) {
				gfx.setColor(0x7DA7D9);
				status = "Спокоен";
			} else if (state[29] < 1100) {
				gfx.setColor(0x8A6DAB);
				status = "Взволнован";
			} else if (state[29] < 1400) {
				gfx.setColor(0xFE9705);
				status = "Напряжен";
			} else {
				gfx.setColor(0xDC3625);
				status = "Паника";
			}

			gfx.setColor(Palette.text);
			gfx.drawRect(drawX + baseX, heartY + baseY + 8, 68, 12);
			gfx.fillRect(drawX + baseX, heartY + baseY + 8, 68, 12);
			gfx.setColor(Palette.text);
			gfx.drawString("Жизнь: ", baseX, drawY + baseY + 20, Graphics.LEFT | Graphics.BASELINE);
			gfx.drawString("Сердце:", baseX, heartY + baseY + 20, Graphics.LEFT | Graphics.BASELINE);

			gfx.setColor(Palette.highlight);
			gfx.drawString("" + state[26] + "/ " + state[28], baseX + 40, drawY + baseY + 20, Graphics.LEFT | Graphics.BASELINE);

			gfx.drawString("" + state[29] / 10, baseX + 40, heartY + baseY + 20, Graphics.LEFT | Graphics.BASELINE);
			gfx.drawString(status, baseX + 110, heartY + baseY + 20, Graphics.LEFT | Graphics.BASELINE);


			if (state[37] > 0) {
				gfx.drawString("Отравлен", baseX + 110, drawY + baseY + 20, Graphics.LEFT | Graphics.BASELINE);
			}
		} else if (selectedTab == 2) {
			gfx.setColor(Palette.text);
			if (engine.inventoryCursors[2] >= 0) {
				Integer item = (Integer) engine.inventoryItems[2].elementAt(engine.inventoryCursors[2]);
				// Only items 25 to 41 on this tab show the study hint for key 5.
				if (item.intValue() >= 25 && item.intValue() <= 41) {
					gfx.drawString("5 - изучить", centerX, baseY + 148, Graphics.HCENTER | Graphics.BASELINE);
				}
			}
		}

		drawSoftKeys(imgSet, false, true);
	}

	/**
	 * Each tab is 48 px wide from x = 4 + 48 * index, with its caption centred 24 px in, so tab 1
	 * spans 52 to 100. An unselected caption sits 1 px higher and is clipped to its 48x30 box, so
	 * it cannot spill into neighbouring tabs.
	 */
	private void drawTab(Image[][] imgSet, int index, int selectedIndex, int ox, int oy, int color, String title, boolean hl, boolean hr) {
		if (check11 != IntegrityTable.values[11]) return;
		if (index == selectedIndex) {
			gfx.setColor(color);
			gfx.drawString(title, ox + 4 + index * 48 + 24, oy + 4, Graphics.HCENTER | Graphics.TOP);

			if (hl) {
				gfx.drawImage(imgSet[3][44], ox + 4 + index * 48 + 3, oy + 6, Graphics.LEFT | Graphics.TOP);
			}
			if (hr) {
				gfx.drawImage(imgSet[3][43], ox + 4 + index * 48 + 48 - 3, oy + 6, Graphics.RIGHT | Graphics.TOP);
			}
		} else {
			gfx.setClip(ox + 4 + index * 48, oy + 2, 48, 30);
			gfx.setColor(color);
			gfx.drawString(title, ox + 4 + index * 48 + 24, oy + 3, Graphics.HCENTER | Graphics.TOP);
			gfx.setClip(0, 0, screenWidth, screenHeight);
		}
    }


	private void drawBackdropClip(Image[][] imgSet, int[] dragParams) {
		if (check12 != IntegrityTable.values[12]) return;
		gfx.setColor(0);
		gfx.fillRect(0, 0, screenWidth, screenHeight);
		gfx.setColor(Palette.highlight);
		// x is the scrolled viewport left edge. y + dragParams[6] is the line between the upper and
		// lower wall strips.
		int x = dragParams[2] + dragParams[4];
		int y = dragParams[3] + dragParams[5];
		// The first two frameTable entries of the set are the upper and lower wall images. Their
		// widths set the tile size, so each strip repeats cleanly along the scrolled edge.
		int upperWidth = imgSet[GameEngine.backdropBase + engine.backdropIndex][frameTable[engine.backdropIndex][0]].getWidth();
		int lowerWidth = imgSet[GameEngine.backdropBase + engine.backdropIndex][frameTable[engine.backdropIndex][1]].getWidth();
		// The upper strip hangs above the dividing line (bottom anchor) and the lower strip hangs
		// below it (top anchor), both spanning the full screen width.
		drawTiledImage(imgSet[GameEngine.backdropBase + engine.backdropIndex][frameTable[engine.backdropIndex][0]], x, 0, upperWidth, y + dragParams[6], Graphics.LEFT | Graphics.BOTTOM, screenWidth);
		drawTiledImage(imgSet[GameEngine.backdropBase + engine.backdropIndex][frameTable[engine.backdropIndex][1]], x, 0, lowerWidth, y + dragParams[6], Graphics.LEFT | Graphics.TOP, screenWidth);

		// выходы из комнаты
		for (int i = 0; i < engine.exits[state[4]].length; i++) {
			// Exit fields [0] and [1] are in 8 px units inside the room; [3] is the direction,
			// selecting both the anchor and the frameTable entry at direction + 2.
			byte direction = engine.exits[state[4]][i][3];
			// The condition reads (set is neither 2 nor 3) || direction != 0. exitAnchors is
			// indexed by direction 0-3 and anchors each exit image to the wall it sits on.
			if (engine.backdropIndex != 2 && engine.backdropIndex != 3 || direction != 0) {
				gfx.drawImage(imgSet[GameEngine.backdropBase + engine.backdropIndex][frameTable[engine.backdropIndex][direction + 2]],
						x + engine.exits[state[4]][i][0] * 8,
						y + dragParams[6] + engine.exits[state[4]][i][1] * 8,
						exitAnchors[direction]);
			} else {
				// Sets 2 and 3 are the only rows with eight entries. There, a direction-0 exit
				// first draws the extra image at entry 6, and entry 7 shifts both images down, so
				// this branch must stay limited to those sets.
				gfx.drawImage(imgSet[GameEngine.backdropBase + engine.backdropIndex][frameTable[engine.backdropIndex][6]],
						x + engine.exits[state[4]][i][0] * 8,
						y + dragParams[6] + engine.exits[state[4]][i][1] * 8 + frameTable[engine.backdropIndex][7],
						Graphics.HCENTER | Graphics.TOP);

				gfx.drawImage(imgSet[GameEngine.backdropBase + engine.backdropIndex][frameTable[engine.backdropIndex][direction + 2]],
						x + engine.exits[state[4]][i][0] * 8,
						y + dragParams[6] + frameTable[engine.backdropIndex][7] + engine.exits[state[4]][i][1] * 8,
						exitAnchors[direction]);
			}
		}

		// полоса под заголовком
		gfx.setColor(0x000000);
		// The top 20 px band is blacked out after the walls and exits.
		gfx.fillRect(0, 0, screenWidth, 20);
	}


	private void drawOverlay(Image[][] imgSet, int[] dragParams) {
		if (check9 != IntegrityTable.values[9]) return;
	}


	/*
	 * Рисование комнаты на карте; возвращает 0, если комната на другом этаже.
	 */
	private int drawRoom(Image[][] imgSet, int vIndex, int floor, int scale, int mapX, int mapY, int visited) {
		// Draws one map room and returns 0 if it lies on a floor other than the given one, otherwise 1.
		// The map loops stop on 0.
		if (check11 != IntegrityTable.values[11]) return 0;

		// Room rectangles are placed at (roomPositions - floorOrigins[floor]) / scale plus the map
		// origin. Position 400, origin 240, scale 4 and mapX 10 give x 50. Width is rooms[1] * 8 /
		// scale and height is (rooms[2] - rooms[3]) * 8 / scale.
		byte roomFloor = engine.rooms[vIndex][9];
		int fillColor = 0;
		int strokeColor = 0;
		int textColor = 0;
		if (roomFloor != floor) {
			return 0;
		} else {
			// visited 0 and 1 pick the dim and bright colour sets; any other value leaves fill,
			// frame and text black.
			if (visited == 0) {
				fillColor = 0x332920;
				strokeColor = 0x887C53;
				textColor = 0xC2B484;
			} else if (visited == 1) {
				fillColor = 0x887C53;
				strokeColor = 0xCFBC7D;
				textColor = 0xF1E0A6;
			}
		}
		// room
		gfx.setColor(fillColor);

		gfx.fillRect(mapX + (engine.roomPositions[vIndex][0] - LayoutTables.floorOrigins[roomFloor][0]) / scale,
				mapY + (engine.roomPositions[vIndex][1] - LayoutTables.floorOrigins[roomFloor][1]) / scale,
				engine.rooms[vIndex][1] * 8 / scale,
				(engine.rooms[vIndex][2] - engine.rooms[vIndex][3]) * 8 / scale);

		gfx.setColor(strokeColor);
		gfx.drawRect(mapX + (engine.roomPositions[vIndex][0] - LayoutTables.floorOrigins[roomFloor][0]) / scale,
				mapY + (engine.roomPositions[vIndex][1] - LayoutTables.floorOrigins[roomFloor][1]) / scale,
				engine.rooms[vIndex][1] * 8 / scale,
				(engine.rooms[vIndex][2] - engine.rooms[vIndex][3]) * 8 / scale);

		gfx.setColor(textColor);
		gfx.drawString(GameText.roomNames[vIndex],
				mapX + (engine.roomPositions[vIndex][0] - LayoutTables.floorOrigins[roomFloor][0]) / scale + 5,
				mapY + (engine.roomPositions[vIndex][1] - LayoutTables.floorOrigins[roomFloor][1]) / scale + 2,
				Graphics.LEFT | Graphics.TOP);
		// выходы
		for (int i = 0; i < engine.exits[vIndex].length; i++) {
			int baseX = mapX + (engine.exits[vIndex][i][0] * 8) / scale + (engine.roomPositions[vIndex][0] - LayoutTables.floorOrigins[roomFloor][0]) / scale;
			int baseY = mapY + (engine.exits[vIndex][i][1] * 8) / scale + (engine.roomPositions[vIndex][1] - LayoutTables.floorOrigins[roomFloor][1]) / scale;

			// Direction 0 opens a gap above the exit point, 1 below, 2 to the left and 3 to the
			// right. Each gap is 40 / scale wide and 20 / scale deep, so scale 4 gives 10 by 5 px,
			// and it is edged with two stroke-coloured lines.
			switch (engine.exits[vIndex][i][3]) {
				case 0:
					gfx.setColor(fillColor);
					gfx.fillRect(baseX - 20 / scale, baseY - 20 / scale, 40 / scale, 20 / scale + 1);
					gfx.setColor(strokeColor);
					gfx.drawLine(baseX - 20 / scale, baseY, baseX - 20 / scale, baseY - 20 / scale);
					gfx.drawLine(baseX + 20 / scale, baseY, baseX + 20 / scale, baseY - 20 / scale);
					break;

				case 1:
					gfx.setColor(fillColor);
					gfx.fillRect(baseX - 20 / scale, baseY, 40 / scale, 20 / scale);
					gfx.setColor(strokeColor);
					gfx.drawLine(baseX - 20 / scale, baseY, baseX - 20 / scale, baseY + 20 / scale);
					gfx.drawLine(baseX + 20 / scale, baseY, baseX + 20 / scale, baseY + 20 / scale);
					break;

				case 2:
					gfx.setColor(fillColor);
					gfx.fillRect(baseX - 20 / scale, baseY - 20 / scale, 20 / scale + 1, 40 / scale);
					gfx.setColor(strokeColor);
					gfx.drawLine(baseX, baseY - 20 / scale, baseX - 20 / scale, baseY - 20 / scale);
					gfx.drawLine(baseX, baseY + 20 / scale, baseX - 20 / scale, baseY + 20 / scale);
					break;

				case 3:
					gfx.setColor(fillColor);
					gfx.fillRect(baseX, baseY - 20 / scale, 20 / scale, 40 / scale);
					gfx.setColor(strokeColor);
					gfx.drawLine(baseX, baseY - 20 / scale, baseX + 20 / scale, baseY - 20 / scale);
					gfx.drawLine(baseX, baseY + 20 / scale, baseX + 20 / scale, baseY + 20 / scale);
					break;
			}

			// выход на другой этаж подписывается
			if (engine.rooms[engine.exits[vIndex][i][4]][9] != floor) {
				int dy = 0;
				int dx = 0;
				switch (engine.exits[vIndex][i][3]) {
					case 0:
						dy = -15;
						break;
					case 1:
						dy = 15;
						break;
					case 2:
						dx = -40;
						break;
					case 3:
						dx = 40;
						break;
				}
				gfx.drawString("В " + GameText.locationNames[engine.rooms[engine.exits[vIndex][i][4]][9]],
						baseX + dx, baseY + 5 + dy, Graphics.HCENTER | Graphics.BASELINE);
			}
		}

		boolean hasShop = false;
		boolean hasMark = false;
		boolean hasSavePoint = false;
		for (int i = 0; i < engine.roomObjects[vIndex].length; i++) {
			hasMark = false;
			hasShop = false;
			hasSavePoint = false;
			// An object with [4] == 1 gets image 14. Otherwise actionData for the room type,
			// indexed by that same value, decides whether it gets image 13.
			int kind = engine.roomObjects[vIndex][i][4];
			if (engine.roomObjects[vIndex][i][4] == 1) {
				hasSavePoint = true;
				hasMark = true;
			} else if (LayoutTables.actionData[engine.rooms[vIndex][8]][kind][1][0] == 1) {
				hasShop = true;
				hasMark = true;
			}
			if (hasMark) {
				int baseX = mapX + engine.roomObjects[vIndex][i][0] / scale + (engine.roomPositions[vIndex][0] - LayoutTables.floorOrigins[roomFloor][0]) / scale;
				// Object x is already in pixels and is only scaled; object y is in 8 px units
				// counted from rooms[3], matching the room height formula.
				int baseY = mapY + (engine.roomObjects[vIndex][i][1] - engine.rooms[vIndex][3]) * 8 / scale + (engine.roomPositions[vIndex][1] - LayoutTables.floorOrigins[roomFloor][1]) / scale;

				if (hasSavePoint) {
					gfx.drawImage(imgSet[3][14], baseX, baseY, Graphics.HCENTER | Graphics.BOTTOM);
				}
				if (hasShop) {
					gfx.drawImage(imgSet[3][13], baseX, baseY, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		}

		// The player marker sits at pixel offset state[23], state[24] inside the room. It
		// alternates images 12 and 18 every 4 map frames.
		if (vIndex == state[4]) {

			int offsetX = state[23];
			int offsetY = state[24];

			// мигающая отметка игрока
			int baseX = (mapX + offsetX / scale + (engine.roomPositions[vIndex][0] - LayoutTables.floorOrigins[roomFloor][0]) / scale);
			int baseY = (mapY + offsetY / scale + (engine.roomPositions[vIndex][1] - LayoutTables.floorOrigins[roomFloor][1]) / scale);
			int frameIdx = (frameCounter / 4) % 2 == 0 ? 12 : 18;
			gfx.drawImage(imgSet[3][frameIdx], baseX, baseY, Graphics.HCENTER | Graphics.BOTTOM);
		}

		return 1;
	}


	/**
	 * state[10] is the step and state[12] the step count, which must be nonzero while state[10] is
	 * positive. Op 0 closes top and bottom, op 1 left and right, op 2 a single bar from the top
	 * and op 3 a single bar from the left. For op 1 with step 4 of 8 the left bar is 4 * 11 + 1 =
	 * 45 px and the right 48 px.
	 */
	private void drawEdgeFills(Image[][] imgSet, int op) {
		if (check10 != IntegrityTable.values[10]) return;
		if (state[10] > 0) {
			// цвет
			gfx.setColor(0);
			// With state[12] = 8 and step 4, the top bar is 4*(110/8)+1 = 53 px and the bottom bar
			// is 4*(13+1) = 56 px.
			if (op == 0) {
				// top
				gfx.fillRect(
						0,
						0,
						screenWidth,
						(state[10] * (centerY / state[12])) + 1);

				// bottom
				gfx.fillRect(
						0,
						screenHeight - (state[10] * ((centerY / state[12]) + 1)),
						screenWidth,
						(state[10] * ((centerY / state[12]) + 1)));

			} else if (op == 1) {
				// left
				gfx.fillRect(
						0,
						0,
						(state[10] * (centerX / state[12])) + 1,
						screenHeight);

				// right
				gfx.fillRect(
						screenWidth - (state[10] * ((centerX / state[12]) + 1)),
						0,
						(state[10] * ((centerX / state[12]) + 1)),
						screenHeight);
			} else if (op == 2) {
				// With state[12] = 8 this bar grows 28 px per step, reaching 224 px and covering
				// the whole screen at step 8.
				gfx.fillRect(
						0,
						0,
						screenWidth,
						(state[10] * ((screenHeight / state[12]) + 1)));
			} else if (op == 3) {
				gfx.fillRect(
						0,
						0,
						(state[10] * ((screenWidth / state[12]) + 1)),
						screenHeight);
			}
		}
	}

	private void drawHeader(Image[][] imgSet) {
		if (check10 != IntegrityTable.values[10]) return;

		String[] characters = new String[]{
				"Герберт ",
				"",
				"",
				"",
				"Дьявол ",
				"",
				"",
				"Медсестра ",
				"Говард ",
				"Стивен ",
				"Роуз",
				"Анна ",
				"",
				"",
				"",
				""};

		// Bars grow 5 px per step of state[13] and stop at 42 px; step 5 gives 25 px, and step 9
		// or more gives 42.
		int y = state[13] * 5;
		int y2 = screenHeight - state[13] * 5;
		if (y >= 42) {
			y = 42;
		}
		if (y2 <= (screenHeight - 42)) {
			y2 = screenHeight - 42;
		}
		if (state[13] > 0) {
			// полосы сверху и снизу
			gfx.setColor(Palette.backdrop);
			gfx.fillRect(0, 0, screenWidth, y);
			gfx.fillRect(0, y2, screenWidth, screenHeight);

			gfx.setColor(Palette.highlight);
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			gfx.setFont(font);

			// A dialogue line appears only once state[13] has reached state[15] and state[22] is
			// 1. The text is objectVariants[state[18]][state[19]][state[20]]. state[21] 0 puts it
			// at the bottom with speaker 0; any other value puts it at the top with that speaker's
			// caption.
			if (state[22] == 1 && state[13] == state[15]) {
				if (state[21] == 0) {
					// реплика внизу экрана
					int speaker = 0;

					gfx.drawString(GameText.objectVariants
							[state[18]]
							[state[19]]
							[state[20]], 60, screenHeight - 6, Graphics.LEFT | Graphics.BASELINE);

					gfx.drawString(characters[speaker] + ": ", 2, screenHeight - 6, Graphics.LEFT | Graphics.BASELINE);
				} else {
					// реплика вверху экрана
					int speaker = state[21];

					gfx.drawString(GameText.objectVariants
							[state[18]]
							[state[19]]
							[state[20]], 60, 6, Graphics.LEFT | Graphics.TOP);

					gfx.drawString(characters[speaker] + ": ", 2, 6, Graphics.LEFT | Graphics.TOP);
				}

				// The prompt icon sits above the bottom bar and bobs on a period of 6.
				drawPromptIcon(imgSet, centerX, screenHeight - 46, 0, 6);
			}
		}
	}

	/*
	 * Очистка экрана, если этап отрисовки совпадает с заданным.
	 */
	private void drawEdgeFillsGate(int op) {
		if (check9 != IntegrityTable.values[9]) return;
		if (state[65] == op) {
			// очистка
			this.clearScreen();
		}
	}

	/*
	 * Рисование строки состояния.
	 */
	private void drawStatusBar(Image[][] imgSet) {
		// Fills a black 22 px strip at y 198. It holds the heart bar coloured by state[29] (above
		// 1400 it is red for two values of state[0] in three), the HUD animator, the life bar, the
		// weapon reload or ammo, and money. The top-left shows either a bar for state[31] over
		// state[33] or the room name.
		if (check12 != IntegrityTable.values[12]) return;
		int offsetX;
		int offsetY;
		int width;
		int height;
		int topX;
		int topY;
		offsetX = 0;
		offsetY = screenHeight - 22;
		height = 22;
		topX = 0;
		topY = 0;
		width = screenWidth;
		gfx.setColor(0);
		gfx.fillRect(offsetX, offsetY, width, height);

		// heart status
		gfx.setColor(0);
		if (state[29] < 700) gfx.setColor(0x7DA7D9);
		else if (state[29] < 1100) gfx.setColor(0x8A6DAB);
		else if (state[29] < 1400) gfx.setColor(0xFE9705);
		else {
			if (state[0] % 3 < 2) {
				gfx.setColor(0xDC3625);
			}
		}

		gfx.fillRect(offsetX + 25, offsetY + 12, 68, 7);

		drawFrames(engine.hudAnimator, imgSet, offsetX, offsetY);

		// hp status
		gfx.setColor(0x8DC63F);
		if (state[37] > 0) gfx.setColor(0x6EE5D0);
		gfx.fillRect(offsetX + 25, offsetY + 2, state[26] * 68 / state[28], 7);

		// перезарядка и боезапас
		if (engine.weaponIndex >= 0) {
			if (GameText.itemCategories[engine.weaponIndex] == 3) {
				if (engine.reloadTicks > 0) {
					gfx.setColor(Palette.highlight);
					// One 2 px bar per 4 reload ticks, stacked upward 3 px apart; 10 ticks draw
					// two bars, at y 214 and 211.
					for (int j = 0; j < engine.reloadTicks / 4; j++) {
						gfx.fillRect(offsetX + 116,
								offsetY + 16 - j * 3,
								6,
								2);
					}
				} else {
					// вывод пуль
					drawNumber(imgSet, offsetX + 116, offsetY + 6, engine.ammo, 0);
				}
			} else if (GameText.itemCategories[engine.weaponIndex] == 4) {
				drawNumber(imgSet, offsetX + 116, offsetY + 6, engine.itemCounts[engine.weaponIndex], 0);
			}
		}

		drawNumber(imgSet, offsetX + 148, offsetY + 6, engine.money, 0);

		if (state[33] > 0) {
			gfx.setColor(Palette.backdrop);
			gfx.fillRect(topX, topY, 148, 16);
			gfx.setColor(0xDC3625);
			// The top bar is state[31] * 148 / state[33] px wide, so 50 of 100 fills 74 px.
			gfx.fillRect(topX + 2, topY + 2, state[31] * 148 / state[33], 16);
		} else {
			gfx.setColor(0xD8CAA6);
			gfx.drawString(GameText.roomNames[state[4]],
					0,
					0,
					Graphics.LEFT | Graphics.TOP);

			// This bar is state[35] * 52 / state[36] px wide, starting at x 96.
			if (state[36] > 0) {
				gfx.setColor(0xDC3625);
				gfx.fillRect(topX + 96,
						topY + 4,
						state[35] * 52 / state[36],
						6);
			}
		}
	}


	private void drawSceneAnim(Image[][] imgSet, int animIndex) {
		if (check8 != IntegrityTable.values[8]) return;
		// Animation 0 shows two text lines while state[1] is 41 to 64. Animation 4 shows two
		// images cycling through imgSet[4] by state[1] % 3 while state[1] is 22 to 40. Other
		// indexes draw nothing.
		switch (animIndex) {
			case 0:
				if (state[1] > 40 && state[1] < 65) {
					gfx.setColor(Palette.highlight);
					gfx.drawString("У нас одно лицо.", centerX, 80, Graphics.HCENTER | Graphics.BASELINE);
					gfx.drawString("Ты это я, я это ты.", centerX, 120, Graphics.HCENTER | Graphics.BASELINE);
				}
				break;
			case 4:
				if (state[1] > 21 && state[1] < 41) {
				gfx.drawImage(imgSet[4][state[1] % 3], centerX - 10, centerY + 10, Graphics.HCENTER | Graphics.BOTTOM);
				gfx.drawImage(imgSet[4][state[1] % 3], centerX + 10, centerY - 10, Graphics.HCENTER | Graphics.BOTTOM);
				}
				break;
		}
	}


	/**
	 * Рисование значка-подсказки над героем.
	 */
	private void drawPromptIcon(Image[][] imgSet, int offsetX, int offsetY, int hoverIndex, int modulo) {
		if (check10 != IntegrityTable.values[10]) return;
		// Image 19 is the icon's base. The symbol on top sits 1 px lower except when state[0] is a
		// multiple of modulo, so with modulo 4 it is raised on one value in four.
		gfx.drawImage(imgSet[3][19], offsetX, offsetY, Graphics.HCENTER | Graphics.TOP);
		// значок подпрыгивает на пиксель
		if (state[0] % modulo == 0) {
			gfx.drawImage(imgSet[3][9 + hoverIndex], offsetX, offsetY, Graphics.HCENTER | Graphics.TOP);
		} else {
			gfx.drawImage(imgSet[3][9 + hoverIndex], offsetX, offsetY + 1, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Рисование тени.
	 */
	private void drawShadow(int shadowType, int currentSpriteX, int currentSpriteZ) {
		if (check13 != IntegrityTable.values[13]) return;
		// Each shadow is an ellipse of stacked rectangles from z - 3 to z + 2: type 0 is 24 px
		// wide and type 1 is 40 px; drawSprites always passes 0.
		switch (shadowType) {
			case 0:
				gfx.setColor(0);
				gfx.fillRect(currentSpriteX - 12, currentSpriteZ - 1, 24, 2);
				gfx.fillRect(currentSpriteX - 10, currentSpriteZ - 2, 20, 1);
				gfx.fillRect(currentSpriteX - 4, currentSpriteZ - 3, 8, 1);
				gfx.fillRect(currentSpriteX - 10, currentSpriteZ + 1, 20, 1);
				gfx.fillRect(currentSpriteX - 4, currentSpriteZ + 2, 8, 1);
				break;
			case 1:
				gfx.setColor(0);
				gfx.fillRect(currentSpriteX - 20, currentSpriteZ - 1, 40, 2);
				gfx.fillRect(currentSpriteX - 16, currentSpriteZ - 2, 32, 1);
				gfx.fillRect(currentSpriteX - 8, currentSpriteZ - 3, 16, 1);
				gfx.fillRect(currentSpriteX - 16, currentSpriteZ + 1, 32, 1);
				gfx.fillRect(currentSpriteX - 8, currentSpriteZ + 2, 16, 1);
				break;
		}
	}


	/*
	 * Рисование числа картинками цифр; возвращает индекс старшего разряда.
	 */
	private int drawNumber(Image[][] imgSet, int posX, int posY, int value, int colorMode) {
		if (check12 != IntegrityTable.values[12]) return 0;
		int indexMax = 0;
		int digitScale = 0;

		// Mode 0 uses digit images 29 down to 20 with a 6 px pitch, and mode 1 uses 39 down to 30
		// with 8 px.
		if (colorMode == 0) {
			indexMax = 29;
			digitScale = 6;
		} else if (colorMode == 1) {
			indexMax = 39;
			digitScale = 8;
		}
		int charOrder = 0;
		int charIndex = value;
		int[] charPositions = new int[4];
		int i = 0;
		// Splits off the four lowest decimal digits, least significant first, and remembers the
		// highest nonzero one. So 305 gives 5, 0, 3, 0 and charOrder 2, zero draws a single 0, and
		// 12345 shows only 2345.
		while (i < 4) {
			charPositions[i] = charIndex % 10;
			charIndex = charIndex / 10;
			if (charPositions[i] != 0) {
				charOrder = i;
			}
			i++;
		}


		// Digits are drawn from the highest down, left to right: for 305 in mode 1, the 3 goes at
		// posX, the 0 at +8 and the 5 at +16.
		for (i = 0; i <= charOrder; i++) {
			gfx.drawImage(imgSet[3][(indexMax - charPositions[i])], posX + (charOrder - i) * digitScale, posY, Graphics.LEFT | Graphics.TOP);
		}
		return charOrder;
	}


	/*
	 * Рисование картинки, повторяемой по горизонтали.
	 */
	private void drawTiledImage(Image img, int scrollX, int offsetX, int tileWidth, int y, int anchor, int areaWidth) {
		// The first tile starts one tile left of the wrapped scroll position. areaWidth / tileWidth + 4
		// tiles cover the screen for any offset: a 32-px tile on 176 px draws 9 tiles, from i = -1
		// to 7.
		if (check10 != IntegrityTable.values[10]) return;

		for (int i = -1; i < areaWidth / tileWidth + 3; i++) {
			// Java's % keeps the sign, so a scroll of -40 with a 32 px tile gives -8 and the first
			// tile starts at -40; a positive scroll of 40 gives 8 and the first tile starts at
			// -24.
			gfx.drawImage(img, scrollX % tileWidth + tileWidth * i + offsetX, y, anchor);
		}
	}

	/**
	 * Рисование зеркально отраженной картинки.
	 */
	protected void drawRegionTo(Image img, int x, int y, int anchor, Graphics g) {
		if (check9 != IntegrityTable.values[9]) return;
		// 2 - отражение по горизонтали
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, x, y, anchor);
	}

	/*
	 * Рисование софт-клавиш.
	 */
	private void drawSoftKeys(Image[][] imgSet, boolean allowLeft, boolean allowRight) {
		if (check12 != IntegrityTable.values[12]) return;
		// The left and right soft-key images are 46 and 48 of set 3, anchored to the bottom
		// corners of the logical screen.
		if (allowLeft) {
			gfx.drawImage(imgSet[3][46], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (allowRight) {
			gfx.drawImage(imgSet[3][48], screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Рисование кнопки меню.
	 */
	private void drawButton(Image[][] imgSet, int ox, int oy, String title, int index) {
		if (check8 != IntegrityTable.values[8]) return;
		// The frame is centred on ox and 32 px tall. With ox = 88 it is 160 px wide, starting at x
		// = 8.
		int w = screenWidth - (ox - 80) - (ox - 80);
		// Index 1 draws the 32 px frame and bright text; any other index draws dim text with no
		// frame.
		if (index == 1) {
			// рамка выбранной кнопки
			gfx.setColor(0xF0D0A0);
			gfx.drawRect(ox - 80, oy, w, 31);

			gfx.setColor(0xDAD1CF);
		} else {
			gfx.setColor(0xAA9F99);
		}

		gfx.drawString(title, ox, oy + 22, Graphics.HCENTER | Graphics.BASELINE);
	}

	/*
	 * Рисование кадров аниматора; строка кадра: картинка, кадр, сдвиг x, сдвиг y.
	 */
	private void drawFrames(Animator sprite, Image[][] imgSet, int x, int y) {
		// Unlike the sprite loop in drawSprites, a -99 row is skipped rather than ending the list,
		// and every row is drawn unmirrored and anchored bottom-left.
		if (check8 != IntegrityTable.values[8]) return;
		for (int i = 0; i < sprite.frameRows.length; i++) {
			if (sprite.frameRows[i][0] == -99) {
				continue;
			}
			gfx.drawImage(imgSet[sprite.frameRows[i][0]][sprite.frameRows[i][1]],
					x + sprite.frameRows[i][2],
					y + sprite.frameRows[i][3],
					Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	/**
	 * Вырезание области из изображения.
	 */
	public Image cropImage(Image img, int x, int y, int width, int height) {
		if (check8 != IntegrityTable.values[8]) return null;
		Image tmp = null;
		try {
			if (x + width <= img.getWidth() && y + height > img.getHeight()) {
			}
			// Builds a new image from the given region with no transform; any failure is printed
			// and null is returned.
			tmp = Image.createImage(img, x, y, width, height, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;
	}

	/**
	 * Очистка экрана.
	 */
	public void clearScreen() {
		// Blacks out only the logical 176x220 area.
		if (check11 != IntegrityTable.values[11]) return;
		gfx.setColor(0);
		gfx.fillRect(0, 0, screenWidth, screenHeight);
	}

	/*
	 * Запуск игрового потока.
	 */
	public void startThread() {
		if (check11 != IntegrityTable.values[11]) return;
		// Each call starts another thread running run(); the constructor calls it once.
		new Thread(this).start();
	}

	/*
	 * Принудительное завершение игрового цикла.
	 */
	public void stopGame() {
		if (check10 != IntegrityTable.values[10]) return;
		// run() checks this flag only at the start of each pass, so the current frame finishes
		// before the loop ends and the MIDlet quits.
		engine.stopped = true;
	}

	/*
	 * Получение текущего времени в миллисекундах.
	 */
	protected long timeNow() {
		if (check11 != IntegrityTable.values[11]) return 0L;
		return System.currentTimeMillis();
	}


	/*
	 * Вызывается при уходе приложения в фон.
	 */
	protected void hideNotify() {
		if (check10 != IntegrityTable.values[10]) return;
		// Moves gameState 7 to 9 before pausing the engine; other states are left as they are.
		if (engine.gameState == 7) {
			engine.gameState = 9;
		}
		engine.pause();
	}

	/*
	 * Вызывается при возврате приложения из фона.
	 */
	protected void showNotify() {
		if (check13 != IntegrityTable.values[13]) return;
		// With volume 0 the engine is not resumed here.
		if (engine.volume > 0) {
			engine.resume();
		}
	}

}
