/*
 * Drives a quest-giving character that idles, wanders around a home point, faces the player when
 * near, and shows an alert for the quests it holds. tickBehaviour starts walking (state 3) after
 * an idle delay, and onWait moves it and returns it to idle state 0. update handles the talk
 * states 10 and 11, then refreshes the alert through checkDone whenever any of its five quest
 * slots is filled. setState restarts the idle timers on each entry to state 0, which paces the
 * idle-walk cycle. listQuests builds menu text from the same slots.
 */
import java.util.Vector;

public final class QuestGiver extends TargetAction {

    /**
     * Rows hold frames in groups of four, one per collapsed direction. Row 11 has ten groups,
     * chosen by stats[49] in updateFrame.
     */
    public static final short[][] stateTable = {
        {0, 0, 1, 2},
        {0, 0, 1, 2},
        {0, 0, 1, 2},
        {3, 3, 4, 5},
        {3, 3, 4, 5},
        new short[0],
        new short[0],
        new short[0],
        new short[0],
        {3, 3, 4, 5},
        {6, 6, 7, 8},
        {9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16, 17, 18, 18, 19, 20, 21, 21, 22, 23, 24, 24,
         25, 26, 27, 27, 28, 29, 30, 30, 31, 32, 33, 33, 34, 35, 36, 36, 37, 38}
    };

    /**
     * tickCount counts walking ticks since the last entry to idle, and waitTicks is the drawn
     * length of the current walk.
     */
    private int tickCount = 0;
    private int waitTicks = 0;
    private int targetDir = 0;
    /**
     * Random-direction attempts made to get back inside the leash. It is reset only after giving
     * up, so attempts add up across calls.
     */
    private int retryCount = 0;
    /**
     * Five quest ids; -1 marks a free slot.
     */
    private byte[] questSlots = {-1, -1, -1, -1, -1};

    public QuestGiver() {
        table = stateTable;
    }

    public final void loadTiles() {
        stats = new int[52];
        super.loadTiles();

        // stats[16] above 0 allows walking, stats[46] picks the direction set, and stats[47] is
        // the leash distance from targetX and targetY. stats[48] of 1 makes it engage the player,
        // and stats[50] and stats[51] bound each walk's length.
        stats[6] = 10;
        stats[5] = 10;
        stats[15] = stats[16] =
            info[25];
        stats[46] = info[26];
        stats[47] = info[27];
        stats[48] = info[28];
        stats[49] = info[29];
        stats[12] = info[31];
        stats[26] = info[30];
        stats[50] = info[32];
        stats[51] = info[33];
        stats[45] = info[24];
        targetX = info[8];
        targetY = info[9];
    }

    public final void updateFrame() {
        // Only state 11 uses a group offset; other states read the first group.
        int offset = 0;
        short dir = info[15];

        switch (info[3]) {
            case 11:
                offset = stats[49];
                break;
        }

        // Collapse the extended directions onto the four animated ones
        if (dir == 4 || dir == 6 ||
            dir == 12 || dir == 8) {
            dir = 0;
        } else if (dir == 5 || dir == 7 ||
                   dir == 13 || dir == 9) {
            dir = 1;
        } else if (dir == 15 || dir == 11) {
            dir = 3;
        } else if (dir == 10 || dir == 14) {
            dir = 2;
        }

        // The bound is checked with the collapsed direction. When the check fails, the animation is
        // left as it was and only a message is printed.
        if ((offset << 2) + dir < stateTable[info[3]].length) {
            // Example: state 11 with stats[49] of 2 and direction 13 collapses to 1, giving index
            // 9 and frame 15.
            setFrame(stateTable[info[3]][(offset << 2) + dir]);
            return;
        }
        // The printed index uses the uncollapsed info[15].
        System.out.println(new StringBuffer().append("Error: XEnemy: ").append(name)
            .append("动画状态列表出界！info[INFO_OBJ_STATE] = ")
            .append(info[3])
            .append(" (id << 2) + info[INFO_OBJ_DIR] = ")
            .append((offset << 2) + info[15]).toString());
    }

    public final boolean update() {
        // Returns true only in states 10 and 11, after they are handled here.
        boolean handled = false;
        if (!super.update()) {
            switch (info[3]) {
                case 10:
                    checkTrigger();
                    handled = true;
                    break;
                case 11:
                    checkPlayerNear();
                    handled = true;
                    break;
            }
        }

        // With stats[26] at 0 or more, it redraws while the player is near.
        if (stats[26] >= 0 && isPlayerNear()) {
            dirty = true;
        }

        // One filled slot is enough, because checkDone rescans all of them.
        for (int slot = 0; slot < questSlots.length; slot++) {
            if (questSlots[slot] >= 0) {
                checkDone();
                dirty = true;
                break;
            }
        }

        return handled;
    }

    private void checkDone() {
        int spare = 0;
        int spare1 = 0;
        int spare2 = 0;
        int spare3 = 0;
        byte flags = 0;

        // Bits: 8 finished, 4 reward active, 2 not started, 1 reward at status 99. The scan stops
        // at the first 1.
        for (int slot = 0; slot < questSlots.length; slot++) {
            if (questSlots[slot] >= 0) {
                if (Game.player.finishedQuests.contains(String.valueOf(questSlots[slot]))) {
                    flags |= 8;
                } else if (Game.player.activeRewards.containsKey(QuestManager.questNames[questSlots[slot]])) {
                    Reward reward;
                    if ((reward = (Reward) Game.player.activeRewards.get(QuestManager.questNames[questSlots[slot]])).getStatus() == 99) {
                        flags |= 1;
                        break;
                    }
                    flags |= 4;
                } else {
                    flags |= 2;
                }
            }
        }

        // Priority is 1, then 2, then 4; finished quests alone give -1. Example: one finished and
        // one unstarted quest give flags 10 and alert 1.
        if ((flags & 1) == 1) {
            setAlert(3);
        } else if ((flags & 2) == 2) {
            setAlert(1);
        } else if ((flags & 4) == 4) {
            setAlert(4);
        } else {
            setAlert(-1);
        }
    }

    public final void tickBehaviour() {
        if (stats[48] == 1 && isInRange(Game.player)) {
            // Faces the player and enters talk state 10 once; while already in 10, it falls
            // through to the timer.
            setDirection(directionTo(Game.player, 0));
            if (info[3] != 10) {
                setState((short) 10);
                return;
            }
        }

        // waitTimer is 12 after each entry to state 0, so the character idles that many ticks
        // before walking.
        if (waitTimer > 0) {
            waitTimer--;
            return;
        }
        if (stats[16] > 0 &&
            info[3] != 3) {
            setState((short) 3);
        }
    }

    public final void onWait() {
        // Stops walking when walking is off or the player engages.
        if (stats[16] < 1 ||
            stats[48] == 1 && isInRange(Game.player)) {
            setState((short) 0);
            return;
        }
        targetDir = pickDir();
        tryMove(targetDir);
        // Leaving the leash square on either axis starts random retries until it is back inside.
        // After more than ten attempts, the target resets to home and homeDir is used.
        if (Math.abs(getX() - targetX) >= stats[47] ||
            Math.abs(getY() - targetY) >= stats[47]) {
            while (true) {
                targetDir = randomTarget();
                tryMove(targetDir);
                if (retryCount++ > 10) {
                    targetX = info[8];
                    targetY = info[9];
                    targetDir = homeDir();
                    retryCount = 0;
                    break;
                } else if (Math.abs(getX() - targetX) < stats[47] &&
                           Math.abs(getY() - targetY) < stats[47]) {
                    break;
                }
            }
            setState((short) 0);
        }
        setDir((short) targetDir);
        turnTo((int) pickDir());
        // The walk ends once tickCount passes waitTicks and the animation is done. The next walk
        // length is then drawn from stats[50] to stats[51].
        if (tickCount++ < waitTicks || !isAnimFinished()) {
            return;
        }
        waitTicks = Geometry.randomInRange(stats[50], stats[51]);
        setState((short) 0);
    }

    public final void setState(short s) {
        super.setState(s);
        if (s == 0) {
            waitTimer = 12;
            tickCount = 0;
        }
    }

    /**
     * Modes 0 to 2 allow all four directions, 3 only 0 and 1, and 4 only 2 and 3; other modes give
     * 0.
     */
    private int randomTarget() {
        switch (stats[46]) {
            case 0:
            case 1:
            case 2:
                return Geometry.random(4);
            case 3:
                return Geometry.randomInRange(0, 1);
            case 4:
                return Geometry.randomInRange(2, 3);
            default:
                return 0;
        }
    }

    private void checkTrigger() {
        // State 10 ends in state 11 if stats[48] is 1, else it returns to idle.
        if (isAnimFinished()) {
            if (stats[48] == 1) {
                setState((short) 11);
                return;
            }
            setState((short) 0);
        }
    }

    private void checkPlayerNear() {
        if (isAnimFinished()) {
            // In state 11, it keeps facing the player after each animation while they stay in
            // range.
            if (isInRange(Game.player)) {
                setDirection(directionTo(Game.player, 0));
                return;
            }
            setState((short) 0);
        }
    }

    // ── Quest ──

    public final void addQuest(byte quest) {
        // Takes the first free slot. With all five filled the quest is dropped, and duplicates are
        // not checked.
        for (int slot = 0; slot < questSlots.length; slot++) {
            if (questSlots[slot] == -1) {
                questSlots[slot] = quest;
                return;
            }
        }
    }

    public final void listQuests(Vector vector) {
        vector.removeAllElements();
        for (int slot = 0; slot < questSlots.length; slot++) {
            // Finished quests are left out; finishedQuests stores ids as strings.
            if (questSlots[slot] >= 0 &&
                !Game.player.finishedQuests.contains(String.valueOf(questSlots[slot]))) {
                byte state;
                // States 2 to 98 add the in-progress marker, 99 adds the complete marker, and
                // lower states give the bare name.
                if ((state = QuestManager.getQuestState(questSlots[slot])) >= 2 && state < 99) {
                    vector.addElement(new StringBuffer().append(QuestManager.questNames[questSlots[slot]]).append("（进行中...）").toString());
                } else if (state == 99) {
                    vector.addElement(new StringBuffer().append(QuestManager.questNames[questSlots[slot]]).append("（完成！！！）").toString());
                } else {
                    vector.addElement(QuestManager.questNames[questSlots[slot]]);
                }
            }
        }
        // The leave option always comes last, so even an empty list has one entry.
        vector.addElement("离开");
    }
}
