/*
 * Static state for a timed banner, a prompt box and a list menu. Game.play calls update every
 * frame while open is true, so an open prompt or list takes the keys and the game waits.
 * Game.paint calls paint every frame, which also counts the banner down. The result field holds
 * the last closing choice until the next show resets it to 0.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Message banner, prompt box and list menu. A prompt or list takes the keys while open: left soft
 * or fire gives result 1 (a list reports its choice to Game), right soft or back gives 2.
 */
public final class Dialog {

    public static final int LIST_ITEMS = 1;
    public static final int LIST_QUESTS = 2;

    public static int result;
    public static boolean open;
    public static int textScroll;
    public static int nameScroll;
    public static Image okImage;
    public static Image cancelImage;

    private static String message;
    private static int messageTimer;
    private static String text;
    private static String leftLabel;
    private static String rightLabel;
    private static int type;
    private static Vector list;
    private static int listKind;
    private static int cursor;

    private Dialog() {
    }

    // A banner for four seconds; (null, false) hides it.
    public static void show(String text, boolean visible) {
        message = visible ? text : null;
        messageTimer = 60;
    }

    // Type 0 is a message with one button, type 1 a yes/no prompt.
    public static void show(String text, String left, String right, int type) {
        Dialog.text = text;
        leftLabel = left;
        rightLabel = right;
        Dialog.type = type;
        list = null;
        result = 0;
        open = true;
    }

    public static void showList(Vector entries, int kind) {
        // show clears list, so the entries and kind are set after it; type 1 makes back give
        // result 2.
        show(null, "\u786e\u5b9a", "\u8fd4\u56de", 1);
        list = entries;
        listKind = kind;
        cursor = 0;
    }

    public static void update() {
        if (list != null) {
            if (KeyInput.isKeyPressed(1)) {
                // Adding size - 1 before the modulo wraps upward: with 5 entries, cursor 0 becomes
                // (0 + 4) % 5 = 4.
                cursor = (cursor + list.size() - 1) % list.size();
            } else if (KeyInput.isKeyPressed(2)) {
                cursor = (cursor + 1) % list.size();
            }
        }
        if (KeyInput.isKeyPressed(20480)) {
            // close runs before listChosen, so any dialog opened while the choice is handled stays
            // open.
            close(1);
            if (list != null) {
                Game.listChosen(listKind, (String) list.elementAt(cursor), cursor);
            }
        } else if (KeyInput.isKeyPressed(40960)) {
            // A type-0 message has one button, so back also counts as confirming.
            close(type == 0 ? 1 : 2);
        }
    }

    private static void close(int value) {
        result = value;
        open = false;
        // The reset makes pollKeys ignore keys still held, so the closing key does not act again
        // next frame.
        KeyInput.reset();
    }

    public static void paint(Graphics g) {
        if (message != null && messageTimer > 0) {
            // The timer falls once per paint call, so the banner's life is counted in repaints.
            messageTimer--;
            Geometry.drawText(g, message, Game.centerX, 40, 17, 0xFFFFFF, 0);
        }
        if (!open) {
            return;
        }
        int lines = list != null ? list.size() : 1;
        // 20 px of padding plus 18 px per line: a list of 3 entries is 74 px tall, centred on
        // centerY.
        int h = 20 + lines * 18;
        int y = Game.centerY - (h >> 1);
        g.setColor(0x000C22);
        g.fillRect(10, y, Game.screenWidth - 20, h);
        g.setColor(0xFCBA4B);
        // One pixel narrower and shorter than the fill, so the border lies on the filled area's
        // last row and column.
        g.drawRect(10, y, Game.screenWidth - 21, h - 1);
        if (list == null) {
            Geometry.drawText(g, text, Game.centerX, y + 10, 17, 0xFFFFFF, 0);
        } else {
            for (int i = 0; i < list.size(); i++) {
                Geometry.drawText(g, (i == cursor ? "> " : "") + list.elementAt(i), Game.centerX, y + 10 + i * 18, 17,
                        i == cursor ? 0xFFFF00 : 0xFFFFFF, 0);
            }
        }
        if (leftLabel != null) {
            Geometry.drawText(g, leftLabel, 5, Game.screenHeight - 5, 36, 0x00FF00, 0);
        }
        if (rightLabel != null) {
            Geometry.drawText(g, rightLabel, Game.screenWidth - 5, Game.screenHeight - 5, 40, 0xFF0000, 0);
        }
    }
}
