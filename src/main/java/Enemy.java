/**
 * Drives an enemy through numbered states, with one of three behaviour modes read from info[44]
 * into stats[49]. loadTiles builds its stats from a GameDataLoader.skillTreeListB row, then
 * applies positive per-instance overrides from info. When a cooldown elapses, tickBehaviour picks
 * an attackType and enters state 5. attackTarget carries out that attack on hit or shoot frames
 * and returns to state 0, and updateFrame maps the state and attackType to a frame. cooldownTimer
 * and aimAngle are static, so every Enemy shares them.
 */
public final class Enemy extends TargetAction
{
	public static short[] ANIM_TABLE;
	/**
	 * Shared by all instances: every Enemy's tickBehaviour decrements it and any loadTiles resets
	 * it, so with several enemies it runs out sooner.
	 */
	private static int cooldownTimer;
	public static final short[][] FRAME_TABLES;
	/**
	 * Mode 2 only: counts update calls and forces attack 4 once every 200.
	 */
	private int lifeTimer;
	/**
	 * Mode 2 only: counts tickBehaviour calls and changes Stage.effectType once every 10.
	 */
	private int attackTimer;
	private static int aimAngle;
	
	public Enemy()
	{
		lifeTimer = 200;
		attackTimer = 10;
		table = Enemy.FRAME_TABLES;
	}
	
	public final void loadTiles()
	{
		stats = new int[ 50 ];
		super.loadTiles();
		stats[9] = info[25];
		// A negative info[25] skips the table row, so only the overrides below set these stats.
		if( stats[9] >= 0 )
		{
			stats[18] = GameDataLoader.skillTreeListB[ stats[9] ][ 1 ];
			stats[19] = GameDataLoader.skillTreeListB[ stats[9] ][ 2 ];
			stats[16] = (stats[15] = GameDataLoader.skillTreeListB[ stats[9] ][ 0 ]);
			stats[6] = (stats[5] = GameDataLoader.skillTreeListB[ stats[9] ][ 4 ]);
			stats[10] = GameDataLoader.skillTreeListB[ stats[9] ][ 11 ];
		}
		// Per-instance values replace table values only when positive; zero or a negative value
		// keeps the table value.
		if( info[39] > 0 )
		{
			stats[18] = info[39];
		}
		if( info[40] > 0 )
		{
			stats[19] = info[40];
		}
		if( info[26] > 0 )
		{
			stats[16] = (stats[15] = info[26]);
		}
		if( info[27] > 0 )
		{
			stats[6] = (stats[5] = info[27]);
		}
		if( info[28] > 0 )
		{
			stats[10] = info[28];
		}
		stats[48] = info[41];
		Enemy.cooldownTimer = stats[48];
		stats[49] = info[44];
		stats[26] = info[38];
		stats[25] = info[37];
		stats[12] = -1;
	}
	
	public final void tickBehaviour()
	{
		// Mode 1: out of range it picks attack 0 or 2 at random, in range attack 1; the shared
		// cooldown then restarts.
		if( stats[49]==1 )
		{
			if( --Enemy.cooldownTimer > 0 )
			{
				return;
			}
			if( !this.isInRange( Game.player ) )
			{
				if( Geometry.random(100) > 50 )
				{
					attackType = 0;
				}
				else
				{
					attackType = 2;
				}
				setState( (short)5 );
			}
			else
			{
				attackType = 1;
				setState( (short)5 );
			}
			Enemy.cooldownTimer = stats[48];
		}
		else if( stats[49] == 2 )
		{
			// Mode 2 does not start an attack here; every 10 calls it sets Stage.effectType to 6
			// or 10 on a coin flip.
			if( --attackTimer <= 0 )
			{
				if( Geometry.random(100) > 50 )
				{
					Stage.effectType = 6;
				}
				else
				{
					Stage.effectType = 10;
				}
				attackTimer = 10;
			}
		}
		else if( --Enemy.cooldownTimer <= 0 )
		{
			if( !this.isInRange( Game.player ) )
			{
				if( Geometry.random(100) > 50 )
				{
					attackType = 3;
				}
				else
				{
					attackType = 4;
				}
			}
			else
			{
				attackType = (byte)Geometry.pickRandom(new short[] { 0, 1, 2 });
			}
			setState( (short)5 );
			Enemy.cooldownTimer = stats[48];
		}
	}
	
	public final boolean update()
	{
		if( stats[49] != 0 )
		{
			if( stats[49] == 2 )
			{
				// Mode 2 is shielded while Stage.effectLevel is below 2.
				if( Stage.effectLevel >= 2 )
				{
					shielded = false;
				}
				else
				{
					shielded = true;
				}
				if( --lifeTimer <= 0 )
				{
					attackType = 4;
					setState( (short)5 );
					lifeTimer = 200;
				}
			}
		}
		// Enters state 8 once stats[5] is zero or below; the state check keeps this from calling
		// setState(8) again on every frame.
		if( info[3] != 8 )
		{
			if( stats[5] <= 0 )
			{
				setState( (short)8 );
			}
		}
		super.update();
		return false;
	}
	
	public final void onFinish()
	{
		super.onFinish();
		// Mode 1 returns to state 0 when the animation ends; the other modes chain straight into
		// another attack: 0 when random(10) is below 4, otherwise 1.
		if( stats[49] == 1 )
		{
			if( isAnimFinished() )
			{
				setState( (short)0 );
			}
		}
		else if( isAnimFinished() )
		{
			if( Geometry.random(10) < 4 )
			{
				attackType = 0;
			}
			else
			{
				attackType = 1;
			}
			setState( (short)5 );
		}
	}
	
	public final void attackTarget()
	{
		if( stats[49] == 1 )
		{
			// Attack 1 fires a bullet at the fixed angle 270 on the hit frame; any other attack
			// calls hitTarget on every call in this state.
			if( attackType == 1 )
			{
				if( isHitFrame() )
				{
					final short[] point = getHitPoint();
					Bullet.create(null, 773, info[6], 8, 24, point[0], point[1], 0, 0, 270, 13, getPower(), this, false);
				}
			}
			else
			{
				hitTarget( Game.player );
			}
			if( isAnimFinished() )
			{
				setState( (short)0 );
			}
		}
		else if( stats[49] == 2 )
		{
			// Mode 2 returns to state 0 right after firing, without waiting for the animation to
			// end.
			if( isShootFrame() )
			{
				final short[] point = getShootPoint();
				// Aim at the player's body rather than the feet
				final int angle = Geometry.angle( Game.player.info[8] - point[0], Game.player.info[9] - 18 - point[1] );
				Bullet.create(null, 2053, info[6], 8, 24, point[0], point[1], 0, 0, angle, 13, getPower(), this, false);
				setState( (short)0 );
			}
		}
		else
		{
			if( isHitFrame() )
			{
				if( attackType == 4 )
				{
					final short[] point = getHitPoint();
					// Attack 4 also fires a bullet at the shared aimAngle, set to 300, besides the
					// melee hit.
					Bullet.create(null, 773, info[6], 8, 24, point[0], point[1], 0, 0, Enemy.aimAngle, 5, getPower(), this, false);
				}
				hitTarget( Game.player );
			}
			if( isAnimFinished() )
			{
				setState( (short)0 );
			}
		}
	}
	
	public final void updateFrame()
	{
		byte variant = 0;
		switch( info[3] )
		{
		case 5:
			variant = this.attackType;
			break;
		case 6:
			variant = 0;
			break;
		default:
			break;
		}
		// A negative state uses info[7] directly as the frame.
		if( info[3] < 0 )
		{
			setFrame( info[7] );
			return;
		}
		final int length = Enemy.FRAME_TABLES[ info[3] ].length;
		// States with empty rows (3, 4, 7 and 9) keep whatever frame is already set.
		if( length <= 0 )
		{
			return;
		}
		if( info[15] < 0 )
		{
			info[15] = 0;
		}
		else
		{
			// Wraps the frame counter into the row; for example, 22 in a 20-entry row becomes 2.
			// The index is then attackType times 4 plus the counter, so state 5 with attack 3 and
			// counter 2 reads entry 14, which is frame 6.
			info[15] = (short)( info[15] >= length ? info[15] % length : info[15] );
		}
		// Each attack variant uses its own group of four frames
		setFrame( Enemy.FRAME_TABLES[ info[3] ][ (variant << 2) + info[15] ] );
	}
	
	static
	{
		FRAME_TABLES = new short[][]
		{
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, new short[0], new short[0], { 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7 }, { 1, 1, 1, 1 }, new short[0], { 2, 2, 2, 2 }, new short[0]
		};
		Enemy.aimAngle = 300;
	}
}
