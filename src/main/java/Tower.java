/**
 * Runs a zone-activated actor: once the player is near it becomes active, and pressing '5' inside
 * its zone starts state 6 at frame 50. When that animation ends, onWait moves it to state 8, and
 * onFinish then shows frame 0 or 50, makes it solid and hides it. stats[38] caps how many key
 * activations count between finishes, with 0 or less meaning no cap, and it must be positive for
 * onHit to start state 6. Only variant 0 sets the frame table or changes state in these methods.
 */
public final class Tower extends Creature {

    private int hitCount = 0;
    /**
     * Four direction entries per state: states 0 to 2 show frame 0, state 3 frame 1, state 6 frame
     * 2 and state 8 frame 3.
     */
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
                table = stateTable;
                break;
        }
    }

    public final void loadTiles() {
        stats = new int[39];
        super.loadTiles();

        stats[6] = 10;
        stats[5] = 10;
        stats[33] = info[22];
        stats[34] = info[23];
        stats[29] = info[16];
        stats[30] = info[17];
        stats[31] = info[18];
        stats[32] = info[19];
        stats[27] = info[20];
        stats[28] = info[21];
        stats[37] = info[24];
        stats[38] = info[25];
        stats[25] = info[26];
        stats[26] = info[27];
        stats[12] = info[28];
        setState((short) 0);
    }

    public final boolean update() {
        super.update();

        if (!hasFlag(Actor.FLAG_ACTIVE) && isPlayerNear()) {
            setFlag(Actor.FLAG_ACTIVE);
        }
        return false;
    }

    // Trigger action on key press within range
    public final void tickBehaviour() {
        Actor player = Game.player;
        short[] range = getZone();

        if (Geometry.contains(player.getX(), player.getY(),
                                  range[0], range[1], range[2], range[3])) {
            switch (variant) {
                case 0:
                    // Example with stats[38] of 2: presses with hitCount 0 and 1 pass and the
                    // third fails. hitCount rises on each checked press, and not at all when there
                    // is no cap.
                    if (KeyInput.isKeyPressed(16384) &&
                        (stats[38] <= 0 ||
                         hitCount++ < stats[38] && stats[38] > 0)) {
                        KeyInput.reset();
                        setState((short) 6);
                        setFrame((short) 50);
                    }
                    break;
            }
        }
    }

    public final void onWait() {
        if (isAnimFinished()) {
            setState((short) 8);
        }
    }

    public final void onFinish() {
        // hitCount resets on every call, even before the animation ends, so the cap applies per
        // activation.
        hitCount = 0;
        if (isAnimFinished()) {
            switch (variant) {
                case 0:
                    if (info[24] == 0)
                        setFrame((short) 0);
                    else
                        setFrame((short) 50);
                    super.onFinish();
                    setFlag(Actor.FLAG_SOLID);
                    clearFlag(Actor.FLAG_VISIBLE);
                    break;
            }
        }
    }

    // Returns true if the hit was taken and state 6 entered
    public final boolean onHit(Creature other) {
        // Ignored while already in state 3, 6 or 8, or with no positive cap; any other variant
        // still returns true without changing state.
        if (info[3] != 3 &&
            info[3] != 8 &&
            info[3] != 6 &&
            stats[38] > 0) {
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
