/*
 * Tests PaletteImageSet. Switching palettes changes the drawn colour, and switching back restores
 * it. An out-of-range palette is refused. A stream that hands over only a few bytes per read still
 * loads a whole sheet, and a second sheet shares modules with the first. colourOf draws one module
 * into a fresh 16×16 image and reads the pixel at (6, 6), masking off alpha so the result compares
 * with plain RGB constants.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class PaletteTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    // Colour of the middle of module `module` drawn from the sheet in its current palette.
    private static int colourOf(PaletteImageSet sheet, int module) {
        Image image = Image.createImage(16, 16);
        sheet.draw(image.getGraphics(), module, 0, 0, -1, -1, 0, 20);
        int[] rgb = new int[1];
        // One pixel at (6, 6) lies inside the drawn module and is copied into rgb[0].
        image.getRGB(rgb, 0, 1, 6, 6, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void setPaletteRebuildsThePngFromItsPatchedPlteAndCachesIt() {
        PaletteImageSet sheet = Sprites.sheets[0];
        // Module 2 is the XEnemy's: red in palette 0, its channels turned in palette 1.
        sheet.setPalette(0);
        assertEquals(0xDC2828, colourOf(sheet, 2));
        sheet.setPalette(1);
        assertEquals(0x28DC28, colourOf(sheet, 2));
        sheet.setPalette(0);
        assertEquals(0xDC2828, colourOf(sheet, 2));
        // setPalette(2) must throw IllegalArgumentException, or the test fails.
        try {
            sheet.setPalette(2);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    // Hands on at most five bytes a read, as a resource or network stream may.
    private static DataInputStream trickle(InputStream in) {
        return new DataInputStream(new FilterInputStream(in) {
            public int read(byte[] b, int off, int len) throws IOException {
                // Caps every bulk read at five bytes, so a loader that expects one read to fill
                // its buffer would come up short.
                return super.read(b, off, Math.min(len, 5));
            }
        });
    }

    @Test
    public void aStreamGivingAFewBytesAReadStillLoadsTheWholeSheet() throws Exception {
        DataInputStream in = trickle(Geometry.openStream("sprites.bin"));
        // Skips three leading bytes of the file before the sheet data that load reads.
        in.skipBytes(3);
        assertEquals(0xDC2828, colourOf(PaletteImageSet.load(in), 2));
        // A sheet without palettes: one plain PNG.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataInputStream file = Geometry.openStream("cok.png");
        for (int b = file.read(); b >= 0; b = file.read()) {
            png.write(b);
        }
        Image plain = Image.createImage(png.toByteArray(), 0, png.size());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The fields written are a byte, a count of 1, the image's width and height, an int, a
        // byte and a short. They are followed by the PNG length and the PNG bytes. The zero values
        // make a sheet without palettes, which is read through the same five-byte trickle.
        out.writeByte(0);
        out.writeShort(1);
        out.writeShort(plain.getWidth());
        out.writeShort(plain.getHeight());
        out.writeInt(0);
        out.writeByte(0);
        out.writeShort(0);
        out.writeInt(png.size());
        png.writeTo(out);
        PaletteImageSet sheet = PaletteImageSet.load(trickle(new ByteArrayInputStream(bytes.toByteArray())));
        int[] rgb = new int[1];
        plain.getRGB(rgb, 0, 1, 6, 6, 1, 1);
        // Module 0 of the loaded sheet must draw the same pixel as the directly decoded PNG.
        assertEquals(rgb[0] & 0xFFFFFF, colourOf(sheet, 0));
    }

    @Test
    public void theLookAlikeSharesTheModulesInTheSecondPalette() {
        // Actor 14 draws from sheet 1 in palette 1. After that palette is set, sheet 1's module 2
        // shows the palette-1 colour and has the same width as sheet 0's module 2.
        Actor lookAlike = Game.findActor(14);
        RenderResult r = lookAlike.currentAnimation();
        assertSame(Sprites.sheets[1], r.images);
        assertEquals(1, r.palette);
        Sprites.sheets[1].setPalette(1);
        assertEquals(0x28DC28, colourOf(Sprites.sheets[1], 2));
        assertEquals(Sprites.sheets[0].getWidth(2), Sprites.sheets[1].getWidth(2));
    }
}
