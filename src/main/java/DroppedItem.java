/*
 * Represents an item, or a pile of gold, dropped into the world as an actor. spawn claims a free
 * Game.actors slot, fills the info array and launches the drop in a random direction. update then
 * runs it through three states kept in info[3]: state 0 waits for the spawn animation, state 1
 * slides it in shrinking steps that bounce off blocked tiles, and state 2 waits for the player to
 * come within one tile and hands over an Item or gold. The drop removes itself by nulling its own
 * slot in Game.actors, either on pickup or when its lifetime runs out.
 */
import javax.microedition.lcdui.Graphics;

public final class DroppedItem extends Actor
{
	/**
	 * Gold value for kind 2; set only in spawn and passed to addGold on pickup.
	 */
	private int amount;
	private int kind;
	/**
	 * Item id for kinds 0 and 1; for gold, spawn replaces it with a size class from 0 to 2 that
	 * moveStep uses to pick the frame.
	 */
	private short subKind;
	private short subParam;
	private int angle;
	private int dx;
	private int dy;
	/**
	 * Index into STEP_SIZES for the next step; moveStep lowers it on every call, and it keeps
	 * going below zero after the slide ends.
	 */
	private int stepIndex;
	public static final int[] STEP_SIZES;
	/**
	 * Ticks left in the pickup state; checkPickup compares the value before decrementing it, so
	 * from 200 the item is removed on the 202nd call.
	 */
	private int lifetime;
	/**
	 * Starts true; the first pickup the player cannot accept clears it, and the item stays either
	 * way.
	 */
	private boolean landed;
	private static final short[] DEFAULT_PARAMS;
	
	public DroppedItem()
	{
		this.lifetime = 200;
	}
	
	public static final DroppedItem spawn( final byte kind, final int value, final int subParam )
	{
		int slot;
		// Returns null when there is no free slot, so callers must check the result.
		if( (slot = Game.findFreeSlot() ) == -1 )
		{
			return null;
		}
		final DroppedItem droppedItem = new DroppedItem();
		Game.actors[slot] = droppedItem;
		droppedItem.info = new short[ 16 ];
		droppedItem.info[0]=6;
		// Stored so that checkPickup can null this entry to remove the item.
		droppedItem.info[1]=(short)slot;
		droppedItem.info[4] = 50;
		droppedItem.info[5] = -1;
		droppedItem.info[6]=Game.spriteIds[droppedItem.info[0]];
		droppedItem.info[7] = 0;
		droppedItem.info[8] = 0;
		droppedItem.info[9] = 0;
		droppedItem.setFlag(FLAG_ACTIVE);
		droppedItem.setFlag(FLAG_VISIBLE);
		droppedItem.landed = true;
		// Thrown in a random direction with a decreasing step size
		droppedItem.angle = Geometry.random( 256 );
		// Starts at the largest size and walks down: 16, 8, 4, 3, 2, 1, so an unblocked slide
		// covers 34 units.
		droppedItem.stepIndex = DroppedItem.STEP_SIZES.length - 1;
		droppedItem.dx = Geometry.polarX( DroppedItem.STEP_SIZES[droppedItem.stepIndex], droppedItem.angle );
		droppedItem.dy = Geometry.polarY( DroppedItem.STEP_SIZES[droppedItem.stepIndex], droppedItem.angle );
		droppedItem.kind = kind;
		droppedItem.subKind = (short)value;
		droppedItem.subParam = (short)subParam;
		switch( kind )
		{
		// Kind -1 only prints a debug message and sets no state.
		case -1:
			System.out.println("\u4f60\u770b\u5230\u6211\u8bf4\u660e\u6389\u843d\u7269\u54c1\u7c7b\u578b\u51fa\u95ee\u9898\u4e86:)");
			break;
		case 0:
			droppedItem.setState( (short)1 );
			droppedItem.info[7] = 2;
			break;
		case 1:
			droppedItem.setState( (short)1 );
			droppedItem.info[7] = 0;
			break;
		case 2:
			droppedItem.setState( (short)0 );
			droppedItem.amount = value;
			droppedItem.info[7] = 6;
			// Gold takes two steps: the 16-unit step computed above, then one fixed 8-unit step in
			// moveStep, 24 units in all.
			droppedItem.stepIndex = 1;
			// Size class from amount: up to 12 is 0, 13 to 34 is 1, more is 2; for example, 20
			// gold gives class 1, which is drawn as frame 8.
			if( droppedItem.amount <= 12 )
			{
				droppedItem.subKind = 0;
			}
			else if( droppedItem.amount <= 34 )
			{
				droppedItem.subKind = 1;
			}
			else
			{
				droppedItem.subKind = 2;
			}
			break;
		}
		return droppedItem;
	}
	
	public final void waitForSpawn()
	{
		if( isAnimFinished() )
		{
			setState( (short)1 );
		}
	}
	
	public final void moveStep()
	{
		final short x = info[8];
		final short y = info[9];
		final int nextX = x + dx;
		final int nextY = y + dy;
		if( kind == 2 )
		{
			switch( subKind )
			{
			case 0:
				setFrame( (short)7 );
				break;
			case 1:
				setFrame( (short)8 );
				break;
			case 2:
				setFrame( (short)9 );
				break;
			}
		}
		// The item moves only onto a zero block value; otherwise it stays in place for this step.
		if( Game.map.blockAt( nextX, nextY ) == 0 )
		{
			info[8] = (short)nextX;
			info[9] = (short)nextY;
		}
		else
		{
			// Bounce off the blocked tile
			angle =  (angle < 128 ? (128 - angle) : (angle - 128));
		}
		// Once the steps run out, the item stops; after its animation ends it enters the pickup
		// state with info[7] raised by one.
		if( --stepIndex < 0 )
		{
			dx = dy = 0;
			if( isAnimFinished() )
			{
				setState( (short)2 );
				++info[7];
			}
		}
		else if( kind == 2 )
		{
			dx = Geometry.polarX( 8, angle );
			dy = Geometry.polarY( 8, angle );
		}
		else
		{
			dx = Geometry.polarX( DroppedItem.STEP_SIZES[stepIndex], angle );
			dy = Geometry.polarY( DroppedItem.STEP_SIZES[stepIndex], angle );
		}
	}
	
	public final void checkPickup()
	{
		boolean remove = false;
		// Pickup needs the player to be less than one tile width and one tile height away on each
		// axis.
		if( Math.abs( Game.player.info[8] - info[8] ) < Game.map.tileWidth && Math.abs( Game.player.info[9] - info[9] ) < Game.map.tileHeight )
		{
			// Stays true for kinds other than 2, so those drops are always removed once the player
			// is close; only addGold can refuse.
			boolean collected = true;
			switch( kind )
			{
			case 0:
				Game.player.addItem( Item.create( (short)0, subKind ), false );
				break;
			case 1:
				final Item created = Item.create( (short)1, subKind );
				created.setCount( subParam );
				Game.player.addItem( created, false );
				break;
			case 2:
				if( collected = Game.player.addGold( amount ) )
				{
					Game.player.showMessage( 0, new StringBuffer().append("\u91d1").append(amount).toString() );
				}
				break;
			default:
				break;
			}
			if( !collected && landed )
			{
				remove = false;
				landed = false;
			}
			else if( collected )
			{
				remove = true;
			}
		}
		if( this.lifetime-- < 0 )
		{
			remove = true;
		}
		if( remove )
		{
			Game.actors[ info[1] ] = null;
		}
	}
	
	public final boolean update()
	{
		switch( info[3] )
		{
		case 0:
			waitForSpawn();
			break;
		case 1:
			moveStep();
			break;
		case 2:
			checkPickup();
			break;
		}
		return true;
	}
	
	public final void loadTiles()
	{
		super.loadTiles();
	}
	
	public final RenderResult render( final Graphics graphics, final int x, final int y )
	{
		return super.render(graphics, x, y);
	}
	
	static
	{
		STEP_SIZES = new int[] { 1, 2, 3, 4, 8, 16 };
		( DEFAULT_PARAMS = new short[16] )[4] = 0;
		DroppedItem.DEFAULT_PARAMS[5] = -1;
		DroppedItem.DEFAULT_PARAMS[6] = Game.spriteIds[1];
		DroppedItem.DEFAULT_PARAMS[7] = 0;
		DroppedItem.DEFAULT_PARAMS[8] = 0;
		DroppedItem.DEFAULT_PARAMS[9] = 0;
	}
}
