/*
 * Shared small, medium bold and large bold fonts with precomputed metrics for placing small text
 * around its baseline.
 */
import javax.microedition.lcdui.Font;

public interface UiFonts {

    Font SMALL = Font.getFont(0, 0, 8);
    Font MEDIUM_BOLD = Font.getFont(0, 1, 0);
    /**
     * Face 64 is FACE_PROPORTIONAL.
     */
    Font LARGE_BOLD = Font.getFont(64, 1, 16);
    short SMALL_HEIGHT = (short) (SMALL.getHeight() - 1);//小字号显示高度
    short CHAR_WIDTH = (short) SMALL.stringWidth("宽");//小字号中字宽
    short BASELINE = (short) SMALL.getBaselinePosition();//基线与字体上端之间的距离
    short MIDDLE_OFFSET = (short) (BASELINE - (SMALL_HEIGHT >> 1));//基线上移半个字高

}
