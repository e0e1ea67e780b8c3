/*
 * Runs a triggerable actor that, when the player comes into range, enters state 3, spends one use
 * and bumps optional counters, then cycles back to idle. update activates it near the player and,
 * when Actor's update does not take the frame, dispatches on info[3]: 0 act, 3 pause, 4 wander, 5
 * returnToIdle, then back to 0. The stats filled in loadTiles carry the use count, wait and
 * counter indexes between these steps.
 */
import javax.microedition.lcdui.Graphics;

public final class PatrolEnemy extends Actor {

    /**
     * Maps each state to one frame: states 0 to 2 show frame 0, and states 3, 4 and 5 show frames
     * 1, 2 and 3.
     */
    public static final short[][] stateTable = {
        {0}, {0}, {0}, {1}, {2}, {3}
    };

    public PatrolEnemy() {
        table = stateTable;
    }

    public final void loadTiles() {
        stats = new int[20];
        super.loadTiles();

        // A negative base count means practically unlimited
        stats[15] =
            info[16] < 0 ? 60000 : info[16];

        // stats[16] is the wait that pause loads into waitTimer; stats[17] and stats[18] are
        // counter indexes, where -1 disables them; stats[19] of 1 mirrors the actor.
        stats[16] = info[17];
        stats[17] = info[18];
        stats[18] = info[19];
        stats[19] = info[20];

        mirrored = (stats[19] == 1);
        stats[12] = -1;
    }

    public final boolean update() {
        // Auto-activate when player enters range
        if (!hasFlag(Actor.FLAG_ACTIVE) && isPlayerNear()) {
            setFlag(Actor.FLAG_ACTIVE);
        }

        if (!super.update()) {
            switch (info[3]) {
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
        return false;
    }

    // Enters state 3 when the player is in range and uses remain
    public final void act() {
        if (stats[15] > 0 && isInRange(Game.player) &&
            info[3] != 3) {
            setState((short) 3);
            stats[15]--;
            if (stats[17] > -1)
                Engine.globals[stats[17]]++;
            if (stats[18] > -1)
                GameData.stats[stats[18]]++;
        }
    }

    private void returnToIdle() {
        if (isAnimFinished()) {
            setState((short) 0);
        }
    }

    private void wander() {
        // Stays in state 4 while uses are spent or the player is in range. Otherwise, once the
        // animation ends, it counts waitTimer down to zero and then enters state 5.
        if (stats[15] > 0 && !isInRange(Game.player)) {
            if (isAnimFinished()) {
                if (waitTimer > 0) {
                    waitTimer--;
                } else {
                    setState((short) 5);
                }
            }
        }
    }

    private void pause() {
        if (isAnimFinished()) {
            setState((short) 4);
            waitTimer = (short) stats[16];
        }
    }

    public final RenderResult render(Graphics g, int vx, int vy) {
        return super.render(g, vx, vy);
    }
}
