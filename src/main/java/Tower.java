/**
 * Only variant 0 sets frameTable or acts in act, strike and onHit.
 */
public final class Tower extends Creature {

    private int hitCount = 0;
    public static final short[][] stateTable = {
        {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
        {1, 1, 1, 1}, new short[0], new short[0],
        {2, 2, 2, 2}, new short[0], {3, 3, 3, 3}
    };
    private int variant;

    public Tower(int variant) {
        this.variant = variant;
        switch (variant) {
            case 0:
                frameTable = stateTable;
                break;
        }
    }

    public final void initState() {
        extraInfo = new int[39];
        super.initState();

        extraInfo[6] = 10;
        extraInfo[5] = 10;
        extraInfo[33] = baseInfo[22];
        extraInfo[34] = baseInfo[23];
        extraInfo[29] = baseInfo[16];
        extraInfo[30] = baseInfo[17];
        extraInfo[31] = baseInfo[18];
        extraInfo[32] = baseInfo[19];
        extraInfo[27] = baseInfo[20];
        extraInfo[28] = baseInfo[21];
        extraInfo[37] = baseInfo[24];
        extraInfo[38] = baseInfo[25];
        extraInfo[25] = baseInfo[26];
        extraInfo[26] = baseInfo[27];
        extraInfo[12] = baseInfo[28];
        // setState runs last, after every field above has been copied.
        setState((short) 0);
    }

    public final boolean think() {
        // The result of super.think() is ignored, and the method always returns false.
        super.think();

        if (!hasFlag(Actor.FLAG_ACTIVE) && isNearPlayer()) {
            setFlag(Actor.FLAG_ACTIVE);
        }
        return false;
    }

    // Trigger action on key press within range
    public final void act() {
        Actor player = World.player;
        short[] range = getRange();

        if (Geometry.pointInRect(player.getX(), player.getY(),
                                  range[0], range[1], range[2], range[3])) {
            switch (variant) {
                case 0:
                    // 16384 is the bit for key id 5 and the '5' key. A limit in extraInfo[38] of 0
                    // or less allows unlimited presses. Otherwise hitCount++ runs only then, so
                    // with a limit of 2 the presses at hitCount 0 and 1 pass and the third fails.
                    if (KeyInput.isKeyPressed(16384) &&
                        (extraInfo[38] <= 0 ||
                         hitCount++ < extraInfo[38] && extraInfo[38] > 0)) {
                        // Clears keysPressed, so no other check this frame sees the same press.
                        KeyInput.reset();
                        setState((short) 6);
                        setAction((short) 50);
                    }
                    break;
            }
        }
    }

    public final void idle() {
        if (isTimeUp()) {
            setState((short) 8);
        }
    }

    public final void strike() {
        // Runs on every call, before the time check, so the press count restarts as soon as state
        // 6 is handled here.
        hitCount = 0;
        if (isTimeUp()) {
            switch (variant) {
                case 0:
                    // Reads baseInfo[24] directly; initState copied the same value into
                    // extraInfo[37].
                    if (baseInfo[24] == 0)
                        setAction((short) 0);
                    else
                        setAction((short) 50);
                    super.strike();
                    setFlag(Actor.FLAG_SOLID);
                    clearFlag(Actor.FLAG_VISIBLE);
                    break;
            }
        }
    }

    // Returns true if the hit was taken and state 6 entered
    public final boolean onHit(Creature other) {
        // Hits are ignored in states 3, 8 and 6, or when there is no press limit. Returns true for
        // any variant, although only variant 0 changes state.
        if (baseInfo[3] != 3 &&
            baseInfo[3] != 8 &&
            baseInfo[3] != 6 &&
            extraInfo[38] > 0) {
            switch (variant) {
                case 0:
                    setState((short) 6);
                    break;
            }
            return true;
        }
        return false;
    }

}
