/**
 * Script variables and the per-frame input poll.
 */
public final class Engine {

    // Script variables, -1 by default; qtr.bin sets the ones it names.
    public static int[] globals = new int[128];
    // True while the quest dialog is pending or drawn.
    public static boolean questBusy;

    private Engine() {
    }

    // The one KeyInput.update of a frame.
    public static void pollFrame() {
        Game.pollKeys();
    }
}
