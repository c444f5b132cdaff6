/*
 * Shows a sequence of logo images centred on a white 176 by 208 screen, then moves on to a scene.
 * switchChild(true) loads every logo and restarts the sequence, advance times it, and render draws
 * the current logo. switchChild(false) drops the images to free memory.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen
{
  private int frameTicks;
  private Image[] images;
  private String[] logoPaths = { "/logo1.png", "/logo3.png" };
  private int frameIndex;

  public SplashScreen(GameContext game)
  {
    super(game);
    this.images = new Image[this.logoPaths.length];
  }

  public final void render(Graphics canvas)
  {
    canvas.setColor(16777215);
    canvas.fillRect(0, 0, 176, 208);
    // An image that failed to load leaves only the white fill, because switchChild swallows its
    // exception.
    if(this.images[this.frameIndex] == null)
      return;
    // A 100 by 50 logo is drawn at (38, 79).
    int drawX = (176 - this.images[this.frameIndex].getWidth()) / 2;
    int drawY = (208 - this.images[this.frameIndex].getHeight()) / 2;
    canvas.drawImage(this.images[this.frameIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
  }

  public final void switchChild(boolean visible)
  {
    try
    {
      if(visible)
      {
        System.out.println(new StringBuffer().append("logo=").append(Runtime.getRuntime().freeMemory()).toString());
        // A failed load stops this loop, so later logos stay null and the counters are not reset.
        for(int idx = 0; idx < this.logoPaths.length; ++idx)
          this.images[idx] = Image.createImage(this.logoPaths[idx]);
        this.frameIndex = 0;
        this.frameTicks = 0;
      }
      else
      {
        this.images = null;
        System.gc();
        Thread.yield();
        System.out.println(new StringBuffer().append("logo out=").append(Runtime.getRuntime().freeMemory()).toString());
      }
    }
    catch(Exception e)
    {
    }
  }

  public final void advance()
  {
    // Each logo stays for 16 ticks. After the last one, the game moves on with openScene(0, 1).
    if(++this.frameTicks > 15)
      if(this.frameIndex < this.logoPaths.length - 1)
      {
        this.frameIndex += 1;
        this.frameTicks = 0;
      }
      else
        this.context.openScene(0, 1);
  }
}
