/*
 * Builds, from a layout string, a table of seven-value frame records keyed by their first two
 * values, then uses it to draw and step an Actor's animation. draw looks up the record for
 * actor.animId and picks a sprite frame from it, and advance moves the actor's frame index on a
 * timer. Values 2 to 6 of a record act as frame count, first sprite frame, a bounce flag, and x
 * and y draw offsets.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class AnimationTable {
  private Hashtable frames = new Hashtable();
  public String layout;

  public AnimationTable(String layout) {
    this.layout = layout;
    if (this.layout == "1*1*1") {
      this.addFrame(new short[]{ 0, 0, 1, 0, 0, 0, -8 });
      this.addFrame(new short[]{ 1, 0, 1, 0, 0, 0, -8 });
      this.addFrame(new short[]{ 2, 0, 1, 0, 0, 0, -8 });
      this.addFrame(new short[]{ 3, 0, 1, 0, 0, 0, -8 });
    } else if (this.layout == "4*1*1") {
      this.addFrame(new short[]{ 0, 0, 1, 0, 0, 0, -8 });
      this.addFrame(new short[]{ 1, 0, 1, 1, 0, 0, -8 });
      this.addFrame(new short[]{ 2, 0, 1, 2, 0, 0, -8 });
      this.addFrame(new short[]{ 3, 0, 1, 3, 0, 0, -8 });
    } else if (this.layout == "4*2*2") {
      this.addFrame(new short[]{ 0, 0, 2, 0, 0, 0, -8 });
      this.addFrame(new short[]{ 1, 0, 2, 2, 0, 0, -8 });
      this.addFrame(new short[]{ 2, 0, 2, 4, 0, 0, -8 });
      this.addFrame(new short[]{ 3, 0, 2, 6, 0, 0, -8 });
      this.addFrame(new short[]{ 0, 1, 2, 0, 0, 0, -8 });
      this.addFrame(new short[]{ 1, 1, 2, 2, 0, 0, -8 });
      this.addFrame(new short[]{ 2, 1, 2, 4, 0, 0, -8 });
      this.addFrame(new short[]{ 3, 1, 2, 6, 0, 0, -8 });
    } else if (this.layout == "4*2*3") {
      this.addFrame(new short[]{ 0, 0, 1, 1, 0, 0, -8 });
      this.addFrame(new short[]{ 1, 0, 1, 4, 0, 0, -8 });
      this.addFrame(new short[]{ 2, 0, 1, 7, 0, 0, -8 });
      this.addFrame(new short[]{ 3, 0, 1, 10, 0, 0, -8 });
      this.addFrame(new short[]{ 0, 1, 3, 0, 1, 0, -8 });
      this.addFrame(new short[]{ 1, 1, 3, 3, 1, 0, -8 });
      this.addFrame(new short[]{ 2, 1, 3, 6, 1, 0, -8 });
      this.addFrame(new short[]{ 3, 1, 3, 9, 1, 0, -8 });
    } else if (this.layout == "4*2*4") {
      this.addFrame(new short[]{ 0, 0, 1, 0, 0, 0, -8 });
      this.addFrame(new short[]{ 1, 0, 1, 4, 0, 0, -8 });
      this.addFrame(new short[]{ 2, 0, 1, 8, 0, 0, -8 });
      this.addFrame(new short[]{ 3, 0, 1, 12, 0, 0, -8 });
      this.addFrame(new short[]{ 0, 1, 4, 0, 0, 0, -8 });
      this.addFrame(new short[]{ 1, 1, 4, 4, 0, 0, -8 });
      this.addFrame(new short[]{ 2, 1, 4, 8, 0, 0, -8 });
      this.addFrame(new short[]{ 3, 1, 4, 12, 0, 0, -8 });
    }
  }
  
  private void addFrame(short[] frame) {
    // The key is the first value times 100 plus the second, so {2, 1, 2, 4, 0, 0, -8} is stored
    // under 201 and would replace any earlier record with the same pair.
    IdKey key = new IdKey(frame[0] * 100 + frame[1]);
    this.frames.put(key, frame);
  }

  public final void draw(Graphics g, int x, int y, Actor actor) {
    short[] frame = (short[]) this.frames.get(actor.animId);
    Sprite sprite = Assets.getSprite(actor.spriteName);
    if (frame != null && sprite != null) {
      // For layouts other than "1*1*1" the sprite frame is record[3] + frameIndex. In "4*2*4", key
      // 201 has base 8, so frameIndex 3 draws frame 11, shifted by (0, -8).
      sprite.drawFrame(g, (this.layout == "1*1*1") ? (actor.frameRate - 1) : (frame[3] + actor.frameIndex), x + frame[5], y + frame[6]);
    }
  }

  public final void advance(Actor actor) {
    short[] frame = (short[]) this.frames.get(actor.animId);
    if (frame == null) return;
    // A record with a count of one never changes frameIndex. Otherwise the index moves by
    // frameStep each time frameCounter reaches frameRate.
    if (frame[2] > 1) {
      if (++actor.frameCounter >= actor.frameRate) {
        actor.frameCounter = 0;
        actor.frameIndex += actor.frameStep;
        // A nonzero bounce flag runs the index up and back. With count 3 it goes 0, 1, 2, 1, 0, 1,
        // clamping at each end and flipping frameStep.
        if (frame[4] != 0) {
          if (actor.frameIndex >= frame[2] - 1) {
            actor.frameIndex = (byte) (frame[2] - 1);
            actor.frameStep = -1;
          }
          if (actor.frameIndex <= 0) {
            actor.frameIndex = 0;
            actor.frameStep = 1;
          }
        } else {
          // Without the flag the index wraps, so count 4 gives 0, 1, 2, 3, 0.
          if (actor.frameIndex >= frame[2]) actor.frameIndex = 0;
          actor.frameStep = 1;
        }
      }
    }
  }
}
