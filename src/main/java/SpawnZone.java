/*
 * Runs a trigger area that, once the player overlaps it, narrows the camera to its bounds, drives
 * the actors registered in its slots and ends itself on a configured condition. update activates
 * the zone on overlap. By the mode in stats[15] it then spawns waves of copies of the slot actors,
 * spawns single copies on a cooldown, or follows its Follower anchor, and finally calls tick to
 * test the end condition in stats[16]. activate and deactivate set the configured global flags,
 * link or unlink the slot actors and the player, and switch the camera limits between this zone
 * and the shared default bounds through syncBounds. canPass tells movement code whether an actor
 * may leave the active zone.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpawnZone extends Actor {

    ///////////////////////////////////////////////////////////////////////
    // Custom properties mapping:
    // custom[15] = props[16] -> zone mode: 2/3 spawn waves (3 at random spots), 4 follows the anchor, 5 spawns single units
    // custom[16] = props[17] -> deactivation condition (0..5, see tick())
    // custom[17] = props[18] -> global flag (condition 3) or seconds (condition 4)
    // custom[18] = props[19] -> id of the linked actor (condition 1)
    // custom[19] = props[20] -> global flag set when the zone activates
    // custom[20] = props[21] -> global flag set when the zone deactivates
    // custom[21] = props[26] -> pass mode, see canPass(); 4: free movement
    // custom[22] = props[27] -> global counter increased when the zone turns off
    // custom[23] = Game.mapId
    // custom[24] = props[28] -> unit count
    // custom[25] = props[29] -> spawn interval / wave count
    // custom[26] = props[30] -> units per wave once the wave count is reached
    // custom[27] = props[31] -> extra waves before deactivation
    ///////////////////////////////////////////////////////////////////////

    public byte[] visibleSides = new byte[4];

    /**
     * Camera limits last computed by syncBounds, in left, up, right, down order; canPass tests
     * movement against this array, not against the live zone.
     */
    private short[] bounds = new short[4];
    /**
     * Shared by every zone and written only by setDefaultBounds; it is used wherever a side is
     * hidden or no zone is current.
     */
    private static short[] defaultBounds = new short[4];

    /**
     * Ten ids, with -1 marking a free slot. Spawning modes copy these actors as templates, and
     * other modes link them to the zone.
     */
    private short[] slotIds;        //an array of actor ids
    private int slotCount = 0;

    private int ticks;

    public boolean active = false;

    private short spawnTimer = 0;
    private Vector children = null;
    public static SpawnZone current;
    public Follower anchor = null;
    /**
     * Being static, this one countdown serves every zone, and deactivate leaves it as it is.
     */
    private static short spawnCooldown = 100;  // frames until the next single spawn

    public final void loadTiles() {
        stats = new int[28];

        super.loadTiles();

        stats[15] = info[16];
        stats[16] = info[17];
        stats[17] = info[18];
        stats[18] = info[19];
        stats[19] = info[20];
        stats[21] = info[26];
        stats[20] = info[21];
        stats[22] = info[27];

        visibleSides[0] = (byte) info[24];
        visibleSides[1] = (byte) info[25];
        visibleSides[2] = (byte) info[22];
        visibleSides[3] = (byte) info[23];

        stats[24] = info[28];
        stats[25] = info[29];
        stats[26] = info[30];
        stats[27] = info[31];

        // The array survives later loads, but every load empties all ten slots, so slots must be
        // added again after loading.
        if (slotIds == null) {
            slotIds = new short[10];
        }
        for (int i = 0; i < slotIds.length; i++) {
            slotIds[i] = -1;
        }

        stats[23] = Game.mapId;

        ticks = 0;
    }

    public final boolean update() {

        if (!active && intersects(Game.player)) {
            activate();
            Game.player.zone = this;
        }
        // Nothing spawns, follows or ends before the zone is active.
        if (!active) {
            return true;
        }
        if (stats[15] == 2 || stats[15] == 3) {
            spawnWave();
        }
        if (stats[15] == 5) {
            spawnUnit();
        }
        if (stats[15] == 4) {  //attach to target and follow
            // deactivate clears player.zone, and activating another zone replaces it, so a
            // following zone removes itself here. Unlike deactivate, this path raises the counter
            // in stats[22] but not the end flag in stats[20].
            if (Game.player.zone != this) {
                clearFlag(Actor.FLAG_ACTIVE);
                if (stats[22] >= 0) {
                    Engine.globals[stats[22]]++;
                }
                return false;
            }
            if (anchor != null) {
                // moveBy gets the offset before the position is copied: an anchor at (120, 40) and
                // a zone at (100, 40) give moveBy(20, 0).
                moveBy(anchor.info[8]-info[8], anchor.info[9]-info[9]);
                info[8] = anchor.info[8];
                info[9] = anchor.info[9];
            }
            syncBounds(this);
        }

        // tick runs after spawning, so a wave spawned in this update already counts toward
        // conditions 2 and 5.
        tick();

        return true;
    }

    public final void syncBounds(SpawnZone area) {
        if (area != current) {
            current = area;
        }

        short[] bounds;
        byte[] visibleSides;
        // With no current zone, all four edges come from defaultBounds. Otherwise visibleSides {1,
        // 0, 1, 1} keeps the zone's left, top and bottom edges and takes the right edge from
        // defaultBounds.
        if (current == null) {
            bounds = defaultBounds;
            visibleSides = new byte[]{1, 1, 1, 1};
        } else {
            bounds = area.getBounds();
            visibleSides = area.visibleSides;
        }

        short left = visibleSides[0] == 1 ? bounds[0] : defaultBounds[0];
        short up = visibleSides[2] == 1 ? bounds[1] : defaultBounds[1];
        short right = visibleSides[1] == 1 ? bounds[2] : defaultBounds[2];
        short down = visibleSides[3] == 1 ? bounds[3] : defaultBounds[3];

        this.bounds[0] = left;
        this.bounds[1] = up;
        this.bounds[2] = right;
        this.bounds[3] = down;
        // The limits are always stored in this zone's own array, even when area is another zone or
        // null, so after deactivate that array holds the defaults.
        Game.camera.setLimits(this.bounds, false);
    }

    private void activate() {
        active = true;
        ticks = 0;
        // A negative index means no flag; the same holds for the other global indices below.
        if (stats[19] >= 0) {
            Engine.globals[stats[19]] = 1;
        }

        syncBounds(this);

        for (int i = 0; i < slotIds.length; i++) {
            if (slotIds[i] !=-1) {
                TargetAction chi = (TargetAction)Game.findActor(slotIds[i]);
                chi.zone = this;
                // Spawning modes hide and stop the slot actors, which then serve only as templates
                // for copies; any other mode only marks them linked.
                if (stats[15] == 2 || stats[15] == 3 || stats[15] == 5) {
                    chi.clearFlag(Actor.FLAG_LINKED);
                    chi.clearFlag(Actor.FLAG_ACTIVE);
                    chi.clearFlag(Actor.FLAG_VISIBLE);
                } else {
                    chi.setFlag(Actor.FLAG_LINKED);
                }
            }
        }
    }

    private void deactivate() {
        clearFlag(Actor.FLAG_ACTIVE);
        clearFlag(Actor.FLAG_VISIBLE);

        if (stats[20] >= 0) {
            Engine.globals[stats[20]] = 1;
        }
        if (stats[22] >= 0) {
            Engine.globals[stats[22]]++;
        }
        // Passing null clears current and restores the default camera limits.
        syncBounds((SpawnZone)null);
        if (stats[15] == 1 && current == this) {
            //reset
            current = null;
        }

        //unlink all this zone's attached actors
        for (int i = 0; i < slotIds.length; i++) {
            if (slotIds[i]!=-1) {
                TargetAction a = (TargetAction)Game.findActor(slotIds[i]);
                if (a == null) {
                    continue;
                }
                a.zone = null;
                a.clearFlag(Actor.FLAG_LINKED);
            }
        }

        // Clearing player.zone also ends any mode-4 zone on its next update.
        Game.player.zone = null;

        // Dropping the spawn state makes a later activation start again from the first wave, with
        // no tracked copies.
        spawnTimer = 0;
        slotCount = 0;
        children = null;
        active = false;
    }

    public final short[] getBounds() {
        return getZone();
    }

    public static final void setDefaultBounds(int startX, int startY, int width, int height) {
        // Stores left, top, right and bottom: startX 16 with width 320 gives a right edge of 336.
        // Each value is cast to short.
        defaultBounds[0] = (short)startX;
        defaultBounds[1] = (short)startY;
        defaultBounds[2] = (short)(startX + width);
        defaultBounds[3] = (short)(startY + height);
    }

    //each slot holds a unique child actor id
    public final boolean addSlot(Actor child) {
        // Takes the first free slot, but stops if the child's id (info[1]) is already stored
        // anywhere. With {5, -1, 7, ...}, adding 9 lands in slot 1 and adding 7 returns false; a
        // full array also returns false.
        int correctSlot = -1;
        for (int i = 0; i < slotIds.length; i++) {
            if (slotIds[i] == -1 && correctSlot == -1) {
                correctSlot = i;
            }
            if (slotIds[i] != -1 && slotIds[i] == child.info[1]) {
                correctSlot = -1;
                break;
            }
        }
        if (correctSlot == -1) {
            return false;
        }
        slotIds[correctSlot] = child.info[1];
        slotCount++;
        return true;
    }

    private void spawnUnit() {
        if (children == null) {
            children = new Vector();
        }

        int i = children.size();

        for (int c = 0; c < i; c++) {
            Actor act = (Actor)children.elementAt(c);
            if (act.hasFlag(Actor.STATE_DEAD)) {
                children.removeElement(act);
                i--;
                continue;
            }
        }

        // Spawning and the countdown happen only while fewer than stats[24] copies live. With
        // stats[25] at 30, a spawn is followed by 30 updates of countdown and the next spawn on
        // the 31st; a failed copy still resets the cooldown.
        if (i < stats[24]) {
            if (spawnCooldown <= 0) {
                // The slot is drawn with Geometry.random(stats[24]), so the unit count also
                // decides which slots are used.
                Actor template = Game.findActor(slotIds[Geometry.random(stats[24])]);

                Actor copy = Game.createActor(template);
                if (copy != null) {
                    copy.setFlag(Actor.FLAG_ACTIVE);
                    copy.setFlag(Actor.FLAG_VISIBLE);

                    if (copy instanceof TargetAction) {
                        ((TargetAction)copy).startAction();
                    }

                    children.addElement(copy);
                }
                spawnCooldown = (short) stats[25];
            } else {
                spawnCooldown--;
            }
        }
    }


    private void spawnWave() {
        if (children == null) {
            children = new Vector();
        }

        int i = children.size();
        // While any copies remain, the dead are pruned and no wave spawns; the next wave appears
        // on the first update that finds the list empty.
        if (i > 0) {
            for (int c = 0; c < i; c++) {
                Actor act = (Actor)children.elementAt(c);
                if (act.hasFlag(Actor.STATE_DEAD)) {
                    children.removeElement(act);
                    i--;
                    continue;
                }
            }
            return;  //wait for the wave to die before another spawns
        }

        // Waves hold stats[24] copies until stats[25] waves have spawned, then stats[26], capped
        // at ten. With 3, 2 and 5, waves one and two have 3 copies and later waves have 5.
        int length = spawnTimer >= stats[25]? stats[26] : stats[24];
        if (length > slotIds.length) {
            length = slotIds.length;
        }

        for (int c = 0; c < length; c++) {
            // Copies come from the first length slots in order; a slot whose copy fails is
            // skipped, making the wave smaller, yet spawnTimer still counts the wave.
            Actor def = Game.findActor(slotIds[c]);

            Actor n = Game.createActor(def);
            if (n == null) {
                continue;
            }
            n.setFlag(Actor.FLAG_ACTIVE);
            n.setFlag(Actor.FLAG_VISIBLE);

            if (stats[15] == 3) {
                short[] bnds = getZone();
                n.info[8] = (short) Geometry.randomInRange(bnds[0], bnds[2]);
                n.info[9] = (short) Geometry.randomInRange(bnds[1], bnds[3]);
            }

            if (n instanceof TargetAction) {
                ((TargetAction)n).startAction();
            }

            children.addElement(n);
        }

        spawnTimer++;
    }

    public final void tick() {
        ticks++;

        boolean deactivate = false;

        switch (stats[16]) {
            case 0:
            {
                deactivate = !intersects(Game.player);
                break;
            }
            case 1:  //linked actor is dead or finished
            {
                // With no linked id, or if the actor can't be found, the zone ends at once.
                // Otherwise it ends when the actor is dead or its TargetAction finished flag is
                // set.
                if (stats[18] <= -1) {
                    deactivate = true;
                    break;
                }

                Actor act = Game.findActor(stats[18]);
                if (act == null) {
                    deactivate = true;
                    break;
                }

                if (act.hasFlag(Actor.STATE_DEAD) || ((TargetAction)act).finished) {
                    deactivate = true;
                    break;
                }
                break;
            }
            case 2: //all slot actors are dead
            {
                deactivate = true;
                for (int i = 0; i < slotIds.length; i++) {
                    if (slotIds[i] == -1) continue;
                    TargetAction s = (TargetAction)Game.findActor(slotIds[i]);
                    if (!s.hasFlag(Actor.STATE_DEAD)) {
                        deactivate = false;
                        break;
                    }
                }
                // In the wave modes the slot check is overridden: with stats[25] at 2 and
                // stats[27] at 1, the zone ends right after the third wave spawns.
                if (stats[15] == 2 || stats[15] == 3) {
                    deactivate = (spawnTimer >= (stats[25] + stats[27]));
                }

                break;
            }
            case 3: //global flag raised
            {
                if (stats[17] > -1 && Engine.globals[stats[17]] > 0) {
                    deactivate = true;
                    // The flag is consumed, so it must be raised again to end a later activation.
                    Engine.globals[stats[17]] = 0;
                }
                break;
            }
            case 4: //elapsed time
            {
                // With stats[17] at 4, the zone ends on the 60th update after activation; modes
                // other than 2 and 3 never end under condition 5 below.
                int m = ticks/15;
                if (m >= stats[17]) {
                    deactivate = true;
                }
                break;
            }
            case 5: //wave count reached
            {
                if (stats[15] == 2 || stats[15] == 3) {
                    deactivate = (spawnTimer >= (stats[25] + stats[27]));
                }
                break;
            }
            default:
                break;
        }

        if (deactivate) {
            deactivate();
        }
    }

    public final boolean canPass(Actor a, int nextX, int nextY) {
        // An inactive zone and pass mode 4 never block.
        if (!active) {
            return true;
        }
        //mode 4 allows free movement
        if (stats[21] == 4) {
            return true;
        }
        // Only actors already inside the limits are checked, so entering from outside is never
        // blocked.
        if (Geometry.contains(a.info[8], a.info[9], bounds[0], bounds[1], bounds[2], bounds[3])) {
            //current position is inside this area, now check if the next is still inside
            int tileX = a.info[8], tileY = a.info[9];

            // The probe point moves lookAhead units along info[15]: 0 is left, 1 right, 2 up and 3
            // down. Facing 1 with lookAhead 8, an actor at (50, 20) is tested at (58, 20).
            int lookAhead = a.stats[16];

            switch (a.info[15]) {
                case 0:
                {
                    tileX -= lookAhead; break;

                }
                case 1:
                {
                    tileX += lookAhead; break;
                }
                case 2:
                {
                    tileY -= lookAhead; break;
                }
                case 3:
                {
                    tileY += lookAhead; break;
                }
            }

            // When overrideX or overrideY is not -1, the passed nextX or nextY replaces that
            // coordinate of the probe.
            if (overrideX != -1) {
                tileX = nextX;
            }
            if (overrideY != -1) {
                tileY = nextY;
            }

            if (!Geometry.contains(tileX, tileY, bounds[0], bounds[1], bounds[2], bounds[3])) {

                // Stage actors are blocked from leaving whatever the pass mode below.
                if (a instanceof Stage) {
                    return false;
                }

                // Mode 0 blocks only Stage actors and mode 3 blocks every actor. Mode 1 blocks a
                // TargetAction whose stats[41] holds this zone's id, and mode 2 also needs its
                // stats[37] to be 1 with the id in stats[40]. Any other value lets the actor out.
                if (stats[21] == 0) {
                    if (a instanceof Stage) {
                        return false;
                    }
                } else if (stats[21] == 3) {
                    return false;
                } else if (stats[21] == 1) {
                    if (a instanceof TargetAction && a.stats[41] == info[1]) {
                        return false;
                    }
                } else if (stats[21] == 2) {
                    if (a instanceof TargetAction && a.stats[37] == 1 && a.stats[40] == info[1]) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public final RenderResult render(Graphics g, int screenX, int screenY) {
        return super.render(g, screenX, screenY);
    }

    
    public static final void reset() {
        current = null;
    }
}
