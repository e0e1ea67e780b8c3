/*
 * Makes this actor the game's current selection: in mode 1, each update checks whether the
 * player's position lies inside the actor's bounds, or forced is set, and then takes over
 * Game.selected, flags the previous holder deselected, stops a busy first hero and resets key
 * input.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Selector extends Actor {
    public int mode;
    public boolean forced = false;

    public Selector(int mode) {
        this.mode = mode;
    }

    public final boolean update() {
        if (this.mode == 0 && isInactive()) {
            return false;
        }
        if (this.mode == 1 && Game.selected != this) {
            Actor player = Game.player;
            short[] area = getBounds();
            if (this.forced || Geometry.contains(player.info[8], player.info[9], area[0], area[1], area[2], area[3])) {
                if (!(Game.selected == null || Game.selected == this)) {
                    Game.selected.setFlag(Actor.FLAG_DESELECTED);
                }
                Game.selectedEntry = Game.entryFor(this.info[1]);
                Game.selected = this;
                Game.selectionCursor = -1;
                // The bound of 1 visits only heroes[0].
                for (int i = 0; i < 1; i++) {
                    if (Game.heroes[i].hasFlag(Actor.FLAG_BUSY)) {
                        Game.heroes[i].setState((short) 0);
                    }
                }
                KeyInput.reset();
            }
        }
        return true;
    }

    public final void save(DataOutputStream s) {
    }

    public final void load(DataInputStream s) {
    }
}
