/*
 * Tests the slot-sequence puzzle boss. setUp puts the player at the centre of tile (24, 20), in
 * view of the boss, and runs up to 300 frames until the boss becomes Stage.pendingPuzzle; it then
 * checks that the hint is shown. step stands on a slot and fires. Pressing the slots in
 * boss.sequence opens the damage window: phase 1, bar visible, no blocking. A wrong slot or a
 * press during a later round's flashes opens nothing. The tests read the boss's sequence and slot
 * fields directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PuzzleTest {

    private PuzzleStage boss;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        boss = (PuzzleStage) Device.find(PuzzleStage.class);
        // In view of the boss, which wakes it; then the warning, the flashes, and the hint.
        Device.place(24 * 16 + 8, 20 * 16 + 8, 3);
        for (int i = 0; i < 300 && Stage.pendingPuzzle == null; i++) {
            Device.frames(1);
        }
        assertSame(boss, Stage.pendingPuzzle);
        assertTrue(PuzzleStage2.showHint);
    }

    // Stands on slot i and presses 5.
    private void step(int slot) {
        Device.place(boss.slotPositions[slot][0], boss.slotPositions[slot][1], 3);
        Device.press(-5);
    }

    @Test
    public void theRightOrderOpensTheWindow() {
        int[] order = boss.sequence;
        for (int i = 0; i < order.length; i++) {
            step(order[i]);
        }
        // A full correct order moves the boss to phase 1, shows the bar and ends its blocking.
        assertEquals(1, boss.phase);
        assertTrue(boss.barVisible);
        assertFalse(boss.blocking);
    }

    // With no window length of its own (0) the boss keeps its table's.
    @Test
    public void theTableWindowLengthOpensTheWindowToo() {
        // Clearing info[39] and reloading the tiles makes the boss take its window length from its
        // table.
        boss.info[39] = 0;
        boss.loadTiles();
        int[] order = boss.sequence;
        for (int i = 0; i < order.length; i++) {
            step(order[i]);
        }
        // One paint and two frames of play let the window open.
        boss.paint(Device.g);
        Device.frames(2);
        assertEquals(1, boss.phase);
    }

    @Test
    public void aDeadPoolEnemyMakesRoomForTheNext() {
        Engine.globals[62] = 1;
        // Fills the pool. One more spawn then leaves slot 0 unchanged, because no room is made
        // while the first member lives.
        for (int i = 0; i < boss.spawnPoolSize; i++) {
            boss.spawnPoolMember();
        }
        XEnemy first = boss.spawnPool[0];
        boss.spawnPoolMember();
        assertSame(first, boss.spawnPool[0]);
        // Makes the first member die from one hit. Once it is flagged dead, the next spawn puts a
        // different enemy in slot 0.
        first.stats[52] = 0;
        first.stats[5] = 1;
        first.setState((short) 0);
        assertTrue(first.onHit(Game.player));
        for (int i = 0; i < 30 && !first.hasFlag(Actor.STATE_DEAD); i++) {
            Device.frames(1);
        }
        boss.spawnPoolMember();
        assertTrue(first != boss.spawnPool[0]);
    }

    @Test
    public void aWrongSlotDoesNotAndTheBossTakesNoHitBeforeTheWindow() {
        // Adding one modulo 9 picks a slot other than the first in the order.
        int wrong = (boss.sequence[0] + 1) % 9;
        step(wrong);
        assertEquals(0, boss.phase);
        assertEquals(0, boss.sequenceIndex);
        assertFalse(boss.barVisible);
        int hp = boss.stats[5];
        // Before the window, onHit is refused and the hit points stay.
        assertFalse(boss.onHit(Game.player));
        assertEquals(hp, boss.stats[5]);
    }

    @Test
    public void destroyingTheBossInTheWindowSetsItsFlag() {
        int[] order = boss.sequence;
        for (int i = 0; i < order.length; i++) {
            step(order[i]);
        }
        // Inside the window, one hit point left means one hit kills. Twelve frames later the
        // global named by stats[25] is 1, the phase is 2, PuzzleStage2 is forced, and a
        // PuzzleStage2 actor is on the map.
        boss.stats[5] = 1;
        assertTrue(boss.onHit(Game.player));
        Device.frames(12);
        assertEquals(1, Engine.globals[boss.stats[25]]);
        assertEquals(2, boss.phase);
        assertTrue(PuzzleStage2.forced);
        Actor slot = Device.find(PuzzleStage2.class);
        assertNotNull(slot);
    }

    // Lets the hint run out; then waits, as the next order flashes, for its last slot.
    @Test
    public void aPressDuringTheFlashesOfALaterRoundOpensNothing() {
        // Waits up to 200 frames until the hint is off, a sequence exists, a slot is active and
        // only the last slot of the order remains.
        for (int i = 0; i < 200 && !(boss.sequence != null && !PuzzleStage2.showHint && boss.slotActive
                && boss.sequenceIndex == boss.sequence.length - 1); i++) {
            Device.frames(1);
        }
        assertFalse(PuzzleStage2.showHint);
        step(boss.sequence[boss.sequence.length - 1]);
        // The press comes while the next order is still flashing, so the phase stays 0 and the
        // boss keeps blocking.
        assertEquals(0, boss.phase);
        assertTrue(boss.blocking);
    }

    // The pressed slot's light ends as the hint runs out; the next order still flashes its first
    // slot for a whole flash.
    @Test
    public void aRightPressAsTheHintRunsOutLeavesTheNextOrderWhole() {
        int[] before = boss.sequence;
        // Runs frames until the countdown is 3 or less, so the press lands as the hint runs out.
        while (boss.countdown > 3) {
            Device.frames(1);
        }
        step(before[0]);
        int first = 0;
        // Over 30 frames, counts those in which a new order shows its first slot with the hint
        // off. Exactly 3 means that slot flashed for a whole flash, and the hint is then shown
        // again.
        for (int f = 0; f < 30; f++) {
            Device.frames(1);
            if (boss.sequence != null && boss.sequence != before && !PuzzleStage2.showHint && boss.sequenceIndex == 0) {
                first++;
            }
        }
        assertEquals(3, first);
        assertTrue(PuzzleStage2.showHint);
    }
}
