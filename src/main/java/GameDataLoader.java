/*
 * Reads the binary table file gameData.bin into public static arrays that other code indexes by
 * entry number. loadGameData opens the stream, reads past a header whose length comes from its
 * first byte, then calls the section readers in a fixed order: basic names, quests, items, NPCs,
 * zones, monsters, shops, skill trees. Each reader consumes exactly its own bytes, so the call
 * order must match the file layout. The monster reader sizes its drop rows by skillNameCount, so
 * the basic tables must load first. Any read failure is caught and printed, and sections after the
 * failure are not assigned by that call.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameDataLoader {

    /**
     * Count read in readBasicTables; equals categoryNames.length.
     */
    public static int categoryCount;

    /**
     * Also sets the second dimension of monsterDrops, so it must hold its value before
     * readMonsterTables runs.
     */
    public static int skillNameCount;

    public static int mapCount;

    public static String[] skillNames;

    public static String[] skillDescs;

    public static String[] categoryNames;

    public static String[] mapNames;

    /**
     * Four shorts per map, read in order right after that map's name.
     */
    public static short[][] mapRects;

    public static String[][] questTexts;

    /**
     * Twelve shorts per quest. Slot 2 holds another quest index or -1, and readQuestTables builds
     * questChains from it.
     */
    public static short[][] questData;

    public static short[][] questRequires;

    /**
     * Stored as flat pairs: a stored count of 3 yields six shorts.
     */
    public static short[][] questOptionals;

    public static short[][] questTargets;

    /**
     * One row per chain start: the start index, then each index reached by following slot 2 of
     * questData.
     */
    public static short[][] questChains;

    public static String[][] itemTexts;

    public static short[][] itemData;

    public static short[][] itemListA;

    public static short[][] itemListB;

    public static String[][] npcTexts;

    public static short[][] npcData;

    public static short[][] npcListA;

    public static short[][] npcListB;

    public static String[][] zoneNames;

    /**
     * Allocated with eight columns, but readZoneTables replaces each row with an array of the
     * length stored in the file.
     */
    public static short[][] zoneData;

    /**
     * Flat pairs whose pair count is stored as a short.
     */
    public static short[][] zoneListA;

    public static String[][] monsterNames;

    public static short[][] monsterStats;

    /**
     * Each monster has skillNameCount rows of four shorts. Rows past that monster's stored drop
     * count stay zero.
     */
    public static short[][][] monsterDrops;

    public static short[][] monsterExtra;

    public static short[][] monsterListA;

    public static short[][] monsterListB;

    public static String[][] shopNames;

    public static short[][] shopData;

    public static short[][] shopListA;

    public static short[][] shopListB;

    public static short[][] shopListC;

    public static String[][] skillTreeNames;

    public static short[][] skillTreeData;

    public static short[][] skillTreeListA;

    public static short[][] skillTreeListB;

    /**
     * The header's first byte n announces n+1 ints. They are read only to move the stream to the
     * first section.
     */
    public static final void loadGameData() {
        try {
            DataInputStream stream;
            int[] header = new int[(stream = Geometry.openStream("gameData.bin")).readByte() + 1];
            for (int idx = 0; idx < header.length; idx++) {
                header[idx] = stream.readInt();
            }
            // Each reader starts exactly where the previous one stopped, so these calls cannot be
            // reordered or skipped.
            readBasicTables(stream);
            readQuestTables(stream);
            readItemTables(stream);
            readNpcTables(stream);
            readZoneTables(stream);
            readMonsterTables(stream);
            readShopTables(stream);
            readSkillTables(stream);
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads a one-byte count, then that many big-endian shorts. A count of 0 gives an empty array.
     * readByte is signed, so a count byte above 127 reads as negative and the allocation throws
     * NegativeArraySizeException, which loadGameData catches.
     */
    private static short[] readShortArray(DataInputStream stream) throws IOException {
        short[] values = new short[stream.readByte()];
        for (int idx = 0; idx < values.length; idx++) {
            values[idx] = stream.readShort();
        }
        return values;
    }

    // The stored count is the number of pairs, so twice as many shorts follow.
    private static short[] readShortArrayDoubled(DataInputStream stream) throws IOException {
        // Example: a stored byte of 3 allocates and reads six shorts.
        int count;
        short[] values = new short[count = stream.readByte() * 2];
        for (int idx = 0; idx < count; idx++) {
            values[idx] = stream.readShort();
        }
        return values;
    }

    /**
     * Same layout as readShortArray: a signed count byte followed by that many shorts.
     */
    private static short[] readCountedShorts(DataInputStream stream) throws IOException {
        short[] values = new short[stream.readByte()];
        for (int idx = 0; idx < values.length; idx++) {
            values[idx] = stream.readShort();
        }
        return values;
    }

    /**
     * Reads four string tables in the fixed order skill names, descriptions, categories, maps,
     * each preceded by its own one-byte count. The description count is read separately, so it
     * need not match skillNameCount.
     */
    private static void readBasicTables(DataInputStream stream) throws IOException {
        // The leading byte is read and discarded so that the next byte is taken as the skill name
        // count.
        stream.readByte();
        skillNameCount = stream.readByte();
        skillNames = new String[skillNameCount];
        for (int idx = 0; idx < skillNameCount; idx++) {
            skillNames[idx] = stream.readUTF();
        }
        int descCount = stream.readByte();
        skillDescs = new String[descCount];
        for (int idx = 0; idx < descCount; idx++) {
            skillDescs[idx] = stream.readUTF();
        }
        categoryCount = stream.readByte();
        categoryNames = new String[categoryCount];
        for (int idx = 0; idx < categoryCount; idx++) {
            categoryNames[idx] = stream.readUTF();
        }
        mapCount = stream.readByte();
        mapNames = new String[mapCount];
        // Every map row has exactly four slots, filled below in file order.
        mapRects = new short[mapCount][4];
        for (int idx = 0; idx < mapCount; idx++) {
            mapNames[idx] = stream.readUTF();
            mapRects[idx][0] = stream.readShort();
            mapRects[idx][1] = stream.readShort();
            mapRects[idx][2] = stream.readShort();
            mapRects[idx][3] = stream.readShort();
        }
    }

    /**
     * Reads each quest's three strings, twelve shorts and three variable lists, then derives
     * questChains from the slot 2 links once every record is loaded.
     */
    private static void readQuestTables(DataInputStream stream) throws IOException {
        int questCount = stream.readByte();
        questTexts = new String[questCount][3];
        questData = new short[questCount][12];
        questRequires = new short[questCount][];
        questOptionals = new short[questCount][];
        questTargets = new short[questCount][];
        Vector ids = new Vector();
        boolean[] roots;
        int chains;
        for (int idx = 0; idx < questCount; idx++) {
            ids.addElement(String.valueOf(idx));
            questTexts[idx][0] = stream.readUTF();
            questTexts[idx][1] = stream.readUTF();
            questTexts[idx][2] = stream.readUTF();
            questData[idx][0] = stream.readShort();
            questData[idx][1] = stream.readShort();
            questData[idx][2] = stream.readShort();
            questData[idx][3] = stream.readShort();
            questData[idx][4] = stream.readShort();
            questData[idx][5] = stream.readShort();
            questData[idx][6] = stream.readShort();
            questData[idx][7] = stream.readShort();
            questData[idx][8] = stream.readShort();
            questData[idx][9] = stream.readShort();
            questData[idx][10] = stream.readShort();
            questData[idx][11] = stream.readShort();
            // Within a record the order is requirements, targets, then pairs; a different order
            // would misread every following byte.
            questRequires[idx] = readCountedShorts(stream);
            questTargets[idx] = readShortArray(stream);
            questOptionals[idx] = readShortArrayDoubled(stream);
        }
        // An entry is a chain start unless another entry links to it through slot 2.
        roots = new boolean[chains = questCount];
        for (int idx = 0; idx < questCount; idx++) {
            roots[idx] = true;
        }
        for (int idx = 0; idx < questCount; idx++) {
            short parent;
            if ((parent = questData[idx][2]) != -1) {
                // chains ends as the number of entries whose link is -1. For disjoint simple
                // chains that equals the number of starts, which is the row count questChains
                // needs.
                chains--;
                roots[parent] = false;
            }
        }
        questChains = new short[chains][];
        int chainIdx = 0;
        for (int idx = 0; idx < questCount; idx++) {
            if (roots[idx]) {
                Vector chain = new Vector();
                chain.addElement(String.valueOf(idx));
                // Follows slot 2 from the start. Continuing the example, start 0 yields the chain
                // 0, 1, 2, and the walk stops when quest 2's link is -1.
                for (short parentId = questData[idx][2]; parentId != -1; parentId = questData[parentId][2]) {
                    // A repeated index means the links loop. The message is printed and the chain
                    // keeps what was gathered so far, so the walk always ends.
                    if (chain.contains(String.valueOf(parentId))) {
                        System.out.println(">>Error! 技能数据编辑错误，升级数据间非单一关联!请修正");
                        break;
                    }
                    chain.addElement(String.valueOf(parentId));
                }
                questChains[chainIdx] = new short[chain.size()];
                for (int cidx = 0; cidx < chain.size(); cidx++) {
                    // Indices are held as strings in the Vector so that contains compares them by
                    // value. They are parsed back to shorts here.
                    questChains[chainIdx][cidx] = Short.parseShort((String) chain.elementAt(cidx));
                }
                chainIdx++;
            }
        }
    }

    /**
     * Per item: three strings, nine shorts, a byte-counted list into itemListA, then another into
     * itemListB.
     */
    private static void readItemTables(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        itemTexts = new String[count][3];
        itemData = new short[count][9];
        itemListA = new short[count][];
        itemListB = new short[count][];
        for (int idx = 0; idx < count; idx++) {
            itemTexts[idx][0] = stream.readUTF();
            itemTexts[idx][1] = stream.readUTF();
            itemTexts[idx][2] = stream.readUTF();
            itemData[idx][0] = stream.readShort();
            itemData[idx][1] = stream.readShort();
            itemData[idx][2] = stream.readShort();
            itemData[idx][3] = stream.readShort();
            itemData[idx][4] = stream.readShort();
            itemData[idx][5] = stream.readShort();
            itemData[idx][6] = stream.readShort();
            itemData[idx][7] = stream.readShort();
            itemData[idx][8] = stream.readShort();
            itemListA[idx] = readCountedShorts(stream);
            itemListB[idx] = readShortArray(stream);
        }
    }

    /**
     * Per NPC: three strings, eight shorts, a byte-counted list, then a pair list whose count byte
     * is doubled.
     */
    private static void readNpcTables(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        npcTexts = new String[count][3];
        npcData = new short[count][8];
        npcListA = new short[count][];
        npcListB = new short[count][];
        for (int idx = 0; idx < count; idx++) {
            npcTexts[idx][0] = stream.readUTF();
            npcTexts[idx][1] = stream.readUTF();
            npcTexts[idx][2] = stream.readUTF();
            npcData[idx][0] = stream.readShort();
            npcData[idx][1] = stream.readShort();
            npcData[idx][2] = stream.readShort();
            npcData[idx][3] = stream.readShort();
            npcData[idx][4] = stream.readShort();
            npcData[idx][5] = stream.readShort();
            npcData[idx][6] = stream.readShort();
            npcData[idx][7] = stream.readShort();
            npcListA[idx] = readShortArray(stream);
            npcListB[idx] = readShortArrayDoubled(stream);
        }
    }

    /**
     * Counts inside a zone record are two-byte shorts, unlike the one-byte counts used elsewhere.
     * Only the zone's first name string is read.
     */
    private static void readZoneTables(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        zoneNames = new String[count][2];
        zoneData = new short[count][8];
        zoneListA = new short[count][];
        for (int idx = 0; idx < count; idx++) {
            zoneNames[idx][0] = stream.readUTF();
            short n1 = stream.readShort();
            // Replaces the preallocated eight-slot row, so a zone's data length is whatever the
            // file stores; a count of 0 gives an empty row.
            zoneData[idx] = new short[n1];
            for (int cidx = 0; cidx < n1; cidx++) {
                zoneData[idx][cidx] = stream.readShort();
            }
            short n2 = stream.readShort();
            // n2 counts pairs, and shifting left by one doubles it, so n2 = 4 reads eight shorts.
            zoneListA[idx] = new short[n2 << 1];
            for (int cidx = 0; cidx < n2 << 1; cidx++) {
                zoneListA[idx][cidx] = stream.readShort();
            }
        }
    }

    /**
     * Per monster: two strings, fifteen stat shorts, a short drop count followed by four shorts
     * per drop, five extra shorts, a pair list with a short count, then a byte-counted list.
     */
    private static void readMonsterTables(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        monsterNames = new String[count][2];
        monsterStats = new short[count][15];
        // Drop rows are sized by skillNameCount from readBasicTables. A monster whose drop count
        // exceeds it throws ArrayIndexOutOfBoundsException, which ends loading through the catch
        // in loadGameData.
        monsterDrops = new short[count][skillNameCount][4];
        monsterExtra = new short[count][5];
        monsterListA = new short[count][];
        monsterListB = new short[count][];
        for (int idx = 0; idx < count; idx++) {
            monsterNames[idx][0] = stream.readUTF();
            monsterNames[idx][1] = stream.readUTF();
            monsterStats[idx][0] = stream.readShort();
            monsterStats[idx][1] = stream.readShort();
            monsterStats[idx][2] = stream.readShort();
            monsterStats[idx][3] = stream.readShort();
            monsterStats[idx][4] = stream.readShort();
            monsterStats[idx][5] = stream.readShort();
            monsterStats[idx][6] = stream.readShort();
            monsterStats[idx][7] = stream.readShort();
            monsterStats[idx][8] = stream.readShort();
            monsterStats[idx][9] = stream.readShort();
            monsterStats[idx][10] = stream.readShort();
            monsterStats[idx][11] = stream.readShort();
            monsterStats[idx][12] = stream.readShort();
            monsterStats[idx][13] = stream.readShort();
            monsterStats[idx][14] = stream.readShort();
            int dropCount = stream.readShort();
            for (int cidx = 0; cidx < dropCount; cidx++) {
                monsterDrops[idx][cidx][0] = stream.readShort();
                monsterDrops[idx][cidx][1] = stream.readShort();
                monsterDrops[idx][cidx][2] = stream.readShort();
                monsterDrops[idx][cidx][3] = stream.readShort();
            }
            monsterExtra[idx][0] = stream.readShort();
            monsterExtra[idx][1] = stream.readShort();
            monsterExtra[idx][2] = stream.readShort();
            monsterExtra[idx][3] = stream.readShort();
            monsterExtra[idx][4] = stream.readShort();
            short n2 = stream.readShort();
            monsterListA[idx] = new short[n2 << 1];
            for (int cidx = 0; cidx < n2 << 1; cidx++) {
                monsterListA[idx][cidx] = stream.readShort();
            }
            monsterListB[idx] = readCountedShorts(stream);
        }
    }

    /**
     * Per shop: two strings, two shorts, then three lists, each with a two-byte count and no
     * doubling.
     */
    private static void readShopTables(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        shopNames = new String[count][2];
        shopData = new short[count][2];
        shopListA = new short[count][];
        shopListB = new short[count][];
        shopListC = new short[count][];
        for (int idx = 0; idx < count; idx++) {
            shopNames[idx][0] = stream.readUTF();
            shopNames[idx][1] = stream.readUTF();
            shopData[idx][0] = stream.readShort();
            shopData[idx][1] = stream.readShort();
            short n1 = stream.readShort();
            shopListA[idx] = new short[n1];
            for (int cidx = 0; cidx < n1; cidx++) {
                shopListA[idx][cidx] = stream.readShort();
            }
            short n2 = stream.readShort();
            shopListB[idx] = new short[n2];
            for (int cidx = 0; cidx < n2; cidx++) {
                shopListB[idx][cidx] = stream.readShort();
            }
            short n3 = stream.readShort();
            shopListC[idx] = new short[n3];
            for (int cidx = 0; cidx < n3; cidx++) {
                shopListC[idx][cidx] = stream.readShort();
            }
        }
    }

    /**
     * Per skill-tree entry: two strings, sixteen shorts, a byte-counted list into skillTreeListA
     * and another into skillTreeListB. This is the last section read before loadGameData closes
     * the stream.
     */
    private static void readSkillTables(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        skillTreeNames = new String[count][2];
        skillTreeData = new short[count][16];
        skillTreeListA = new short[count][];
        skillTreeListB = new short[count][];
        for (int idx = 0; idx < count; idx++) {
            skillTreeNames[idx][0] = stream.readUTF();
            skillTreeNames[idx][1] = stream.readUTF();
            skillTreeData[idx][0] = stream.readShort();
            skillTreeData[idx][1] = stream.readShort();
            skillTreeData[idx][2] = stream.readShort();
            skillTreeData[idx][3] = stream.readShort();
            skillTreeData[idx][4] = stream.readShort();
            skillTreeData[idx][5] = stream.readShort();
            skillTreeData[idx][6] = stream.readShort();
            skillTreeData[idx][7] = stream.readShort();
            skillTreeData[idx][8] = stream.readShort();
            skillTreeData[idx][9] = stream.readShort();
            skillTreeData[idx][10] = stream.readShort();
            skillTreeData[idx][11] = stream.readShort();
            skillTreeData[idx][12] = stream.readShort();
            skillTreeData[idx][13] = stream.readShort();
            skillTreeData[idx][14] = stream.readShort();
            skillTreeData[idx][15] = stream.readShort();
            skillTreeListA[idx] = readCountedShorts(stream);
            skillTreeListB[idx] = readShortArray(stream);
        }
    }
}
