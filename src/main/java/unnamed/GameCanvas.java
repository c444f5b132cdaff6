/*
 * A full-screen canvas that runs the game loop. startTimer schedules ticker on a Timer thread.
 * Each run either rebuilds the GameContext (when there is none or requestReload was called) or
 * ticks the scene and then forces a repaint. paint draws a loading bar while showingProgress is
 * set or no scene exists, and renders the scene otherwise; tick and render both lock on the scene
 * object. hideNotify and showNotify pause the loop and save and restore the music, and key events
 * are mapped and passed to the current screen.
 */
package unnamed;

import engine.GameMIDlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas {
	
	/**
	 * Set by hideNotify and cleared by showNotify; while true, ticker returns at once.
	 */
	private boolean hidden;
	public GameMIDlet midlet;
	/**
	 * True for the length of paint; ticker skips a tick while it is set.
	 */
	public boolean painting = false;
	public SoundPlayer soundPlayer = new SoundPlayer();
	
	/**
	 * Both are -1 until hideNotify saves the playing track and loop count.
	 */
	private int savedSoundId;
	private int savedLoopCount;	
	/**
	 * updating stops runs from overlapping; the finally block clears it on every exit, including
	 * the early returns.
	 */
	public TimerTask ticker = new TimerTask() {
		public final void run() {
			try {
				if (hidden)
					return;
				if (self.updating)
					return;
				self.updating = true;
				
				// Rebuild path: the old scene, background and assets are dropped before the GC so
				// the new GameContext is built in freed memory. It returns without ticking, so the
				// first tick comes on the next run.
				if (scene == null
						|| pendingReload) {
					pendingReload = false;
					scene = null;
					self.midlet.background = null;
					Assets.clear();
					System.gc();
					Thread.sleep(10);
					System.out.println("run1=" + Runtime.getRuntime().freeMemory());
					scene = new GameContext(self);
					updating = false;
					painting = false;
					return;
				}

				if (painting)
					return;
				// Same lock as in paint, so render never sees a scene halfway through a tick.
				synchronized (scene) {
					scene.tick();
				}
				self.repaint();
				// serviceRepaints blocks the timer thread until paint has finished, so frames
				// never queue up.
				self.serviceRepaints();
				updating = false;
			} catch (Exception e) {
				e.printStackTrace();
				updating = false;
				return;
			} finally {
				updating = false;
			}
		}
	};
	private Timer timer;
	public boolean updating = false;
	private GameContext scene;
	private boolean pendingReload;
	private boolean showingProgress;

	private int loadProgress;
	public final GameCanvas self = this;
	public HelpForm helpScreen;
	public boolean ready;

	public GameCanvas(GameMIDlet midlet) {
		savedSoundId = -1;
		savedLoopCount = -1;

		this.midlet = midlet;
		scene = null;
		setFullScreenMode(true);
		pendingReload = false;
	}

	public final void exitGame() {
		// Stops ticks first so no tick runs while the game is shutting down; the session's elapsed
		// seconds are then added to runTime before stats are written.
		stopTimer();
		this.midlet.runTime  += (int)((System.currentTimeMillis() - this.midlet.startTime) / 1000L);
		this.midlet.loadRunStats(true);
		midlet.notifyDestroyed();
	}

	public final void hideNotify() {
		hidden = true;
		// Saves the track so showNotify can restart it. stopSound(false) leaves musicId untouched.
		this.savedSoundId = this.soundPlayer.musicId;
		this.savedLoopCount = this.soundPlayer.loopCount;
		if (this.scene != null && this.soundPlayer != null) {
			this.soundPlayer.stopSound(false);
		}
		KeyState.reset();
	}

	public final void keyPressed(int keyCode) {
		// Soft keys -21 and -22 become 21 and 22 and skip getGameAction. A game action from 1 to 8
		// replaces the raw code; otherwise the code is kept. For example, -21 becomes 21, which is
		// above 8, so key = 21.
		if((keyCode == -21 ) || (keyCode == -22)) keyCode = Math.abs(keyCode);
		int gameAction = keyCode > 20 && keyCode < 23?keyCode:this.getGameAction(keyCode);
		int key = gameAction != 0 && gameAction <= 8?gameAction:keyCode;
		KeyState.setKey(true, key);
		// Key state is always recorded, but the key goes to the current screen only when no
		// progress bar is shown and screenIndex points to an existing screen.
		if(!showingProgress) {
			if(scene != null && scene.screens != null && scene.screenIndex != -1 && scene.screens[scene.screenIndex] != null) {
				scene.screens[scene.screenIndex].forwardKey(key, keyCode);
			}
		}
	}

	public final void keyReleased(int keyCode) {
		if((keyCode == -21 ) || (keyCode == -22)) keyCode = Math.abs(keyCode);
		// Same mapping as keyPressed, so a release clears the same key that the press set.
		int key = keyCode > 20 && keyCode < 23?keyCode:this.getGameAction(keyCode);
		KeyState.setKey(false, key != 0 && key <= 8?key:keyCode);
	}

	public final void paint(Graphics g) {
		painting = true;	
		try {		
			g.setFont(Layout.font);
			if (this.showingProgress || scene == null) {
				// 显示进度条
				g.setColor(0,0,0);
				g.fillRect(0,0,176,204);
				int paddingTop =0;
				int startY = 102 - Layout.lineHeight / 2;
				int progressBarHeight = 0;

				if (this.midlet.background != null) {
					// Centres the background in the 176x204 area; a 120-pixel-wide image gives x =
					// 28. The bar and the text are placed below it.
					paddingTop = (176 -  this.midlet.background.getWidth()) / 2;
					startY = (204 -  this.midlet.background.getHeight()) / 2;
					progressBarHeight = this.midlet.background.getHeight();
					g.drawImage(this.midlet.background, paddingTop, startY, Graphics.TOP | Graphics.LEFT);
				}
				g.setColor(255,255,255);
				// 进度条
				if (this.loadProgress > 0) {
					g.setColor(255, 255, 255); // 边框
					g.drawRect(63, startY + progressBarHeight + 5 + Layout.lineHeight ,50,10);
					g.setColor(255, 0, 0); // 内部
					// Fill width is loadProgress / 2, so 100 fills the 50-pixel frame and 60 fills
					// 30 pixels.
					g.fillRect(64, startY + progressBarHeight + 5 + 1 + Layout.lineHeight, this.loadProgress / 2,9);
				}				
				g.setColor(255,255,255);
				g.drawString("读取中...", 88, startY + progressBarHeight + 5, g.TOP | g.HCENTER);

			} else {
				synchronized (scene) {
					scene.render(g);
				}
			}
		} catch (Exception e) {
			System.out.println("main paint:" + e);
			e.printStackTrace();
		}
		// Cleared after the catch, so a failed paint does not leave ticker waiting for good.
		painting = false;
	}

	public final void requestReload() {
        // Takes effect on the next ticker run, which rebuilds the scene.
        this.pendingReload = true;
	}
	/**
	 * show false only clears the flag, with no repaint; progress is stored only when show is true.
	 */
	public final void showProgress(boolean show, int progress) {
		try {
			this.showingProgress = show;
			if(this.showingProgress) {
				this.loadProgress = progress;
				this.repaint();
				this.serviceRepaints();
			}
			
		} catch (Exception e) {
		}
	}

	public final void showNotify() {
		// Returns unless hideNotify ran, so the first showNotify does not replay the saved track.
		if (!hidden) return;

		hidden = false;
		if (this.scene != null) {
			if (this.soundPlayer != null) {
				this.soundPlayer.play(this.savedSoundId, this.savedLoopCount);
			}
			if (this.scene.screen != null) {
				this.scene.screen.redrawAll = true;
			}
		}
		KeyState.reset();
	}

	public final void startTimer() {
		timer = new Timer();
		// First run after 1 ms, then with a fixed delay of 66 ms between runs (about 15 per
		// second).
		timer.schedule(this.ticker, 1L, 66);
	}

	private void stopTimer() {
		// Needs a prior startTimer. The ticker is cancelled and nulled, so startTimer cannot be
		// used again after this.
		timer.cancel();
		timer = null;

		ticker.cancel();
		ticker = null;
	}
	
}
