/*
 * Shows a series of logo images centred on a white 176 by 204 screen. switchChild(true) loads
 * every image and restarts at the first logo, and switchChild(false) drops them. advance moves to
 * the next logo after 16 ticks, and once the last logo has had its 16 ticks it calls openScene(0,
 * 1) on the context.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends BaseScreen {

    public LogoScreen(GameContext game) {
        super(game);
        this.images = new Image[this.logoPaths.length];
    }

    public final void render(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, 176, 204);
        // Until the current image is loaded, only the white fill is drawn.
        if(this.images[this.index] == null) {
            return;
        }

        // Centres the image, so a 100-pixel-wide logo gets x = (176 - 100) / 2 = 38.
        int x = (176 - this.images[this.index].getWidth()) / 2;
        int y = (204 - this.images[this.index].getHeight()) / 2;
        g.drawImage(this.images[this.index], x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void switchChild(boolean load) {
        try {
            if(load) {
                System.out.println("logo=" + Runtime.getRuntime().freeMemory());

                for(int i = 0; i < this.logoPaths.length; ++i) {
                    this.images[i] = Image.createImage(this.logoPaths[i]);
                }

                this.index = 0;
                this.frameTicks = 0;
                return;
            }

            this.images = null;
            System.gc();
            Thread.yield();
            System.out.println("logo out=" + Runtime.getRuntime().freeMemory());
        } catch (Exception e) {
            ;
        }
    }

    public final void advance() {
        if(++this.frameTicks > 15) {
            if(this.index < this.logoPaths.length - 1) {
                ++this.index;
                this.frameTicks = 0;
                return;
            }

            // After the last logo, every later tick calls openScene(0, 1).
            super.context.openScene(0, 1);
        }
    }

    private Image[] images;
    private int index;
    private int frameTicks;
    private String[] logoPaths = new String[]{"/logo1.png", "/logo3.png"};
}
