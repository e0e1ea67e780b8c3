import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class BulletTest {

    private Creature shooter;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // Frees every live bullet, which also brings the pool's free index back down.
        Bullet.destroyAll();
        shooter = (Creature) Device.find(ShooterEnemy.class);
    }

    private static boolean live(Bullet b) {
        return b.info[9] >= 0;
    }

    private static void fly(int frames) {
        for (int i = 0; i < frames; i++) {
            Bullet.updateAll();
        }
    }

    // Plays up to n frames, until a live bullet of owner's is in the pool.
    private static boolean shootsWithin(Actor owner, int n) {
        boolean shot = false;
        for (int i = 0; i < n && !shot; i++) {
            Device.frames(1);
            for (int k = 0; k < Bullet.pool.length; k++) {
                shot |= live(Bullet.pool[k]) && Bullet.pool[k].owner == owner;
            }
        }
        return shot;
    }

    @Test
    public void aShotFliesToThePlayerAndHurtsIt() {
        Device.place(200, 200, 0);
        int hp = Game.player.stats[5];
        Bullet b = Bullet.create(null, 0x05, 1, 8, -1, 280, 200, 0, 0, 180, 13, 30, shooter, false);
        fly(12);
        assertEquals(hp - (30 - Game.player.stats[19]), Game.player.stats[5]);
        assertTrue(!live(b));
    }

    @Test
    public void aShotBurstingBesideThePlayerHurtsIt() {
        Device.place(200, 200, 0);
        int hp = Game.player.stats[5];
        Bullet b = Bullet.create(null, 0x04, 1, 8, 8, 210, 200, 0, 0, 0, 0, 30, shooter, false);
        b.hitTarget();
        fly(3);
        assertTrue(Game.player.stats[5] < hp);
    }

    @Test
    public void aWallStopsAShot() {
        // Column 22 is a wall at row 3; the shot flies right into it.
        Bullet b = Bullet.create(null, 0x05, 1, 8, -1, 300, 56, 0, 0, 0, 13, 30, shooter, false);
        fly(4);
        assertTrue(!live(b));
        assertTrue(b.info[3] < 352);
    }

    @Test
    public void aBarrierAbsorbsShotsUntilItBreaks() {
        Sentinel barrier = (Sentinel) Device.find(Sentinel.class);
        int shots = barrier.stats[5];
        Bullet b = Bullet.create(null, 0x11, 1, 8, -1, barrier.getX() + 60, barrier.getY(), 0, 0, 180, 13, 30, shooter, false);
        fly(12);
        assertTrue(!live(b));
        assertEquals(shots - 1, barrier.stats[5]);
        barrier.stats[5] = 1;
        Bullet.create(null, 0x11, 1, 8, -1, barrier.getX() + 60, barrier.getY(), 0, 0, 180, 13, 30, shooter, false);
        fly(12);
        assertNull(Game.findActor(barrier.info[1]));
    }

    @Test
    public void theFullPoolGivesNull() {
        for (int i = 0; i < Bullet.pool.length; i++) {
            assertNotNull(Bullet.create(null, 0x05, 1, 8, -1, 100 + i, 400, 0, 0, 90, 0, 1, shooter, false));
        }
        assertNull(Bullet.create(null, 0x05, 1, 8, -1, 100, 400, 0, 0, 90, 0, 1, shooter, false));
    }

    @Test
    public void theRangedXEnemyShootsAtThePlayer() {
        XEnemy archer = (XEnemy) Game.findActor(14);
        Device.place(archer.getX(), archer.getY() + 60, 3);
        archer.setDirection((short) 3);
        assertTrue(shootsWithin(archer, 40));
    }

    @Test
    public void theShooterFiresAndSpawnsFromItsTemplateZone() {
        ShooterEnemy s = (ShooterEnemy) shooter;
        // It starts once in view.
        Device.place(s.getX() - 48, s.getY() + 32, 1);
        s.lifeTimer = 0;
        int count = 0;
        Game.collectIds();
        int before = Game.actorCount;
        Device.frames(40);
        for (int i = 0; i < Bullet.pool.length; i++) {
            count += live(Bullet.pool[i]) ? 1 : 0;
        }
        Game.collectIds();
        assertTrue(Game.actorCount > before);
        assertTrue(count > 0 || Game.player.stats[5] < Game.player.getMaxHp());
    }

    // Copies template into every free slot of the actor table.
    private static void takeEverySlot(Actor template) {
        while (Game.createActor(template) != null) {
        }
    }

    @Test
    public void aFullActorTableMakesNoCopyButTheShotAndTheGameGoOn() {
        // The north-east zone (mode 5) makes its one unit while slots are free.
        SpawnZone zone = (SpawnZone) Game.findActor(34);
        assertEquals(5, zone.stats[15]);
        Device.place(29 * 16, 8 * 16, 1);
        Device.frames(120);
        XEnemy unit = null;
        for (int i = 0; i < Game.actors.length; i++) {
            if (Game.actors[i] instanceof XEnemy && Game.actors[i].isEnabled() && Game.actors[i].stats[41] == 34) {
                unit = (XEnemy) Game.actors[i];
            }
        }
        assertNotNull(unit);
        // The puzzle's pool has made its first enemy.
        PuzzleStage boss = (PuzzleStage) Device.find(PuzzleStage.class);
        Engine.globals[62] = 1;
        boss.finished = true;
        Device.frames(boss.tickTimer + 1);
        Actor template = Game.findActor(shooter.stats[50]);
        takeEverySlot(template);
        // In the shooter's reach: its copy finds no slot, and the shot still comes.
        ShooterEnemy s = (ShooterEnemy) shooter;
        Device.place(s.getX() - 48, s.getY() - 64, 1);
        s.lifeTimer = 0;
        assertTrue(shootsWithin(s, 40));
        // The zone's unit dies; its slot is taken again before the zone's refill comes.
        Device.place(29 * 16, 8 * 16, 1);
        unit.stats[5] = 0;
        Device.frames(30);
        takeEverySlot(template);
        Device.frames(60);
        // A pool enemy of the puzzle dies and its slot is taken again: the pool's next tick makes
        // no enemy and the game goes on. Once slots are free (the zone's and the shooter's, which
        // would take them back), a later tick fills the entry.
        Game.removeActor(boss.spawnPool[0]);
        takeEverySlot(template);
        Device.frames(boss.tickTimer + 1);
        assertNull(boss.spawnPool[0]);
        Game.removeActor(zone);
        Game.removeActor(shooter);
        Device.frames(boss.stats[50]);
        assertNotNull(boss.spawnPool[0]);
    }
}
