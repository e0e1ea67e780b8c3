import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class WalkTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @Test
    public void walksAtItsStepFacingTheWay() {
        Device.place(88, 200, 3);
        Device.hold(-3, 5);
        assertEquals(88 - 5 * 4, Game.player.getX());
        assertEquals(0, Game.player.info[15]);
        // Up and right together walk one way only: right.
        Game.instance.keyPressed(-1);
        Game.instance.keyPressed(-4);
        Device.frames(3);
        assertEquals(1, Game.player.info[15]);
        assertEquals(68 + 3 * 4, Game.player.getX());
        assertEquals(200, Game.player.getY());
    }

    @Test
    public void wallsBlockAndCornersAreSlidAround() {
        // Row 3 meets the wall at column 22 with walls above and below: the player stops.
        Device.place(340, 56, 1);
        Device.hold(-4, 10);
        assertTrue(Game.player.getX() < 352);
        assertEquals(56, Game.player.getY());
        // Two pixels above the gap in rows 6 and 7 the step slides down around the corner.
        Device.place(340, 93, 1);
        Device.hold(-4, 20);
        assertTrue(Game.player.getX() > 368);
        assertTrue(Game.player.getY() >= 96);
    }

    @Test
    public void anotherActorsCellBlocks() {
        Actor barrier = Device.find(Sentinel.class);
        Device.place(barrier.getX() - 24, barrier.getY(), 1);
        Device.hold(-4, 10);
        assertTrue(Game.player.getX() < (barrier.getX() & ~15));
    }

    @Test
    public void cameraFollowsInsideTheMap() {
        Device.place(20, 20, 0);
        Game.play();
        assertEquals(0, Game.camera.getX());
        assertEquals(0, Game.camera.getY());
        Device.place(400, 300, 0);
        Game.play();
        assertEquals(400 - 120, Game.camera.bounds[0]);
        Device.place(630, 470, 0);
        Game.play();
        assertEquals(640, Game.camera.bounds[2]);
        assertEquals(480, Game.camera.bounds[3]);
    }
}
