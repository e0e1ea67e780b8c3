import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Sets up MicroEmulator's default device the way org.microemu.app.Headless does, without starting
 * a MIDlet, so that Image, Font and RecordStore work in tests; then loads the game's data once.
 */
public final class Device {

    private static boolean ready;
    // Drawing target for paint calls in tests.
    public static Graphics g;

    public static synchronized void start() throws Exception {
        if (ready) {
            return;
        }
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        Common common = (Common) f.get(new Headless());
        ArrayList args = new ArrayList();
        args.add("--rms");
        args.add("memory");
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // The current MIDlet's class loads resources for Image.createImage(String). Game.quit then
        // finds no instance to end.
        new CMIDlet();
        CMIDlet.instance = null;
        g = Image.createImage(240, 320).getGraphics();
        new Game();
        Game.load();
        ready = true;
    }

    // A fresh map 0 with default script variables and an empty player.
    public static void reset() throws Exception {
        start();
        Game.player = null;
        QuestManager.loadQuestVars();
        for (int k = -8; k < 64; k++) {
            Game.instance.keyReleased(k);
        }
        Game.pollKeys();
        KeyInput.reset();
        GameData.stats = new int[64];
        GameData.hasLeader = false;
        Dialog.open = false;
        QuestManager.questPending = false;
        Stage.pendingPuzzle = null;
        FishingSpot.fishingActive = false;
        PuzzleStage.warned = false;
        PuzzleStage2.forced = false;
        PuzzleStage2.showHint = false;
        Game.loadMap(0);
        Game.gameState = Game.PLAY;
    }

    // Taps a key (a MicroEmulator key code): one frame of play with it down, one with it up.
    public static void press(int keyCode) {
        Game.instance.keyPressed(keyCode);
        Game.play();
        Game.instance.keyReleased(keyCode);
        Game.play();
    }

    // Holds a key for n frames of play.
    public static void hold(int keyCode, int n) {
        Game.instance.keyPressed(keyCode);
        frames(n);
        Game.instance.keyReleased(keyCode);
        Game.play();
    }

    // Puts the player at (x, y) facing dir, with its layer-2 mark moved along.
    public static void place(int x, int y, int dir) {
        Game.player.setPosition((short) x, (short) y);
        Game.player.setDirection((short) dir);
        Game.player.syncPosition();
    }

    // The first actor of the class on the map.
    public static Actor find(Class type) {
        for (int i = 0; i < Game.actors.length; i++) {
            if (type.isInstance(Game.actors[i])) {
                return Game.actors[i];
            }
        }
        return null;
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            Game.play();
        }
    }

    // n frames of play, each drawn, for what only drawing advances (markers).
    public static void drawnFrames(int n) {
        for (int i = 0; i < n; i++) {
            Game.play();
            Game.instance.paint(g);
        }
    }
}
