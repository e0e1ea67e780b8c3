import javax.microedition.lcdui.Graphics;

/**
 * Cycles 0 → 3 → 4 → 5 → 0: state 3 is entered only from act while uses remain and the player is
 * in range.
 */
public final class PatrolEnemy extends Actor {

    public static final short[][] stateTable = {
        {0}, {0}, {0}, {1}, {2}, {3}
    };

    public PatrolEnemy() {
        frameTable = stateTable;
    }

    public final void initState() {
        extraInfo = new int[20];
        super.initState();

        // A negative base count means practically unlimited
        extraInfo[15] =
            baseInfo[16] < 0 ? 60000 : baseInfo[16];

        extraInfo[16] = baseInfo[17];
        extraInfo[17] = baseInfo[18];
        extraInfo[18] = baseInfo[19];
        extraInfo[19] = baseInfo[20];

        mirrored = (extraInfo[19] == 1);
        // Written after super.initState(), so this value replaces anything stored at index 12
        // there.
        extraInfo[12] = -1;
    }

    public final boolean think() {
        // Auto-activate when player enters range
        if (!hasFlag(Actor.FLAG_ACTIVE) && isNearPlayer()) {
            setFlag(Actor.FLAG_ACTIVE);
        }

        if (!super.think()) {
            switch (baseInfo[3]) {
                case 0:
                    act();
                    break;
                case 3:
                    pause();
                    break;
                case 4:
                    wander();
                    break;
                case 5:
                    returnToIdle();
                    break;
            }
        }
        // Always returns false, whichever state ran.
        return false;
    }

    // Enters state 3 when the player is in range and uses remain
    public final void act() {
        if (extraInfo[15] > 0 && isInRange(World.player) &&
            baseInfo[3] != 3) {
            setState((short) 3);
            extraInfo[15]--;
            // An index of -1 turns the matching counter off; any other value must be a valid index
            // into that array.
            if (extraInfo[17] > -1)
                GameData.counters[extraInfo[17]]++;
            if (extraInfo[18] > -1)
                GameData.stats[extraInfo[18]]++;
        }
    }

    private void returnToIdle() {
        if (isTimeUp()) {
            setState((short) 0);
        }
    }

    private void wander() {
        // While uses are gone or the player is in range, this stays in state 4 and the timer does
        // not count down.
        if (extraInfo[15] > 0 && !isInRange(World.player)) {
            if (isTimeUp()) {
                if (waitTimer > 0) {
                    waitTimer--;
                } else {
                    setState((short) 5);
                }
            }
        }
    }

    private void pause() {
        if (isTimeUp()) {
            setState((short) 4);
            // The countdown length comes from baseInfo[17], copied in initState.
            waitTimer = (short) extraInfo[16];
        }
    }

    public final DrawResult render(Graphics g, int vx, int vy) {
        return super.render(g, vx, vy);
    }
}
