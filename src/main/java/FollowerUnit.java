/*
 * Drives a companion that finds its leader by id, follows it, attacks the leader's target in
 * battle and heals the player out of battle. update gates everything on Engine.globals[7] and the
 * static Stage.followerVisible, drops dead targets, and resolves the leader lazily. It then
 * dispatches on info[3]: state 9 follows, 10 rests until hp is refilled, and 11 heals.
 * tickBehaviour chooses those states from leader distance and hp, using the static sharedTimer as
 * the delay between heals.
 */
import javax.microedition.lcdui.Graphics;

final public class FollowerUnit extends Creature {

    /**
     * Stays null until the first update call, which looks it up with stats[50].
     */
    public Creature leader = null;
    private boolean ranged = true;
    public FollowerUnit() {
	super();
	this.table = stateTable;
    }

    public final void loadTiles() {
	stats = new int[53];
	super.loadTiles();

	stats[35] = 10;
	stats[6] = stats[5] = info[16];
	stats[19] = info[17];
	stats[18] = info[18];
	stats[37] = info[19];

	// ranges used by classifyDistance()
	stats[38] = info[20];
	stats[39] = info[21];
	stats[40] = info[22];
	stats[41] = info[23];

	stats[42] = info[24];
	// stats[16] mirrors the value loaded into stats[42].
	stats[16] = stats[42];
	stats[43] = info[25];
	stats[44] = info[26];
	stats[45] = info[27];
	stats[46] = info[28];
	stats[47] = info[29];
	stats[48] = info[30];
	stats[49] = info[31];
	stats[50] = info[32]; // id of the leader to follow
	stats[51] = 10;
	stats[9] = 1;
	stats[12] = -1;
	setLayer((short) 100);

    }

    public final boolean update() {

	// A value of 0 deactivates and skips the tick; 1 reactivates; any other value leaves the flag
	// unchanged.
	if (Engine.globals[7] == 0) {
	    clearFlag(Actor.FLAG_ACTIVE);
	    return false;
	} else if (Engine.globals[7] == 1) {
	    setFlag(Actor.FLAG_ACTIVE);
	}
	if (!Stage.followerVisible) {
	    return false;
	}


	if (target != null && (target.info[3] == 8 || target.stats[5] <= 0)) {	//检测目标的生存状态
	    target = null;
	}

	// When the leader's level L is above 1, the follower is raised to level L-1, so a level 4
	// leader gives a level 3 follower.
	if (leader == null) {
	    acquireLeader(stats[50]);
	    if (leader.stats[9] > 1) {
		applyLevel(leader.stats[9] - 1);
	    }

	}

	if (stats[5] <= 0) {	//检测自身是否存活
	    setState((short) (10));    //否则设置状态为休息
	    // Sets hp to 1 so this branch does not fire again next tick; tickCooldown later refills hp
	    // from stats[6].
	    stats[5] = 1;
	    return false;
	}

	// The per-state handlers below run only when super.update() returns false.
	if (!super.update()) {
	    switch (info[3]) {
		case 9:
		    updateAndAim();
		    break;
		case 10: // Follower recovery
		    tickCooldown();
		    break;
		case 11:
		    healPlayer();
		    break;

	    }
	}

	return false;
    }

    private void tickCooldown() {
	// The old value is compared before the increment, so with stats[48]=3 the rest ends on the
	// fourth call.
	if (restTimer++ >= stats[48]) {
	    restTimer = 0;
	    setState((short) (9));
	    stats[5] = stats[6];
	}
    }

    /**
     * Heals half of the player's stats[62] using integer division, so 7 gives 3 and 1 gives 0, in
     * which case nothing is healed or decremented. It then sets sharedTimer to 360, which delays
     * the next heal.
     */
    private void healPlayer() {
	if (isAnimFinished()) {
	    int playerStat = Game.player.stats[62];
	    int recover = 50 * playerStat / 100;
	    if (recover > 0) {
		Game.player.heal(recover);
		Game.player.addEffect(recover, null, (byte) 4);
		Game.player.stats[62]--;
	    }
	    setState((short) (0));
	    sharedTimer = 360;
	}
    }

    private void acquireLeader(int id) {
	leader = (Creature) Game.findActor(id);
	if (leader instanceof Stage) {
	    ((Stage) leader).follower = this;
	}
	if (leader == null) {
	    return;
	}
    }

    /**
     * Out of battle, sharedTimer counts down only while the leader is below max hp, and the heal
     * state begins once it reaches zero. In battle, a true result from retargetNearby ends the
     * tick. With no target, distance class 1 switches to follow state 9, while classes 0 and 2
     * leave the state unchanged.
     */
    public final void tickBehaviour() {
	if (!Stage.inBattle) {
	    if (leader.stats[5] < leader.getMaxHp()) {
		sharedTimer--;
		if (sharedTimer <= 0) {
		    setState((short) (11));
		}
	    }
	} else if (retargetNearby()) {
	    return;
	}

	if (target == null) {
	    switch (classifyDistance()) {
		case 1: // outside the close range
		    setState((short) (9));
		    break;
		case 3:
		    setState((short) (3));
		    break;
	    }
	    if (isAnimFinished()) {
		setDirection(directionTo(leader, 0));
	    }
	}
    }

    public final void attackTarget() {
	super.attackTarget();
	if (target == null) {
	    setState((short) (9));
	    return;
	}
	refresh();

	shotTimer--;
	if (ranged) {
	    if (isHitFrame() && target != null) {
		// Aims at a point 18 pixels above the target's position.
		int angle = Geometry.angle(this.target.getX() - info[8], this.target.getY() - 18 - info[9]);
		// Damage is getPower() scaled by the player's stats[61] as a percentage, so 40 power at 50
		// gives 20. A zero result fires nothing, but the shot timer still resets.
		int n = getPower() * Game.player.stats[61] / 100;
		if (n > 0) {
		    Bullet.create(null, 25, info[6], 27, 43,
			    info[8], info[9],
			    0, 0, angle,
			    13,
			    n, this, false);
		}
		shotTimer = 10;
	    }
	} else {
	    hitTarget(target);
	    if (isAnimFinished()) {
		refresh();
		setState((short) (0));
		// stats[52] is set to level*5 by applyLevel, so at level 3 the chance of attackType 1 is
		// 15.
		if (Geometry.chance(stats[52])) {
		    attackType = 1;
		} else {
		    attackType = 0;
		}
	    }
	}

	if (isAnimFinished()) {
	    setState((short) (9));
	}
    }

    /**
     * Steps toward targetX/targetY at the current speed, and stops into state 0 once inside the
     * inner range.
     */
    public final void onWait() {
	setStepSize(getSpeed());
	moveTowards(targetX, targetY);
	switch (classifyDistance()) {
	    case 2:
		setState((short) (0));
		break;
	}
    }

    private void updateAndAim() {
	onWait();
	switch (classifyDistance()) {
	    case 2: // within the close range
		setState((short) (0));
		break;
	}
	if (isAnimFinished()) {
	    setDirection(directionTo(leader, 0));
	}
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
	if (!Stage.inBattle && (info[3] == 0 || info[3] == 3 || info[3] == 9)) {
	    tid = 1;
	}
	// A negative state with a positive info[7] uses info[7] as the frame directly.
	if (info[3] < 0 && info[7] > 0) {
	    setFrame(info[7]);
	    return;
	}

	// Each tid selects a block of four frames indexed by direction. For example, out of battle in
	// state 0 with direction 2, tid is 1, the index is 6 and the frame is 45. An index past the
	// row's end only logs a message.
	if ((tid << 2) + info[15] < stateTable[info[3]].length) {
	    setFrame(stateTable[info[3]][(tid << 2) + info[15]]);
	} else {
	    System.out.println(new StringBuffer("Error: XFollower: ").append(name).append("动画状态列表出界！baseInfo[INFO_OBJ_STATE] = ").append(info[3]).append(" (id << 2) + baseInfo[INFO_OBJ_DIR] = ").append((tid << 2) + info[15]).toString());
	}
    }

    /**
     * Adopts the leader's live target, but a Tower returns false so tickBehaviour continues
     * normally. The attack state starts only when the animation is finished and the target is on
     * camera, yet true is returned either way.
     */
    private boolean retargetNearby() {
	Creature t = findChainTarget();
	if (t != null) {
	    if (t.info[3] == 8 || t.stats[5] <= 0) {
		t = null;
	    }
	}
	if (t != null) {
	    if (t instanceof Tower) {
		return false;
	    }
	    target = t;
	    if (isAnimFinished() && isTargetVisible()) {
		setState((short) (5));
	    }
	    return true;
	}
	return false;
    }

    /**
     * Yields the leader's target only while the leader itself is alive (info[3] not 8 and hp above
     * 0).
     */
    public final Creature findChainTarget() {
	if (this.leader == null) {
	    return null;
	}
	Creature leader = this.leader;
	Creature t = null;
	if (leader.target != null && leader.info[3] != 8 && leader.stats[5] > 0) {
	    t = leader.target;
	}
	return t;
    }

    public final boolean isTargetVisible() {
	return (
		Geometry.contains(
		target.info[8], this.target.info[9],
		Game.camera.bounds));
    }

    /**
     * Compares the distance to the leader against an outer box (stats[38], stats[39]) and an inner
     * box (stats[40], stats[41]). Beyond the outer box, the follower drops its target, jumps onto
     * the leader and returns 0. For example, with outer 200x150, inner 40x30, dx=50 and dy=10, it
     * returns 1.
     */
    private byte classifyDistance() {
	short lx = leader.info[8];
	short ly = leader.info[9];
	short mx = info[8];
	short my = info[9];
	int dx = Math.abs(lx - mx);
	int dy = Math.abs(ly - my);
	if (dx < stats[38] && dy < stats[39]) {
	    if (dx < stats[40] && dy < stats[41]) {
		return 2;
	    } else {
		return 1;
	    }
	} else {
	    target = null;
	    info[8] = leader.info[8];
	    info[9] = leader.info[9];
	    return 0;
	}
    }

    public final void enterState() {
	super.enterState();
    }

    /**
     * At level 3 this gives stats[6]=900, stats[18]=36, stats[19]=80, stats[37]=140 and
     * stats[52]=15; current hp in stats[5] is left unchanged.
     */
    public final void applyLevel(int level) {
	stats[9] = level;
	stats[6] = 750 + level * 50;

	stats[18] = 30 + ((level) * (2));
	stats[19] = 20 + ((level - 1) * (30));
	stats[49] = level;

	stats[37] = 100+((level - 1) * (20));
	stats[52] = level * 5;
    }

    /**
     * Flips the static flag shared by every follower, but the visible flag of this instance only.
     */
    public final void toggleVisible() {
	if (Stage.followerVisible) {
	    Stage.followerVisible = false;
	    clearFlag(Actor.FLAG_VISIBLE);
	} else {
	    Stage.followerVisible = true;
	    setFlag(Actor.FLAG_VISIBLE);
	}

    }

    public final RenderResult render(Graphics g, int sx, int sy) {
	if (!Stage.followerVisible) {
	    return null;
	}
	return super.render(g, sx, sy);

    }

    public static final short[][] stateTable = {
	{0, 0, 1, 2, 44, 44, 45, 46},
	{0, 0, 1, 2},
	{0, 0, 1, 2},
	{3, 3, 4, 5, 47, 47, 48, 49},
	{3, 3, 4, 5},
	{6, 6, 7, 8, 6, 6, 6, 6, 9, 9, 10, 11, 9, 9, 9, 9},
	{21, 21, 22, 23},
	{0, 0, 1, 2},
	{12, 12, 13, 14},
	{3, 3, 4, 5, 47, 47, 48, 49},
	{12, 12, 13, 14},
	{50, 50, 51, 52},
    };
    private int shotTimer = 0;
    /**
     * Static, so one heal delay is shared by every FollowerUnit instance.
     */
    public static int sharedTimer = 0;
    // Counts the rest in state 10 apart from the heal delay in sharedTimer.
    private int restTimer = 0;
}
