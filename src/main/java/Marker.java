import javax.microedition.lcdui.Graphics;

/**
 * The marker sprite over an actor. State 0 plays action `action` once, one frame a draw; state 1
 * shows action `icon` (the hint arrows) and blinks.
 */
public final class Marker {

    public static final int SPRITE = 18;

    public int state;
    public int icon;
    public int frame;
    public int action;
    private int blink;

    public Marker() {
        this(0, 0);
    }

    // The end action is judged by the caller (TargetAction keeps it in stats[44]).
    public Marker(int action, int endAction) {
        this.action = action;
    }

    public RenderResult getAnimation() {
        return SPRITE < Sprites.frames.length ? Sprites.frames[SPRITE] : null;
    }

    public int getFrame() {
        return frame;
    }

    public void draw(Graphics g, int x, int y) {
        RenderResult r = getAnimation();
        if (r == null) {
            return;
        }
        if (state == 1) {
            if ((blink & 4) == 0) {
                r.draw(g, icon, (short) 0, x, y, false);
            }
            return;
        }
        r.draw(g, action, (short) Math.min(frame, r.frameCounts[action] - 1), x, y, false);
        update();
    }

    public void update() {
        if (state == 1) {
            blink++;
        } else {
            frame++;
        }
    }
}
