// Counts up frames, then fires and hits everything in its range.
public final class Turret extends Creature {

    /**
     * State 0 picks its frame by phase (frames 0, 1, 2) and state 8 by subState (frames 3, 4); the
     * other rows are empty.
     */
    public static final short[][] stateTable = {
        {0, 1, 2}, new short[0], new short[0], new short[0],
        new short[0], new short[0], new short[0], new short[0],
        {3, 4}
    };
    /**
     * Frame counts shared by all turrets: warning at 30, alert at 50, firing at 65.
     */
    public static int warnTime = 30;
    public static int alertTime = 50;
    public static int fireTime = 65;
    public int frameCount = 0;
    private byte phase = 0;
    private byte subState = 0;

    public Turret() {
        // The first turret built becomes Stage.mainTurret, and later ones leave it unchanged.
        if (Stage.mainTurret == null) {
            Stage.mainTurret = this;
        }
        table = stateTable;
    }

    public final void loadTiles() {
        stats = new int[37];
        super.loadTiles();
        stats[18] = info[39];
        frameCount = 0;
        setState((short) 0);
    }

    public final void act() {
        frameCount++;

        // Checks run from latest to earliest. Warn and alert each last a single act call, and act
        // itself calls updateFrame only on those two counts.
        if (frameCount >= fireTime) {
            setState((short) 8);
            return;
        }

        if (frameCount == alertTime) {
            phase = 2;
            updateFrame();
            return;
        }

        if (frameCount == warnTime) {
            phase = 1;
            updateFrame();
            return;
        }

        phase = 0;
    }

    public final boolean update() {
        // Always returns true; in state 8 the strike repeats every frame until the animation ends.
        switch (info[3]) {

            case 0:
                act();
                break;

            case 8:
                animate();
                strike();
                break;
        }
        return true;
    }

    // Hit units in range, wake movers, and hit the player if inside
    public final void strike() {
        if (isAwake()) {
            for (int index = 0; index < Game.actorCount; index++) {
                Actor actor;
                // Other turrets are skipped only when their bounds meet this zone; for other
                // creatures, this condition has no zone test.
                if ((actor = Game.findActor(Game.actorIds[index])) != null &&
                    actor != this &&
                    !(actor instanceof QuestGiver) &&
                    !(actor instanceof FollowerUnit) &&
                    actor.hasFlag(Actor.FLAG_VISIBLE) &&
                    actor.hasFlag(Actor.FLAG_ACTIVE) &&
                    !actor.hasFlag(Actor.FLAG_HIDDEN) &&
                    actor instanceof Creature &&
                    (!(actor instanceof Turret) ||
                     !Geometry.intersects(actor.getBounds(), getZone()))) {
                    hitTarget((Creature) actor);
                }

                // Movers touching the zone start following whether or not they were hit.
                if (actor != null && actor instanceof Mover &&
                    Geometry.intersects(actor.getBounds(), getZone())) {
                    ((Mover) actor).triggerFollow();
                }
            }

            if (Geometry.contains(Game.player.getX(), Game.player.getY(), getZone())) {
                Game.player.onHit(this);
            }
        }

        dirty = false;
        // After firing, it ends hidden, inactive and solid.
        if (isAnimFinished()) {
            clearFlag(Actor.FLAG_HIDDEN);
            clearFlag(Actor.FLAG_VISIBLE);
            clearFlag(Actor.FLAG_ACTIVE);
            setFlag(Actor.FLAG_SOLID);
        }
    }

    // Switches to the second frame of the firing state
    public final void markActivated() {
        subState = 1;
    }

    public final void updateFrame() {
        byte frameIdx = 0;

        switch (info[3]) {
            case 0:
                frameIdx = phase;
                break;

            case 8:
                frameIdx = subState;
                break;
        }

        // A negative state shows the frame stored in info[7].
        if (info[3] < 0) {
            setFrame(info[7]);
            return;
        }
        setFrame(stateTable[info[3]][frameIdx]);
    }
}
