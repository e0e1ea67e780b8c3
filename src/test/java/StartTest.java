import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadersReadTheShippedFiles() throws Exception {
        Device.start();
        assertEquals("清除威胁", QuestManager.questNames[1]);
        assertEquals(0, Engine.globals[60]);
        assertEquals(-1, Engine.globals[5]);
        assertEquals("药水", GameDataLoader.npcTexts[1][0]);
        assertEquals(60, GameDataLoader.monsterStats[0][4]);
        assertEquals(1, KeyInput.kayData.length);
        assertNotNull(Sprites.frames[19]);
        assertEquals(640, Game.map.width);
    }

    @Test
    public void playFramesRun() throws Exception {
        Device.reset();
        Game.gameState = Game.PLAY;
        Device.frames(30);
        assertTrue(Game.player.hasFlag(Actor.FLAG_VISIBLE));
        assertEquals(Game.player, Game.findActor(0));
    }
}
