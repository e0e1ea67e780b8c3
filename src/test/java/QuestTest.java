/*
 * Tests the quest flow between the player, the quest giver and the selector in front of it. The
 * steps are talking to open the list, accepting (status 2), kills counted up to status 99, hand-in
 * at 100 and the reward on confirming. setUp clears active and finished quests so each test starts
 * with none. talk places the player 8 pixels below the selector facing direction 2 and runs a
 * frame, then fires once to open the dialog and again to pick the first entry, leaving a quest
 * pending. kill sets an enemy to die from one hit and runs two frames for the kill to count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class QuestTest {

    private QuestGiver giver;
    private Selector selector;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        giver = (QuestGiver) Device.find(QuestGiver.class);
        selector = (Selector) Device.find(Selector.class);
        Game.player.activeRewards.clear();
        Game.player.finishedQuests.removeAllElements();
    }

    // Stands in the selector, fires, and picks the first entry of the quest list.
    private void talk() {
        Device.place(selector.getX(), selector.getY() + 8, 2);
        Device.frames(1);
        Device.press(-5);
        assertTrue(Dialog.open);
        Device.press(-5);
        assertTrue(QuestManager.questPending);
    }

    private void kill(int id) {
        XEnemy enemy = (XEnemy) Game.findActor(id);
        enemy.stats[52] = 0;
        enemy.stats[5] = 1;
        enemy.setState((short) 0);
        assertTrue(enemy.onHit(Game.player));
        Device.frames(2);
    }

    @Test
    public void acceptCountCompleteAndHandIn() {
        talk();
        assertSame(giver, Game.selectedEntry);
        // Key -6 accepts. Pending clears, and quest 1 becomes active with status 2.
        Device.press(-6);
        assertFalse(QuestManager.questPending);
        Reward quest = (Reward) Game.player.activeRewards.get(QuestManager.questNames[1]);
        assertEquals(2, quest.getStatus());
        kill(10);
        // The kill banner names the monster the quest counts.
        assertEquals("机械兵", GameDataLoader.skillTreeNames[Game.findActor(10).stats[9]][0]);
        kill(11);
        // After two kills, values[3] holds 2 and a drop is on the map. The third kill brings the
        // status to 99.
        assertEquals(2, quest.values[3]);
        assertNotNull(Device.find(DroppedItem.class));
        kill(12);
        assertEquals(99, quest.getStatus());
        int attack = Game.player.stats[18];
        // Talking again and pressing -6 moves the status to 100. A second -6 confirms: it adds 5
        // to stats[18], gives the named sword, records "1" as finished and removes the active
        // entry.
        talk();
        Device.press(-6);
        assertEquals(100, quest.getStatus());
        Device.press(-6);
        assertFalse(QuestManager.questPending);
        assertEquals(attack + 5, Game.player.stats[18]);
        boolean sword = false;
        for (int i = 0; i < Game.player.items.size(); i++) {
            sword |= "勇者之剑".equals(((Item) Game.player.items.elementAt(i)).getName());
        }
        assertTrue(sword);
        assertTrue(Game.player.finishedQuests.contains("1"));
        assertFalse(Game.player.activeRewards.containsKey(QuestManager.questNames[1]));
        // Nothing is left to do at the giver, so the hint no longer points there.
        HintScene hint = (HintScene) Device.find(HintScene.class);
        // From (600, 440), with nothing left to do at the giver, painting the hint leaves its
        // marker null.
        Device.place(600, 440, 0);
        Device.frames(1);
        hint.paint(Device.g);
        assertNull(hint.marker);
    }

    @Test
    public void theSelectorDeselectsWhatWasSelected() {
        Actor pad = Game.findActor(3);
        // Selects pad 3 first. Standing in the selector and updating it moves the selection to the
        // selector and flags only the pad as deselected.
        Game.selected = pad;
        Device.place(selector.getX(), selector.getY() + 8, 2);
        selector.update();
        assertSame(selector, Game.selected);
        assertTrue(pad.hasFlag(Actor.FLAG_DESELECTED));
        assertFalse(selector.hasFlag(Actor.FLAG_DESELECTED));
    }

    @Test
    public void theGiverFacingAnInBetweenDirectionPlaysItsNearestFrame() {
        // With info[15] set to 14, entering state 3 must pick frame 4 as the nearest one.
        giver.info[15] = 14;
        giver.setState((short) 3);
        assertEquals(4, giver.info[7]);
    }

    @Test
    public void theRightSoftKeySendsAHandInBackTo99() {
        Reward quest = new Reward(1);
        quest.setStatus((byte) 99);
        Game.player.activeRewards.put(QuestManager.questNames[1], quest);
        // Starting from 99, -6 moves the status to 100 and -7 sends it back to 99, ending the
        // pending quest.
        talk();
        Device.press(-6);
        assertEquals(100, quest.getStatus());
        Device.press(-7);
        assertEquals(99, quest.getStatus());
        assertFalse(QuestManager.questPending);
    }

    @Test
    public void theListMarksQuestsInProgressAndComplete() {
        Vector list = new Vector();
        // listQuests fills the vector with the quest name first and the leave entry last. The name
        // gains one suffix at status 2 and another at 99, and the list is rebuilt on each call.
        giver.listQuests(list);
        assertEquals("清除威胁", list.elementAt(0));
        assertEquals("离开", list.lastElement());
        Reward quest = new Reward(1);
        quest.setStatus((byte) 2);
        Game.player.activeRewards.put(QuestManager.questNames[1], quest);
        giver.listQuests(list);
        assertEquals("清除威胁（进行中...）", list.elementAt(0));
        quest.setStatus((byte) 99);
        giver.listQuests(list);
        assertEquals("清除威胁（完成！！！）", list.elementAt(0));
        // With a completed quest active, the giver's update sets alertState to 3.
        giver.update();
        assertEquals(3, giver.alertState);
    }

    @Test
    public void theHintPointsToTheGiverFromAfarWithAMarkerOfItsOwn() {
        HintScene hint = (HintScene) Device.find(HintScene.class);
        TargetAction hidden = (TargetAction) Game.findActor(4);
        Reward quest = new Reward(1);
        quest.setStatus((byte) 99);
        Game.player.activeRewards.put(QuestManager.questNames[1], quest);
        // Out of the hint's view, the hidden enemy appears with its marker.
        Device.place(hidden.getX(), hidden.getY() + 130, 0);
        Engine.globals[20] = 0;
        Device.drawnFrames(20);
        assertEquals(1, hint.marker.state);
        assertTrue(hidden.hasFlag(Actor.FLAG_LOCKED));
    }
}
