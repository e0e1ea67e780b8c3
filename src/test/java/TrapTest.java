/*
 * Tests three trap actors taken from the map after Device.reset. The tower switches state on -5
 * only when the player is close. The turret counts down, fires once, then goes solid and wakes a
 * pad and a waiting action. The patrol post activates near the player, uses a charge, and cycles
 * back to state 0 once the player leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TrapTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @Test
    public void theTowerSwitchesOnKey5WithinItsLimitThenTurnsSolid() {
        Tower tower = (Tower) Device.find(Tower.class);
        Device.place(tower.getX() + 16, tower.getY(), 0);
        Device.press(-5);
        // Sixteen pixels from the tower, the press puts the tower in state 6 with info[7] at 50,
        // while the player's own info[3] stays 0.
        assertEquals(6, tower.info[3]);
        assertEquals(50, tower.info[7]);
        assertEquals(0, Game.player.info[3]);
        Device.frames(8);
        assertTrue(tower.hasFlag(Actor.FLAG_SOLID));
        assertFalse(tower.hasFlag(Actor.FLAG_VISIBLE));
        // Out of range the key does nothing.
        tower.setState((short) 0);
        // At 80 pixels the press is out of reach, so the reset state 0 stays.
        Device.place(tower.getX() + 80, tower.getY(), 0);
        Device.press(-5);
        assertEquals(0, tower.info[3]);
    }

    @Test
    public void theTurretCountsDownThenBlastsItsRangeAndWakesThePad() {
        Turret turret = (Turret) Device.find(Turret.class);
        Mover pad = (Mover) Game.findActor(23);
        TargetAction waiting = (TargetAction) Game.findActor(24);
        Device.place(turret.getX() + 30, turret.getY(), 0);
        int hp = Game.player.stats[5];
        // Through warnTime frames the turret is still in state 0. After fireTime frames in all it
        // is in state 8.
        turretFrames(Turret.warnTime, waiting);
        assertEquals(0, turret.info[3]);
        turretFrames(Turret.fireTime - Turret.warnTime, waiting);
        assertEquals(8, turret.info[3]);
        turretFrames(10, waiting);
        // One blast, one hit.
        assertEquals(hp - (turret.getPower() - Game.player.stats[19] - Game.player.stats[21]), Game.player.stats[5]);
        assertFalse(turret.hasFlag(Actor.FLAG_ACTIVE));
        assertTrue(turret.hasFlag(Actor.FLAG_SOLID));
        // Firing clears global 22, moves pad 23 to state 4 and finishes action 24.
        assertEquals(0, Engine.globals[22]);
        assertEquals(4, pad.info[3]);
        assertTrue(waiting.finished);
    }

    @Test
    public void thePatrolPostCyclesAndCounts() {
        PatrolEnemy post = (PatrolEnemy) Device.find(PatrolEnemy.class);
        int uses = post.stats[15];
        Device.place(post.getX() + 8, post.getY(), 0);
        Device.frames(1);
        assertTrue(post.hasFlag(Actor.FLAG_ACTIVE));
        assertEquals(3, post.info[3]);
        // One activation uses one charge from stats[15] and leaves GameData.stats[0] at 1.
        assertEquals(uses - 1, post.stats[15]);
        assertEquals(0, Engine.globals[23]);
        assertEquals(1, GameData.stats[0]);
        Device.frames(5);
        assertEquals(4, post.info[3]);
        // Leaving its range lets it count down and go back to 0 through 5.
        Device.place(post.getX() + 100, post.getY(), 0);
        // Waiting stats[16] frames plus a margin of eight lets the post's count run out and return
        // it to state 0.
        Device.frames(post.stats[16] + 8);
        assertEquals(0, post.info[3]);
    }

    // Frames in which only the turret may hit the player: the random wave's enemies that come near
    // are sent back to the far corner of the map.
    private static void turretFrames(int n, Actor waiting) {
        for (int i = 0; i < n; i++) {
            for (int k = 0; k < Game.actors.length; k++) {
                Actor a = Game.actors[k];
                // The waiting action is excluded by identity, so this loop never moves it even
                // when it passes the instanceof check.
                if (a instanceof XEnemy && a != waiting && Math.abs(a.getX() - Game.player.getX()) < 96
                        && Math.abs(a.getY() - Game.player.getY()) < 96) {
                    a.setPosition((short) 600, (short) 40);
                }
            }
            Device.frames(1);
        }
    }
}
