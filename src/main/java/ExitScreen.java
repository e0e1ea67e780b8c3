/*
 * Runs a small screen state machine for startup and exit: a timed logo page, a table-driven logo
 * animation and a two-step exit dialog. setState records the game state to return to and then
 * switches screens; switchState frees the images of the screen being left before loading those of
 * the one entered. Each render call first updates the current screen, which may switch state, and
 * draws only if the state is unchanged. Entering state -1 hands control back to Game with the
 * recorded state, and the exit dialog ends the game through Game.quit.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ExitScreen {

    /**
     * Three centred text lines for the second exit step, drawn top to bottom by drawExitDialog.
     */
    private static final String[] labels;
    /**
     * Bottom-right anchor for the soft-key labels, 5 pixels in from the screen corner; recomputed
     * each time the exit dialog is entered.
     */
    private static short labelX;
    private static short labelY;
    /**
     * Current screen: -1 none, 0 logo page, 2 logo animation, 3 exit dialog; any other value makes
     * render draw nothing.
     */
    private static int state;

    /**
     * System face, plain style, small size; set on the Graphics at the start of every render.
     */
    private static final Font font = Font.getFont(0, 0, 8);
    private static final short fontHeight;

    private static Image lastImage;
    /**
     * Game state passed to Game.setState when the machine switches to -1.
     */
    private static int pendingState;

    /**
     * False while the quit question is shown, true once the first confirmation has moved the
     * dialog to its second step.
     */
    private static boolean exitConfirmed;

    private static Image gameLogo;
    private static Image levelImage;
    private static Image[] logoImages;
    private static Image backgroundImage;
    private static Image logo51;
    private static Image logo52;

    /**
     * Counts logo-page renders; it is only zeroed in the static initialiser.
     */
    private static short tickCount;
    private static int frameIndex;
    private static int frameDelay;
    /**
     * Centre x of the three logo slots: 53 pixels left of Game.centerX, at it, and 52 pixels right
     * of it.
     */
    private static int[] logoX;
    /**
     * Vertical offsets for slot images 0 to 4; offsets[6] = 2 is used at the start and end of the
     * animation.
     */
    private static int[] offsets;
    /**
     * Offsets for slot value 5; drawSequence matches them by value to choose logo51 (18),
     * logoImages[5] (15), logo52 (-2) or nothing (0).
     */
    private static int[] rowOffsets;
    private static int logoY;
    /**
     * Each row is one frame: three (image, y offset) pairs for the left, middle and right slots,
     * then a delay in milliseconds at index 6. Image -1 hides the slot, 3 and 4 are drawn at the
     * left and right slot x, and 5 selects the variant images. updateSequence and drawSequence
     * read indices 0 to 6.
     */
    private static int[][] frames;

    static {
        String[] networkPrompt = {"\u8fde\u63a5\u7f51\u7edc", "\u5e76\u9000\u51fa\u6e38\u620f\uff1f"};
        labels = new String[]{"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.games.example\n"};
        state = -1;
        fontHeight = (short) (font.getHeight() + 2);
        font.stringWidth("\u662f");
        lastImage = null;
        pendingState = -1;
        exitConfirmed = false;
        gameLogo = null;
        levelImage = null;
        logoImages = null;
        backgroundImage = null;
        logo51 = null;
        logo52 = null;
        tickCount = 0;
        frameIndex = 0;
        frameDelay = 40;
        offsets = new int[]{16, 14, 5, 1, -3, -2, 2};
        rowOffsets = new int[]{18, 15, -2, 0};
        // The second row is held for 800 ms and the last for 1000 ms; every other row uses
        // frameDelay.
        frames = new int[][]{new int[]{2, offsets[6], 0, offsets[6], 1, offsets[6], frameDelay}, new int[]{2, offsets[2], 0, offsets[2], 1, offsets[2], 800}, new int[]{2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay}, new int[]{2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2}, new int[]{-1, rowOffsets[0], -1, rowOffsets[0], -1, rowOffsets[0], frameDelay}, new int[]{-1, rowOffsets[0], 5, rowOffsets[0], -1, rowOffsets[0], frameDelay}, new int[]{-1, rowOffsets[0], 5, rowOffsets[1], -1, rowOffsets[0], frameDelay}, new int[]{-1, rowOffsets[0], 5, rowOffsets[2], -1, rowOffsets[0], frameDelay}, new int[]{-1, rowOffsets[0], 5, rowOffsets[3], -1, rowOffsets[0], frameDelay}, new int[]{-1, rowOffsets[0], 5, rowOffsets[0], -1, rowOffsets[0], frameDelay}, new int[]{-1, rowOffsets[0], 5, rowOffsets[1], 5, rowOffsets[0], frameDelay, 1}, new int[]{-1, rowOffsets[0], 5, rowOffsets[2], 5, rowOffsets[1], frameDelay}, new int[]{5, rowOffsets[0], 5, rowOffsets[3], 5, rowOffsets[2], frameDelay}, new int[]{5, rowOffsets[1], 5, rowOffsets[0], 5, rowOffsets[3], frameDelay}, new int[]{5, rowOffsets[2], 5, rowOffsets[1], 5, rowOffsets[0], frameDelay}, new int[]{5, rowOffsets[3], 5, rowOffsets[2], 5, rowOffsets[1], frameDelay}, new int[]{5, rowOffsets[0], 5, rowOffsets[3], 5, rowOffsets[2], frameDelay}, new int[]{5, rowOffsets[1], 5, rowOffsets[0], 5, rowOffsets[3], frameDelay}, new int[]{5, rowOffsets[2], 2, offsets[0], 5, rowOffsets[0], frameDelay}, new int[]{5, rowOffsets[3], 2, offsets[1], 5, rowOffsets[1], frameDelay}, new int[]{5, rowOffsets[0], 2, offsets[2], 5, rowOffsets[2], frameDelay}, new int[]{5, rowOffsets[1], 2, offsets[3], 5, rowOffsets[3], frameDelay}, new int[]{5, rowOffsets[2], 2, offsets[4], 5, rowOffsets[0], frameDelay}, new int[]{5, rowOffsets[3], 2, offsets[5], 5, rowOffsets[1], frameDelay}, new int[]{3, offsets[0], 2, offsets[6], 5, rowOffsets[2], frameDelay}, new int[]{3, offsets[1], 2, offsets[6], 5, rowOffsets[3], frameDelay}, new int[]{3, offsets[2], 2, offsets[6], 5, rowOffsets[0], frameDelay}, new int[]{3, offsets[3], 2, offsets[6], 5, rowOffsets[1], frameDelay}, new int[]{3, offsets[4], 2, offsets[6], 5, rowOffsets[2], frameDelay}, new int[]{3, offsets[5], 2, offsets[6], 5, rowOffsets[3], frameDelay}, new int[]{4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay}, new int[]{4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay}, new int[]{4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay}, new int[]{4, offsets[6], 2, offsets[6], 3, offsets[6], 1000}};
    }

    private ExitScreen() {
    }

    private static void setPendingState(final int n) {
        ExitScreen.pendingState = n;
    }

    /**
     * The return state is stored before switching so that a switch to -1 can use it at once.
     */
    public static final void setState(final int n, final int pendingState) {
        setPendingState(pendingState);
        switchState(n);
    }

    /**
     * Resources of the old state are released before the new state's are loaded, so both sets are
     * never held together; switching to the current state reloads its images, and entering state 3
     * always restarts the dialog at its first step.
     */
    private static void switchState(final int state) {
        switch (ExitScreen.state) {
            case 0: {
                releaseLogoResources();
                break;
            }
            case 2: {
                releaseLevelResources();
                break;
            }
            case 3: {
                releaseExitResources();
                break;
            }
        }
        ExitScreen.state = state;
        switch (ExitScreen.state) {
            case -1: {
                applyPendingState();
                break;
            }
            case 0: {
                loadLogoResources();
                break;
            }
            case 2: {
                loadLevelResources();
                break;
            }
            case 3: {
                loadExitResources();
                break;
            }
        }
    }

    /**
     * Any exception from platformRequest is swallowed, so the caller still goes on to finish the
     * exit.
     */
    private static void openHomepage() {
        try {
            ((MIDlet) CMIDlet.instance).platformRequest("\nhttp://wap.games.example/?from=game\n");
        } catch (Exception ex) {
            return;
        }
    }

    private static void loadExitResources() {
        exitConfirmed = false;
        labelX = (short) (Game.screenWidth - 5);
        labelY = (short) (Game.screenHeight - 5);
        lastImage = loadImage("/bin/last.png");
    }

    private static void releaseExitResources() {
        lastImage = null;
    }

    /**
     * First step: key 40960 moves to the second step and key 20480 leaves through state -1. Second
     * step: key 20480 opens the homepage and then quits, key 40960 quits directly.
     */
    private static void updateExitDialog() {
        if (exitConfirmed) {
            if (KeyInput.isKeyPressed(20480)) {
                openHomepage();
                finishExit();
            } else if (KeyInput.isKeyPressed(40960)) {
                finishExit();
            }
        } else if (KeyInput.isKeyPressed(40960)) {
            exitConfirmed = true;
            KeyInput.reset();
        } else if (KeyInput.isKeyPressed(20480)) {
            switchState(-1);
            KeyInput.reset();
        }
    }

    /**
     * Anchors are Graphics constants: 33 is HCENTER|BOTTOM, 17 HCENTER|TOP, 36 LEFT|BOTTOM and 40
     * RIGHT|BOTTOM. With a font height of 14 (fontHeight 16) and mid = screenHeight/2, the three
     * lines sit with bottom at mid-13, top at mid-8 and top at mid+5.
     */
    private static void drawExitDialog(final Graphics graphics) {
        if (exitConfirmed) {
            clearScreen(graphics, 0);
            graphics.drawImage(lastImage, Game.screenWidth >> 1, Game.screenHeight >> 1, 3);
            graphics.setColor(16777215);
            graphics.drawString(labels[0], Game.screenWidth >> 1, (Game.screenHeight >> 1) - (fontHeight >> 1) - 5, 33);
            graphics.drawString(labels[1], Game.screenWidth >> 1, (Game.screenHeight >> 1) - (fontHeight >> 1), 17);
            graphics.drawString(labels[2], Game.screenWidth >> 1, (Game.screenHeight >> 1) - (fontHeight >> 1) + fontHeight - 3, 17);
            // The soft-key labels use red (0xFF0000) and green (0x00FF00), with the colours
            // swapped between the two steps.
            graphics.setColor(16711680);
            graphics.drawString("\u786e\u8ba4", 5, labelY, 36);
            graphics.setColor(65280);
            graphics.drawString("\u9000\u51fa", labelX, labelY, 40);
        } else {
            clearScreen(graphics, 0);
            graphics.setColor(16777215);
            graphics.drawString("\u786e\u8ba4\u9000\u51fa", Game.screenWidth >> 1, Game.screenHeight >> 1, 33);
            graphics.setColor(65280);
            graphics.drawString("\u5426", 5, labelY, 36);
            graphics.setColor(16711680);
            graphics.drawString("\u662f", labelX, labelY, 40);
        }
    }

    private static void clearScreen(final Graphics graphics, final int n) {
        graphics.setColor(n);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
    }

    /**
     * The state is checked again after each update because the update can switch screens; after
     * the last animation row frameIndex equals frames.length, and drawSequence would index past
     * the table.
     */
    public static final void render(final Graphics graphics) {
        graphics.setFont(font);
        switch (state) {
            case 0: {
                updateLogo();
                if (state == 0) {
                    drawLogo(graphics);
                    break;
                }
                break;
            }
            case 2: {
                updateSequence();
                if (state == 2) {
                    drawSequence(graphics);
                    break;
                }
                break;
            }
            case 3: {
                updateExitDialog();
                if (state == 3) {
                    drawExitDialog(graphics);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Returns null when the resource cannot be read, so a missing image leaves its field null
     * instead of aborting the load.
     */
    private static Image loadImage(final String s) {
        try {
            return Image.createImage(s);
        } catch (Exception ex) {
            return null;
        }
    }

    private static void loadLogoResources() {
        gameLogo = loadImage("/bin/gameLogo.png");
        levelImage = loadImage("/bin/level.png");
    }

    private static void releaseLogoResources() {
        gameLogo = null;
        levelImage = null;
    }

    /**
     * Loads logo0 to logo5 plus the two variants and places the slots around the screen centre;
     * images are drawn relative to logoY, which is 33 pixels above centerY.
     */
    private static void loadLevelResources() {
        backgroundImage = loadImage("/bin/bg.png");
        logoImages = new Image[6];
        for (int i = 0; i < 6; ++i) {
            ExitScreen.logoImages[i] = loadImage("/bin/logo" + i + ".png");
        }
        logo51 = loadImage("/bin/logo51.png");
        logo52 = loadImage("/bin/logo52.png");
        logoX = new int[]{Game.centerX - 53, Game.centerX, Game.centerX + 52};
        logoY = Game.centerY - 33;
    }

    private static void releaseLevelResources() {
        backgroundImage = null;
        logoImages = null;
        logo51 = null;
        logo52 = null;
    }

    /**
     * With tickCount starting at 0 the page is drawn for 30 renders, and the 31st switches to the
     * animation.
     */
    private static void updateLogo() {
        if (tickCount < 30) {
            ++tickCount;
        } else {
            switchState(2);
        }
    }

    private static void drawLogo(final Graphics graphics) {
        clearScreen(graphics, 0);
        graphics.drawImage(gameLogo, Game.centerX, Game.screenHeight >> 2, 3);
        graphics.drawImage(levelImage, Game.screenWidth >> 1, Game.centerY + Game.centerY / 5, 3);
    }

    /**
     * Blocks the calling thread for the current row's delay, so row k's delay is how long the
     * previously drawn row stays visible before row k+1 is drawn; once the index passes the last
     * row the screen switches to -1.
     */
    private static void updateSequence() {
        try {
            Thread.sleep(frames[frameIndex][6]);
            if (++frameIndex >= frames.length) {
                switchState(-1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each slot, -1 skips it, 3 and 4 move the x to the left or right slot, 5 picks a variant
     * by comparing the offset with rowOffsets, and any other value draws logoImages[value] centred
     * at logoY + 24 + offset. Row 0, for example, draws logo2, logo0 and logo1 in the three slots,
     * each at logoY + 26.
     */
    private static void drawSequence(final Graphics graphics) {
        clearScreen(graphics, 0);
        graphics.drawImage(backgroundImage, Game.screenWidth >> 1, Game.screenHeight >> 1, 3);
        for (int i = 0; i < 3; ++i) {
            if (frames[frameIndex][i * 2] != -1) {
                int n = logoX[i];
                if (frames[frameIndex][i * 2] == 3) {
                    n = logoX[0];
                } else if (frames[frameIndex][i * 2] == 4) {
                    n = logoX[2];
                }
                if (frames[frameIndex][i * 2] == 5) {
                    // Shifts the variant images one pixel left in the middle and right slots; they
                    // are anchored top-centre at logoY, unlike the centred logoImages.
                    final int[] array = {0, -1, -1};
                    if (frames[frameIndex][i * 2 + 1] == rowOffsets[0]) {
                        graphics.drawImage(logo51, n + array[i], logoY, 17);
                    } else if (frames[frameIndex][i * 2 + 1] == rowOffsets[1]) {
                        graphics.drawImage(logoImages[frames[frameIndex][i * 2]], n, logoY + 24, 3);
                    } else if (frames[frameIndex][i * 2 + 1] == rowOffsets[2]) {
                        graphics.drawImage(logo52, n + array[i], logoY, 17);
                    }
                } else {
                    graphics.drawImage(logoImages[frames[frameIndex][i * 2]], n, frames[frameIndex][i * 2 + 1] + logoY + 24, 3);
                }
            }
        }
    }

    private static void applyPendingState() {
        Game.setState((byte) pendingState);
    }

    private static void finishExit() {
        Game.quit();
        Game.running = false;
    }
}
