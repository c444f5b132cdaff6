/*
 * Plays MIDI tracks stored as resources named by number, keeping at most one Player open. play
 * releases any current player, then builds, prefetches and starts a new one. It records the track
 * id and loop count, which callers can read and later replay. setPaused and stopSound share the
 * same release path, and play and releasePlayer are synchronized on the instance.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
    implements PlayerListener
{
    private boolean busy;
    public  boolean muted;
    /**
     * The constructor sets this to the newest instance, and that instance is the listener attached
     * to each player.
     */
    private static SoundPlayer instance;
    public  Player player;
    private int volume;
    public VolumeControl vc;

    public int musicId;
    public int loopCount;

    public SoundPlayer()
    {
        busy = false;
        player = null;
        vc = null;
        instance = this;
        volume = 100;
        busy = false;
    }

    /**
     * Reports whether a player object exists, not whether it is started.
     */
    public final boolean isPlaying()
    {
        if(player != null)
            return true;
        else
            return false;
    }

    public final void playerUpdate(Player player, String event, Object eventData)
    {
    }

    /**
     * Muting releases the player but keeps musicId and loopCount readable, and while muted, play
     * returns at once.
     */
    public final void setPaused(boolean paused)
    {
        muted = paused;
        if(muted)
            releasePlayer();
    }

    public final void stopSound(boolean forget)
    {
        if(forget)
        {
            // Clearing the remembered track means the repeat check in play cannot match it later.
            musicId = -1;
            loopCount = 1;
        }
        releasePlayer();
    }

    public final synchronized void play(int id, int loops)
    {
        System.out.println(new StringBuffer().append("soundp:").append(id).append(" ").append(loops).toString());
        if(muted || busy)
            return;
        // Repeating a request for the track still playing leaves it playing rather than
        // restarting it. A loop count of 0 is stored as -1 (see below).
        if(musicId == id && loopCount == (loops == 0 ? -1 : loops) && player != null && player.getState() == Player.STARTED)
            return;
        releasePlayer();
        musicId = id;
        loopCount = loops;
        // Playing id -1 therefore just stops playback.
        if(musicId == -1)
            return;
        // In the Mobile Media API a loop count of -1 repeats indefinitely, so 0 is handled the
        // same way.
        if(loopCount == 0)
            loopCount = -1;
        try
        {
            busy = true;
            player = null;
            player = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/").append(musicId).append(".mid").toString()), "audio/midi");
            if(player.getState() == Player.UNREALIZED)
                player.realize();
            if(player.getState() == Player.REALIZED)
                player.prefetch();
            player.removePlayerListener(instance);
            player.addPlayerListener(instance);
            player.setLoopCount(loopCount);
            vc = null;
            vc = (VolumeControl)player.getControl("VolumeControl");
            // volume stays at 100, the top of VolumeControl's 0 to 100 scale.
            vc.setLevel(volume);
            player.start();
            busy = false;
        }
        catch(Exception e)
        {
            System.out.println(new StringBuffer().append("sound:").append(e.toString()).append(" ").append(musicId).append(" ").append(loopCount).toString());
            e.printStackTrace();
            busy = false;
            return;
        }
        System.out.println("soundp: ok");
    }

    private synchronized void releasePlayer()
    {
        try
        {
            if(player != null)
            {
                if(player.getState() == Player.STARTED)
                    player.stop();
                if(player.getState() == Player.PREFETCHED)
                    player.deallocate();
                player.close();
                player = null;
            }
        }
        catch(Exception _ex) { }
    }
}
