/**
 * A puzzle tile actor whose state in info[3] drives its behaviour, with stageTable giving the
 * first frame of each state. In state 3, once its animation ends, the tile either shows a hint and
 * queues the shared target as Stage.pendingPuzzle, or advances that target's sequence unless a
 * press lit it. In state 6 it sends a player standing in its zone through an exit. The static
 * forced flag moves an instance into state 5 on its next update.
 */
public final class PuzzleStage2
extends Actor {
    // first action played in each state
    public static final short[][] stageTable;
    public static boolean forced;
    public static boolean showHint;
    public static PuzzleStage target;
    // Lit by the player's press rather than by a flash.
    public boolean pressed;

    public PuzzleStage2() {
        this.table = stageTable;
    }

    @Override
    public final boolean update() {
        if (this.info[3] != 5 && forced) {
            this.setState((short) 5);
        }
        // Per-state work runs only when super.update returns false, and this method itself always
        // returns false.
        if (!super.update()) {
            switch (this.info[3]) {
                case 3: {
                    this.solvePuzzle();
                    break;
                }
                case 6: {
                    this.checkExit();
                }
            }
        }
        return false;
    }

    public final void checkExit() {
        if (this.isEnabled() && Geometry.contains(Game.player.getX(), Game.player.getY(), this.getZone())) {
            Game.player.takeExit(this, this.stats[15]);
        }
        if (this.isAnimFinished()) {
            this.setState((short) 0);
        }
    }

    public final void solvePuzzle() {
        if (this.isAnimFinished()) {
            if (showHint) {
                this.setState((short) 4);
                PuzzleStage.warned = false;
                Dialog.show("请按照之前的闪动顺序解码：站到上面按5键", true);
                // An existing pendingPuzzle is never replaced.
                if (target != null && Stage.pendingPuzzle == null) {
                    Stage.pendingPuzzle = target;
                }
            } else {
                // Requires target to be set, as setTarget does.
                // A light from a press advances no flash.
                if (!pressed) {
                    target.advanceSequence();
                }
                this.setState((short) 0);
            }
        }
    }

    public final void setTarget(PuzzleStage puzzleStage) {
        this.setState((short) 3);
        this.pressed = false;
        // target is static, so setting it through one tile changes it for every instance.
        target = puzzleStage;
    }

    public final boolean isAtTarget() {
        if (Geometry.contains(Game.player.getX(), Game.player.getY(), this.getBounds())) {
            return true;
        }
        return false;
    }

    @Override
    public final void loadTiles() {
        this.stats = new int[16];
        super.loadTiles();
        // exit target defaults to 1 when not configured
        this.stats[15] = this.info[16];
        if (this.stats[15] <= 0) {
            this.stats[15] = 1;
        }
        this.stats[12] = -1;
        this.blocking = false;
        this.setState((short) 0);
    }

    static {
        stageTable = new short[][]{{0}, new short[0], new short[0], {3}, {0}, {1}, {4}};
        forced = false;
        showHint = false;
    }

    @Override
    public final void updateFrame() {
        if (this.info[3] < 0) {
            this.setFrame(this.info[7]);
            return;
        }
        // States 1 and 2 have empty rows, so the current frame is left as it is; a negative state
        // uses info[7] instead.
        if (PuzzleStage2.stageTable[this.info[3]].length <= 0) {
            return;
        }
        this.setFrame(PuzzleStage2.stageTable[this.info[3]][0]);
    }
}
