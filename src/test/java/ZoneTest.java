/*
 * Tests spawn zones looked up by actor id. Arena 29 locks the camera to its columns while the
 * player is in it, spawns waves of XEnemy copies tagged with its id in stats[41], and frees the
 * camera when it ends. The zones stay idle while the player is away, and the active arena keeps
 * the player inside its edges. A Follower platform carries the player until global 41 ends it.
 * liveCopies counts only enabled copies, so enemies whose stats[5] was zeroed stop counting once
 * disabled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ZoneTest {

    private SpawnZone arena;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        arena = (SpawnZone) Game.findActor(29);
    }

    private int liveCopies(int zone) {
        int n = 0;
        for (int i = 0; i < Game.actors.length; i++) {
            if (Game.actors[i] instanceof XEnemy && Game.actors[i].stats[41] == zone && Game.actors[i].isEnabled()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theArenaLocksTheViewSpawnsItsWavesAndEnds() {
        // Positions are in 16-pixel cells. Cell (32, 22) lies inside the arena, whose camera
        // limits run from column 27 to column 37.
        Device.place(32 * 16, 22 * 16, 0);
        Device.frames(1);
        assertTrue(arena.active);
        assertSame(arena, Game.player.zone);
        assertEquals(27 * 16, Game.camera.limits[0]);
        assertEquals(37 * 16, Game.camera.limits[2]);
        // Each pass expects two live copies, zeroes their stats[5], and waits 12 frames for the
        // next wave. After two cleared waves, the third arrives as the zone ends.
        for (int wave = 0; wave < 2; wave++) {
            assertEquals(2, liveCopies(29));
            for (int i = 0; i < Game.actors.length; i++) {
                if (Game.actors[i] instanceof XEnemy && Game.actors[i].stats[41] == 29) {
                    Game.actors[i].stats[5] = 0;
                }
            }
            Device.frames(12);
        }
        // The third wave comes as the zone ends: the view is free again.
        assertFalse(arena.active);
        assertNull(Game.player.zone);
        assertEquals(0, Game.camera.limits[0]);
        assertEquals(640, Game.camera.limits[2]);
    }

    // Away from the player the zones neither spawn nor end, though the arena would end as soon as
    // the player is out of it and the single-unit zone after two seconds.
    @Test
    public void aZoneWaitsForThePlayerBeforeItSpawnsOrEnds() {
        SpawnZone single = (SpawnZone) Game.findActor(34);
        arena.stats[16] = 0;
        single.stats[16] = 4;
        single.stats[17] = 2;
        // After 120 frames with the player elsewhere, neither zone has spawned a copy and both
        // keep FLAG_ACTIVE.
        Device.frames(120);
        assertEquals(0, liveCopies(29));
        assertEquals(0, liveCopies(34));
        assertTrue(arena.hasFlag(Actor.FLAG_ACTIVE));
        assertTrue(single.hasFlag(Actor.FLAG_ACTIVE));
        Device.place(32 * 16, 22 * 16, 0);
        Device.frames(1);
        assertSame(arena, Game.player.zone);
        // Cell (29, 8) is in the single-unit zone, which is active within 20 frames.
        Device.place(29 * 16, 8 * 16, 0);
        Device.frames(20);
        assertTrue(single.active);
    }

    @Test
    public void theActiveArenaKeepsThePlayerIn() {
        // The player starts six pixels inside the west edge at column 27. Ten frames of -3 would
        // otherwise carry it 40 pixels, past that edge.
        Device.place(27 * 16 + 6, 22 * 16, 0);
        Device.frames(1);
        Device.hold(-3, 10);
        assertTrue(Game.player.getX() >= 27 * 16);
        // Nor does a pair of keys take it out.
        Game.instance.keyPressed(-1);
        Device.hold(-3, 10);
        Game.instance.keyReleased(-1);
        assertTrue(Game.player.getX() >= 27 * 16);
        // Nor a slide round an actor at its east edge.
        Actor barrier = Device.find(Sentinel.class);
        barrier.setPosition((short) (37 * 16), (short) (25 * 16));
        barrier.syncMark();
        Device.place(37 * 16, 25 * 16 - 12, 3);
        Device.hold(-2, 10);
        // Sliding round the barrier must not carry the player past 37 * 16 = 592.
        assertTrue(Game.player.getX() <= 37 * 16);
    }

    @Test
    public void thePlatformCarriesThePlayerUntilItsFlagEndsIt() {
        Follower platform = (Follower) Device.find(Follower.class);
        // The platform's stats[20] holds the id of the zone it follows, and the test expects that
        // zone as the platform's target.
        SpawnZone moving = (SpawnZone) Game.findActor(platform.stats[20]);
        Device.place(platform.getX(), platform.getY(), 0);
        int x = Game.player.getX();
        Device.frames(10);
        assertSame(moving, platform.target);
        // A gain of at least nine pixels over ten frames shows that the platform carries the
        // player, and the camera limit matches the platform's zone.
        assertTrue(Game.player.getX() >= x + 9);
        assertEquals(platform.getZone()[0], Game.camera.limits[0]);
        Device.frames(60);
        // By now global 41 is 1, the platform is inactive, and the camera's left limit is back to
        // 0.
        assertEquals(1, Engine.globals[41]);
        assertFalse(platform.hasFlag(Actor.FLAG_ACTIVE));
        assertEquals(0, Game.camera.limits[0]);
    }
}
