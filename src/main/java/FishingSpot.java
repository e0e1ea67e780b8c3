/*
 * Runs the fishing minigame. Kind 3 spots lower or raise a hook as the player enters or leaves
 * them, and kind 2 spots set the shared biting flag. startFishing picks a random target window and
 * zeroes tension. While fishingActive is set, each spot's update raises tension by 2, and
 * resolveCatch turns the tension at that moment into a rare fish, a common fish or nothing. All of
 * this minigame state is static, so every spot shares a single attempt.
 */
import javax.microedition.lcdui.Graphics;

public final class FishingSpot extends Actor
{
	/**
	 * Selects the behaviour: 1 copies info fields into stats, 2 reports bites, 3 drives the hook.
	 */
	private byte kind;
	public static boolean biting;
	public static boolean fishingActive;
	/**
	 * Starts raised; setHookRaised acts only when the value actually changes.
	 */
	public boolean hookRaised;
	public static short[] biteFishIds;
	public static short[] rareFishIds;
	public static int tension;
	public static int spotCenter;
	public static int spotSpan;
	/**
	 * Tension at which update ends the attempt itself by calling resolveCatch.
	 */
	public static int maxTension = 150;
	
	public FishingSpot( byte kind ) 
	{
		hookRaised = true;
		this.kind = kind;
	}
	
	public final void loadTiles()
	{
		stats = new int[16];
		super.loadTiles();
		stats[12] = -1;
		switch(kind)
		{
		case 1:
			stats[12] = info[17];
			stats[15] = info[16];
			break;
		}
	}
	
	public final boolean update()
	{
		// Game.play clears it once a frame, so biting stays true only in a frame where an active
		// kind 2 spot found the player both inside its bounds and colliding with it.
		super.update();
		// A spot starts hidden and becomes active and visible the first time it is on screen;
		// nothing here hides it again.
		if( !hasFlag(Actor.FLAG_VISIBLE) && isOnScreen() )
		{
			setFlag(Actor.FLAG_ACTIVE);
			setFlag(Actor.FLAG_VISIBLE);
		}
		if( kind == 3 )
		{
			if( Geometry.contains( Game.player.getX(), Game.player.getY(), getBounds() ) )
			{
				setHookRaised(false);
			}
			else
			{
				setHookRaised(true);
			}
			return false;
		}
		if( kind == 2 && hasFlag(Actor.FLAG_ACTIVE) )
		{
			if( Geometry.contains( Game.player.getX(), Game.player.getY(), getBounds() ) 
					&& Geometry.collides(this, null, Game.player) )
			{
				biting = true;
			}
		}
		// Every spot adds 2, so with n spots tension grows by 2n per frame and reaches maxTension
		// sooner.
		if( FishingSpot.fishingActive )
		{
			if( FishingSpot.tension >= FishingSpot.maxTension )
			{
				FishingSpot.resolveCatch();
			}
			FishingSpot.tension += 2;
		}
		return false;
	}
	
	public final void setHookRaised( final boolean raised )
	{
		if( hookRaised && !raised )
		{
			// Lowering sets info[7] to 1 and restarts the animation; raising does the same with 0.
			info[7] = 1;
			setAnimation((short)0,(short)0);
			hookRaised = false;
		}
		else
		{
			if( hookRaised || !raised )
			{
				return;
			}
			info[7] = 0;
			setAnimation((short)0,(short)0);
			hookRaised = true;
		}
	}
	
	static
	{
		// Only 4 of these 15 entries are fish ids; a -1 pick counts as the fish escaping.
		FishingSpot.biteFishIds = new short[] { -1, -1, 0, -1, -1, 6, -1, -1, -1, 23, -1, -1, 24, -1, -1 };
		FishingSpot.rareFishIds = new short[] { 23, 24, 25, 29 };
	}
	
	public static final void startFishing()
	{
		FishingSpot.spotCenter = Geometry.randomInRange( 90, 140 );
		FishingSpot.spotSpan = 5;
		FishingSpot.fishingActive = true;
		FishingSpot.tension = 0;
	}
	
	public static final void resolveCatch()
	{
		short fishId;
		// Stopping inside the target window gives a rare fish, close to it a common one
		if( Geometry.inRange(FishingSpot.tension, FishingSpot.spotCenter, 
				FishingSpot.spotCenter + FishingSpot.spotSpan) )
		{
			fishId = (short)Geometry.pickRandom(FishingSpot.rareFishIds);
		}
		else if( Geometry.inRange(FishingSpot.tension, FishingSpot.spotCenter - 3, 
				FishingSpot.spotCenter + FishingSpot.spotSpan + 3) )
		{
			fishId = (short)Geometry.pickRandom(FishingSpot.biteFishIds);
		}
		else
		{
			fishId = -2;
		}	
		if( fishId >= 0 )
		{      
			Item caughtItem;     
			// A fish whose secondary value is 1 is kept only if activeRewards holds the name of
			// the quest at its primary value; otherwise the player gets the same message as for an
			// escape.
			if( ( caughtItem = Item.create((short)1, fishId) ).getSecondaryValue() == 1 )
			{
				if( Game.player.activeRewards.containsKey( QuestManager.questNames[caughtItem.getPrimaryValue()] ) )
				{
					Game.player.addItem( caughtItem, false );
				}
				else
				{
					Game.player.showMessage( 0, "\u4f60\u7684\u9c7c\u8dd1\u4e86" );
				}
			}
			else
			{
				Game.player.addItem( caughtItem, false );
			}
		}
		else
		{
			if( fishId == -2 )
			{
				Game.player.showMessage( 0, "\u4ec0\u4e48\u90fd\u6ca1\u9493\u5230" );
			}
			else
			{
				Game.player.showMessage( 0, "\u4f60\u7684\u9c7c\u8dd1\u4e86" );
			}
		}
		// Always ends the attempt and clears the bite, so another try needs startFishing again.
		FishingSpot.fishingActive = false;
		FishingSpot.biting = false;
		FishingSpot.tension = 0;
	}
	
	public final RenderResult render( final Graphics graphics, final int x, final int y )
	{
		final RenderResult render;
		return ( render = super.render(graphics, x, y) );
	}
}
