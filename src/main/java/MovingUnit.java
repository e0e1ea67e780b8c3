/**
 * Moves an actor step by step in sixteen directions and walks it along the axes to a target point.
 * update dispatches on info[3]: startMove stores the target and sets state 4, whose case calls
 * stepTowardTarget once per tick until the target is reached or four nudges were blocked, then the
 * unit returns to state 0. Free movement goes through tryMove, which probes with moveInDirection,
 * falls back to computeDetour and lets the zone veto the result. Both paths compute the candidate
 * in nextX/nextY via moveByStep, blank the unit's layer-2 cell mark while probing and write it
 * back at the final position. activeCount, shared by all instances, counts walks begun with
 * arrived set.
 */
public abstract class MovingUnit extends Actor {
    /**
     * Diagonal component of the step, stats[16] divided by sqrt 2 plus one; -1 until setStepSize
     * runs and again after resetStepSize.
     */
    private int diagStep;
    /**
     * minorStep and majorStep are the short and long axis components used by directions 8 to 15;
     * like diagStep they stay -1 until setStepSize.
     */
    private int minorStep;
    private int majorStep;
    /**
     * Walk goal read by stepTowardTarget; the last nudge is clamped so the unit lands exactly on
     * it rather than overshooting.
     */
    public short targetX;
    public short targetY;
    /**
     * Direction applied through setDirection once a walk finishes.
     */
    public short facing;
    /**
     * Blocked nudges in the current walk; startMove zeroes it and stepTowardTarget ends the walk
     * when it equals 4.
     */
    public int blockedSteps;
    /**
     * Shared by every instance: the number of walking units holding FLAG_COUNTED. As a byte it
     * wraps past 127.
     */
    public static byte activeCount = 0;
    /**
     * Counts down by one per update while positive; that decrement never takes it below 0.
     */
    public byte cooldown = 0;
    /**
     * Optional movement constraint: tryMove asks it canPass, and setState drops it once its
     * stats[23] differs from Game.mapId.
     */
    public SpawnZone zone = null;

    public MovingUnit() {
        // -1 marks the step components as unset until the first moveByStep or setStepSize.
        diagStep = -1;
        minorStep = -1;
        majorStep = -1;
    }

    public boolean update() {
        // A true result from Actor.update ends this tick with false, skipping the cooldown and the
        // state handling.
        if (super.update()) {
            return false;
        }
        if (this.cooldown > 0) {
            this.cooldown = (byte) (this.cooldown - 1);
        }
        // State 2 does nothing but report true; an unknown state reports false.
        switch (this.info[3]) {
            case 0:
                tickBehaviour();
                break;
            case 1:
                onMove();
                break;
            case 2:
                return true;
            case 3:
                onWait();
                break;
            case 4:
                stepTowardTarget();
                break;
            default:
                return false;
        }
        return true;
    }

    public void setState(short state) {
        super.setState(state);
        // Checked on every state change, including the switches to 4 and back to 0 made by a walk.
        if (this.zone != null && this.zone.stats[23] != Game.mapId) {
            this.zone = null;
        }
    }

    public void onWait() {
    }

    public void tickBehaviour() {
    }

    public void onMove() {
    }

    // The facing a scripted walk restores; -1 after a push leaves none.
    public void setHeading(int dir) {
        this.facing = (short) dir;
    }

    /**
     * arrived only affects counting: a unit already holding FLAG_COUNTED is not counted again, so
     * repeated calls leave activeCount unchanged.
     */
    public final void startMove(short tx, short ty, short dir, boolean arrived) {
        this.targetX = tx;
        this.targetY = ty;
        this.facing = dir;
        this.blockedSteps = 0;
        setFlag(Actor.FLAG_MOVING);
        setState((short) 4);
        if (arrived && !hasFlag(Actor.FLAG_COUNTED)) {
            setFlag(Actor.FLAG_COUNTED);
            activeCount = (byte) (activeCount + 1);
        }
    }

    public final void stepTowardTarget() {
        // Axis order: x is closed first (1 for +x, 0 for -x), then y (3 for +y, 2 for -y); at the
        // target i stays 1. E.g. at (100,50) aiming at (130,40) the unit walks along x until x is
        // 130 before turning to y.
        int i = 1;
        if (this.info[8] < this.targetX) {
            i = 1;
        } else if (this.info[8] > this.targetX) {
            i = 0;
        } else if (this.info[9] < this.targetY) {
            i = 3;
        } else if (this.info[9] > this.targetY) {
            i = 2;
        }
        // setDirection is called only when the heading changes; the nudge then uses info[15].
        if (i != this.info[15]) {
            setDirection((short) i);
        }
        nudgeTowardTarget(this.info[15]);
        // Four blocked nudges end the walk even short of the target; either way the unit goes back
        // to state 0 and takes the stored facing.
        if (this.blockedSteps == 4 || (this.info[8] == this.targetX && this.info[9] == this.targetY)) {
            setState((short) 0);
            setDirection(this.facing);
            clearFlag(Actor.FLAG_MOVING);
            // Only counted walks decrement, keeping activeCount balanced with startMove.
            if (hasFlag(Actor.FLAG_COUNTED)) {
                clearFlag(Actor.FLAG_COUNTED);
                activeCount = (byte) (activeCount - 1);
            }
        }
    }

    /**
     * Clamps only directions 0 to 3. Example: x 126, targetX 130, step 8, dir 1: moveByStep gives
     * 134, clamped to 130.
     */
    private final void nudgeTowardTarget(short dir) {
        nextX = this.info[8];
        nextY = this.info[9];
        // The unit's own layer-2 mark is saved and blanked while probing, then written where the
        // unit ends up, so the mark follows the unit and a vacated cell is left at -1.
        int mark = Game.map.getCell((byte) 2, nextX, nextY);
        Game.map.setCell((byte) 2, nextX, nextY, (byte) -1);
        moveByStep((int) dir);
        switch (dir) {
            case 0:
                if (nextX < this.targetX) {
                    nextX = this.targetX;
                    break;
                }
                break;
            case 1:
                if (nextX > this.targetX) {
                    nextX = this.targetX;
                    break;
                }
                break;
            case 2:
                if (nextY < this.targetY) {
                    nextY = this.targetY;
                    break;
                }
                break;
            case 3:
                if (nextY > this.targetY) {
                    nextY = this.targetY;
                    break;
                }
                break;
        }
        // A blocked step keeps the old position and counts toward the four-nudge limit.
        if (Game.map.blockAt(nextX, nextY) != 0) {
            this.blockedSteps++;
            nextX = this.info[8];
            nextY = this.info[9];
        } else {
            this.info[8] = nextX;
            this.info[9] = nextY;
        }
        Game.map.setCell((byte) 2, nextX, nextY, (byte) mark);
    }

    /**
     * Returns whether the unit moved; dir is any of moveByStep's codes, but the detour is chosen
     * from info[15], not dir.
     */
    public boolean tryMove(int dir) {
        nextX = this.info[8];
        nextY = this.info[9];
        int mark = Game.map.getCell((byte) 2, nextX, nextY);
        boolean isFree = moveInDirection(dir);
        // A blocked straight step still succeeds if computeDetour returns a position other than
        // the current one.
        if (!isFree) {
            int[] pos = computeDetour();
            nextX = (short) pos[0];
            nextY = (short) pos[1];
            if (nextX != this.info[8] || nextY != this.info[9]) {
                isFree = true;
            }
        }
        // The zone can reject any candidate, including a free straight step.
        if (this.zone != null && !this.zone.canPass(this, nextX, nextY)) {
            isFree = false;
        }
        if (!isFree) {
            nextX = this.info[8];
            nextY = this.info[9];
        } else {
            setPosition(nextX, nextY);
        }
        // Restores the mark blanked in moveInDirection, at the new position or, on failure, the
        // old one.
        Game.map.setCell((byte) 2, nextX, nextY, (byte) mark);
        return isFree;
    }

    /**
     * Blanks the layer-2 cell at the current position before computing the candidate, so callers
     * must write the mark back, as tryMove does. When info[4] is 100 no block check is made and
     * the step always counts as free.
     */
    public final boolean moveInDirection(int dir) {
        Game.map.setCell((byte) 2, this.info[8], this.info[9], (byte) -1);
        moveByStep(dir);
        boolean free = true;
        if (this.info[4] != 100) {
            free = Game.map.blockAt(nextX, nextY) == 0;
        }
        return free;
    }

    // Slides sideways along an obstacle; keeps the current position if the slide is blocked too.
    public final int[] computeDetour() {
        // In tryMove this runs after moveByStep, so the step components are already set.
        int[] pos = {this.info[8], this.info[9]};
        int[] fallback = {this.info[8], this.info[9]};
        // For directions 0 to 3 the probe is one tile beside the blocked candidate (curX, curY); a
        // free side gives a diagonal slide of diagStep on each axis. E.g. dir 0 with the tile
        // below free moves to (x - d, y + d).
        byte gap = Game.map.tileSize;
        short curX = nextX;
        short curY = nextY;
        switch (this.info[15]) {
            case 0:
                if (Game.map.blockAt(curX, curY + gap) == 0) {
                    pos[0] = pos[0] - this.diagStep;
                    pos[1] = pos[1] + this.diagStep;
                    break;
                } else if (Game.map.blockAt(curX, curY - gap) == 0) {
                    pos[0] = pos[0] - this.diagStep;
                    pos[1] = pos[1] - this.diagStep;
                    break;
                }
                break;
            case 1:
                if (Game.map.blockAt(curX, curY + gap) == 0) {
                    pos[0] = pos[0] + this.diagStep;
                    pos[1] = pos[1] + this.diagStep;
                    break;
                } else if (Game.map.blockAt(curX, curY - gap) == 0) {
                    pos[0] = pos[0] + this.diagStep;
                    pos[1] = pos[1] - this.diagStep;
                    break;
                }
                break;
            case 2:
                if (Game.map.blockAt(curX + gap, curY) == 0) {
                    pos[0] = pos[0] + this.diagStep;
                    pos[1] = pos[1] - this.diagStep;
                    break;
                } else if (Game.map.blockAt(curX - gap, curY) == 0) {
                    pos[0] = pos[0] - this.diagStep;
                    pos[1] = pos[1] - this.diagStep;
                    break;
                }
                break;
            case 3:
                if (Game.map.blockAt(curX + gap, curY) == 0) {
                    pos[0] = pos[0] + this.diagStep;
                    pos[1] = pos[1] + this.diagStep;
                    break;
                } else if (Game.map.blockAt(curX - gap, curY) == 0) {
                    pos[0] = pos[0] - this.diagStep;
                    pos[1] = pos[1] + this.diagStep;
                    break;
                }
                break;
            case 4:
                // Diagonals 4 to 7 instead try a full stats[16] step along one axis from the
                // current position: the vertical part first, then the horizontal part.
                if (Game.map.blockAt(pos[0], pos[1] - gap) == 0) {
                    pos[1] = pos[1] - this.stats[16];
                    break;
                } else if (Game.map.blockAt(pos[0] - gap, pos[1]) == 0) {
                    pos[0] = pos[0] - this.stats[16];
                    break;
                }
                break;
            case 5:
                if (Game.map.blockAt(pos[0], pos[1] - gap) == 0) {
                    pos[1] = pos[1] - this.stats[16];
                    break;
                } else if (Game.map.blockAt(pos[0] + gap, pos[1]) == 0) {
                    pos[0] = pos[0] + this.stats[16];
                    break;
                }
                break;
            case 6:
                if (Game.map.blockAt(pos[0], pos[1] + gap) == 0) {
                    pos[1] = pos[1] + this.stats[16];
                    break;
                } else if (Game.map.blockAt(pos[0] - gap, pos[1]) == 0) {
                    pos[0] = pos[0] - this.stats[16];
                    break;
                }
                break;
            case 7:
                if (Game.map.blockAt(pos[0], pos[1] + gap) == 0) {
                    pos[1] = pos[1] + this.stats[16];
                    break;
                } else if (Game.map.blockAt(pos[0] + gap, pos[1]) == 0) {
                    pos[0] = pos[0] + this.stats[16];
                    break;
                }
                break;
            case 8:
                // Directions 8 to 15 reapply the offset moveByStep uses for the same direction,
                // from the current position but without its map-edge limits.
                pos[0] = pos[0] - this.majorStep;
                pos[1] = pos[1] - this.minorStep;
                break;
            case 9:
                pos[0] = pos[0] + this.majorStep;
                pos[1] = pos[1] - this.minorStep;
                break;
            case 10:
                pos[0] = pos[0] - this.minorStep;
                pos[1] = pos[1] - this.majorStep;
                break;
            case 11:
                pos[0] = pos[0] + this.minorStep;
                pos[1] = pos[1] + this.majorStep;
                break;
            case 12:
                pos[0] = pos[0] - this.majorStep;
                pos[1] = pos[1] + this.minorStep;
                break;
            case 13:
                pos[0] = pos[0] + this.majorStep;
                pos[1] = pos[1] + this.minorStep;
                break;
            case 14:
                pos[0] = pos[0] + this.minorStep;
                pos[1] = pos[1] - this.majorStep;
                break;
            case 15:
                pos[0] = pos[0] - this.minorStep;
                pos[1] = pos[1] + this.majorStep;
                break;
        }
        // A direction with no free probe leaves pos at the current position, which then comes back
        // either way.
        if (Game.map.blockAt(pos[0], pos[1]) == 0) {
            return pos;
        }
        return fallback;
    }

    // Components of the step along diagonals (1/sqrt 2) and 22.5-degree directions (sin, cos).
    public final void setStepSize(int size) {
        this.stats[16] = size;
        // With size 8: diagStep 8000/1414 = 5, plus 1 = 6; minorStep 3064/1000 = 3, plus 1 = 4;
        // majorStep 7384/1000 = 7, plus 1 = 8. The plus one keeps every component at least 1, so
        // size 1 still moves 1 per axis.
        this.diagStep = (size * 1000 / 1414) + 1;
        this.minorStep = (size * 383 / 1000) + 1;
        this.majorStep = (size * 923 / 1000) + 1;
    }

    /**
     * Restores stats[16] from stats[15] and marks the components unset; the next moveByStep
     * recomputes them.
     */
    public final void resetStepSize() {
        this.stats[16] = this.stats[15];
        this.majorStep = -1;
        this.minorStep = -1;
        this.diagStep = -1;
    }

    /**
     * Only writes nextX/nextY; info[8]/info[9] are untouched. Each axis moves only if the result
     * stays strictly between 0 and the map width or height, otherwise that axis keeps its value
     * while the other still moves. E.g. x 5, step 8, dir 0: 5 > 8 fails, nextX stays 5.
     */
    public final void moveByStep(int dir) {
        nextX = this.info[8];
        nextY = this.info[9];
        int step = this.stats[16];
        short maxX = Game.map.width;
        short maxY = Game.map.height;
        // Recomputed from stats[16] on every call, so a new step size takes effect on the next
        // step.
        setStepSize(this.stats[16]);
        // Codes: 0 -x, 1 +x, 2 -y, 3 +y, 4 -x-y, 5 +x-y, 6 -x+y, 7 +x+y; 8 to 15 mix majorStep and
        // minorStep; any other code leaves the current position.
        switch (dir) {
            case 0:
                if (nextX > step) {
                    nextX = (short) (nextX - step);
                    return;
                }
                return;
            case 1:
                if (nextX < maxX - step) {
                    nextX = (short) (nextX + step);
                    return;
                }
                return;
            case 2:
                if (nextY > step) {
                    nextY = (short) (nextY - step);
                    return;
                }
                return;
            case 3:
                if (nextY < maxY - step) {
                    nextY = (short) (nextY + step);
                    return;
                }
                return;
            case 4:
                if (nextY > this.diagStep) {
                    nextY = (short) (nextY - this.diagStep);
                }
                if (nextX > this.diagStep) {
                    nextX = (short) (nextX - this.diagStep);
                    return;
                }
                return;
            case 5:
                if (nextX < maxX - this.diagStep) {
                    nextX = (short) (nextX + this.diagStep);
                }
                if (nextY > this.diagStep) {
                    nextY = (short) (nextY - this.diagStep);
                    return;
                }
                return;
            case 6:
                if (nextX > this.diagStep) {
                    nextX = (short) (nextX - this.diagStep);
                }
                if (nextY < maxY - this.diagStep) {
                    nextY = (short) (nextY + this.diagStep);
                    return;
                }
                return;
            case 7:
                if (nextX < maxX - this.diagStep) {
                    nextX = (short) (nextX + this.diagStep);
                }
                if (nextY < maxY - this.diagStep) {
                    nextY = (short) (nextY + this.diagStep);
                    return;
                }
                return;
            case 8:
                if (nextX > this.majorStep) {
                    nextX = (short) (nextX - this.majorStep);
                }
                if (nextY > this.minorStep) {
                    nextY = (short) (nextY - this.minorStep);
                    return;
                }
                return;
            case 9:
                if (nextX < maxX - this.majorStep) {
                    nextX = (short) (nextX + this.majorStep);
                }
                if (nextY > this.minorStep) {
                    nextY = (short) (nextY - this.minorStep);
                    return;
                }
                return;
            case 10:
                if (nextX > this.minorStep) {
                    nextX = (short) (nextX - this.minorStep);
                }
                if (nextY > this.majorStep) {
                    nextY = (short) (nextY - this.majorStep);
                    return;
                }
                return;
            case 11:
                if (nextX < maxX - this.minorStep) {
                    nextX = (short) (nextX + this.minorStep);
                }
                if (nextY < maxY - this.majorStep) {
                    nextY = (short) (nextY + this.majorStep);
                    return;
                }
                return;
            case 12:
                if (nextX > this.majorStep) {
                    nextX = (short) (nextX - this.majorStep);
                }
                if (nextY < maxY - this.minorStep) {
                    nextY = (short) (nextY + this.minorStep);
                    return;
                }
                return;
            case 13:
                if (nextX < maxX - this.majorStep) {
                    nextX = (short) (nextX + this.majorStep);
                }
                if (nextY < maxY - this.minorStep) {
                    nextY = (short) (nextY + this.minorStep);
                    return;
                }
                return;
            case 14:
                if (nextX < maxX - this.minorStep) {
                    nextX = (short) (nextX + this.minorStep);
                }
                if (nextY > this.majorStep) {
                    nextY = (short) (nextY - this.majorStep);
                    return;
                }
                return;
            case 15:
                if (nextX > this.minorStep) {
                    nextX = (short) (nextX - this.minorStep);
                }
                if (nextY < maxY - this.majorStep) {
                    nextY = (short) (nextY + this.majorStep);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Current step size plus stats[17].
     */
    public final int getReach() {
        return this.stats[16] + this.stats[17];
    }
}
