/*
 * Runs a memory puzzle that guards a boss. In phase 0, after a 50-tick warning countdown,
 * activateSlots builds a 3x3 grid of PuzzleStage2 slots in the zone and flashes a sequence one
 * slot at a time, and hitSlot checks the slot presses against that order. A full correct run calls
 * startBoss, which moves to phase 1: a green bar fills over stats[49] ticks, then endBossPhase
 * returns to phase 0 with a longer next sequence. During phase 0, enemies are also spawned into a
 * fixed pool, and enterState moves to phase 2, where tickBehaviour does nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class PuzzleStage extends TargetAction {

    /**
     * Row 0 has one frame per phase value and row 6 has two, which updateFrame picks through tid.
     */
    public static final short[][] stateTable = {
        {0, 1, 2},
        {}, {}, {}, {}, {},
        {3, 4},
        {},
        {2},
        {},
        {},
        {}
    };
     /**
      * Both bars are 60 by 10 pixels and sit 25 pixels below the draw position.
      */
     public static int barHalfWidth = 30, barHeight = 5;
     /**
      * countdown starts the warning delay; activateSlots later reloads it with stats[48] for the
      * red hint bar.
      */
     public int barProgress = 0, countdown = 50, tickTimer = 0;
     public byte phase = 0;
     /**
      * Static and not cleared by the constructor, so once set, later puzzles skip the warning and
      * go straight to activateSlots.
      */
     public static boolean warned = false;
     public int[][] slotPositions = new int[9][2];
     private PuzzleStage2[] slots;
     public int[] sequence;
     public boolean slotActive;
     public int sequenceIndex;
     /**
      * Sequence length for each wave; after each success, startBoss advances waveIndex until it
      * reaches the entry 6.
      */
     public short[] waveLevels = {3, 4, 5, 6};
     public short waveIndex = 0;
     /**
      * Used only for six-step sequences; each value is a slot index from 0 to 8.
      */
     public int[][] patterns = {
	    { 6, 1, 7, 4, 1, 0},
	    { 7, 6, 7, 8, 4, 1},
	    { 6, 3, 7, 4, 1, 0},
	    { 3, 8, 6, 1, 5, 4}
	 };
     public boolean barVisible;
     public XEnemy[] spawnPool = null;
     public byte spawnPoolSize = 5;

    /**
     * Clears static links to earlier puzzle objects so a new puzzle starts without them.
     */
    public PuzzleStage() {
	super();
	table = stateTable;

	slots = null;
	PuzzleStage2.target = null;
	Stage.pendingPuzzle = null;
    }

    public final void loadTiles() {
	stats = new int[51];
	super.loadTiles();
	stats[9] = info[25];

	// Values from the level table apply only when stats[9] >= 0, and any positive info field below
	// overrides them.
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

	stats[26] = info[38];
	stats[25] = info[37]; // flag index set when this stage is destroyed
	stats[46] = info[43]; // template id of the slots
	stats[47] = info[44]; // template id of the spawned enemies
	stats[48] = info[41]; // length of the hint countdown
	stats[49] = stats[18]; // length of the attack window
	stats[12] = -1;
	// The first enemy spawns after stats[50] ticks.
	tickTimer = stats[50] = info[29]; // Time between enemies

	waveIndex = 0;
    }

    /**
     * In state 0 the phase selects the frame, so phase 1 gives stateTable[0][1], which is 1;
     * states with empty rows keep their current frame.
     */
    public final void updateFrame() {
	byte tid = 0;
	switch (info[3]) {
	    case 0:
		tid = phase;
		break;
	    case 5:
		tid = attackType;
		break;
	    case 6:
		if (phase == 0) {
		    tid = 0;
		} else if (phase == 1) {
		    tid = 1;
		}
		break;
	}

	if (info[3] < 0) {
	    setFrame(info[7]);
	    return;
	}
	int len = stateTable[info[3]].length;

	if (len <= 0) return;
	setFrame(stateTable[info[3]][tid]);
    }

    public final RenderResult render(Graphics g, int sx, int sy) {
	RenderResult r = super.render(g, sx, sy);
	if (PuzzleStage2.showHint) {
	    g.setColor(0xff0000);
	    // The fill width is 60*countdown/stats[48], so a countdown of 25 out of 50 draws 30
	    // pixels.
	    g.fillRect(sx - barHalfWidth, sy + 30 - barHeight, (barHalfWidth << 1) * countdown / stats[48], barHeight << 1);
	    g.drawRect(sx - barHalfWidth, sy + 30 - barHeight, barHalfWidth << 1, barHeight << 1);
	}
	if (barVisible) {
	    g.setColor(0x008000);
	    // Fills in proportion to barProgress over the stats[49]-tick attack window.
	    g.fillRect(sx - barHalfWidth, sy + 30 - barHeight, (barHalfWidth << 1) * barProgress / stats[49], barHeight << 1);
	    g.drawRect(sx - barHalfWidth, sy + 30 - barHeight, barHalfWidth << 1, barHeight << 1);
	}

	return r;
    }

    public final boolean update() {
	super.update();
	return false;

    }

    /**
     * Records the global flag, hides both bars and moves to phase 2, which tickBehaviour ignores;
     * the stage also stops being targetable or collidable.
     */
    public final void enterState() {
	Dialog.show(null, false);
	Engine.globals[stats[25]] = 1;
	barVisible = false;
	barProgress = 0;
	phase = 2;
	setState((short) (0));
	stats[5] = 100;
	blocking = true;
	PuzzleStage2.forced = true;
	clearFlag(Actor.FLAG_TARGETABLE);
	clearFlag(Actor.FLAG_COLLIDABLE);
	setLayer((short) 50);
    }

    public final void onFinish() {
	if (isAnimFinished()) {
	    setState((short) (0));
	}
    }

    public final void tickBehaviour() {

	switch (phase) {
	    case 0:
		blocking = true;
		if (warned) {
		    activateSlots();
		}
		if (!warned) {
		    // The test comes before the decrement, so starting from 50 the value is first seen
		    // below zero on the 52nd tick.
		    if (countdown < 0) {
			warned = true;
			sequence = null; // 重置闪动序列
			slotActive = false;
			PuzzleStage2.showHint = false;
			Dialog.show("请注意！下面解码器的闪动顺序", true);
		    }
		    countdown--;
		}
		
		// The spawner runs throughout phase 0, whether or not the warning has been shown.
		if (--tickTimer <= 0) {
		    spawnPoolMember();
		    tickTimer = stats[50];
		}

		break;
	    case 1:
		
		if (barVisible) {
		    if (barProgress >= stats[49]) {
			endBossPhase();
		    } else {
			barProgress++;
		    }
		}
		break;
	}
    }

    /**
     * Steps are half the zone size, so the columns fall on the left edge, centre and right edge.
     * For example, zone {0,0,100,60} gives x values 0, 50, 100 and y values 0, 30, 60. The index
     * is row*3+col.
     */
    public final void layoutSlots() {
	short[] t = getZone();
	short x0 = t[0];
	short y0 = t[1];
	int half_dx = (t[2] - t[0]) >> 1;
	int half_dy = (t[3] - t[1]) >> 1;
	
	// 3x3 grid spread over the zone
	int index = 0;
	for (int row = 0; row < 3; row++) {
	    for (int col = 0; col < 3; col++) {
		slotPositions[index][0] =  x0 + col * half_dx;
		slotPositions[index][1] =  y0 + row * half_dy;
		index++;
	    }
	}
    }

    /**
     * Six steps use one of the fixed patterns by reference. Other lengths draw
     * Geometry.random(100) % 9 for each entry, so repeats are possible.
     */
    public final void buildSequence(int count) {

	if (count == 6) {
	    int sel = Geometry.random(patterns.length);
	    sequence = patterns[sel];
	} else {

	    sequence = new int[count];
	    for (int i = 0; i < sequence.length; i++) {
		sequence[i] = Geometry.random(100) % 9;
	    }
	}
	sequenceIndex = 0;
    }

    /**
     * The first call creates the nine slots from template stats[46]. Each call then flashes the
     * current sequence slot when slotActive is false. advanceSequence leaves slotActive true on
     * the last step, so sequence.length is never used as an index here. When the end is reached,
     * every slot is armed, the hint bar starts and the index rewinds to 0 for hitSlot.
     */
    public final void activateSlots() {
	if (slots == null) {
	    slots = new PuzzleStage2[9];
	    layoutSlots();
	    Actor preset = Game.findActor(stats[46]);
	    for (int i = 0; i < slotPositions.length; i++) {
		slots[i] = (PuzzleStage2) Game.createActor(preset);
		slots[i].setPosition(
		    (short) slotPositions[i][0],
		    (short) slotPositions[i][1]);
		slots[i].setFlag(Actor.FLAG_VISIBLE);
		slots[i].setFlag(Actor.FLAG_ACTIVE);
		
	    }
	    PuzzleStage2.forced = false;
	}
	if (sequence == null) {
	    buildSequence(waveLevels[waveIndex]);
	}
	if (!slotActive) {
	    slots[sequence[sequenceIndex]].setTarget(this);
	    slotActive = true;
	}
	if (slotActive && sequenceIndex == sequence.length) {
	    for (int i = 0; i < slots.length; i++) {
		slots[i].setTarget(this);
	    }
	    PuzzleStage2.showHint = true;
	    countdown = stats[48];
	    sequenceIndex = 0;
	}
    }

    public final void advanceSequence() {
	sequenceIndex++;
	if (sequenceIndex < sequence.length) {
	    slotActive = false;
	}
    }

    /**
     * Takes the first slot reporting isAtTarget. A correct slot is pressed, and the last correct
     * one starts the boss window; a wrong one gets state 6 and the index stays put. Any slot at
     * target returns true.
     */
    public final boolean hitSlot() {
	for (int i = 0; i < slots.length; i++) {
	    if (slots[i].isAtTarget()) {
		if (i == sequence[sequenceIndex]) {
		    slots[i].setState((short) 3);
		    slots[i].pressed = true;
		    if (sequenceIndex == sequence.length - 1) {
			startBoss();
			Dialog.show("请抓紧时间攻击BOSS！", true);
		    } else {
			sequenceIndex++;
		    }
		} else {
		    slots[i].setState((short) 6);
		}
		return true;
	    }
	}
	return false;
    }

    public final void startBoss() {
	sequenceIndex = 0;
	phase = 1;
	setState((short) (0));
	PuzzleStage2.showHint = false;
	blocking = false;
	barVisible = true;
	// waveIndex steps from 0 to 3 (lengths 3, 4, 5, 6) and then stays at 3.
	if (waveLevels[waveIndex] < 6) {
	    waveIndex++;
	}
    }

    public final void endBossPhase() {
		phase = 0;
	setState((short) (0));
	barProgress = 0;
	blocking = true;
	barVisible = false;

    }
    
    /* Spawns an enemy into the first reusable slot of the pool */
    public final void spawnPoolMember() {
	
	// Does nothing unless global 62 equals 1; the pool is created on first use.
	if (Engine.globals[62] != 1) {return;}
	if (spawnPool == null) {
		spawnPool = new XEnemy[spawnPoolSize];
		}
	for (int i = 0; i < spawnPool.length; i++) {
	    // Fills the first entry that is empty or whose enemy is dead. When neither is found,
	    // no enemy is spawned.
	    if (spawnPool[i] == null || spawnPool[i].hasFlag(Actor.STATE_DEAD)) {
		Actor preset = Game.findActor(stats[47]);

		spawnPool[i] = (XEnemy) Game.createActor(preset);
		// A failed creation leaves the entry null, so the next spawn tick retries it.
		if (spawnPool[i] == null) {return;}
		spawnPool[i].setFlag(Actor.FLAG_ACTIVE);
		spawnPool[i].setFlag(Actor.FLAG_VISIBLE);
		spawnPool[i].finished = true;

		return;
	    }
	}
}
}
