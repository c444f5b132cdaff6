/*
 * Runs one timed full-screen effect at a time and counts its progress in update calls against a
 * duration set for each mode. start records the origin and raises the owner's busyCount and
 * lockCount. update moves the shape on each frame, and paint draws black over the covered area;
 * once elapsed passes the mode's duration, paint lowers both counts and stops the effect. Modes 0
 * and 1 shrink or grow a clear square around a point, 2 and 3 move an edge of a black band down
 * the screen, and 4 shows a black card with text while a sound plays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Transition {
    public GameContext owner;
    public boolean running;
    private int mode;
    private int elapsed;
    private int originX;
    private int originY;
    private int spread;
    public int savedKey = -1;
    public int savedValue = -1;
    /**
     * Number of update calls for each mode, indexed by mode 0 to 4.
     */
    private int[] durations = {10, 10, 8, 8, 30};

    public Transition(GameContext owner) {
        this.owner = owner;
        this.elapsed = 0;
        this.mode = -1;
    }

    public final void paint(Graphics graphics) {
        if (!this.running)
            return;

        graphics.setColor(0);
        switch (this.mode) {
            default:
                break;
            // Modes 2 and 3 reuse originX and originY as the top and bottom rows of the black
            // band.
            case 2:
            case 3: {
                graphics.fillRect(0, this.originX, 176, this.originY - this.originX);
                break;
            }
            case 0:
            // Four rectangles blacken everything outside a square of half-width spread centred on
            // the origin.
            case 1: {
                graphics.fillRect(0, 0, this.originX - this.spread, 204);
                graphics.fillRect(this.originX + this.spread, 0, 176 - this.originX - this.spread, 204);
                graphics.fillRect(this.originX - this.spread, 0, this.spread * 2, this.originY - this.spread);
                graphics.fillRect(this.originX - this.spread, this.originY + this.spread, this.spread * 2, 204 - this.originY - this.spread);
                break;
            }
            case 4: {
                graphics.fillRect(0, 0, 176, 204);
                graphics.setColor(0xFFFFFF);
                String prologue = "一夜过去...";      //关于
									// 剧情的一些描述
                graphics.drawString(prologue,(176 - GameUtil.textWidth(prologue))/2 , (204-Layout.fontSize) / 2, 0);
            }
        }
        // Example: mode 2 runs until elapsed reaches 11, when the band has grown to 264 rows, past
        // the 204-row screen.
        if (this.mode != -1 && this.elapsed > this.durations[this.mode]) {
            this.owner.busyCount--;
            this.owner.lockCount--;
            this.running = false;
        }
    }

    public final void start(int mode, int originX, int originY) {
        // A second start while an effect runs is ignored, so the counts are raised only once per
        // effect.
        if (this.running)
            return;

        this.running = true;
        this.owner.busyCount++;
        this.owner.lockCount++;
        this.elapsed = 0;
        this.mode = mode;
        switch (mode) {
            default:
                break;
            // Mode 0 starts fully open with spread 204 and closes by 16 per update; mode 1 starts
            // closed and opens by 16.
            case 0: {
                this.originX = originX;
                this.originY = originY;
                this.spread = 204;
                break;
            }
            case 1: {
                this.originX = originX;
                this.originY = originY;
                this.spread = 0;
                break;
            }
            case 2: {
                this.originX = 0;
                this.originY = 0;
                break;
            }
            case 3: {
                this.originX = 0;
                this.originY = 204;
                break;
            }
            case 4: {
                // remember the current sound so it can be resumed afterwards; with none, -1 stays silent
                this.savedKey = -1;
                if (this.owner.canvas.soundPlayer.isPlaying()) {
                    this.savedKey = this.owner.canvas.soundPlayer.musicId;
                    this.savedValue = this.owner.canvas.soundPlayer.loopCount;
                }
                this.owner.canvas.soundPlayer.play(2, 1);
                break;
            }
        }
    }

    public final void update() {
        if (!this.running)
            return;

        switch (this.mode) {
            default:
                break;
            case 2:
                this.originY += 24;
                break;
            case 3:
                this.originX += 24;
                break;
            case 1:
                this.spread += 16;
                break;
            case 0:
                this.spread -= 16;
                break;
        }
        // elapsed is compared before it is incremented, so mode 4 restores the saved sound on its
        // 31st update, one update before paint ends the effect.
        if (this.mode != -1 && this.elapsed++ == this.durations[this.mode] && this.mode == 4) {
            this.owner.canvas.soundPlayer.play(this.savedKey, this.savedValue);
        }
    }
}
