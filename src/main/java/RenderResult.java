import javax.microedition.lcdui.Graphics;

/**
 * One sprite: actions made of frames, drawn from a sheet in one of its palettes. Each frame holds
 * FRAME_SIZE shorts: module, x and y offset, duration in ticks, move, flags (1 hit, 2 shoot), the
 * body rect and the attack rect (corners, relative to the anchor).
 */
public final class RenderResult {

    public static final int FRAME_SIZE = 14;

    public PaletteImageSet images;
    public int palette;
    public short[] frameCounts;
    public short[][] frames;

    private int at(int action, int frame) {
        if (frame >= frameCounts[action]) {
            frame = frameCounts[action] - 1;
        }
        return (frame < 0 ? 0 : frame) * FRAME_SIZE;
    }

    private boolean has(int action) {
        return action >= 0 && action < frameCounts.length && frameCounts[action] > 0;
    }

    public boolean isHitFrame(int action, short frame) {
        return has(action) && (frames[action][at(action, frame) + 5] & 1) != 0;
    }

    public boolean isShootFrame(int action, short frame) {
        return has(action) && (frames[action][at(action, frame) + 5] & 2) != 0;
    }

    /**
     * phase[0] is the frame and phase[1] the tick within it; after the last frame both return to 0.
     */
    public void nextFrame(short action, short[] phase) {
        if (!has(action)) {
            phase[0] = 0;
            phase[1] = 0;
            return;
        }
        if (++phase[1] >= frames[action][at(action, phase[0]) + 3]) {
            phase[1] = 0;
            if (++phase[0] >= frameCounts[action]) {
                phase[0] = 0;
            }
        }
    }

    // A mirrored frame is flipped around the anchor.
    public void draw(Graphics g, int action, short frame, int x, int y, boolean mirror) {
        if (!has(action)) {
            return;
        }
        int i = at(action, frame);
        short[] f = frames[action];
        images.setPalette(palette);
        int w = images.getWidth(f[i]);
        int dx = mirror ? -f[i + 1] - w : f[i + 1];
        images.draw(g, f[i], x + dx, y + f[i + 2], -1, -1, mirror ? 2 : 0, 20);
    }

    public void drawFrame(Graphics g, int frame, int action, int x, int y, boolean mirror) {
        draw(g, action, (short) frame, x, y, mirror);
    }

    // Kind 1 is the body rect and kind 2 the attack rect, as a fresh array.
    public short[] getRect(byte kind, int action, short frame) {
        short[] r = new short[4];
        if (has(action)) {
            System.arraycopy(frames[action], at(action, frame) + (kind == 1 ? 6 : 10), r, 0, 4);
        }
        return r;
    }

    // True once frame is the last frame of the action; a missing action counts as reached.
    public boolean hasReached(int action, int frame) {
        return !has(action) || frame >= frameCounts[action] - 1;
    }

    public int frameMove(short action, int frame) {
        return has(action) ? frames[action][at(action, frame) + 4] : 0;
    }
}
