/*
 * Tests saving at the save point and loading back. setUp finds the trigger and marks slot 0
 * unused, so each test can see whether a save happened. save stands on the point, fires to open
 * the prompt, fires again to accept and then runs one frame. After a save, the tests change player
 * state and check that loadGame or a fresh Game.load restores it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class SaveTest {

    private SaveGameTrigger point;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        point = (SaveGameTrigger) Device.find(SaveGameTrigger.class);
        Game.slotUsed[0] = false;
    }

    // At the save point: fire asks, fire again says yes.
    private void save() {
        Device.place(point.getX(), point.getY(), 3);
        Device.press(-5);
        assertTrue(Dialog.open);
        Device.press(-5);
        Device.frames(1);
    }

    @Test
    public void savedGameLoadsBackPlayerItemsAndQuests() {
        // Item (0, 1), an active quest with a count, a finished quest, gold and global 30 are set
        // so each can be checked after loading.
        Game.player.addItem(Item.create((short) 0, (short) 1), true);
        Reward quest = new Reward(1);
        quest.setStatus((byte) 2);
        quest.values[3] = 2;
        Game.player.activeRewards.put(QuestManager.questNames[1], quest);
        Game.player.finishedQuests.addElement("0");
        Game.player.stats[11] = 321;
        Engine.globals[30] = 7;
        save();
        assertTrue(Game.slotUsed[0]);
        int x = Game.player.getX();
        int y = Game.player.getY();
        Dialog.open = false;

        // Moves the player and clears every saved value, so the checks can pass only if loadGame
        // restores them.
        Device.place(500, 300, 0);
        Game.player.items.removeAllElements();
        Game.player.activeRewards.clear();
        Game.player.finishedQuests.removeAllElements();
        Game.player.stats[11] = 0;
        Engine.globals[30] = -1;
        // Loads record 1 of SAVE_STORE, and loadGame must report success.
        assertTrue(Game.loadGame(Game.SAVE_STORE, 1));
        assertEquals(x, Game.player.getX());
        assertEquals(y, Game.player.getY());
        assertEquals(321, Game.player.stats[11]);
        assertEquals("皮甲", ((Item) Game.player.items.elementAt(0)).getName());
        Reward loaded = (Reward) Game.player.activeRewards.get(QuestManager.questNames[1]);
        assertEquals(2, loaded.getStatus());
        assertEquals(2, loaded.values[3]);
        assertTrue(Game.player.finishedQuests.contains("0"));
        assertEquals(7, Engine.globals[30]);
    }

    @Test
    public void theNextStartResumesFromTheUsedSlot() {
        save();
        int x = Game.player.getX();
        int y = Game.player.getY();
        Dialog.open = false;
        // With the player null, Game.load finds slot 0 used and resumes from it, putting the
        // player back where the save was made.
        Game.player = null;
        Game.load();
        assertTrue(Game.slotUsed[0]);
        assertEquals(x, Game.player.getX());
        assertEquals(y, Game.player.getY());
    }

    @Test
    public void noSaveWhileVariable60IsSet() {
        // With globals[60] at 1, the accepted prompt saves nothing and slot 0 stays unused.
        Engine.globals[60] = 1;
        save();
        assertFalse(Game.slotUsed[0]);
        // The request stays pending until the player leaves the point.
        Device.place(point.getX() + 60, point.getY(), 3);
        Device.frames(1);
    }

    @Test
    public void leavingThePointCancelsThePrompt() {
        Device.place(point.getX(), point.getY(), 3);
        Device.press(-5);
        assertTrue(Dialog.open);
        // Key -7, then stepping 60 pixels away and two frames, closes the prompt without saving.
        Device.press(-7);
        Device.place(point.getX() + 60, point.getY(), 3);
        Device.frames(2);
        assertFalse(Dialog.open);
        assertFalse(Game.slotUsed[0]);
    }
}
