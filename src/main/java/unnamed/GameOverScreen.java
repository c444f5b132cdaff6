/*
 * Shows an end screen whose message depends on whether the first fighter is dead, then restarts
 * the game. switchChild(true) fixes the outcome when the screen is entered, advance counts frames
 * and issues the reset command once, and render paints the message each frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameOverScreen extends BaseScreen
{
    private int outcome;
    private int timer;

    public GameOverScreen(GameContext game)
    {
        super(game);
    }

    public final void switchChild(boolean flag)
    {
        if(flag)
        {
            Fighter fighter;
            // A dead first fighter selects outcome 0; any other state selects outcome 1.
            if((fighter = (Fighter)context.fighters.elementAt(0)).dead)
                outcome = 0;
            if(!fighter.dead)
                outcome = 1;
            return;
        }
        else
        {
            // Leaving the screen only requests garbage collection and yields the thread; outcome
            // and timer keep their values.
            System.gc();
            Thread.yield();
            return;
        }
    }

    public final void advance()
    {
        if(outcome == 0 && timer == 30)
            context.runCommand(new String[] {
                "reset"
            }, true);
        if(outcome == 1 && timer == 30)
            context.runCommand(new String[] {
                 "reset"
            }, true);
        // timer keeps counting past 30, so the equality checks above fire only on the one frame
        // where it equals 30.
        timer++;
    }

    public final void render(Graphics g)
    {
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if(outcome == 0)
        {
            g.setColor(0xffffff);
            String s = "游戏结束";
            // Centres the text on the 176-pixel width by splitting the leftover space in half; y
            // 98 sits near the middle of the 208-pixel height.
            g.drawString(s, (176 - GameUtil.textWidth(s)) / 2, 98, 0);
        }
        if(outcome == 1)
        {
            g.setColor(0xffffff);
            String s1 = "游戏通关";
            g.drawString(s1, (176 - GameUtil.textWidth(s1)) / 2, 98, 0);
        }
    }
}
