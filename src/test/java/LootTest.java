/*
 * Tests item drops and the inventory on map 0, with the player parked at (200, 200). The cases are
 * a kill that is made to drop loot, dropped items expiring, the gold limit, equipping from the
 * item list, using a consumable and a shop's stock. held returns the first inventory item of a
 * given type and index, or null, and several tests share it. The drop test raises a chance in the
 * static monsterDrops table and restores it right after the search, so the change does not reach
 * other tests even if no drop is found.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class LootTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.place(200, 200, 0);
    }

    private static Item held(int type, int index) {
        for (int i = 0; i < Game.player.items.size(); i++) {
            Item item = (Item) Game.player.items.elementAt(i);
            if (item.getType() == type && item.getIndex() == index) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void aKillDropsLootThatScattersLandsAndIsPickedUp() {
        // The chance stored at [0][0][3] is saved and then set to 100 so that this kill drops its
        // loot.
        short chance = GameDataLoader.monsterDrops[0][0][3];
        GameDataLoader.monsterDrops[0][0][3] = 100;
        XEnemy enemy = (XEnemy) Game.findActor(10);
        enemy.setPosition((short) 120, (short) 200);
        // With zero hit points the enemy dies during play, and the loop waits up to 20 frames for
        // a DroppedItem actor to appear.
        enemy.stats[5] = 0;
        DroppedItem drop = null;
        for (int f = 0; f < 20 && drop == null; f++) {
            Device.frames(1);
            drop = (DroppedItem) Device.find(DroppedItem.class);
        }
        GameDataLoader.monsterDrops[0][0][3] = chance;
        assertNotNull(drop);
        // Gold scatters two steps, lands, then waits in state 2.
        Device.frames(10);
        assertEquals(2, drop.info[3]);
        int gold = Game.player.stats[11];
        // Four pixels right of the drop is close enough for a pickup on the next frame. The pickup
        // adds 20 gold and removes the actor, which can no longer be found by its id in info[1].
        Device.place(drop.getX() + 4, drop.getY(), 0);
        Device.frames(1);
        assertEquals(gold + 20, Game.player.stats[11]);
        assertNull(Game.findActor(drop.info[1]));
    }

    @Test
    public void unpickedItemsExpire() {
        // A type-1, index-1 drop placed at (400, 400), away from the player at (200, 200), is
        // never picked up. 220 frames outlast its lifetime.
        DroppedItem drop = DroppedItem.spawn((byte) 1, 1, 1);
        drop.setPosition((short) 400, (short) 400);
        Device.frames(220);
        assertNull(Game.findActor(drop.info[1]));
        assertNull(held(1, 1));
    }

    @Test
    public void goldIsRefusedAtItsLimit() {
        // Ten below the limit, adding 20 would pass it and is refused. The later add of 10 lands
        // exactly on GOLD_LIMIT, which proves the refused call added nothing.
        Game.player.stats[11] = Stage.GOLD_LIMIT - 10;
        assertFalse(Game.player.addGold(20));
        assertTrue(Game.player.addGold(10));
        assertEquals(Stage.GOLD_LIMIT, Game.player.stats[11]);
    }

    @Test
    public void equipAndUnequipFromTheItemList() {
        Game.player.addItem(Item.create((short) 0, (short) 0), false);
        int power = Game.player.getPower();
        // Key -6 opens the item list and fire toggles the first entry, the sword just added.
        // Attack power rises by 10, and the second round brings it back.
        Device.press(-6);
        assertTrue(Dialog.open);
        Device.press(-5);
        Item sword = held(0, 0);
        assertTrue(sword.equipped);
        assertEquals(power + 10, Game.player.getPower());
        Device.press(-6);
        Device.press(-5);
        assertFalse(sword.equipped);
        assertEquals(power, Game.player.getPower());
    }

    @Test
    public void aConsumableIsUsedToNothingAndLeavesTheList() {
        Game.player.addItem(Item.create((short) 1, (short) 1), false);
        Game.player.stats[5] = 100;
        int level = Stage.effectLevel;
        // Using the consumable raises stats[5] from 100 to 150, raises Stage.effectLevel by one
        // and removes the item from the list.
        held(1, 1).use(Game.player);
        assertEquals(150, Game.player.stats[5]);
        assertEquals(level + 1, Stage.effectLevel);
        assertNull(held(1, 1));
    }

    @Test
    public void aShopSellsItsGoods() {
        // Kind 0 yields five goods, and the names at 0, 2 and 4 are checked against the shop's
        // fixed stock.
        Item[] goods = Item.createAllOfKind((byte) 0);
        assertEquals(5, goods.length);
        assertEquals("铁剑", goods[0].getName());
        assertEquals("药水", goods[2].getName());
        assertEquals("零件", goods[4].getName());
    }
}
