/**
 * Item rarity colours, indexed by itemData column 8.
 */
public final class Palette {

    public static final int[] colors = {
        0xFFFFFF, // 0 white
        0x1EFF00, // 1 green
        0x0070FF, // 2 blue
        0xA335EE, // 3 purple
        0xFF8000, // 4 orange
        0xFF2020, // 5 red
        0xFFFF00, // 6 yellow
        0x00FFFF  // 7 cyan
    };

    private Palette() {}
}
