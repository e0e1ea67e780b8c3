import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The map: five byte layers on a 16 px grid, row by row. Layer 0 is the ground colour, 2 marks the
 * actor standing in a cell (-1 none), 3 blocks (1 wall, 4 a linked box, 0 or -1 free) and 4 marks
 * bullets. The path tables of the map's walking actors are kept as statics.
 */
public final class MapData {

    // Ground colours by layer-0 value.
    private static final int[] GROUND = {0x3A6B35, 0x7A5C3A, 0x2E5E8C, 0x8C8C8C};

    // [path][segment] = {step table, repeats, action}.
    public static short[][][] pathSegments = new short[0][][];
    // [table] = {dx0, dy0, dx1, dy1, ...} from the tile centre.
    public static short[][] pathSteps = new short[0][];

    public short width;
    public short height;
    public int tileWidth = 16;
    public int tileHeight = 16;
    public byte tileSize = 16;
    public int columns;
    public int rows;
    public byte[][] layers = new byte[5][];

    /**
     * i2 columns, i2 rows, then columns*rows bytes of layer 0 and of layer 3, then the path
     * segments and step tables.
     */
    public static MapData load(DataInputStream in) throws Exception {
        MapData m = new MapData();
        m.columns = in.readShort();
        m.rows = in.readShort();
        m.width = (short) (m.columns * m.tileWidth);
        m.height = (short) (m.rows * m.tileHeight);
        for (int l = 0; l < 5; l++) {
            m.layers[l] = new byte[m.columns * m.rows];
        }
        in.readFully(m.layers[0]);
        in.readFully(m.layers[3]);
        for (int i = 0; i < m.layers[2].length; i++) {
            m.layers[2][i] = -1;
        }
        pathSegments = new short[in.readByte()][][];
        for (int p = 0; p < pathSegments.length; p++) {
            pathSegments[p] = new short[in.readByte()][3];
            for (int s = 0; s < pathSegments[p].length; s++) {
                for (int k = 0; k < 3; k++) {
                    pathSegments[p][s][k] = in.readShort();
                }
            }
        }
        pathSteps = new short[in.readByte()][];
        for (int t = 0; t < pathSteps.length; t++) {
            pathSteps[t] = new short[in.readByte()];
            for (int k = 0; k < pathSteps[t].length; k++) {
                pathSteps[t][k] = in.readShort();
            }
        }
        return m;
    }

    // i2 count, then each record as i1 length and that many shorts.
    public static short[][] readActors(DataInputStream in) throws Exception {
        short[][] records = new short[in.readShort()][];
        for (int i = 0; i < records.length; i++) {
            records[i] = new short[in.readByte()];
            for (int k = 0; k < records[i].length; k++) {
                records[i][k] = in.readShort();
            }
        }
        return records;
    }

    // Cell index of a pixel, or -1 off the map.
    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return -1;
        }
        return (y / tileHeight) * columns + x / tileWidth;
    }

    public int getCell(byte layer, int x, int y) {
        int i = index(x, y);
        return i < 0 ? (layer == 2 ? -1 : 0) : layers[layer][i];
    }

    // A layer-2 mark is kept only in the cell of the actor it names, so no one carries another's.
    public void setCell(byte layer, int x, int y, byte value) {
        int i = index(x, y);
        Actor named = Game.findActor(value);
        if (i >= 0 && (layer != 2 || value < 0 || named != null && index(named.info[8], named.info[9]) == i)) {
            layers[layer][i] = value;
        }
    }

    public int getTile(byte layer, int index) {
        return index >= 0 && index < layers[layer].length ? layers[layer][index] : 0;
    }

    public void setTile(byte layer, int index, byte value) {
        if (index >= 0 && index < layers[layer].length) {
            layers[layer][index] = value;
        }
    }

    /**
     * 0 when a walker may stand on the pixel; otherwise the blocking layer-3 value, or 1 for the
     * map's edge and for a cell another actor marks.
     */
    public int blockAt(int x, int y) {
        int i = index(x, y);
        if (i < 0) {
            return 1;
        }
        if (layers[3][i] > 0) {
            return layers[3][i];
        }
        return layers[2][i] != -1 ? 1 : 0;
    }

    // Bullets pass everything but the layer-3 walls.
    public boolean isWalkable(short x, short y) {
        int i = index(x, y);
        return i >= 0 && layers[3][i] <= 0;
    }

    public void draw(Graphics g, int cx, int cy, int w, int h) {
        for (int row = Math.max(cy / tileHeight, 0); row < rows && row * tileHeight < cy + h; row++) {
            for (int col = Math.max(cx / tileWidth, 0); col < columns && col * tileWidth < cx + w; col++) {
                int i = row * columns + col;
                int v = layers[3][i];
                g.setColor(v == 1 ? 0x303030 : v == 4 ? 0x806040 : GROUND[layers[0][i] & 3]);
                g.fillRect(col * tileWidth - cx, row * tileHeight - cy, tileWidth, tileHeight);
            }
        }
    }
}
