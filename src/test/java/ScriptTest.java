/*
 * Checks that standing just below the guide actor (id 5) starts its script. While the script runs
 * the leader flag is set and keys are ignored. The script then moves the player a fixed offset and
 * hands control back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ScriptTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @Test
    public void theGuidePlaysItsScriptWhichWalksThePlayerAndEnds() {
        Mover guide = (Mover) Game.findActor(5);
        Device.place(guide.getX(), guide.getY() + 4, 3);
        int x = Game.player.getX();
        int y = Game.player.getY();
        Device.frames(1);
        assertTrue(GameData.hasLeader);
        // Device keys are ignored while it plays.
        Game.instance.keyPressed(-3);
        Device.frames(10);
        Game.instance.keyReleased(-3);
        Device.frames(15);
        assertFalse(GameData.hasLeader);
        // The script moves the player 48 pixels right and 24 down, in steps of four pixels.
        assertEquals(x + 12 * 4, Game.player.getX());
        assertEquals(y + 6 * 4, Game.player.getY());
        // Control is back.
        Device.hold(-3, 2);
        // The held -3 key moves the player left, which shows that walking responds to keys again.
        assertTrue(Game.player.getX() < x + 48);
    }
}
