import javax.microedition.lcdui.Graphics;

/**
 * A fighting unit. stats: [5] hp, [6] max hp, [13] its bonus, [15] base step, [16] step, [18]
 * attack, [19] defence, [20]/[21] their bonuses. update runs the combat states when MovingUnit
 * did not handle the state: 5 attack, 6 hurt, 7 block, 8 death.
 */
public abstract class Creature extends MovingUnit {

    private static final String[] ALERTS = {"", "!", "", "?", "..."};

    public Creature target;
    public byte attackType;
    public int variant;
    public int comboCount;
    public int alertState;
    public short attackDelay;
    public boolean[] sides = new boolean[4];
    public boolean frameReady;
    public boolean shielded;
    private boolean struck;
    private int struckFrame = -1;
    private String label;
    private int labelTimer;

    public Creature() {
        super();
    }

    // A map enemy faces the player until something else hits it.
    public void loadTiles() {
        super.loadTiles();
        setFlag(STATE_VULNERABLE);
        if (this instanceof TargetAction) {
            target = Game.player;
        }
    }

    public boolean update() {
        if (attackDelay > 0) {
            attackDelay--;
        }
        // A beaten creature dies once it is not playing its hurt action.
        if (isDead() && info[3] != 6 && info[3] != 8) {
            setState((short) 8);
        }
        if (super.update()) {
            return true;
        }
        switch (info[3]) {
            case 5:
                attackTarget();
                break;
            case 6:
                onFinish();
                break;
            case 7:
                defend();
                break;
            case 8:
                enterState();
                break;
            default:
                return false;
        }
        return true;
    }

    // State 5: the attack ends with its action.
    public void attackTarget() {
        if (isAnimFinished()) {
            setState((short) 0);
        }
    }

    // State 6: hurt. A dead creature goes on to state 8, a live one back to 0 after the action.
    public void onFinish() {
        if (isDead()) {
            setState((short) 8);
            return;
        }
        if (isAnimFinished()) {
            setState((short) 0);
        }
    }

    // State 7: block until the action ends.
    public void defend() {
        if (isAnimFinished()) {
            setState((short) 0);
        }
    }

    // State 8: death. The creature leaves the map once the action has played.
    public void enterState() {
        if (isAnimFinished()) {
            clearFlag(STATE_VULNERABLE);
            Game.removeActor(this);
            if (this instanceof XEnemy) {
                dropLoot();
            }
        }
    }

    /**
     * Rolls the drops of monster row stats[9]: each row is {kind, value, count, chance %}, kind 0
     * gear, 1 a consumable, 2 gold, and lands where the monster fell.
     */
    private void dropLoot() {
        if (stats[9] < 0 || stats[9] >= GameDataLoader.monsterDrops.length) {
            return;
        }
        short[][] drops = GameDataLoader.monsterDrops[stats[9]];
        for (int i = 0; i < drops.length; i++) {
            if (drops[i][3] > 0 && Geometry.chance(drops[i][3])) {
                DroppedItem item = DroppedItem.spawn((byte) drops[i][0], drops[i][1], drops[i][2]);
                if (item != null) {
                    item.setPosition(info[8], info[9]);
                }
            }
        }
    }

    public boolean isDead() {
        return stats[5] <= 0;
    }

    /**
     * Takes a melee hit: damage is the attacker's power less this defence, at least 1. Returns
     * whether the hit was taken.
     */
    public boolean onHit(Creature attacker) {
        return takeDamage(attacker.getPower(), attacker);
    }

    public boolean attackBullet(Bullet bullet) {
        return takeDamage(bullet.info[7], bullet.owner);
    }

    private boolean takeDamage(int power, Creature from) {
        if (shielded || blocking || info[3] == 8 || isDead()) {
            return false;
        }
        comboCount = info[3] == 6 ? comboCount + 1 : 0;
        int damage = power - stats[19] - stats[21];
        if (damage < 1) {
            damage = 1;
        }
        stats[5] -= damage;
        if (from != null && from != this) {
            target = from;
            variant = from.attackType % 3;
        }
        showMessage(0, "-" + damage);
        setState((short) 6);
        return true;
    }

    // Hits the victim when the attack rect of the current frame meets its body.
    public void hitTarget(Creature victim) {
        if (victim == null || victim == this) {
            return;
        }
        RenderResult r = currentAnimation();
        short[] reach = r == null ? null : r.getRect((byte) 2, info[7], frameState[0]);
        if (reach == null || reach[0] == reach[2] || reach[1] == reach[3]) {
            return;
        }
        Geometry.translate(reach, info[8], info[9]);
        if (Geometry.intersects(reach, victim.getBounds()) && victim.onHit(this)) {
            target = victim;
        }
    }

    public boolean isHitFrame() {
        RenderResult r = currentAnimation();
        return r != null && frameState[1] == 0 && r.isHitFrame(info[7], frameState[0]);
    }

    public boolean isShootFrame() {
        RenderResult r = currentAnimation();
        return r != null && frameState[1] == 0 && r.isShootFrame(info[7], frameState[0]);
    }

    public short[] getHitPoint() {
        return new short[]{info[8], info[9]};
    }

    // Shots leave from the body, 18 px above the feet.
    public short[] getShootPoint() {
        return new short[]{info[8], (short) (info[9] - 18)};
    }

    public int getPower() {
        return stats[18] + stats[20];
    }

    public int getMaxHp() {
        return stats[6] + stats[13];
    }

    public int getSpeed() {
        return stats[16];
    }

    public boolean isReady() {
        return frameReady && !isDead();
    }

    // The blast of a firing unit is out on its hit frames.
    public boolean isAwake() {
        return isHitFrame();
    }

    public boolean isBusy() {
        return info[3] == 6 || info[3] == 8;
    }

    /**
     * Notes whether the attack has just come to a hit frame; isDone reports it. Each hit frame
     * counts once, however many ticks it lasts or skips.
     */
    public void tick() {
        RenderResult r = currentAnimation();
        boolean hit = r != null && r.isHitFrame(info[7], frameState[0]);
        struck = hit && frameState[0] != struckFrame;
        struckFrame = hit ? frameState[0] : -1;
    }

    public boolean isDone() {
        return struck;
    }

    public boolean isInState(short state) {
        return info[3] == state;
    }

    // Knocked back along the hurt action's move, away from the facing.
    public void pursue() {
        RenderResult r = currentAnimation();
        if (r == null) {
            return;
        }
        int step = stats[16];
        stats[16] = r.frameMove(info[7], frameState[0]);
        if (stats[16] > 0) {
            tryMove(Sectors.flipIndex(info[15]));
        }
        stats[16] = step;
    }

    // The next axis direction clockwise: left, up, right, down.
    public int getNextDirection() {
        switch (info[15]) {
            case 0:
                return 2;
            case 2:
                return 1;
            case 1:
                return 3;
            default:
                return 0;
        }
    }

    public int getGoal() {
        return info[15];
    }

    public int pickDir() {
        return info[15];
    }

    public int homeDir() {
        int d = directionTo(targetX, targetY, 0);
        return d == 15 ? info[15] : d;
    }

    public void setDir(short dir) {
        info[15] = dir;
    }

    public void turnTo(int dir) {
        setDirection((short) dir);
    }

    // One step toward the point in eight directions, facing the nearest of the four.
    public void moveTowards(short x, short y) {
        int d = directionTo(x, y, 1);
        if (d != 15) {
            byte facing = Sectors.quantizeSlot((byte) d, (byte) 0);
            if (facing != info[15]) {
                setDirection(facing);
            }
            tryMove(d);
        }
    }

    // Turns to face the target.
    public void refresh() {
        if (target != null) {
            setDirection(directionTo(target, 0));
        }
    }

    public void setAlert(int alert) {
        alertState = alert;
    }

    // Floating text over the creature for two seconds.
    public void showMessage(int kind, String text) {
        label = text;
        labelTimer = 30;
    }

    public void paint(Graphics g) {
        int x = info[8] - Game.camera.getX();
        int y = info[9] - Game.camera.getY() - 24;
        if (alertState > 0 && alertState < ALERTS.length) {
            Geometry.drawText(g, ALERTS[alertState], x, y - 12, 33, 0xFFFF00, 0);
        }
        if (label != null && labelTimer > 0) {
            labelTimer--;
            Geometry.drawText(g, label, x, y - (30 - labelTimer) / 2, 33, 0xFFFFFF, 0);
        }
    }
}
