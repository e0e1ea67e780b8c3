/*
 * Holds the quest definitions loaded from qtr.bin and drives the quest dialog for one current
 * quest at a time. loadQuestVars fills Engine.globals, then the per-quest arrays. updateQuest or
 * startQuest set currentQuest and raise questPending and Engine.questBusy. processQuest then moves
 * the quest through status values 1, 99 and 100 on key input, while drawQuest paints the matching
 * panel. Accepted quests live in Game.player.activeRewards, keyed by quest name, which
 * getQuestState reads.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class QuestManager {

    private QuestManager() {
    }

    /**
     * getQuestState reports 0 for a quest with no active reward when this byte is 0, and -1
     * otherwise.
     */
    public static byte[] questActive;

    public static byte[] questFlags;

    public static String[] questNames;

    public static String[] questDescs;

    public static String[] questTargetNames;

    public static String[] questReplies;

    /**
     * Eight shorts per quest in four optional pairs. Pairs absent from the file stay 0.
     */
    public static short[][] questConds;

    /**
     * Type bytes for the first and second condition pairs respectively.
     */
    public static byte[][] questCondTypes;

    /**
     * The quest the dialog works on. processQuest and drawQuest dereference it, so updateQuest or
     * startQuest must set it first.
     */
    private static Reward currentQuest = null;

    public static boolean questPending = false;

    public static boolean questDisplaying = false;

    private static String questMessage = null;

    /**
     * Number of frames the current banner has been shown; reset to 0 when the banner clears.
     */
    private static int messageTimer = 0;

    private static void allocate(int count) {
        questActive = new byte[count];
        questFlags = new byte[count];
        questNames = new String[count];
        questDescs = new String[count];
        questTargetNames = new String[count];
        questReplies = new String[count];
        questConds = new short[count][8];
        questCondTypes = new byte[count][2];
    }

    /**
     * Record layout per quest: flags byte, active byte, four UTF strings, two skipped bytes, then
     * four blocks each led by a presence byte. Only a presence byte of 1 is followed by the
     * block's data; any other value means the block takes no bytes.
     */
    public static final void loadQuests(DataInputStream stream) throws Exception {
        short count;
        allocate(count = stream.readShort());
        for (int idx = 0; idx < count; idx++) {
            questFlags[idx] = stream.readByte();
            questActive[idx] = stream.readByte();
            questNames[idx] = stream.readUTF();
            questDescs[idx] = stream.readUTF();
            questTargetNames[idx] = stream.readUTF();
            questReplies[idx] = stream.readUTF();
            // These two bytes are read only to keep the stream aligned with the presence bytes
            // that follow.
            stream.readByte();
            stream.readByte();
            if (stream.readByte() == 1) {
                questConds[idx][0] = stream.readShort();
                questCondTypes[idx][0] = stream.readByte();
                questConds[idx][1] = stream.readShort();
            }
            if (stream.readByte() == 1) {
                questConds[idx][2] = stream.readShort();
                questCondTypes[idx][1] = stream.readByte();
                questConds[idx][3] = stream.readShort();
            }
            if (stream.readByte() == 1) {
                questConds[idx][4] = stream.readShort();
                questConds[idx][5] = stream.readShort();
            }
            if (stream.readByte() == 1) {
                questConds[idx][6] = stream.readShort();
                questConds[idx][7] = stream.readShort();
            }
        }
    }

    /**
     * With an active reward under this quest's name, that stored object becomes current. Mode 0
     * adds value to its status and mode 1 sets it; for example, status 2 with value 3 in mode 0
     * becomes 5. value 100 also opens the dialog. Without an active reward, only value 1 opens the
     * dialog, on a fresh Reward at status 1, which joins activeRewards only when processQuest sees
     * it accepted.
     */
    public static final void updateQuest(int questId, byte value, int mode) {
        currentQuest = new Reward(questId);
        if (Game.player.activeRewards.containsKey(questNames[questId])) {
            currentQuest = (Reward) Game.player.activeRewards.get(questNames[questId]);
            if (value == 100) {
                questPending = true;
                Engine.questBusy = true;
            }
            if (mode == 0) {
                currentQuest.setStatus((byte) (currentQuest.getStatus() + value));
                return;
            }
            if (mode == 1) {
                currentQuest.setStatus(value);
                return;
            }
        } else if (value == 1) {
            currentQuest.setStatus((byte) 1);
            questPending = true;
            Engine.questBusy = true;
        }
    }

    /**
     * Looks up the quest index by name; if no name matches, currentQuest keeps its previous value.
     * getLevel() serves as the quest index into questNames, so the stored reward is fetched under
     * the same name. Both branches open the dialog, and a new quest starts at status 1.
     */
    public static final void startQuest(String name) {
        for (int idx = 0; idx < questNames.length; idx++) if (name.equals(questNames[idx])) {
            currentQuest = new Reward(idx);
            break;
        }
        if (Game.player.activeRewards.containsKey(name)) {
            currentQuest = (Reward) Game.player.activeRewards.get(questNames[currentQuest.getLevel()]);
            questPending = true;
            Engine.questBusy = true;
        } else {
            currentQuest.setStatus((byte) 1);
            questPending = true;
            Engine.questBusy = true;
        }
        if (currentQuest == null) System.out.println("当前执行任务出错");
    }

    /**
     * Called each frame while the dialog is open. It acts on the 4096 or 40960 key mask according
     * to status and calls KeyInput.reset after handling, so the same press is not seen again next
     * frame.
     */
    public static final void processQuest() {
        Engine.pollFrame();
        switch (currentQuest.getStatus()) {
            case 1:
                // Accepting moves status 1 to 2, stores the reward in activeRewards under its name
                // and shows a banner.
                if (KeyInput.isKeyPressed(4096)) {
                    currentQuest.setStatus((byte) 2);
                    Game.player.activeRewards.put(questNames[currentQuest.getLevel()], currentQuest);
                    questPending = false;
                    Engine.questBusy = false;
                    showMessage("接受任务:" + questNames[currentQuest.getLevel()]);
                    KeyInput.reset();
                }
                return;
            case 99:
                if (KeyInput.isKeyPressed(4096)) {
                    // Moving status 99 to 100 keeps questPending set, so the completion panel
                    // shows next.
                    currentQuest.setStatus((byte) 100);
                    questPending = true;
                    KeyInput.reset();
                    break;
                }
                if (KeyInput.isKeyPressed(40960)) {
                    questPending = false;
                    Engine.questBusy = false;
                    KeyInput.reset();
                }
                break;
            case 100:
                if (KeyInput.isKeyPressed(4096)) {
                    // Completion order: grant the reward, clear the player's targets, set player
                    // stats slot 26 to -1, drop the active reward, then record the index as
                    // finished unless getNameId() is 3.
                    currentQuest.grantReward();
                    Game.player.clearTargets();
                    Game.player.stats[26] = -1;
                    Game.player.activeRewards.remove(questNames[currentQuest.getLevel()]);
                    if (currentQuest.getNameId() != 3) Game.player.finishedQuests.addElement(String.valueOf(currentQuest.getLevel()));
                    questPending = false;
                    Engine.questBusy = false;
                    KeyInput.reset();
                    return;
                }
                if (KeyInput.isKeyPressed(40960)) {
                    // Declining at status 100 steps back to 99 and closes the dialog, except when
                    // getNameId() is 0, where the press is ignored.
                    if (currentQuest.getNameId() != 0) {
                        currentQuest.setStatus((byte) 99);
                        questPending = false;
                        Engine.questBusy = false;
                        KeyInput.reset();
                    }
                    return;
                }
                return;
            default:
                break;
        }
        // Statuses that fall through here, including 99 after its own handling, close the dialog
        // on the 40960 mask.
        if (KeyInput.isKeyPressed(40960)) {
            questPending = false;
            Engine.questBusy = false;
            KeyInput.reset();
        }
    }

    /**
     * Repaints on every call. The two scroll offsets are kept in Dialog, so they carry over
     * between frames. Colors are packed RGB ints.
     */
    public static final void drawQuest(Graphics graphics) {
        Engine.questBusy = true;
        Geometry.fillRect(graphics, LayoutUtil.getRect(8, 1), 3106);
        LayoutUtil.drawFrame(graphics, 8, 2);
        Dialog.textScroll = LayoutUtil.drawWrappedText(graphics, currentQuest.describeReward(), 8, 5, 17, 1633992, 0, Dialog.textScroll, 2);
        short[] rect;
        switch (currentQuest.getStatus()) {
            case 1:
                Geometry.drawText(graphics, questNames[currentQuest.getLevel()], (rect = LayoutUtil.getRect(8, 3))[0] + (rect[2] >> 1), rect[1] + rect[3] + 2, 33, 16677918, 0);
                Dialog.nameScroll = LayoutUtil.drawWrappedText(graphics, questDescs[currentQuest.getLevel()], 8, 4, 17, 1633992, 0, Dialog.nameScroll, 2);
                if (currentQuest.getNameId() == 0) break;
                break;
            case 99:
                Geometry.drawText(graphics, questNames[currentQuest.getLevel()], (rect = LayoutUtil.getRect(8, 3))[0] + (rect[2] >> 1), rect[1] + rect[3] + 2, 33, 16677918, 0);
                Dialog.nameScroll = LayoutUtil.drawWrappedText(graphics, questDescs[currentQuest.getLevel()], 8, 4, 17, 1633992, 0, Dialog.nameScroll, 2);
                Geometry.drawText(graphics, "继续", rect[0], rect[1] + rect[3], 36, 16562763, 0);
                Geometry.drawText(graphics, "拒绝", rect[0] + rect[2], rect[1] + rect[3], 40, 16562763, 0);
                break;
            case 100:
                Geometry.drawText(graphics, questNames[currentQuest.getLevel()], (rect = LayoutUtil.getRect(8, 3))[0] + (rect[2] >> 1), rect[1] + rect[3] + 2, 33, 16677918, 0);
                Geometry.drawText(graphics, "任务完成！", (rect = LayoutUtil.getRect(8, 4))[0] + (rect[2] >> 1), rect[1] + 2, 17, 6606333, 0);
                if (currentQuest.getNameId() == 0) break;
                break;
            default:
                Geometry.drawText(graphics, questNames[currentQuest.getLevel()], (rect = LayoutUtil.getRect(8, 3))[0] + (rect[2] >> 1), rect[1] + rect[3] + 2, 33, 16677918, 0);
                Dialog.nameScroll = LayoutUtil.drawWrappedText(graphics, questDescs[currentQuest.getLevel()], 8, 4, 17, 1633992, 0, Dialog.nameScroll, 2);
                Geometry.drawText(graphics, "继续", rect[0], rect[1] + rect[3], 36, 12632256, 0);
                Geometry.drawText(graphics, "返回", rect[0] + rect[2], rect[1] + rect[3], 40, 16562763, 0);
                break;
        }
        rect = LayoutUtil.getRect(8, 6);
        short[] cancelRect = LayoutUtil.getRect(8, 7);
        // Button images load lazily: on a frame where an image is missing it is loaded but not
        // drawn, so it appears from the next frame. Anchor 3 centers it in its rect.
        if (Dialog.okImage != null) graphics.drawImage(Dialog.okImage, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1), 3); else {
            Dialog.okImage = Geometry.loadImage("cok");
        }
        if (Dialog.cancelImage != null) {
            graphics.drawImage(Dialog.cancelImage, cancelRect[0] + (cancelRect[2] >> 1), cancelRect[1] + (cancelRect[3] >> 1), 3);
            return;
        }
        Dialog.cancelImage = Geometry.loadImage("cancel");
    }

    public static final void drawQuestMessage(Graphics graphics) {
        // The post-increment shows the banner on 46 calls (timer 0 to 45). The 47th call clears
        // the message and the flag. Anchor 33 places the text's bottom center at y 200.
        if (questMessage != null) if (messageTimer++ < 46) {
            graphics.setColor(16776960);
            graphics.drawString(questMessage, Game.centerX, 200, 33);
        } else {
            questDisplaying = false;
            questMessage = null;
            messageTimer = 0;
            return;
        }
    }

    /**
     * messageTimer is not reset here, so a message that replaces one already showing gets only the
     * remaining frames.
     */
    public static final void showMessage(String message) {
        questDisplaying = true;
        questMessage = message;
    }

    /**
     * Example: an active reward at status 2 returns 2. With no active reward, questActive 0 gives
     * 0 and any other value gives -1.
     */
    public static final byte getQuestState(int questId) {
        if (Game.player.activeRewards.containsKey(questNames[questId])) {
            Reward reward;
            return (byte) (reward = (Reward) Game.player.activeRewards.get(questNames[questId])).getStatus();
        }
        if (questActive[questId] == 0) return 0;
        return -1;
    }

    public static final void loadQuestVars() {
        try {
            // Global slots 0 to 126 start at -1 before the file's pairs override some of them.
            for (int idx = 0; idx < 127; idx++) {
                Engine.globals[idx] = -1;
            }
            DataInputStream stream;
            short count = (stream = Geometry.openStream("qtr.bin")).readShort();
            for (int idx = 0; idx < count; idx++) {
                // Each pair is a signed key byte and a value byte; key 5 with value 1 sets
                // Engine.globals[5] to 1.
                byte key = stream.readByte();
                byte value = stream.readByte();
                Engine.globals[key] = value;
            }
            // Quest records follow the pairs in the same stream, so the pair count must be exact
            // for them to be read correctly.
            loadQuests(stream);
            stream.close();
        } catch (Exception exception) {
            System.out.println(">>ERROR: loadQuestVar()");
            exception.printStackTrace();
        }
    }
}
