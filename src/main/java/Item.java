/*
 * Represents one inventory entry whose kind sits in stats[0]: 0 for equipment, 1 for consumables
 * and 2 for gems (TYPE_GEM). stats[1] indexes the matching GameDataLoader tables for names, text
 * and numbers. create builds an instance and copies its per-slot effects and bonuses from those
 * tables. setEquipped and use then add those slots into a Stage's stats array through statIndices,
 * while consume, feed and setCount change the count in stats[2]. save and load write and read the
 * same three fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Item
  {
    /**
     * Every table and type constant is assigned here, before any Item method runs; the TYPE_
     * fields are not final, so other code could reassign them.
     */
    static
    {
      final String[] skillNames = { "勇士之魂", "血怒连斩", "武器精通", "圣光之语", "天袭风暴", "凶猛之心", "灵魂防御", "末日审判" };
      slotMap = new short[] { -1, -1, 20, 21, 13, 58, -1, 17, 14 };
      weaponTable = new short[][] { { 1, -1, 0, 50, 500, 0, -1, 0, 0 }, { 1, 0, 50, 0, 0, 1, 0, 0, 0 }, { 1, -1, 100, 0, 0, 3, 1, 0, 0 }, { 1, 8, 0, 0, 0, 0, 1, 0, 400 }, { 1, 4, 0, 0, 0, 0, 2, 0, 0 }, { 1, -1, 0, 0, 0, 0, 3, 1, 0 }, { 1, -1, 0, 50, 2000, 0, 4, 0, 0 }, { 1, 12, 0, 0, 0, 0, 5, 0, 0 } };
      final String[] upgradeTexts = { "钢式结构：使机甲的负载能力提高，防御力提高50，生命上限提高500",
          "冲击气泡：研究高压泡技术，可获得新型装备“冲击气泡”，攻击力攻击力+50，暴击+1%",
          "突击模式：长时间的战斗使你精通于各种战术，攻击力+100，暴击+3%",
          "重型武器：研究使用重型武器，增加火力重武携带，可获得新型攻击“火箭炮”，能量上限+400",
          "等离子护盾：移开发研究等离子技术，获得新型机甲能力“离子护盾”，等离子护盾的状态下您将免疫一切伤害",
          "反应堆：研究摩比斯反应堆，让战舰具有新型能源并提高你在战斗中的移动速度，移动速度+1",
          "耐久材料：研究开发耐久型材料，增加机体使用寿命，生命力+2000，防御力+50",
          "星际导航：先进的导航技术，远程精确定位，可操纵“战巡舰”进行准确轰炸。" };
      // gemNames and gemIds each hold eight entries in the same order.
      gemNames = new String[] { "水晶花粉", "香橙胶囊", "彩蛋", "魔芋", "红心矿石", "坚果矿石", "粉色石", "蓝钻石" };
      gemIds = new short[] { 15, 16, 17, 18, 19, 20, 21, 22 };
      armorTable = new byte[][] { { 2, 0, 2, 0, 0, 0, 10, 0 }, { 2, 0, 2, 0, 0, 0, 10, 0 }, { 2, 0, 2, 0, 0, 0, 10, 0 }, { 0, 5, 0, 5, 5, 0, 10, 0 }, { 0, 5, 0, 5, 0, 5, 10, 0 }, { 2, 0, 2, 2, 0, 0, 10, 0 }, { 2, 0, 2, 2, 0, 0, 10, 0 }, { 2, 0, 2, 2, 0, 0, 10, 0 }, { 0, 5, 0, 5, 5, 0, 10, 0 }, { 0, 5, 0, 5, 0, 5, 10, 0 }, { 2, 0, 2, 2, 0, 0, 10, 0 }, { 2, 0, 2, 2, 0, 0, 10, 0 }, { 2, 0, 2, 2, 0, 0, 10, 0 }, { 0, 5, 0, 5, 5, 0, 10, 0 }, { 0, 5, 0, 5, 0, 5, 10, 0 }, { 2, 0, 2, 0, 0, 0, 10, 0 }, { 2, 0, 2, 0, 0, 0, 10, 0 }, { 2, 0, 2, 0, 0, 0, 10, 0 }, { 2, 0, 2, 0, 0, 0, 10, 0 }, { 2, 0, 2, 0, 0, 0, 10, 0 }, { 2, 0, 2, 0, 0, 0, 10, 0 }, { 0, 2, 0, 2, 2, 0, 10, 0 }, { 0, 2, 0, 2, 2, 0, 10, 0 }, { 0, 2, 0, 2, 2, 0, 10, 0 }, { 0, 5, 0, 5, 0, 5, 10, 0 }, { 0, 5, 0, 5, 0, 5, 10, 0 }, { 0, 5, 0, 5, 0, 5, 10, 0 }, { 0, 5, 0, 5, 0, 5, 10, 0 }, { 2, 0, 0, 0, 2, 0, 0, 10 }, { 2, 0, 0, 0, 2, 0, 0, 10 }, { 2, 0, 0, 0, 0, 2, 0, 10 }, { 2, 0, 0, 0, 0, 2, 0, 10 }, { 0, 2, 0, 0, 2, 0, 0, 10 }, { 0, 2, 0, 0, 2, 0, 0, 10 }, { 0, 2, 0, 0, 0, 2, 0, 10 }, { 0, 2, 0, 0, 0, 2, 0, 10 }, { 0, 3, 0, 0, 0, 3, 0, 10 }, { 0, 4, 0, 0, 0, 4, 0, 10 }, { 2, 0, 0, 0, 0, 0, 0, 10 }, { 0, 2, 0, 0, 0, 0, 0, 10 }, { 0, 0, 2, 0, 2, 0, 0, 10 }, { 0, 0, 2, 0, 2, 0, 0, 10 }, { 2, 0, 0, 0, 0, 0, 0, 10 }, { 0, 2, 0, 0, 0, 0, 0, 10 }, { 0, 0, 3, 0, 2, 0, 0, 10 }, { 0, 0, 3, 0, 2, 0, 0, 10 }, { 3, 0, 0, 0, 0, 0, 0, 10 }, { 0, 3, 0, 0, 0, 0, 0, 10 }, { 3, 0, 0, 0, 0, 0, 0, 10 }, { 0, 3, 0, 0, 0, 0, 0, 10 }, { 0, 4, 0, 0, 0, 0, 0, 10 }, { 4, 0, 0, 0, 0, 0, 0, 10 }, { 0, 0, 0, 4, 2, 0, 0, 10 }, { 5, 0, 0, 0, 0, 0, 0, 10 }, { 0, 0, 0, 5, 5, 0, 0, 10 }, { 0, 5, 0, 0, 0, 0, 0, 10 }, { 6, 0, 0, 0, 0, 0, 0, 10 }, { 0, 6, 0, 0, 0, 0, 0, 10 }, { 0, 0, 0, 6, 2, 0, 0, 10 } };
      TYPE_EQUIP = 0;
      TYPE_CONSUMABLE = 1;
      TYPE_GEM = 2;
      TYPE_SPECIAL = 8;
      levelMap = new short[] { -1, -1, 0, 1, 2, 3, 5, 7, -1 };
      weaponData = new byte[][] { { 1, 1, 0, 10, 0, 1, 0, 0, 10 }, { 2, 1, 0, 10, 0, 1, 0, 0, 10 }, { 3, 1, 0, 10, 0, 1, 0, 0, 10 }, { 4, 1, 0, 10, 0, 1, 0, 0, 10 }, { 0, 10, 0, 10, 0, 1, 0, 0, 10 }, { 6, 1, 0, 10, 0, 1, 0, 0, 10 }, { 7, 1, 0, 10, 0, 1, 0, 0, 10 }, { 8, 1, 0, 10, 0, 1, 0, 0, 10 }, { 9, 1, 0, 10, 0, 1, 0, 0, 10 }, { 0, 10, 0, 10, 0, 1, 0, 0, 10 }, { 11, 1, 0, 10, 0, 1, 0, 0, 10 }, { 12, 1, 0, 10, 0, 1, 0, 0, 10 }, { 13, 1, 0, 10, 0, 1, 0, 0, 10 }, { 14, 1, 0, 10, 0, 1, 0, 0, 10 }, { 0, 10, 0, 10, 0, 1, 0, 0, 10 }, { 0, 3, 0, 10, 0, 1, 0, 0, 10 }, { 0, 3, 0, 10, 0, 1, 0, 0, 10 }, { 0, 3, 0, 10, 0, 1, 0, 0, 10 }, { 0, 3, 0, 10, 0, 1, 0, 0, 10 }, { 0, 3, 0, 10, 0, 1, 0, 0, 10 }, { 0, 3, 0, 10, 0, 1, 0, 0, 10 }, { 0, 3, 0, 10, 0, 1, 0, 0, 10 }, { 0, 3, 0, 10, 0, 1, 0, 0, 10 }, { 0, 3, 0, 10, 0, 1, 0, 0, 10 }, { 0, 3, 0, 10, 0, 1, 0, 0, 10 }, { 0, 3, 0, 10, 0, 1, 0, 0, 10 }, { 0, 3, 0, 10, 0, 1, 0, 0, 10 }, { 0, 3, 0, 10, 0, 1, 0, 0, 10 }, { 0, 2, 0, 0, 0, 0, 50, 20, 1 }, { 0, 2, 0, 0, 0, 0, 50, 20, 1 }, { 0, 2, 0, 0, 0, 0, 50, 20, 1 }, { 0, 2, 0, 0, 0, 0, 50, 20, 1 }, { 0, 3, 0, 0, 0, 0, 50, 20, 1 }, { 0, 3, 0, 0, 0, 0, 50, 20, 1 }, { 0, 4, 0, 0, 0, 0, 50, 20, 1 }, { 0, 4, 0, 0, 0, 0, 50, 20, 1 }, { 0, 5, 0, 0, 0, 0, 50, 20, 1 }, { 0, 6, 0, 0, 0, 0, 50, 20, 1 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 }, { 0, 2, 0, 0, 5, 0, 0, 0, 4 } };
      uidCounter = 0;
      // Slots 0 to 7 map to stage.stats 17, 20, 21, 58, 5, 13, 7 and 14. Slots 8 to 11 are -1, and
      // every loop that checks > 0 skips them, so they never touch a Stage.
      statIndices = new byte[] { 17, 20, 21, 58, 5, 13, 7, 14, -1, -1, -1, -1 };
    }

    /**
     * Packed per-item fields: [0] type, [1] table index, [2] count, [3] packed id for kinds past
     * 2, [4] level, [5] set to 10 for equipment, [6] unique id for equipment.
     */
    private short[] stats;
    /**
     * setEquipped compares the requested state with this flag, so calling it twice with the same
     * value adds or removes nothing the second time.
     */
    public boolean equipped;
    /**
     * Twelve per-slot amounts that use adds to a Stage for consumables; equipment also gets a
     * copy, but use does not read it for type 0.
     */
    public short[] effects;
    /**
     * Twelve per-slot amounts that setEquipped adds and removes for equipment. This array is saved
     * and loaded, and buildStatText shows slots 1, 2, 3, 5 and 7.
     */
    public short[] bonuses;
    public static byte TYPE_EQUIP;
    public static byte TYPE_CONSUMABLE;
    public static byte TYPE_GEM;
    public static final short[] slotMap;
    public static final short[][] weaponTable;
    public static final String[] gemNames;
    public static final short[] gemIds;
    public static final byte[][] armorTable;
    public static byte TYPE_SPECIAL;
    public static short[] levelMap;
    public static byte[][] weaponData;
    /**
     * Shared by all instances. Only create for type 0 advances it, so consumables and gems keep
     * uid 0; as a short it wraps after 32767.
     */
    public static short uidCounter;
    // attribute slot in the owner's table for each bonus entry; -1 means none
    public static byte[] statIndices;

    /**
     * Private, so instances come from create. The arrays start zeroed, so an item of a kind past 2
     * has count 0.
     */
    private Item() {
      this.stats = new short[7];
      this.equipped = false;
      this.effects = new short[12];
      this.bonuses = new short[12];
    }

    public final short getType() {
      return this.stats[0];
    }

    public final short getUid() {
      return this.stats[6];
    }

    public final short getIndex() {
      return this.stats[1];
    }

    public final short getCount() {
      return this.stats[2];
    }

    /**
     * Only equipment changes numbers, and only when the flag actually flips: unequipping subtracts
     * each mapped bonus and equipping adds it. Other kinds just record the flag.
     */
    public final void setEquipped(final Stage stage, final boolean equipped) {
      if (this.getType() == 0) {
        if (this.equipped && !equipped) {
          for (int i = 0; i < Item.statIndices.length; ++i) {
            if (Item.statIndices[i] > 0) {
              final int[] attrs = stage.stats;
              final byte statIndex = Item.statIndices[i];
              attrs[statIndex] -= this.bonuses[i];
            }
          }
          // Removing a bonus can drop the maximum below the current value, so stats[5] and
          // stats[7] are clamped to getMaxHp and getMaxMp; the equip path does no clamping.
          if (stage.stats[5] > stage.getMaxHp()) {
            stage.stats[5] = stage.getMaxHp();
          }
          if (stage.stats[7] > stage.getMaxMp()) {
            stage.stats[7] = stage.getMaxMp();
          }
        }
        if (!this.equipped && equipped) {
          for (int j = 0; j < Item.statIndices.length; ++j) {
            if (Item.statIndices[j] > 0) {
              final int[] attrs2 = stage.stats;
              final byte statIndex2 = Item.statIndices[j];
              attrs2[statIndex2] += this.bonuses[j];
            }
          }
        }
      }
      this.equipped = equipped;
    }

    public final String getName() {
      // Reads column 0 of the kind's text table; an index outside that table throws, and kinds
      // past 2 fall back to a fixed label.
      switch (this.stats[0]) {
        case 0: {
          return GameDataLoader.itemTexts[this.stats[1]][0];
        }
        case 1: {
          return GameDataLoader.npcTexts[this.stats[1]][0];
        }
        case 2: {
          return GameDataLoader.questTexts[this.stats[1]][0];
        }
        default: {
          return "未命名";
        }
      }
    }

    public final String getDescription() {
      switch (this.stats[0]) {
        case 0: {
          return this.buildStatText();
        }
        case 1: {
          return GameDataLoader.npcTexts[this.stats[1]][0] + "：" + GameDataLoader.npcTexts[this.stats[1]][1];
        }
        case 2: {
          return GameDataLoader.questTexts[this.stats[1]][1];
        }
        default: {
          return "无描述";
        }
      }
    }

    /**
     * The column differs by kind: column 1 for itemData and npcData, column 6 for questData, which
     * is the same cell getCost reads.
     */
    public final short getPrimaryValue() {
      switch (this.stats[0]) {
        case 0: {
          return GameDataLoader.itemData[this.stats[1]][1];
        }
        case 1: {
          return GameDataLoader.npcData[this.stats[1]][1];
        }
        case 2: {
          return GameDataLoader.questData[this.stats[1]][6];
        }
        default: {
          return -1;
        }
      }
    }

    /**
     * Uses column 3 of itemData and npcData and column 1 of questData; for equipment this is the
     * value use passes to Stage.equip.
     */
    public final short getSecondaryValue() {
      switch (this.stats[0]) {
        case 0: {
          return GameDataLoader.itemData[this.stats[1]][3];
        }
        case 1: {
          return GameDataLoader.npcData[this.stats[1]][3];
        }
        case 2: {
          return GameDataLoader.questData[this.stats[1]][1];
        }
        default: {
          return -1;
        }
      }
    }

    /**
     * No bounds check, so index must be below the length of the kind's data row; kinds past 2 give
     * -1.
     */
    public final short getStat(final int index) {
      switch (this.stats[0]) {
        case 0: {
          return GameDataLoader.itemData[this.stats[1]][index];
        }
        case 1: {
          return GameDataLoader.npcData[this.stats[1]][index];
        }
        case 2: {
          return GameDataLoader.questData[this.stats[1]][index];
        }
        default: {
          return -1;
        }
      }
    }

    /**
     * Returns null for a negative type or index, and createAllOfKind stores that null in its
     * array.
     */
    public static final Item create(final short type, final short index) {
      if (index < 0 || type < 0) {
        return null;
      }
      final Item item = new Item();
      item.stats[0] = type;
      item.stats[1] = index;
      if (item.stats[0] == 0) {
        ++Item.uidCounter;
        item.stats[6] = Item.uidCounter;
        // Both arrays take the first 12 values of the itemListB row, so that row needs at least 12
        // entries.
        System.arraycopy(GameDataLoader.itemListB[item.stats[1]], 0, item.effects, 0, item.effects.length);
        System.arraycopy(GameDataLoader.itemListB[item.stats[1]], 0, item.bonuses, 0, item.bonuses.length);
        // Equipment starts at level 1, with stats[5] at 10.
        item.stats[4] = 1;
        item.stats[5] = 10;
      }
      else if (item.stats[0] == 2) {
        // Gems keep count 0 here; feed raises it later.
        System.arraycopy(GameDataLoader.questTargets[item.stats[1]], 0, item.bonuses, 0, item.bonuses.length);
      }
      else if (item.stats[0] == 1) {
        System.arraycopy(GameDataLoader.npcListA[item.stats[1]], 0, item.effects, 0, item.effects.length);
        item.stats[2] = 1;
        // Consumable 14 gets -1 in bonus slots 0 to 2. use also treats index 14 specially when
        // column 6 of its data is not positive.
        if (index == 14) {
          item.bonuses[0] = -1;
          item.bonuses[1] = -1;
          item.bonuses[2] = -1;
        }
      }
      else {
        // other kinds pack type and index into one id
        item.stats[3] = (short)(type << 12 | index);
      }
      // For kinds past 2 the packed id holds the type in bits 12 and up: type 3 with index 5 gives
      // 12288 | 5 = 12293. Type 8 with index 0 gives 32768, which the short cast stores as -32768,
      // and an index above 4095 overlaps the type bits.
      return item;
    }

    /**
     * Fills the array with equipment from shopListB first, then consumables from shopListC, then
     * gems from shopListA, each in table order. Every entry is a fresh item, so each piece of
     * equipment listed here takes a new uid.
     */
    public static final Item[] createAllOfKind(final byte kind) {
      final int length = GameDataLoader.shopListB[kind].length;
      final int length2 = GameDataLoader.shopListC[kind].length;
      final int length3 = GameDataLoader.shopListA[kind].length;
      final Item[] array = new Item[length + length2 + length3];
      int index = 0;
      for (int i = 0; i < length; ++i) {
        array[index++] = create((short)0, GameDataLoader.shopListB[kind][i]);
      }
      for (int j = 0; j < length2; ++j) {
        array[index++] = create((short)1, GameDataLoader.shopListC[kind][j]);
      }
      for (int k = 0; k < length3; ++k) {
        array[index++] = create((short)2, GameDataLoader.shopListA[kind][k]);
      }
      return array;
    }

    /**
     * Example: level 2 with bonuses[1]=30 and bonuses[5]=200 appends the level text, then "+30"
     * and "+200" with their labels; slots that are zero or negative are skipped.
     */
    public final String buildStatText() {
      final StringBuffer sb = new StringBuffer();
      sb.append(GameDataLoader.itemTexts[this.stats[1]][0] + ":");
      sb.append(GameDataLoader.itemTexts[this.stats[1]][1]);
      sb.append("（等级 " + this.getLevel() + "）");
      if (this.bonuses[1] > 0) {
        sb.append("+" + this.bonuses[1] + "攻击");
      }
      if (this.bonuses[2] > 0) {
        sb.append("+" + this.bonuses[2] + "防御");
      }
      if (this.bonuses[3] > 0) {
        sb.append("+" + this.bonuses[3] + "%暴击");
      }
      if (this.bonuses[5] > 0) {
        sb.append("+" + this.bonuses[5] + "生命");
      }
      if (this.bonuses[7] > 0) {
        sb.append("+" + this.bonuses[7] + "魔法");
      }
      return sb.toString();
    }

    public final short getLevel() {
      return this.stats[4];
    }

    public final void setLevel(final short level) {
      this.stats[4] = level;
    }

    /**
     * This method, getBasePrice, getMaxUses and getCost index questData with stats[1] for every
     * kind, so they read the gem table.
     */
    public final int getStackLimit() {
      return GameDataLoader.questData[this.stats[1]][9];
    }

    public final short getBasePrice() {
      return GameDataLoader.questData[this.stats[1]][8];
    }

    /**
     * Equipment goes to Stage.equip. A consumable either applies its effects or, when column 6 of
     * its data is zero or less, runs a per-index action. Other kinds do nothing.
     */
    public final void use(final Stage stage) {
      switch (this.stats[0]) {
        case 0: {
          stage.equip(this, GameDataLoader.itemData[this.getIndex()][3]);
          return;
        }
        case 1: {
          final short stat;
          if ((stat = this.getStat(6)) <= 0) {
            if (this.getIndex() == 14) {
              final short[] stats = this.stats;
              final int countSlot = 2;
              --stats[countSlot];
              Game.spawnEffect(3, 352, 272, 3);
            }
            else if (this.getIndex() == 26) {
              final short[] stats2 = this.stats;
              final int countSlot2 = 2;
              --stats2[countSlot2];
              // Each check happens before the +20, so values can pass the limits: 90 in stats[61]
              // becomes 110, and 70 in stats[62] becomes 90.
              if (stage.stats[61] < 100) {
                final int[] attrs = stage.stats;
                final int slot = 61;
                attrs[slot] += 20;
              }
              if (stage.stats[62] < 80) {
                final int[] attrs2 = stage.stats;
                final int slot2 = 62;
                attrs2[slot2] += 20;
              }
            }
            else {
              // An unusable consumable shows a dialog and keeps its count, so the removal below
              // fires only if its count was already zero or less.
              Dialog.show("无法使用", null, null, 0);
            }
          }
          else {
            // Adds each mapped effect to the Stage. For slots 4 and 6 with a positive amount it
            // also registers a Stage effect tagged 4 or 6. The count then drops by exactly one.
            for (int i = 0; i < Item.statIndices.length; ++i) {
              if (Item.statIndices[i] > 0) {
                final int[] attrs3 = stage.stats;
                final byte statIndex = Item.statIndices[i];
                attrs3[statIndex] += this.effects[i];
              }
              if (i == 4 && this.effects[i] > 0) {
                stage.addEffect(this.effects[i], null, (byte)4);
              }
              if (i == 6 && this.effects[i] > 0) {
                stage.addEffect(this.effects[i], null, (byte)6);
              }
            }
            final short[] stats3 = this.stats;
            final int countSlot3 = 2;
            --stats3[countSlot3];
          }
          if (this.getCount() <= 0) {
            stage.removeItem(this);
            break;
          }
          break;
        }
      }
    }

    /**
     * Works on any kind. The count drops by amount, and stage.stats[11] gains primary value times
     * amount, halved by the shift and rounded down: value 15, amount 3 gives 45 >> 1 = 22. The
     * item is removed once its count is zero or less.
     */
    public final void consume(final Stage stage, final short amount) {
      final short[] stats = this.stats;
      final int countSlot = 2;
      stats[countSlot] -= amount;
      final int[] attrs = stage.stats;
      final int slot = 11;
      attrs[slot] += this.getPrimaryValue() * amount >> 1;
      if (this.stats[2] <= 0) {
        stage.removeItem(this);
      }
    }

    /**
     * Equipment icons start at 44 and consumable icons at 11, offset by the table index; other
     * kinds return -1.
     */
    public final short getIconIndex() {
      short icon = -1;
      switch (this.stats[0]) {
        case 0: {
          icon = (short)(44 + this.stats[1]);
          break;
        }
        case 1: {
          icon = (short)(11 + this.stats[1]);
          break;
        }
      }
      return icon;
    }

    public final void drawName(final Graphics graphics, final int x, final int y) {
      // Equipment takes its name colour from Palette.colors at column 8 of its data; other kinds
      // use white (0xFFFFFF).
      if (this.stats[0] == 0) {
        final short stat = this.getStat(8);
        graphics.setColor(Palette.colors[stat]);
      }
      else {
        graphics.setColor(16777215);
      }
      // Anchor 33 is HCENTER | BOTTOM, so (x, y) is the bottom centre of the text.
      graphics.drawString(this.getName(), x, y, 33);
    }

    public final void setCount(final short count) {
      // Only consumables accept a new count; calls on other kinds are ignored.
      if (this.stats[0] == 1) {
        this.stats[2] = count;
      }
    }

    /**
     * The limit is questData column 11. The count climbs while it is at most that limit, so it can
     * reach limit + 1, and the next feed asks Stage to upgrade to the id in column 2. With limit 2
     * the counts go 0, 1, 2, 3, then the upgrade; a negative next id leaves the item unchanged.
     */
    public final void feed(final Stage stage) {
      if (this.getType() != 2) {
        return;
      }
      if (this.stats[2] > GameDataLoader.questData[this.stats[1]][11]) {
        final short nextId;
        if ((nextId = GameDataLoader.questData[this.stats[1]][2]) >= 0) {
          stage.upgradeItem(nextId, this.stats[1]);
        }
      }
      else {
        final short[] stats = this.stats;
        final int countSlot = 2;
        ++stats[countSlot];
      }
    }

    public final short getMaxUses() {
      return GameDataLoader.questData[this.stats[1]][11];
    }

    public final short getCost() {
      return GameDataLoader.questData[this.stats[1]][6];
    }

    /**
     * Writes stats, then equipped, then bonuses; effects is not written, and load must read in
     * this same order.
     */
    public final void save(final DataOutputStream dataOutputStream) throws Exception {
      Geometry.writeShorts(this.stats, dataOutputStream);
      dataOutputStream.writeBoolean(this.equipped);
      Geometry.writeShorts(this.bonuses, dataOutputStream);
    }

    /**
     * Replaces stats and bonuses with the arrays read and sets the flag directly, adding nothing
     * to any Stage; effects keeps whatever this instance already held.
     */
    public final void load(final DataInputStream dataInputStream) throws Exception {
      this.stats = Geometry.readShorts(dataInputStream);
      this.equipped = dataInputStream.readBoolean();
      this.bonuses = Geometry.readShorts(dataInputStream);
    }


}
