/*
 * Drives one enemy type on top of TargetAction, choosing frames from animFrames and moving between
 * numbered states. loadTiles fills stats from the monster table row info[25] and then applies
 * per-instance overrides from info. tickBehaviour, onWait and attackPlayer pick states from range
 * tests; update dispatches states 10, 12, 13 and 14 when the parent update returns false.
 * attackTarget fires a Bullet for ranged attacks, guard and defend move by per-frame values, and
 * onHit and attackBullet can block with a chance that depends on facing.
 */
import javax.microedition.lcdui.Graphics;

public final class XEnemy extends TargetAction {

	/**
	 * Rows are indexed by state info[3]; each row holds groups of four frames, chosen by a group
	 * number (attackType or variant) and the direction info[15].
	 */
	public static final short[][] animFrames = { { 0, 0, 1, 2 },
			{ 0, 0, 1, 2 },
			{ 0, 0, 1, 2 },
			{ 3, 3, 4, 5 },
			{ 3, 3, 4, 5 },
			{ 6, 6, 7, 8, 9, 9, 10, 11, 12, 12, 13, 14 },
			{ 18, 18, 19, 20, 21, 21, 22, 23, 24, 24, 25, 26 },
			{ 15, 15, 16, 17 },
			{ 30, 30, 31, 32 },
			{ 3, 3, 4, 5 },
			{ 3, 3, 4, 5 },
			{ 3, 3, 4, 5 },
			{ 27, 27, 28, 29 },
			{ 33, 33, 34, 35 },
			{ 40, 40, 42, 41 } };

	/**
	 * Counts aimed turns in attackPlayer: after five in a row, the sixth turn picks a random
	 * direction and the count restarts.
	 */
	private short burstCount = 0;
	/**
	 * Holds stats[16] while guard overwrites it with frame move values; guard writes it back when
	 * its animation ends.
	 */
	private int savedDamage = 4;
	/**
	 * Set by attackPlayer in chase range; the next tickBehaviour call consumes it to start state
	 * 14.
	 */
	private boolean pendingAttack = false;

	public XEnemy() {
		table = animFrames;
	}

	/**
	 * Table values apply only when info[25] is a valid row; each positive override replaces them,
	 * e.g. info[35] = 12 replaces the table's stats[18].
	 */
	public final void loadTiles() {
		stats = new int[60];
		super.loadTiles();
		stats[9] = info[25];
		if (stats[9] >= 0) {
			stats[18] = GameDataLoader.monsterStats[stats[9]][1];
			stats[19] = GameDataLoader.monsterStats[stats[9]][2];
			stats[15] = stats[16] = GameDataLoader.monsterStats[stats[9]][0];
			stats[5] = stats[6] = GameDataLoader.monsterStats[stats[9]][4];
			stats[10] = GameDataLoader.monsterStats[stats[9]][11];
		}
		if (info[35] > 0) {
			stats[18] = info[35];
		}
		if (info[36] > 0) {
			stats[19] = info[36];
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
		stats[48] = info[42];
		stats[49] = info[41];
		stats[46] = info[40];
		stats[47] = info[39];
		stats[1] = info[59];
		stats[51] = info[37];
		stats[54] = info[38];
		stats[50] = info[44];
		stats[53] = info[57];
		stats[52] = info[58];
		stats[57] = info[56];
		stats[55] = info[55];
		stats[56] = info[54];
		stats[58] = info[53];
		stats[59] = info[43];
		stats[33] = info[51];
		stats[34] = info[52];
		stats[29] = info[45];
		stats[30] = info[46];
		stats[31] = info[47];
		stats[32] = info[48];
		stats[27] = info[49];
		stats[28] = info[50];
		stats[23] = info[31];
		stats[24] = info[30];
		stats[22] = info[29];
		stats[25] = info[33];
		stats[26] = info[34];
		stats[12] = info[32];
		stats[45] = info[24];
		stats[36] = 0;
		frameReady = true;
	}

	public final void updateFrame() {
		int animState;
		int dirVal = 0;
		animState = info[3];
		switch (animState) {
		case 5:
			dirVal = attackType;
			break;
		case 6:
			dirVal = variant;
			break;
		}
		// A negative state with a positive info[7] uses info[7] directly as the frame.
		if (info[3] < 0 && info[7] > 0) {
			setFrame(info[7]);
			return;
		}
		// Index = group * 4 + direction; e.g. state 5 with attackType 2 and direction 1 gives
		// index 9, frame 12. Out-of-range indexes leave the frame unchanged and print an error.
		if (((dirVal << 2) + info[15]) < (animFrames[info[3]]).length)
			setFrame(animFrames[info[3]][(dirVal << 2) + info[15]]);
		else
			System.out.println(new StringBuffer().append("Error: XEnemy: ").append(
					name).append("动画状态列表出界！baseInfo[INFO_OBJ_STATE] = ").append(
					info[3]).append(" (id << 2) + baseInfo[INFO_OBJ_DIR] = ").append(
					(dirVal << 2) + info[15]).toString());
	}

	/**
	 * Returns false without acting while needsRetarget is set or the game is paused; states 0, 3,
	 * 5 and 10 re-aim at Game.player first.
	 */
	public final boolean update() {
		if (needsRetarget) {
			return false;
		}
		if (Game.paused) {
			return false;
		}
		// 需重设目标
		if ((isInState((short) 0))
				|| (isInState((short) 3))
				|| (isInState((short) 5))
				|| (isInState((short) 10))) {
			target = Game.player;
		}
		// These states are handled here only when the parent update returns false; state 14 falls
		// through to return false.
		if (!super.update()) {
			switch (info[3]) {
			case 10:
				attackPlayer();
				return true;
			case 11:
				return true;
			case 12:
				waitHit();
				return true;
			case 13:
				recover();
				return true;
			case 14:
				guard();
				break;
			default:
				break;
			}
		}
		return false;
	}

	public final void tickBehaviour() {
		// stats[16] is saved before guard starts overwriting it.
		if (pendingAttack) {
			pendingAttack = false;
			savedDamage = stats[16];
			setDirection((short) Sectors.flipIndex(
					directionTo(target, 0)));
			setState((short) 14);
			return;
		}
		// Each call spends one tick of the wait; no new state is chosen until it reaches 0.
		if (waitTimer > 0) {
			waitTimer--;
			return;
		}
		if ((isInAttackRange()) && (stats[59] > 0)) {
			/* 远程攻击 */
			attackType = 2;
			setState((short) 5);
			return;
		}
		if ((isPlayerNear())) {
			/* 追击 */
			setState((short) 10);
			return;
		}
		setState((short) 3);
	}

	public final void onWait() {
		boolean changeDir;
		// A blocked move turns the enemy and idles it for 10 ticks; a nearby player then overrides
		// this with the chase state.
		changeDir = tryMove(getGoal());
		if (!changeDir) {
			setDirection((short) getNextDirection());
			waitTimer = 10;
			setState((short) 0);
		}
		if ((isPlayerNear())) {
			setState((short) 10);
			return;
		}
		if ((isAnimFinished())) {
			setDirection((short) Geometry.random(4));
			waitTimer = 10;
			setState((short) 0);
		}
	}

	public final void attackPlayer() {
		if ((isAnimFinished())) {
			if (!(isInAttackRange())) {
				if (cooldown == 0) {
					// Re-aiming happens only after the animation ends, out of attack range and
					// with cooldown at 0; each aimed turn sets cooldown from stats[54] cast to
					// byte.
					if (burstCount > 4) {
						burstCount = 0;
						setDirection((short) (byte) Geometry.random(4));
					} else {
						setDirection((short) directionTo(target, 0));
						cooldown = (byte)stats[54];
						burstCount++;
					}
				}
			}
		}
		// The enemy walks when out of range or when it has no ranged attack; a blocked step picks
		// a random direction, and walking while the player is not near idles it for 15 ticks.
		if (!(isInAttackRange()) || (stats[59] <= 0)) {
			if (!tryMove(info[15])) {
				setDirection((short) (byte) Geometry.random(4));
			} else if (!(isPlayerNear())) {
				waitTimer = 15;
				setState((short) 0);
			}
		}
		if ((isInAttackRange()) && (attackDelay == 0)) {
			/**
			 * 进入攻击范围
			 */
			if (stats[59] > 0) {
				attackType = 2;
			} else {
				// Melee choice: a stats[50] roll sets type 0 only after the animation ends,
				// otherwise leaving attackType as it was; a failed roll picks type 1 or 0 evenly.
				if (Geometry.chance(stats[50])) {
					if ((isAnimFinished())) {
						attackType = 0;
					}
				} else if (Geometry.chance(50)) {
					attackType = 1;
				} else {
					attackType = 0;
				}
			}
			setState((short) 5);
			return;
		}
		// A stats[56] roll in chase range sets pendingAttack, so tickBehaviour starts state 14.
		if ((isInChaseRange()) && Geometry.chance((stats[56]))) {
			pendingAttack = true;
			setState((short) 0);
		}
	}

	public final void attackTarget() {
		Bullet bullet;
		short[] sep;
		int angle, actionOffset;
		super.attackTarget();
		if (!isBusy()) {
			if (getSpeed() > 0)
				frameState[1] += getSpeed();
		}
		if (isReady()) {
			tick();
			if (isDone()) {
				hitTarget(target);
				// A bullet is fired only for attackType 2 with stats[59] equal to 1, aimed from
				// the first two bounds values at a point 18 units above the target.
				if (attackType == 2 && stats[59] == 1) {
					sep = getBounds();
					angle = Geometry.angle(target.info[8] - sep[0],
							target.info[9] - 18 - sep[1]);
					actionOffset = Bullet
							.mapDirection(Sectors.angleToSector(angle, 2));
					// Flags 0x5 set bit 0x01 (keeps flying) and bit 0x04 (hits heroes); the angle
					// is passed with inDegrees false, so create stores it unscaled, and power is
					// stats[18] + stats[20].
					bullet = Bullet.create(null, 0x00000005, info[6],
							47 + actionOffset, 39, sep[0], sep[1],
							0, 0, angle, 13, stats[18] + stats[20], this, false);
				}
			}
		}
		if ((isAnimFinished())) {
			// attackDelay from stats[51] must fall back to 0 before attackPlayer starts another
			// attack.
			this.attackDelay = (short) stats[51];
			waitTimer = 10;
			setState((short) 0);
		}
	}

	public final void guard() {
		short tmpSpriteId0, tmpFrameId0;
		tmpSpriteId0 = info[6];
		RenderResult renderer = Sprites.frames[tmpSpriteId0];
		tmpFrameId0 = animFrames[info[3]][info[15]];
		// stats[16] takes the current frame's move value for the tryMove step.
		stats[16] = renderer.frameMove(tmpFrameId0, frameState[0]);
		tryMove(info[15]);
		if ((isAnimFinished())) {
			stats[16] = savedDamage;
			setDirection((short) getNextDirection());
			setState((short) 0);
		}
	}

	public final void defend() {
		short oldAtk, tmpSpriteId1, tmpFrameId1;
		if (alertState == 1)
			showMessage(-1, "防御");
		oldAtk = (short) stats[16];
		tmpSpriteId1 = info[6];
		tmpFrameId1 = info[7];
		// stats[16] is swapped for the frame's move value only for this tryMove call, then put
		// back.
		stats[16] = Sprites.frames[tmpSpriteId1].frameMove(tmpFrameId1, frameState[0]);
		tryMove(getNextDirection());
		stats[16] = oldAtk;
		if ((isAnimFinished())) {
			// After the defend animation, a stats[53] roll turns into a type-0 attack instead of
			// idling.
			if (Geometry.chance((stats[53]))) {
				attackType = 0;
				setState((short) 5);
				return;
			}
			setState((short) 0);
		}
	}

	public final void onFinish() {
		boolean evade = false;
		super.onFinish();
		switch (variant) {
		case 0:
			pursue();
			break;
		case 1:
			pursue();
			break;
		case 2:
			pursue();
			// In variant 2, once the last frame is reached and frameState[1] exceeds 20, chance(1)
			// decides an evade, which leads to state 12.
			if (((frameState[0] + 1 >= Sprites.frames[info[6]].frameCounts[info[7]]) && frameState[1] > 20 && Geometry
					.chance(1))) {
				evade = true;
			}
			break;
		default:
			break;
		}
		if (evade || (alertState > 1 && (isAnimFinished()))) {
			if (variant == 2) {
				setState((short) 12);
			} else {
				setState((short) 0);
			}
			variant = 0;
		}
	}

	public final void enterState() {
		super.enterState();
		// Writes -1 into map layer 2 at the enemy's position; Bullet.create treats only values
		// above -1 there as obstacles.
		Game.map.setCell((byte) 2, info[8], info[9],
				(byte) -1);
	}

	public final void waitHit() {
		// States 12, 13 and 0 form a chain: each waits for its animation to end before moving on.
		if (isAnimFinished()) {
			setState((short) 13);
		}
	}

	public final void recover() {
		if ((isAnimFinished())) {
			setState((short) 0);
		}
	}

	public final boolean isPlayerNear() {
		boolean range;
		short[] refRect;
		// The player is near when inside a square of half-size stats[47] around the enemy; e.g. 40
		// at (100,100) spans 60..140 on both axes.
		refRect = new short[] {
				(short) (info[8] - stats[47]),
				(short) (info[9] - stats[47]),
				(short) (info[8] + stats[47]), (short) (info[9] + stats[47]) };
		if (Geometry.contains(Game.player.info[8], Game.player.info[9], refRect))
			range = true;
		else
			range = false;
		return range;
	}

	public final boolean isInAttackRange() {

		// The sector is centred on the facing direction, sized by stats[48] and stats[49];
		// isInChaseRange uses stats[57] and stats[55].
		if (Geometry
				.inSector(Sectors
								.angleOf(info[15]), info[8], info[9],
						stats[48], stats[49], target.info[8], target.info[9])) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean isInChaseRange() {
		if (Geometry.inSector(
				Sectors.angleOf(info[15]), info[8], info[9], stats[57], stats[55],
				target.info[8], target.info[9])) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean onHit(Creature target) {
		int targetDir, refDir;
		int damRate;
		if (needsRetarget)
			return false;
		// Hits go on only when the enemy is idle or walking and also vulnerable.
		if (!hasFlag(Actor.STATE_IDLE) && !hasFlag(Actor.STATE_WALKING) || !hasFlag(Actor.STATE_VULNERABLE))
			return false;
		if (info[3] == 7
				|| info[3] == 1
				|| (info[3] == 6 && comboCount > 0))
			return false;
		// Block chance by facing, e.g. stats[52] = 30: facing the target gives 30, facing the next
		// direction gives 10, otherwise 20.
		if (directionTo(this.target, 0) == info[15]) {
			damRate = stats[52];
		} else if (getNextDirection() == directionTo(this.target,
				0)) {
			damRate = stats[52] / 3;
		} else {
			damRate = stats[52] / 3 * 2;
		}
		// A successful block needs sides[2] to be false; it enters state 7 and reports no hit.
		if (Geometry.chance((damRate))
				&& (sides[2] == false)) {
			targetDir = directionTo(target, 0);
			setDirection((short) targetDir);
			setState((short) 7);
			return false;
		} else {
			// In state 14 the enemy turns to the next direction before the parent handles the hit.
			if (info[3] == 14) {
				setDirection((short) getNextDirection());
			}
			if (super.onHit(target)) {
				if ((stats[5] > 0)) {
					refDir = directionTo(target, 0);
					setDirection((short) refDir);
				}
			}
			return isBusy();
		}
	}

	public final boolean attackBullet(Bullet bullet) {
		int refDir;
		int damRate;
		if (needsRetarget)
			return false;
		if (info[3] == 7
				|| info[3] == 1
				|| (info[3] == 6 && comboCount > 0))
			return false;
		if (directionTo(this.target, 0) == info[15]) {
			damRate = stats[52];
		} else if (getNextDirection() == directionTo(this.target,
				0)) {
			damRate = stats[52] / 3;
		} else {
			damRate = stats[52] / 3 * 2;
		}
		if (Geometry.chance((damRate))
				&& (sides[2] == false)) {
			setState((short) 7);
			return false;
		} else {
			// Turns toward the bullet's owner after a registered hit while stats[5] is above 0;
			// Bullet.updateAll counts a true return as a hit.
			if (super.attackBullet(bullet)) {
				if ((stats[5] > 0)) {
					refDir = directionTo(bullet.owner, 0);
					setDirection((short) refDir);
				}
			}
			return isBusy();
		}
	}

	public final RenderResult render(Graphics g, int screenX, int screenY) {
		RenderResult renderer;
		// Drawing is fully handled by the parent render.
		renderer = super.render(g, screenX, screenY);
		return renderer;
	}
}
