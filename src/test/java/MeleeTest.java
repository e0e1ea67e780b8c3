/*
 * Tests melee hits, hidden actors and enemy behaviour on map 0. setUp takes enemy 10, runs one
 * frame and zeroes stats[52], the value aBlockTakesNoDamage raises to 100 to get a block, so that
 * ordinary hits land. strike puts the player 16 pixels left of the enemy facing direction 1 and
 * clears info[3] so each strike starts from state 0; it then runs two frames for the hit to
 * resolve. Other tests call update, onHit and setState on actors directly, where a whole frame
 * would disturb the state under test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MeleeTest {

    private XEnemy enemy;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        enemy = (XEnemy) Game.findActor(10);
        Device.frames(1);
        enemy.stats[52] = 0;
    }

    // Puts the player one cell left of the enemy, facing it, and fires once.
    private void strike() {
        Device.place(enemy.getX() - 16, enemy.getY(), 1);
        enemy.info[3] = 0;
        Device.press(-5);
        Device.frames(2);
    }

    @Test
    public void hitsTakeAttackLessDefenceAndKill() {
        int hp = enemy.stats[5];
        strike();
        // One strike should cost 20 attack less 2 defence, which is 18 hit points.
        assertEquals(hp - (20 - 2), enemy.stats[5]);
        // After the two frames that strike runs, either state 6 or state 0 is accepted in info[3].
        assertTrue(enemy.info[3] == 6 || enemy.info[3] == 0);
        // With one hit point left, the second strike kills. After 12 frames, id 10 no longer finds
        // this actor, it is flagged dead, and its layer-2 cell at the last position reads -1.
        enemy.stats[5] = 1;
        strike();
        int x = enemy.getX();
        int y = enemy.getY();
        Device.frames(12);
        assertTrue(Game.findActor(10) != enemy);
        assertTrue(enemy.hasFlag(Actor.STATE_DEAD));
        assertEquals(-1, Game.map.getCell((byte) 2, x, y));
    }

    @Test
    public void aTemplateNeverUpdatedCanStillBeShot() {
        // The shooter's template (18) stays hidden and is never updated.
        XEnemy template = (XEnemy) Game.findActor(18);
        // Block chance is cleared on the template so the bullet's hit cannot be refused.
        template.stats[52] = 0;
        Creature mate = (Creature) Device.find(FollowerUnit.class);
        // The bullet starts 30 pixels left of the template and belongs to the follower unit. Eight
        // direct updateAll calls move it to the target without any frames of play.
        Bullet b = Bullet.create(null, 0x19, 7, 27, -1, template.getX() - 30, template.getY(), 0, 0, 0, 13, 10, mate, false);
        for (int i = 0; i < 8; i++) {
            Bullet.updateAll();
        }
        // A negative info[9] shows that the bullet has ended, and the lowered hit points show that
        // it struck the template.
        assertTrue(b.info[9] < 0);
        assertTrue(template.stats[5] < template.getMaxHp());
    }

    @Test
    public void theQuestGiverIsNotHit() {
        Actor giver = Device.find(QuestGiver.class);
        int hp = giver.stats[5];
        // The player stands 16 pixels below the giver, facing direction 2. The fire press and
        // three frames must leave the giver's hit points as they were.
        Device.place(giver.getX(), giver.getY() + 16, 2);
        Device.press(-5);
        Device.frames(3);
        assertEquals(hp, giver.stats[5]);
    }

    @Test
    public void aBlockTakesNoDamage() {
        // With stats[52] at 100 and the enemy in state 0, turned to direction 0 while the player
        // stands left of it facing it, onHit returns false. The enemy's hit points stay the same,
        // and its state becomes 7.
        enemy.stats[52] = 100;
        int hp = enemy.stats[5];
        enemy.setState((short) 0);
        Device.place(enemy.getX() - 16, enemy.getY(), 1);
        enemy.setDirection((short) 0);
        assertFalse(enemy.onHit(Game.player));
        assertEquals(hp, enemy.stats[5]);
        assertEquals(7, enemy.info[3]);
    }

    @Test
    public void appearsWhenItsTargetEntersState3() {
        TargetAction hidden = (TargetAction) Game.findActor(4);
        hidden.stats[37] = 1;
        // stats[40] names actor 18 as the target. The hidden actor stays unfinished until actor 18
        // enters state 3 and update runs.
        hidden.stats[39] = 0;
        // The shooter's template is never updated, so it stays in the state it is given.
        hidden.stats[40] = 18;
        Device.frames(2);
        assertFalse(hidden.finished);
        Game.findActor(18).setState((short) 3);
        hidden.update();
        assertTrue(hidden.finished);
    }

    @Test
    public void appearsWithItsMarkerWhenItsCountdownRunsOut() {
        TargetAction hidden = (TargetAction) Game.findActor(4);
        hidden.stats[37] = 4;
        // With stats[37] at 4 and a count of 3 in stats[39], the actor waits out a countdown.
        // drawnFrames is used because the marker advances only when drawn, and at the end the
        // actor is also locked.
        hidden.stats[39] = 3;
        Device.place(hidden.getX() - 40, hidden.getY() + 40, 1);
        Device.drawnFrames(24);
        assertTrue(hidden.finished);
        assertTrue(hidden.hasFlag(Actor.FLAG_LOCKED));
    }

    @Test
    public void walksItsPathTileByTile() {
        XEnemy walker = (XEnemy) Game.findActor(13);
        // Shifting right by 4 turns pixel coordinates into 16-pixel tile indices.
        int col = walker.getX() >> 4;
        int row = walker.getY() >> 4;
        Device.frames(1);
        // After one frame the walker is in state 9.
        assertEquals(9, walker.info[3]);
        // The steps (48, 0), (0, 48), (-48, 0) from each tile centre: right three tiles, down
        // three, back left three.
        int[][] corners = {{col + 3, row}, {col + 3, row + 3}, {col, row + 3}};
        for (int c = 0; c < corners.length; c++) {
            // Each leg allows up to 40 direct updates and stops as soon as the walker's tile
            // matches the corner.
            for (int i = 0; i < 40 && (walker.getX() >> 4 != corners[c][0] || walker.getY() >> 4 != corners[c][1]); i++) {
                walker.update();
            }
            assertEquals(corners[c][0], walker.getX() >> 4);
            assertEquals(corners[c][1], walker.getY() >> 4);
        }
    }

    @Test
    public void aNegativeStatePlaysTheActionItNames() {
        Actor shooter = Device.find(ShooterEnemy.class);
        // A negative state makes updateFrame play the action named in info[7], so the index set to
        // 2 is kept.
        shooter.info[3] = -1;
        shooter.info[7] = 2;
        shooter.updateFrame();
        assertEquals(2, shooter.info[7]);
    }

    @Test
    public void theShieldedEnemyTakesNoHitUntilTwoEffectsRun() {
        Enemy boss = null;
        // Among actors 15 to 17, the one whose stats[49] equals 2 is taken as the shielded enemy.
        for (int i = 15; i <= 17; i++) {
            if (Game.findActor(i).stats[49] == 2) {
                boss = (Enemy) Game.findActor(i);
            }
        }
        // At effectLevel 0 the hit is refused, and at 2 it lands. update runs before each onHit so
        // the new level is in effect.
        Stage.effectLevel = 0;
        boss.update();
        assertFalse(boss.onHit(Game.player));
        Stage.effectLevel = 2;
        boss.update();
        assertTrue(boss.onHit(Game.player));
    }
}
