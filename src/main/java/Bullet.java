/*
 * Runs all projectiles from a fixed pool of 40 Bullet objects, each keeping its whole state in a
 * 20-int info array: slot at 9 (-1 when free), state at 1, flags at 2, position at 3/4, velocity
 * at 5/6 and acceleration components at 15/16. initPool must run first, because every other static
 * method dereferences the pool entries. create claims the slot at freeIndex, marks the bullet
 * layer of Game.map and scans ahead for the next free slot; destroy2 frees a slot and can pull
 * freeIndex back. Each tick, updateAll animates live bullets, tests hits on frames the sprite
 * marks, steers homing ones, and moves them or calls hitTarget. hitTarget either plays a hit
 * action in state 2 or frees the slot.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet {

	/**
	 * Creature that fired the bullet; updateAll sends a state-1 bullet to hitTarget once this
	 * owner is removed or dead, and destroy2 drops the reference.
	 */
	public Creature owner;
	public int[] info = null;

	/**
	 * Animation counters passed to the sprite's nextFrame; phase[0] is the frame used for drawing
	 * and hit rectangles, and both are reset to 0 whenever a new action starts.
	 */
	public short[] phase = new short[2];
	/**
	 * Lowest slot create will try; it equals pool.length when the forward scan finds no free slot,
	 * which makes create return null.
	 */
	private static int freeIndex = 0;
	public static Bullet[] pool = new Bullet[40];
	/**
	 * Live bullet total, raised in create and lowered in destroy2.
	 */
	public static int count = 0;

	// 构造函数
	public Bullet() {
		initInfo();
	}

	/**
	 * 初始化子弹信息
	 */
	public final void initInfo() {
		info = new int[20];
	}

	/**
	 * Every slot starts free (info[9] = -1) so destroyAll and updateAll skip it until create fills
	 * it.
	 */
	public static final void initPool() {
		for (int i = 0; i < pool.length; i++) {
			pool[i] = new Bullet();
			pool[i].info[9] = -1;
		}
	}

	/* 销毁所有飞行中的子弹 */
	public static final void destroyAll() {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i].info[9] >= 0) // 该子弹正在飞行
				pool[i].destroy2();
		}
	}

	/* 创建子弹 */
	public static final Bullet create(String s, int flags, int spriteId,
			int actionId, int hitActionId, int x, int y, int accelAngle,
			int accel, int angle, int speed, int power, Creature owner,
			boolean inDegrees) {
		Bullet tmpBullet;
		// Both angles must be in 0..359 even when inDegrees is false, because this check runs
		// before any conversion.
		if (accelAngle < 0 || accelAngle >= 360 || angle < 0 || angle >= 360) {
			System.out.println("Bullet:add() illegal angle!");
			return null;
		}
		if (freeIndex == pool.length) {
			return null;
		}
		// With the obstacle flag set, a bullet is refused where the obstacle layer holds a value
		// above -1.
		if ((flags & PROJ_OBSTACLE_BIT) == PROJ_OBSTACLE_BIT
				&& Game.map.getCell((byte) MAP_GRID_OBSTACLE, x, y) > -1) {
			return null;
		}
		// Degrees are scaled to a 256-step circle with integer division, e.g. 90 becomes 64 and
		// 359 becomes 255.
		if (inDegrees) {
			accelAngle = (accelAngle * 256) / 360;
			angle = (angle * 256) / 360;
		}
		tmpBullet = pool[freeIndex];
		tmpBullet.info[9] = freeIndex; // slot in bullet array
		tmpBullet.info[1] = 1; // state 1
		tmpBullet.info[2] = flags; // attribute
		tmpBullet.info[10] = spriteId; // index in sprite frames array
		tmpBullet.info[11] = actionId; // flying action
		tmpBullet.info[12] = hitActionId; // action after hit
		tmpBullet.info[17] = accelAngle; // acceleration angle
		tmpBullet.info[18] = angle; // velocity angle
		tmpBullet.info[3] = x; // x
		tmpBullet.info[4] = y; // y
		tmpBullet.info[13] = speed;
		tmpBullet.info[14] = accel;
		tmpBullet.info[15] = Geometry.velocityX(accel, accelAngle);
		tmpBullet.info[16] = Geometry.velocityY(accel, accelAngle);
		tmpBullet.info[5] = Geometry.velocityX(speed, angle);
		tmpBullet.info[6] = Geometry.velocityY(speed, angle);
		tmpBullet.info[7] = power;
		tmpBullet.owner = owner;
		tmpBullet.phase[0] = tmpBullet.phase[1] = 0;
		// The bullet layer stores -127 + slot, so slot 0 writes -127 and slot 39 writes -88; 0 in
		// this layer means no bullet.
		Game.map.setCell((byte) MAP_GRID_BULLET, tmpBullet.info[3], tmpBullet.info[4],
				(byte) (-127 + tmpBullet.info[9]));
		// After the claimed slot, freeIndex steps up until a free slot is found; e.g. with slots 0
		// and 1 in use and 2 free, creating in 0 leaves freeIndex at 2, and with no free slot it
		// ends at pool.length.
		freeIndex++;
		for (int i = freeIndex; i < pool.length; i++) {
			if (pool[i].info[9] < 0) {
				freeIndex = i;
				break;
			} else {
				freeIndex++;
			}
		}
		count++;
		return tmpBullet;
	}

	/* 击中目标 */
	public final void hitTarget() {
		// A negative hit action frees the slot at once; otherwise the bullet switches to that
		// action in state 2 and updateAll frees it when the animation comes back to rest.
		if (info[12] < 0) {
			destroy2();
			return;
		}
		info[11] = info[12];
		info[1] = 2;
		phase[0] = 0;
		phase[1] = 0;
	}

	/* 销毁 */
	private void destroy2() {
		// Moving freeIndex down to the freed slot lets the next create reuse the lowest known free
		// slot instead of scanning from the old index.
		if (info[9] < freeIndex) {
			freeIndex = info[9];
			if (info[9] < 0)
				System.out.println("destroy(): error!");
		}
		info[9] = -1;
		owner = null;
		count--;
		Game.map.setCell((byte) MAP_GRID_BULLET, info[3], info[4], (byte) 0);
	}

	/* 静止 */
	private boolean isAtRest() {
		// True when both counters are back at 0, which happens right after create or hitTarget and
		// again when nextFrame brings the animation back to its start.
		if (phase[0] == 0 && phase[1] == 0) {
			return true;
		} else {
			return false;
		}
	}

	/* 命中 */
	private boolean canHit() {
		boolean bHitFrame;
		// A hit counts only on a frame the sprite marks as a hit frame for the current action and
		// while phase[1] is 0.
		bHitFrame = Sprites.frames[info[10]].isHitFrame(info[11], phase[0]);
		if (phase[1] == 0 && bHitFrame) {
			return true;
		} else {
			return false;
		}
	}

	/* 前进 */
	private void advance() {
		RenderResult renderer;
		renderer = Sprites.frames[info[10]];
		// Steps the animation of the current action; the renderer updates the phase array in
		// place.
		renderer.nextFrame((short) info[11], phase);
	}

	/* 绘制 */
	public final void draw(Graphics g, int x, int y) {
		RenderResult renderer;
		renderer = Sprites.frames[info[10]];
		if (renderer == null)
			return;
		// Bit 0x20 of the flags is passed as the renderer's final boolean.
		renderer.draw(g, info[11], phase[0], x, y, (info[2] & 0x20) == 0x20);
	}

	public final short[] getFrameData() {
		short[] framerect;
		// Returns rectangle kind 1 of the current frame; updateAll uses kind 2 as the hit area.
		framerect = Sprites.frames[info[10]].getRect((byte) 1, info[11], phase[0]);
		return framerect;
	}

	/* 更新所有子弹 */
	public static final void updateAll() {
		Bullet bullet;
		short[] bulletRect, bulletPoint, bulletReach;
		int i, j, k;
		int bRemove, bAddDir, nAngle, wDir;
		int nextX, nextY, cellIndex, avaNum;
		bulletPoint = null;
		// Walks the pool from the top slot down; free slots are skipped.
		for (i = Bullet.pool.length - 1; i >= 0; i--) {
			bRemove = 0;
			if (Bullet.pool[i].info[9] >= 0) {
				/* 前進一帧 */
				bullet = Bullet.pool[i];
				bullet.advance();

				if (bullet.info[1] == 2) // 子弹打中角色后的闪烁阶段，状态2
				{
					// During the hit animation the bullet can still damage Game.player if bit 0x04
					// is set, using the hit rectangle moved to the bullet's position.
					if (bullet.canHit() && (bullet.info[2] & 0x04) == 0x04
							&& Geometry.intersects(Geometry.translate(
									Sprites.frames[bullet.info[10]].getRect(
											(byte) 2, bullet.info[11],
											bullet.phase[0]), bullet.info[3], bullet.info[4]), Game.player.getCollisionBox())) {
						Game.player.attackBullet(bullet);
					}
					if (bullet.isAtRest()) {
						/* 销毁 */
						bullet.destroy2();
					}
				} else if (!(bullet.owner.hasFlag(Actor.STATE_REMOVED) || bullet.owner
						.hasFlag(Actor.STATE_DEAD))) {// 子弹判断状态1，并且其发射者状态非“去除”或“死亡”
					// Hit tests run only on a hit frame; movement below runs either way.
					if (bullet.canHit())
					{
						bulletRect = Sprites.frames[bullet.info[10]].getRect(
								(byte) 2, bullet.info[11], bullet.phase[0]);
						Geometry.translate(bulletRect, bullet.info[3],
								bullet.info[4]);

						if ((bullet.info[2] & 0x04) == 0x04) // 判断子弹是否可以攻击主角
						{
							for (k = 0; k < Game.heroes.length; k++) {
								bulletReach = Game.heroes[k].getCollisionBox();
								// A hit rectangle with zero width or height hits no hero.
								if (bulletRect[0] != bulletRect[2]
										&& bulletRect[1] != bulletRect[3]) {
									if (Geometry.intersects(bulletRect,
											bulletReach)
											&& Game.heroes[k].attackBullet(bullet)) {
										// Bit 0x0400 keeps the bullet flying after a hero takes
										// the hit; such a bullet is removed later, once its
										// animation is at rest.
										if ((bullet.info[2] & 0x0400) == 0x0400) {
											bRemove = 0;
										} else {
											bRemove = 1;
											// For flags exactly 0x115 the hit action is cleared,
											// so the hitTarget call at the end frees the slot with
											// no hit animation.
											if (bullet.info[2] == 0x00000115) {
												bullet.info[12] = -1;
											}
										}
									}
								}
							}
						}

						if ((bullet.info[2] & 0x08) == 0x08) // 判断子弹可否攻击怪物
						{
							for (j = 0; j < Game.actorCount; j++) {
								Actor monster;
								monster = Game.actors[Game.actorIds[j]];
								if (monster == null)
									continue;
								if ((monster.hasFlag(Actor.STATE_DEAD))
										|| monster
												.hasFlag(Actor.STATE_REMOVED))
									continue;
								// Only actors whose monsterFlags entry has bit 0x1 set can be hit.
								if ((Game.monsterFlags[monster.info[0]] & 0x1) != 1)
									continue;
								if (monster.hasFlag(Actor.STATE_DEAD))
									continue;
								if (Geometry.intersects(
										bulletRect, monster.getCollisionBox())
										&& ((Creature) monster).attackBullet(bullet)) {
									// Without bit 0x40 the first monster that accepts the hit ends
									// the scan and removes the bullet; with it, every overlapping
									// monster is hit and the bullet flies on.
									if ((bullet.info[2] & 0x40) != 0x40)
										// 判断是否为单体攻击
									{
										bRemove = 1;
										break;
									}
								}
							}
						}

						if ((bullet.info[2] & 0x10) == 0x10) // 判断子弹可否攻击屏障
						{
							for (j = 0; j < Game.actorCount; j++) {
								Actor monster;
								monster = Game.actors[Game.actorIds[j]];
								if (monster == null)
									continue;
								if ((monster.hasFlag(Actor.STATE_DEAD))
										|| monster
												.hasFlag(Actor.STATE_REMOVED))
									continue;
								if ((Game.monsterFlags[monster.info[0]] & 0x1) != 1)
									continue;
								if (monster.hasFlag(Actor.STATE_DEAD))
									continue;
								// The first overlapping Sentinel ends the barrier scan, but the
								// bullet is removed only when absorbHit returns true.
								if (Geometry.intersects(
										bulletRect, monster.getCollisionBox()) && (monster instanceof Sentinel)) {
									if (((Sentinel) monster).absorbHit()) {
										bRemove = 1;
									}
									break;
								}

							}
						}
					}
					/* 是否有单体攻击？ */
					if ((bullet.info[2] & 0x40) == 0x40) // 判断子弹是否为单体攻击
					{
						// Bullets with bit 0x40 or 0x0400 end once their animation returns to
						// rest, even without a hit.
						if (bullet.isAtRest()) {
							bRemove = 1;
						}
					}
					if ((bullet.info[2] & 0x0400) == 0x0400) {
						if (bullet.isAtRest()) {
							bRemove = 1;
						}
					}
					/* 子弹飞行未出碰撞则继续飞行 */
					if (bRemove == 0) {
						if ((bullet.info[2] & 0x0100) == 0x0100) // 判断子弹是否为追踪弹
						{
							// Homing bullets aim at a point 9 units above Game.player's position,
							// and both velocity and acceleration are rebuilt from the stored
							// magnitudes info[13] and info[14].
							bAddDir = Geometry.angle(
									Game.player.info[8]
											- bullet.info[3],
									Game.player.info[9] - 9 - bullet.info[4]);
							bullet.info[17] = bullet.info[18] = bAddDir;

							nAngle = bullet.info[14];
							wDir = bullet.info[13];

							bullet.info[15] = Geometry
									.velocityX(nAngle, bAddDir);
							bullet.info[16] = Geometry
									.velocityY(nAngle, bAddDir);

							bullet.info[5] = Geometry.velocityX(wDir,
									bAddDir);
							bullet.info[6] = Geometry.velocityY(wDir,
									bAddDir);
						}
						nextX = bullet.info[3];
						nextY = bullet.info[4];
						// Position uses the velocity from before this frame's acceleration; e.g.
						// velocity 5 and acceleration 1 move 5 units now and 6 next frame.
						nextX += bullet.info[5];
						nextY += bullet.info[6];
						bullet.info[5] += bullet.info[15];
						bullet.info[6] += bullet.info[16];
						/* 飞行一帧后如果有碰撞则结束子弹飞行过程 */
						if (!Game.map.isWalkable((short) nextX,
								(short) nextY)
								|| !Geometry.contains(nextX, nextY,
										0, 0, Game.map.width,
										Game.map.height)) {
							bullet.hitTarget();
						} else {
							/* 飞行一帧后没有碰撞则继续飞行 */
							if (((bullet.info[2] & 0x01) != 1)
									&& (((bullet.info[2] & PROJ_OBSTACLE_BIT) != PROJ_OBSTACLE_BIT) || Game.map
											.blockAt(nextX, nextY) != 0)) {
								// Reached when bit 0x01 is clear and either bit 0x02 is clear or
								// blockAt is non-zero, so flight continues only with bit 0x01 set,
								// or bit 0x02 set over a zero block.
								bullet.hitTarget();
							} else {
								avaNum = 1;
								cellIndex = Geometry.tileIndex(bullet.info[3], bullet.info[4]);
								// avaNum drops to 0 once any other live bullet is in the same grid
								// cell; the old cell is cleared only when none is.
								for (k = Bullet.pool.length - 1; k >= 0; k--) {
									if (k != i && Bullet.pool[k].info[9] >= 0) {
										if (avaNum != 0 && cellIndex != Geometry.tileIndex(Bullet.pool[k].info[3], Bullet.pool[k].info[4])) {
											avaNum = 1;
										} else {
											avaNum = 0;
										}
									}
								}
								if (avaNum != 0) {
									Game.map.setCell((byte) MAP_GRID_BULLET,
											bullet.info[3],
											bullet.info[4], (byte) 0);
								}
								bullet.info[3] = nextX;
								bullet.info[4] = nextY;
								// Marks the new position with this slot's code so the map layer
								// follows the bullet.
								Game.map.setCell((byte) MAP_GRID_BULLET,
										bullet.info[3],
										bullet.info[4], (byte) (-127 + bullet.info[9]));
							}
						}

					} else {
						// Any removal found above goes through hitTarget, so a hit action can
						// still play.
						bullet.hitTarget();
					}
				} else {
					bullet.hitTarget();
				}
			}
		}
	}

	/* 方向序号到动作帧偏移的映射 */
	public static final int mapDirection(int dir) {
		// Maps a sector number 0..15 to a frame offset added to a base action id; e.g. sector 0
		// gives 8, and values outside 0..15 give 0.
		switch (dir) {
		case 0:
			return 8;
		case 1:
			return 0;
		case 2:
			return 12;
		case 3:
			return 4;
		case 4:
			return 10;
		case 5:
			return 14;
		case 6:
			return 6;
		case 7:
			return 2;
		case 8:
			return 9;
		case 9:
			return 15;
		case 10:
			return 11;
		case 11:
			return 3;
		case 12:
			return 7;
		case 13:
			return 1;
		case 14:
			return 13;
		case 15:
			return 5;
		default:
			return 0;
		}
	}
	/* 屬性 */
	private static final int PROJ_OBSTACLE_BIT = 0x0002;
	/* 地图格层 */
	private static final int MAP_GRID_OBSTACLE = 2;
	/**
	 * Layer numbers for Game.map cells: 2 is read when spawning with the obstacle flag, 4 holds
	 * the per-slot bullet codes.
	 */
	private static final int MAP_GRID_BULLET = 4;

}
