/**
 * Drives an enemy that every stats[48] ticks picks a melee attack type depending on whether the
 * player is in range. Once its lifeTimer runs out, it plays attack type 3 and enters firing state
 * 11, where each shot also spawns a unit from template stats[50] and fires a bullet at the player.
 * After five shots it rests in state 10, which resets lifeTimer and returns it to state 0.
 */
public final class ShooterEnemy extends TargetAction {
    public ShooterEnemy() {
	this.table = frameTable;
    }

    /**
     * Level values come from the skillTreeListB row when stats[9] >= 0, and positive info fields
     * override them; moveTimer starts at stats[48].
     */
    public final void loadTiles() {
	stats = new int[51];
	super.loadTiles();
	stats[9] = info[25];
	if (stats[9] >= 0) {
	    stats[18] = GameDataLoader.skillTreeListB[stats[9]][1];
	    stats[19] = GameDataLoader.skillTreeListB[stats[9]][2];
	    stats[15] = stats[16] = GameDataLoader.skillTreeListB[stats[9]][0];
	    stats[5] = stats[6] = GameDataLoader.skillTreeListB[stats[9]][4];
	    stats[10] = GameDataLoader.skillTreeListB[stats[9]][11];
	}
	if (info[39] > 0) {
	    stats[18] = info[39];
	}

	if (info[40] > 0) {
	    stats[19] = info[40];
	}
	if (info[26] > 0) {
	    stats[15] = stats[16] = info[26];
	}
	if (info[27] > 0) {
	    stats[5] = stats[6] = info[27];
	}
	if (info[28] > 0) {
	    stats[10] = info[28];
	}

	stats[48] = info[41];
	moveTimer = (short) stats[48];

	stats[49] = info[44];
	stats[26] = info[38];
	stats[25] = info[37];
	stats[50] = info[43];
	stats[12] = -1;

    }

    public final void updateFrame() {
	byte tid = 0;
	switch (info[3]) {
	    case 5:
		tid = attackType;
		break;
	    case 6:
		tid = 0;
		break;
	}

	if (info[3] < 0) {
	    setFrame(info[7]);
	    return;
	}
	int len = frameTable[info[3]].length;

	if (len <= 0) return;
	// A negative direction is clamped to 0, and one at or past the row length wraps by it.
	if (info[15] < 0) {
	    info[15] = 0;
	} else {
	    info[15] = (short) ((info[15] >= len) ? info[15] % len : info[15]);
	}

	// The index is attackType*4 plus direction, so attack type 3 facing 1 uses frame 6.
	setFrame(frameTable[info[3]][(tid << 2) + info[15]]);
    }

    public final boolean update() {
	if (!super.update()) {
	    switch (info[3]) {
		case 10: // Shooter 连续射击后的休息
		    rest();
		    break;
		case 11: // Shooter 发射子弹
		    fireShot();
		    break;

	    }
	}
	return false;
    }

    /**
     * Row 5 holds five groups of four frames, one group per attack type value.
     */
    public static final short[][] frameTable = {
	{0, 0, 0, 0},
	{0, 0, 0, 0},
	{0, 0, 0, 0},
	{},
	{},
	{3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7},
	{1, 1, 1, 1},
	{},
	{2, 2, 2, 2},
	{},
	{25, 25, 25, 25},
	{26, 26, 26, 26},
    };
	private byte attackCount = 0;
    private short attackCooldown = 25;
    public short lifeTimer = 100, moveTimer;

    public final void rest() {
	if (isAnimFinished()) {
	    lifeTimer = 100;
	    setState((short) (0));
	}
    }

    public final void fireShot() {
	// The compare uses the value before the decrement, so starting at 25 a shot fires on the 27th
	// call and every 27 calls after that.
	if (attackCooldown-- < 0) {
	    // spawn an extra unit at a random point inside the template's zone
	    {
		Actor p = Game.findActor(stats[50]);

		short[] zone = p.getZone();
		// Turns the zone's third and fourth entries into width and height before passing it to
		// Geometry.randomPoint.
		zone[2] = (short) (zone[2] - zone[0]);
		zone[3] = (short) (zone[3] - zone[1]);

		short[] point = Geometry.randomPoint(zone);

		Actor go = Game.createActor(p);
		if (go != null) {
		    go.setPosition(point[0], point[1]);
		    go.setFlag(Actor.FLAG_VISIBLE);
		    go.setFlag(Actor.FLAG_ACTIVE);
		}

	    }

	    short[] selfzone = getBounds();
	    // Aims from the bounds' first corner at a point 18 pixels above the player.
	    int angle = Geometry.angle(Game.player.info[8] - selfzone[0], Game.player.info[9] - 18 - selfzone[1]);
	    Bullet.create(null, 277, info[6], 8, -1,
		    selfzone[0], selfzone[1],
		    0, 0, angle, 2,
		    getPower(), this, false);
	    attackCount++;  // 攻击5次后进入休息
	    attackCooldown = 25;
	}

	if (attackCount >= 5) {
	    setState((short) (10));  // 设置状态为休息
	    attackCount = 0;     // 重置攻击次数
	}
    }

    public final void tickBehaviour() {
	// Starting at 100, this expires on the 102nd call and forces attack type 3.
	if (lifeTimer-- < 0) {
	    attackType = 3;
	    setState((short) (5));
	    return;
	}

	// Attacks are chosen only when moveTimer reaches zero, and it is reloaded to stats[48]
	// afterward.
	if (--moveTimer > 0) return;

	if (!isInRange(Game.player)) {
	    // Out of range, values above 50 give type 0 and the rest type 1; in range, the type is
	    // always 2.
	    int r = Geometry.random(100);
	    if (r > 50) {
		attackType = 0;
		setState((short) (5));
	    } else {
		attackType = 1;
		setState((short) (5));
	    }
	} else {
	    attackType = 2;
	    setState((short) (5));
	}
	moveTimer = (short) stats[48];
    }

    public final void onFinish() {
	if (!isAnimFinished()) {
	    return;
	}
	setState((short) (0));

    }

    /**
     * Damages the player on hit frames; when the animation ends, type 3 leads into firing state 11
     * and any other type returns to state 0.
     */
    public final void attackTarget() {
	if (isHitFrame()) {
	    hitTarget(Game.player);
        }
	if (isAnimFinished()) {
	    // the life timer ran out: start firing
	    if (attackType == 3) {
	    	setState((short) (11));
	    } else {
	    	setState((short) (0));
	    }

	}

    }
}
