/*
 * Draws single frames from a sheet by clipping to one frame's rectangle and offsetting the whole
 * image under it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal frames, left to right and then top to bottom. Frame 0 is the first.
 */
public final class Sprite {
	private Image image;
	private int frameWidth;
	private int frameHeight;
	private int columns;

	public Sprite(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// At least 1, so the frame arithmetic below never divides by zero when a frame is wider
		// than the image.
		this.columns = Math.max(1, image.getWidth() / frameWidth);
	}

	public final int getWidth() {
		return this.frameWidth;
	}

	public final int getHeight() {
		return this.frameHeight;
	}

	public final void draw(Graphics g, int x, int y) {
		drawFrame(g, 0, x, y);
	}

	/** Draws one frame with its top-left corner at x, y; the caller's clip is restored after. */
	public final void drawFrame(Graphics g, int frame, int x, int y) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, this.frameWidth, this.frameHeight);
		// Example: with 3 columns of 12 by 16 frames, frame 4 is column 1 row 1, so the image is
		// drawn at x-12, y-16.
		g.drawImage(this.image, x - frame % this.columns * this.frameWidth,
				y - frame / this.columns * this.frameHeight, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}
}
