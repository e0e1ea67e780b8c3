/*
 * Implements a block the player can grab and push. Each tick, tickBehaviour first checks whether
 * the player stands inside the unit's zone, and if so flags the player and stops. Otherwise, if
 * the unit is still active, the player faces it, a point just ahead of the player lies inside its
 * bounds and the matching key is held, the player grabs it and is snapped to one side. handOver
 * then moves player and block together, and pushTo drops the block at a new spot and releases the
 * player.
 */
import javax.microedition.lcdui.Graphics;

final public class DraggableUnit extends MovingUnit {

    public boolean active = true;
    /**
     * Assigned to table by the constructor, one row per state; rows 1, 2 and 4 are empty.
     */
    public static final short[][] stateTable = {
	/* 0*/ {0},
	/* 1*/ {},
	/* 2*/ {},
	/* 3*/ {0},
	/* 4*/ {},
	/* 5*/ {0},
	/* 6*/ {1},
	/* 7*/ {2},
	/* 8*/ {3},
	/* 9*/ {4},
	/*10*/ {5},
	/*11*/ {6},
	/*12*/ {7},};
    /**
     * Gap in pixels that placeBeside keeps between the player and the bounds, and that
     * isAheadOfPlayer uses to reach past the player.
     */
    public static short edgeOffset = 15;

    public final void loadTiles() {
	// A fresh 41-entry array replaces the old one on every load, and the copies below then
	// overwrite chosen indices with values from info.
	stats = new int[41];
	super.loadTiles();
	stats[15] = info[16];
	stats[16] = info[17];
	stats[17] = info[18];
	stats[18] = info[19];
	stats[22] = info[20];
	stats[19] = info[21];
	stats[20] = info[22];
	stats[21] = info[23]; // grab constraint, see inGrabZone()
	stats[23] = info[24];
	stats[24] = info[25];
	stats[25] = info[26];
	stats[26] = info[27];
	stats[27] = info[28];
	stats[28] = info[29];
	stats[29] = info[30];
	stats[30] = info[31];
	stats[31] = info[32];
	stats[32] = info[33];
	stats[33] = info[34];
	stats[34] = info[35];
	stats[35] = info[36];
	stats[36] = info[37];
	stats[37] = info[38];
	stats[38] = info[39];
	stats[39] = info[39];
	stats[40] = info[41];
	stats[12] = info[42];
	// Overwrites the earlier stats[15] and stats[16] copies, so both end up equal to info[43].
	stats[15] = stats[16] = info[43];
	// Reloading makes the block grabbable again after pushTo cleared active.
	active = true;
    }

    public DraggableUnit() {
	super();
	this.table = stateTable;
    }


    public final boolean update() {

	if (!hasFlag(Actor.FLAG_ACTIVE) && canActivate()) setFlag(Actor.FLAG_ACTIVE);
	super.update();
	return false;
    }

    /**
     * Shifts the player by the same delta as the block, so their offset is kept. For example, a
     * block at (100,50) pushed to (110,50) moves a player at (85,50) to (95,50). The player then
     * faces the block, is released and returns to state 0, and active=false keeps tickBehaviour
     * from grabbing again.
     */
    public final void pushTo(short x, short y) {
	active = false;
	int dx = x - info[8];
	int dy = y - info[9];
	setPosition(x, y);
	x = (short) (Game.player.info[8] + dx);
	y = (short) (Game.player.info[9] + dy);
	Game.player.setPosition((short) x, (short) y);
	byte dir = Game.player.directionTo(this, 0);
	Game.player.setDirection((short) dir);
	Game.player.freeMove = true;
	Game.player.syncPosition();
	Game.player.grab((DraggableUnit) null);
	Game.player.setState((short) (0));
	setHeading(-1);
    }

    /**
     * Directions 0 and 1 centre the player vertically at the right or left edge, and 2 and 3
     * centre it horizontally below or above. For example, bounds {10,20,50,60} with d=0 give y=40
     * and x=65.
     */
    private void placeBeside(byte d) {
	Actor a = Game.player;
	short[] bound = getBounds();
	if (d == 0 || d == 1) {
	    a.info[9] = (short) (bound[1] + ((bound[3] - bound[1]) >> 1));
	    a.info[8] = (short) (d == 0 ? bound[2] + edgeOffset : bound[0] - edgeOffset);
	} else {
	    a.info[8] = (short) (bound[0] + ((bound[2] - bound[0]) >> 1));
	    a.info[9] = (short) (d == 2 ? bound[3] + edgeOffset : bound[1] - edgeOffset);
	}
    }

    /**
     * Both early returns come before any change to the player, so standing in the zone or an
     * inactive block never touches freeMove.
     */
    public final void tickBehaviour() {
	if (inGrabZone()) {
	    return;
	}
	if (!active) {
	    return;
	}
	Stage p = Game.player;
	p.freeMove = true;
	byte dir = Sectors.quantizeSlot((byte) (p.info[15]), (byte) (0));
	if (facingMatches()) {
	    if (isAheadOfPlayer()) {
		// The key tested is oppositeDir(dir), so for quantized direction 0 the grab needs key code
		// 4 held.
		if (KeyInput.isKeyHeld(oppositeDir(dir))) {
		    p.freeMove = false;
		    p.grab(this);
		    setState((short) (3));
		    placeBeside(dir);
		    KeyInput.reset();
		}

	    }

	}



    }

    /**
     * Only constraint value 0 tests the zone; any other stats[21] value always returns false.
     */
    private boolean inGrabZone() {
	short[] bound = getZone();
	switch (stats[21]) {
	    case 0:
		if (Geometry.contains(Game.player.info[8], Game.player.info[9], bound)) {
		    Game.player.onDraggable = true;
		    Game.player.draggableUnder = this;
		    return true;
		}
		break;

	}
	return false;
    }

    public final void onWait() {
	// Falls back to state 0 unless the player is currently holding this block.
	if (Game.player.grabbed != this) {
	    setState((short) (0));
	}
    }

    /**
     * Any direction outside 0..3 maps to -1.
     */
    private static byte oppositeDir(byte dir) {
	switch (dir) {
	    case 0:
		return 4;
	    case 1:
		return 8;
	    case 2:
		return 1;
	    case 3:
		return 2;
	    default:
		return -1;
	}
    }

    private boolean facingMatches() {
	int d = Game.player.info[15];
	if (d == Sectors.flipIndex(directionTo(Game.player, 0))) {
	    return true;
	}
	return false;
    }

    /**
     * Probes a point edgeOffset away from the player along its quantized direction. For example,
     * with d=0 and the player at (100,40), the probe is (85,40), which must lie inside the bounds.
     */
    private boolean isAheadOfPlayer() {
	int x = Game.player.info[8];
	int y = Game.player.info[9];
	int d = Sectors.quantizeSlot((byte) (Game.player.info[15]), (byte) (0));
	switch (d) {
	    case 0:
		x -= edgeOffset;
		break;
	    case 1:
		x += edgeOffset;
		break;
	    case 2:
		y -= edgeOffset;
		break;
	    case 3:
		y += edgeOffset;
		break;
	}
	return (Geometry.contains(x, y, getBounds()));

    }

    /**
     * If the player's direction to the block equals the move direction, the block's
     * moveInDirection decides; otherwise the player's does. Both move only when that check passes,
     * and the player is synced in either case.
     */
    public final void handOver(Stage p, byte characterDir) {
	p.stats[16] = stats[16];
	byte dragDir = p.directionTo(this, 0);
	boolean movable;
	if (characterDir == dragDir) {
	    movable = moveInDirection((int) characterDir);
	} else {
	    movable = p.moveInDirection((int) characterDir);
	}
	if (movable) {
	    p.tryMove((int) characterDir);
	    tryMove((int) characterDir);
	}
	p.syncPosition();
    }

     public final void paintSelf( Graphics g ,int screenX , int screenY ){
	currentAnimation().drawFrame( g , 0 , info[7],  screenX , screenY , false );
     }

}
