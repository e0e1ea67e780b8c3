/*
 * Tests the fishing mini-game on a freshly reset map. A fire press at a biting spot starts the
 * line, and a second press ends it. resolveCatch is also driven directly, with tension set
 * relative to spotCenter and spotSpan to reach the rare window, the miss zone and the quest-gated
 * fish. setUp saves the static rareFishIds table and tearDown restores it, because several tests
 * swap in a one-entry table that would otherwise leak into later tests. Each test starts with an
 * empty item list, so holds sees only what the catch added.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FishingTest {

    private short[] rare;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // Kept so that tearDown can put the shared static table back after a test replaces it.
        rare = FishingSpot.rareFishIds;
        Game.player.items.removeAllElements();
    }

    @After
    public void tearDown() {
        FishingSpot.rareFishIds = rare;
    }

    /**
     * Scans the inventory for an item of type 1 with this index, which is the form the catch tests
     * expect a caught fish to take.
     */
    private boolean holds(int fish) {
        for (int i = 0; i < Game.player.items.size(); i++) {
            Item item = (Item) Game.player.items.elementAt(i);
            if (item.getType() == 1 && item.getIndex() == fish) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fireStartsTheLineAtABitingSpotAndFireAgainStopsIt() {
        FishingSpot spot = (FishingSpot) Game.findActor(28);
        // Another spot, updated after the biting one, leaves its bite.
        Game.createActor(Device.find(FishingSpot.class));
        // Stands on the spot facing direction 3, then runs one frame so the spot can notice the
        // player before the fire press.
        Device.place(spot.getX(), spot.getY(), 3);
        Device.frames(1);
        Device.press(-5);
        assertTrue(FishingSpot.fishingActive);
        int tension = FishingSpot.tension;
        Device.frames(2);
        // Tension grows while the line is out, and two frames are enough to see it rise.
        assertTrue(FishingSpot.tension > tension);
        Device.press(-5);
        assertFalse(FishingSpot.fishingActive);
        assertEquals(0, FishingSpot.tension);
    }

    @Test
    public void stoppingInTheRareWindowGivesARareFish() {
        FishingSpot.rareFishIds = new short[] {23};
        FishingSpot.startFishing();
        // Two above spotCenter lies in the rare window, so with the one-entry table the catch must
        // be id 23.
        FishingSpot.tension = FishingSpot.spotCenter + 2;
        FishingSpot.resolveCatch();
        assertTrue(holds(23));
    }

    @Test
    public void outsideBothWindowsNothingBites() {
        FishingSpot.startFishing();
        // Four past the end of the span falls outside both windows, so the list stays empty.
        FishingSpot.tension = FishingSpot.spotCenter + FishingSpot.spotSpan + 4;
        FishingSpot.resolveCatch();
        assertEquals(0, Game.player.items.size());
    }

    @Test
    public void theQuestFishEscapesWithoutItsQuest() {
        FishingSpot.rareFishIds = new short[] {29};
        FishingSpot.startFishing();
        FishingSpot.tension = FishingSpot.spotCenter;
        FishingSpot.resolveCatch();
        // Without quest 1 active, the catch of id 29 is refused.
        assertFalse(holds(29));
        // Putting quest 1 into activeRewards under its name is what lets the same catch succeed.
        Game.player.activeRewards.put(QuestManager.questNames[1], new Reward(1));
        FishingSpot.startFishing();
        FishingSpot.tension = FishingSpot.spotCenter;
        FishingSpot.resolveCatch();
        assertTrue(holds(29));
    }

    @Test
    public void theLineResolvesItselfAtFullTension() {
        FishingSpot.startFishing();
        // Without any key press, maxTension frames of play are enough for the line to end on its
        // own.
        Device.frames(FishingSpot.maxTension);
        assertFalse(FishingSpot.fishingActive);
    }
}
