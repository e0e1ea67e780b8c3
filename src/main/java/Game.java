import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The canvas, the game loop and the static world. gameState 0 lets ExitScreen draw (logo, logo
 * animation, exit dialog), 1 loads the data and the map, 4 plays.
 */
public class Game extends Canvas implements Runnable {

    public static final byte SCREEN = 0;
    public static final byte LOAD = 1;
    public static final byte PLAY = 4;
    public static final String SAVE_STORE = "StarCraft_RMS_GAME";
    private static final int FRAME_MS = 66;

    /**
     * Per actor type (info[0]): 0 Stage, 1 XEnemy, 2 Enemy, 3 ShooterEnemy, 4 PuzzleStage, 5
     * QuestGiver, 6 DroppedItem, 7 FollowerUnit, 8 Tower, 9 Turret, 10 DraggableUnit, 11 Mover, 12
     * FishingSpot, 13 Follower, 14 HintScene, 15 PatrolEnemy, 16 PuzzleStage2, 17 SaveGameTrigger,
     * 18 Selector, 19 SpawnZone, 20 Sentinel. spriteIds gives the sprite a type spawns with, bit 0
     * of monsterFlags lets bullets hit the type, and objectTypes marks type 98 for appearance
     * condition 1.
     */
    public static final short[] spriteIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 13, 14, 15, 16, 13, 13, 17};
    public static final byte[] monsterFlags = {0, 1, 1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
    public static final byte[] objectTypes = {0, 98, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static Game instance;
    public static Stage player;
    public static Stage[] heroes = new Stage[1];
    // An id is a slot and marks map layer 2 as a byte, so 127 slots at most.
    public static Actor[] actors = new Actor[127];
    public static int[] actorIds = new int[127];
    public static int actorCount;
    public static Camera camera = new Camera();
    public static MapData map;
    public static int mapId;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int centerX = 120;
    public static int centerY = 160;
    public static byte gameState = SCREEN;
    public static boolean running;
    public static boolean paused;
    public static long timer;
    // Play frames so far.
    public static long frameCount;
    public static Actor selected;
    public static Object selectedEntry;
    public static int selectionCursor = -1;
    public static boolean[] slotUsed = new boolean[1];
    private static Actor[] drawOrder = new Actor[127];

    // Device keys held, by normalised key code + 8, and keys tapped since the last frame, so that
    // a tap shorter than a frame still counts.
    private static boolean[] keysDown = new boolean[72];
    private static int keysTapped;
    // The held keys' mask at the last poll.
    private static int keysHeld;
    // Keys held through a KeyInput.reset(): neither pressed nor held until pressed anew.
    private static int keysIgnored;

    // The logo's images load here, before the canvas is first shown.
    public Game() {
        setFullScreenMode(true);
        instance = this;
        gameState = SCREEN;
        ExitScreen.setState(0, LOAD);
    }

    protected void sizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        centerX = w >> 1;
        centerY = h >> 1;
    }

    public static int normalize(int keyCode) {
        if (keyCode <= -1 && keyCode >= -7) {
            return -keyCode;
        }
        return keyCode == -8 ? -1 : keyCode;
    }

    protected void keyPressed(int keyCode) {
        int code = normalize(keyCode) + 8;
        synchronized (Game.class) {
            if (code >= 0 && code < keysDown.length) {
                keysDown[code] = true;
            }
            keysTapped |= KeyInput.getKeyMask(code - 8);
        }
    }

    protected void keyReleased(int keyCode) {
        int code = normalize(keyCode) + 8;
        synchronized (Game.class) {
            if (code >= 0 && code < keysDown.length) {
                keysDown[code] = false;
            }
        }
    }

    /**
     * The one KeyInput.update of a frame, on the keys held now and those tapped since the last
     * frame. While a key script plays, getKeyMask maps the device keys to nothing.
     */
    static void pollKeys() {
        synchronized (Game.class) {
            // Only KeyInput.reset() zeroes the keys set at the last poll.
            if (KeyInput.currentKeys == 0) {
                keysIgnored |= keysHeld;
            }
            keysHeld = 0;
            for (int i = 0; i < keysDown.length; i++) {
                if (keysDown[i]) {
                    keysHeld |= KeyInput.getKeyMask(i - 8);
                }
            }
            keysIgnored &= keysHeld & ~keysTapped;
            KeyInput.currentKeys = keysHeld & ~keysIgnored | keysTapped;
            keysTapped = 0;
            KeyInput.update();
        }
    }

    public void start() {
        running = true;
        sizeChanged(getWidth(), getHeight());
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            frame();
            repaint();
            serviceRepaints();
            long rest = FRAME_MS - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static void frame() {
        switch (gameState) {
            case SCREEN:
                Engine.pollFrame();
                break;
            case LOAD:
                load();
                setState(PLAY);
                break;
            case PLAY:
                play();
                break;
        }
    }

    public static void setState(byte state) {
        gameState = state;
    }

    public static void quit() {
        running = false;
        if (CMIDlet.instance != null) {
            CMIDlet.instance.notifyDestroyed();
        }
    }

    /**
     * Reads gameData.bin, qtr.bin, the sprites and map 0, then resumes save slot 1 when it is
     * used.
     */
    public static void load() {
        GameDataLoader.loadGameData();
        QuestManager.loadQuestVars();
        Sprites.load();
        Bullet.initPool();
        loadMap(0);
        slotUsed[0] = loadGame(SAVE_STORE, 1);
    }

    public static void play() {
        timer += FRAME_MS;
        frameCount++;
        if (QuestManager.questPending) {
            QuestManager.processQuest();
            return;
        }
        Engine.pollFrame();
        if (Dialog.open) {
            Dialog.update();
            return;
        }
        if (KeyInput.isKeyPressed(8192)) {
            KeyInput.reset();
            gameState = SCREEN;
            ExitScreen.setState(3, PLAY);
            return;
        }
        paused = GameData.hasLeader;
        if (selected != null && !Geometry.contains(player.info[8], player.info[9], selected.getBounds())) {
            selected = null;
            selectedEntry = null;
        }
        collectIds();
        FishingSpot.biting = false;
        // The player moves last, so that actors which take a key press clear it first.
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[actorIds[i]];
            if (a != null && a != player && isLive(a)) {
                a.animate();
                a.update();
            }
        }
        player.animate();
        player.update();
        Bullet.updateAll();
        camera.update();
        if (KeyInput.isKeyPressed(4096)) {
            openItemList();
        }
    }

    private static boolean isLive(Actor a) {
        return a.hasFlag(Actor.FLAG_ACTIVE) || a.hasFlag(Actor.FLAG_VISIBLE);
    }

    private static boolean isDrawn(Actor a) {
        return a.hasFlag(Actor.FLAG_VISIBLE) && !(a instanceof TargetAction && !((TargetAction) a).finished);
    }

    // Rebuilds the list of used slots, the player's aside: it is updated and struck on its own.
    static void collectIds() {
        actorCount = 0;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null && actors[i] != player) {
                actorIds[actorCount++] = i;
            }
        }
    }

    protected void paint(Graphics g) {
        if (gameState == SCREEN) {
            ExitScreen.render(g);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (gameState != PLAY || map == null) {
            return;
        }
        int cx = camera.getX();
        int cy = camera.getY();
        map.draw(g, cx, cy, screenWidth, screenHeight);
        Actor[] order = drawOrder;
        int n = 0;
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            if (a != null && isDrawn(a)) {
                // By draw layer, then by y, so lower actors stand in front.
                int j = n++;
                while (j > 0 && (order[j - 1].info[4] > a.info[4]
                        || order[j - 1].info[4] == a.info[4] && order[j - 1].info[9] > a.info[9])) {
                    order[j] = order[j - 1];
                    j--;
                }
                order[j] = a;
            }
        }
        for (int i = 0; i < n; i++) {
            order[i].render(g, order[i].info[8] - cx, order[i].info[9] - cy);
        }
        for (int i = 0; i < Bullet.pool.length; i++) {
            if (Bullet.pool[i] != null && Bullet.pool[i].info[9] >= 0) {
                Bullet.pool[i].draw(g, Bullet.pool[i].info[3] - cx, Bullet.pool[i].info[4] - cy);
            }
        }
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null && isLive(actors[i])) {
                actors[i].paint(g);
            }
        }
        QuestManager.drawQuestMessage(g);
        Dialog.paint(g);
        if (QuestManager.questPending) {
            QuestManager.drawQuest(g);
        }
    }

    public static int findFreeSlot() {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == null) {
                return i;
            }
        }
        return -1;
    }

    public static Actor findActor(int id) {
        return id >= 0 && id < actors.length ? actors[id] : null;
    }

    /**
     * Makes the actor a map record describes: info[5] is the constructor argument of the classes
     * that take one.
     */
    public static Actor newActor(short[] info) {
        Actor a;
        switch (info[0]) {
            case 0: a = new Stage(); break;
            case 1: a = new XEnemy(); break;
            case 2: a = new Enemy(); break;
            case 3: a = new ShooterEnemy(); break;
            case 4: a = new PuzzleStage(); break;
            case 5: a = new QuestGiver(); break;
            case 6: a = new DroppedItem(); break;
            case 7: a = new FollowerUnit(); break;
            case 8: a = new Tower(info[5]); break;
            case 9: a = new Turret(); break;
            case 10: a = new DraggableUnit(); break;
            case 11: a = new Mover(); break;
            case 12: a = new FishingSpot((byte) info[5]); break;
            case 13: a = new Follower(); break;
            case 14: a = new HintScene(); break;
            case 15: a = new PatrolEnemy(); break;
            case 16: a = new PuzzleStage2(); break;
            case 17: a = new SaveGameTrigger(); break;
            case 18: a = new Selector(info[5]); break;
            case 19: a = new SpawnZone(); break;
            default: a = new Sentinel(); break;
        }
        a.info = info;
        return a;
    }

    // Places the actor in slot info[1] and starts it.
    private static void register(Actor a) {
        actors[a.info[1]] = a;
        a.loadTiles();
        a.updateFrame();
    }

    // A live copy of the template, of the same class, in a free slot whose number is its id.
    public static Actor createActor(Actor template) {
        int slot = findFreeSlot();
        if (template == null || slot < 0) {
            return null;
        }
        short[] info = new short[template.info.length];
        System.arraycopy(template.info, 0, info, 0, info.length);
        info[1] = (short) slot;
        Actor a = newActor(info);
        register(a);
        return a;
    }

    // Takes the actor off the map: its slot, its layer-2 mark and its flags.
    public static void removeActor(Actor a) {
        a.setFlag(Actor.STATE_DEAD | Actor.STATE_REMOVED);
        a.clearFlag(Actor.FLAG_ACTIVE | Actor.FLAG_VISIBLE);
        a.syncMark();
        if (actors[a.info[1]] == a) {
            actors[a.info[1]] = null;
        }
    }

    // The NPC a Selector stands for: the actor its info[16] names.
    public static Actor entryFor(int id) {
        Actor selector = findActor(id);
        return selector == null ? null : findActor(selector.info[16]);
    }

    /**
     * Loads map/id.bin (MapData.load) and its key scripts, and makes its actors. The player is
     * kept across maps.
     */
    public static boolean loadMap(int id) {
        short[][] records;
        try {
            DataInputStream in = Geometry.openStream("map" + id + ".bin");
            map = MapData.load(in);
            records = MapData.readActors(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        mapId = id;
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }
        SpawnZone.reset();
        SpawnZone.setDefaultBounds(0, 0, map.width, map.height);
        Actor.defaults.bounds = new short[]{0, 0, map.width, map.height};
        Actor.marker = null;
        selected = null;
        KeyInput.loadLevel(id);
        for (int i = 0; i < records.length; i++) {
            if (records[i][0] == 0 && player != null) {
                player.info[1] = records[i][1];
                player.setPosition(records[i][8], records[i][9]);
                actors[player.info[1]] = player;
                continue;
            }
            Actor a = newActor(records[i]);
            if (a instanceof Stage) {
                player = (Stage) a;
                heroes[0] = player;
            }
            register(a);
        }
        // A TargetAction whose stats[41] names a zone belongs to that zone.
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof TargetAction && findActor(actors[i].stats[41]) instanceof SpawnZone) {
                ((SpawnZone) findActor(actors[i].stats[41])).addSlot(actors[i]);
            }
        }
        player.syncPosition();
        camera.limits = Actor.defaults.bounds;
        camera.focus(player, false);
        camera.update();
        collectIds();
        return true;
    }

    /**
     * Moves the player to (x, y) on map mapId, facing dir.
     */
    public static void spawnEffect(int mapId, int x, int y, int dir) {
        if (mapId != Game.mapId && !loadMap(mapId)) {
            return;
        }
        player.setPosition((short) x, (short) y);
        player.setDirection((short) dir);
        camera.update();
    }

    public static void openItemList() {
        Vector names = new Vector();
        for (int i = 0; i < player.items.size(); i++) {
            Item item = (Item) player.items.elementAt(i);
            names.addElement((item.equipped ? "[E]" : "") + item.getName()
                    + (item.getType() == 1 ? " x" + item.getCount() : ""));
        }
        if (names.size() > 0) {
            Dialog.showList(names, Dialog.LIST_ITEMS);
        }
    }

    public static void openQuestList(QuestGiver giver) {
        Vector names = new Vector();
        giver.listQuests(names);
        Dialog.showList(names, Dialog.LIST_QUESTS);
    }

    // A choice from Dialog's list: an item to use, or a quest to open (the last entry leaves).
    public static void listChosen(int kind, String entry, int index) {
        if (kind == Dialog.LIST_ITEMS) {
            ((Item) player.items.elementAt(index)).use(player);
            return;
        }
        for (int i = 0; i < QuestManager.questNames.length; i++) {
            if (entry.startsWith(QuestManager.questNames[i])) {
                QuestManager.startQuest(QuestManager.questNames[i]);
                return;
            }
        }
    }

    /**
     * Writes the game to record `slot` of the store: map, player, items, quests, finished quests
     * and Engine.globals.
     */
    public static boolean saveGame(String store, int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(mapId);
            player.save(out);
            out.writeShort(player.items.size());
            for (int i = 0; i < player.items.size(); i++) {
                ((Item) player.items.elementAt(i)).save(out);
            }
            out.writeShort(player.activeRewards.size());
            for (Enumeration e = player.activeRewards.elements(); e.hasMoreElements();) {
                ((Reward) e.nextElement()).save(out);
            }
            out.writeShort(player.finishedQuests.size());
            for (int i = 0; i < player.finishedQuests.size(); i++) {
                out.writeUTF((String) player.finishedQuests.elementAt(i));
            }
            for (int i = 0; i < Engine.globals.length; i++) {
                out.writeInt(Engine.globals[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(store, true);
            while (rs.getNumRecords() < slot) {
                rs.addRecord(new byte[0], 0, 0);
            }
            rs.setRecord(slot, data, 0, data.length);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void commitSave(int slot) {
        slotUsed[slot - 1] = true;
    }

    // Reads what saveGame wrote; false when the slot holds nothing.
    public static boolean loadGame(String store, int slot) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            byte[] data = rs.getNumRecords() >= slot ? rs.getRecord(slot) : null;
            rs.closeRecordStore();
            if (data == null || data.length == 0) {
                return false;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int savedMap = in.readShort();
            if (savedMap != mapId) {
                loadMap(savedMap);
            }
            player.load(in);
            player.syncPosition();
            player.items.removeAllElements();
            for (int n = in.readShort(); n > 0; n--) {
                Item item = Item.create((short) 0, (short) 0);
                item.load(in);
                player.items.addElement(item);
                if (item.equipped) {
                    player.equipment[GameDataLoader.itemData[item.getIndex()][3]] = item;
                }
            }
            player.activeRewards.clear();
            for (int n = in.readShort(); n > 0; n--) {
                Reward reward = new Reward(0);
                reward.load(in);
                player.activeRewards.put(QuestManager.questNames[reward.getLevel()], reward);
            }
            player.finishedQuests.removeAllElements();
            for (int n = in.readShort(); n > 0; n--) {
                player.finishedQuests.addElement(in.readUTF());
            }
            for (int i = 0; i < Engine.globals.length; i++) {
                Engine.globals[i] = in.readInt();
            }
            camera.update();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
