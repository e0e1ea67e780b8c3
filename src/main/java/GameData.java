/**
 * Game-wide state besides the script variables.
 */
public final class GameData {

    // True while a key script from kay.bin plays in place of the device keys.
    public static boolean hasLeader;
    // Counters raised by patrol posts, zero by default.
    public static int[] stats = new int[64];

    private GameData() {
    }
}
