import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames cut from one sheet image and the sequences that show them. A .anim file holds lines of
 * comma-separated numbers: the frame count, then one line per frame with its rectangle in the
 * sheet and its offset from the draw point (x,y,w,h,offsetX,offsetY); then the sequence count,
 * then one line per sequence with frame and tick pairs, each frame held for that many ticks.
 */
public class Animation {

    public Image image;
    private int[][] frames;
    private int[][] sequences;
    private int[] lengths;

    public Animation() {
    }

    public void load(String resource, Image sheet) throws IOException {
        image = sheet;
        InputStream in = getClass().getResourceAsStream(resource);
        if (in == null) {
            throw new IOException(resource);
        }
        StringBuffer text = new StringBuffer();
        int ch;
        while ((ch = in.read()) != -1) {
            text.append((char) ch);
        }
        in.close();
        String[] lines = PagedText.splitString(text.toString().trim(), "\n");
        int line = 0;
        frames = new int[Integer.parseInt(lines[line++].trim())][];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = parseNumbers(lines[line++]);
        }
        sequences = new int[Integer.parseInt(lines[line++].trim())][];
        lengths = new int[sequences.length];
        for (int i = 0; i < sequences.length; i++) {
            sequences[i] = parseNumbers(lines[line++]);
            for (int j = 1; j < sequences[i].length; j += 2) {
                lengths[i] += sequences[i][j];
            }
        }
    }

    private static int[] parseNumbers(String line) {
        String[] parts = PagedText.splitString(line.trim(), ",");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i].trim());
        }
        return numbers;
    }

    public void setImages(Image[] imgs) {
        image = imgs[0];
    }

    /**
     * The frame that sequence shows at tick; past its end, the last frame.
     */
    public int resolveFrame(int sequence, int tick) {
        int[] seq = sequences[sequence];
        for (int i = 0; i < seq.length; i += 2) {
            tick -= seq[i + 1];
            if (tick < 0) {
                return seq[i];
            }
        }
        return seq[seq.length - 2];
    }

    /**
     * One tick on for state {resolved frame, sequence, tick, loop count}. At the end of the
     * sequence a loop is counted, and it starts over when looping, else stays on its last tick.
     * Returns true on the tick a pass ends.
     */
    public boolean update(int[] state, boolean looping) {
        boolean ended = false;
        state[2]++;
        if (state[2] >= lengths[state[1]]) {
            ended = true;
            state[3]++;
            state[2] = looping ? 0 : lengths[state[1]] - 1;
        }
        state[0] = resolveFrame(state[1], state[2]);
        return ended;
    }

    public void drawFrame(Graphics g, Image img, int x, int y, int frame, boolean flipX, boolean flipY) {
        int[] f = frames[frame];
        int transform = Sprite.TRANS_NONE;
        if (flipX && flipY) {
            transform = Sprite.TRANS_ROT180;
        } else if (flipX) {
            transform = Sprite.TRANS_MIRROR;
        } else if (flipY) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        }
        g.drawRegion(img, f[0], f[1], f[2], f[3], transform, x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
    }

    public int[] getFrameLengths() {
        return lengths;
    }
}
