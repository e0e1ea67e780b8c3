import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen layout table for a 240x320 screen. Rects are x, y, w, h. Only panel 8, the quest
 * dialog, is defined.
 */
public final class LayoutUtil {

    /**
     * Panel 8, indexed by element: 1 background (the whole box), 2 frame, 3 title line, 4
     * description, 5 reward text, 6 OK button, 7 cancel button. Entry 0 is unused.
     */
    private static final short[][] QUEST_PANEL = {
        { 0, 0, 0, 0 },
        { 10, 60, 220, 200 },
        { 10, 60, 220, 200 },
        { 20, 66, 200, 20 },
        { 20, 92, 200, 90 },
        { 20, 186, 200, 40 },
        { 20, 231, 60, 24 },
        { 160, 231, 60, 24 }
    };

    private static final int FRAME_COLOR = 0xFCBA4B;

    /** Calls an auto-scrolled text rests at its end before starting again from the top. */
    private static final int SCROLL_PAUSE = 20;

    /** A copy of the rect of element elem in panel; {0, 0, 0, 0} when there is none. */
    public static final short[] getRect(int panel, int elem) {
        final short[] r = new short[4];
        if (panel == 8 && elem > 0 && elem < QUEST_PANEL.length) {
            System.arraycopy(QUEST_PANEL[elem], 0, r, 0, 4);
        }
        return r;
    }

    /** A 2 px border just inside the element rect. */
    public static final void drawFrame(Graphics g, int panel, int elem) {
        final short[] r = getRect(panel, elem);
        if (r[2] < 4 || r[3] < 4) {
            return;
        }
        g.setColor(FRAME_COLOR);
        g.drawRect(r[0], r[1], r[2] - 1, r[3] - 1);
        g.drawRect(r[0] + 1, r[1] + 1, r[2] - 3, r[3] - 3);
    }

    /**
     * Wraps text by character to the element width and draws it inside the element, scrolled up
     * by scroll px. The horizontal part of anchor (LEFT, HCENTER or RIGHT) places the lines; they
     * are always top-anchored. Text taller than the element scrolls by 1 px per call in mode 2,
     * rests at the end for a while, then starts again from the top. Returns the new scroll.
     */
    public static final int drawWrappedText(Graphics g, String text, int panel, int elem,
            int anchor, int color, int outlineColor, int scroll, int mode) {
        final short[] r = getRect(panel, elem);
        if (text == null || r[2] <= 2 || r[3] <= 0) {
            return 0;
        }
        final Font font = g.getFont();
        // One pixel each side is taken by the outline.
        final Vector lines = wrap(text, font, r[2] - 2);
        final int lineHeight = font.getHeight();
        final int overflow = lines.size() * lineHeight - r[3];

        int offset;
        if (overflow <= 0) {
            scroll = 0;
            offset = 0;
        } else {
            if (scroll < 0 || scroll > overflow + SCROLL_PAUSE) {
                scroll = 0;
            }
            offset = scroll > overflow ? overflow : scroll;
            if (mode == 2) {
                scroll++;
                if (scroll > overflow + SCROLL_PAUSE) {
                    scroll = 0;
                }
            } else if (scroll > overflow) {
                scroll = overflow;
            }
        }

        int x;
        int a;
        if ((anchor & Graphics.HCENTER) != 0) {
            x = r[0] + (r[2] >> 1);
            a = Graphics.TOP | Graphics.HCENTER;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x = r[0] + r[2] - 1;
            a = Graphics.TOP | Graphics.RIGHT;
        } else {
            x = r[0] + 1;
            a = Graphics.TOP | Graphics.LEFT;
        }

        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();
        g.clipRect(r[0], r[1], r[2], r[3]);
        int y = r[1] + 1 - offset;
        for (int i = 0; i < lines.size(); i++, y += lineHeight) {
            if (y + lineHeight < r[1] || y > r[1] + r[3]) {
                continue;
            }
            Geometry.drawText(g, (String) lines.elementAt(i), x, y, a, color, outlineColor);
        }
        g.setClip(clipX, clipY, clipW, clipH);
        return scroll;
    }

    /** Splits text into lines no wider than width; '\n' forces a break. */
    private static Vector wrap(String text, Font font, int width) {
        final Vector lines = new Vector();
        final int len = text.length();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < len; i++) {
            final char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            final int cw = font.charWidth(c);
            if (lineWidth + cw > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += cw;
        }
        if (start < len) {
            lines.addElement(text.substring(start));
        }
        return lines;
    }

    private LayoutUtil() {}
}
