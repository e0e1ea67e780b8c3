/**
 * A barrier that bullets with flag 0x10 stop at. info[16] is how many shots it takes before it
 * breaks.
 */
public final class Sentinel extends Actor {

    public final void loadTiles() {
        stats = new int[16];
        super.loadTiles();
        stats[5] = info[16];
        blocking = true;
    }

    // Takes one shot; the barrier leaves the map when its count runs out.
    public final boolean absorbHit() {
        if (--stats[5] <= 0) {
            Game.removeActor(this);
        }
        return true;
    }
}
