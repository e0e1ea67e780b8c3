/*
 * Scene actor that draws a direction marker toward itself when a tracked quest is in one of up to
 * five configured states and its isInView check against the player fails. loadTiles copies the
 * slot pairs and a quest id from info and registers that quest with a linked QuestGiver. update
 * recomputes the trigger each frame, and paint uses it to place a clamped marker icon.
 */
import javax.microedition.lcdui.Graphics;

public final class HintScene extends Actor {

    static {
        String[] labels = new String[2];
        labels[0] = "\u8ddf\u6211\u6765";
        labels[1] = "\u56de\u590d\u4efb\u52a1";
    }

    /**
     * Recomputed on every update; paint draws only while it is true.
     */
    private boolean triggered = false;

    /**
     * Quest ids checked by update. A negative id disables its slot.
     */
    private short[] slotIds = new short[5];

    /**
     * State each slot's quest must be in, as returned by QuestManager.getQuestState.
     */
    private short[] slotValues = new short[5];

    // The hint's own marker, apart from the one Actor.marker shares among TargetActions.
    Marker marker;

    /**
     * stats is replaced before super.loadTiles runs so that indexes 15 and 16 exist for the writes
     * below. info slots 16 to 25 fill the five id/value pairs in order, info[26] is the quest id
     * and info[27] the actor id. When that actor is a QuestGiver, the quest id, cast to a byte, is
     * added to it.
     */
    public final void loadTiles() {
        this.stats = new int[17];
        super.loadTiles();
        this.slotIds[0] = this.info[16];
        this.slotValues[0] = this.info[17];
        this.slotIds[1] = this.info[18];
        this.slotValues[1] = this.info[19];
        this.slotIds[2] = this.info[20];
        this.slotValues[2] = this.info[21];
        this.slotIds[3] = this.info[22];
        this.slotValues[3] = this.info[23];
        this.slotIds[4] = this.info[24];
        this.slotValues[4] = this.info[25];
        this.stats[15] = this.info[26];
        this.stats[16] = this.info[27];
        Actor actor;
        if ((actor = Game.findActor(this.stats[16])) instanceof QuestGiver) ((QuestGiver) actor).addQuest((byte) this.stats[15]);
    }

    /**
     * Stops at the first slot whose quest state equals its value. Example: slotIds[0] = 3 and
     * slotValues[0] = 2 set triggered while quest 3's active reward has status 2. Always returns
     * true.
     */
    public final boolean update() {
        this.triggered = false;
        for (int idx = 0; idx < this.slotIds.length; idx++) if (this.slotIds[idx] >= 0 && this.slotValues[idx] == QuestManager.getQuestState(this.slotIds[idx])) {
            this.triggered = true;
            if (this.slotValues[idx] >= 2 && this.slotValues[idx] < 99 || this.slotValues[idx] != 99) break;
            break;
        }
        return true;
    }

    public final void paint(Graphics graphics) {
        if (this.triggered && !this.isInView(Game.player)) {
            if (marker == null) marker = new Marker();
            marker.state = 1;
            // The player's direction to this actor selects one of eight icons. State 1 and frame
            // -1 are set before each draw.
            byte side = Game.player.directionTo(this, 1);
            marker.icon = this.hintIconFor(side);
            marker.frame = -1;
            int[] pos = this.hintPosition(side);
            marker.draw(graphics, pos[0], pos[1]);
            marker.update();
            int index = 0;
            return;
        }
    }

    // Screen position of the hint, clamped to stay inside the visible area.
    private int[] hintPosition(byte side) {
        int[] pos;
        (pos = new int[2])[0] = this.info[8] - Game.camera.getX();
        pos[1] = this.info[9] - Game.camera.getY();
        int count = 0;
        // An x off either side snaps to 15 pixels from the nearer edge; an on-screen x is kept.
        if (pos[0] < 0) {
            pos[0] = 15;
        } else if (pos[0] > Game.screenWidth) {
            pos[0] = Game.screenWidth - 15;
        }
        int offset = 0;
        // y is clamped into 80 to screenHeight - 80. On a 320-high screen, y = 300 becomes 240 and
        // y = 10 becomes 80.
        if (pos[1] < 80) {
            pos[1] = 80;
        } else if (pos[1] > Game.screenHeight - 80) {
            pos[1] = Game.screenHeight - 80;
        }
        return pos;
    }

    /**
     * Maps direction codes 0 to 7 to icon numbers; any other value gives 0.
     */
    private int hintIconFor(byte side) {
        switch (side) {
            case 0:
                return 12;
            case 1:
                return 18;
            case 2:
                return 14;
            case 3:
                return 17;
            case 4:
                return 13;
            case 5:
                return 15;
            case 6:
                return 19;
            case 7:
                return 16;
            default:
                return 0;
        }
    }
}
