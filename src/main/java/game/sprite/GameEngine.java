package game.sprite;

import game.data.GameText;
import game.data.LayoutTables;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The whole game: its state, the rules run once a frame by update(), and render(), which calls the
 * screen method of the current game state.
 */
public class GameEngine {

    /// Image set of the first backdrop set.
    public static int backdropBase = 6;
    static final String SAVE_NAME = "save";

    Drawable screen;
    /// Shared with the screen: 0 frame counter of the current state, 1 stage or clock, 4 room.
    int[] state = new int[100];
    Image[][] imgSet = new Image[backdropBase + 5][];
    Random random = new Random();

    public boolean stopped = false;
    public int gameState = 0;
    public int loadProgress = 0;
    public int optionsPage = 0;
    public int volume = 0;
    Player music;

    // Клавиши: удерживаемые и нажатые с прошлого кадра.
    boolean[] keysDown = new boolean[20];
    boolean[] keysPressed = new boolean[20];
    boolean[] hits = new boolean[20];

    // Главное меню.
    public int menuScreen = 0;
    public int menuItem = 0;
    public Animator[] menuAnimators;
    public Animator leftAnimator;
    public Animator rightAnimator;
    public Animator hudAnimator;
    public int storyTick = 0;

    // Игра.
    public byte[][] rooms = new byte[1][12];
    public byte[][][] exits = new byte[1][0][];
    public int[][][] roomObjects = new int[1][0][];
    public int[][] roomPositions = new int[1][2];
    public int[] roomFlags = new int[1];
    public int backdropIndex = 0;
    public int locationIndex = 0;
    public int titleTicks = 0;
    Vector sprites = new Vector();
    int[] dragParams = new int[9];
    public int nearExit = -1;
    public int nearObject = -1;
    public int nearActor = -1;
    public int alertTicks = 0;
    public boolean showMessage = false;
    public int messageIndex = -1;
    public Vector notes = new Vector();
    public int money = 0;
    public int weaponIndex = -1;
    public int ammo = 0;
    public int reloadTicks = 0;
    public int[] itemCounts = new int[120];
    public String[] itemDescriptions = new String[0];
    int systemItem = 0;

    // Карта.
    public int mapOriginX = 0;
    public int mapOriginY = 0;
    public boolean canScrollUp;
    public boolean canScrollDown;
    public boolean canScrollLeft;
    public boolean canScrollRight;
    public boolean showMapMessage = false;
    public int mapMessageIndex = 0;

    // Меню героя.
    public int inventoryTab = 0;
    public Vector[] inventoryItems = {new Vector(), new Vector(), new Vector()};
    public PagedAnimator[] inventoryScrolls;
    public int[] inventoryCursors = {-1, -1, -1};
    public int[] selectedItems = {-1};
    public boolean showItemMessage = false;
    public int itemMessageIndex = 0;

    // Документ.
    public int textFrame = 0;
    int currentPage = 0;
    int documentIndex = 0;

    // Магазин.
    public int shopMode = 0;
    public int[][] shopItems = new int[0][];
    public PagedAnimator shopScroll;
    public int shopCursor = 0;
    public boolean showShopWarning = false;

    // Замки.
    public int puzzleType = 0;
    public int[] puzzleData = new int[40];
    public int puzzleResult = 0;

    public int saveState = 0;
    public int endingStage = 0;
    public int endingIndex = 0;

    public GameEngine(Drawable screen) {
        this.screen = screen;
        screen.setState(state);
    }

    public Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void pressKey(int i) {
        if (i < 0) return;
        synchronized (keysPressed) {
            keysDown[i] = true;
            keysPressed[i] = true;
        }
    }

    public void releaseKey(int i) {
        if (i < 0) return;
        keysDown[i] = false;
    }

    // Нажатие, случившееся с прошлого кадра; каждое нажатие видно один кадр.
    boolean hit(int i) {
        return hits[i];
    }

    public void update() {
        synchronized (keysPressed) {
            for (int i = 0; i < hits.length; i++) {
                hits[i] = keysPressed[i];
                keysPressed[i] = false;
            }
        }
        state[0]++;
        if (menuAnimators != null) {
            for (int i = 0; i < menuAnimators.length; i++) {
                menuAnimators[i].advance();
            }
            leftAnimator.advance();
            rightAnimator.advance();
            hudAnimator.advance();
        }
        switch (gameState) {
            case 0:
                updateSplash();
                break;
            case 1:
                updateLoading();
                break;
            case 2:
                if (hit(6) || hit(4)) {
                    setVolume(3);
                    openMenu();
                } else if (hit(5)) {
                    setVolume(0);
                    openMenu();
                }
                break;
            case 3:
                updateMenu();
                break;
            case 4:
                storyTick++;
                if (hit(5) || storyTick / 60 >= GameText.introText.length) {
                    setGameState(5);
                }
                break;
            case 5:
                if (state[0] > 30) {
                    startPlay();
                }
                break;
        }
    }

    void setGameState(int s) {
        gameState = s;
        state[0] = 0;
    }

    void updateSplash() {
        if (state[1] < 2) {
            if (state[0] > 20) {
                state[0] = 0;
                state[1]++;
                if (state[1] == 2) {
                    gameState = 1;
                    optionsPage = random.nextInt(GameText.spacers.length);
                }
            }
        } else if (anyHit()) {
            setGameState(2);
        }
    }

    boolean anyHit() {
        for (int i = 0; i < hits.length; i++) {
            if (hits[i]) return true;
        }
        return false;
    }

    // Один шаг загрузки за кадр.
    void updateLoading() {
        if (loadProgress == 0) {
            loadTexts();
        } else if (loadProgress <= imgSet.length) {
            int set = loadProgress - 1;
            Image sheet = loadImage("/img" + set + ".png");
            imgSet[set] = new Image[LayoutTables.sizes[set].length];
            for (int i = 0; i < imgSet[set].length; i++) {
                imgSet[set][i] = screen.cropImage(sheet, 0, 0, LayoutTables.sizes[set][i][0], LayoutTables.sizes[set][i][1]);
            }
        } else if (loadProgress == imgSet.length + 1) {
            menuAnimators = new Animator[LayoutTables.menuPositions.length];
            for (int i = 0; i < menuAnimators.length; i++) {
                menuAnimators[i] = newAnimator(3 + i);
            }
            leftAnimator = newAnimator(0);
            rightAnimator = newAnimator(1);
            hudAnimator = newAnimator(2);
        }
        loadProgress++;
        if (loadProgress >= 20) {
            gameState = 0;
            state[1] = 2;
        }
    }

    Animator newAnimator(int sequence) {
        Animator a = new Animator(0, 0);
        a.setSheet(2, sequence);
        a.advance();
        return a;
    }

    // Тексты: сообщения, диалоги, документы и описания предметов, по разделам.
    void loadTexts() {
        Vector[] sections = {new Vector(), new Vector(), new Vector(), new Vector()};
        try {
            InputStream in = getClass().getResourceAsStream("/text.txt");
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int section = -1;
            int c;
            while ((c = reader.read()) != -1 || line.length() > 0) {
                if (c != '\n' && c != -1) {
                    if (c != '\r') line.append((char) c);
                    continue;
                }
                String s = line.toString();
                line.setLength(0);
                if (s.startsWith("[")) {
                    section++;
                } else if (s.length() > 0 && !s.startsWith("//") && section >= 0) {
                    sections[section].addElement(s);
                }
                if (c == -1) break;
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameText.verbPhrases = new String[sections[0].size()][];
        for (int i = 0; i < GameText.verbPhrases.length; i++) {
            GameText.verbPhrases[i] = split((String) sections[0].elementAt(i), '|');
        }
        GameText.objectVariants = new String[sections[1].size()][][];
        for (int i = 0; i < GameText.objectVariants.length; i++) {
            GameText.objectVariants[i] = pages((String) sections[1].elementAt(i));
        }
        GameText.objectActions = new String[sections[2].size()][][];
        for (int i = 0; i < GameText.objectActions.length; i++) {
            GameText.objectActions[i] = pages((String) sections[2].elementAt(i));
        }
        itemDescriptions = new String[sections[3].size()];
        sections[3].copyInto(itemDescriptions);
    }

    // Страницы разделены '#', строки - '|'.
    static String[][] pages(String s) {
        String[] p = split(s, '#');
        String[][] r = new String[p.length][];
        for (int i = 0; i < p.length; i++) {
            r[i] = split(p[i], '|');
        }
        return r;
    }

    static String[] split(String s, char sep) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(sep, start)) >= 0) {
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }
        parts.addElement(s.substring(start));
        String[] r = new String[parts.size()];
        parts.copyInto(r);
        return r;
    }

    void openMenu() {
        setGameState(3);
        menuScreen = 0;
        menuItem = 0;
    }

    void updateMenu() {
        switch (menuScreen) {
            case 0:
                if (hit(2) || hit(0)) {
                    menuItem = (menuItem + 5) % 6;
                } else if (hit(3) || hit(1)) {
                    menuItem = (menuItem + 1) % 6;
                } else if (hit(6) || hit(4)) {
                    selectMenuItem();
                }
                break;
            case 1:
                if (hit(2) && volume > 0) {
                    setVolume(volume - 1);
                } else if (hit(3) && volume < 5) {
                    setVolume(volume + 1);
                } else if (hit(6)) {
                    menuScreen = 0;
                }
                break;
            case 2:
            case 3:
                if (hit(5)) {
                    menuScreen = 0;
                }
                break;
            case 4:
                if (hit(6)) {
                    deleteSave();
                    startNewGame();
                } else if (hit(5)) {
                    menuScreen = 0;
                }
                break;
        }
    }

    void selectMenuItem() {
        switch (menuItem) {
            case 0:
                if (hasSave()) {
                    menuScreen = 4;
                } else {
                    startNewGame();
                }
                break;
            case 1:
                if (hasSave()) {
                    setGameState(5);
                }
                break;
            case 2:
                menuScreen = 1;
                break;
            case 3:
                menuScreen = 2;
                break;
            case 4:
                menuScreen = 3;
                break;
            case 5:
                stopped = true;
                break;
        }
    }

    void startNewGame() {
        storyTick = 0;
        setGameState(GameText.skipIntro ? 5 : 4);
    }

    void startPlay() {
        setGameState(7);
    }

    boolean hasSave() {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (SAVE_NAME.equals(names[i])) return true;
        }
        return false;
    }

    void deleteSave() {
        try {
            RecordStore.deleteRecordStore(SAVE_NAME);
        } catch (Exception e) {
        }
    }

    // Громкость 0-5; при 0 музыка выключена.
    void setVolume(int v) {
        volume = v;
        if (volume > 0) {
            resume();
        } else {
            pause();
        }
    }

    public void pause() {
        try {
            if (music != null) music.stop();
        } catch (Exception e) {
        }
    }

    public void resume() {
        if (volume <= 0) return;
        try {
            if (music == null) {
                music = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
                music.setLoopCount(-1);
                music.prefetch();
            }
            VolumeControl vc = (VolumeControl) music.getControl("VolumeControl");
            if (vc != null) vc.setLevel(volume * 20);
            music.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void render() {
        switch (gameState) {
            case 0:
                screen.drawStartScreen(imgSet, 0);
                break;
            case 1:
                screen.drawOptions(imgSet);
                break;
            case 2:
                screen.drawSoundPrompt(imgSet);
                break;
            case 3:
                screen.drawGameFrame(imgSet, menuScreen, menuItem);
                break;
            case 4:
                screen.drawDayStatus(imgSet);
                break;
            case 5:
                screen.drawClockTicking(imgSet);
                break;
            case 6:
                screen.drawSubmenuItems(imgSet, 7 + systemItem);
                break;
            case 7:
                screen.drawSprites(imgSet, sprites, sprites.size(), dragParams);
                break;
            case 8:
                screen.drawSubmenu(imgSet);
                break;
            case 9:
                screen.drawPause(imgSet);
                break;
            case 10:
                screen.drawLockScreen(imgSet);
                break;
            case 11:
                screen.drawMap(imgSet);
                break;
            case 12:
                screen.drawNotes(imgSet);
                break;
            case 13:
                screen.drawShop(imgSet);
                break;
            case 14:
                screen.drawRecordState(imgSet, saveState);
                break;
            case 15:
                screen.drawTextBlock(imgSet, GameText.objectActions[documentIndex], currentPage);
                break;
            case 16:
                screen.drawGameOver(imgSet);
                break;
            case 17:
                screen.drawEndGame(imgSet);
                break;
        }
    }
}
