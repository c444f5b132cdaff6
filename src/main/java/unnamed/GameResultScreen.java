/*
 * Shows a black end-of-game screen with one centred line of text, picked on entry from whether the
 * first fighter in the context is dead, and after 30 frames sends a reset command to the context.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameResultScreen extends BaseScreen {
    private int frameCount;
    private int resultType;

    public GameResultScreen(GameContext context) {
        super(context);
    }

    /**
     * Clears the 176 by 204 area to black, then draws the dead-fighter text for resultType 0 or
     * the survivor text for 1, each centred by its measured width and the font height.
     */
    public final void render(Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 204);
        if (resultType == 0) {
            graphics.setColor(0xFFFFFF);
            String gameOver = "游戏结束";
            graphics.drawString(gameOver, (176-GameUtil.textWidth(gameOver))/2, (204 - Layout.fontSize)/2, 0);
        }
        if (resultType == 1) {
            graphics.setColor(0xFFFFFF);
            String gameClear = "游戏通关";
            graphics.drawString(gameClear, (176-GameUtil.textWidth(gameClear))/2, (204 - Layout.fontSize)/2, 0);
        }
    }

    public final void switchChild(boolean enter) {
        if (enter) {
            Fighter fighter;
            if ((fighter = (Fighter) this.context.fighters.elementAt(0)).dead) {
                resultType = 0;
            }
            if (!fighter.dead) {
                resultType = 1;
            }
        } else {
            System.gc();
            Thread.yield();
        }
    }

    public final void advance() {
        // Both outcomes send reset only on the frame where frameCount is exactly 30, so the
        // command goes out once.
        if (resultType == 0 && frameCount == 30) {
            context.runCommand(new String[]{"reset"}, true);
        }
        if (resultType == 1 && frameCount == 30) {
            context.runCommand(new String[]{"reset"}, true);
        }
        frameCount++;
    }
}
