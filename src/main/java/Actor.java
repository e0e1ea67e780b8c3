import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every map object. info is the map record: [0] type, [1] id (the slot in Game.actors),
 * [2] starting flags, [3] state, [4] draw layer, [6] sprite, [7] action, [8]/[9] x/y, [10..13]
 * the zone rect (corners, world pixels), [15] direction, [16..] per-class parameters. stats is
 * allocated by the subclass before loadTiles and is never replaced here when set.
 */
public abstract class Actor {

    public static final int FLAG_ACTIVE = 0x1;
    public static final int FLAG_VISIBLE = 0x2;
    public static final int FLAG_SHOWN = 0x4;
    public static final int FLAG_HIDDEN = 0x8;
    public static final int FLAG_LOCKED = 0x10;
    public static final int FLAG_LINKED = 0x20;
    public static final int FLAG_SOLID = 0x40;
    public static final int FLAG_COLLIDABLE = 0x80;
    public static final int FLAG_TARGETABLE = 0x100;
    public static final int FLAG_BUSY = 0x200;
    public static final int FLAG_DESELECTED = 0x400;
    public static final int FLAG_MOVING = 0x800;
    public static final int FLAG_COUNTED = 0x1000;
    public static final int STATE_DEAD = 0x2000;
    public static final int STATE_REMOVED = 0x4000;
    public static final int STATE_IDLE = 0x8000;
    public static final int STATE_WALKING = 0x10000;
    public static final int STATE_VULNERABLE = 0x20000;

    // One marker at a time, shared by every actor.
    public static Marker marker;
    // Map-wide camera limits in bounds; set when a map loads.
    public static Camera defaults = new Camera();

    public short[] info;
    public int[] stats;
    public short[][] table;
    public int flags;
    // [0] frame of the current action, [1] tick within that frame.
    public short[] frameState = new short[2];
    // True when no action has started or the current one has played through.
    public boolean animDone = true;
    public short nextX;
    public short nextY;
    public short waitTimer;
    // An actor that marks its cell does so on map layer 2 with its id, unless its layer is 100.
    public boolean marksCell = this instanceof MovingUnit;
    // A blocking creature takes no damage (the puzzle boss outside its window).
    public boolean blocking;
    private short markX = -1;
    private long animatedFrame = -1;
    private short markY;
    public boolean mirrored;
    public int objectId;
    public int overrideX = -1;
    public int overrideY = -1;
    public String name;
    public boolean dirty;

    public void loadTiles() {
        if (stats == null) {
            stats = new int[16];
        }
        objectId = info[1];
        name = getClass().getName() + objectId;
        flags = info[2] & 0xFFFF;
    }

    // Returns false, so subclasses go on with their own state code.
    public boolean update() {
        syncMark();
        return false;
    }

    /**
     * Advances the current action by one tick, once a frame; animDone is set each time it plays
     * through. The game calls it before every update.
     */
    public final void animate() {
        if (animatedFrame == Game.frameCount) {
            return;
        }
        animatedFrame = Game.frameCount;
        RenderResult r = currentAnimation();
        if (r == null || info[7] < 0 || info[7] >= r.frameCounts.length) {
            animDone = true;
            return;
        }
        r.nextFrame(info[7], frameState);
        if (frameState[0] == 0 && frameState[1] == 0) {
            animDone = true;
        }
    }

    // Moves this actor's layer-2 mark to its cell, or clears it once it no longer marks one.
    public final void syncMark() {
        boolean wanted = marksCell && info[4] != 100 && hasFlag(FLAG_VISIBLE);
        if (markX >= 0 && (!wanted || markX >> 4 != info[8] >> 4 || markY >> 4 != info[9] >> 4)
                && Game.map.getCell((byte) 2, markX, markY) == info[1]) {
            Game.map.setCell((byte) 2, markX, markY, (byte) -1);
        }
        markX = -1;
        if (wanted) {
            Game.map.setCell((byte) 2, info[8], info[9], (byte) info[1]);
            markX = info[8];
            markY = info[9];
        }
    }

    /**
     * Plays table[state][direction]; an empty row keeps the frame, a negative state plays info[7].
     */
    public void updateFrame() {
        if (table == null || info[3] >= table.length) {
            return;
        }
        if (info[3] < 0) {
            setFrame(info[7]);
            return;
        }
        short[] row = table[info[3]];
        if (row.length > 0) {
            setFrame(row[info[15] >= 0 && info[15] < row.length ? info[15] : 0]);
        }
    }

    public void setState(short state) {
        info[3] = state;
        clearFlag(STATE_IDLE | STATE_WALKING);
        if (state == 0) {
            setFlag(STATE_IDLE);
        } else if (state == 1 || state == 3 || state == 4 || state == 9 || state == 10) {
            setFlag(STATE_WALKING);
        }
        updateFrame();
    }

    // A new action starts from its first frame; asking for the current one again changes nothing.
    public void setFrame(short action) {
        if (action != info[7]) {
            info[7] = action;
            setAnimation((short) 0, (short) 0);
        }
    }

    public void setAnimation(short frame, short tick) {
        frameState[0] = frame;
        frameState[1] = tick;
        animDone = false;
    }

    public boolean isAnimFinished() {
        return animDone;
    }

    public RenderResult currentAnimation() {
        if (info[6] < 0 || Sprites.frames == null || info[6] >= Sprites.frames.length) {
            return null;
        }
        return Sprites.frames[info[6]];
    }

    public RenderResult render(Graphics g, int screenX, int screenY) {
        paintSelf(g, screenX, screenY);
        setFlag(FLAG_SHOWN);
        return currentAnimation();
    }

    public void paintSelf(Graphics g, int screenX, int screenY) {
        RenderResult r = currentAnimation();
        if (r != null) {
            r.draw(g, info[7], frameState[0], screenX, screenY, mirrored);
        }
    }

    // Second drawing pass, over every actor.
    public void paint(Graphics g) {
    }

    public void save(DataOutputStream out) throws Exception {
        out.writeShort(info[8]);
        out.writeShort(info[9]);
        out.writeShort(info[15]);
        out.writeInt(stats.length);
        for (int i = 0; i < stats.length; i++) {
            out.writeInt(stats[i]);
        }
    }

    public void load(DataInputStream in) throws Exception {
        setPosition(in.readShort(), in.readShort());
        setDirection(in.readShort());
        stats = new int[in.readInt()];
        for (int i = 0; i < stats.length; i++) {
            stats[i] = in.readInt();
        }
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public final void setFlag(int flag) {
        flags |= flag;
    }

    public final void clearFlag(int flag) {
        flags &= ~flag;
    }

    public final int getX() {
        return info[8];
    }

    public final int getY() {
        return info[9];
    }

    public void setPosition(short x, short y) {
        info[8] = x;
        info[9] = y;
    }

    public void setDirection(short dir) {
        info[15] = dir;
        updateFrame();
    }

    public final void setLayer(short layer) {
        info[4] = layer;
    }

    // The zone rect of the map record, as a copy the caller may change.
    public final short[] getZone() {
        return new short[]{info[10], info[11], info[12], info[13]};
    }

    // Shifts the zone rect, which stays apart from the position.
    public final void moveBy(int dx, int dy) {
        info[10] += dx;
        info[12] += dx;
        info[11] += dy;
        info[13] += dy;
    }

    /**
     * Body rect of the current frame in world pixels; 16 x 16 around the position without one.
     */
    public short[] getBounds() {
        RenderResult r = currentAnimation();
        short[] rect = r == null || info[7] < 0 || info[7] >= r.frameCounts.length ? null : r.getRect((byte) 1, info[7], frameState[0]);
        if (rect == null || rect[0] == rect[2] || rect[1] == rect[3]) {
            rect = new short[]{-8, -8, 8, 8};
        }
        Geometry.translate(rect, info[8], info[9]);
        return rect;
    }

    public final short[] getCollisionBox() {
        return getBounds();
    }

    public final boolean intersects(Actor other) {
        return Geometry.intersects(getBounds(), other.getBounds());
    }

    public final boolean isOnScreen() {
        return Geometry.intersects(Game.camera.bounds, getBounds());
    }

    // Within a screen's reach of the viewer.
    public final boolean isInView(Actor viewer) {
        return Math.abs(info[8] - viewer.info[8]) < Game.centerX && Math.abs(info[9] - viewer.info[9]) < Game.centerY;
    }

    public boolean isPlayerNear() {
        return isInView(Game.player);
    }

    // The other actor stands inside this one's zone.
    public final boolean isInRange(Actor other) {
        return Geometry.contains(other.info[8], other.info[9], getZone());
    }

    public final boolean isInactive() {
        return !hasFlag(FLAG_ACTIVE);
    }

    public final boolean isEnabled() {
        return hasFlag(FLAG_ACTIVE);
    }

    public final boolean canActivate() {
        return hasFlag(FLAG_VISIBLE) && isOnScreen();
    }

    public final byte directionTo(Actor other, int mode) {
        return Sectors.sectorFromVector(other.info[8] - info[8], other.info[9] - info[9], mode);
    }

    // 15 when the point is the actor's own position.
    public final int directionTo(int x, int y, int mode) {
        if (x == info[8] && y == info[9]) {
            return 15;
        }
        return Sectors.sectorFromVector(x - info[8], y - info[9], mode);
    }
}
