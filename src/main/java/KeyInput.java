/*
 * Turns a per-frame key bitmask into held, newly pressed and double-press state, and can replace
 * real input with a queued script. Each update takes its mask either from the script queue or from
 * nextKey, which drains a six-slot ring buffer and otherwise falls back to currentKeys.
 * isKeyPressed reads that result until the next update, while isKeyHeld and isAllHeld read
 * currentKeys directly. Logical ids and platform codes map onto the same bits, and loadLevel reads
 * per-level integer tables from kay.bin into kayData.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class KeyInput {

    private static int keysDown;      // keys still held this frame
    private static int keysPressed;   // keys newly pressed this frame
    private static int repeatKeys;    // keys for which repeat is active
    private static int lastPressed;   // keys pressed last frame
    private static int frameCount;    // frames since last press

    public static int currentKeys;    // live key state

    /**
     * Ring buffer of six masks: bufTail is the read index, bufHead the write index, and equal
     * indexes mean the buffer is empty.
     */
    private static int[] keyBuffer = new int[6];
    private static int bufHead;
    private static int bufTail;

    // Scripted input
    private static Vector scriptQueue = new Vector();
    /**
     * While true, update takes keys from scriptQueue and getKeyMask returns 0, so platform keys
     * have no effect.
     */
    private static boolean scripted;

    /**
     * One row per list of the loaded level, each holding four ints per entry as read by loadLevel.
     */
    public static int[][] kayData;

    // ── Init / Reset ───────────────────────────────────

    public static final void reset() {
        // Clears frame state and empties the buffer but leaves scripted and scriptQueue alone, so
        // a running script keeps going.
        keysDown = 0;
        keysPressed = 0;
        repeatKeys = 0;
        lastPressed = 0;
        frameCount = 0;
        currentKeys = 0;
        for (int idx = 0; idx < 6; idx++) {
            keyBuffer[idx] = 0;
        }
        bufTail = 0;
        bufHead = 0;
    }

    // ── Buffer ────────────────────────────────────────

    private static int nextKey() {
        // Empty buffer: the live state is used, so a key reads as down for as long as currentKeys
        // has it.
        if (bufHead == bufTail)
            return currentKeys;
        int key = keyBuffer[bufTail];
        bufTail = (bufTail + 1) % 6;
        return key;
    }

    // ── Update ────────────────────────────────────────

    public static final void update() {
        // scriptQueue is read as groups of four strings (key id, type, repeats, uses), and only
        // the first group is acted on each frame.
        if (scripted) {
            // Queue drained: real input resumes next frame, and this frame leaves keysDown,
            // keysPressed and the repeat state unchanged.
            if (scriptQueue.size() == 0) {
                scripted = false;
                if (GameData.hasLeader) {
                    GameData.hasLeader = false;
                }
                return;
            }
            int repeats = Integer.parseInt((String) scriptQueue.elementAt(2));
            int type = Integer.parseInt((String) scriptQueue.elementAt(1));
            int uses = Integer.parseInt((String) scriptQueue.elementAt(3));
            int bit;
            // mask and bit start as the same single bit; an id outside 0 to 11 gives -1, with
            // every bit set.
            int mask = bit = keyMask(Integer.parseInt((String) scriptQueue.elementAt(0)));

            // Type 2 drops the bit from keysDown first, so if the key is still held it counts as
            // newly pressed again this frame.
            if (type == 2)
                keysDown &= ~bit;
            // repeats of 0 releases the key, since mask becomes 0. With uses left the state is
            // reset, uses drops by one and the group stays; otherwise its four entries are
            // removed. A positive count holds the key and counts down; a negative one holds it
            // with no end. Example {0,1,1,0}: frame 1 presses bit 16 and stores repeats 0, frame 2
            // releases it and removes the group.
            if (repeats == 0) {
                mask &= ~bit;
                if (uses > 0) {
                    reset();
                    uses--;
                    scriptQueue.removeElementAt(3);
                    scriptQueue.insertElementAt(String.valueOf(uses), 3);
                    return;
                } else {
                    scriptQueue.removeElementAt(3);
                    scriptQueue.removeElementAt(2);
                    scriptQueue.removeElementAt(1);
                    scriptQueue.removeElementAt(0);
                }
            } else if (repeats > 0) {
                repeats--;
                scriptQueue.removeElementAt(2);
                scriptQueue.insertElementAt(String.valueOf(repeats), 2);
            }
            keysPressed = ~keysDown & mask;
            keysDown = mask;
        } else {
            int next = nextKey();
            keysPressed = ~keysDown & next;
            keysDown = next;
        }

        // Counts frames since the last press that was not a repeat.
        frameCount++;

        if (keysPressed != 0) {
            // The same mask pressed again within five frames is a double press. lastPressed is
            // cleared so a third press starts a new count rather than repeating. Example: press,
            // release, and press again when frameCount has reached 3.
            if (lastPressed != 0 && frameCount < 5 && lastPressed == keysPressed) {
                repeatKeys = keysPressed;
                lastPressed = 0;
                return;
            }
            frameCount = 0;
            repeatKeys = 0;
            lastPressed = keysPressed;
        } else if (repeatKeys != 0) {
            repeatKeys = 0;
        }
    }

    // ── Key Mapping ───────────────────────────────────

    // Translate logical key ID to game key bit
    public static final int keyMask(int key) {
        // Logical id n gets the same bit that getKeyMask gives the phone key n, with 10 and 11
        // standing for '*' and '#'.
        switch (key) {
            case 0:  return 16;
            case 1:  return 32;
            case 2:  return 1;
            case 3:  return 64;
            case 4:  return 4;
            case 5:  return 16384;
            case 6:  return 8;
            case 7:  return 256;
            case 8:  return 2;
            case 9:  return 512;
            case 10: return 1024;
            case 11: return 2048;
            default: return -1;
        }
    }

    // ── Queries ───────────────────────────────────────

    public static final boolean isKeyHeld(int key) {
        // Reads currentKeys, so it does not depend on update having run; true if any bit of key is
        // down.
        if ((currentKeys & key) != 0) return true;
        return false;
    }

    public static final boolean isAllHeld(int key) {
        // True only when every bit in key is down, so a key of 0 is always true.
        if ((currentKeys & key) == key) return true;
        return false;
    }

    public static final boolean isKeyPressed(int key) {
        // True only on the frame when update first saw the bit go down.
        if (key == 0 && keysPressed == 0) return false;
        if ((keysPressed & key) != 0) return true;
        return false;
    }

    // ── Platform Key Mapping ──────────────────────────

    // Translate platform key code to game key bit (for polling)
    public static final int getKeyMask(int code) {
        // During a script, every platform key reads as 0.
        if (scripted) return 0;
        // Codes 1 to 5 share bits with '2', '8', '4', '6' and '5'; unknown codes give 0.
        switch (code) {
            case -1: return 32768;
            case 1:
            case 50: return 1;     // '2'
            case 2:
            case 56: return 2;     // '8'
            case 3:
            case 52: return 4;     // '4'
            case 4:
            case 54: return 8;     // '6'
            case 5:
            case 53: return 16384; // '5'
            case 6:  return 4096;
            case 7:  return 8192;
            case 35: return 2048;  // '#'
            case 42: return 1024;  // '*'
            case 48: return 16;    // '0'
            case 49: return 32;    // '1'
            case 51: return 64;    // '3'
            case 55: return 256;   // '7'
            case 57: return 512;   // '9'
            default: return 0;
        }
    }

    // ── Script Input ──────────────────────────────────

    public static final void queueScript(int[] script) {
        // Appends rather than replaces, so scripts queued back to back run in order; update
        // expects the array laid out as key id, type, repeats, uses for each step.
        scripted = true;
        for (int i = 0; i < script.length; i++) {
            scriptQueue.addElement(String.valueOf(script[i]));
        }
    }

    // ── Level Data ────────────────────────────────────

    public static final void loadLevel(int index) {
        try {
            DataInputStream stream = null;
            stream = Geometry.openStream("kay.bin");
            short count;
            // Header: a short count, then count+1 int offsets. The skip below starts after this
            // table, so offsets are measured from its end. An index outside 0..count fails on the
            // array and is caught and printed.
            int[] offsets = new int[(count = stream.readShort()) + 1];
            for (int n = 0; n < offsets.length; n++) {
                offsets[n] = stream.readInt();
            }
            stream.skip(offsets[index]);
            short listCount;
            // kayData is replaced before the lists are read, so a read error leaves it partly
            // filled.
            kayData = new int[listCount = stream.readShort()][];
            for (int n = 0; n < listCount; n++) {
                short entries;
                // Each list stores entries*4 ints: for example, 3 entries means 12 ints.
                short size = (short) ((entries = stream.readShort()) * 4);
                kayData[n] = new int[size];
                for (int m = 0; m < size; m++) {
                    kayData[n][m] = stream.readInt();
                }
            }
            stream.close();
            return;
        } catch (IOException ex) {
            IOException err = ex;
            ex.printStackTrace();
        } catch (Exception ex) {
            Exception err = ex;
            ex.printStackTrace();
        }
    }
}
