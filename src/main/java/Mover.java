/**
 * Moves a map actor through a state cycle kept in info[3]: in 3 it waits for its target, 5
 * increments globals once its animation ends, 4 idles, and 6 and 7 return to 3 or 4 after their
 * animations. loadTiles copies the configuration slots info[16..23] into stats[15..22], which
 * select how the target is detected, which globals are incremented and whether the player is made
 * to interact. States 3 and 4 write or clear marks in map layer 3 under the collision box through
 * setLinked, and the camera is pointed at this actor when its target is first reached.
 */
public final class Mover extends Actor {

    public boolean arrived;
    public boolean pending;
    /**
     * Assigned to table in the constructor; rows 3 to 6 hold the single values 0 to 3 and the rest
     * are empty.
     */
    public static final short[][] pathTable = {new short[0], new short[0], new short[0], {0}, {1}, {2}, {3}, new short[0]};

    public final void loadTiles() {
        // Sized to 23 before super.loadTiles() so slots 15 to 22 exist for the copies below.
        this.stats = new int[23];
        super.loadTiles();
        stats[15] = info[16];
        stats[16] = info[17];
        stats[17] = info[18];
        stats[18] = info[19];
        stats[19] = info[20];
        stats[20] = info[21];
        stats[21] = info[22];
        stats[22] = info[23];
    }

    public Mover() {
        this.arrived = false;
        this.table = pathTable;
    }

    /**
     * An inactive instance only tries to activate, so its first state step runs on a later call.
     * Returns false on every path.
     */
    public final boolean update() {
        boolean ret = false;
        if (hasFlag(FLAG_ACTIVE)) {
            switch (this.info[3]) {
                case 3: {
                    this.chase();
                    break;
                }
                case 4: {
                    this.patrol();
                    break;
                }
                case 5: {
                    this.collectReward();
                    break;
                }
                case 6: {
                    this.advanceWhenReady();
                    break;
                }
                case 7: {
                    this.onFinish();
                    break;
                }
            }
        } else {
            if (canActivate()) {
                setFlag(FLAG_ACTIVE);
            }
        }
        return ret;
    }

    public final void tick() {
    }

    public final void setState(final short state) {
        super.setState(state);
    }

    private void advanceWhenReady() {
        if (isAnimFinished()) {
            this.setState((short) 3);
        }
    }

    public final void onFinish() {
        if (isAnimFinished()) {
            this.setState((short) 4);
        }
    }

    private void collectReward() {
        if (!isAnimFinished()) {
            return;
        }
        Engine.globals[stats[17]]++;
        this.setState((short) 4);
        Game.camera.focus(Game.player, false);
        if (stats[19] >= 0 && stats[20] == 1) {
            Engine.globals[stats[19]]++;
        }
    }

    /**
     * State 4: releases the map tiles if linked; with stats[16] == 1 it moves to state 6 once the
     * target stops being reached, with 0 it stays.
     */
    private void patrol() {
        if (this.pending) {
            this.setLinked(false);
        }
        if (this.stats[16] == 0) {
            return;
        }
        if (this.stats[16] == 1 && !this.isTargetReached()) {
            this.setState((short) 6);
        }
    }

    /**
     * State 3: claims the map tiles once, moves to state 5 when the target is reached, and with
     * stats[21] == 1 calls interact with stats[22] while isPlayerNear holds and the player's
     * centre is inside this actor's zone.
     */
    private void chase() {
        if (!this.pending) {
            this.setLinked(true);
        }
        if (this.isTargetReached()) {
            this.setState((short) 5);
        }
        if (this.stats[21] == 1 && this.isPlayerNear() && Geometry.contains(Game.player.getCenterX(), Game.player.getCenterY(), getZone())) {
            Game.player.interact(this, this.stats[22]);
        }
    }

    // params[15]: 0 玩家进入区域即到达，1 由关联对象触发
    private boolean isTargetReached() {
        // arrived latches on first success, so the camera focus and the centring of a non-Mover
        // target happen only once per instance; later calls still return true while the condition
        // holds.
        short[] bounds = getBounds();
        Actor target = Game.findActor(stats[18]);
        if (stats[15] == 0) {
            if (Geometry.contains(Game.player.info[8], Game.player.info[9], bounds)) {
                arrived = true;
                return true;
            }
        } else if (stats[15] == 1) {
            if (target == null) {
                new StringBuffer().append("没有关联机关！！！！对象：").append(this.objectId).toString();
                return false;
            }

            // A linked Mover counts as reached only while it is in state 4; in state 3 or any
            // other state this returns false.
            if (target instanceof Mover) {
                Mover linkedMover = (Mover) target;
                if (linkedMover.info[3] == 4) {
                    if (!arrived) {
                        arrived = true;
                        Game.camera.focus(this, true);
                    }
                    return true;
                } else if (linkedMover.info[3] == 3) {
                    return false;
                }
            } else if (Geometry.intersects(bounds, target.getCollisionBox())) {
                if (!arrived) {
                    arrived = true;
                    //取中心点
                    short toX = (short) (bounds[0] + ((bounds[2] - bounds[0]) >> 1));
                    short toY = (short) (bounds[1] + ((bounds[3] - bounds[1]) >> 1));
                    //把目标放到中间
                    if (target instanceof DraggableUnit) {
                        ((DraggableUnit) target).pushTo(toX, toY);
                    } else {
                        target.info[8] = toX;
                        target.info[9] = toY;
                    }
                    Game.camera.focus(this, true);
                }
                return true;
            }
        }
        return false;
    }

    public final void triggerFollow() {
        // Only a Mover waiting in state 3 with stats[20] == 1 jumps straight to state 5.
        if ((this.stats[20] != 1) || (this.info[3] != 3)) {
            return;
        }
        this.setState((short) 5);
    }

    /**
     * Writes 4 when linking or -1 when releasing into map layer 3 over the tiles under the
     * collision box, and sets or clears FLAG_LOCKED to match.
     */
    private void setLinked(boolean b) {
        this.pending = b;
        System.out.println(objectId + ":I:I:" + b);
        if (objectId == 21) {
            System.out.println("");
        }
        int n;
        if (b) {
            n = 4;
        } else {
            n = -1;
        }
        final short[] box = this.getCollisionBox();
        final int first = Geometry.tileIndex(box[0], box[1]);
        final int last = Geometry.tileIndex(box[2], box[1]);
        // Extra rows below the top one in 16-pixel steps: a 40-pixel-tall box gives 2, so rows 0
        // to 2 are written.
        final int n2 = (box[3] - box[1]) / 16;
        // 标记碰撞框覆盖的格子，值为1的格子保持不变
        if (last > first) {
            for (int i = 0; i <= n2; ++i) {
                for (int n3 = (short) first; n3 <= last; ++n3) {
                    final short n4 = (short) (n3 + i * Game.map.columns);
                    if (Game.map.getTile((byte) 3, n4) != 1) {
                        Game.map.setTile((byte) 3, n4, (byte) n);
                    }
                }
            }
        }
        if (b) {
            setFlag(FLAG_LOCKED);
        } else {
            clearFlag(FLAG_LOCKED);
        }
    }
}
