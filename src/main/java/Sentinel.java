/**
 * A barrier that bullets with flag 0x10 stop at. info[16] is how many shots it takes before it
 * breaks. It is a Creature because Bullet's monster pass (flag 0x08) treats every actor it may
 * hit as one.
 */
public final class Sentinel extends Creature {

    public final void loadTiles() {
        stats = new int[22];
        super.loadTiles();
        stats[5] = stats[6] = info[16];
    }

    // Takes one shot; the barrier leaves the map when its count runs out.
    public final boolean absorbHit() {
        if (--stats[5] <= 0) {
            Game.removeActor(this);
        }
        return true;
    }

    public final boolean attackBullet(Bullet bullet) {
        return absorbHit();
    }
}
