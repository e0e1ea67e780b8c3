import java.io.DataInputStream;

/**
 * Loads sprites.bin: the sheets (PaletteImageSet streams; a sheet with a copy source takes that
 * sheet's modules in its own palette), then the sprites: sheet, palette, frame sequences and the
 * sequence of each action.
 */
public final class Sprites {

    public static RenderResult[] frames;
    public static PaletteImageSet[] sheets;

    private Sprites() {
    }

    public static void load() {
        try {
            DataInputStream in = Geometry.openStream("sprites.bin");
            sheets = new PaletteImageSet[in.readByte()];
            for (int i = 0; i < sheets.length; i++) {
                int copyOf = in.readByte();
                int palette = in.readByte();
                sheets[i] = PaletteImageSet.load(in);
                if (copyOf >= 0) {
                    sheets[i].copyFrom(sheets[copyOf], palette);
                }
            }
            frames = new RenderResult[in.readByte()];
            for (int i = 0; i < frames.length; i++) {
                RenderResult r = new RenderResult();
                r.images = sheets[in.readByte()];
                r.palette = in.readByte();
                // Frame sequences, then each action names the sequence it plays.
                short[][] sequences = new short[in.readByte()][];
                for (int q = 0; q < sequences.length; q++) {
                    sequences[q] = new short[in.readByte() * RenderResult.FRAME_SIZE];
                    for (int k = 0; k < sequences[q].length; k++) {
                        sequences[q][k] = in.readShort();
                    }
                }
                r.frameCounts = new short[in.readByte()];
                r.frames = new short[r.frameCounts.length][];
                for (int a = 0; a < r.frameCounts.length; a++) {
                    r.frames[a] = sequences[in.readByte()];
                    r.frameCounts[a] = (short) (r.frames[a].length / RenderResult.FRAME_SIZE);
                }
                frames[i] = r;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
