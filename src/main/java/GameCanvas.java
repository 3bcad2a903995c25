/*
 * Runs a 320x240 MIDP puzzle game on one Canvas. The constructor starts a thread whose gameLoop
 * asks for a repaint about every 50 ms while the canvas is shown, and paint hands each frame to
 * renderFrame, which both updates and draws whatever gameState selects. Key and pointer events
 * only write a bit mask into keysPressed; renderFrame turns it into keysJustPressed and keysHeld
 * at the start of each frame, and handlers call clearInput once they have used a press. In play,
 * board is a 6x7 grid of Scroller cells, a pickup moves the bottom run of a column onto
 * stickItems, and three or more equal kinds at the newest end are removed for points that a
 * ScorePopup carries to a gauge. Cleared levels and best scores live in static arrays that
 * saveRecords and loadRecords write to and read from one RecordStore record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable
{
    GameCanvas self;

    /**
     * State numbers held in gameState and switched on in renderFrame. Some values have more than
     * one name (3, 6 and 7), so any of those names selects the same case, and the case written as
     * 16 is the one stateTwelve names.
     */
    public final int stateHelpPage = 6;
    public final int stateAboutPage = 7;
    public final int stateMainMenu = 3;
    public final int stateHelpAlt = 6;
    /**
     * Points per level: state 0 calls advanceLevel once score exceeds levelScoreStep * (level +
     * 1), and the score gauge fills over each 20000-point step.
     */
    public final int levelScoreStep = 20000;
    public final int stateMusicPrompt = -2;
    public final int stateLoading = -1;
    public final int stateGame = 0;
    public final int stateTitle = 1;
    public final int stateStart = 2;
    public final int stateMainMenuAlt = 3;
    public final int stateMusicSetting = 4;
    public final int stateModeMenu = 5;
    public final int stateHelpText = 6;
    public final int stateAboutAlt = 7;
    public final int stateSystemMenu = 8;
    public final int stateStatusScreen = 9;
    public final int stateTopScores = 10;
    public final int stateLevelSelect = 11;
    public final int stateLevelCleared = 12;
    public final int stateRoundOver = 13;
    public final int stateExitConfirm = 14;
    public final int statePaused = 15;
    public final int stateTwelve = 16;

    /** 当前游戏状态 */
    public int gameState;
    /** 背景音乐 */
    public BgmPlayer bgm;
    /** 随机数生成器 */
    Random random = new Random();
    /** 屏幕宽度 */
    public static int screenWidth = 320;
    /** 屏幕高度 */
    public static int screenHeight = 240;
    /** 游戏区域左边距 */
    public static int boardX = 66;
    /** 游戏区域上边距 */
    public static int boardY = 0;
    /** 方块宽度 */
    public static int cellWidth = 27;
    /** 方块高度 */
    public static int cellHeight = 25;
    /**光标列*/
    public int cursorCol = 3;
    /**光标行*/
    public int cursorRow = 0;
    public String playerName = "";
    /**
     * Small proportional font used for all text; run fetches it again and sets lineHeight from it.
     */
    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int lineHeight;
    /**退出标志*/
    public int quitFlag = 0;
    /**暂停标志*/
    public boolean paused = true;
    /**
     * Frames left during which key and pointer presses are ignored. gameLoop lowers it by one per
     * frame, and animations such as the music board and the level-up banner set it again on every
     * frame, which holds input off until they finish.
     */
    public static int inputLockTicks;
    /**
     * When true, gameLoop asks for the next repaint without waiting out frameDelayMs.
     */
    public boolean skipFrameDelay;
    /**
     * Time the current frame began, set by gameLoop just before repaint and used to wait out the
     * rest of frameDelayMs.
     */
    public long frameStartMs;
    /**每帧间隔(毫秒)*/
    public long frameDelayMs = 50L;
    /**ms*/
    public long frameDeltaMs = this.frameDelayMs;
    /** 主游戏数据: 场上方块网格 */
    public Scroller[][] board = new Scroller[6][7];
    /**
     * Items taken from the board, in pickup order, so the newest are at the end. countStickRun
     * looks for a run at that end and removeStickItems removes from it. More than six items
     * without a clear ends the round.
     */
    public Vector stickItems = new Vector();
    /**
     * Sprites for item kinds 1 to 9, built at load step 65, with sprite i set to frame i of its
     * own animation.
     */
    MenuItem[] itemSprites = new MenuItem[9];
    /**
     * Sprite for the burst shown where a clear happened; drawEffect advances it until it reports
     * finished, and resetGame clears its frame override.
     */
    MenuItem effectSprite;
    Animation[] itemAnims = new Animation[9];
    /**
     * Animation loaded from star.anim. effectSprite and the sprite of every ScorePopup share it.
     */
    Animation effectAnim;
    /**
     * Score level reached in this round, starting at 0. It widens the kind range in randomItem and
     * sets the base of the score gauge.
     */
    public int level = 0;
    /**
     * Sheet for the item animations. loadImages loads it at step 5, so it exists when step 65
     * builds itemAnims from it.
     */
    public Image imgFrame;
    public Image imgStickCell;
    public Image imgSelect;
    public Image imgBackground;
    public Image imgStar;
    public Image imgSelectBg;
    public Image imgTrashBar;
    public Image imgDigits;
    public Image imgReserved1;
    public Image imgScoreDigits;
    public Image imgFire;
    public Image imgReserved2;
    public Image imgReserved3;
    public Image imgScoreBg;
    public Image imgLevelUp;
    public Image imgStickItem;
    public Image imgMusicBd;
    public Image imgMusicZi;
    public Image imgMenuButton;
    public Image imgButtonLabel;
    public Image imgMenuBg;
    public Image imgLevelStar;
    public Image imgArrow;
    public Image imgWuqiong;
    public Image imgBlock;
    public Image imgJinzhi;
    public Image imgLianjiBar;
    public Image imgTalk;
    public Image imgReserved4;
    public Image imgJiao;
    public Image imgTopScore;
    public Image imgWin;
    public Image imgTopMark;
    public Image imgSys;
    public Image imgReserved5;
    public Image imgTitle;
    public Image imgPkeyPic;
    /**
     * Round length for timed play: state 0 ends the round once elapsedMs reaches it, which is 200
     * s.
     */
    public long timeLimitMs = 200000L;
    /**
     * Top-left of the score gauge image. drawScoreGauge moves it to the right edge if fireX is
     * ever 0, and score popups fly to its vertical middle.
     */
    public int fireX = 230;
    public int fireY = 106;
    /**
     * The player's music choice. setMusic turns it into playing or stopping bgm, and pauseGame
     * keeps a copy in savedMusicOn while it mutes play.
     */
    public boolean musicOn = false;
    /**主菜单选中光标*/
    public int menuIndex = 0;
    /**选中的模式*/
    public int selectedMode = 0;
    /**模式菜单光标*/
    public int menuChoice = 0;
    /**教学模式*/
    public boolean tutorialMode = false;
    /**无时间限制*/
    public boolean untimed = false;
    /**计时是否进行*/
    public boolean clockRunning = true;
    /**当前关卡*/
    public int currentLevel = 0;
    /**各关卡是否已通过*/
    public static boolean[] levelCleared = new boolean[36];
    /**选关用的分页*/
    public int levelPage = 0;
    /**选关时选中的关卡*/
    public int selectedLevel = 0;
    /**选关列选择*/
    public int selectCol = 0;
    /**选关行选择*/
    public int selectRow = 0;
    public boolean spareFlag = false;
    /**需要重新初始化方块*/
    public boolean needLevelInit = false;
    /**选关翻页动画帧数*/
    public int slideStep = 0;
    /**选关时滑动的量*/
    public int slideOffset = 0;
    /**左边滑入*/
    public boolean slidingLeft = false;
    /**右边滑入*/
    public boolean slidingRight = false;
    /**连击计时器激活*/
    public boolean timerActive = false;
    /**连击计时器剩余毫秒*/
    public long timerRemainMs = 0L;
    /**教程步骤*/
    public int tutorialStep = 0;
    /**教程计数器*/
    public int tutorialCounter = 0;
    /**
     * Entry chosen in the system menu, or -1 for none. State 8 acts on it in the same frame it is
     * set.
     */
    public int chosenMenuItem = -1;
    /**
     * Highlighted entry of the system menu, 0 to 5, wrapping at both ends.
     */
    public int menuCursor = 0;

    /**
     * Best scores for mode 98, three slots. State 13 raises them and saveRecords stores all three.
     */
    public static int[] bestScoreNormal = new int[3];
    /**
     * Best scores for mode 99, kept the same way as bestScoreNormal.
     */
    public static int[] bestScoreHard = new int[3];
    /**
     * Set when the round's score beats slot 0, so the round-over screen draws imgTopMark.
     * resetGame clears it.
     */
    public boolean newRecordFlag = false;
    /**
     * Read from the saved record at load step 99. When loading ends, false sends play to state 16
     * instead of the title.
     */
    public static boolean soundEnabled = true;
    /**
     * Selects which device key table toKeyMask uses; 1 is the default.
     */
    public static int keyTable = 1;
    /**
     * Each movement mask shares one bit with a digit mask, so a single test accepts either key.
     * keySelect 16416 = 0x4000 | keyNum5 (32, the '5' key). keyUp 1028 = 0x400 | keyNum2 ('2').
     * keyLeft 4112 = 0x1000 | keyNum4 ('4'). keyRight 8256 = 0x2000 | keyNum6 ('6'). keyDown 2304
     * = 0x800 | keyNum8 ('8'). keySoftLeft and keySoftRight carry no digit bit. Changing a value
     * here must keep these pairs intact.
     */
    public static final int keySelect = 16416;
    public static final int keySoftLeft = 32768;
    public static final int keySoftRight = 65536;
    public static final int keyDown = 2304;
    public static final int keyUp = 1028;
    public static final int keyLeft = 4112;
    public static final int keyRight = 8256;
    public static final int keyNum0 = 1;
    public static final int keyNum1 = 2;
    public static final int keyNum2 = 4;
    public static final int keyNum3 = 8;
    public static final int keyNum4 = 16;
    public static final int keyNum5 = 32;
    public static final int keyNum6 = 64;
    public static final int keyNum7 = 128;
    public static final int keyNum8 = 256;
    public static final int keyNum9 = 512;
    public static final int keyStar = 262144;
    public static final int keyPound = 524288;
    /**
     * Mask of the last key reported down by an event. keyPressed overwrites it, so only one key is
     * tracked at a time.
     */
    public static int keysPressed;
    /**
     * Keys that are in keysPressed at this frame's start but were not at the last one. renderFrame
     * sets it first thing in each frame.
     */
    public static int keysJustPressed;
    /**
     * keysPressed as copied at the start of the current frame, or 0 after clearInput. keyReleased
     * checks it to decide whether a release clears keysPressed.
     */
    public static int keysHeld;
    /**
     * Collects the masks of releases whose key was not in keysHeld. clearInput and setInputLock
     * leave it as it is.
     */
    public static int keysReleased;
    /**
     * Whether bgm was last told to play; setMusic compares the request against it.
     */
    public boolean musicPlaying;
    /**
     * Slide step of the dialog box in showDialog; each step moves the box 30 px.
     */
    int scrollOffset;
    /**
     * showDialog phase: 0 slides the box in, 1 shows the text, 2 slides it out.
     */
    int dialogPhase;
    /**
     * Index into the lines array of the line showDialog is showing.
     */
    int dialogIndex;
    /**
     * State to go back to. changeState stores the state it leaves here, so
     * changeState(returnState) returns to the screen that opened the current one.
     */
    int returnState;
    /**
     * Phase of the music board: 0 dropping in, 1 waiting for a choice, 2 rising out.
     */
    int musicBoardPhase;
    /**
     * Frame count within the current music board phase; it is squared to give the board's motion.
     */
    int musicBoardTick;
    /**
     * ScorePopup objects in flight. updateScorePopups adds their points and removes each one when
     * its star animation ends.
     */
    Vector scorePopups = new Vector();
    /**
     * Play time counted toward timeLimitMs, in ms, advanced by frameDeltaMs only while the clock
     * runs.
     */
    long elapsedMs;
    /**
     * Trash cooldown. The discard key works only at 0 or below and then sets it to 10, and each
     * pickup in modes 0 and 98 lowers it by one, so ten pickups come between two discards.
     */
    int trashCounter;
    /**
     * Length of the run found after the last pickup. Three or more triggers a clear in the same
     * frame.
     */
    int clearCount;
    /**
     * Result of the last isBoardSettled poll.
     */
    private boolean boardSettled;
    /**
     * Set on the first frame the board is settled. It gates the clock, the cursor, the selection
     * frame and the select key.
     */
    private boolean levelStarted;
    /**
     * True while isBoardSettled should be polled. It is set again whenever rows shift down.
     */
    private boolean boardSettling = true;
    /**
     * Set by a pickup. countEmptyRows clears it, so the post-pickup work in state 0 runs once for
     * each pickup.
     */
    boolean pickedUp;
    /**
     * Number of completely empty rows found at the bottom after a pickup, used to shift the board
     * down in modes 98 and 99.
     */
    int dropCount;
    /**
     * True while the clear burst plays; drawEffect clears it when the sprite finishes.
     */
    private boolean effectActive;
    /**
     * Points banked this round. Popups add to it when they land, and resetGame sets it to 0.
     */
    int score;
    /**
     * True while the level-up banner plays. It makes state 0 call drawLevelUp and holds the
     * stick's wobble still.
     */
    boolean bonusFlag;
    /**
     * Frames counted within bonusPhase, the phase of the level-up banner: 0 drop, 1 hold, 2 fly
     * off.
     */
    int bonusTick;
    int bonusPhase;
    /**
     * Stick motion counter: the jab's frame count in phase 0, the distance added in phase 1 and
     * the wobble offset in phase 2. Its start value of -5 with dropPhase 2 begins mid-wobble.
     */
    int dropTick = -5;
    /**
     * Direction of the wobble step, +1 or -1; it flips each time dropTick passes 5 either way.
     */
    int wobbleDir = 1;
    int unusedInt;
    /**
     * Y of the stick's top item, recomputed by drawStick every frame.
     */
    int stickY;
    /**
     * Stick phase: 0 jab, 1 slide down, 2 rest. Side and up/down moves need 1 or more, so they
     * wait for the jab to end.
     */
    int dropPhase = 2;
    /**
     * Row where the last pickup started. drawStick, drawEffect and addLevelScore place themselves
     * from it.
     */
    int dropRow;
    /**
     * Loading step, raised by one each frame in state -1. loadImages acts at set steps, and 100
     * ends loading.
     */
    int loadProgress;
    /**
     * Music choice saved by pauseGame and restored when state 15 resumes.
     */
    boolean savedMusicOn;
    /**
     * State that pauseGame left; state 15 returns to it.
     */
    int pausedState;

    /**
     * Maps a raw key code to a mask bit. keyTable selects one of three tables for the device's
     * navigation and soft keys, and Math.abs lets negative device codes match the positive cases.
     * Codes missing from the chosen table fall through to the digit table. MIDP reports number
     * keys as their characters, '0'..'9' = 48..57, '#' as 35 and '*' as 42. Unknown codes give 0,
     * which no test matches.
     */
    private static int toKeyMask(int code)
    {
        switch (keyTable)
        {
            case 1:
                switch (Math.abs(code))
                {
                    case 1:
                        return keyUp;
                    case 2:
                        return keyDown;
                    case 3:
                        return keyLeft;
                    case 4:
                        return keyRight;
                    case 5:
                        return keySelect;
                    case 6:
                        return keySoftLeft;
                    case 7:
                        return keySoftRight;
                }
                break;
            // Table 2 maps codes 1, 2, 5 and 6 to up, left, right and down, and codes 20 to 22 to
            // select and the two soft keys.
            case 2:
                switch (Math.abs(code))
                {
                    case 1:
                        return keyUp;
                    case 2:
                        return keyLeft;
                    case 5:
                        return keyRight;
                    case 6:
                        return keyDown;
                    case 20:
                        return keySelect;
                    case 21:
                        return keySoftLeft;
                    case 22:
                        return keySoftRight;
                }
                break;
            // Table 3 uses table 1's navigation codes with table 2's soft-key codes 21 and 22.
            case 3:
                switch (Math.abs(code))
                {
                    case 1:
                        return keyUp;
                    case 2:
                        return keyDown;
                    case 3:
                        return keyLeft;
                    case 4:
                        return keyRight;
                    case 5:
                        return keySelect;
                    case 21:
                        return keySoftLeft;
                    case 22:
                        return keySoftRight;
                }
                break;
        }
        switch (Math.abs(code))
        {
            case 48:
                return keyNum0;
            case 49:
                return keyNum1;
            case 50:
                return keyNum2;
            case 51:
                return keyNum3;
            case 52:
                return keyNum4;
            case 53:
                return keyNum5;
            case 54:
                return keyNum6;
            case 55:
                return keyNum7;
            case 56:
                return keyNum8;
            case 57:
                return keyNum9;
            case 35:
                return keyPound;
            case 42:
                return keyStar;
        }
        return 0;
    }

    /**
     * Replaces keysPressed rather than adding to it, so pressing a second key forgets the first.
     * Presses during an input lock are dropped.
     */
    public void keyPressed(int keyCode)
    {
        if (inputLockTicks > 0)
        {
            return;
        }
        keysPressed = toKeyMask(keyCode);
    }

    /**
     * If the key was in keysHeld at the last frame start, its bit is removed from keysPressed. A
     * key pressed and released between two frames is not in keysHeld yet, so its bit stays in
     * keysPressed and the next frame still sees it as just pressed. It goes away when a handler
     * calls clearInput or another key replaces it. The input lock does not block releases.
     */
    public void keyReleased(int keyCode)
    {
        int mask = toKeyMask(keyCode);
        if ((keysHeld & mask) != 0)
        {
            // XOR with all ones inverts the mask, so this is keysPressed &= ~mask.
            keysPressed &= (mask ^ 0xFFFFFFFF);
        }
        else
        {
            keysReleased |= mask;
        }
    }

    /**
     * Forgets every press, so later checks in the same frame see nothing and a key still held must
     * be pressed again to count.
     */
    public static void clearInput()
    {
        keysHeld = keysJustPressed = keysPressed = 0;
    }

    /**
     * Starts an input lock of the given number of frames and drops pending input; 0 only drops the
     * input.
     */
    public static void setInputLock(int ticks)
    {
        inputLockTicks = ticks;
        keysHeld = keysJustPressed = keysPressed = 0;
    }

    /**
     * A drag is handled exactly like a press, with the same touch regions as pointerPressed.
     */
    protected void pointerDragged(int x, int y)
    {
        if (inputLockTicks > 0)
        {
            return;
        }
        // Bottom 40-px strip: the left third sends code 6, the rest code 7. These codes go through
        // the same key table as real key codes. They become keySoftLeft and keySoftRight
        // only when keyTable is 1. With 2, code 6 gives keyDown and code 7 gives 0. With 3,
        // both give 0.
        if ((x > 0) && (x < screenWidth / 3) && (y > screenHeight - 40) && (y < screenHeight))
        {
            keysPressed = toKeyMask(6);
        }
        if ((x < screenWidth) && (x > screenWidth / 3) && (y > screenHeight - 40) && (y < screenHeight))
        {
            keysPressed = toKeyMask(7);
        }
        // This test runs last, so a touch with x > 203 and y > 202 ends up as code 57 (keyNum9),
        // overriding the strip's mask.
        if ((x > 203) && (x < screenWidth) && (y > 202) && (y < 245))
        {
            keysPressed = toKeyMask(57);
        }
    }

    /**
     * Nothing here removes the touch mask again, so it stays in keysPressed until a handler calls
     * clearInput or a key event replaces it.
     */
    protected void pointerPressed(int x, int y)
    {
        if (inputLockTicks > 0)
        {
            return;
        }
        if ((x > 0) && (x < screenWidth / 3) && (y > screenHeight - 40) && (y < screenHeight))
        {
            keysPressed = toKeyMask(6);
        }
        if ((x < screenWidth) && (x > screenWidth / 3) && (y > screenHeight - 40) && (y < screenHeight))
        {
            keysPressed = toKeyMask(7);
        }
        if ((x > 203) && (x < screenWidth) && (y > 202) && (y < 245))
        {
            keysPressed = toKeyMask(57);
        }
    }

    /**
     * Tests the edge mask from the start of this frame, so it is true only on the first frame of a
     * press. A mask of -1 has every bit set and matches any mapped key.
     */
    static boolean isKeyJustPressed(int mask)
    {
        if ((keysJustPressed & mask) != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * True on each frame after the first one while a key stays down.
     */
    static boolean isKeyHeld(int mask)
    {
        if ((keysHeld & mask) != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Re-sets the same mask. While keysHeld already has that bit, a repeat makes no new
     * just-pressed edge. After a handler's clearInput has zeroed keysHeld, the next repeat does
     * count as a new press, which gives auto-repeat for moves.
     */
    public void keyRepeated(int keyCode)
    {
        if (inputLockTicks > 0)
        {
            return;
        }
        keysPressed = toKeyMask(keyCode);
    }

    public void onIdle()
    {
    }

    public static void clearDisplay()
    {
        Display.getDisplay(MyMIDlet.instance).setCurrent(null);
    }

    /**
     * 游戏主渲染方法 根据游戏状态分派到不同的渲染子函数.
     *
     * @param g Graphics 对象
     */
    private void renderFrame(Graphics g) {
        // Edge detection: a bit counts as just pressed only if it is down now and was not at the
        // last frame start. Example: holding '2' over two frames gives keysJustPressed 4 in the
        // first frame and 0 in the second.
        keysJustPressed = (~keysHeld & keysPressed);
        keysHeld = keysPressed;
        g.setFont(font);
        // Clears the whole screen to the menu background before any state draws; fillScreen also
        // resets the clip.
        fillScreen(g, 0x312205);
        switch (gameState) {
        // First state after construction. The soft keys record the music choice and go on to
        // loading, but music itself starts only when loading reaches 100.
        case stateMusicPrompt:
            fillScreen(g, 0x000000);
            drawOutlinedText(g, "\u662f\u5426\u5f00\u542f\u97f3\u4e50", (screenWidth - font.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u4e50")) / 2,
                               screenHeight / 2 - 30, 0x000000, 0xFFFFFF);
            drawOutlinedText(g, "\u662f", 4, screenHeight - font.getHeight() - 4, 0x000000, 0xFFFFFF);
            drawOutlinedText(g, "\u5426", screenWidth - font.stringWidth("\u5426") - 4,
                               screenHeight - font.getHeight() - 4, 0x000000, 0xFFFFFF);
            if (isKeyJustPressed(keySoftLeft))
            {
                musicOn = true;
                gameState = stateLoading;
            }
            if (isKeyJustPressed(keySoftRight))
            {
                musicOn = false;
                gameState = stateLoading;
            }
            break;
        // Loading: draws the title and a progress bar, lets loadImages load the group for this
        // step, and moves on at step 100.
        case stateLoading:
            // The title image is loaded lazily here and in states 1 and 16. It is set to null when
            // loading hands over to state 1, so that state loads it again.
            if (imgTitle == null)
            {
                try
                {
                    imgTitle = Image.createImage("/title.png");
                }
                catch (IOException ex5)
                {
                    ex5.printStackTrace();
                }
            }
            g.drawImage(imgTitle, 0, 0, 0);
            g.setColor(16767744);
            g.fillRect(screenWidth / 4, screenHeight - 30, screenWidth / 2, 20);
            g.setColor(5384970);
            g.fillRect(screenWidth / 4 + 1, screenHeight - 30 + 1, screenWidth / 2 - 2, 18);
            g.setColor(16741632);
            g.fillRect(screenWidth / 4 + 2, screenHeight - 30 + 2, screenWidth / 2 - 4, 16);
            // The clip reveals the fill from the left in proportion to loadProgress. With a 320-px
            // screen the inner width is 154, so step 50 shows 77 px.
            g.setClip(screenWidth / 4 + 3, screenHeight - 30 + 3, (screenWidth / 2 - 6) * this.loadProgress / 100, 14);
            g.setColor(819217);
            g.fillRect(screenWidth / 4 + 3, screenHeight - 30 + 3, screenWidth / 2 - 6, 7);
            g.setColor(418058);
            g.fillRect(screenWidth / 4 + 3, screenHeight - 30 + 10, screenWidth / 2 - 6, 7);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawOutlinedText(g, "\u8bfb\u53d6\u4e2d...", (screenWidth - font.stringWidth("\u8bfb\u53d6\u4e2d...")) / 2,
                               screenHeight - 30 - font.getHeight(), 16767744, 5384970);
            // loadImages runs before the increment, so each value from 0 to 100 is seen once.
            // Later groups rely on images loaded at earlier steps.
            loadImages(this.loadProgress);
            // At step 100, soundEnabled, read from the saved record at step 99, chooses between
            // the title and state 16.
            if (this.loadProgress == 100)
            {
                setMusic(this.musicOn);
                if (soundEnabled)
                {
                    this.gameState = stateTitle;
                    this.imgTitle = null;
                }
                else
                {
                    this.gameState = 16;
                }
            }
            this.loadProgress++;
            break;
        // Main play state. It updates timers, pickups, clears and the win and loss checks, then
        // draws the board and HUD, runs the scripted steps in level 0, and reads the play keys
        // last.
        case stateGame:
            // frameDeltaMs stays 0 until the board first settles, so the combo timer and the clock
            // do not move while cells are still arriving.
            if (levelStarted == true)
            {
                frameDeltaMs = frameDelayMs;
            }
            else
            {
                frameDeltaMs = 0;
            }
            // boardSettled turns true when isBoardSettled finds every cell in place. levelStarted
            // then stays true until resetGame.
            if (boardSettled == true && (levelStarted == false))
            {
                levelStarted = true;
            }
            // Menus and resetGame set needLevelInit, and the board is built here on the next game
            // frame. Levels up to 36 load a fixed layout; modes 98 and 99 get a random full board.
            if (needLevelInit == true)
            {
                needLevelInit = false;
                if (currentLevel <= 36) //操作关卡
                {
                    initBoard();

                }
                else
                {
                    fillBoard();
                }
            }

            // Combo window: a clear sets timerRemainMs to 5000, which lasts 100 frames at 50 ms.
            // While it runs, clears earn a tenth more and drawTimerBar shows the time left.
            if (timerRemainMs > 0)
            {
                timerRemainMs -= frameDeltaMs;
                timerActive = true;
            }
            else
            {
                timerRemainMs = 0;
                timerActive = false;
            }

            // Outside the tutorial (0) and mode 98, trashCounter is pinned at 10 every frame. The
            // discard key needs trashCounter <= 0, so it never works there, and the bar shows full
            // with the imgJinzhi overlay.
            if ((currentLevel != 0) && (currentLevel != 98))
            {
                trashCounter = 10;
            }
            // The time limit counts only in timed modes, outside menus (clockRunning) and after the
            // board settles. At 200000 ms, i.e. 200 s, state 13 ends the round.
            if (untimed == false && clockRunning == true && levelStarted == true)
            {
                elapsedMs += frameDeltaMs;
                if (elapsedMs >= timeLimitMs)
                {
                    changeState(stateRoundOver);
                }
            }
            // Runs on the frame after a pickup. In modes 98 and 99, fully empty bottom rows are
            // closed up and refilled first; then the run at the newest end of the stick is
            // measured.
            if (pickedUp == true)
            {
                dropCount = countEmptyRows();
                if (dropCount != 0 && currentLevel>36)
                {
                    boardSettling = true;
                    shiftBoardDown(dropCount);
                    dropCount = 0;
                    // The shift moved cells in the cursor's column, so its default selection row
                    // is computed again.
                    cursorRow = computeCursorRow(cursorCol);
                }

                clearCount = countStickRun();
                System.out.println("del=" + clearCount);
            }
            // A run of three or more is removed and scored at once. Without one, a seventh item on
            // the stick ends the round.
            if (clearCount >= 3)
            {
                removeStickItems();
                addLevelScore(clearCount);
                clearCount = 0;
                effectActive = true;
                timerRemainMs = 5000;
            }
            else if (stickItems.size() > 6)
            {
                System.out.println("\u9519\u4e86\uff1f");
                changeState(stateRoundOver);
            }
            // Fixed levels end when no column has a real item left. An empty stick then wins and
            // records the level as cleared, which opens the next level in level select; items left
            // on the stick lose the round.
            if ((currentLevel <= 36) && isBoardCleared() == true)
            {
                if (isStickEmpty() == true)
                {
                    System.out.println("\u8d62\u4e86");
                    changeState(stateLevelCleared);
                    // levelCleared has 36 entries, 0 to 35, so this check leaves out level 36.
                    if (currentLevel < levelCleared.length)
                    {
                        levelCleared[currentLevel] = true;
                    }
                    saveRecords();
                    System.out.println("\u8d70");
                }
                else
                {
                    System.out.println("\u5931\u8d25");
                    changeState(stateRoundOver);
                }
            }
            // Polls only while cells may still be moving; isBoardSettled clears boardSettling once
            // every cell is in place.
            if (boardSettling == true)
            {
                boardSettled = isBoardSettled();
            }
            // Example: at level 0 a score of 20001 calls advanceLevel, and at level 1 the next
            // call needs more than 40000.
            if ((score - levelScoreStep * level) > levelScoreStep)
            {
                advanceLevel(g);
            }

            // Drawing order decides what ends up on top: background, soft-key icons, timer bar,
            // column highlight, items, selection frame, stick and HUD, then the clear burst and
            // the level-up banner last.
            drawBackground(g);
            // imgSys holds two icons side by side. The left half goes to the bottom-left corner
            // and the right half to the bottom-right corner.
            drawClipped(g, imgSys, 1, screenHeight - imgSys.getHeight() - 1, 0, 0, imgSys.getWidth() / 2, imgSys.getHeight());
            drawClipped(g, imgSys, screenWidth - imgSys.getWidth() / 2 - 1, screenHeight - imgSys.getHeight() - 1, imgSys.getWidth() / 2, 0, imgSys.getWidth() / 2, imgSys.getHeight());
            drawTimerBar(g);
            if (levelStarted == true)
            {
                drawCursor(g);
            }
            drawBoard(g);
            if (levelStarted == true && (boardSettled == true))
            {
                drawSelection(g);
            }
            drawStick(g);
            noopDraw(g);
            drawCountdown(g);
            drawScoreGauge(g);
            updateScorePopups(g);
            drawStickCount(g);
            drawTrashBar(g);
            if (effectActive == true)
            {
                drawEffect(g);
            }
            if (bonusFlag == true)
            {
                drawLevelUp(g);
            }
            // Level 0 only: the right soft key press is dropped so the status screen cannot open,
            // and tutorialStep runs its scripted steps once the board has settled.
            if (currentLevel == 0)
            {
                if (isKeyJustPressed(keySoftRight))//右软键
                {
                    clearInput();
                }
                if (levelStarted == true)
                {
                    switch (tutorialStep)
                    {
                        // Each dialog step shows its lines through showDialog until it returns
                        // true, then resets PagedText for the next text and moves to the next
                        // step. The input lock keeps the dismissing press from acting in the next
                        // frame.
                        case 0:
                            String[] holder0 = new String[2];
                            holder0[0] = "\u54c7~~\u4f60\u7684\u5c0f\u5e97\u7ec8\u4e8e\u5f00\u8d77\u6765\u5566\uff1f";
                            holder0[1] = "\u90a3\u4e48\uff0c\u6211\u6765\u6559\u4f60\u4e00\u4e9b\u6e38\u620f\u7684\u57fa\u7840\u64cd\u4f5c\u5427\uff01";
                            if (showDialog(g, holder0) == true)
                            {
                                tutorialStep++;
                                PagedText.reset();
                                inputLockTicks = 2;
                            }
                            break;
                        case 1:
                            g.setColor(0xFF0000);
                            // tutorialCounter >>> 2 changes every 4 frames, so the outline blinks
                            // in 4-frame spans while the counter climbs to 30 with input locked.
                            if ((tutorialCounter >>> 2) % 2 == 1)
                            {
                                // The outline surrounds columns 2 to 4 of row 6 and is two pixels
                                // thick. With 27x25 cells it runs from boardX + 54 to boardX + 135
                                // and from boardY + 150 to boardY + 175.
                                g.drawLine(boardX + cellWidth * 2, boardY + cellHeight * 6, boardX + cellWidth * 2 + cellWidth * 3, boardY + cellHeight * 6);
                                g.drawLine(boardX + cellWidth * 2, boardY + cellHeight * 6 - 1, boardX + cellWidth * 2 + cellWidth * 3, boardY + cellHeight * 6 - 1);
                                g.drawLine(boardX + cellWidth * 2, boardY + cellHeight * 6 + cellHeight, boardX + cellWidth * 2 + cellWidth * 3, boardY + cellHeight * 6 + cellHeight);
                                g.drawLine(boardX + cellWidth * 2, boardY + cellHeight * 6 + cellHeight + 1, boardX + cellWidth * 2 + cellWidth * 3, boardY + cellHeight * 6 + cellHeight + 1);
                                g.drawLine(boardX + cellWidth * 2, boardY + cellHeight * 6 + cellHeight, boardX + cellWidth * 2, boardY + cellHeight * 6);
                                g.drawLine(boardX + cellWidth * 2 - 1, boardY + cellHeight * 6 + cellHeight, boardX + cellWidth * 2 - 1, boardY + cellHeight * 6);
                                g.drawLine(boardX + cellWidth * 2 + cellWidth * 3, boardY + cellHeight * 6 + cellHeight, boardX + cellWidth * 2 + cellWidth * 3, boardY + cellHeight * 6);
                                g.drawLine(boardX + cellWidth * 2 + cellWidth * 3 + 1, boardY + cellHeight * 6 + cellHeight, boardX + cellWidth * 2 + cellWidth * 3 + 1, boardY + cellHeight * 6);
                            }
                            if (tutorialCounter < 30)
                            {
                                inputLockTicks = 2;
                                tutorialCounter++;
                            }
                            else
                            {
                                String[] holder = new String[2];
                                holder[0] = "\u75284\u548c6\u952e\u5de6\u53f3\u79fb\u52a8\u7af9\u7b7e\uff0c\u75285\u952e\u6536\u96c6\u7f8e\u98df\u3002\u8fde\u7eed\u6536\u96c63\u4e2a\u76f8\u540c\u7684\u7f8e\u98df\u5c31\u7b97\u5b8c\u6210\u4e86\u4e00\u4efd\uff01";
                                holder[1] = "\u5148\u52a8\u624b\u628a\u8fd9\u4e09\u4e2a\u4e32\u8d77\u6765\u5b8c\u6210\u5427\uff01";
                                if (showDialog(g, holder) == true)
                                {
                                    // The practice step starts the cursor at column 2, inside the
                                    // outline.
                                    cursorCol = 2;
                                    tutorialStep++;
                                    tutorialCounter = 0;
                                    PagedText.reset();
                                }
                            }
                            break;
                        case 2:
                            g.setColor(0xFF0000);
                            g.drawLine(boardX + cellWidth * 2, boardY + cellHeight * 6, boardX + cellWidth * 2 + cellWidth * 3, boardY + cellHeight * 6);
                            g.drawLine(boardX + cellWidth * 2, boardY + cellHeight * 6 - 1, boardX + cellWidth * 2 + cellWidth * 3, boardY + cellHeight * 6 - 1);
                            g.drawLine(boardX + cellWidth * 2, boardY + cellHeight * 6 + cellHeight, boardX + cellWidth * 2 + cellWidth * 3, boardY + cellHeight * 6 + cellHeight);
                            g.drawLine(boardX + cellWidth * 2, boardY + cellHeight * 6 + cellHeight + 1, boardX + cellWidth * 2 + cellWidth * 3, boardY + cellHeight * 6 + cellHeight + 1);
                            g.drawLine(boardX + cellWidth * 2, boardY + cellHeight * 6 + cellHeight, boardX + cellWidth * 2, boardY + cellHeight * 6);
                            g.drawLine(boardX + cellWidth * 2 - 1, boardY + cellHeight * 6 + cellHeight, boardX + cellWidth * 2 - 1, boardY + cellHeight * 6);
                            g.drawLine(boardX + cellWidth * 2 + cellWidth * 3, boardY + cellHeight * 6 + cellHeight, boardX + cellWidth * 2 + cellWidth * 3, boardY + cellHeight * 6);
                            g.drawLine(boardX + cellWidth * 2 + cellWidth * 3 + 1, boardY + cellHeight * 6 + cellHeight, boardX + cellWidth * 2 + cellWidth * 3 + 1, boardY + cellHeight * 6);
                            // Same move rule as the general handler below, but held to columns 2
                            // to 4. clearInput stops the general handler later in this frame from
                            // moving again.
                            if (isKeyJustPressed(keyLeft))//4
                            {
                                if ((dropPhase >= 1) && (cursorCol > 0) && ((board[(cursorCol - 1)][6] == null) || (board[(cursorCol - 1)][6].kind != 0)))
                                {
                                    cursorCol -= 1;
                                    if (cursorCol < 2)
                                    {
                                        cursorCol = 2;
                                    }
                                    cursorRow = computeCursorRow(cursorCol);
                                }
                                clearInput();
                            }
                            if (isKeyJustPressed(keyRight))//6
                            {
                                if ((dropPhase >= 1) && (cursorCol < 5) && ((board[(cursorCol + 1)][6] == null) || (board[(cursorCol + 1)][6].kind != 0)))
                                {
                                    cursorCol += 1;
                                    if (cursorCol > 4)
                                    {
                                        cursorCol = 4;
                                    }
                                    cursorRow = computeCursorRow(cursorCol);
                                }
                                clearInput();
                            }

                            // Same pickup as the general select handler, but it also needs a
                            // non-null bottom cell. clearInput keeps the general handler from
                            // picking a second time in this frame.
                            if (isKeyJustPressed(keySelect))//5
                            {
                                if (board[cursorCol][6] != null)
                                {
                                    if (countEmptyBelow(cursorCol) != 7)
                                    {
                                        moveColumnToStick(cursorCol, cursorRow);
                                        dropRow = cursorRow;
                                        cursorRow = computeCursorRow(cursorCol);
                                        dropPhase = 0;
                                        dropTick = 0;
                                        pickedUp = true;
                                        if (((currentLevel == 0) || (currentLevel == 98)) && (trashCounter > 0))
                                        {
                                            trashCounter--;
                                        }
                                    }
                                }
                                clearInput();
                            }
                            // The practice step ends once all three outlined bottom cells have
                            // been taken.
                            if ((board[2][6] == null) && (board[3][6] == null) && (board[4][6] == null))
                            {
                                tutorialStep++;
                            }
                            break;
                        case 3:
                            String[] holder2 = new String[3];
                            holder2[0] = "\u5f88\u7b80\u5355\u5427\uff1f\u4e0d\u8fc7\u4e0d\u8981\u9a84\u50b2\uff01";
                            holder2[1] = "\u8981\u7279\u522b\u5f3a\u8c03\u7684\u662f\uff0c\u6bcf\u4e32\u7f8e\u98df\uff0c\u6700\u591a\u53ea\u80fd\u4e326\u4e2a\u98df\u6750\u54e6\uff01";
                            holder2[2] = "\u5982\u679c\u50cf\u8fd9\u6837\uff0c\u4e32\u5230\u4e86\u4e0d\u9700\u8981\u7684\u98df\u6750\u600e\u4e48\u529e\uff1f";
                            if (showDialog(g, holder2) == true)
                            {
                                // Moves column 4 from row 2 down to its lowest item onto the stick
                                // and restarts the stick jab, giving step 5 items to wait on.
                                // pickedUp is not set, so no run is measured for these items.
                                moveColumnToStick(4, 2);
                                dropPhase = 0;
                                dropTick = 0;
                                tutorialStep++;
                                PagedText.reset();
                            }
                            break;
                        case 4:
                            String[] holder3 = new String[4];
                            holder3[0] = "\u5f88\u7b80\u5355\u5566~~";
                            holder3[1] = "\u63099\u952e\u5c31\u80fd\u628a\u4e0d\u9700\u8981\u7684\u98df\u7269\u4e22\u8fdb\u5783\u573e\u6876\uff01\uff08\u597d\u6d6a\u8d39\u54e6\uff09";
                            holder3[2] = "\u4e0d\u8fc7\u4f7f\u7528\u5783\u573e\u6876\u4e4b\u540e\uff0c\u8981\u9694\u4e00\u6bb5\u65f6\u95f4\u624d\u80fd\u518d\u6b21\u4f7f\u7528\u3002";
                            holder3[3] = "\u4f60\u81ea\u5df1\u6765\u8bd5\u4e00\u4e0b\uff0c\u63099\u952e\u628a\u4e0d\u9700\u8981\u7684\u98df\u7269\u4e22\u8fdb\u5783\u573e\u6876\u3002";
                            if (showDialog(g, holder3) == true)
                            {
                                tutorialStep++;
                                PagedText.reset();
                            }
                            break;
                        // Waits until the stick is empty, for example after the discard key, and
                        // drops select presses meanwhile so nothing new is picked. Then the round
                        // is reset and the mode menu opens, with the main menu as the screen to go
                        // back to.
                        case 5:
                            String[] holder4 = new String[4];
                            holder4[0] = "\u6ca1\u9519\uff01\u5c31\u662f\u8fd9\u6837\uff01";
                            holder4[1] = "\u57fa\u672c\u7684\u64cd\u4f5c\u4f60\u5df2\u7ecf\u5b66\u4f1a\u5566\uff01";
                            holder4[2] = "\u8fd8\u6709\u4e00\u4e9b\u5c0f\u6280\u5de7\uff0c\u5c31\u9700\u8981\u4f60\u81ea\u5df1\u5728\u6e38\u620f\u4e2d\u4f53\u4f1a\u54af~";
                            holder4[3] = "\u8d76\u5feb\u53bb\u522b\u7684\u6a21\u5f0f\u4f53\u9a8c\u4e00\u4e0b\u5427\uff01";
                            if (stickItems.size() == 0)
                            {
                                if (showDialog(g, holder4) == true)
                                {
                                    tutorialStep = 0;
                                    gameState = stateModeMenu;
                                    returnState = stateMainMenu;
                                    PagedText.reset();
                                    resetGame();
                                }
                            }
                            else
                            {
                                if (isKeyJustPressed(keySelect))//5
                                {
                                    clearInput();
                                }
                            }
                            break;
                    }
                }
            }
            if (isKeyJustPressed(keyLeft))//4
            {
                // A side move needs the stick past its jab (dropPhase >= 1), and the target
                // column's bottom cell must be empty or a real item; a kind-0 cell there blocks
                // the move.
                if ((dropPhase >= 1) && (cursorCol > 0) && ((board[(cursorCol - 1)][6] == null) || (board[(cursorCol - 1)][6].kind != 0)))
                {
                    cursorCol -= 1;
                    cursorRow = computeCursorRow(cursorCol);
                }
                clearInput();
            }
            if (isKeyJustPressed(keyRight))//6
            {
                if ((dropPhase >= 1) && (cursorCol < 5) && ((board[(cursorCol + 1)][6] == null) || (board[(cursorCol + 1)][6].kind != 0)))
                {
                    cursorCol += 1;
                    cursorRow = computeCursorRow(cursorCol);
                }

                clearInput();
            }
            // Up moves the pickup start to a higher row but never above computeCursorRow, the top
            // of the bottom run. Down moves it toward the lowest filled row, 6 - countEmptyBelow.
            // Example: with the run top at 4 in a full column, the start can be 4, 5 or 6, and 5
            // takes two items.
            if (isKeyJustPressed(keyUp))//2
            {
                if (dropPhase >= 1)
                {
                    cursorRow -= 1;
                    if (cursorRow < computeCursorRow(cursorCol))
                    {
                        cursorRow = computeCursorRow(cursorCol);
                    }
                }

                clearInput();
            }
            if (isKeyJustPressed(keyDown))//8
            {
                if (dropPhase >= 1)
                {
                    cursorRow += 1;
                    if (cursorRow > 6 - countEmptyBelow(cursorCol))
                    {
                        cursorRow = 6 - countEmptyBelow(cursorCol);
                    }
                }
                // For an empty column 6 - countEmptyBelow is -1, so the row is held at 0.
                if (cursorRow < 0)
                {
                    cursorRow = 0;
                }
                clearInput();
            }
            // Takes the cells from cursorRow down to the lowest item, records dropRow for the
            // stick and effects, restarts the jab, and sets pickedUp. The run check happens on the
            // next frame, because the check above has already run in this one. A column with
            // nothing to pick does nothing.
            if (isKeyJustPressed(keySelect) && levelStarted == true)//5
            {
                if (countEmptyBelow(cursorCol) != 7)
                {
                    moveColumnToStick(cursorCol, cursorRow);
                    dropRow = cursorRow;
                    cursorRow = computeCursorRow(cursorCol);
                    dropPhase = 0;
                    dropTick = 0;
                    pickedUp = true;
                    if (((currentLevel == 0)||(currentLevel == 98)) && (trashCounter > 0))
                    {
                        trashCounter--;
                    }
                }
                clearInput();
            }
            // Discard empties the whole stick, not just the newest run, and restarts the cooldown.
            if (isKeyJustPressed(keyNum9))//9
            {
                if (trashCounter <= 0)
                {
                    stickItems.removeAllElements();
                    trashCounter = 10;
                }
                clearInput();
            }
            // Both menus set clockRunning false, which holds the time limit until play resumes.
            if (isKeyJustPressed(keySoftLeft))//左软键
            {
                clockRunning = false;
                changeState(stateSystemMenu);
                chosenMenuItem = -1;
                clearInput();
            }
            if (isKeyJustPressed(keySoftRight))//右软键
            {
                clockRunning = false;
                changeState(stateStatusScreen);
                clearInput();
            }
            break;
        case stateTitle:
            if (imgTitle == null)
            {
                try
                {
                    imgTitle = Image.createImage("/title.png");
                }
                catch (IOException ex4)
                {
                    ex4.printStackTrace();
                }
            }
            g.drawImage(imgTitle, 0, 0, 0);
            g.drawImage(imgPkeyPic, (screenWidth - imgPkeyPic.getWidth()) / 2, screenHeight-imgPkeyPic.getHeight()-10, 0);
            // Any key that maps to a mask leaves the title for the main menu.
            if (isKeyJustPressed(-1))
            {
                gameState = stateMainMenu;
            }
            break;
        case stateMainMenu:
            // Six rows share the screen height minus a 2-px edge at top and bottom: with 240 px
            // each row is 39 px and the list starts at y 3.
            int EDGE = 2;
            int ITEM_COUNT = 6;
            int ITEM_HEIGHT = (screenHeight - EDGE * 2) / ITEM_COUNT;
            int AREA_HEIGHT = ITEM_HEIGHT * ITEM_COUNT;
            int START_Y = (screenHeight - AREA_HEIGHT) / 2;

            if (isKeyJustPressed(keyUp))
            {
                menuIndex--;
                if (menuIndex < 0)
                {
                    menuIndex = 5;
                }
            }
            if (isKeyJustPressed(keyDown))
            {
                menuIndex++;
                if (menuIndex > 5)
                {
                    menuIndex = 0;
                }
            }
            // Select or the left soft key opens the highlighted entry. changeState stores the main
            // menu in returnState so the opened screen can come back to it. Entry 5 keeps
            // menuIndex, so cancelling the exit shows it still highlighted.
            if (isKeyJustPressed(keySelect) ||(isKeyJustPressed(keySoftLeft)))
            {
                switch (menuIndex)
                {
                    case 0:
                        menuIndex = 0;
                        changeState(stateModeMenu);
                        break;
                    case 1:
                        menuIndex = 0;
                        changeState(stateMusicSetting);
                        break;
                    case 2:
                        menuIndex = 0;
                        changeState(stateTopScores);
                        break;
                    case 3:
                        menuIndex = 0;
                        changeState(stateHelpPage);
                        PagedText.reset();
                        break;
                    case 4:
                        menuIndex = 0;
                        changeState(stateAboutPage);
                        PagedText.reset();
                        break;
                    case 5:
                        changeState(stateExitConfirm);
                        break;
                }
            }

            boolean[] selected = new boolean[6];
            for (int i = 0; i < 6; i++)
            {
                if (menuIndex == i)
                {
                    selected[i] = true;
                }
                else
                {
                    selected[i] = false;
                }
            }

            fillScreen(g, 0x312205);
            // Each label is a strip 90 px wide cut from imgButtonLabel at the given source y.
            // Entries sit at START_Y plus their index times the row height.
            drawMenuButton(g, (screenWidth - imgMenuButton.getWidth()) / 2, (START_Y + ITEM_HEIGHT * 0), selected[0],false, 0, 186, 90, 26);
            drawMenuButton(g, (screenWidth - imgMenuButton.getWidth()) / 2, (START_Y + ITEM_HEIGHT * 1), selected[1],false, 0, 160,  90, 26);
            drawMenuButton(g, (screenWidth - imgMenuButton.getWidth()) / 2, (START_Y + ITEM_HEIGHT * 2), selected[2],false, 0, 134,  90, 26);
            drawMenuButton(g, (screenWidth - imgMenuButton.getWidth()) / 2, (START_Y + ITEM_HEIGHT * 3), selected[3],false, 0, 264,  90, 26);
            drawMenuButton(g, (screenWidth - imgMenuButton.getWidth()) / 2, (START_Y + ITEM_HEIGHT * 4), selected[4],false, 0, 238,  90, 26);
            drawMenuButton(g, (screenWidth - imgMenuButton.getWidth()) / 2, (START_Y + ITEM_HEIGHT * 5), selected[5],false, 0, 212,  90, 26);
            break;
        case stateMusicSetting:
            drawMusicSetting(g);
            break;
        case stateModeMenu:
            // Four rows in the height left after 20 px at top and bottom: with 240 px each row is
            // 50 px and the list starts at y 25.
            int ITEM_COUNT2 = 4;
            int ITEM_HEIGHT2 = (screenHeight - 20 * 2) / 4;
            int AREA_HEIGHT2 = ITEM_HEIGHT2 * ITEM_COUNT2;
            int START_Y2 = (screenHeight - AREA_HEIGHT2) / 2 + 5;
            if (isKeyJustPressed(keyUp))
            {
                menuChoice--;
                if (menuChoice < 0)
                {
                    menuChoice = 3;
                }
            }
            if (isKeyJustPressed(keyDown))
            {
                menuChoice++;
                if (menuChoice > 3)
                {
                    menuChoice = 0;
                }
            }
            // The choice sets currentLevel: 0 is the untimed level-0 lesson, 98 a timed endless
            // mode, 99 an untimed endless mode, and 3 opens level select. needLevelInit makes
            // state 0 build the board on its next frame.
            if (isKeyJustPressed(keySelect) ||(isKeyJustPressed(keySoftLeft)))
            {
                selectedMode = menuChoice;
                switch (menuChoice)
                {
                    case 0:
                        changeState(stateGame);
                        currentLevel = 0;
                        needLevelInit = true;
                        tutorialMode = true;
                        untimed = true;
                        break;
                    case 1:
                        changeState(stateGame);
                        currentLevel = 98;
                        needLevelInit = true;
                        tutorialMode = false;
                        untimed = false;
                        break;
                    case 2:
                        changeState(stateGame);
                        currentLevel = 99;
                        needLevelInit = true;
                        tutorialMode = false;
                        untimed = true;
                        break;
                    case 3:
                        tutorialMode = false;
                        untimed = false;
                        changeState(stateLevelSelect);
                        // Returns before drawing this frame and before menuChoice is reset; level
                        // select draws from the next frame on.
                        return;
                }
                menuChoice = 0;
            }
            // The right soft key goes back to whichever screen opened this menu.
            if (isKeyJustPressed(keySoftRight))
            {
                menuChoice = 0;
                changeState(returnState);
            }
            boolean[] selected2 = new boolean[4];
            for (int i = 0; i < 4; i++)
            {
                if (menuChoice == i)
                {
                    selected2[i] = true;
                }
                else
                {
                    selected2[i] = false;
                }
            }
            fillScreen(g, 0x312205);
            drawMenuButton(g, (screenWidth - imgMenuButton.getWidth()) / 2, (START_Y2 + ITEM_HEIGHT2 * 0), selected2[0], false,0, 54, 90, 27);
            drawMenuButton(g, (screenWidth - imgMenuButton.getWidth()) / 2, (START_Y2 + ITEM_HEIGHT2 * 1), selected2[1], false,0, 27, 90, 27);
            drawMenuButton(g, (screenWidth - imgMenuButton.getWidth()) / 2, (START_Y2 + ITEM_HEIGHT2 * 2), selected2[2], false,0, 0, 90, 27);
            drawMenuButton(g, (screenWidth - imgMenuButton.getWidth()) / 2, (START_Y2 + ITEM_HEIGHT2 * 3), selected2[3], false,0, 81,  90, 27);
            drawOutlinedText(g, "\u8fd4\u56de", screenWidth - font.stringWidth("\u8fd4\u56de") - 4, screenHeight - font.getHeight() - 4, 0x000000, 0xFFFFFF);
            break;
        // Shows paged text inside the menu background. Up and down turn pages through PagedText,
        // and the right soft key goes back to returnState.
        case stateHelpPage:
            String aboutText0 = "\u8fd9\u662f\u4e00\u6b3e\u4e0e\u4f17\u4e0d\u540c\u7684\u6d88\u9664\u76ca\u667a\u6e38\u620f, \u72ec\u7279\u7684\u73a9\u6cd5\u8ba9\u4f60\u7528\u7af9\u7b7e\u4e32\u8fde\u4e09\u4e2a\u6216\u4ee5\u4e0a\u7684\u76f8\u540c\u7f8e\u98df\u6765\u8fdb\u884c\u6d88\u9664\u3002"
                    + "\u9910\u53f0\u4e0a\u8fd8\u4f1a\u4e0d\u65f6\u51fa\u73b0\u6709\u7740\u72ec\u7279\u529f\u80fd\u7684\u7279\u6b8a\u7f8e\u5473, \u597d\u597d\u5229\u7528\u4f1a\u8ba9\u4f60\u73a9\u7684\u66f4\u5f97\u5fc3\u5e94\u624b!\u4e0d\u8fc7\u8981\u6ce8\u610f\u522b\u8ba9\u4f60\u7684\u7af9\u7b7e\u4e0a\u4e32\u6ee1\u4e86\u4e0d\u76f8\u8fde\u7684\u7f8e\u98df\u5594!\n"
                    + "\u64cd\u4f5c\u8bf4\u660e\uff1a\n"
                    + "\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e2\u30014\u30016\u30018\u63a7\u5236\u5149\u6807\u79fb\u52a8\n"
                    + "\u5bfc\u822a\u4e2d\u952e\u6216\u6570\u5b57\u952e5\u63a7\u5236\u7af9\u7b7e\u4e32\u8d77\u7f8e\u98df\n"
                    + "\u6570\u5b57\u952e9\u4e3a\u4f7f\u7528\u5783\u573e\u6876\u4e22\u6389\u4e0d\u9700\u8981\u7684\u98df\u7269\n"
                    + "\u5de6\u8f6f\u952e\u4e3a\u7cfb\u7edf\u83dc\u5355\n"
                    + "\u53f3\u8f6f\u952e\u4e3a\u72b6\u6001\u83dc\u5355";
            g.drawImage(imgMenuBg, (screenWidth - imgMenuBg.getWidth()) / 2, (screenHeight - imgMenuBg.getHeight()) / 2, 0);
            PagedText.drawPage(g, aboutText0, 0,

                               (screenWidth - imgMenuBg.getWidth()) / 2+20,
                               (screenHeight - imgMenuBg.getHeight()) / 2 + 40+5,
                               imgMenuBg.getWidth() - 40,
                               imgMenuBg.getHeight() - 40- 25);
            if (PagedText.hasNextPage() || PagedText.hasPrevPage())
            {
                g.drawString("\u4e0a\u4e0b\u952e\u7ffb\u9875", screenWidth / 2 - font.stringWidth("\u4e0a\u4e0b\u952e\u7ffb\u9875") / 2, screenHeight - font.getHeight() - 4, 0);
            }
            drawOutlinedText(g, "\u8fd4\u56de", screenWidth - font.stringWidth("\u8fd4\u56de") - 4, screenHeight - font.getHeight() - 4, 0x000000, 0xFFFFFF);
            if (isKeyJustPressed(keyDown) && PagedText.nextPage() == true)
            {
                PagedText.hasNextPage();
            }
            if (isKeyJustPressed(keyUp))
            {
                PagedText.prevPage();
            }
            if (isKeyJustPressed(keySoftRight))
            {
                PagedText.reset();
                gameState = returnState;
            }
            break;
        // Same layout and keys as the help page, with a shorter text.
        case stateAboutPage:
            String aboutText = "\u53d1\u884c\u5546\uff1aExample Games\n\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000";
            g.drawImage(imgMenuBg, (screenWidth - imgMenuBg.getWidth()) / 2, (screenHeight - imgMenuBg.getHeight()) / 2, 0);
            PagedText.drawPage(g, aboutText, 0,

                               (screenWidth - imgMenuBg.getWidth()) / 2+20,
                               (screenHeight - imgMenuBg.getHeight()) / 2 + 40+5,
                               imgMenuBg.getWidth() - 40,
                               imgMenuBg.getHeight() - 40- 25);
            if (PagedText.hasNextPage() || PagedText.hasPrevPage())
            {
                g.drawString("\u4e0a\u4e0b\u952e\u7ffb\u9875", screenWidth / 2 - font.stringWidth("\u4e0a\u4e0b\u952e\u7ffb\u9875") / 2, screenHeight - font.getHeight() - 4, 0);
            }
            drawOutlinedText(g, "\u8fd4\u56de", screenWidth - font.stringWidth("\u8fd4\u56de") - 4, screenHeight - font.getHeight() - 4, 0x000000, 0xFFFFFF);
            // revealAll on every frame shows the whole page at once instead of typing it out.
            PagedText.revealAll();
            if (isKeyJustPressed(keyDown) && PagedText.nextPage() == true)
            {
                PagedText.hasNextPage();
            }
            if (isKeyJustPressed(keyUp))
            {
                PagedText.prevPage();
            }
            if (isKeyJustPressed(keySoftRight))
            {
                PagedText.reset();
                gameState = returnState;
            }
            break;
        // Opened from play with the left soft key; clockRunning stays false until an entry or the
        // right soft key resumes play.
        case stateSystemMenu:
            if (isKeyJustPressed(keyUp))
            {
                menuCursor--;
                if (menuCursor < 0)
                {
                    menuCursor = 5;
                }
            }
            if (isKeyJustPressed(keyDown))
            {
                menuCursor++;
                if (menuCursor > 5)
                {
                    menuCursor = 0;
                }
            }
            // chosenMenuItem holds the chosen item and is acted on later in this same frame. The
            // right soft key resumes play directly.
            if (isKeyJustPressed(keySoftLeft) || isKeyJustPressed(keySelect))
            {
                chosenMenuItem = menuCursor;
                menuCursor = 0;
            }
            if (isKeyJustPressed(keySoftRight))
            {
                gameState = stateGame;
                clockRunning = true;
            }
            // 0 resumes, 1 restarts, 2 opens music setting, 3 help, 4 about, 5 the main menu.
            // resetGame also sets chosenMenuItem back to -1.
            switch (chosenMenuItem)
            {
                case 0:
                    gameState = stateGame;
                    clockRunning = true;
                    chosenMenuItem = -1;
                    break;
                case 1:
                    needLevelInit = true;
                    resetGame();
                    changeState(stateGame);
                    break;
                case 2:
                    changeState(stateMusicSetting);
                    chosenMenuItem = -1;
                    break;
                case 3:
                    changeState(stateHelpPage);
                    chosenMenuItem = -1;
                    PagedText.reset();
                    break;
                case 4:
                    changeState(stateAboutPage);
                    chosenMenuItem = -1;
                    PagedText.reset();
                    break;
                case 5:
                    changeState(stateMainMenu);
                    resetGame();
                    break;
            }
            // The highlight box is centred on the width of the first entry's text and moved by
            // menuCursor - 3 text rows from the screen middle, the same rows the entries are drawn
            // on below.
            g.drawImage(imgMenuBg, (screenWidth - imgMenuBg.getWidth()) / 2, (screenHeight - imgMenuBg.getHeight()) / 2 - 10, 0);
            g.setColor(10207309);
            g.fillRect((screenWidth - font.stringWidth("\u8fd4\u56de\u6e38\u620f")) / 2 - 22,
                       screenHeight / 2 + (font.getHeight() + 6) * (menuCursor - 3) - 4, font.stringWidth("\u8fd4\u56de\u6e38\u620f") + 44,
                       font.getHeight() + 8);
            g.setColor(15204277);
            g.fillRect((screenWidth - font.stringWidth("\u8fd4\u56de\u6e38\u620f")) / 2 - 20,
                       screenHeight / 2 + (font.getHeight() + 6) * (menuCursor - 3) - 2, font.stringWidth("\u8fd4\u56de\u6e38\u620f") + 40,
                       font.getHeight() + 4);
            drawOutlinedText(g, "\u8fd4\u56de\u6e38\u620f", (screenWidth - font.stringWidth("\u8fd4\u56de\u6e38\u620f")) / 2,
                             screenHeight / 2 - (font.getHeight() + 6) * 3, 0x000000, 0xFFFFFF);
            drawOutlinedText(g, "\u91cd\u5f00\u672c\u5173", (screenWidth - font.stringWidth("\u8fd4\u56de\u6e38\u620f")) / 2,
                             screenHeight / 2 - (font.getHeight() + 6) * 2, 0x000000, 0xFFFFFF);
            drawOutlinedText(g, "\u6e38\u620f\u8bbe\u7f6e", (screenWidth - font.stringWidth("\u8fd4\u56de\u6e38\u620f")) / 2,
                             screenHeight / 2 - (font.getHeight() + 6) * 1, 0x000000, 0xFFFFFF);
            drawOutlinedText(g, "\u5e2e    \u52a9", (screenWidth - font.stringWidth("\u5e2e    \u52a9")) / 2,
                             screenHeight / 2 + (font.getHeight() + 6) * 0, 0x000000, 0xFFFFFF);
            drawOutlinedText(g, "\u5173    \u4e8e", (screenWidth - font.stringWidth("\u5e2e    \u52a9")) / 2,
                             screenHeight / 2 + (font.getHeight() + 6) * 1, 0x000000, 0xFFFFFF);
            drawOutlinedText(g, "\u56de\u4e3b\u83dc\u5355", (screenWidth - font.stringWidth("\u56de\u4e3b\u83dc\u5355")) / 2,
                             screenHeight / 2 + (font.getHeight() + 6) * 2, 0x000000, 0xFFFFFF);
            break;
        // Read-only status over the game, left with the right soft key. Fixed levels show the
        // level number and elapsed seconds; modes 98 and 99 show that mode's best score, the
        // current score and the level.
        case stateStatusScreen:
            if (isKeyJustPressed(keySoftRight))
            {
                gameState = stateGame;
                clockRunning = true;
            }
            g.drawImage(imgMenuBg, (screenWidth - imgMenuBg.getWidth()) / 2, (screenHeight - imgMenuBg.getHeight()) / 2, 0);
            if (currentLevel <= 36)
            {
                drawOutlinedText(g, "\u5f53\u524d\u5173\u5361", (screenWidth - font.stringWidth("\u5f53\u524d\u5173\u5361")) / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + 40+10, 0xFFFFFF, 0x000000);
                drawOutlinedText(g, "\u7b2c" + currentLevel + "\u5173", (screenWidth - font.stringWidth("\u7b2c" + currentLevel + "\u5173")) / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + 60+10, 0xFFFFFF, 0x000000);
                drawOutlinedText(g, "\u8017\u65f6", (screenWidth - font.stringWidth("\u8017\u65f6")) / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + 90+10, 0xFFFFFF, 0x000000);
                drawOutlinedText(g, elapsedMs / 1000 + "\u79d2", (screenWidth - font.stringWidth(elapsedMs / 1000 + "\u79d2")) / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + 110+10, 0xFFFFFF, 0x000000);
            }
            else
            {
                drawOutlinedText(g, "\u6700\u9ad8\u5206", (screenWidth - font.stringWidth("\u6700\u9ad8\u5206")) / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + 40, 0xFFFFFF, 0x000000);
                if (currentLevel == 98)
                {
                    drawOutlinedText(g, "" + bestScoreNormal[0], (screenWidth - font.stringWidth("" + bestScoreNormal[0])) / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + 44 + font.getHeight(), 0xFFFFFF, 0x000000);
                }
                if (currentLevel == 99)
                {
                    drawOutlinedText(g, "" + bestScoreHard[0], (screenWidth - font.stringWidth("" + bestScoreHard[0])) / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + 44 + font.getHeight(), 0xFFFFFF, 0x000000);
                }
                drawOutlinedText(g, "\u5f53\u524d\u5206\u6570", (screenWidth - font.stringWidth("\u5f53\u524d\u5206\u6570")) / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + 80, 0xFFFFFF, 0x000000);
                drawOutlinedText(g, "" + score, (screenWidth - font.stringWidth("" + score)) / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + 84 + font.getHeight(), 0xFFFFFF, 0x000000);
                drawOutlinedText(g, "\u5f53\u524d\u7b49\u7ea7", (screenWidth - font.stringWidth("\u5f53\u524d\u7b49\u7ea7")) / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + 120, 0xFFFFFF, 0x000000);
                drawOutlinedText(g, "" + level + "\u7ea7", (screenWidth - font.stringWidth("" + level + "\u7ea7")) / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + 124 + font.getHeight(), 0xFFFFFF, 0x000000);
            }
            drawOutlinedText(g, "\u8fd4\u56de", screenWidth - font.stringWidth("\u8fd4\u56de") - 4, screenHeight - font.getHeight() - 4, 0x000000, 0xFFFFFF);
            break;
        // Shows slot 0 of each best-score array, each under one half of imgTopScore, with the
        // numbers centred on the screen.
        case stateTopScores:
            g.drawImage(imgMenuBg, (screenWidth - imgMenuBg.getWidth()) / 2, (screenHeight - imgMenuBg.getHeight()) / 2, 0);
            drawClipped(g, imgTopScore, (screenWidth - imgTopScore.getWidth()) / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + 40, 0, 0, imgTopScore.getWidth(), imgTopScore.getHeight() / 2);
            drawNumber(g, imgScoreDigits, bestScoreNormal[0], screenWidth / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + 40 + imgTopScore.getHeight() - 10, 2);
            drawClipped(g, imgTopScore, (screenWidth - imgTopScore.getWidth()) / 2, screenHeight / 2, 0, imgTopScore.getHeight() / 2, imgTopScore.getWidth(), imgTopScore.getHeight() / 2);
            drawNumber(g, imgScoreDigits, bestScoreHard[0], screenWidth / 2, screenHeight / 2 + imgTopScore.getHeight() - 10, 2);
            drawOutlinedText(g, "\u8fd4\u56de", screenWidth - font.stringWidth("\u8fd4\u56de") - 4, screenHeight - font.getHeight() - 4, 0x000000, 0xFFFFFF);
            if (isKeyJustPressed(keySoftRight))
            {
                gameState = returnState;
            }
            break;
        case stateLevelSelect:
        {
            // The 3x3 grid covers the menu background's width less 30 px and its height less 50
            // px, centred on the screen.
            int marginX = (screenWidth - (imgMenuBg.getWidth() - 30)) / 2;
            int marginY = (screenHeight - (imgMenuBg.getHeight() - 50)) / 2;
            int gridW = (screenWidth - 2 * marginX) / 3;
            int gridH = (screenHeight - 2 * marginY) / 3;
            // Pages hold nine levels. Example: page 1, column 2, row 1 gives 9 + 2 + 3 + 1 = 15.
            selectedLevel = levelPage * 9 + selectCol + selectRow * 3 + 1;
            g.drawImage(imgMenuBg, (screenWidth - imgMenuBg.getWidth()) / 2 + slideOffset, (screenHeight - imgMenuBg.getHeight()) / 2, 0);
            for (int col = 0; col < 3; col++)
            {
                for (int row = 0; row < 3; row++)
                {
                    // A cell shows the open star when the level before it is cleared:
                    // levelCleared[i] opens level i + 1, and entry 0 is set during loading so
                    // level 1 starts open.
                    if (levelCleared[levelPage * 9 + col + row * 3])
                    {
                        drawClipped(g, imgLevelStar, marginX + gridW * col + gridW / 2 - 21 + slideOffset, marginY + gridH * row + gridH / 2 - 21, 98, 9, 43, 43);
                    }
                    else
                    {
                        drawClipped(g, imgLevelStar, marginX + gridW * col + gridW / 2 - 19 + slideOffset, marginY + gridH * row + gridH / 2 - 22, 0, 9, 38, 45);
                    }
                }
            }
            // The large cursor star is drawn only while no page slide is running.
            if (!slidingLeft && !slidingRight)
            {
                if (levelCleared[levelPage * 9 + selectCol + selectRow * 3])
                {
                    drawClipped(g, imgLevelStar, marginX + gridW * selectCol + gridW / 2 - 30 + slideOffset, marginY + gridH * selectRow + gridH / 2 - 31 - 1, 141, 0, 61, 63);
                }
                else
                {
                    drawClipped(g, imgLevelStar, marginX + gridW * selectCol + gridW / 2 - 30 + slideOffset, marginY + gridH * selectRow + gridH / 2 - 31 - 1, 38, 0, 60, 63);
                }
            }
            // Sliding to the previous page: the current page moves right 40 px per frame while the
            // previous page follows from the left, with input locked. Once the offset passes
            // marginX plus the background width, the page number changes and the offset resets.
            if (slidingLeft)
            {
                inputLockTicks = 10;
                slideStep++;
                slideOffset = slideStep * 40;
                g.drawImage(imgMenuBg, (screenWidth - imgMenuBg.getWidth()) / 2 - screenWidth + slideOffset, (screenHeight - imgMenuBg.getHeight()) / 2, 0);
                for (int col = 0; col < 3; col++)
                {
                    for (int row = 0; row < 3; row++)
                    {
                        if (levelCleared[(levelPage - 1) * 9 + col + row * 3])
                        {
                            drawClipped(g, imgLevelStar, marginX + gridW * col + gridW / 2 - 21 - screenWidth + slideOffset, marginY + gridH * row + gridH / 2 - 21, 98, 9, 43, 43);
                        }
                        else
                        {
                            drawClipped(g, imgLevelStar, marginX + gridW * col + gridW / 2 - 19 - screenWidth + slideOffset, marginY + gridH * row + gridH / 2 - 22, 0, 9, 38, 45);
                        }
                    }
                }
                if (slideOffset >= marginX + imgMenuBg.getWidth())
                {
                    inputLockTicks = 0;
                    slideStep = 0;
                    slideOffset = 0;
                    slidingLeft = false;
                    levelPage--;
                }
            }
            // Mirror of the left slide: the current page moves left and the next page follows from
            // the right until the offset passes the negative of the same distance.
            if (slidingRight)
            {
                inputLockTicks = 10;
                slideStep++;
                slideOffset = -40 * slideStep;
                g.drawImage(imgMenuBg, (screenWidth - imgMenuBg.getWidth()) / 2 + screenWidth + slideOffset, (screenHeight - imgMenuBg.getHeight()) / 2, 0);
                for (int col = 0; col < 3; col++)
                {
                    for (int row = 0; row < 3; row++)
                    {
                        if (levelCleared[(levelPage + 1) * 9 + col + row * 3])
                        {
                            drawClipped(g, imgLevelStar, marginX + gridW * col + gridW / 2 - 21 + screenWidth + slideOffset, marginY + gridH * row + gridH / 2 - 21, 98, 9, 43, 43);
                        }
                        else
                        {
                            drawClipped(g, imgLevelStar, marginX + gridW * col + gridW / 2 - 19 + screenWidth + slideOffset, marginY + gridH * row + gridH / 2 - 22, 0, 9, 38, 45);
                        }
                    }
                }
                if (slideOffset <= -(marginX + imgMenuBg.getWidth()))
                {
                    inputLockTicks = 0;
                    slideStep = 0;
                    slideOffset = 0;
                    slidingRight = false;
                    levelPage++;
                }
            }
            // Page indicator: a box behind the page numbers and a second, narrower box moved by
            // the width of "1 " per page to mark levelPage.
            g.setColor(4473924);
            g.fillRect((screenWidth - font.stringWidth("1 2 3 4")) / 2 - 2,
                       (screenHeight - imgMenuBg.getHeight()) / 2 + imgMenuBg.getHeight() + 4 - 20, font.stringWidth("1 2 3 4") + 4,
                       font.getHeight() + 2);
            g.setColor(16737792);
            g.fillRect((screenWidth - font.stringWidth("1 2 3 4")) / 2 - 2 + font.stringWidth("1 ") * levelPage,
                       (screenHeight - imgMenuBg.getHeight()) / 2 + imgMenuBg.getHeight() + 4 - 20, font.stringWidth("1") + 4,
                       font.getHeight() + 2);
            drawOutlinedText(g, "1 2 3 4", (screenWidth - font.stringWidth("1 2 3 4")) / 2,
                             (screenHeight - imgMenuBg.getHeight()) / 2 + imgMenuBg.getHeight() + 5 - 20, 0x000000, 0xFFFFFF);
            drawRegionCentered(g, imgArrow, marginX - imgArrow.getWidth() - 5, (screenHeight - imgArrow.getHeight()) / 2, 0, 0, imgArrow.getWidth(),
                               imgArrow.getHeight(), Sprite.TRANS_NONE);
            drawRegionCentered(g, imgArrow, screenWidth - marginX + 5, (screenHeight - imgArrow.getHeight()) / 2, 0, 0, imgArrow.getWidth(), imgArrow.getHeight(), Sprite.TRANS_MIRROR);
            drawOutlinedText(g, "\u8fd4\u56de", screenWidth - font.stringWidth("\u8fd4\u56de") - 4, screenHeight - font.getHeight() - 4, 0x000000, 0xFFFFFF);
            // Left past column 0 slides to the previous page and lands on column 2 if there is
            // one. Right past column 2 slides to the next page, up to page 3, and lands on column
            // 0. Rows are held between 0 and 2.
            if (isKeyJustPressed(keyLeft))
            {
                System.out.println(selectCol);
                selectCol--;
                if (selectCol < 0)
                {
                    if (levelPage > 0)
                    {
                        selectCol = 2;
                        slidingLeft = true;
                    }
                    else
                    {
                        selectCol = 0;
                    }
                }
                System.out.println(selectCol);
            }
            if (isKeyJustPressed(keyRight))
            {
                System.out.println(levelPage + "   " + selectCol);
                selectCol++;
                if (selectCol > 2)
                {
                    if (levelPage < 3)
                    {
                        selectCol = 0;
                        slidingRight = true;
                    }
                    else
                    {
                        selectCol = 2;
                    }
                }
                System.out.println(levelPage + " " + selectCol);
            }
            if (isKeyJustPressed(keyUp))
            {
                selectRow--;
                if (selectRow < 0)
                {
                    selectRow = 0;
                }
            }
            if (isKeyJustPressed(keyDown))
            {
                selectRow++;
                if (selectRow > 2)
                {
                    selectRow = 2;
                }
            }
            // Only open levels start: selectedLevel - 1 is the flag of the level before, so level
            // 1 uses entry 0.
            if ((isKeyJustPressed(keySelect) || isKeyJustPressed(keySoftLeft)) && levelCleared[selectedLevel - 1])
            {
                currentLevel = selectedLevel;
                selectCol = 0;
                selectRow = 0;
                needLevelInit = true;
                changeState(stateGame);
            }
            // Going back resets the grid to page 0 and then sets returnState to the main menu,
            // because changeState has just written this screen into it.
            if (isKeyJustPressed(keySoftRight))
            {
                selectCol = 0;
                selectRow = 0;
                levelPage = 0;
                changeState(returnState);
                returnState = stateMainMenu;
            }
            break;
        }
        // The left soft key starts the next level, staying at 36 after the last one, with a fresh
        // round. The right soft key resets and returns to the main menu. resetGame's needLevelInit
        // makes state 0 build the new board.
        case stateLevelCleared:
            if (currentLevel <= 36)
            {
                g.drawImage(imgMenuBg, (screenWidth - imgMenuBg.getWidth()) / 2, (screenHeight - imgMenuBg.getHeight()) / 2, 0);
                drawClipped(g, imgWin, (screenWidth - imgWin.getWidth()) / 2, (screenHeight - imgWin.getHeight()) / 2, 0, 0, imgWin.getWidth(), imgWin.getHeight() / 2);
                drawOutlinedText(g, "\u6311\u6218\u4e0b\u5173", 0 + 4, screenHeight - font.getHeight() - 4, 0x000000, 0xFFFFFF);
                drawOutlinedText(g, "\u56de\u4e3b\u83dc\u5355", screenWidth - font.stringWidth("\u56de\u4e3b\u83dc\u5355") - 4, screenHeight - font.getHeight() - 4, 0x000000, 0xFFFFFF);
            }

            if (isKeyJustPressed(keySoftLeft))
            {
                changeState(stateGame);
                resetGame();
                if (currentLevel < 36)
                {
                    currentLevel++;
                }
            }
            if (isKeyJustPressed(keySoftRight))
            {
                resetGame();
                changeState(stateMainMenu);
            }
            break;
        // Endless modes merge the score into their best-score slots on each frame this screen
        // shows; once the slots hold the score, nothing changes. Every slot below the score is
        // overwritten: slots 500, 300, 100 with score 400 become 500, 400, 400.
        case stateRoundOver:
            if (currentLevel == 98)
            {
                for (int i = 0; i < 3; i++)
                {
                    if (bestScoreNormal[i] < score)
                    {
                        bestScoreNormal[i] = score;
                        if (i == 0)
                        {
                            newRecordFlag = true;
                        }
                        saveRecords();
                    }
                }
                g.drawImage(imgMenuBg, (screenWidth - imgMenuBg.getWidth()) / 2, (screenHeight - imgMenuBg.getHeight()) / 2, 0);
                g.drawImage(imgScoreBg, (screenWidth - imgMenuBg.getWidth()) / 2 + 20, (screenHeight - imgMenuBg.getHeight()) / 2 + imgMenuBg.getHeight() / 3, 0);
                drawNumber(g, imgScoreDigits, score, screenWidth / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + imgMenuBg.getHeight() / 2, 2);
                if (newRecordFlag)
                {
                    g.drawImage(imgTopMark, screenWidth / 3, (screenHeight - imgMenuBg.getHeight()) / 2 + imgMenuBg.getHeight() / 8, 0);
                }
            }
            if (currentLevel == 99)
            {
                for (int i = 0; i < 3; i++)
                {
                    if (bestScoreHard[i] < score)
                    {
                        bestScoreHard[i] = score;
                        if (i == 0)
                        {
                            newRecordFlag = true;
                        }
                        saveRecords();
                    }
                }

                g.drawImage(imgMenuBg, (screenWidth - imgMenuBg.getWidth()) / 2, (screenHeight - imgMenuBg.getHeight()) / 2, 0);
                g.drawImage(imgScoreBg, (screenWidth - imgMenuBg.getWidth()) / 2 + 20, (screenHeight - imgMenuBg.getHeight()) / 2 + imgMenuBg.getHeight() / 3, 0);
                drawNumber(g, imgScoreDigits, score, screenWidth / 2, (screenHeight - imgMenuBg.getHeight()) / 2 + imgMenuBg.getHeight() / 2, 2);
                if (newRecordFlag)
                {
                    g.drawImage(imgTopMark, screenWidth / 3, (screenHeight - imgMenuBg.getHeight()) / 2 + imgMenuBg.getHeight() / 8, 0);
                }
            }
            // Fixed levels show the lower half of imgWin; the level-cleared screen uses the upper
            // half.
            if (currentLevel <= 36)
            {
                g.drawImage(imgMenuBg, (screenWidth - imgMenuBg.getWidth()) / 2, (screenHeight - imgMenuBg.getHeight()) / 2, 0);
                drawClipped(g, imgWin, (screenWidth - imgWin.getWidth()) / 2, (screenHeight - imgWin.getHeight()) / 2, 0, imgWin.getHeight() / 2, imgWin.getWidth(), imgWin.getHeight() / 2);
            }
            drawOutlinedText(g, "\u518d\u6b21\u6311\u6218", 0 + 4, screenHeight - font.getHeight() - 4, 0x000000, 0xFFFFFF);
            drawOutlinedText(g, "\u56de\u4e3b\u83dc\u5355", screenWidth - font.stringWidth("\u56de\u4e3b\u83dc\u5355") - 4, screenHeight - font.getHeight() - 4, 0x000000, 0xFFFFFF);
            // Retry keeps currentLevel, so resetGame's needLevelInit rebuilds the same level or a
            // new random board.
            if (isKeyJustPressed(keySoftLeft))
            {
                System.out.println("\u8d70\u8fd9\u91cc\u4e86");
                changeState(stateGame);
                resetGame();
            }
            if (isKeyJustPressed(keySoftRight))
            {
                resetGame();
                changeState(stateMainMenu);
            }
            break;
        // The left soft key returns to the screen that opened this prompt, and the right soft key
        // ends the MIDlet.
        case stateExitConfirm:
            g.setColor(0x000000);
            g.fillRect(0, (screenHeight / 2 - 40), screenWidth, 80);
            drawOutlinedText(g, "\u786e\u5b9a\u9000\u51fa\uff1f", (screenWidth - font.stringWidth("\u786e\u5b9a\u9000\u51fa\uff1f")) / 2, screenHeight / 2 - 30, 0x000000, 0xFFFFFF);
            drawOutlinedText(g, "\u5426", 4, (screenHeight / 2 + 40) - font.getHeight() - 4, 0x000000, 0xFFFFFF);
            drawOutlinedText(g, "\u662f", screenWidth - font.stringWidth("\u5426") - 4, (screenHeight / 2 + 40) - font.getHeight() - 4, 0x000000, 0xFFFFFF);
            if (isKeyJustPressed(keySoftLeft))
            {
                changeState(returnState);
            }
            if (isKeyJustPressed(keySoftRight))
            {
                exitGame();
            }
            break;
        // Reached only through pauseGame. gameLoop does not repaint while paused is true, so this
        // screen shows once showNotify lets the loop run again.
        case statePaused:
            fillScreen(g, 0x000000);
            drawOutlinedText(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", (screenWidth - font.stringWidth("\u6309\u4efb\u610f\u952e\u7ee7\u7eed")) / 2, screenHeight / 2 - 30, 0x000000, 0xFFFFFF);
            if (isKeyJustPressed(-1))
            {
                // Restores the state and the music setting that pauseGame saved.
                gameState = pausedState;
                this.musicOn = this.savedMusicOn;
                setMusic(this.musicOn);
            }
            break;
        // Entered from loading when soundEnabled is false. It shows the title; the left soft key
        // does nothing and the right soft key exits.
        case 16:
            if (imgTitle == null)
            {
                try
                {
                    imgTitle = Image.createImage("/title.png");
                }
                catch (IOException ex7)
                {
                    ex7.printStackTrace();
                }
            }

            g.drawImage(imgTitle, 0, 0, 0); //title
            drawOutlinedText(g, "\u786e\u5b9a", 4, screenHeight - font.getHeight() - 4, 0xFFFFFF, 0x000000);
            drawOutlinedText(g, "\u53d6\u6d88", screenWidth - font.stringWidth("\u53d6\u6d88") - 4, screenHeight - font.getHeight() - 4, 0xFFFFFF, 0x000000);
            if (isKeyJustPressed(keySoftLeft))
            {
            }
            if (isKeyJustPressed(keySoftRight))
            {
                exitGame();
            }
            break;
        default:
            break;
    }
    }

    /**
     * musicPlaying tracks whether bgm is playing, so play and stop are each issued only on a
     * change.
     */
    private void setMusic(boolean on)
    {
        if (on == true)
        {
            if (this.musicPlaying == false)
            {
                this.bgm.play(-1);
                this.musicPlaying = true;
            }
        }
        else if (this.musicPlaying == true)
        {
            this.bgm.stop();
            this.musicPlaying = false;
        }
    }

    /**
     * Puts the round back to its start: score, level, clock, stick, popups, lesson and dialog
     * progress, stick animation and burst effect. needLevelInit asks state 0 to rebuild the board
     * for currentLevel. gameState, currentLevel and the saved records are left alone. It calls
     * effectSprite, which load step 70 creates, so it needs loading to have finished.
     */
    private void resetGame()
    {
        PagedText.reset();
        tutorialStep = 0;
        tutorialCounter = 0;
        dialogPhase = dialogIndex = scrollOffset = 0;
        dropPhase = 2;
        needLevelInit = true;
        newRecordFlag = false;
        score = 0;
        level = 0;
        stickItems = new Vector();
        scorePopups = new Vector();
        elapsedMs = 0;
        clockRunning = true;
        levelStarted = false;
        boardSettled = false;
        boardSettling = true;
        timerRemainMs = 0L;
        chosenMenuItem = -1;
        effectSprite.setOverrideFrame(-1);
        effectActive = false;
        trashCounter = 0;
    }

    /**
     * Runs one frame of a three-phase dialog and returns true only on the frame the box has slid
     * back out, resetting its own phase, index and offset then. Callers pass the same lines every
     * frame and reset PagedText after it returns true. Select skips the slide-in, reveals typed
     * text, then turns PagedText pages before moving to the next line.
     */
    private boolean showDialog(Graphics g, String[] lines)
    {
        switch (dialogPhase)
        {
            case 0:
                // The box rises 30 px per frame from the bottom edge until scrollOffset * 30
                // exceeds its height, then rests at screenHeight minus its height. Example: a
                // 100-px box is drawn at 240, 210, 180 and 150, then at offset 4 (120 > 100) it
                // snaps to 140 and phase 1 begins.
                int dialogY = imgTalk.getHeight() - scrollOffset * 30 < 0 ? screenHeight - imgTalk.getHeight() : (screenHeight - scrollOffset * 30);
                g.drawImage(imgTalk, (screenWidth - imgTalk.getWidth()) / 2, dialogY, 0);
                if (dialogY != screenHeight - imgTalk.getHeight())
                {
                    scrollOffset += 1;
                }
                else
                {
                    dialogPhase = 1;
                }
                if (isKeyJustPressed(keySelect) == true)
                {
                    dialogPhase = 1;
                    clearInput();
                }
                break;
            case 1:
                g.drawImage(imgTalk, (screenWidth - imgTalk.getWidth()) / 2, screenHeight - imgTalk.getHeight(), 0);
                PagedText.drawTypedShadowed(g, lines[dialogIndex], 0, 0xFFFFFF, 20 + (screenWidth - imgTalk.getWidth()) / 2, screenHeight - 75, 160, 56);
                if (isKeyJustPressed(keySelect) == true)
                {
                    if (PagedText.isPageRevealed() == true)
                    {
                        if (PagedText.nextPage() == true)
                        {
                            PagedText.hasNextPage();
                        }
                        else if (dialogIndex < (lines.length - 1))
                        {
                            dialogIndex += 1;
                            PagedText.reset();
                        }
                        else
                        {
                            dialogPhase = 2;
                            scrollOffset = 0;
                        }
                    }
                    else
                    {
                        PagedText.revealAll();
                    }
                    clearInput();
                }
                break;
            case 2:
                if (isKeyJustPressed(keySelect) == true)
                {
                    clearInput();
                }
                // Slides down 30 px per frame; once scrollOffset * 30 exceeds the box height it is
                // placed at screenHeight, below the screen, and the dialog reports done.
                int dialogY2 = imgTalk.getHeight() - scrollOffset * 30 < 0 ? screenHeight : (screenHeight - imgTalk.getHeight() + scrollOffset * 30);
                g.drawImage(imgTalk, (screenWidth - imgTalk.getWidth()) / 2, dialogY2, 0);
                if (dialogY2 != screenHeight)
                {
                    scrollOffset += 1;
                }
                else
                {
                    dialogPhase = 0;
                    scrollOffset = 0;
                    dialogIndex = 0;
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * The bar image is clipped to 199 px times the share of 5000 ms left, so it shrinks from the
     * right: 2500 ms left shows 99 px.
     */
    private void drawTimerBar(Graphics g)
    {
        if (timerActive)
        {
            g.setClip(61, 0, (int) (199L * timerRemainMs / 5000), screenHeight);
            g.drawImage(imgLianjiBar, 61, 179, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    private boolean isStickEmpty()
    {
        System.out.println("stick=" + stickItems.size());
        if (stickItems.size() == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * A fixed level counts as cleared when every column counts 7 empty cells, meaning only null or
     * kind-0 cells remain.
     */
    private boolean isBoardCleared()
    {
        for (int col = 0; col < 6; col++)
        {
            if (countEmptyBelow(col) != 7)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the board for currentLevel from the fixed layouts, one per level number from 0 to 36,
     * where 0 is the lesson board. Each cell gets a new Scroller for its column, row and kind, and
     * the cursor starts at column 3 on that column's default run.
     */
    private void initBoard()
    {
        // Layouts are indexed [level][row][col]: 7 rows from top to bottom, 6 columns. A 0 becomes
        // a kind-0 block.
        int[][][] levels =
        {
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {7,5,4,4,4,4},
                {5,4,7,4,5,4},

                {5,7,7,7,4,4},
                {7,5,5,5,5,7},
                {7,7,7,7,7,7}
            },
            {
                {0,0,7,5,0,0},
                {0,0,7,5,0,0},
                {0,0,7,5,0,0},
                {0,0,7,5,0,0},
                {0,0,7,4,0,0},
                {0,0,7,4,0,0},
                {0,0,7,4,0,0}
            },
            {
                {0,0,4,8,0,0},
                {0,0,4,8,0,0},
                {0,0,4,8,0,0},
                {0,0,7,8,0,0},
                {0,0,7,5,0,0},
                {0,0,7,5,0,0},
                {0,0,7,5,0,0}
            },
            {
                {0,0,1,2,0,0},
                {0,0,2,2,0,0},
                {0,0,8,1,0,0},
                {0,0,8,1,0,0},
                {0,0,4,8,0,0},
                {0,0,4,4,0,0},
                {0,0,4,4,0,0}
            },
            {
                {0,0,7,7,0,0},
                {0,0,8,7,0,0},
                {0,0,2,7,0,0},
                {0,0,4,2,0,0},
                {0,0,4,2,0,0},
                {0,0,8,8,0,0},
                {0,0,7,4,0,0}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {5,7,7,7,5,7},
                {7,5,5,4,4,7},
                {7,7,5,4,7,5}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {5,4,5,5,7,4},
                {5,7,7,7,5,7},
                {4,7,4,5,4,4}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {4,5,7,7,4,7},
                {4,4,4,4,7,4},
                {7,5,5,4,7,7}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {4,7,7,7,7,4},
                {4,7,7,4,4,4},
                {4,5,4,5,5,4}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {4,5,7,7,4,4},
                {7,5,5,4,7,7},
                {4,7,4,4,5,7}
            },
            {
                {0,0,8,7,0,0},
                {0,0,5,7,0,0},
                {0,0,5,7,0,0},
                {0,0,4,4,0,0},
                {0,0,4,5,0,0},
                {0,0,7,8,0,0},
                {0,0,7,8,0,0}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {7,7,7,5,5,7},
                {7,5,5,4,4,5},
                {7,5,4,4,5,7}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {4,5,5,4,7,4},
                {5,4,4,5,7,5},
                {4,4,5,7,7,7}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {4,4,4,4,7,4},
                {4,7,7,7,5,4},
                {4,5,7,4,7,5}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {4,7,4,5,5,5},
                {4,4,4,4,5,7},
                {5,5,7,7,7,7}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {4,5,4,5,7,7},
                {4,7,7,4,4,5},
                {7,5,5,7,5,4}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {7,4,7,5,4,5},
                {7,4,7,5,4,5},
                {7,4,7,5,4,5},
                {7,7,7,5,5,5}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {4,7,7,7,5,5},
                {4,7,4,7,5,4},
                {4,7,7,7,5,5},
                {4,4,4,7,4,5}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {5,5,5,4,7,7},
                {5,4,4,4,7,7},
                {5,4,4,4,7,4},
                {5,5,5,4,4,4}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {4,4,7,4,7,5},
                {7,5,7,5,4,4},
                {7,5,5,4,7,5},
                {4,4,5,5,4,5}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {7,5,5,7,5,5},
                {4,7,7,7,7,7},
                {7,7,7,5,7,7},
                {7,4,5,4,7,7}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {7,7,5,7,4,7},
                {7,5,5,4,4,4},
                {7,5,5,5,5,5},
                {4,5,7,7,7,4}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {5,4,5,7,5,4},
                {4,4,7,4,7,5},
                {7,5,5,5,7,5},
                {5,7,4,7,5,4}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {4,5,4,4,7,5},
                {4,7,5,4,4,7},
                {7,4,4,5,4,5},
                {7,4,7,7,4,5}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {7,7,8,4,4,4},
                {7,5,8,8,8,4},
                {7,5,8,4,7,4},
                {8,4,4,5,5,7}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {4,4,4,5,8,7},
                {7,5,7,7,8,4},
                {4,5,8,7,4,4},
                {8,7,8,4,8,4}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {8,4,8,8,8,4},
                {8,7,5,8,5,4},
                {8,5,8,8,4,4},
                {7,7,4,4,8,4},
                {8,5,8,5,5,4}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {8,8,8,8,8,5},
                {5,4,4,5,7,5},
                {5,7,5,8,5,5},
                {7,7,5,5,5,8},
                {5,7,8,5,4,8}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {5,8,5,4,5,8},
                {4,8,8,7,8,5},
                {4,8,8,5,4,8},
                {5,8,5,5,4,8},
                {4,5,7,8,8,7}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {5,7,7,4,8,4},
                {8,7,8,4,7,8},
                {5,7,7,7,4,7},
                {7,4,4,8,8,7},
                {7,4,5,8,7,4}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {5,4,7,4,8,5},
                {5,4,5,7,8,7},
                {5,5,8,7,5,4},
                {7,4,5,7,5,4},
                {8,8,4,4,8,8}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {5,8,7,4,5,7},
                {4,4,7,8,4,5},
                {4,7,8,8,8,5},
                {4,4,8,5,4,8},
                {5,4,4,8,4,4}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {8,8,7,7,8,7},
                {7,7,5,4,8,4},
                {5,7,5,4,5,4},
                {8,5,8,4,7,5},
                {8,4,5,8,7,5}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {7,5,5,5,5,7},
                {7,5,8,4,4,4},
                {8,7,8,4,5,4},
                {8,7,8,5,5,7},
                {8,8,8,7,7,7}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {8,7,8,1,1,5},
                {4,8,1,1,8,1},
                {8,7,8,7,1,7},
                {7,1,1,1,4,7},
                {7,4,7,5,7,5}
            },
            {
                {0,0,0,0,0,0},
                {0,0,0,0,0,0},
                {8,7,4,8,1,7},
                {8,5,7,1,5,4},
                {4,1,5,7,7,5},
                {8,4,4,5,8,4},
                {4,5,7,4,4,8}
            },
            {
                {0,0,0,0,0,0},
                {4,8,4,4,4,8},
                {7,8,5,5,4,8},
                {5,4,5,1,8,1},
                {7,8,4,8,4,4},
                {1,7,7,5,5,4},
                {8,7,4,7,4,8}
            }
        };

        int[][] values = null;

        // Picks the layout whose index equals currentLevel.
        for (int level = 0; level < 37; level++)
        {
            if (currentLevel == level)
            {
                values = levels[level];
                break;
            }
        }

        for (int col = 0; col < 6; col++)
        {
            for (int row = 0; row < 7; row++)
            {
                // The layout is read as values[row][col] while board is [col][row], which turns
                // the written rows into board rows.
                board[col][row] = new Scroller(col, row, values[row][col]);
            }
        }

        cursorCol = 3;
        cursorRow = computeCursorRow(cursorCol);
    }

    /**
     * A selected button uses the top 65 px of imgMenuButton drawn 12 px higher, an unselected one
     * the 47 px below that. The label is cut from imgButtonLabel and drawn 28 px right of and 8 px
     * below x, y.
     */
    private void drawMenuButton(Graphics g, int x, int y, boolean selected, boolean mirrored, int srcX, int srcY, int width, int height)
    {
        if (selected == true)
        {
            drawRegionCentered(g, imgMenuButton, x, y - 12, 0, 0, imgMenuButton.getWidth(), 65, mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        }
        else
        {
            drawRegionCentered(g, imgMenuButton, x, y, 0, 65, imgMenuButton.getWidth(), 47, mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        }
        drawClipped(g, imgButtonLabel, x + 28, y + 8, srcX, srcY, width, height);
    }

    /**
     * Each switch through here records the state left in returnState, which keeps one level of
     * going back. Writing gameState directly skips this and keeps the older returnState.
     */
    private void changeState(int newState)
    {
        returnState = gameState;
        gameState = newState;
    }

    /**
     * Runs the music board in three phases: it drops in, waits for left (on) or right (off), and
     * rises out when a confirm or soft key is pressed, then returns to returnState. Input stays
     * locked while it moves.
     */
    private void drawMusicSetting(Graphics g)
    {
        int imgW = imgMusicBd.getWidth();
        int imgH = imgMusicBd.getHeight();
        int baseX = (screenWidth - imgW) / 2;
        int baseY = 0;
        switch (this.musicBoardPhase)
        {
            case 0:
                inputLockTicks = 10;
                musicBoardTick += 1;
                // The board falls with squared speed from fully above the screen: baseY = 4t² -
                // imgH. With a 140-px board the rest point is 50; t = 6 gives 4 and t = 7 gives
                // 56, so it snaps to 50 on the seventh frame.
                int val = musicBoardTick * musicBoardTick * 4 - imgH;
                if (val >= (screenHeight - imgH) / 2)
                {
                    baseY = (screenHeight - imgH) / 2;
                    musicBoardPhase = 1;
                    musicBoardTick = 0;
                }
                else
                {
                    baseY = val;
                }
                break;
            case 1:
                if (isKeyJustPressed(keyLeft))//是
                {
                    musicOn = true;
                    setMusic(musicOn);
                }
                if (isKeyJustPressed(keyRight))//否
                {
                    musicOn = false;
                    setMusic(musicOn);
                }
                // Any confirm or soft key starts the exit; setInputLock(0) drops the press so the
                // screen it returns to does not see it.
                if ((isKeyJustPressed(keySelect) || isKeyJustPressed(keySoftLeft) || isKeyJustPressed(keySoftRight)))
                {
                    musicBoardPhase = 2;
                    setInputLock(0);
                }
                baseY = (screenHeight - imgH) / 2;
                break;
            case 2:
                musicBoardTick += 1;
                inputLockTicks = 10;
                // Rises by 4t² from the rest point and goes back once fully above the top;
                // changeState(returnState) swaps the two states, leaving this one in returnState.
                baseY = (screenHeight - imgH) / 2 - musicBoardTick * musicBoardTick * 4;
                if (baseY + imgH < 0)
                {
                    musicBoardPhase = 0;
                    musicBoardTick = 0;
                    inputLockTicks = 0;
                    changeState(returnState);
                }
                break;
        }


        fillScreen(g, 0x312205);
        g.drawImage(imgMusicBd, baseX, baseY, 0);
        // The on and off marks appear only after the board has arrived: one near the board's left
        // side when music is on, one further right when it is off, each with a 41-px ring cut from
        // the lower part of imgMusicZi.
        if (musicBoardPhase != 0)
        {
            if (musicOn)
            {
                drawClipped(g, imgMusicZi, baseX + 30, baseY + 58, 0, 0, 28, 29);
                drawClipped(g, imgMusicZi, baseX + 30 - 7, baseY + 58 - 7, 0, 29, 41, 41);
            }
            else
            {
                drawClipped(g, imgMusicZi, baseX + 124, baseY + 57, 28, 0, 29, 29);
                drawClipped(g, imgMusicZi, baseX + 124 - 7, baseY + 57 - 7, 0, 29, 41, 41);
            }
            drawOutlinedText(g, "\u8fd4\u56de", screenWidth - font.stringWidth("\u8fd4\u56de") - 4, screenHeight - font.getHeight() - 4, 0x000000, 0xFFFFFF);
        }
    }

    /**
     * Starts a popup at the clear position, aimed at the middle of the gauge and carrying the
     * points; its sprite uses the shared star animation for its ending.
     */
    private void addScorePopup(int x, int y, int points)
    {
        ScorePopup item = new ScorePopup(x, y, fireX, fireY + imgFire.getHeight() / 2, points);
        item.item.setSheet(effectAnim);
        scorePopups.addElement(item);
    }

    /**
     * While a popup's age is at most its lifetime, its number is drawn at its current position,
     * and on the frame age equals lifetime its getScore is added to score. After that its star
     * animation plays at the gauge until finished, and the popup is removed. Returns true if any
     * popup was removed this frame.
     */
    private boolean updateScorePopups(Graphics g)
    {
        boolean result = false;
        for (int i = 0; i < scorePopups.size(); i++)
        {
            ScorePopup item = (ScorePopup) scorePopups.elementAt(i);
            if (item.age <= item.lifetime)
            {
                if (item.age == item.lifetime)
                {
                    score += item.getScore();

                }
                drawNumber(g, imgScoreDigits, item.value, item.getX(), item.getY(), 0);
            }
            else
            {
                item.item.draw(g, fireX, fireY + imgFire.getHeight() / 2, false,false);
                item.item.advance();
                if (item.item.isFinished() == true)
                {
                    // Stepping i back keeps the element that moved into this index from being
                    // skipped.
                    scorePopups.removeElementAt(i);
                    i--;
                    result = true;
                }
            }

            item.update();
        }

        return result;
    }

    /**
     * Shows the item count as a number and draws one small icon per item, up to six, along a
     * slanted column.
     */
    private void drawStickCount(Graphics g)
    {
        int count = stickItems.size();
        drawNumber(g, imgDigits, count, 249, 96, 0);
        if (count >= 1)
        {
            g.drawImage(imgStickItem, 235, 86, 0);
        }
        if (count >= 2)
        {
            g.drawImage(imgStickItem, 237, 78, 0);
        }
        if (count >= 3)
        {
            g.drawImage(imgStickItem, 239, 69, 0);
        }
        if (count >= 4)
        {
            g.drawImage(imgStickItem, 241, 60, 0);
        }
        if (count >= 5)
        {
            g.drawImage(imgStickItem, 244, 51, 0);
        }
        if (count >= 6)
        {
            g.drawImage(imgStickItem, 246, 42, 0);
        }
    }

    /**
     * Untimed modes draw a fixed sign; timed play shows whole seconds left.
     */
    private void drawCountdown(Graphics g)
    {
        if (untimed == true)
        {
            g.drawImage(imgWuqiong, 238, 24, 0);
        }
        else
        {
            // Held at 0 once time is up. Example: 12345 ms played gives (200000 - 12345) / 1000 =
            // 187.
            int timeLeft = timeLimitMs - elapsedMs > 0 ? (int) (timeLimitMs - elapsedMs) / 1000 : 0;

            drawNumber(g, imgDigits, timeLeft, 243, 24, 2);
        }
    }

    /**
     * Nothing is drawn while the trash is ready, at a count of 0 or below.
     */
    private void drawTrashBar(Graphics g)
    {
        if (trashCounter > 0)
        {
            int x = 236;
            int y = 145;
            // The clip shows trashCounter tenths of the bar from its top, so 5 shows the top half.
            g.setClip(x, y, imgTrashBar.getWidth(), imgTrashBar.getHeight() * trashCounter / 10);
            g.drawImage(imgTrashBar, x, y, 0);
            g.setClip(0, 0, screenWidth, screenHeight);

            if ((currentLevel != 98) && (currentLevel != 0))
            {
                g.drawImage(imgJinzhi, x - 6, y - 4, 0);
            }
        }
    }

    /**
     * Highlights the whole cursor column by drawing imgSelectBg from the top of the board.
     */
    private void drawCursor(Graphics g)
    {
        g.drawImage(imgSelectBg, cursorCol * cellWidth + boardX, boardY, 0);
    }

    /**
     * Removes clearCount items from the end of the stick, which is the run countStickRun found.
     */
    private void removeStickItems()
    {
        for (int i = 0; i < clearCount; i++)
        {
            stickItems.removeElementAt(stickItems.size() - 1);
        }
    }

    /**
     * The board is settled when no cell's posY is still above boardY + cellHeight * row. Once
     * settled, boardSettling is cleared, so state 0 stops polling and boardSettled keeps its last
     * value.
     */
    private boolean isBoardSettled()
    {
        boolean settled = true;
        for (int x = 0; x < 6; x++)
        {
            for (int y = 0; y < 7; y++)
            {
                if (board[x][y] != null && board[x][y].posY < boardY + cellHeight * board[x][y].row)
                {
                    settled = false;
                }
            }
        }
        if (settled)
        {
            boardSettling = false;
        }
        return settled;
    }

    /**
     * Moves every row down by rows and fills the top rows with new random items. Each moved
     * Scroller gets its new column and row, and new ones start at their own cell.
     */
    private void shiftBoardDown(int rows)
    {
        // Rows are copied from the bottom upward so each source row is read before it is
        // overwritten. Example: rows = 1 copies row 5 to 6, 4 to 5 and so on up to 0 to 1, then
        // row 0 is refilled.
        for (int y = 6; y >= rows; y--)
        {
            for (int x = 0; x < 6; x++)
            {
                board[x][y] = board[x][y - rows];
                System.out.println(x + "  " + y);
                if (board[x][y] != null)
                {
                    board[x][y].setColumn(x);
                    board[x][y].setRow(y);
                }
            }
        }

        for (int x = 0; x < 6; x++)
        {
            for (int y = 0; y < rows; y++)
            {
                board[x][y] = new Scroller(x, y, randomItem());
            }
        }
    }

    /**
     * Number of completely empty rows at the bottom. Nulls are counted row by row from row 6, and
     * the count is divided by 6 at the first non-null cell, so a partly empty row rounds down.
     * Example: 2 nulls then an item give 0; 6 nulls then an item give 1. An all-null board returns
     * 0. This also clears pickedUp, so the post-pickup block in state 0 runs once per pickup.
     */
    private int countEmptyRows()
    {
        int count = 0;
        pickedUp = false;
        for (int y = 6; y >= 0; y--)
        {
            for (int x = 0; x < 6; x++)
            {
                if (board[x][y] != null)
                {
                    return count / 6;
                }
                count++;
            }
        }
        return 0;
    }

    /**
     * Draws the clear burst centred on the cursor column at dropRow, one animation step per frame,
     * and ends the effect when the sprite finishes.
     */
    private void drawEffect(Graphics g)
    {
        effectSprite.draw(g, cursorCol * cellWidth + boardX + cellWidth / 2, dropRow * cellHeight + boardY + cellHeight / 2, false, false);
        effectSprite.advance();
        if (effectSprite.isFinished() == true)
        {
            effectSprite.setOverrideFrame(-1);
            effectActive = false;
        }
    }

    /**
     * Length of the run of equal kinds at the end of stickItems, i.e. the items added last. An
     * empty or one-item stick returns 1.
     */
    private int countStickRun()
    {
        int count = 1;
        for (int i = stickItems.size() - 1; i > 0; i--)
        {
            Scroller cur = (Scroller) stickItems.elementAt(i);
            Scroller prev = (Scroller) stickItems.elementAt(i - 1);
            if (cur.kind == prev.kind)
            {
                count++;
            }
            else
            {
                break;
            }
        }
        return count;
    }

    /**
     * Counts null or kind-0 cells from row 6 upward, stopping at the first real item. A result of
     * 7 means the column has nothing to pick.
     */
    private int countEmptyBelow(int col)
    {
        int count = 0;
        for (int y = 6; y >= 0; y--)
        {
            if (board[col][y] == null || (board[col][y].kind == 0))
                count++;
            else
            {
                break;
            }
        }
        return count;
    }

    /**
     * Returns the top row of the run of equal kinds that starts at the lowest filled cell of col,
     * so a pickup takes the whole matching run by default. It scans upward from row 6 and skips
     * null and kind-0 cells. Example: rows 4..6 = C, A, A gives 5; rows 4..6 = A, A, B gives 6. A
     * column that is empty, or one kind all the way up, gives 0.
     */
    private int computeCursorRow(int col)
    {
        int pos = 1;
        for (int y = 6; y > 0; y--)
        {
            if (board[col][y] == null || (board[col][y].kind == 0))
            {
                pos++;
                continue;
            }
            if (board[col][y].kind != board[col][y - 1].kind)
            {
                return 7 - pos;
            }

            pos++;
        }

        return 7 - pos;
    }

    /**
     * The selection frame is drawn 4 px up and left of the cursor cell, and only over a real item.
     */
    private void drawSelection(Graphics g)
    {
        if (board[cursorCol][cursorRow] != null && (board[cursorCol][cursorRow].kind != 0))
        {
            g.drawImage(imgSelect, boardX + cellWidth * cursorCol - 4, boardY + cellHeight * cursorRow - 4, 0);
        }
    }

    /**
     * Fills all 42 cells with random kinds for modes 98 and 99 and places the cursor as initBoard
     * does.
     */
    private void fillBoard()
    {
        for (int col = 0; col < 6; col++)
        {
            for (int row = 0; row < 7; row++)
            {
                board[col][row] = new Scroller(col, row, randomItem());
            }
        }
        cursorCol = 3;
        cursorRow = computeCursorRow(cursorCol);
    }

    /**
     * Kinds run from 1 to range, where range is level + 4 held at most 7: level 0 gives 1 to 4 and
     * level 3 or more gives 1 to 7. Shifting right by one clears the sign bit, so the remainder is
     * never negative.
     */
    private int randomItem()
    {
        int range = level + 4 > 9 ? 9 : (level + 4);
        if (range > 7)
        {
            range = 7;
        }

        return ((random.nextInt() >>> 1) % range) + 1;
    }

    /**
     * Moves the cells from row down to the column's lowest item onto the end of stickItems, top
     * cell first, and sets them to null on the board. The count is taken before any cell is
     * cleared. Example: row 4 in a full column moves rows 4, 5 and 6, so row 6's item ends up
     * newest.
     */
    private void moveColumnToStick(int col, int row)
    {
        Scroller[] items = new Scroller[7 - row - countEmptyBelow(col)];
        for (int i = 0; i < items.length; i++)
        {
            stickItems.addElement(board[col][row + i]);
            board[col][row + i] = null;
        }
    }

    private void noopLevelHook()
    {
    }

    /**
     * Points rise by 50 for each extra item: 3 give 100, up to 9 giving 400, and other counts give
     * 0. During the combo window a tenth is added, so 4 items give 165. The points reach score
     * later, when the popup lands.
     */
    private void addLevelScore(int count)
    {
        int data = 0;
        switch (count)
        {
            case 3:
                data = 100;
                break;
            case 4:
                data = 150;
                break;
            case 5:
                data = 200;
                break;
            case 6:
                data = 250;
                break;
            case 7:
                data = 300;
                break;
            case 8:
                data = 350;
                break;
            case 9:
                data = 400;
                break;
        }
        addScorePopup(cursorCol * cellWidth + boardX, dropRow * cellHeight + boardY, timerActive ? (data + data / 10) : data);
        System.out.println("SCORE=" + score);
    }

    /**
     * The gauge fills from the bottom in proportion to progress within the current level:
     * gaugeHeight = (score - 20000 * level) * height / 20000, so 10000 points into a level with a
     * 100-px image shows the lower 50 px.
     */
    private void drawScoreGauge(Graphics g)
    {
        if (fireX == 0)
        {
            fireX = screenWidth - imgFire.getWidth();
            fireY = 160;
        }
        int gaugeWidth = imgFire.getWidth();
        int gaugeHeight = (score - levelScoreStep * level) * imgFire.getHeight() / levelScoreStep;
        g.setClip(fireX, fireY + (imgFire.getHeight() - gaugeHeight), gaugeWidth, gaugeHeight);
        g.drawImage(imgFire, fireX, fireY, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Raises level and starts the level-up banner; frameDeltaMs is set to 0 for the rest of this
     * frame.
     */
    private void advanceLevel(Graphics g)
    {
        level += 1;
        bonusFlag = true;
        frameDeltaMs = 0;
        bonusTick = 0;
        bonusPhase = 0;
    }

    /**
     * Locks input for 100 frames on every call, so keys stay ignored until the banner's last phase
     * releases them.
     */
    private void drawLevelUp(Graphics g)
    {
        inputLockTicks = 100;
        int slideY = 0;
        int slideX = 0;
        switch (bonusPhase)
        {
            case 0:
                bonusTick += 1;
                slideX = (screenWidth - imgLevelUp.getWidth()) / 2;
                // Falls with 3t² until it reaches the centre, then holds for 11 frames.
                slideY = bonusTick * bonusTick * 3 > ((screenHeight - imgLevelUp.getHeight()) / 2) ? ((screenHeight - imgLevelUp.getHeight()) / 2) : bonusTick * bonusTick * 3;
                if (slideY == (screenHeight - imgLevelUp.getHeight()) / 2)
                {
                    bonusPhase = 1;
                    bonusTick = 0;
                }
                break;
            case 1:
                bonusTick += 1;
                slideX = (screenWidth - imgLevelUp.getWidth()) / 2;
                slideY = (screenHeight - imgLevelUp.getHeight()) / 2;
                if (bonusTick > 10)
                {
                    bonusPhase = 2;
                    bonusTick = 0;
                }
                break;
            case 2:
                bonusTick += 1;
                slideX = (screenWidth - imgLevelUp.getWidth()) / 2;
                // Flies off along y = centre + 7t - 2t², dipping for two frames and then rising.
                // With a 60-px image centred at 90 it is gone at t = 11, where y is -75.
                slideY = bonusTick * 7 + ((screenHeight - imgLevelUp.getHeight()) / 2) - bonusTick * bonusTick * 2;
                if (slideY + imgLevelUp.getHeight() < 0)
                {
                    bonusPhase = 0;
                    bonusTick = 0;
                    bonusFlag = false;
                    inputLockTicks = 0;
                    frameDeltaMs = frameDelayMs;
                }
                break;
        }

        g.drawImage(imgLevelUp, slideX, slideY, 0);
    }

    private void noopDraw(Graphics g)
    {
    }

    /**
     * Animates and draws the stick in the cursor column. Phase 0 jabs 2 px up for one frame and
     * holds for two more; phase 1 slides down by (7 - dropRow) * cellHeight / 4 more each frame
     * until the top reaches boardY + 7 * cellHeight + 25, so a pickup from row 4 adds 18 px a
     * frame and takes 5 frames; phase 2 wobbles there.
     */
    private void drawStick(Graphics g)
    {
        switch (dropPhase)
        {
            case 0:
                if (dropTick == 0)
                {
                    stickY = boardY + dropRow * cellHeight + 10 - 2;
                }
                else
                {
                    stickY = boardY + dropRow * cellHeight + 10;
                }
                dropTick++;
                if (dropTick > 2)
                {
                    dropTick = 0;
                    dropPhase = 1;
                }
                break;
            case 1:
                dropTick += (7 - dropRow) * cellHeight / 4;
                stickY = boardY + dropRow * cellHeight + 25 + dropTick;
                if (stickY > boardY + 7 * cellHeight + 25)
                {
                    stickY = boardY + 7 * cellHeight + 25;
                    dropPhase = 2;
                    dropTick = 0;
                }
                break;
            case 2:
                if (!bonusFlag)
                {
                    // dropTick walks one step per frame and turns back once past 5, so the stick
                    // bobs between -6 and 6 px.
                    dropTick += wobbleDir;
                    if (Math.abs(dropTick) > 5)
                    {
                        wobbleDir = -wobbleDir;
                    }
                }
                stickY = boardY + 7 * cellHeight + 25 + dropTick;
                break;
        }
        // With an empty stick the shaft is tiled from stickY in 46-px pieces until past the
        // bottom, and the tip goes 10 px above. With items, the newest item is drawn at stickY and
        // each older one cellHeight * 3 / 4 (18 px) lower, and the shaft starts below the last
        // item.
        int i = 0;
        if (stickItems.size() == 0)
        {
            do
            {
                drawClipped(g, imgStickCell, boardX + cursorCol * cellWidth + cellWidth / 2 - imgStickCell.getWidth() / 2, stickY + i * 46, 0, 12, 5, 46);
                i++;
            }
            while (stickY + i * 46 < screenHeight);
            drawClipped(g, imgStickCell, boardX + cursorCol * cellWidth + cellWidth / 2 - imgStickCell.getWidth() / 2, stickY - 10, 0, 0, 5, 12);
        }
        else
        {
            drawClipped(g, imgStickCell, boardX + cursorCol * cellWidth + cellWidth / 2 - imgStickCell.getWidth() / 2, stickY - 10, 0, 0, 5, 12);
            for (int j = stickItems.size() - 1; j >= 0; j--)
            {
                Scroller element = (Scroller) stickItems.elementAt(j);
                itemSprites[element.kind - 1].draw(g, boardX + cellWidth * cursorCol + cellWidth / 2 + 2, stickY + (stickItems.size() - j - 1) * cellHeight * 3 / 4, false,false);
            }
            do
            {
                drawClipped(g, imgStickCell, boardX + cursorCol * cellWidth + cellWidth / 2 - imgStickCell.getWidth() / 2, stickItems.size() * cellHeight * 3 / 4 + stickY + i * 46, 0, 12, 5, 46);
                i++;
            }
            while (stickItems.size() * cellHeight * 3 / 4 + stickY + i * 46 < screenHeight);
        }
    }

    /**
     * Draws each non-null cell at the position its Scroller reports through getCenterX and stepY.
     */
    private void drawBoard(Graphics g)
    {
        for (int col = 0; col < 6; col++)
        {
            for (int row = 0; row < 7; row++)
            {
                if (board[col][row] != null)
                {
                    if (board[col][row].kind >= 1)
                    {
                        // Kind n uses itemSprites[n - 1]; kind 0 draws imgBlock.
                        itemSprites[board[col][row].kind - 1].draw(g, board[col][row].getCenterX() + 2, board[col][row].stepY(), false,false);
                    }
                    else
                    {
                        g.drawImage(imgBlock, board[col][row].getCenterX() - cellWidth / 2, board[col][row].stepY(), 0);
                    }
                }
            }
        }
    }

    private void drawBackground(Graphics g)
    {
        g.drawImage(imgBackground, 0, 0, 0);
    }

    /**
     * Loads one group of images on each fifth step from 5 to 60, the item animations at 65 and the
     * burst effect at 70, and at 99 opens level 1 and reads the saved record. The null checks keep
     * a group from loading twice. The item animations use imgFrame from step 5 and the effect uses
     * imgStar from step 15, so those steps must come first.
     */
    private void loadImages(int step)
    {
        try
        {
            if (step == 5 && imgFrame == null)
            {
                imgFrame = Image.createImage("/f.png");
                imgStickCell = Image.createImage("/z.png");
                imgJinzhi = Image.createImage("/jinzhi.png");
            }
            if (step == 10 && imgSelect == null)
            {
                imgSelect = Image.createImage("/sel.png");
                imgBackground = Image.createImage("/gamebg.png");
                imgLianjiBar = Image.createImage("/lianji_bar.png");
            }
            if (step == 15 && imgStar == null)
            {
                imgStar = Image.createImage("/star.png");
                imgSelectBg = Image.createImage("/selbg.png");
                imgTalk = Image.createImage("/talk.png");
            }
            if (step == 20 && imgTrashBar == null)
            {
                imgTrashBar = Image.createImage("/tong.png");
                imgDigits = Image.createImage("/num1.png");
            }
            if (step == 25 && imgScoreDigits == null)
            {
                imgScoreDigits = Image.createImage("/num3.png");
                imgJiao = Image.createImage("/jiao.png");
            }
            if (step == 30 && imgFire == null)
            {
                imgFire = Image.createImage("/fire.png");
                imgTopScore = Image.createImage("/topscore.png");
            }
            if (step == 35 && imgScoreBg == null)
            {
                imgScoreBg = Image.createImage("/score.png");
                imgLevelUp = Image.createImage("/levelup.png");
                imgWin = Image.createImage("/win.png");
            }
            if (step == 40 && imgStickItem == null)
            {
                imgStickItem = Image.createImage("/itemOnStick.png");
                imgMusicBd = Image.createImage("/musicset_bd.png");
                imgTopMark = Image.createImage("/top.png");
            }
            if (step == 45 && imgMusicZi == null)
            {
                imgMusicZi = Image.createImage("/musicset_zi.png");
                imgMenuButton = Image.createImage("/menu_yumi.png");
                imgSys = Image.createImage("/sys.png");
            }
            if (step == 50 && imgButtonLabel == null)
            {
                imgButtonLabel = Image.createImage("/menu_zi.png");
                imgMenuBg = Image.createImage("/menu_bg.png");
            }
            if (step == 55 && imgLevelStar == null)
            {
                imgLevelStar = Image.createImage("/sel_level_star.png");
                imgArrow = Image.createImage("/arrow.png");
            }
            if (step == 60 && imgWuqiong == null)
            {
                imgWuqiong = Image.createImage("/wuqiong.png");
                imgBlock = Image.createImage("/block.png");
                imgPkeyPic = Image.createImage("/pkey_pic.png");
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        if (step == 65 && itemSprites[0] == null)
        {
            // Nine animations from the same file, one per item kind; setFrame(i) picks the look
            // for kind i + 1.
            for (int i = 0; i < 9; i++)
            {
                try
                {
                    itemAnims[i] = new Animation();
                    itemAnims[i].load("/f.anim", imgFrame);
                }
                catch (IOException ex1)
                {
                    ex1.printStackTrace();
                }

                itemSprites[i] = new MenuItem();
                itemSprites[i].setSheet(itemAnims[i]);
                itemSprites[i].setFrame(i);
            }
        }

        if (step == 70 && effectSprite == null)
        {
            try
            {
                effectSprite = new MenuItem();
                effectAnim = new Animation();
                effectAnim.load("/star.anim", imgStar);
            }
            catch (IOException ex2)
            {
                ex2.printStackTrace();
            }
            effectSprite.setSheet(effectAnim);
            effectSprite.setFrame(0);
        }
        if (step == 99)
        {
            // Level 1 is opened before the record is read; a stored record then replaces all 36
            // flags.
            levelCleared[0] = true;
            loadRecords();
        }
    }

    public void exitGame()
    {
        try
        {
            MyMIDlet.instance.destroyApp(true);
        }
        catch (MIDletStateChangeException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Starts in the music prompt state, creates the music player and starts the loop thread at
     * once; the loop does nothing until showNotify clears paused.
     */
    public GameCanvas()
    {
        setFullScreenMode(true);
        this.self = this;
        this.gameState = stateMusicPrompt;
        this.bgm = new BgmPlayer("panda1.mid");
        new Thread(this).start();

        lineHeight = font.getHeight();
    }

    /**
     * Returns a copy with delta added to each pixel's packed ARGB value, except pixels exactly
     * 0x00FFFFFF, which are copied as they are. The addition works on the whole int, so a carry
     * out of one channel moves into the next. If getRGB throws, the buffer stays zero and the
     * result is fully transparent.
     */
    private Image tintImage(Image imgColor, int delta)
    {
        int width = imgColor.getWidth();
        int height = imgColor.getHeight();
        int[] rgb = new int[width * height];
        int[] tmp = new int[width * height];
        try
        {
            imgColor.getRGB(rgb, 0, width, 0, 0, width, height);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        for (int i = 0; i < width * height; i++)
        {
            if (rgb[i] == 16777215)
            {
                tmp[i] = rgb[i];
            }
            else
            {
                tmp[i] = rgb[i] + delta;
            }
        }
        Image img = Image.createRGBImage(tmp, width, height, true);
        return img;
    }

    /**
     * All per-frame updates happen inside this call, so game speed follows the repaint rate that
     * gameLoop sets.
     */
    protected void paint(Graphics g)
    {
        renderFrame(g);
    }

    /**
     * Body of the loop thread: refreshes the font and lineHeight, then stays in gameLoop until
     * quitFlag is 99.
     */
    public void run()
    {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        Thread.yield();
        gameLoop();
    }

    /**
     * Saves the state and the music choice and silences it; state 15 then waits for any key.
     * returnState is left alone, so the paused screen's back key still leads back. The guard stops
     * a second hide from overwriting pausedState and savedMusicOn with paused values.
     */
    public void pauseGame()
    {
        this.paused = true;
        if (gameState != statePaused)
        {
            pausedState = gameState;
            gameState = statePaused;
            this.savedMusicOn = this.musicOn;
            this.musicOn = false;
            setMusic(this.musicOn);
        }
    }

    /**
     * Each pass while not paused lowers the input lock, asks for a repaint and then spins with
     * yield until frameDelayMs has passed since the frame began; the delay >= 0 test ends the wait
     * if the clock jumps backward. When quitFlag becomes 99 the loop ends and the MIDlet is
     * destroyed.
     */
    private void gameLoop()
    {
        long delay;
        while (this.quitFlag != 99)
        {
            Thread.yield();
            if (!this.paused)
            {
                if (inputLockTicks > 0)
                {
                    inputLockTicks--;
                }
                this.frameStartMs = System.currentTimeMillis();
                repaint();
                if (this.skipFrameDelay == false)
                {
                    do
                    {
                        Thread.yield();
                    }
                    while (((delay = System.currentTimeMillis() - this.frameStartMs) < this.frameDelayMs) && (delay >= 0));
                }
            }
        }
        try
        {
            MyMIDlet.instance.destroyApp(true);
        }
        catch (MIDletStateChangeException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the clip to the full screen first, so a clip left by earlier drawing cannot limit the
     * fill.
     */
    public void fillScreen(Graphics g, int color)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the clipWidth x clipHeight region at (clipX, clipY) of img with its top-left at (x,
     * y), by clipping to the target rectangle and shifting the whole image. The clip is reset to
     * the full screen afterwards.
     */
    public void drawClipped(Graphics g, Image img, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight)
    {
        g.setClip(x, y, clipWidth, clipHeight);
        g.drawImage(img, x - clipX, y - clipY, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * An x or y of 999 centres the image on that axis, and a srcX or srcY of -1 means the image's
     * width or height. The shift applies after the subtraction, so a 100-px image on a 320-px
     * screen gives x = 110.
     */
    public static void drawRegionCentered(Graphics g, Image img, int x, int y, int srcX, int srcY, int srcW, int srcH, int transform)
    {
        if (x == 999)
        {
            x = screenWidth - img.getWidth() >> 1;
        }
        if (y == 999)
        {
            y = screenHeight - img.getHeight() >> 1;
        }
        if (srcX == -1)
        {
            srcX = img.getWidth();
        }
        if (srcY == -1)
        {
            srcY = img.getHeight();
        }
        g.drawRegion(img, srcX, srcY, srcW, srcH, transform, x, y, 0);
    }

    /**
     * Draws a non-negative value from a strip of ten equal glyphs, 0 to 9 from the left, one
     * clipped glyph per digit, starting from the last digit. Align 0 starts at x and align 2
     * centres on x, and zero still gets one digit. Example: 305 with 12-px glyphs and align 2 at x
     * 160 puts 3, 0 and 5 at 142, 154 and 166.
     */
    public void drawNumber(Graphics g, Image digits, int value, int x, int y, int align)
    {
        int digitWidth = digits.getWidth() / 10;
        int digitHeight = digits.getHeight();
        int temp = value;
        int digitCount = 0;
        int n = 0;
        do
        {
            temp /= 10;
            digitCount++;
        }
        while (temp > 0);
        n = digitCount;
        while (n > 0)
        {
            switch (align)
            {
                case 0:
                    g.setClip(x + (n - 1) * digitWidth, y, digitWidth, digitHeight);
                    // Shifting the strip left by the digit times the glyph width puts that digit's
                    // glyph under the clip.
                    g.drawImage(digits, x + (n - 1 - value % 10) * digitWidth, y, 0);
                    break;
                case 1:
                    g.setClip(x - (digitCount - n + 1) * digitWidth, y, digitWidth, digitHeight);
                    g.drawImage(digits, x - (digitCount - n + 1 - value % 10) * digitWidth, y, 0);
                    break;
                case 2:
                    g.setClip(x + (n - 1) * digitWidth - digitCount * digitWidth / 2, y, digitWidth, digitHeight);
                    g.drawImage(digits, x + (n - 1 - value % 10) * digitWidth - digitCount * digitWidth / 2, y, 0);
                    break;
                default:
                    g.setClip(x + (n - 1) * digitWidth, y, digitWidth, digitHeight);
                    g.drawImage(digits, x + (n - 1 - value % 10) * digitWidth, y, 0);
            }
            value /= 10;

            n--;
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the text four times, one pixel left, right, up and down, in outlineColor, then once in
     * fillColor on top.
     */
    private void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int fillColor)
    {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x, y - 1, 0);
        g.drawString(text, x, y + 1, 0);
        g.setColor(fillColor);
        g.drawString(text, x, y, 0);
    }

    /**
     * Writes one record: 36 cleared flags, three best scores for each endless mode, then
     * soundEnabled, 61 bytes through DataOutputStream. loadRecords reads the same order, so both
     * must change together. Errors are dropped without a message.
     */
    public static void saveRecords()
    {
        byte[] rec = null;

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i <= 35; i++)
            {
                dos.writeBoolean(levelCleared[i]);
            }
            dos.writeInt(bestScoreNormal[0]);
            dos.writeInt(bestScoreNormal[1]);
            dos.writeInt(bestScoreNormal[2]);
            dos.writeInt(bestScoreHard[0]);
            dos.writeInt(bestScoreHard[1]);
            dos.writeInt(bestScoreHard[2]);
            dos.writeBoolean(soundEnabled);
            rec = baos.toByteArray();
            baos.close();
        }
        catch (Exception e)
        {
        }
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore("game0", true);
            if (store.getNumRecords() > 0)
            {
                // In RMS the first record added to a store gets id 1, which is the id overwritten
                // here.
                store.setRecord(1, rec, 0, rec.length);
            }
            else
            {
                store.addRecord(rec, 0, rec.length);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                store.closeRecordStore();
            }
            catch (Exception e2)
            {
            }
        }
    }

    /**
     * Reads record 1 in the order saveRecords writes it and returns true. An empty store or any
     * error returns false, and fields read before an error keep their new values. Opening with
     * true creates the store if it does not exist.
     */
    public boolean loadRecords()
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore("game0", true);
            if (store.getNumRecords() > 0)
            {
                byte[] rec = store.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                DataInputStream dis = new DataInputStream(bais);
                for (int i = 0; i <= 35; i++)
                {
                    levelCleared[i] = dis.readBoolean();
                }
                bestScoreNormal[0] = dis.readInt();
                bestScoreNormal[1] = dis.readInt();
                bestScoreNormal[2] = dis.readInt();
                bestScoreHard[0] = dis.readInt();
                bestScoreHard[1] = dis.readInt();
                bestScoreHard[2] = dis.readInt();
                soundEnabled = dis.readBoolean();
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            try
            {
                store.closeRecordStore();
            }
            catch (Exception e2)
            {
            }
        }
    }

    /**
     * Called when the canvas leaves the screen; pauseGame stops the loop's repaints and mutes the
     * music.
     */
    protected void hideNotify()
    {
        pauseGame();
    }

    /**
     * Lets gameLoop run again; if pauseGame ran, state 15 shows until a key is pressed.
     */
    protected void showNotify()
    {
        this.paused = false;
    }
}
