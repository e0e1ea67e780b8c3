import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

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
        try {
            sheet.setPalette(2);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theLookAlikeSharesTheModulesInTheSecondPalette() {
        Actor lookAlike = Game.findActor(14);
        RenderResult r = lookAlike.currentAnimation();
        assertSame(Sprites.sheets[1], r.images);
        assertEquals(1, r.palette);
        Sprites.sheets[1].setPalette(1);
        assertEquals(0x28DC28, colourOf(Sprites.sheets[1], 2));
        assertEquals(Sprites.sheets[0].getWidth(2), Sprites.sheets[1].getWidth(2));
    }
}
