import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player. Direction keys walk in four directions (or drag the grabbed box), fire acts on
 * what is at hand and otherwise attacks. stats as Creature, plus [7]/[8] mp and max mp, [14] its
 * bonus, [11] gold, [61] the companion's damage percent and [62] its heal charges.
 */
public final class Stage extends Creature {

    public static final short[][] stateTable = {
        {0, 1, 2, 3}, {4, 5, 6, 7}, {0, 1, 2, 3}, {4, 5, 6, 7}, {4, 5, 6, 7},
        {8, 9, 10, 11}, {12, 12, 12, 12}, {12, 12, 12, 12}, {13, 13, 13, 13}
    };
    public static final int GOLD_LIMIT = 99999;

    public static boolean followerVisible = true;
    public static boolean inBattle;
    public static Turret mainTurret;
    public static PuzzleStage pendingPuzzle;
    // Kind of the last timed effect, and how many effects are running.
    public static int effectType;
    public static int effectLevel;

    public Hashtable activeRewards = new Hashtable();
    public Vector finishedQuests = new Vector();
    public Vector items = new Vector();
    public Item[] equipment = new Item[16];
    public FollowerUnit follower;
    public DraggableUnit grabbed;
    public DraggableUnit draggableUnder;
    public boolean onDraggable;
    public boolean freeMove = true;
    private boolean dragged;
    private int battleTimer;
    private int effectTimer;

    public Stage() {
        table = stateTable;
    }

    // The zone tests the spot the player's step reaches, a slide round a corner included.
    public boolean tryMove(int dir) {
        SpawnZone z = zone;
        if (z != null) {
            z.overrideX = z.overrideY = 0;
        }
        boolean moved = super.tryMove(dir);
        if (z != null) {
            z.overrideX = z.overrideY = -1;
        }
        return moved;
    }

    /**
     * info[16] step, [17] hp, [18] attack, [19] defence, [20] mp, [21] companion damage %, [22]
     * companion heal charges.
     */
    public void loadTiles() {
        stats = new int[63];
        super.loadTiles();
        stats[15] = info[16];
        setStepSize(info[16]);
        stats[5] = stats[6] = info[17];
        stats[18] = info[18];
        stats[19] = info[19];
        stats[7] = stats[8] = info[20];
        stats[61] = info[21];
        stats[62] = info[22];
        stats[9] = 1;
    }

    public void updateFrame() {
        short[] row = table[info[3]];
        setFrame(row[Sectors.quantizeSlot((byte) info[15], (byte) 0)]);
    }

    public boolean update() {
        if (follower != null) {
            follower.targetX = info[8];
            follower.targetY = info[9];
        }
        if (battleTimer > 0) {
            battleTimer--;
        }
        // As the battle ends, the player and the companion drop their targets.
        if (inBattle && battleTimer == 0) {
            clearTargets();
        }
        inBattle = battleTimer > 0;
        if (effectTimer > 0 && --effectTimer == 0) {
            effectLevel = 0;
        }
        return super.update();
    }

    public void tickBehaviour() {
        control();
    }

    public void onMove() {
        control();
    }

    private void control() {
        if (KeyInput.isKeyPressed(16384)) {
            act();
            return;
        }
        int dx = (isDirection(8) ? 1 : 0) - (isDirection(4) ? 1 : 0);
        int dy = (isDirection(2) ? 1 : 0) - (isDirection(1) ? 1 : 0);
        if (dx == 0 && dy == 0) {
            // A grabbed box is let go once the key that dragged it is released.
            if (grabbed != null && dragged) {
                grab(null);
            }
            if (info[3] != 0) {
                setState((short) 0);
            }
            return;
        }
        byte dir = Sectors.sectorFromVector(dx, dy, 0);
        if (grabbed != null) {
            dragged = true;
            grabbed.handOver(this, Sectors.quantizeSlot(dir, (byte) 0));
            return;
        }
        if (dir != info[15]) {
            setDirection(dir);
        }
        if (info[3] != 1) {
            setState((short) 1);
        }
        tryMove(dir);
    }

    // A held key, or a key a script presses.
    private static boolean isDirection(int mask) {
        return KeyInput.isKeyHeld(mask) || KeyInput.isKeyPressed(mask);
    }

    // Fire: a puzzle slot while the slots wait for input, the fishing line, the selected NPC, or
    // else an attack.
    private void act() {
        if (pendingPuzzle != null && PuzzleStage2.showHint && pendingPuzzle.hitSlot()) {
            return;
        }
        if (FishingSpot.fishingActive) {
            FishingSpot.resolveCatch();
            return;
        }
        if (FishingSpot.biting) {
            FishingSpot.startFishing();
            return;
        }
        if (Game.selected != null && Game.selectedEntry instanceof QuestGiver
                && Geometry.contains(info[8], info[9], Game.selected.getBounds())) {
            Game.openQuestList((QuestGiver) Game.selectedEntry);
            return;
        }
        attackType = 0;
        battleTimer = 90;
        setState((short) 5);
    }

    // Every live creature that the attack rect meets on a hit frame takes the hit.
    public void attackTarget() {
        for (int i = 0; isHitFrame() && i < Game.actors.length; i++) {
            Actor a = Game.actors[i];
            // Not the companion, nor the quest giver, as the turret spares them too.
            if (a instanceof Creature && a != this && !(a instanceof FollowerUnit) && !(a instanceof QuestGiver)
                    && a.hasFlag(FLAG_ACTIVE)) {
                hitTarget((Creature) a);
            }
        }
        if (isAnimFinished()) {
            setState((short) 0);
        }
    }

    public boolean onHit(Creature attacker) {
        if (!super.onHit(attacker)) {
            return false;
        }
        battleTimer = 90;
        if (grabbed != null) {
            grab(null);
        }
        return true;
    }

    public boolean attackBullet(Bullet bullet) {
        battleTimer = 90;
        return super.attackBullet(bullet);
    }

    // A beaten player gets up again at full health where it fell.
    public void enterState() {
        if (isAnimFinished()) {
            stats[5] = stats[6];
            showMessage(0, "\u590d\u6d3b");
            setState((short) 0);
        }
    }

    public void heal(int amount) {
        stats[5] += amount;
        if (stats[5] > getMaxHp()) {
            stats[5] = getMaxHp();
        }
    }

    public int getMaxMp() {
        return stats[8] + stats[14];
    }

    /**
     * Starts a timed effect of the given kind (4 hp, 6 mp) and shows its value. Each running
     * effect raises effectLevel until they all run out.
     */
    public void addEffect(int value, String text, byte kind) {
        effectType = kind;
        effectLevel++;
        effectTimer = 300;
        showMessage(kind, text != null ? text : "+" + value);
    }

    public void addItem(Item item, boolean silent) {
        if (item == null) {
            return;
        }
        if (!silent) {
            showMessage(0, "\u83b7\u5f97" + item.getName());
        }
        // Consumables of one kind stack.
        if (item.getType() == 1) {
            for (int i = 0; i < items.size(); i++) {
                Item held = (Item) items.elementAt(i);
                if (held.getType() == 1 && held.getIndex() == item.getIndex()) {
                    held.setCount((short) (held.getCount() + item.getCount()));
                    item = null;
                    break;
                }
            }
        }
        if (item != null) {
            items.addElement(item);
        }
    }

    public void removeItem(Item item) {
        if (item.equipped) {
            item.setEquipped(this, false);
        }
        items.removeElement(item);
    }

    // Refused when the gold would pass GOLD_LIMIT.
    public boolean addGold(int amount) {
        if (stats[11] + amount > GOLD_LIMIT) {
            return false;
        }
        stats[11] += amount;
        return true;
    }

    // Equips the item in its slot, taking off what was there; an equipped item comes off.
    public void equip(Item item, short slot) {
        if (item.equipped) {
            item.setEquipped(this, false);
            equipment[slot] = null;
            return;
        }
        if (equipment[slot] != null) {
            equipment[slot].setEquipped(this, false);
        }
        item.setEquipped(this, true);
        equipment[slot] = item;
    }

    // Replaces the held type-2 item of row oldIndex with the row nextId.
    public void upgradeItem(short nextId, short oldIndex) {
        for (int i = 0; i < items.size(); i++) {
            Item held = (Item) items.elementAt(i);
            if (held.getType() == 2 && held.getIndex() == oldIndex) {
                items.setElementAt(Item.create((short) 2, nextId), i);
                return;
            }
        }
    }

    public void clearTargets() {
        target = null;
        if (follower != null) {
            follower.target = null;
        }
    }

    public void grab(DraggableUnit unit) {
        grabbed = unit;
        dragged = false;
        if (unit == null) {
            resetStepSize();
        }
    }

    // Moves the player's layer-2 mark to where a direct move put it.
    public void syncPosition() {
        syncMark();
    }

    /**
     * Plays key script `script` of the map (kay.bin) in place of the device keys, once at a time.
     */
    public void interact(Actor source, int script) {
        if (!GameData.hasLeader && KeyInput.kayData != null && script >= 0 && script < KeyInput.kayData.length) {
            GameData.hasLeader = true;
            KeyInput.queueScript(KeyInput.kayData[script]);
        }
    }

    // Thrown out of the source's area, exitTarget steps of the step size back the way it faces.
    public void takeExit(Actor source, int exitTarget) {
        short back = Sectors.flipIndex(Sectors.quantizeSlot((byte) info[15], (byte) 0));
        for (int i = 0; i < exitTarget; i++) {
            tryMove(back);
        }
    }

    public int getCenterX() {
        short[] b = getBounds();
        return (b[0] + b[2]) >> 1;
    }

    public int getCenterY() {
        short[] b = getBounds();
        return (b[1] + b[3]) >> 1;
    }

    // Health bar; while fishing, the line's tension with the catch window marked.
    public void paint(Graphics g) {
        super.paint(g);
        g.setColor(0xFF0000);
        g.fillRect(4, 4, 60 * Math.max(stats[5], 0) / Math.max(getMaxHp(), 1), 4);
        g.setColor(0xFFFFFF);
        g.drawRect(4, 4, 60, 4);
        if (FishingSpot.fishingActive) {
            int w = Game.screenWidth - 40;
            g.setColor(0x00FF00);
            g.fillRect(20 + w * FishingSpot.spotCenter / FishingSpot.maxTension, 20,
                    w * FishingSpot.spotSpan / FishingSpot.maxTension + 1, 8);
            g.setColor(0x3080FF);
            g.fillRect(20, 22, w * FishingSpot.tension / FishingSpot.maxTension, 4);
            g.setColor(0xFFFFFF);
            g.drawRect(20, 20, w, 8);
        }
    }
}
