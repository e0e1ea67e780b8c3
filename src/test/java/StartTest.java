/*
 * The first test calls Device.reset and samples the last values each loader reads from the shipped
 * binary files. The second drives the logo screen until it hands over to loading, and then runs
 * one frame into play. The remaining two check the exit dialog that -7 opens during play.
 * screenKey taps a key and runs one frame of that screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadersReadTheShippedFilesToTheEnd() throws Exception {
        Device.reset();
        // gameData.bin: its last section, the skill trees.
        assertEquals(90, GameDataLoader.skillTreeListB[0][4]);
        assertEquals("药水", GameDataLoader.npcTexts[1][0]);
        // qtr.bin: the variables, then the last quest's last condition block.
        assertEquals(0, Engine.globals[60]);
        assertEquals(-1, Engine.globals[5]);
        assertEquals(2, QuestManager.questConds[1][6]);
        // kay.bin, sprites.bin, map0.bin.
        assertEquals(8, KeyInput.kayData[0].length);
        assertEquals(1, Sprites.frames[19].palette);
        assertEquals(640, Game.map.width);
        assertEquals(-48, MapData.pathSteps[0][9]);
        assertTrue(Game.findActor(40) instanceof PuzzleStage);
    }

    @Test
    public void logoThenAnimationThenPlay() throws Exception {
        Device.start();
        new Game();
        // Only ExitScreen.render is called here, so the screen advances through rendering alone
        // until the state leaves SCREEN.
        for (int i = 0; i <= 30; i++) {
            ExitScreen.render(Device.g);
        }
        // The logo animation sleeps through its rows, then hands LOAD to the game.
        while (Game.gameState == Game.SCREEN) {
            ExitScreen.render(Device.g);
        }
        assertEquals(Game.LOAD, Game.gameState);
        // With the player cleared, the later assertion shows that the load step sets the player
        // again, to heroes[0].
        Game.player = null;
        Game.frame();
        assertEquals(Game.PLAY, Game.gameState);
        Device.frames(5);
        Game.instance.paint(Device.g);
        assertEquals(Game.player, Game.heroes[0]);
        assertTrue(Game.player.hasFlag(Actor.FLAG_VISIBLE));
    }

    @Test
    public void exitDialogBackToPlayOrQuit() throws Exception {
        Device.reset();
        Game.gameState = Game.PLAY;
        Game.running = true;
        Device.press(-7);
        // -7 during play opens the dialog in the screen state, and -6 on its first page returns to
        // play.
        assertEquals(Game.SCREEN, Game.gameState);
        screenKey(-6);
        assertEquals(Game.PLAY, Game.gameState);
        Device.press(-7);
        // -7 on the dialog leaves the game running, and the -6 that follows ends it instead of
        // returning to play.
        screenKey(-7);
        assertTrue(Game.running);
        screenKey(-6);
        assertFalse(Game.running);
    }

    @Test
    public void aKeyHeldThroughTheExitDialogsOpeningLeavesItOnItsFirstPage() throws Exception {
        Device.reset();
        Game.running = true;
        Game.instance.keyPressed(-7);
        // The key stays down through four frames of the opening. If this were read as a press on
        // the dialog, the later -6 would quit instead of returning to play.
        for (int i = 0; i < 4; i++) {
            Game.frame();
            ExitScreen.render(Device.g);
        }
        Game.instance.keyReleased(-7);
        screenKey(-6);
        assertEquals(Game.PLAY, Game.gameState);
        assertTrue(Game.running);
    }

    // One frame of the screen state with a key tapped.
    private static void screenKey(int keyCode) {
        Game.instance.keyPressed(keyCode);
        Game.instance.keyReleased(keyCode);
        // The release comes before the frame, so the frame must still see the tap after the key is
        // already up.
        Game.frame();
        ExitScreen.render(Device.g);
    }
}
