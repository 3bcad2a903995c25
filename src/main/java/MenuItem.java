/*
 * Wraps an Animation sheet with per-item playback state so it can be advanced and drawn as a
 * sprite or menu entry. A set-frame call resets the state array and has the sheet resolve the
 * first displayed frame. advance() then hands that array to the sheet each tick and records
 * whether playback finished. Drawing uses the resolved frame unless an override is set, and draws
 * nothing while hidden.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem {

    public boolean isSelected() { 
        return selected; 
    }
    public void setSelected(boolean s) { 
        selected = s; 
    }
    public boolean isHidden() { 
        return hidden; 
    }

    /**
     * Any nonzero byte hides the item; only 0 shows it.
     */
    public void setHidden(byte h) { 
        hidden = (h != 0); 
    }

    public MenuItem() {
    }

    public MenuItem(Animation anim, Image images[]) {
        setSheet(anim);
        anim.setImages(images);
    }

    public MenuItem(Animation anim) {
        setSheet(anim);
    }

    /**
     * Assigns the image on the passed Animation object itself, so every holder of that sheet draws
     * from sub afterwards.
     */
    public MenuItem(Animation anim, Image sub) {
        setSheet(anim);
        sheet.image = sub;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Restarts only when force is set or the frame differs, so repeated calls with the same frame
     * keep playing instead of rewinding; unlike setFrame, the caller picks looping.
     */
    public void setFrameForced(int frame, boolean force, boolean loop) {
        if ((force | frame != frameState[1])) {
            frameState[1] = frame;
            frameState[3] = frameState[2] = 0;
            frameState[0] = sheet.resolveFrame(frameState[1], frameState[2]);
            finished = false;
            overrideFrame = -1;
            looping = loop;
        }
    }

    /**
     * Always restarts: slot 1 takes the frame, slots 2 and 3 are zeroed, and slot 0 is the sheet's
     * resolved frame for tick 0.
     */
    public void setFrame(int frameIndex) {
        frameState[1] = frameIndex;
        frameState[3] = frameState[2] = 0;
        frameState[0] = sheet.resolveFrame(frameState[1], frameState[2]);
        finished = false;
        overrideFrame = -1;
        looping = true;
    }

    public void setFrameIfChanged(int frameIndex, boolean force) {
        // Returns early only when force is true and the frame is unchanged; with force false the
        // state is reset even for the same frame.
        if (force && frameState[1] == frameIndex) {
            return;
        }
        frameState[1] = frameIndex;
        frameState[3] = frameState[2] = 0;
        frameState[0] = sheet.resolveFrame(frameState[1], frameState[2]);
        finished = false;
        overrideFrame = -1;
        looping = true;
    }

    public void advance() {
        // The whole state array and the current looping flag go to the sheet, whose return value
        // becomes finished.
        finished = sheet.update(frameState, looping);
    }

    public void draw(Graphics g, int x, int y, boolean flipX, boolean flipY) {
        if (!hidden) {
            drawFrame(g, x, y, (overrideFrame == -1 ? frameState[0] : overrideFrame), flipX, flipY);
        }
    }

    public void drawSelf(Graphics g) {
        if (!hidden) {
            drawFrame(g, posX, posY, (overrideFrame == -1 ? frameState[0] : overrideFrame), false, false);
        }
    }

    public void drawFrame(Graphics g, int x, int y, int frame, boolean flipX, boolean flipY) {
        if (!hidden) {
            sheet.drawFrame(g, sheet.image, x, y, frame, flipX, flipY);
        }
    }

    public void setImages(Image[] imgs) {
    }

    public void setSheet(Animation anim) {
        sheet = anim;
    }

    public void setOverrideFrame(int override) {
        overrideFrame = override;
    }

    public int getFrame() {
        return frameState[1];
    }

    public int getTick() {
        return frameState[2];
    }

    public int getLoopCount() {
        return frameState[3];
    }

    public int getResolvedFrame() {
        return frameState[0];
    }

    public int getFrameLength() {
        // Indexes the length table by the requested frame in slot 1, not the resolved frame in
        // slot 0.
        return sheet.getFrameLengths()[frameState[1]];
    }

    /**
     * aw/ah and bw/bh act as far-corner coordinates, not sizes. Boxes must cross by more than a
     * pixel: a=(0,0,10,10) with b=(5,5,15,15) returns true, but b starting at x 9 fails 9+1 >
     * 10-1. A box whose two corners coincide never overlaps.
     */
    public boolean overlaps(int ax , int ay , int aw , int ah , int bx , int by ,int bw ,int bh)
	{
		if(selected || hidden)return false;
		if (bx+1 > aw-1) {
			return false;
		}
		if (ax+1 > bw-1) {
			return false;
		}
		if (by+1 > ah-1){ 
			return false;
		}
		if (ay+1 > bh-1) {
			return false;
		}
		if(ax == aw && ay == ah)return false;
		if(bx == bw && by == bh)return false;
		return true;
	}

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean loop) {
        looping = loop;
    }

    public int posX;
    public int posY;
    public int spriteCount;
    public Animation sheet;
    /**
     * -1 means no override; any other value is drawn instead of the animated frame.
     */
    private int overrideFrame = -1;
    /**
     * Slot 0 resolved frame, 1 requested frame, 2 tick, 3 the value getLoopCount reports.
     */
    private int[] frameState = new int[4];
    private boolean hidden;
    private boolean finished;
    private boolean selected;
    private boolean looping = true;
}
