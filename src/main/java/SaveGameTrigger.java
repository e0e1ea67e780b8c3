/*
 * Offers a save prompt when the player stands in this actor's zone and presses the confirm bits,
 * then acts on the dialog result on later frames. The static saveRequested flag is shared by every
 * instance, so while one prompt is open, all triggers only watch Dialog.result.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class SaveGameTrigger extends Actor {

    private static boolean saveRequested = false;  // prevents re-entry

    public final boolean update() {
        if (saveRequested) {
            // Leaving the zone or the play state closes the dialog and cancels the request.
            if (!Geometry.contains(Game.player.getX(), Game.player.getY(), getZone())
                || Game.gameState != Game.PLAY) {
                Dialog.open = false;
                saveRequested = false;
            }
            if (Dialog.result == 1) {
                // While Engine.globals[60] is nonzero, a yes answer is held until it becomes 0.
                if (Engine.globals[60] == 0) {
                    if (Game.saveGame(Game.SAVE_STORE, 1)) {
                        Game.commitSave(1);
                        Dialog.show("保存成功", "确定", null, 0);
                        saveRequested = false;
                    } else {
                        Dialog.show("保存时出现错误", "确定", null, 0);
                    }
                    saveRequested = false;
                }
            } else if (Dialog.result == 2) {
                saveRequested = false;
            }
            return false;
        }

        if (Geometry.contains(Game.player.getX(), Game.player.getY(), getZone())
            && KeyInput.isKeyPressed(20480)) {
            saveRequested = true;
            info[7] = 1;
            if (Game.slotUsed[0]) {
                Dialog.show("是否覆盖游历？", "是", "否", 1);
            } else {
                Dialog.show("是否记录游历？", "是", "否", 1);
            }
            // Clearing key state keeps this press from being seen by anything else this frame.
            KeyInput.reset();
            return false;
        }

        // info[7] stays 1 while a prompt is pending and drops back to 0 once it is over.
        if (info[7] == 1) {
            info[7] = 0;
        }
        return false;
    }

    public final RenderResult render(Graphics g, int vx, int vy) {
        return super.render(g, vx, vy);
    }

    public final void updateFrame() {
        super.updateFrame();
    }

    public final void act() {}
    public final void save(DataOutputStream out) {}
    public final void load(DataInputStream in) {}
}
