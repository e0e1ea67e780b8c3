/*
 * Checks the companion (FollowerUnit): following the player, healing, being downed, shooting the
 * player's target, leaving layer-2 marks alone, and being switched on and off. setUp resets the
 * device and the static state that outlives a test, then plays one frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CompanionTest {

    private FollowerUnit mate;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        mate = (FollowerUnit) Device.find(FollowerUnit.class);
        // followerVisible and sharedTimer are static, so a test's changes would leak into the next
        // test without these resets.
        Stage.followerVisible = true;
        FollowerUnit.sharedTimer = 100;
        Device.frames(1);
    }

    @Test
    public void followsThePlayer() {
        assertSame(mate, Game.player.follower);
        // Each frame, Stage.update copies the player's info[8] and info[9] into follower.targetX
        // and targetY, so the companion walks toward the moved player.
        Device.place(Game.player.getX() + 100, Game.player.getY(), 1);
        int gap = Math.abs(mate.getX() - Game.player.getX());
        Device.frames(20);
        assertTrue(Math.abs(mate.getX() - Game.player.getX()) < gap);
        // Too far away it snaps onto the player.
        Device.place(Game.player.getX() + 300, Game.player.getY(), 1);
        Device.frames(2);
        assertTrue(Math.abs(mate.getX() - Game.player.getX()) < 160);
    }

    @Test
    public void healsTheHurtPlayerOutOfBattle() {
        Game.player.stats[5] = 100;
        int charges = Game.player.stats[62];
        FollowerUnit.sharedTimer = 1;
        Device.frames(8);
        // The expected heal is 50 * charges / 100 in integer arithmetic. For example, with 20
        // charges the player goes from 100 to 110 hp.
        assertEquals(100 + 50 * charges / 100, Game.player.stats[5]);
        assertEquals(charges - 1, Game.player.stats[62]);
        // A heal spends one charge and sets the shared timer above 300.
        assertTrue(FollowerUnit.sharedTimer > 300);
    }

    @Test
    public void downedJustAfterAHealItRestsItsTimeAndKeepsTheHealDelay() {
        // A timer of 360 is above 300, as it would be just after a heal.
        FollowerUnit.sharedTimer = 360;
        mate.stats[5] = 0;
        Device.frames(2);
        assertEquals(10, mate.info[3]);
        assertEquals(1, mate.stats[5]);
        // After resting stats[48] frames, the companion is back at full hp, and its resting has
        // not cut the heal delay.
        Device.frames(mate.stats[48] + 1);
        assertEquals(mate.stats[6], mate.stats[5]);
        assertTrue(FollowerUnit.sharedTimer > 300);
    }

    // Swinging at nothing puts the player in battle; its target, 60 px beyond the companion, is
    // what the companion shoots.
    private Creature fight() {
        Creature foe = (Creature) Game.findActor(10);
        foe.setPosition((short) (mate.getX() + 60), (short) mate.getY());
        Device.place(mate.getX() - 16, mate.getY(), 0);
        // Stage.act attacks when nothing else is at hand and sets battleTimer to 90, which puts
        // the player in battle.
        Device.press(-5);
        Game.player.target = foe;
        Device.frames(12);
        return foe;
    }

    @Test
    public void shootsThePlayersTarget() {
        Creature foe = fight();
        boolean shot = false;
        for (int i = 0; i < Bullet.pool.length; i++) {
            shot |= Bullet.pool[i].info[9] >= 0 && Bullet.pool[i].owner == mate;
        }
        // The shot may already have hit within the 12 frames, so either a live bullet of the
        // companion's or lost foe health passes.
        assertTrue(shot || foe.stats[5] < foe.getMaxHp());
    }

    @Test
    public void afterTheFightItFollowsAgainThoughTheTargetLives() {
        Creature foe = fight();
        assertSame(foe, mate.target);
        // The foe is taken out of play with huge hp so it stays alive. After 130 frames, more than
        // the 90-frame battleTimer, Stage.update calls clearTargets, which drops the companion's
        // target, and the companion follows again.
        foe.clearFlag(Actor.FLAG_ACTIVE | Actor.FLAG_VISIBLE);
        foe.stats[5] = 30000;
        Device.place(Game.player.getX(), Game.player.getY() + 100, 0);
        Device.frames(130);
        assertTrue(foe.stats[5] > 0);
        assertTrue(Math.abs(mate.getY() - Game.player.getY()) < 40);
    }

    @Test
    public void itMovesNoOnesMarkOnLayer2() {
        Actor box = Game.findActor(2);
        mate.setPosition((short) box.getX(), (short) box.getY());
        for (int i = 0; i < 8; i++) {
            mate.tryMove(3);
        }
        // The companion's cell on layer 2 must stay -1, because its moves write no mark there.
        assertEquals(-1, Game.map.getCell((byte) 2, mate.getX(), mate.getY()));
    }

    @Test
    public void switchedOffByVariable7AndHiddenByToggle() {
        // Global 7 at 0 clears the companion's active flag, and 1 sets it again.
        Engine.globals[7] = 0;
        Device.frames(1);
        assertFalse(mate.hasFlag(Actor.FLAG_ACTIVE));
        Engine.globals[7] = 1;
        Device.frames(1);
        assertTrue(mate.hasFlag(Actor.FLAG_ACTIVE));
        mate.toggleVisible();
        assertFalse(mate.hasFlag(Actor.FLAG_VISIBLE));
        mate.toggleVisible();
        assertTrue(mate.hasFlag(Actor.FLAG_VISIBLE));
    }
}
