import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers: angles, random numbers, rectangles, streams and drawing.
 * <p>
 * Angles in degrees follow the Sectors convention: 0 = right, 90 = up, 180 = left, 270 = down, so
 * a screen delta (y down) is flipped before it becomes an angle. Rects are corners
 * {x1, y1, x2, y2} unless a comment says x, y, w, h.
 */
public final class Geometry {

    /**
     * tan(k + 0.5 degrees) for k = 0..44, as 16.16 fixed point. An angle in the first octant is k
     * for the first entry the slope stays below, so the result is rounded to the nearest degree.
     */
    private static final int[] TAN_HALF = {
        572, 1716, 2861, 4008, 5158, 6310, 7467, 8628,
        9794, 10967, 12146, 13333, 14529, 15734, 16949, 18175,
        19413, 20663, 21928, 23208, 24503, 25815, 27146, 28496,
        29866, 31259, 32675, 34116, 35583, 37078, 38604, 40161,
        41751, 43377, 45042, 46746, 48494, 50288, 52130, 54024,
        55973, 57981, 60053, 62191, 64402
    };

    private static final Random random = new Random();

    // ------------------------------------------------------------------ angles

    /**
     * Angle of the screen delta (dx, dy) in degrees 0..359, with y flipped so that 90 is up.
     * Never 360 or negative; (0, 0) gives 0.
     */
    public static final int angle(int dx, int dy) {
        final int x = dx;
        final int y = -dy;
        if (x == 0 && y == 0) {
            return 0;
        }
        final int ax = x < 0 ? -x : x;
        final int ay = y < 0 ? -y : y;
        int t;
        if (ay <= ax) {
            t = octantAngle(ay, ax);
        } else {
            t = 90 - octantAngle(ax, ay);
        }
        int a;
        if (x >= 0) {
            a = (y >= 0) ? t : 360 - t;
        } else {
            a = (y >= 0) ? 180 - t : 180 + t;
        }
        return a % 360;
    }

    /** atan(num / den) in whole degrees 0..45, for 0 <= num <= den and den > 0. */
    private static int octantAngle(int num, int den) {
        final long n = ((long) num) << 16;
        for (int k = 0; k < TAN_HALF.length; k++) {
            if (n < (long) TAN_HALF[k] * den) {
                return k;
            }
        }
        return 45;
    }

    /** Per-frame x step of speed r at angle a (degrees): r * cos a, rounded. */
    public static final int velocityX(int r, int a) {
        return round(r * Math.cos(Math.toRadians(a)));
    }

    /** Per-frame y step of speed r at angle a (degrees), on screen: -r * sin a, rounded. */
    public static final int velocityY(int r, int a) {
        return -round(r * Math.sin(Math.toRadians(a)));
    }

    /** r * cos(2*pi*a/256), rounded; the angle is in 256 steps. */
    public static final int polarX(int r, int a256) {
        return round(r * Math.cos(a256 * Math.PI / 128));
    }

    /** r * sin(2*pi*a/256), rounded; the angle is in 256 steps. */
    public static final int polarY(int r, int a256) {
        return round(r * Math.sin(a256 * Math.PI / 128));
    }

    // Nearest integer, halves away from zero.
    private static int round(double v) {
        return (int) (v < 0 ? v - 0.5 : v + 0.5);
    }

    private static int normalize(int a) {
        a %= 360;
        return a < 0 ? a + 360 : a;
    }

    // ------------------------------------------------------------------ random numbers

    /** A value in [0, n); 0 when n <= 0. */
    public static final int random(int n) {
        if (n <= 0) {
            return 0;
        }
        return random.nextInt(n);
    }

    /** A value in [lo, hi], both ends included. */
    public static final int randomInRange(int lo, int hi) {
        if (hi < lo) {
            final int t = lo;
            lo = hi;
            hi = t;
        }
        return lo + random(hi - lo + 1);
    }

    /** A uniformly chosen element of a; 0 for an empty or null array. */
    public static final short pickRandom(short[] a) {
        if (a == null || a.length == 0) {
            return 0;
        }
        return a[random(a.length)];
    }

    /** True with a chance of percent in 100. */
    public static final boolean chance(int percent) {
        return random(100) < percent;
    }

    /** lo <= v <= hi. */
    public static final boolean inRange(int v, int lo, int hi) {
        return v >= lo && v <= hi;
    }

    // ------------------------------------------------------------------ rectangles

    /** Point inside the corner rect r {x1, y1, x2, y2}, edges included; false for null. */
    public static final boolean contains(int px, int py, short[] r) {
        if (r == null) {
            return false;
        }
        return contains(px, py, r[0], r[1], r[2], r[3]);
    }

    /** Point inside the corner rect (x1, y1)-(x2, y2), edges included. */
    public static final boolean contains(int px, int py, int x1, int y1, int x2, int y2) {
        return px >= x1 && px <= x2 && py >= y1 && py <= y2;
    }

    /** The corner rects overlap (touching edges count); false when either is null. */
    public static final boolean intersects(short[] a, short[] b) {
        if (a == null || b == null) {
            return false;
        }
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    /** box (or a's collision box when null) overlaps b's collision box. */
    public static final boolean collides(Actor a, short[] box, Actor b) {
        if (b == null) {
            return false;
        }
        if (box == null) {
            if (a == null) {
                return false;
            }
            box = a.getCollisionBox();
        }
        return intersects(box, b.getCollisionBox());
    }

    /**
     * (tx, ty) lies within radius px of (ox, oy) and within halfAngle degrees either side of
     * faceAngle (90 = up). A target on the origin itself counts as inside.
     */
    public static final boolean inSector(int faceAngle, int ox, int oy, int radius, int halfAngle,
            int tx, int ty) {
        final int dx = tx - ox;
        final int dy = ty - oy;
        if ((long) dx * dx + (long) dy * dy > (long) radius * radius) {
            return false;
        }
        if (dx == 0 && dy == 0) {
            return true;
        }
        int diff = normalize(angle(dx, dy) - faceAngle);
        if (diff > 180) {
            diff = 360 - diff;
        }
        return diff <= halfAngle;
    }

    /** Moves the corner rect by (dx, dy) in place and returns it. */
    public static final short[] translate(short[] rect, int dx, int dy) {
        rect[0] = (short) (rect[0] + dx);
        rect[1] = (short) (rect[1] + dy);
        rect[2] = (short) (rect[2] + dx);
        rect[3] = (short) (rect[3] + dy);
        return rect;
    }

    /** A random point {x, y} inside the x, y, w, h rect, edges included. */
    public static final short[] randomPoint(short[] xywh) {
        return new short[] {
            (short) (xywh[0] + random(xywh[2] + 1)),
            (short) (xywh[1] + random(xywh[3] + 1))
        };
    }

    /** Index of the map tile holding the pixel (x, y). */
    public static final int tileIndex(int x, int y) {
        return (y / Game.map.tileHeight) * Game.map.columns + x / Game.map.tileWidth;
    }

    // ------------------------------------------------------------------ streams

    /** Reads a short count then that many shorts; a count of -1 gives null. */
    public static final short[] readShorts(DataInputStream in) throws IOException {
        final int n = in.readShort();
        if (n < 0) {
            return null;
        }
        final short[] a = new short[n];
        for (int i = 0; i < n; i++) {
            a[i] = in.readShort();
        }
        return a;
    }

    /** Mirror of readShorts. */
    public static final void writeShorts(short[] a, DataOutputStream out) throws IOException {
        if (a == null) {
            out.writeShort(-1);
            return;
        }
        out.writeShort(a.length);
        for (int i = 0; i < a.length; i++) {
            out.writeShort(a[i]);
        }
    }

    /** Opens the resource /bin/name. */
    public static final DataInputStream openStream(String name) throws IOException {
        final InputStream in = Geometry.class.getResourceAsStream("/bin/" + name);
        if (in == null) {
            throw new IOException("missing resource /bin/" + name);
        }
        return new DataInputStream(in);
    }

    // ------------------------------------------------------------------ drawing

    /** Loads /bin/name.png; null when it cannot be loaded. */
    public static final Image loadImage(String name) {
        try {
            return Image.createImage("/bin/" + name + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    /** Draws s in color with a 1 px outline in outlineColor. */
    public static final void drawText(Graphics g, String s, int x, int y, int anchor, int color,
            int outlineColor) {
        if (s == null) {
            return;
        }
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /** Fills the x, y, w, h rect in color. */
    public static final void fillRect(Graphics g, short[] xywh, int color) {
        if (xywh == null) {
            return;
        }
        g.setColor(color);
        g.fillRect(xywh[0], xywh[1], xywh[2], xywh[3]);
    }

    /** Graphics.drawRegion with the transform after the destination; a null image is skipped. */
    public static final void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x,
            int y, int transform, int anchor) {
        if (img == null) {
            return;
        }
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    private Geometry() {}
}
