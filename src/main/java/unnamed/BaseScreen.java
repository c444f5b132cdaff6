/*
 * Base screen whose hooks all do nothing, so a subclass overrides only what it uses; GameContext
 * calls switchChild on entry and exit, advance on each unlocked tick and render on each frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. GameContext and SceneSwitcher drive it through the lifecycle below; each
 * screen overrides what it needs.
 */
public class BaseScreen {
	public GameContext context;
	/** Which child SceneSwitcher builds: 0 logo, 1 title, 2 result. */
	public int type;
	public boolean exiting;
	public int savedTrack = -1;
	public int savedLoopCount = -1;

	public BaseScreen(GameContext context) {
		this.context = context;
	}

	public void render(Graphics g) {
	}

	/** true when the screen is entered, false when it is left. */
	public void switchChild(boolean on) {
	}

	public void advance() {
	}

	public void forwardKey(int key, int rawCode) {
	}

	/** true when the screen drew its own overlay and MenuNavigator skips the list. */
	public boolean drawOverlay(Graphics g) {
		return false;
	}

	/** true when the screen drew the row itself. */
	public boolean drawListItem(Graphics g, int index, Object item, int x, int y) {
		return false;
	}

	/**
	 * Static, so it cannot be overridden per screen; here it always reports false.
	 */
	public static boolean isDetailHidden() {
		return false;
	}
}
