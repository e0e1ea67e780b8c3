/*
 * Checks the pushable box on the test map: before each test the device is reset and the box, the
 * pad and the hidden actor are fetched by their fixed ids 2, 3 and 4. The tests cover grabbing and
 * dragging the box onto the pad, which reveals the hidden actor, a pad whose linked actor is
 * missing, letting go, and facing the box before a grab.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class BoxTest {

    private DraggableUnit box;
    private Mover pad;
    private TargetAction hidden;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // The ids are fixed in the test map; if it changes, these casts throw ClassCastException.
        box = (DraggableUnit) Game.findActor(2);
        pad = (Mover) Game.findActor(3);
        hidden = (TargetAction) Game.findActor(4);
        Device.frames(1);
    }

    @Test
    public void grabPushOntoTheTargetAndTheHiddenActorAppears() {
        assertFalse(hidden.finished);
        Device.place(box.getX() - 20, box.getY(), 1);
        Game.instance.keyPressed(-4);
        Device.frames(1);
        assertSame(box, Game.player.grabbed);
        assertEquals(3, box.info[3]);
        // The key that grabbed counts again once released and pressed anew; the box then travels
        // with the player.
        int x = box.getX();
        Device.frames(3);
        // The grab set Stage.dragged to false, and Stage.control lets go of a box only when
        // dragged is set, so releasing the grabbing key keeps the box in place.
        Game.instance.keyReleased(-4);
        Device.frames(2);
        assertSame(box, Game.player.grabbed);
        assertEquals(x, box.getX());
        Game.instance.keyPressed(-4);
        // The gap is measured before the frames run, so an unchanged gap means the box moved in
        // step with the player.
        int gap = box.getX() - Game.player.getX();
        Device.frames(12);
        assertEquals(gap, box.getX() - Game.player.getX());
        Device.frames(20);
        // After a drag, dragged is true, so the first frame without a direction key calls
        // grab(null).
        Game.instance.keyReleased(-4);
        Device.frames(10);
        // Snapped onto the pad's centre, released, the reward counted and the hidden one shown.
        assertEquals(pad.getX(), box.getX());
        assertEquals(pad.getY(), box.getY());
        assertNull(Game.player.grabbed);
        assertEquals(0, Engine.globals[20]);
        assertTrue(hidden.finished);
        // It shows the marker and its own action, then is let loose in state 0.
        Device.drawnFrames(20);
        assertTrue(hidden.hasFlag(Actor.FLAG_LOCKED));
        assertFalse(hidden.needsRetarget);
    }

    @Test
    public void aPadWhoseLinkedActorIsMissingIsNotReached() {
        // Id 999 names no actor on the map, so the pad must never reach state 5.
        pad.stats[15] = 1;
        pad.stats[18] = 999;
        Device.frames(3);
        assertFalse(pad.info[3] == 5);
    }

    @Test
    public void lettingGoReleasesTheBox() {
        Device.place(box.getX() - 20, box.getY(), 1);
        // The first hold grabs and the second drags the box, so its release drops it through
        // Stage.control's idle branch.
        Device.hold(-4, 3);
        Device.hold(-4, 2);
        assertNull(Game.player.grabbed);
        Device.frames(2);
        assertEquals(0, box.info[3]);
    }

    @Test
    public void noGrabWithoutFacingTheBox() {
        Device.place(box.getX() - 20, box.getY(), 0);
        Game.instance.keyPressed(-4);
        // The player turns away before the frame that handles the press.
        Game.player.setDirection((short) 0);
        Device.frames(1);
        assertNull(Game.player.grabbed);
    }
}
