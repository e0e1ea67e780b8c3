/*
 * Keeps a creature waiting behind an appearance condition and then plays up to three start-up
 * actions: a shared marker animation, a target animation on the creature itself and a walk along a
 * map path. Until finished is set, update only polls the condition through updateTimer;
 * startAction then decides which actions apply. stateFlags bit 1 is set when the marker is done or
 * absent and bit 2 when the target animation is done or absent; render and drawMarker set them as
 * the animations end, and checkDone acts once both are set. On death, onFinish counts the kill
 * toward a matching player quest and may drop a quest item.
 */
import javax.microedition.lcdui.Graphics;

public abstract class TargetAction extends Creature {

    /**
     * Countdown in updateTimer calls before the action starts; -1 or 0 means no countdown is
     * running.
     */
    private int pauseTicks;
    public boolean finished;
    public boolean needsRetarget;
    private boolean hasMarker;
    private RenderResult lastHit;
    private int stateFlags; //位1:标记已结束，位2:目标动画已结束
    private boolean pathStarted;
    /**
     * Path cursor, allocated once: [0] segment, [1] segment count, [2] remaining repeats, [3] step
     * within the pattern, [4] pattern id, [5] and [6] tile-centred start, [7] and [8] velocity,
     * [9] done, [10] frame at start, [11] frame for the segment.
     */
    private short[] pathState;

    public TargetAction() {
        this.pauseTicks = -1;
        this.finished = false;
        this.needsRetarget = false;
        this.stateFlags = 0;
    }

    public void loadTiles() {
        super.loadTiles();
        stats[37] = info[16];//出现条件
        stats[38] = info[17];
        stats[39] = info[18];//出现条件值
        stats[40] = info[19];//出现条件的目标objid
        stats[41] = info[20];
        stats[42] = info[21];//目标动画id
        stats[43] = info[22];//标记动画id
        stats[44] = info[23];//标记动画的结束判断id,为-1时不用标记
        stats[45] = info[24];//路径id
    }

    /**
     * While the target animation is pending it counts as done once hasReached(stats[42],
     * frameState[0]) holds or there is no current animation.
     */
    public RenderResult render(Graphics graphics, int screenX, int screenY) {
        final RenderResult animation = this.currentAnimation();
        if (needsRetarget) {
            if (animation == null || animation.hasReached(stats[42], frameState[0])) {
                needsRetarget = false;
                stateFlags |= 2;//目标动画结束
                checkDone();
            }
        }
        return super.render(graphics, screenX, screenY);
    }

    /**
     * Each call either counts down pauseTicks or evaluates the condition in stats[37]; once
     * finished is set, startAction runs in the same call.
     */
    public final void updateTimer() {
        if (checkDone()) {
            return;
        }
        if (!finished) {
            // Example with condition 4 and stats[39] = 3: the first call sets the count to 3, the
            // next three calls lower it to 0, and the fourth starts the action. With stats[39] of
            // 0 or less the count is set again on every call and never runs down.
            if (pauseTicks > 0) {
                --pauseTicks;
                if (pauseTicks <= 0) {
                    finished = true;
                    this.startAction();
                }
                return;
            }
            switch (this.stats[37]) {
                case 0: {
                    finished = true;
                    break;
                }
                //objid的目标怪兽处于阶段3后出现
                case 1: {
                    Actor target;
                    // The target must exist, have object type 98 and be in state 3; a positive
                    // stats[39] then delays the start by that many calls.
                    if ((target = (Creature) Game.findActor(stats[40])) != null && Game.objectTypes[target.info[0]] == 98 && target.info[3] == 3) {
                        if (stats[39] > 0) {
                            pauseTicks = (short) stats[39];
                            break;
                        }
                        finished = true;
                    }
                    break;
                }
                //与视野区域相交时出现
                case 2: {
                    if (Geometry.intersects(Game.camera.bounds, this.getBounds())) {
                        this.finished = true;
                    }
                    break;
                }
                //与objid的目标怪兽一起出现
                case 3: {
                    Actor target2;
                    if ((target2 = (Creature) Game.findActor(stats[40])) != null && target2.hasFlag(FLAG_SHOWN)) {
                        this.finished = true;
                    }
                    break;
                }
                case 4: {
                    pauseTicks = stats[39];
                    break;
                }
                case 5: {
                    // stats[39] is used here as an index into the global counters; any value of 0
                    // or more starts the action.
                    if (Engine.globals[stats[39]] >= 0) {
                        this.finished = true;
                    }
                    break;
                }
                // Condition 6 never starts the action from here.
                case 6: {
                    this.finished = false;
                    break;
                }
            }
            if (finished) {
                this.startAction();
            }
        }
    }

    /**
     * Returns true once both bits are set, which stops updateTimer; with stats[38] == 1 it also
     * activates and locks the creature and puts it in state 0, but only while FLAG_LOCKED is still
     * clear.
     */
    private boolean checkDone() {
        if (stateFlags == 3) {
            if (stats[38] == 0x1) {
                if (!hasFlag(FLAG_LOCKED)) {
                    setFlag(FLAG_ACTIVE);
                    setFlag(FLAG_LOCKED);
                    setState((short) 0);
                }
            }
            return true;
        }
        return false;
    }


    /**
     * The marker runs only when both marker ids are set and bit 1 is still clear, and the target
     * animation only when stats[42] is set and bit 2 is clear; an absent action sets its bit at
     * once. The path starts at most once, in state 9 with FLAG_LOCKED set.
     */
    public final void startAction() {
        this.hasMarker = (stats[43] > -1 && stats[44] > -1 && (stateFlags & 1) == 0);
        if (!this.hasMarker) {
            stateFlags |= 1;
        }
        this.needsRetarget = (stats[42] > -1 && (stateFlags & 2) == 0);
        if (this.needsRetarget) {
            setFrame((short) stats[42]);
            this.setFlag(FLAG_ACTIVE);
        } else {
            stateFlags |= 2;
        }
        if (!pathStarted && stats[45] > -1) {
            beginPath(stats[45]);
            this.setFlag(FLAG_LOCKED);
            setState((short) 9);
            pathStarted = true;
        }
        finished = true;
    }

    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        drawMarker(graphics);
    }

    /**
     * Actor.marker is static, so one marker is shared by every instance and built from the first
     * caller's ids. The end check uses the animation recorded on the previous call, so the marker
     * is drawn at least once before it ends.
     */
    public final void drawMarker(final Graphics graphics) {
        if (!this.hasMarker) {
            return;
        }
        if (Actor.marker == null) {
            Actor.marker = new Marker(stats[43], stats[44]);
        }
        if (lastHit != null && this.lastHit.hasReached(stats[44], Actor.marker.getFrame())) {
            this.setFlag(Actor.FLAG_ACTIVE);
            this.hasMarker = false;
            stateFlags |= 1;
            this.checkDone();
            return;
        }
        // World position minus the camera origin gives the screen position.
        Actor.marker.draw(graphics, info[8] - Game.camera.getX(), info[9] - Game.camera.getY());
        lastHit = Actor.marker.getAnimation();
    }

    /**
     * Until finished, super.update is skipped and true is returned; afterwards a false result from
     * super.update in state 9 advances the path.
     */
    public boolean update() {
        if (!finished) {
            updateTimer();
            return true;
        }
        final boolean update = super.update();
        if (!update) {
            switch (info[3]) {
                case 9: {
                    moveStep();
                    return true;
                }
            }
        }
        return update;
    }

    public void onFinish() {
        super.onFinish();
        // This block runs only if the creature dies before its start-up has set finished; it then
        // resets Game.timer and ticks the current spawn zone.
        if (isDead()) {
            if (!this.finished) {
                this.finished = true;
                Game.timer = 0L;
                if (SpawnZone.current != null) {
                    SpawnZone.current.tick();
                }
            }
            if (Game.player.activeRewards.size() <= 0) {
                return;
            }
            //存在任务
            if (stats[26] > 0 && Game.player.activeRewards.containsKey(QuestManager.questNames[stats[26]])) {
                // questConds for the quest level hold the creature type at [0], the kill count at
                // [1], the drop item at [4] and the drop limit at [5].
                Reward question = (Reward) Game.player.activeRewards.get(QuestManager.questNames[stats[26]]);
                //摧毁该类型id的生物
                if (stats[9] == QuestManager.questConds[question.getLevel()][0]) {
                    //摧毁数量
                    if (QuestManager.questConds[question.getLevel()][1] > 0 && question.getStatus() != 99) {
                        question.values[3]++;
                        QuestManager.showMessage("已消灭" + GameDataLoader.skillTreeNames[stats[9]][0] + "：" +
                                question.values[3] + "/" + QuestManager.questConds[question.getLevel()][1]);
                        //数量达成?
                        if (question.values[3] >= QuestManager.questConds[question.getLevel()][1]) {
                            question.setStatus((byte) 99);
                            QuestManager.showMessage("任务完成");
                        }
                    }
                    if (QuestManager.questConds[question.getLevel()][5] > 0
                            && question.values[4] < QuestManager.questConds[question.getLevel()][5]) {
                        //生成一个道具
                        int tileX = this.info[8] / Game.map.tileWidth * Game.map.tileWidth + 1;
                        int tileY = this.info[9] / Game.map.tileHeight * Game.map.tileHeight + 1;
                        Actor actor = DroppedItem.spawn((byte) 0x1, QuestManager.questConds[question.getLevel()][4], 0x1);
                        if (actor != null) {
                            actor.setPosition((short) tileX, (short) tileY);
                        }
                    }
                }
            }
        }
        // The shared marker is cleared whenever any instance finishes, dead or not.
        Actor.marker = null;
    }

    /**
     * Starts at segment 0, step 1; the repeat count comes from column 1 of the segment row.
     */
    public final void beginPath(final int n) {
        if (pathState == null) {
            pathState = new short[12];
        }
        initMove(n, 0, 1);
        this.pathState[2] = MapData.pathSegments[n][this.pathState[0]][1];
        pathState[9] = 0;//是否结束了
        pathState[10] = info[7];
    }

    /**
     * Snaps the start to the current tile centre (x = 37 with 16-pixel tiles gives 40), adds the
     * offset of pattern pathState[4] for step n3, faces that point unless directionTo returns 15,
     * and sets a speed of stats[16] toward the target tile centre. The y difference is negated for
     * Geometry.angle and the y velocity is negated back to screen direction.
     */
    public final void initMove(final int n, final int n2, final int n3) {
        pathState[1] = (short) MapData.pathSegments[n].length;
        pathState[0] = (short) n2;
        pathState[4] = MapData.pathSegments[n][pathState[0]][0];
        pathState[3] = (short) n3;
        pathState[5] = (short) (info[8] / Game.map.tileWidth * Game.map.tileWidth + (Game.map.tileWidth >> 1));
        pathState[6] = (short) (info[9] / Game.map.tileHeight * Game.map.tileHeight + (Game.map.tileHeight >> 1));
        final int n4 = pathState[5] + MapData.pathSteps[pathState[4]][pathState[3] << 1];
        final int n5 = pathState[6] + MapData.pathSteps[pathState[4]][(pathState[3] << 1) + 1];
        final short direction = (short) directionTo(n4, n5, 0);
        if (direction != 15) {
            setDirection(direction);
        }
        final int n6 = n4 / Game.map.tileWidth * Game.map.tileWidth + (Game.map.tileWidth >> 1);
        final int n7 = n5 / Game.map.tileHeight * Game.map.tileHeight + (Game.map.tileHeight >> 1);
        final int angle = Geometry.angle(n6 - info[8], -(n7 - info[9]));
        pathState[7] = (short) Geometry.velocityX((stats[16]), angle);
        pathState[8] = (short) (-Geometry.velocityY((stats[16]), angle));
        pathState[11] = MapData.pathSegments[(stats[45])][pathState[0]][2];
    }

    /**
     * Each call moves by the stored velocity, undoes the move if the map blocks the new position,
     * and compares 16-pixel cells with the step target. Reaching it advances to the next step,
     * then repeats the pattern, then moves to the next segment; after the last segment [9] is set.
     */
    public void moveStep() {
        if (pathState == null) {
            return;
        }
        if (info[7] != pathState[11]) {
            setFrame(pathState[11]);
        }
        final short[][] steps = MapData.pathSteps;
        final int n;
        final int n2 = (n = (pathState[5] + steps[pathState[4]][pathState[3] << 1])) >> 4;
        int n3 = pathState[6] + steps[pathState[4]][(pathState[3] << 1) + 1];
        final int n4 = n3 >> 4;
        final short oldX = info[8];
        final short oldY = info[9];
        final int saved = Game.map.getCell((byte) 2, oldX, oldY);//保存自身所在块
        Game.map.setCell((byte) 2, oldX, oldY, (byte) -1);//判断时不是自身的块
        info[8] += pathState[7];
        info[9] += pathState[8];
        if (Game.map.blockAt(info[8], info[9]) != 0) {
            info[8] = oldX;
            info[9] = oldY;
        }
        Game.map.setCell((byte) 2, info[8], info[9], (byte) saved);
        final int n5 = info[8] >> 4;
        final int n6 = info[9] >> 4;
        boolean b = false;
        if (n5 == n2 && n6 == n4) {
            b = true;
        }
        if (b) {
            final int n7 = steps[pathState[4]].length >> 1;
            if (pathState[3] + 1 >= n7) {
                // Repeats are counted down only when the last step of the pattern is reached.
                if (--pathState[2] <= 0) {
                    if (pathState[0] + 1 >= pathState[1]) {
                        pathState[9] = 1;
                    } else {
                        this.initMove(stats[45], pathState[0] + 1, 1);
                    }
                } else {
                    this.initMove(stats[45], pathState[0], 1);
                    --pathState[2];
                }
            } else {
                this.initMove(stats[45], pathState[0], pathState[3] + 1);
            }
        }
        // Once the path is done, a dead creature drops its path id and returns to state 0.
        if (pathState[9] == 1) {
            if (this.isDead()) {
                stats[45] = -1;
                setState((short) 0);
            }
        }
    }
}
