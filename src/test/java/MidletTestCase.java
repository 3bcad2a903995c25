import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator, once per JVM (each test class gets its own), then
 * holds the game loop and steps the frames itself: a frame is what gameLoop does, one input lock
 * tick down and a paint, here into an offscreen 320x240 image.
 */
public abstract class MidletTestCase {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int NINE = '9';

    static GameCanvas game;
    static Image image;
    static Graphics screen;

    @BeforeClass
    public static void startMidlet() throws Exception {
        if (game != null) {
            return;
        }
        Headless.main(new String[] {"--appclassloader", "system", "MyMIDlet"});
        while (MyMIDlet.instance == null || MyMIDlet.instance.canvas == null || MyMIDlet.instance.canvas.paused) {
            Thread.sleep(20);
        }
        game = MyMIDlet.instance.canvas;
        holdLoop();
        image = Image.createImage(320, 240);
        screen = image.getGraphics();
    }

    /** Stops the game loop's own frames, and lets the one it may have asked for pass. */
    static void holdLoop() throws InterruptedException {
        game.paused = true;
        Thread.sleep(200);
    }

    static void frame() {
        if (GameCanvas.inputLockTicks > 0) {
            GameCanvas.inputLockTicks--;
        }
        game.paint(screen);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Presses a key for one frame, releases it, and lets one more frame pass. */
    static void press(int key) {
        game.keyPressed(key);
        frame();
        game.keyReleased(key);
        frame();
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /**
     * Brings the game to the main menu with its cursors at the top: through the start the first
     * time (music off), later through the system menu's "main menu" item, which ends the round.
     */
    static void openMainMenu() {
        GameCanvas.setInputLock(0);
        if (game.gameState == -2) {
            press(SOFT_RIGHT);
            while (game.gameState == -1) {
                frame();
            }
            press(SELECT);
        } else {
            game.gameState = 8;
            game.chosenMenuItem = 5;
            frame();
        }
        game.menuIndex = game.menuChoice = game.menuCursor = 0;
    }

    /** From the main menu: item n of the mode menu, then the frames the board takes to settle. */
    static void startMode(int item) {
        openMainMenu();
        press(SELECT);
        press(DOWN, item);
        press(SELECT);
        frames(20);
    }

    /** Select slides the music setting out; then the frames until it has gone. */
    static void leaveMusicSetting() {
        press(SELECT);
        for (int i = 0; i < 20 && game.gameState == 4; i++) {
            frame();
        }
    }

    /** Lays out the board from rows given top to bottom: '.' empty, '#' a block, '1'-'9' an item. */
    static void setBoard(String[] rows) {
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 6; col++) {
                char c = rows[row].charAt(col);
                game.board[col][row] = c == '.' ? null : new Scroller(col, row, c == '#' ? 0 : c - '0');
            }
        }
    }

    /** Moves the cursor onto col from its neighbour, so the game picks the cursor row itself. */
    static void aim(int col) {
        game.cursorCol = col == 0 ? 1 : col - 1;
        press(col == 0 ? LEFT : RIGHT);
        frames(3);
    }

    /** Picks at the cursor and lets the stick's jab and the clear that follows run. */
    static void pick() {
        press(SELECT);
        frames(4);
    }

    static String stick() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < game.stickItems.size(); i++) {
            s.append(((Scroller) game.stickItems.elementAt(i)).kind);
        }
        return s.toString();
    }

    /** Pixels of colour rgb in the rectangle of the last frame. */
    static int countColour(int x, int y, int w, int h, int rgb) {
        int[] px = new int[w * h];
        image.getRGB(px, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) == rgb) {
                n++;
            }
        }
        return n;
    }
}
