public final class Follower extends Actor {

    private boolean linked = false;
    public byte[] sides;
    public SpawnZone target;

    public final void init() {
        // custom is allocated and partly filled before super.init(), and the rest is copied after
        // it.
        custom = new int[21];

        custom[15] = props[20];
        custom[16] = props[21];
        custom[17] = props[22];
        custom[18] = props[23];

        super.init();

        sides = new byte[4];

        // Order is left, right, up, down, as read by pushBounds.
        sides[0] = (byte)props[18];
        sides[1] = (byte)props[19];
        sides[2] = (byte)props[16];
        sides[3] = (byte)props[17];

        custom[19] = props[24];
        custom[20] = props[25];
    }

    /**
     * custom[20] <= 0 means no target. Only a SpawnZone is accepted, and it gets this as its
     * anchor so mode 4 can follow it.
     */
    private void linkTarget() {
        if (custom[20] <= 0) {
            return;
        }
        //this should be a spawnZone instance
        Actor a = Game.findActor(custom[20]);
        if (a instanceof SpawnZone) {
            target = (SpawnZone)a;
            ((SpawnZone)a).anchor = this;
        }
    }

    public final boolean update() {
        //follower is removed once its global kill flag is set
        if (custom[16] >= 0 && Engine.globals[custom[16]] == 1) {
            clearFlag(Actor.FLAG_ACTIVE);

            pushBounds(false);

            return false;
        }

        if (!linked && intersects(Game.player)) {
            linkTarget();

            //the player is in this actor's boundaries
            pushBounds(true);

            linked = true;
        }
        // Each update shifts this actor and the player by the same step, then resets the camera to
        // the new bounds.
        if (linked && target != null && target.custom[15] == 4) {
            //move this actor and the player by the configured step
            props[8] += custom[17];
            props[9] += custom[18];

            Game.player.props[8] += custom[17];
            Game.player.props[9] += custom[18];

            moveBy(custom[17], custom[18]);

            pushBounds(true);
        }

        // Unlinks only when there is no target; with a target, the link stays until the kill flag
        // is set.
        if (linked && target == null && !intersects(Game.player)) {
            pushBounds(false);
            linked = false;
        }

        //follower remains on stage indefinitely
        return true;
    }


    /**
     * True uses this actor's bounds, with hidden sides taken from defaults.bounds; false uses
     * defaults.bounds entirely.
     */
    public final void pushBounds(boolean linkBounds) {

        short[] bnds;
        byte[] visibleSides = null;

        if (linkBounds) {
            bnds = computeBounds();
            visibleSides = sides;
        } else {
            bnds = defaults.bounds;
            visibleSides = new byte[]{1,1,1,1};
        }

        short left = visibleSides[0] == 1? bnds[0] : defaults.bounds[0];
        short up = visibleSides[2]== 1? bnds[1] : defaults.bounds[1];
        short right = visibleSides[1]== 1? bnds[2] : defaults.bounds[2];
        short down = visibleSides[3]== 1? bnds[3] : defaults.bounds[3];

        short[] nextBounds = new short[4];
        nextBounds[0] = left;
        nextBounds[1] = up;
        nextBounds[2] = right;
        nextBounds[3] = down;

        Game.camera.setLimits(nextBounds, false);
    }
}
