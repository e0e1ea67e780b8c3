/*
 * Holds one quest's reward record as five shorts: status, the quest index read back as level, a
 * name id from questActive and two more. describeReward and grantReward both read the questConds
 * row chosen by getLevel(): column 2 names a 1-based attribute with column 3 as the amount, column
 * 6 a type-0 item id and column 4 a type-1 item id. save and load move the short array through
 * Geometry's helpers.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Reward {

	public Reward(int questId) {
		values[0] = 0;
		values[1] = (short) questId; // level
		values[2] = (short) QuestManager.questActive[questId]; // nameid
		values[3] = 0;
		values[4] = 0;
	}

	/**
	 * Builds the text from the same questConds columns grantReward applies, so the two stay
	 * consistent.
	 */
	public final String describeReward() {
		StringBuffer rewardStr;
		String T2;
		rewardStr = new StringBuffer("奖励：");
		if (QuestManager.questConds[getLevel()][2] > 1) {
			// The prefix is already three characters long, so the two-space separator goes before
			// each part that follows.
			if (rewardStr.length() > 1) {
				rewardStr.append("  ");
			}
			T2 = new StringBuffer().append(attrNames[QuestManager.questConds[getLevel()][2] - 1]).append("+").append(QuestManager.questConds[getLevel()][3]).toString();
			rewardStr.append(T2);
		}
		if (QuestManager.questConds[getLevel()][6] > 0) {
			if (rewardStr.length() > 1) {
				rewardStr.append("  ");
			}
			rewardStr.append(Item.create((short) 0, QuestManager.questConds[getLevel()][6]).getName());
		}
		return rewardStr.toString();
	}

	public final void grantReward() {
		Item item;
		if (QuestManager.questConds[getLevel()][2] > 1) {
			// questConds column 2 is 1-based; e.g. 4 picks attrNames[3] and player stats[5], and
			// values 0 or 1 grant no attribute.
			Game.player.stats[attrIndex[QuestManager.questConds[getLevel()][2] - 1]] += QuestManager.questConds[getLevel()][3];
		}
		if (QuestManager.questConds[getLevel()][6] > 0) {
			Game.player.addItem(Item.create((short) 0, QuestManager.questConds[getLevel()][6]), false);
		}
		if (QuestManager.questConds[getLevel()][4] > 0) {
			item = Item.create(
					(short) 1,
					QuestManager.questConds[getLevel()][4]);
			// The type-1 item's count is the negated values[4], e.g. 3 becomes -3; a fresh Reward
			// has values[4] = 0.
			item.setCount((short) (0 - values[4]));
			Game.player.addItem(item, false);
		}
	}

	public final void setStatus(byte value) {
		values[0] = value;
	}

	public final short getStatus() {
		return values[0];
	}

	public final int hashCode() {
		return super.hashCode();
	}

	public final short getLevel() {
		return values[1];
	}

	public final short getNameId() {
		return values[2];
	}

	public final void save(DataOutputStream ods) throws Exception {
		Geometry.writeShorts(values, ods);
	}

	public final void load(DataInputStream ids) throws Exception {
		// Replaces the array with what was read; the getters expect at least three entries.
		values = Geometry.readShorts(ids);
	}

	public static final String[] attrNames = { "等级", "速度", "名称ID", "生命", "生命上限", "精力", "精力上限", "攻击力", "防御力", "经验", "金钱", "表情" };
	/**
	 * Parallel to attrNames: entry n holds the player stats index for attribute name n.
	 */
	public static final short[] attrIndex = { 9, 16, 1, 5, 6, 7, 8, 18, 19, 10, 11, 3 };
	public short[] values = new short[5];

}
