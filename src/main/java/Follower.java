/**
 * Ties the player to a SpawnZone while the player overlaps this actor, keeping the camera limits
 * in step with it. On the first update that finds the player inside, update looks up the zone id
 * in stats[20], makes itself that zone's anchor and narrows the camera to its own zone. While that
 * zone is in mode 4, update moves itself and the player by the step in stats[17] and stats[18] on
 * every call. Once the global flag numbered in stats[16] is 1, the follower deactivates and
 * restores the default limits.
 */
public final class Follower extends Actor {

    private boolean linked = false;
    public byte[] sides;
    public SpawnZone target;

    public final void loadTiles() {
        stats = new int[21];

        stats[15] = info[20];
        stats[16] = info[21];
        stats[17] = info[22];
        stats[18] = info[23];

        super.loadTiles();

        sides = new byte[4];

        sides[0] = (byte)info[18];
        sides[1] = (byte)info[19];
        sides[2] = (byte)info[16];
        sides[3] = (byte)info[17];

        stats[19] = info[24];
        stats[20] = info[25];
    }

    private void linkTarget() {
        // Ids of zero or below mean no zone, so target stays null and the mode-4 movement never
        // runs.
        if (stats[20] <= 0) {
            return;
        }
        //this should be a spawnZone instance
        Actor a = Game.findActor(stats[20]);
        if (a instanceof SpawnZone) {
            target = (SpawnZone)a;
            ((SpawnZone)a).anchor = this;
        }
    }

    public final boolean update() {
        //follower is removed once its global kill flag is set
        if (stats[16] >= 0 && Engine.globals[stats[16]] == 1) {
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
        if (linked && target != null && target.stats[15] == 4) {
            //move this actor and the player by the configured step
            info[8] += stats[17];
            info[9] += stats[18];

            Game.player.info[8] += stats[17];
            Game.player.info[9] += stats[18];

            moveBy(stats[17], stats[18]);

            pushBounds(true);
        }

        // Only a follower without a zone unlinks when the player leaves; one with a target stays
        // linked.
        if (linked && target == null && !intersects(Game.player)) {
            pushBounds(false);
            linked = false;
        }

        //follower remains on stage indefinitely
        return true;
    }


    public final void pushBounds(boolean linkBounds) {

        short[] bnds;
        byte[] visibleSides = null;

        if (linkBounds) {
            bnds = getZone();
            visibleSides = sides;
        } else {
            bnds = defaults.bounds;
            visibleSides = new byte[]{1,1,1,1};
        }

        // sides is ordered left, right, up, down, but bounds is ordered left, up, right, down,
        // hence sides[2] picks the top edge. A side not set to 1 keeps the default edge.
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
