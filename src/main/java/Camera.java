/**
 * The view. bounds is the visible world rect (corners); the view follows its target and stays
 * inside limits, the map's rect unless a zone narrows it.
 */
public final class Camera {

    public short[] bounds = new short[4];
    public short[] limits;
    private Actor target;
    private boolean held;

    public int getX() {
        return bounds[0];
    }

    public int getY() {
        return bounds[1];
    }

    /**
     * Follows the actor. With hold the view stays on it until the next focus; without, the view
     * returns to the player after it.
     */
    public void focus(Actor actor, boolean hold) {
        target = actor;
        held = hold;
    }

    public void setLimits(short[] ltrb, boolean now) {
        limits = ltrb;
        if (now) {
            update();
        }
    }

    // Centres on the target, then clamps into the limits; a limit narrower than the screen centres.
    public void update() {
        if (target == null || (!held && target != Game.player)) {
            target = Game.player;
        }
        if (target == null || limits == null) {
            return;
        }
        bounds[0] = clamp(target.info[8] - Game.centerX, limits[0], limits[2], Game.screenWidth);
        bounds[1] = clamp(target.info[9] - Game.centerY, limits[1], limits[3], Game.screenHeight);
        bounds[2] = (short) (bounds[0] + Game.screenWidth);
        bounds[3] = (short) (bounds[1] + Game.screenHeight);
    }

    private static short clamp(int v, int low, int high, int size) {
        if (high - low <= size) {
            return (short) (low - ((size - (high - low)) >> 1));
        }
        if (v < low) {
            return (short) low;
        }
        return (short) (v > high - size ? high - size : v);
    }
}
