/*
 * Holds one child screen chosen by the inherited type and passes keys, render and advance to it.
 * switchChild(true) builds the child for type 0, 1 or 2 and then passes the call on;
 * switchChild(false) passes the call on and then drops the child.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SceneSwitcher extends BaseScreen {
	
	private BaseScreen child;

	public SceneSwitcher(GameContext context) {
		super(context);
	}

	public final void forwardKey(int key, int rawCode) {
		if (child != null) {
			child.forwardKey(key, rawCode);
		}
	}

	public final void render(Graphics g) {
		if (this.child != null) {
			this.child.render(g);
		}
	}
	
	public final void switchChild(boolean isNested) {
		if (isNested) {
			this.child = null;
			// Only types 0 to 2 create a child, and the call after the switch needs one.
			switch (this.type) {
				case 0:
					// 跳转到LogoScreen
					this.child = new LogoScreen(this.context);
					break;
				case 1:
					// 跳转到TitleScreen
					this.child = new TitleScreen(this.context);
					break;
				case 2:
					// 跳转到GameResultScreen
					this.child = new GameResultScreen(this.context);
					break;
			}
			this.child.switchChild(isNested);
		} else {
			// Needs a child from an earlier switchChild(true); the child is told before it is
			// released.
			this.child.switchChild(isNested);
			this.child = null;
		}
	}

	public final void advance() {
		if (this.child != null) {
			this.child.advance();
		}
		
	}


}
