/*
 * Runs one full-screen transition at a time on the 176×208 screen: a closing or opening square
 * iris, a black band sweeping down or shrinking away, or a caption that a night has passed, with
 * its own music. start picks the kind and raises the game's transitionCount and pauseCount, and
 * update advances the animation and the elapsed count each frame. render draws the effect, and
 * once elapsed exceeds the kind's duration it lowers both counts and ends the effect. Only render
 * ends it, so both update and render must keep being called while it is active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TransitionEffect
{
    public int soundId;
    public int soundLoops;
    private int centerX;
    private int centerY;
    private int elapsed;
    private int radius;
    /**
     * Frames per kind, indexed by kind.
     */
    private int[] durations = {
        10, 10, 8, 8, 30
    };
    private int kind;
    public Game game;

    public boolean active;

    public TransitionEffect(Game game1)
    {
        soundId = -1;
        soundLoops = -1;
        game = game1;
        elapsed = 0;
        kind = -1;
    }

    public final void render(Graphics g)
    {
        if(!active)
            return;
        g.setColor(0);
        switch(kind)
        {
        case 0:
        case 1:
            // The four rectangles cover everything outside a square of half-side radius around the
            // centre; at radius 208 all widths or heights come out negative, so nothing is drawn.
            g.fillRect(0, 0, centerX - radius, 208);
            g.fillRect(centerX + radius, 0, 176 - centerX - radius, 208);
            g.fillRect(centerX - radius, 0, radius * 2, centerY - radius);
            g.fillRect(centerX - radius, centerY + radius, radius * 2, 208 - centerY - radius);
            break;

        case 2:
        case 3:
            // centerX and centerY serve here as the top and bottom of the band: kind 2 grows it
            // downward from the top, and kind 3 moves its top down from 0 to uncover the screen.
            g.fillRect(0, centerX, 176, centerY - centerX);
            break;

        case 4:
            g.fillRect(0, 0, 176, 208);
            g.setColor(0xffffff);
            String s = "一夜过去...";
            g.drawString(s, (176 - Draw.textWidth(s)) / 2, 98, 0);
            break;
        }
        if(kind != -1 && elapsed > durations[kind])
        {
            game.transitionCount--;
            game.pauseCount--;
            active = false;
        }
    }

    public final void start(int k, int x, int y)
    {
        // A second start while one is running is ignored, so the counts are raised once per
        // effect.
        if(active) return;
        active = true;

        game.transitionCount++;
        game.pauseCount++;
        elapsed = 0;

        kind = k;
        switch(kind)
        {
        case 0:
            centerX = x;
            centerY = y;
            radius = 208;
            break;

        case 1:
            centerX = x;
            centerY = y;
            radius = 0;
            break;

        case 2:
            centerX = 0;
            centerY = 0;
            break;

        case 3:
            centerX = 0;
            centerY = 208;
            break;

        case 4:
            // The playing track is kept so update can restart it afterwards. If nothing plays, id -1
            // keeps it silent.
            soundId = -1;
            if(game.audio.soundPlayer.isPlaying())
            {
                soundId = game.audio.soundPlayer.musicId;
                soundLoops = game.audio.soundPlayer.loopCount;
            }
            game.audio.soundPlayer.play(2, 1);
            break;
        }
    }

    public final void update()
    {
        if(!active) return;
        switch(kind)
        {
        case 0:
            // Closing iris: after 11 updates the radius is 208 - 176 = 32, and render then ends
            // the effect.
            radius -= 16;
            break;

        case 1:
            radius += 16;
            break;

        case 2:
            centerY += 24;
            break;

        case 3:
            centerX += 24;
            break;

        case 4:
            break;
        }
        // The post-increment compares the old count, so for kind 4 the music restarts on the
        // update where elapsed goes from 30 to 31, just before render ends the effect.
        if(kind != -1)
        {
            // Restore the previous music once the night transition ends
            if(elapsed++ == durations[kind] && kind == 4)
                game.audio.soundPlayer.play(soundId, soundLoops);
        }
    }
}
