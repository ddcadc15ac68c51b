/*
 * Runs the whole game as a state machine over gameState. update() is called once a frame: it
 * copies the keys pressed since the last frame into hits, advances the menu animators and hands
 * control to the update method of the current state. render() then calls the matching draw method
 * of the Drawable screen. The int array state is shared with the screen through setState, so
 * indexes written here (room in [4], health in [26], maximum health in [28], heart rate in [29],
 * stripe heights in [10] and [13]) are in the array the screen holds. On a new game the world
 * comes from LayoutTables, with rooms and exits copied so visited flags and unlocked exits can
 * change, and progress is written to and read back from one RecordStore record.
 */
package game.sprite;

import game.data.GameText;
import game.data.LayoutTables;
import game.data.Palette;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
    /**
     * Record store used by save, load, hasSave and deleteSave; save and load both use record 1.
     */
    static final String SAVE_NAME = "save";

    /**
     * Gets the state array in the constructor and every draw call from render().
     */
    Drawable screen;
    /// Shared with the screen: 0 frame counter of the current state, 1 stage or clock, 4 room.
    int[] state = new int[100];
    /**
     * One image array per image set, indexed like LayoutTables.sizes (backdropBase + 5 = 11 sets);
     * updateLoading fills one set per frame.
     */
    Image[][] imgSet = new Image[backdropBase + 5][];
    /**
     * Used only to pick the loading page when the splash pages end.
     */
    Random random = new Random();

    /**
     * Set to true by the last main-menu entry.
     */
    public boolean stopped = false;
    /**
     * Values, as dispatched by update() and render(): 0 splash, 1 loading, 2 sound prompt, 3 main
     * menu, 4 intro, 5 clock, 6 system menu, 7 play, 8 hero menu, 9 pause, 10 lock, 11 map, 12
     * notes, 13 shop, 14 save point, 15 document, 16 game over, 17 ending.
     */
    public int gameState = 0;
    /**
     * Load step: 0 reads the texts, 1 to 11 load the image sets, 12 builds LayoutTables.instance
     * and the animators, and when it reaches 20 the splash comes back, waiting for a key.
     */
    public int loadProgress = 0;
    public int loadingPage = 0;
    /**
     * 0 to 5; resume() sets the player level to volume * 20, so 5 gives 100.
     */
    public int volume = 0;
    /**
     * Created by the first resume() with volume above 0 and kept afterwards; pause and resume
     * reuse it.
     */
    Player music;

    // Клавиши: удерживаемые и нажатые с прошлого кадра.
    boolean[] keysDown = new boolean[20];
    /**
     * Set by pressKey and cleared only when update() copies it, so a press released before the
     * next frame still counts. Also the lock shared by pressKey and update().
     */
    boolean[] keysPressed = new boolean[20];
    /**
     * Copy of keysPressed taken at the start of each update(); read through hit() and anyHit()
     * during that frame only.
     */
    boolean[] hits = new boolean[20];

    // Главное меню.
    public int menuScreen = 0;
    /**
     * Highlighted main-menu entry, 0 to 5, wrapping both ways. menuScreen above it is 0 for the
     * list, 1 volume, 2 and 3 screens closed by key 5, and 4 the question asked before a new game
     * replaces a save.
     */
    public int menuItem = 0;
    /**
     * One animator per LayoutTables.menuPositions entry, on sequences 3 and up of interface sheet
     * 2; null until loading step 12, which is why update() checks before advancing.
     */
    public Animator[] menuAnimators;
    public Animator leftAnimator;
    public Animator rightAnimator;
    public Animator hudAnimator;
    /**
     * Intro frame counter; each intro line gets 60 frames.
     */
    public int storyTick = 0;

    // Игра.
    public byte[][] rooms = new byte[1][12];
    /**
     * Replaced by copies of LayoutTables.exits in startNewGameWorld, because solving a lock writes
     * 0 into an exit's lock byte [2] and the static table must keep its locks. rooms is copied the
     * same way, since its visited byte [11] is written.
     */
    public byte[][][] exits = new byte[1][0][];
    /**
     * After a new game these are the static LayoutTables arrays themselves; this class only reads
     * them and keeps what was taken in roomFlags.
     */
    public int[][][] roomObjects = new int[1][0][];
    public int[][] roomPositions = new int[1][2];
    /**
     * Bits per room: bit i once object i was taken, bit 16 + i once actor i was killed; enterRoom
     * skips both and save stores the whole int.
     */
    public int[] roomFlags = new int[1];
    /**
     * Backdrop set of the current room, from its byte [0].
     */
    public int backdropIndex = 0;
    /**
     * Location of the last room entered; -1 after a new game so the first room shows the location
     * title.
     */
    public int locationIndex = 0;
    /**
     * Frames the location title still shows; 40 after each change of location.
     */
    public int titleTicks = 0;
    /**
     * Everything drawn in play: hero, room objects, actors, bullets, thrown things and sparks;
     * re-sorted by posZ every frame.
     */
    Vector sprites = new Vector();
    // Сдвиг камеры [2]/[3], начало области сцены [4]/[5], линия стены [6], размер области [7]/[8].
    int[] dragParams = {0, 0, 0, 0, 0, 20, 96, 176, 178};
    /**
     * Indexes found by findNear() every play frame, -1 when nothing is in reach; use() acts on
     * them.
     */
    public int nearExit = -1;
    public int nearObject = -1;
    public int nearActor = -1;
    /**
     * Room-object sprites by object index, null for objects already taken, so take() removes the
     * matching sprite.
     */
    Fighter[] objectSprites = new Fighter[0];
    // Люди и враги комнаты и их здоровье.
    public Fighter2[] actors = new Fighter2[0];
    /**
     * Health of each actor, parallel to actors; at 0 or below the actor plays its dying action and
     * is then dropped.
     */
    public int[] actorHealth = new int[0];
    /**
     * Frames until an enemy may start its next attack; 30 on entering the room.
     */
    int[] actorCooldown = new int[0];
    /**
     * Set by hurtHero; the next play frame reads and clears it to put the hero in state 3.
     */
    boolean heroHit = false;
    // Собеседник героя, -1 без разговора.
    int talkActor = -1;
    boolean heroHidden = false;
    /**
     * Bit i is set once actor i took damage from the current blast; cleared at each throw, so a
     * blast hurts each enemy once.
     */
    int blastHits = 0;
    /**
     * Exit row used by the lock screen; leavePuzzle writes 0 into its lock byte when the lock was
     * solved.
     */
    byte[] puzzleExit;
    public Fighter2 hero;
    // Комната, куда ведет выбранный выход, и комната, откуда он ведет.
    int exitTarget = -1;
    /**
     * Room being left; enterRoom places the hero at the exit of the new room that leads back
     * there. exitTarget above is -1 while no room change is running.
     */
    int exitBack = -1;
    /**
     * True when a main-menu screen was opened from the system menu, so closing it goes back to
     * state 6.
     */
    boolean fromSystemMenu = false;
    /**
     * Set to 20 frames when the hero is hurt and counted down in updateActors.
     */
    public int alertTicks = 0;
    public boolean showMessage = false;
    /**
     * Phrase shown while showMessage is true; meanwhile the play frame only waits for key 4 or 5.
     */
    public int messageIndex = -1;
    /**
     * Quest steps as Integer, each at most once; a new game starts with step 1.
     */
    public Vector notes = new Vector();
    public int money = 0;
    /**
     * Item index of the weapon in hand, -1 for bare hands; updateInventory sets -1 once the item
     * is no longer in the weapons tab.
     */
    public int weaponIndex = -1;
    /**
     * Rounds loaded in the firearm in hand; given back to the ammo stock when another weapon is
     * chosen.
     */
    public int ammo = 0;
    /**
     * Frames left until a reload ends; 24 when it starts.
     */
    public int reloadTicks = 0;
    /**
     * Count of each item by index; slot 110 + weapon index counts hits made with that weapon, up
     * to 1000.
     */
    public int[] itemCounts = new int[120];
    /**
     * Item texts from the fourth section of text.txt.
     */
    public String[] itemDescriptions = new String[0];
    /**
     * System-menu entry 0 to 3: resume, main-menu screen 1, main-menu screen 2, main menu.
     */
    int systemItem = 0;

    // Карта.
    public int mapOriginX = 0;
    /**
     * Screen position where the floor map is drawn, with mapOriginX; starts 4 px inside the clip
     * and moves 8 px per key. The canScroll flags below are set by setMapScroll.
     */
    public int mapOriginY = 0;
    public boolean canScrollUp;
    public boolean canScrollDown;
    public boolean canScrollLeft;
    public boolean canScrollRight;
    public boolean showMapMessage = false;
    public int mapMessageIndex = 0;

    // Меню героя.
    public int inventoryTab = 0;
    /**
     * Item indexes of the hero-menu tabs as Integer: 0 weapons, 1 medicine, 2 the rest; rebuilt by
     * updateInventory.
     */
    public Vector[] inventoryItems = {new Vector(), new Vector(), new Vector()};
    /**
     * One scroller per tab, built over the same Vector as inventoryItems and showing 5 rows.
     */
    public PagedAnimator[] inventoryScrolls;
    /**
     * Row under each tab's cursor as read from its scroller; useItem is only tried when it is not
     * negative.
     */
    public int[] inventoryCursors = {-1, -1, -1};
    /**
     * Entry [0] is the wielded weapon's row in the weapons tab, -1 when none.
     */
    public int[] selectedItems = {-1};
    public boolean showItemMessage = false;
    public int itemMessageIndex = 0;

    // Документ.
    public int textFrame = 0;
    /**
     * Vertical offset in px of the document text passed to drawTextBlock; opens at 20 and moves 4
     * px per frame while a key is held. textFrame above counts frames since the document opened.
     */
    int currentPage = 0;
    /**
     * Document number: item index minus 25.
     */
    int documentIndex = 0;

    // Магазин.
    public int shopMode = 0;
    /**
     * Copies of LayoutTables.shopRows; only column [4] changes, rewritten by updateShopRows.
     */
    public int[][] shopItems = new int[0][];
    public PagedAnimator shopScroll;
    /**
     * Row under the shop cursor, read from shopScroll after each move.
     */
    public int shopCursor = 0;
    /**
     * Shown after a refused purchase and cleared by the next key.
     */
    public boolean showShopWarning = false;

    // Замки.
    public int puzzleType = 0;
    /**
     * Lock data. Chain: [0] cursor position in px along all rows, [1] its row, [3] row length 96,
     * [4] rows, [5] weak-link count, [9] link width 12, and from [10] three ints per weak link:
     * position, row, cut. Password: [10] digit count and [1] to [n] the digits typed, -1 when
     * empty. puzzleType above is 0 for chain and 2 for password.
     */
    public int[] puzzleData = new int[40];
    /**
     * 0 running, 1 solved, 2 failed.
     */
    public int puzzleResult = 0;

    /**
     * Save-point step: 0 asks, 1 lasts one frame, 2 writes the record, 3 waits for a key to go
     * back to play.
     */
    public int saveState = 0;
    /**
     * Ending page 0 to 2; key 5 after the last page opens the main menu. endingIndex below is set
     * in use() from the documents held.
     */
    public int endingStage = 0;
    public int endingIndex = 0;

    public GameEngine(Drawable screen) {
        this.screen = screen;
        // Passes the one state array to the screen; everything this class writes to state
        // afterwards is in that same array.
        screen.setState(state);
    }

    public Image loadImage(String name) {
        // Returns null on any failure after printing the stack trace; updateLoading crops every
        // image of a set from the result.
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void pressKey(int i) {
        // Negative key codes are ignored. Both arrays are set under the lock update() uses, so a
        // press cannot fall between its copy and its clear.
        if (i < 0) return;
        synchronized (keysPressed) {
            keysDown[i] = true;
            keysPressed[i] = true;
        }
    }

    public void releaseKey(int i) {
        if (i < 0) return;
        // Only the held state is cleared; a press update() has not seen yet stays in keysPressed
        // and still counts for one frame.
        keysDown[i] = false;
    }

    // Нажатие, случившееся с прошлого кадра; каждое нажатие видно один кадр.
    boolean hit(int i) {
        // True only during the frame after the press, since update() overwrites hits every frame.
        return hits[i];
    }

    public void update() {
        // Copying and clearing under the lock pressKey takes means a press arriving meanwhile
        // waits for the next frame.
        synchronized (keysPressed) {
            for (int i = 0; i < hits.length; i++) {
                hits[i] = keysPressed[i];
                keysPressed[i] = false;
            }
        }
        // Frame counter of the current state; setGameState and enterRoom reset it to 0.
        state[0]++;
        // The animators exist only from loading step 12 on.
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
                // Sound prompt: key 6 or 4 starts the music at level 3, key 5 starts silent; both
                // open the main menu.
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
                // The intro ends on key 5 or when every line had its 60 frames; five lines end at
                // tick 300.
                if (hit(5) || storyTick / 60 >= GameText.introText.length) {
                    setGameState(5);
                }
                break;
            case 5:
                // The clock shows for 31 frames before play starts.
                if (state[0] > 30) {
                    setGameState(7);
                }
                break;
            case 6:
                updateSystemMenu();
                break;
            case 7:
                updatePlay();
                break;
            case 8:
                updateHeroMenu();
                break;
            case 9:
                if (hit(5)) {
                    // Leaving the pause restarts the music, which resume() skips at volume 0.
                    gameState = 7;
                    resume();
                }
                break;
            case 10:
                updatePuzzle();
                break;
            case 11:
                updateMap();
                break;
            case 12:
                if (hit(5)) gameState = 7;
                break;
            case 13:
                updateShop();
                break;
            case 14:
                updateSave();
                break;
            case 15:
                updateDocument();
                break;
            case 16:
                if (hit(6)) openMenu();
                break;
            case 17:
                if (hit(5)) {
                    // Three ending pages (0, 1, 2); key 5 on the last one opens the main menu.
                    if (++endingStage > 2) openMenu();
                }
                break;
        }
    }

    // ── Игра ─────────────────────────────────────────────────────────────────

    void updatePlay() {
        // Смена комнаты: полосы закрываются, комната меняется, полосы открываются.
        if (exitTarget >= 0) {
            // A chosen exit first closes the stripes: state[10] grows by one per frame up to
            // state[12] (8, set by enterRoom), and the room changes on the following frame. Play
            // then goes on while the code below shrinks state[10] back to 0. No key is read while
            // the stripes close.
            if (state[10] < state[12]) {
                state[10]++;
            } else {
                enterRoom(exitTarget, exitBack);
                exitTarget = -1;
            }
            return;
        }
        if (state[10] > 0) {
            state[10]--;
        }
        // The location title counts down even while a message, scene or dialogue takes the rest of
        // the frame.
        if (titleTicks > 0) titleTicks--;
        // An open message freezes play, enemies and the room timer included, until key 4 or 5.
        if (showMessage) {
            if (hit(4) || hit(5)) showMessage = false;
            return;
        }
        // A running scene (state[3] is 1), then a dialogue, take the whole frame before any key is
        // read.
        if (state[3] == 1) {
            updateScene();
            return;
        }
        if (talkActor >= 0) {
            updateDialogue();
            return;
        }
        // Keys are checked in this order: 6 system menu, 11 map, 17 notes, 5 hero menu; the first
        // one hit wins and ends the frame.
        if (hit(6)) {
            systemItem = 0;
            gameState = 6;
            return;
        }
        if (hit(11)) {
            openMap();
            return;
        }
        if (hit(17)) {
            gameState = 12;
            return;
        }
        if (hit(5)) {
            gameState = 8;
            return;
        }
        // Room timer: state[35] counts frames down from state[36], which enterRoom sets to the
        // room's seconds × 16, so the 60-second room gives 960 frames before the hero dies. Rooms
        // with 0 seconds never count.
        if (state[36] > 0 && --state[35] <= 0) {
            die();
            return;
        }
        // Keys 3 and 2 give the x direction, 1 and 0 the depth; both keys of a pair cancel out.
        // The x speed is twice the depth speed.
        int dx = (keysDown[3] ? 1 : 0) - (keysDown[2] ? 1 : 0);
        int dz = (keysDown[1] ? 1 : 0) - (keysDown[0] ? 1 : 0);
        // Walk (1) while a direction is held, idle (0) otherwise; a hit or an attack below can
        // replace it in the same frame.
        hero.nextState = (byte) (dx != 0 || dz != 0 ? 1 : 0);
        hero.setSpeed(dx * 4, 0, dz * 2);
        findNear();
        // A hit taken last frame puts the hero in state 3 and skips keys 13 and 4 for this frame.
        if (heroHit) {
            heroHit = false;
            hero.nextState = 3;
        } else if (hit(13)) {
            // Key 13 describes the object in reach, or the room (phrase [10]) when none is, and
            // notes the object's quest step.
            showPhrase(nearObject >= 0 ? roomObjects[state[4]][nearObject][5] : rooms[state[4]][10]);
            if (nearObject >= 0) addNote(roomObjects[state[4]][nearObject][6]);
        } else if (hit(4)) {
            // Key 4 uses what findNear found, in use()'s order, and attacks only when nothing is
            // in reach; the hero is stopped first.
            if (nearExit >= 0 || nearActor >= 0 || nearObject >= 0) {
                use();
            } else {
                hero.setSpeed(0, 0, 0);
                attack();
            }
        }
        // tick() moves the hero and keepHeroInRoom pulls him back inside afterwards, so walls are
        // applied after the move.
        hero.tick();
        hero.updatePause(2);
        keepHeroInRoom();
        // Melee damage comes once per attack: bare hands 40, category 1 70, category 2 90, and
        // categories 1 and 2 reach 8 px further. Every enemy in reach takes the hit. Firearms and
        // thrown weapons hurt only through bullets and blasts in updateEffects.
        if (attackLands(hero)) {
            int category = weaponCategory();
            if (category < 3) {
                for (int i = 0; i < actors.length; i++) {
                    if (enemy(i) && inReach(hero, actors[i], hero.hitRange + (category > 0 ? 8 : 0))) {
                        hurtActor(i, category == 0 ? 40 : category == 1 ? 70 : 90);
                    }
                }
            }
        }
        updateActors();
        updateEffects();
        // updateActors or updateEffects may kill the hero and switch to game over; the camera and
        // draw order are then left as they were.
        if (gameState != 7) return;
        // Камера: герой в центре, без выхода за края комнаты.
        dragParams[2] = clamp(dragParams[7] / 2 - hero.posX, dragParams[7] - rooms[state[4]][1] * 8, 0);
        // The offsets in dragParams go to drawSprites. For x, with the 176-px area and a 24-unit
        // (192-px) room the range is -16 to 0: a hero at x 100 gives 88 - 100 = -12, one at x 40
        // gives 48, clamped to 0. Depth follows the same pattern, using the wall line [6] and the
        // floor bottom.
        dragParams[3] = clamp(dragParams[8] / 2 - dragParams[6] - hero.posZ, dragParams[8] - dragParams[6] - rooms[state[4]][2] * 8 - 16, 0);
        sortSprites();
        // Мигание раненого героя: в мигающем кадре он последний и не рисуется.
        heroHidden = heroBlinking() && !hero.moving;
        // render() draws only the first size - 1 sprites while heroHidden, so moving the hero to
        // the end is what hides him in the blinking frame.
        if (heroHidden) {
            sprites.removeElement(hero);
            sprites.addElement(hero);
        }
    }

    // Герой остается в комнате; state[23]/[24] - его место для карты.
    void keepHeroInRoom() {
        byte[] room = rooms[state[4]];
        // x stays 8 px inside both walls (8 to 184 in a 24-unit room); depth runs from floor top
        // to floor bottom, both in 8-px units turned into px. state[24] is depth measured from the
        // floor top.
        hero.posX = clamp(hero.posX, 8, room[1] * 8 - 8);
        hero.posZ = clamp(hero.posZ, room[3] * 8, room[2] * 8);
        state[23] = hero.posX;
        state[24] = hero.posZ - room[3] * 8;
    }

    // Раненый герой мигает, и пока мигает, его не ранить.
    boolean heroBlinking() {
        // hurtHero returns at once while this holds, so further hits during the blink do nothing.
        return hero.pauseTimer >= 0 && hero.pauseTimer < hero.pauseDuration;
    }

    // Удар атаки достается цели один раз, на середине позы.
    static boolean attackLands(Fighter2 f) {
        // Actions 2 to 5 are the attack actions. The hit falls on the frame where frameRemaining
        // equals half of totalFrames, e.g. 4 of 8, and setting attackLanded makes later calls
        // return false while it stays set.
        if (f.prevAction < 2 || f.prevAction > 5 || f.attackLanded || f.frameRemaining != f.totalFrames / 2) return false;
        f.attackLanded = true;
        return true;
    }

    // ── Бой ──────────────────────────────────────────────────────────────────

    void attack() {
        // Firearms (category 3) fire only with rounds loaded and no reload running; empty, but
        // with stock of the ammo item, key 4 starts a 24-frame reload instead, which updateActors
        // completes. Bullet power is 150 for weapon 7 and 60 otherwise.
        int category = weaponCategory();
        if (category == 3) {
            if (reloadTicks > 0) return;
            if (ammo > 0) {
                ammo--;
                Projectile2 bullet = new Projectile2();
                bullet.spawn(0, hero.posX + hero.facing * 6, 30, hero.posZ, hero.facing, weaponIndex == 7 ? 150 : 60);
                sprites.addElement(bullet);
                hero.nextState = 2;
            } else if (itemCounts[ammoItem()] > 0) {
                reloadTicks = 24;
            }
        } else if (category == 4) {
            // Thrown weapons use LayoutTables.entries type 5 for weapon 3 and 6 otherwise; that
            // table lists types 7 and 8 as their successors, and updateEffects deals 300 for type
            // 7 and 200 for type 8. Each throw uses one item and rebuilds the inventory, which
            // empties the hand once none are left.
            PhysicsSprite thrown = new PhysicsSprite();
            thrown.reset(weaponIndex == 3 ? 5 : 6, hero.posX, hero.posX, 40, hero.posZ, hero.facing, -2, 0, 0, true, 0, 0);
            sprites.addElement(thrown);
            blastHits = 0;
            itemCounts[weaponIndex]--;
            updateInventory();
        } else {
            // Melee and bare hands only start the attack state; attackLands in updatePlay applies
            // the damage halfway through it.
            hero.nextState = 2;
        }
    }

    // Вид оружия в руках: 0 без оружия, 1-2 холодное, 3 огнестрельное, 4 метательное.
    int weaponCategory() {
        // Category from GameText.itemCategories; 0 when nothing is in hand.
        return weaponIndex < 0 ? 0 : GameText.itemCategories[weaponIndex];
    }

    // Патроны оружия: .50 для Desert Eagle, 9 мм для остальных.
    int ammoItem() {
        return weaponIndex == 7 ? 13 : 14;
    }

    boolean enemy(int i) {
        // Enemies are living actors whose roomActors row has no dialogue (-1 in [5]); people who
        // can talk are never damaged. Room 15's two type-1 actors are enemies; the row in room 11
        // with dialogue 0 is not.
        return actors[i] != null && actorHealth[i] > 0 && LayoutTables.roomActors[state[4]][i][5] < 0;
    }

    // Удар достает цель: перед атакующим, не дальше reach, почти на одной глубине.
    static boolean inReach(Fighter2 attacker, Fighter2 target, int reach) {
        // Multiplying by facing / 2 turns the gap into a distance in front of the attacker for the
        // ±2 facings set in updateActors: an attacker at 100 facing 2 and a target at 120 give 20
        // * 2 / 2 = 20, in reach for 20; a target at 80 gives -20 and misses. Depth must be within
        // 10 px.
        int d = (target.posX - attacker.posX) * attacker.facing / 2;
        return d >= 0 && d <= reach && Math.abs(target.posZ - attacker.posZ) <= 10;
    }

    void hurtActor(int i, int damage) {
        // Every hit adds a spark just in front of the target (posZ + 1, so it sorts after it) and
        // counts a hit for the weapon in hand.
        Fighter2 a = actors[i];
        actorHealth[i] -= damage;
        Projectile spark = new Projectile();
        spark.reset(1, 0, a.posX, 30, 1, 0, 8);
        spark.posZ = a.posZ + 1;
        sprites.addElement(spark);
        if (weaponIndex >= 0) {
            itemCounts[110 + weaponIndex] = Math.min(1000, itemCounts[110 + weaponIndex] + 1);
        }
        if (actorHealth[i] <= 0) {
            // A kill pays the row's money and sets bit 16 + i, so the actor stays gone on later
            // visits; a survivor is knocked 4 away from the hero and put in state 3.
            money += LayoutTables.roomActors[state[4]][i][4];
            roomFlags[state[4]] |= 1 << (16 + i);
        } else {
            a.directionHit = a.posX > hero.posX ? 4 : -4;
            a.nextState = 3;
        }
        // state[31] is the type-4 actor's health for the screen, never below 0; enterRoom puts its
        // full health in state[33].
        if (a.typeId == 4) state[31] = Math.max(0, actorHealth[i]);
    }

    // Герой ранен: здоровье, сердце, мигание; пока мигает, его не ранить.
    void hurtHero(Fighter2 attacker, int damage) {
        if (heroBlinking()) return;
        // state[26] is health; the heart rate state[29] jumps by 150, up to 1600. startPause
        // begins the blink that blocks further hits, and the knock-back points away from the
        // attacker. A type-2 attacker also sets poison in state[37].
        state[26] -= damage;
        state[29] = Math.min(1600, state[29] + 150);
        alertTicks = 20;
        hero.startPause();
        hero.directionHit = attacker.posX > hero.posX ? -4 : 4;
        heroHit = true;
        if (attacker.typeId == 2) state[37] = 1;
        if (state[26] <= 0) die();
    }

    void updateActors() {
        boolean enemyNear = false;
        for (int i = 0; i < actors.length; i++) {
            Fighter2 a = actors[i];
            if (a == null) continue;
            // A dead actor keeps ticking in state 4 until action 17, the one transitionActions
            // gives for state 4, is on its last frame; it is then removed from sprites and its
            // slot nulled, so later loops skip it.
            if (actorHealth[i] <= 0) {
                a.nextState = 4;
                a.tick();
                if (a.prevAction == 17 && a.frameRemaining <= 1) {
                    sprites.removeElement(a);
                    actors[i] = null;
                }
                continue;
            }
            // Enemies are not steered while action 12, the one for state 3, still runs, so a
            // knocked-back enemy finishes its reaction first.
            if (enemy(i) && !(a.prevAction == 12 && a.frameRemaining > 0)) {
                int dx = hero.posX - a.posX;
                int dz = hero.posZ - a.posZ;
                // Enemies chase until within reach - 4 in x and 4 px in depth, reach being the
                // type's hitRanges value: 16 for most types, 30 for type 4. A type-1 enemy 30 px
                // left of the hero walks right at speed 2; once close it attacks when its cooldown
                // is spent, then waits 45 frames (30 for type 4).
                int reach = LayoutTables.instance.hitRanges[a.typeId][0][0] - 4;
                a.facing = dx >= 0 ? 2 : -2;
                // Any enemy within 80 px in x counts as near for the heart rate below.
                enemyNear |= Math.abs(dx) < 80;
                if (Math.abs(dx) > reach || Math.abs(dz) > 4) {
                    a.nextState = 1;
                    a.setSpeed(Math.abs(dx) > reach ? (dx > 0 ? 2 : -2) : 0, 0, Math.abs(dz) > 4 ? (dz > 0 ? 1 : -1) : 0);
                } else {
                    a.setSpeed(0, 0, 0);
                    a.nextState = (byte) (actorCooldown[i] <= 0 ? 2 : 0);
                    if (actorCooldown[i] <= 0) actorCooldown[i] = a.typeId == 4 ? 30 : 45;
                }
                // The cooldown drops every frame the enemy is steered, also while walking, so an
                // enemy arriving after a long chase can attack at once.
                actorCooldown[i]--;
            } else if (a.nextState != 3) {
                // People, and enemies still in their reaction, stand idle unless a hit is pending.
                a.nextState = 0;
            }
            a.tick();
            // A hit state is requested for one tick only; clearing it keeps the next frame from
            // starting the reaction again.
            if (a.nextState == 3) a.nextState = 0;
            // Damage to the hero: 120 from type 4, 40 from type 2 (which also poisons in
            // hurtHero), 60 from any other type.
            if (attackLands(a) && inReach(a, hero, a.hitRange)) {
                hurtHero(a, a.typeId == 4 ? 120 : a.typeId == 2 ? 40 : 60);
            }
        }
        if (alertTicks > 0) alertTicks--;
        // Сердце бьется чаще рядом с врагами и успокаивается без них.
        if (enemyNear) {
            // Near enemies the heart rate climbs 2 per frame and is held at most 1500; away from
            // them it falls 2 per frame to the resting 600. Poison then takes 1 health every
            // fourth frame, so 100 health lasts about 400 frames.
            state[29] = Math.min(1500, state[29] + 2);
        } else if (state[29] > 600) {
            state[29] = Math.max(600, state[29] - 2);
        }
        // Яд медленно отнимает здоровье.
        if (state[37] > 0 && state[0] % 4 == 0 && --state[26] <= 0) die();
        // When a reload ends the weapon takes up to the ammo item's first zoneLimits value, at
        // most what is in stock, and the stock loses it: with 12 and 30 in stock, 12 are loaded
        // and 18 stay.
        if (reloadTicks > 0 && --reloadTicks == 0) {
            ammo = Math.min(GameText.zoneLimits[ammoItem()][0], itemCounts[ammoItem()]);
            itemCounts[ammoItem()] -= ammo;
        }
    }

    // Пули, брошенное, вспышки попаданий и предметы комнаты.
    void updateEffects() {
        // Walked from the end so removing the current sprite never skips one; sparks appended by
        // hurtActor land after index n and wait for the next frame.
        for (int n = sprites.size() - 1; n >= 0; n--) {
            Object s = sprites.elementAt(n);
            if (s instanceof Projectile2) {
                Projectile2 b = (Projectile2) s;
                b.advance();
                // Bullets move 4 × facing px per frame and stop at the first enemy within 10 px on
                // both axes, which takes the bullet's power.
                b.posX += b.facing * 4;
                for (int i = 0; i < actors.length && b.moving; i++) {
                    if (enemy(i) && Math.abs(actors[i].posX - b.posX) <= 10 && Math.abs(actors[i].posZ - b.posZ) <= 10) {
                        hurtActor(i, b.power);
                        b.moving = false;
                    }
                }
                if (!b.moving) sprites.removeElement(b);
            } else if (s instanceof PhysicsSprite) {
                PhysicsSprite t = (PhysicsSprite) s;
                t.update();
                // Types 7 and 8 hurt each enemy inside their hit rectangle once per throw
                // (blastHits), 300 and 200; a thrown sprite whose type has become 0 is removed.
                if (t.typeId == 7 || t.typeId == 8) {
                    for (int i = 0; i < actors.length; i++) {
                        if (enemy(i) && (blastHits & (1 << i)) == 0 && actors[i].posX >= t.hitLeft && actors[i].posX <= t.hitRight
                                && actors[i].posZ >= t.hitTop && actors[i].posZ <= t.hitBottom) {
                            blastHits |= 1 << i;
                            hurtActor(i, t.typeId == 7 ? 300 : 200);
                        }
                    }
                }
                if (t.typeId == 0) sprites.removeElement(t);
            } else if (s instanceof Projectile) {
                // Sparks live lifeFrames frames; room objects only update their own state.
                Projectile p = (Projectile) s;
                p.animate();
                if (--p.lifeFrames <= 0) sprites.removeElement(p);
            } else if (s instanceof Fighter) {
                ((Fighter) s).updateState();
            }
        }
    }

    static int clamp(int v, int min, int max) {
        // min is tested before max.
        return v < min ? min : v > max ? max : v;
    }

    // Ближайшие в пределах досягаемости выход и предмет, иначе -1.
    void findNear() {
        // When several things are in reach, the highest index of each kind wins, since each loop
        // overwrites. Reach is a square: 24 px for actors with dialogue, 16 for exits, 20 for
        // objects not yet taken; exit positions and object depths are in 8-px units and multiplied
        // by 8.
        nearExit = -1;
        nearObject = -1;
        nearActor = -1;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null && LayoutTables.roomActors[state[4]][i][5] >= 0 && near(actors[i].posX, actors[i].posZ, 24)) nearActor = i;
        }
        for (int i = 0; i < exits[state[4]].length; i++) {
            if (near(exits[state[4]][i][0] * 8, exits[state[4]][i][1] * 8, 16)) nearExit = i;
        }
        for (int i = 0; i < roomObjects[state[4]].length; i++) {
            if (!taken(state[4], i) && near(roomObjects[state[4]][i][0], roomObjects[state[4]][i][1] * 8, 20)) nearObject = i;
        }
    }

    boolean near(int x, int z, int reach) {
        return Math.abs(hero.posX - x) <= reach && Math.abs(hero.posZ - z) <= reach;
    }

    boolean taken(int room, int i) {
        // Also used with bit 16 + i for killed actors.
        return (roomFlags[room] & (1 << i)) != 0;
    }

    void showPhrase(int phrase) {
        messageIndex = phrase;
        showMessage = true;
    }

    void addNote(int step) {
        Integer note = new Integer(step);
        // Step 0 means no note; a step already noted is not added again.
        if (step > 0 && !notes.contains(note)) notes.addElement(note);
    }

    // 5: выход, затем предмет.
    void use() {
        // Exits come before people and people before objects. Lock byte [2]: 0 starts the room
        // change, -1 and -2 open the chain and password screens, any other value is a key item,
        // and holding it clears the lock in the copied exit for good (phrase 4), otherwise phrase
        // 1. Room 4's exit to room 10 needs item 47, which room 12 holds.
        if (nearExit >= 0) {
            byte[] exit = exits[state[4]][nearExit];
            if (exit[2] == 0) {
                exitTarget = exit[4];
                exitBack = state[4];
            } else if (exit[2] == -1) {
                openChain();
            } else if (exit[2] == -2) {
                openPassword(exit);
            } else if (itemCounts[exit[2]] > 0) {
                exit[2] = 0;
                showPhrase(4);
            } else {
                showPhrase(1);
            }
        } else if (nearActor >= 0) {
            // Разговор: полосы заголовка открываются, затем идут реплики.
            talkActor = nearActor;
            // Dialogue state: [18] dialogue index from the actor's row, [19] part, [20] line, [22]
            // phase; [15] 9 is the height the stripes open to.
            state[18] = LayoutTables.roomActors[state[4]][nearActor][5];
            state[19] = 0;
            state[20] = 0;
            state[22] = 0;
            state[15] = 9;
        } else if (nearObject >= 0) {
            int[] row = roomObjects[state[4]][nearObject];
            addNote(row[6]);
            switch (row[2]) {
                case 5:
                    // Концовка: с письмом Анны - 2, с дневником Герберта - 1, иначе 3.
                    endingIndex = itemCounts[38] > 0 ? 2 : itemCounts[36] > 0 ? 1 : 3;
                    // Scene 0 is the ending scene; updateScene switches to state 17 when it
                    // finishes.
                    startScene(0);
                    break;
                case 1:
                    // With no room for the item the object stays and nothing is shown.
                    if (!addItem(row[3])) break;
                    take(nearObject);
                    showPhrase(row[5]);
                    break;
                case 2:
                    // Opens the save point at its question.
                    saveState = 0;
                    gameState = 14;
                    break;
                case 3:
                    openShop();
                    break;
                case 4:
                    // Money objects pay their param and disappear like items.
                    money += row[3];
                    take(nearObject);
                    showPhrase(row[5]);
                    break;
                default:
                    showPhrase(row[5]);
                    break;
            }
        }
    }

    void updateDialogue() {
        // Three phases: the stripes state[13] open up to state[15]; then ([22] 1) key 4 steps
        // through lines and parts while [21] names the speaker; after the last part [22] is 0
        // again with [19] past 0, so the stripes close, the actor's quest step is noted and the
        // talk ends. Resetting [19] makes the next talk start opening. Dialogue 0 (speakers 0, 11,
        // 0, 11) alternates hero and type-11 person over four parts.
        if (state[22] == 0 && state[19] == 0) {
            // Полосы открываются.
            if (state[13] < state[15]) state[13]++;
            else state[22] = 1;
        } else if (state[22] == 1) {
            String[][] dialogue = GameText.objectVariants[state[18]];
            state[21] = LayoutTables.dialogueSpeakers[state[18]][state[19]];
            if (hit(4)) {
                state[20]++;
                if (state[20] >= dialogue[state[19]].length) {
                    state[20] = 0;
                    state[19]++;
                }
                if (state[19] >= dialogue.length) {
                    state[22] = 0;
                } else {
                    state[21] = LayoutTables.dialogueSpeakers[state[18]][state[19]];
                }
            }
        } else if (state[13] > 0) {
            // Полосы закрываются.
            state[13]--;
        } else {
            addNote(LayoutTables.roomActors[state[4]][talkActor][6]);
            state[19] = 0;
            talkActor = -1;
        }
    }

    // Сцена идет по своим часам state[1].
    void startScene(int scene) {
        // state[3] 1 marks a running scene, [2] its number, [1] its clock; [65] is 1 only for
        // scene 0.
        state[3] = 1;
        state[2] = scene;
        state[1] = 0;
        state[65] = scene == 0 ? 1 : 0;
    }

    void updateScene() {
        // Scene 0 lasts 71 frames and leads to the ending pages; other scenes last 45 frames and
        // give play back.
        state[1]++;
        if (state[1] > (state[2] == 0 ? 70 : 44)) {
            state[3] = 0;
            state[65] = 0;
            if (state[2] == 0) {
                endingStage = 0;
                setGameState(17);
            }
        }
    }

    // Предмет уходит из комнаты навсегда.
    void take(int i) {
        // Clearing nearObject stops the same object being used again before the next findNear.
        roomFlags[state[4]] |= 1 << i;
        sprites.removeElement(objectSprites[i]);
        nearObject = -1;
    }

    /**
     * Adds a pick-up: ammo (13, 14) comes in packs of GameText.zoneLimits[item][0], everything else
     * one at a time, up to zoneLimits[item][1] for items below 20 and one of each other item.
     * Returns false when there is no room.
     */
    boolean addItem(int item) {
        int pack = item == 13 || item == 14 ? GameText.zoneLimits[item][0] : 1;
        // Items 13 and 14 are the ammo items of ammoItem(). Items past the end of zoneLimits may
        // be held once, so a second pick-up is refused.
        int max = item < GameText.zoneLimits.length ? GameText.zoneLimits[item][1] : 1;
        if (itemCounts[item] + pack > max) return false;
        itemCounts[item] += pack;
        updateInventory();
        return true;
    }

    // Списки меню героя по вкладкам: оружие 1-9, лекарства 15-19, прочее.
    void updateInventory() {
        for (int tab = 0; tab < 3; tab++) {
            inventoryItems[tab].removeAllElements();
        }
        for (int item = 1; item < GameText.itemNames.length; item++) {
            // Ammo items 13 and 14 are never listed. Items below itemCategories.length go to the
            // weapons tab, 15 to 19 to medicine, all others to tab 2.
            if (itemCounts[item] <= 0 || item == 13 || item == 14) continue;
            int tab = item < GameText.itemCategories.length ? 0 : item >= 15 && item <= 19 ? 1 : 2;
            inventoryItems[tab].addElement(new Integer(item));
        }
        for (int tab = 0; tab < 3; tab++) {
            // The lists were rebuilt, so each cursor is read again from its scroller.
            inventoryCursors[tab] = inventoryScrolls[tab].getIndex();
        }
        // Once the weapon in hand is gone from the list, e.g. after the last thrown item is used,
        // the hero is bare-handed.
        selectedItems[0] = inventoryItems[0].indexOf(new Integer(weaponIndex));
        if (selectedItems[0] < 0) weaponIndex = -1;
    }

    // ── Меню героя ───────────────────────────────────────────────────────────

    void updateHeroMenu() {
        // An open item message takes the frame until key 4 or 5. Keys: 5 back to play, 2 and 3
        // change tab, 0 and 1 scroll, 4 uses the item under the cursor.
        if (showItemMessage) {
            if (hit(4) || hit(5)) showItemMessage = false;
            return;
        }
        PagedAnimator scroll = inventoryScrolls[inventoryTab];
        if (hit(5)) {
            gameState = 7;
        } else if (hit(2) && inventoryTab > 0) {
            inventoryTab--;
        } else if (hit(3) && inventoryTab < 2) {
            inventoryTab++;
        } else if (hit(0)) {
            scroll.move(-1);
        } else if (hit(1)) {
            scroll.move(1);
        } else if (hit(4) && inventoryCursors[inventoryTab] >= 0) {
            useItem(((Integer) inventoryItems[inventoryTab].elementAt(inventoryCursors[inventoryTab])).intValue());
        }
        // Re-read after every key so the cursor follows scroller moves.
        inventoryCursors[inventoryTab] = inventoryScrolls[inventoryTab].getIndex();
    }

    void useItem(int item) {
        if (inventoryTab == 0) {
            // Choosing a weapon first gives a firearm's loaded rounds back to stock; the new
            // weapon starts empty, so a firearm's first key 4 starts a 24-frame reload.
            if (weaponCategory() == 3) itemCounts[ammoItem()] += ammo;
            weaponIndex = item;
            ammo = 0;
            reloadTicks = 0;
            updateInventory();
        } else if (inventoryTab == 1) {
            switch (item) {
                // 15 heals 300, 16 heals 700, 17 heals to full (state[28]), 18 sets the heart rate
                // back to 600, 19 cures poison; each use costs one item and shows phrase 47, 48 or
                // 46.
                case 15:
                    heal(300);
                    break;
                case 16:
                    heal(700);
                    break;
                case 17:
                    heal(state[28]);
                    break;
                case 18:
                    state[29] = 600;
                    break;
                case 19:
                    state[37] = 0;
                    break;
            }
            itemMessageIndex = item == 18 ? 47 : item == 19 ? 48 : 46;
            showItemMessage = true;
            itemCounts[item]--;
            updateInventory();
        } else if (item >= 25 && item <= 41) {
            // Items 25 to 41 open documents 0 to 16, with the text starting 20 px down.
            documentIndex = item - 25;
            // Письмо и части документа - на черном фоне, дневники - на фоне.
            state[66] = item >= 38 ? 1 : 0;
            state[67] = 0;
            textFrame = 0;
            currentPage = 20;
            gameState = 15;
        }
    }

    void heal(int amount) {
        // Health never goes above the maximum in state[28].
        state[26] = Math.min(state[28], state[26] + amount);
    }

    void updateDocument() {
        textFrame++;
        int lines = 0;
        // Counts the lines over all pages of the document.
        for (int i = 0; i < GameText.objectActions[documentIndex].length; i++) {
            lines += GameText.objectActions[documentIndex][i].length;
        }
        if (hit(5)) {
            gameState = 8;
        } else if (keysDown[0]) {
            // Scrolling follows held keys, 4 px per frame: key 0 toward the top offset 20, key 1
            // toward 150 - lines × 16. With 12 lines the lowest offset is -42; with 5 lines it
            // would be 70, so min keeps it at 20 and the text stays put.
            currentPage = Math.min(20, currentPage + 4);
        } else if (keysDown[1]) {
            currentPage = Math.max(Math.min(20, 150 - lines * Palette.lineSpacing), currentPage - 4);
        }
    }

    // ── Магазин ──────────────────────────────────────────────────────────────

    void openShop() {
        // Rows are copied so the availability column can change without touching the table; the
        // scroller shows 5 rows.
        shopItems = new int[LayoutTables.shopRows.length][];
        for (int i = 0; i < shopItems.length; i++) {
            shopItems[i] = new int[7];
            System.arraycopy(LayoutTables.shopRows[i], 0, shopItems[i], 0, 7);
        }
        shopScroll = new PagedAnimator(0, 0, shopItems.length);
        shopScroll.setWindow(5);
        shopCursor = 0;
        showShopWarning = false;
        gameState = 13;
        updateShopRows();
    }

    // available: 1 можно купить, 0 нет места, -1 не хватает денег.
    void updateShopRows() {
        for (int i = 0; i < shopItems.length; i++) {
            int[] row = shopItems[i];
            // For row {14, 30, 60, 12}: with 50 held, 62 > 60 gives 0; with 40 held and 20 money,
            // -1.
            row[4] = itemCounts[row[0]] + row[3] > row[2] ? 0 : row[1] > money ? -1 : 1;
        }
    }

    void updateShop() {
        // Any key clears the warning. Key 6 buys one pack of the row when available, otherwise
        // shows the warning; availability is recomputed every frame, so changes in money and stock
        // show at once.
        if (anyHit()) showShopWarning = false;
        if (hit(5)) {
            gameState = 7;
        } else if (hit(0)) {
            shopScroll.move(-1);
        } else if (hit(1)) {
            shopScroll.move(1);
        } else if (hit(6)) {
            int[] row = shopItems[shopCursor];
            if (row[4] == 1) {
                money -= row[1];
                itemCounts[row[0]] += row[3];
                updateInventory();
            } else {
                showShopWarning = true;
            }
        }
        shopCursor = shopScroll.getIndex();
        updateShopRows();
    }

    // ── Замки ────────────────────────────────────────────────────────────────

    // Цепь: три ряда по 8 звеньев, слабые звенья - 2, 11 и 19.
    void openChain() {
        // The cursor runs over 3 rows of 96 px in 12-px links, 8 links per row; weak link j is
        // stored as x = link × 12 and row = link / 8, so link 11 sits at x 132 in row 1.
        puzzleType = 0;
        puzzleResult = 0;
        puzzleData = new int[40];
        puzzleData[3] = 96;
        puzzleData[9] = 12;
        puzzleData[4] = 3;
        int[] weak = {2, 11, 19};
        puzzleData[5] = weak.length;
        for (int j = 0; j < weak.length; j++) {
            puzzleData[10 + j * 3] = weak[j] * 12;
            puzzleData[10 + j * 3 + 1] = weak[j] / 8;
        }
        // The exit is kept so leavePuzzle can unlock it.
        puzzleExit = exits[state[4]][nearExit];
        gameState = 10;
    }

    void openPassword(byte[] exit) {
        puzzleType = 2;
        puzzleResult = 0;
        puzzleData = new int[40];
        // exit[5] is the number of digits, which follow from exit[6]; room 4's lock has 4.
        puzzleData[10] = exit[5];
        clearPassword();
        puzzleExit = exit;
        gameState = 10;
    }

    void clearPassword() {
        // Empty slots hold -1.
        for (int i = 1; i <= puzzleData[10]; i++) {
            puzzleData[i] = -1;
        }
    }

    void updatePuzzle() {
        if (puzzleType == 0) {
            if (puzzleResult == 0) {
                // Курсор бежит вдоль рядов.
                puzzleData[0] = (puzzleData[0] + 2) % (puzzleData[3] * puzzleData[4]);
                // The cursor moves 2 px per frame and wraps after 288 px; the link under it is
                // position / 12.
                puzzleData[1] = puzzleData[0] / puzzleData[3];
                if (hit(4)) cutLink(puzzleData[0] / puzzleData[9]);
            } else if (hit(4)) {
                // After success or failure key 4 leaves; a failed chain keeps the exit locked and
                // starts over when used again.
                leavePuzzle();
            }
        } else if (puzzleResult == 0) {
            // Key 6 leaves at once and keys 10 to 19 type digits 0 to 9. After a wrong code key 6
            // starts over and key 5 leaves; after the right one either key leaves.
            if (hit(6)) {
                gameState = 7;
            }
            for (int d = 0; d < 10; d++) {
                if (hit(10 + d)) enterDigit(d);
            }
        } else if (hit(6) && puzzleResult == 2) {
            puzzleResult = 0;
            clearPassword();
        } else if (hit(6) || hit(5)) {
            leavePuzzle();
        }
    }

    void cutLink(int link) {
        // Cutting a link that is not weak fails at once; the chain is solved when every weak link
        // is cut, in any order, and cutting a weak link twice changes nothing.
        boolean weak = false;
        boolean all = true;
        for (int j = 0; j < puzzleData[5]; j++) {
            if (puzzleData[10 + j * 3] / puzzleData[9] == link) {
                puzzleData[10 + j * 3 + 2] = 1;
                weak = true;
            }
            all &= puzzleData[10 + j * 3 + 2] == 1;
        }
        if (!weak) puzzleResult = 2;
        else if (all) puzzleResult = 1;
    }

    void enterDigit(int d) {
        // Fills the first empty slot; filling the last one compares slot j with exit[5 + j].
        // Digits typed after that find no empty slot and are ignored.
        for (int i = 1; i <= puzzleData[10]; i++) {
            if (puzzleData[i] < 0) {
                puzzleData[i] = d;
                if (i == puzzleData[10]) {
                    puzzleResult = 1;
                    for (int j = 1; j <= puzzleData[10]; j++) {
                        if (puzzleData[j] != puzzleExit[5 + j]) puzzleResult = 2;
                    }
                }
                return;
            }
        }
    }

    // Решенная головоломка открывает выход навсегда.
    void leavePuzzle() {
        // The lock byte is written in the copied exit, so it stays open and goes into the save.
        if (puzzleResult == 1) puzzleExit[2] = 0;
        gameState = 7;
    }

    void die() {
        // Game over waits for key 6, which opens the main menu.
        state[26] = 0;
        setGameState(16);
    }

    void sortSprites() {
        // Insertion sort that moves each sprite before every one with larger posZ; sprites with
        // equal posZ keep their order.
        for (int i = 1; i < sprites.size(); i++) {
            SpriteBase s = (SpriteBase) sprites.elementAt(i);
            int j = i;
            while (j > 0 && ((SpriteBase) sprites.elementAt(j - 1)).posZ > s.posZ) j--;
            if (j != i) {
                sprites.removeElementAt(i);
                sprites.insertElementAt(s, j);
            }
        }
    }

    // Вход в комнату; герой встает у выхода, ведущего в комнату from (или в начало комнаты).
    void enterRoom(int room, int from) {
        // state[0] restarts for the room and the backdrop comes from the room's byte [0].
        state[4] = room;
        state[0] = 0;
        state[7] = 1;
        backdropIndex = rooms[room][0];
        // Сцена комнаты играет при первом входе.
        for (int i = 0; i < roomObjects[room].length; i++) {
            // A scene object (action 6) starts scene param on the room's first visit only, e.g.
            // scene 4 in room 12; the visited byte [11] is set right after.
            if (rooms[room][11] == 0 && roomObjects[room][i][2] == 6) startScene(roomObjects[room][i][3]);
        }
        rooms[room][11] = 1;
        // A change of location shows its title for 40 frames.
        if (rooms[room][9] != locationIndex) {
            locationIndex = rooms[room][9];
            titleTicks = 40;
        }
        // Default place is x 40, depth floor bottom × 4. If an exit of the new room leads back to
        // from, the hero stands 16 px inside it: right of a left-wall exit, left of a right-wall
        // one, in front of the back wall, behind the front one. Room 1 entered from room 0 gives x
        // 16, depth 32. The last such exit wins.
        hero.posX = 40;
        hero.posZ = rooms[room][2] * 4;
        for (int i = 0; i < exits[room].length; i++) {
            byte[] e = exits[room][i];
            if (e[4] == from) {
                hero.posX = e[0] * 8 + (e[3] == 2 ? 16 : e[3] == 3 ? -16 : 0);
                hero.posZ = e[1] * 8 + (e[3] == 0 ? 16 : e[3] == 1 ? -16 : 0);
            }
        }
        keepHeroInRoom();
        // The sprite list is rebuilt with the hero first, then the objects not taken and the
        // actors not killed.
        sprites.removeAllElements();
        sprites.addElement(hero);
        objectSprites = new Fighter[roomObjects[room].length];
        for (int i = 0; i < roomObjects[room].length; i++) {
            if (taken(room, i)) continue;
            Fighter f = new Fighter();
            // Object sprites get the room type [8], kind [4], x in px and depth from units.
            f.reset(rooms[room][8], roomObjects[room][i][4], roomObjects[room][i][0], roomObjects[room][i][1] * 8, 1, 0, 0, 0, 0, 0, 0);
            objectSprites[i] = f;
            sprites.addElement(f);
        }
        int[][] rows = LayoutTables.roomActors[room];
        actors = new Fighter2[rows.length];
        actorHealth = new int[rows.length];
        actorCooldown = new int[rows.length];
        // state[31] and state[33] stay 0 unless the room has a type-4 actor, whose full health
        // goes in both.
        state[31] = 0;
        state[33] = 0;
        for (int i = 0; i < rows.length; i++) {
            if (taken(room, 16 + i)) continue;
            actors[i] = new Fighter2();
            actors[i].setCharacterType((byte) rows[i][0]);
            actors[i].posX = rows[i][1];
            actors[i].posZ = rows[i][2] * 8;
            actors[i].facing = -2;
            actorHealth[i] = rows[i][3];
            actorCooldown[i] = 30;
            sprites.addElement(actors[i]);
            if (rows[i][0] == 4) {
                state[31] = rows[i][3];
                state[33] = rows[i][3];
            }
        }
        // Таймер комнаты: секунды по 16 кадров.
        state[36] = rooms[room][12] * 16;
        // state[35] counts down from state[36], the room's seconds × 16 frames; state[12] 8 is the
        // stripe height used when leaving.
        state[35] = state[36];
        state[12] = 8;
        findNear();
    }

    void startNewGameWorld() {
        // Rooms and exits are copied because play writes into them; objects and positions are only
        // read, so the static arrays are used. inventoryScrolls must exist before updateInventory,
        // which reads their index. The hero gets full health and heart rate 600; scene, dialogue,
        // room change and message are reset, and locationIndex -1 makes the first room show its
        // title.
        rooms = new byte[LayoutTables.rooms.length][];
        for (int i = 0; i < rooms.length; i++) {
            rooms[i] = copy(LayoutTables.rooms[i]);
        }
        exits = new byte[LayoutTables.exits.length][][];
        for (int i = 0; i < exits.length; i++) {
            exits[i] = new byte[LayoutTables.exits[i].length][];
            for (int j = 0; j < exits[i].length; j++) {
                exits[i][j] = copy(LayoutTables.exits[i][j]);
            }
        }
        roomObjects = LayoutTables.roomObjects;
        roomPositions = LayoutTables.roomPositions;
        roomFlags = new int[rooms.length];
        notes.removeAllElements();
        notes.addElement(new Integer(1));
        money = 0;
        itemCounts = new int[120];
        weaponIndex = -1;
        ammo = 0;
        reloadTicks = 0;
        state[37] = 0;
        inventoryScrolls = new PagedAnimator[3];
        for (int tab = 0; tab < 3; tab++) {
            inventoryScrolls[tab] = new PagedAnimator(0, 0, inventoryItems[tab]);
            inventoryScrolls[tab].setWindow(5);
        }
        updateInventory();
        hero = new Fighter2();
        hero.setCharacterType((byte) 0);
        state[26] = hero.fullHealth;
        state[28] = hero.fullHealth;
        state[29] = 600;
        state[10] = 0;
        state[3] = 0;
        state[13] = 0;
        state[65] = 0;
        talkActor = -1;
        exitTarget = -1;
        showMessage = false;
        locationIndex = -1;
        titleTicks = 0;
    }

    static byte[] copy(byte[] b) {
        // New array of the same length with every byte copied.
        byte[] c = new byte[b.length];
        System.arraycopy(b, 0, c, 0, b.length);
        return c;
    }

    void updateSystemMenu() {
        // Four entries wrapping; up adds 3 mod 4. Key 5 or entry 0 resume play; entries 1 and 2
        // open main-menu screens 1 and 2, which come back here; entry 3 goes to the main menu.
        if (hit(0)) systemItem = (systemItem + 3) % 4;
        if (hit(1)) systemItem = (systemItem + 1) % 4;
        if (hit(5)) {
            gameState = 7;
        } else if (hit(4) || hit(6)) {
            switch (systemItem) {
                case 0:
                    gameState = 7;
                    break;
                case 1:
                case 2:
                    gameState = 3;
                    menuScreen = systemItem;
                    fromSystemMenu = true;
                    break;
                case 3:
                    openMenu();
                    break;
            }
        }
    }

    // ── Карта ────────────────────────────────────────────────────────────────

    void openMap() {
        gameState = 11;
        showMapMessage = false;
        // The map starts 4 px inside the clip, at (8, 28).
        mapOriginX = Palette.mapClipX + 4;
        mapOriginY = Palette.mapClipY + 4;
        setMapScroll();
    }

    void updateMap() {
        // Key 4 toggles the current room's description; arrow keys move the map 8 px only where
        // setMapScroll allows.
        if (hit(5)) {
            gameState = 7;
        } else if (hit(4)) {
            showMapMessage = !showMapMessage;
            mapMessageIndex = rooms[state[4]][10];
        } else if (hit(0) && canScrollUp) {
            mapOriginY += 8;
        } else if (hit(1) && canScrollDown) {
            mapOriginY -= 8;
        } else if (hit(2) && canScrollLeft) {
            mapOriginX += 8;
        } else if (hit(3) && canScrollRight) {
            mapOriginX -= 8;
        }
        setMapScroll();
    }

    // Можно ли сдвинуть карту: часть этажа за краем области карты.
    void setMapScroll() {
        // right and bottom are the current floor's extent in map px: room position / 4 plus room
        // size / 4. Room 17 at x 816 with width 32 gives 204 + 64 = 268, so with origin 8 the edge
        // at 276 passes 168 and the map can scroll right. Up and left are only possible after
        // scrolling down or right.
        int floor = rooms[state[4]][9];
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < rooms.length; i++) {
            if (rooms[i][9] != floor) continue;
            right = Math.max(right, (roomPositions[i][0] - LayoutTables.floorOrigins[floor][0]) / Palette.mapScale + rooms[i][1] * 8 / Palette.mapScale);
            bottom = Math.max(bottom, (roomPositions[i][1] - LayoutTables.floorOrigins[floor][1]) / Palette.mapScale + (rooms[i][2] - rooms[i][3]) * 8 / Palette.mapScale);
        }
        canScrollUp = mapOriginY < Palette.mapClipY + 4;
        canScrollLeft = mapOriginX < Palette.mapClipX + 4;
        canScrollDown = mapOriginY + bottom > Palette.mapClipY + Palette.mapClipHeight - 4;
        canScrollRight = mapOriginX + right > Palette.mapClipX + Palette.mapClipWidth - 4;
    }

    // ── Запись ───────────────────────────────────────────────────────────────

    void updateSave() {
        // The writing step (2) comes one frame after the confirming key.
        if (saveState == 0) {
            if (hit(6)) saveState = 1;
            else if (hit(5)) gameState = 7;
        } else if (saveState == 1) {
            saveState = 2;
        } else if (saveState == 2) {
            save();
            saveState = 3;
        } else if (hit(5) || hit(6)) {
            gameState = 7;
        }
    }

    void save() {
        // Writes room, hero position, health, money and notes, then per room the visited byte,
        // flags and each exit's lock byte, then all 120 item counts, weapon and ammo; load reads
        // them back in exactly this order. The record is added when the store is empty and
        // overwritten as record 1 after that. Any error is printed and otherwise ignored.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(state[4]);
            out.writeInt(hero.posX);
            out.writeInt(hero.posZ);
            out.writeInt(state[26]);
            out.writeInt(money);
            out.writeInt(notes.size());
            for (int i = 0; i < notes.size(); i++) {
                out.writeInt(((Integer) notes.elementAt(i)).intValue());
            }
            for (int i = 0; i < rooms.length; i++) {
                out.writeByte(rooms[i][11]);
                out.writeInt(roomFlags[i]);
                for (int j = 0; j < exits[i].length; j++) {
                    out.writeByte(exits[i][j][2]);
                }
            }
            for (int i = 0; i < itemCounts.length; i++) {
                out.writeInt(itemCounts[i]);
            }
            out.writeInt(weaponIndex);
            out.writeInt(ammo);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(SAVE_NAME, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean load() {
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE_NAME, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            // Rebuilding the world first gives arrays of the right sizes; exit counts come from
            // the tables, so the data fits only the same tables.
            startNewGameWorld();
            int room = in.readInt();
            int x = in.readInt();
            int z = in.readInt();
            state[26] = in.readInt();
            money = in.readInt();
            notes.removeAllElements();
            for (int n = in.readInt(); n > 0; n--) {
                notes.addElement(new Integer(in.readInt()));
            }
            for (int i = 0; i < rooms.length; i++) {
                rooms[i][11] = in.readByte();
                roomFlags[i] = in.readInt();
                for (int j = 0; j < exits[i].length; j++) {
                    exits[i][j][2] = in.readByte();
                }
            }
            for (int i = 0; i < itemCounts.length; i++) {
                itemCounts[i] = in.readInt();
            }
            weaponIndex = in.readInt();
            ammo = in.readInt();
            updateInventory();
            // enterRoom rebuilds sprites from the restored flags and places the hero at the
            // default spot, so the saved position is put back afterwards.
            enterRoom(room, -1);
            hero.posX = x;
            hero.posZ = z;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any error, e.g. no store, returns false.
            return false;
        }
    }

    void setGameState(int s) {
        // Direct writes to gameState elsewhere keep state[0] counting.
        gameState = s;
        state[0] = 0;
    }

    void updateSplash() {
        // state[1] counts the two splash pages, 21 frames each; the second one starts loading.
        // Loading comes back here with state[1] 2, and then any key goes to the sound prompt.
        if (state[1] < 2) {
            if (state[0] > 20) {
                state[0] = 0;
                state[1]++;
                if (state[1] == 2) {
                    gameState = 1;
                    loadingPage = random.nextInt(GameText.spacers.length);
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
        // One step per frame: 0 texts, 1 to 11 /img0.png to /img10.png cut to the sizes in
        // LayoutTables.sizes, 12 the tables and animators; steps 13 to 19 do nothing and at 20 the
        // splash comes back.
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
            // updateActors reads hitRanges from LayoutTables.instance, which is made only here.
            LayoutTables.instance = new LayoutTables();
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
        // Animators use interface sheet 2: sequence 0 left, 1 right, 2 hud, 3 and up the menu
        // ones.
        Animator a = new Animator(0, 0);
        a.setSheet(2, sequence);
        a.advance();
        return a;
    }

    // Тексты: сообщения, диалоги, документы и описания предметов, по разделам.
    void loadTexts() {
        // Reads text.txt as UTF-8 one char at a time, dropping \r. A line starting with '[' begins
        // the next section; empty lines, lines starting with // and lines before the first header
        // are skipped. The loop condition lets a last line without newline through once. Sections:
        // 0 phrases split at '|', 1 dialogues and 2 documents split into pages, 3 item
        // descriptions.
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
        // "a|b#c" gives {{"a", "b"}, {"c"}}.
        String[] p = split(s, '#');
        String[][] r = new String[p.length][];
        for (int i = 0; i < p.length; i++) {
            r[i] = split(p[i], '|');
        }
        return r;
    }

    static String[] split(String s, char sep) {
        // Empty parts are kept: "a||b" gives a, "", b; a trailing separator gives a final ""; a
        // string with no separator comes back alone.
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
        // Also resets the frame counter; reached from the sound prompt, game over, the ending and
        // the system menu.
        setGameState(3);
        fromSystemMenu = false;
        menuScreen = 0;
        menuItem = 0;
    }

    void updateMenu() {
        // Screen 0: left or up goes back one of six entries (adding 5 mod 6), right or down
        // forward, key 6 or 4 chooses. Screen 1: left and right set the volume 0 to 5 at once.
        // Screen 4: key 6 deletes the save and starts anew, key 5 goes back.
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
                    backFromScreen();
                }
                break;
            case 2:
            case 3:
                if (hit(5)) {
                    backFromScreen();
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

    // Экраны громкости и помощи возвращают туда, откуда открыты.
    void backFromScreen() {
        // Closing goes back to the system menu only when opened from there.
        menuScreen = 0;
        if (fromSystemMenu) {
            fromSystemMenu = false;
            gameState = 6;
        }
    }

    void selectMenuItem() {
        // Entry 0 asks first when a save exists; entry 1 loads and shows the clock before play,
        // doing nothing without a save or when loading fails; entries 2 to 4 open screens 1 to 3;
        // entry 5 sets stopped.
        switch (menuItem) {
            case 0:
                if (hasSave()) {
                    menuScreen = 4;
                } else {
                    startNewGame();
                }
                break;
            case 1:
                if (hasSave() && load()) {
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
        // No exit leads to room -1, so the hero starts at room 0's default place;
        // GameText.skipIntro goes straight to the clock.
        startNewGameWorld();
        enterRoom(0, -1);
        storyTick = 0;
        setGameState(GameText.skipIntro ? 5 : 4);
    }

    boolean hasSave() {
        // listRecordStores returns null when the suite has no record stores, hence the null check.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (SAVE_NAME.equals(names[i])) return true;
        }
        return false;
    }

    void deleteSave() {
        try {
            // Errors, such as a missing store, are ignored.
            RecordStore.deleteRecordStore(SAVE_NAME);
        } catch (Exception e) {
        }
    }

    // Громкость 0-5; при 0 музыка выключена.
    void setVolume(int v) {
        // Level 0 stops the music; any other level starts it or changes its level.
        volume = v;
        if (volume > 0) {
            resume();
        } else {
            pause();
        }
    }

    public void pause() {
        try {
            // Only stops; the player is kept for resume().
            if (music != null) music.stop();
        } catch (Exception e) {
        }
    }

    public void resume() {
        // Does nothing at volume 0; loop count -1 repeats the MIDI without end.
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
        // Same state numbers as update(). In play the sprite count drops by one while the hero is
        // hidden, leaving out the last sprite, where updatePlay put him. The system menu passes 7
        // + systemItem, and documents pass currentPage as their offset.
        switch (gameState) {
            case 0:
                screen.drawStartScreen(imgSet, 0);
                break;
            case 1:
                screen.drawLoading(imgSet);
                break;
            case 2:
                screen.drawSoundPrompt(imgSet);
                break;
            case 3:
                screen.drawMainMenu(imgSet, menuScreen, menuItem);
                break;
            case 4:
                screen.drawIntro(imgSet);
                break;
            case 5:
                screen.drawClockTicking(imgSet);
                break;
            case 6:
                screen.drawSubmenuItems(imgSet, 7 + systemItem);
                break;
            case 7:
                screen.drawSprites(imgSet, sprites, sprites.size() - (heroHidden ? 1 : 0), dragParams);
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
