/*
 * Holds one map character's position, tile bookkeeping and animation state; the map calls init
 * once the map is known, then tick and draw each frame. tick hands the actor to its shared mover,
 * which changes the position and step fields, and then to its AnimationTable, which steps the
 * frame fields. face and setState keep animId in step with look and state, so the table always
 * finds the animation for the current look and state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A character on the map. Its mover (shared by every actor of its kind) walks it tile by tile; its
 * AnimationTable draws it. The animation is keyed by look direction * 100 + state.
 */
public final class Actor {
	public int id;
	public String name;
	public int pixelX;
	public int pixelY;
	/** Walking direction 0 up, 1 right, 2 down, 3 left; 4 and up stand still. */
	public byte direction;
	public int pendingDirection = -1;
	public byte returnState;
	public int state;
	/**
	 * Last of the four walking directions; face with 4 or more leaves it unchanged, so a standing
	 * actor keeps looking where it last walked.
	 */
	private int look;
	public IdKey animId = new IdKey();
	public AnimationTable animation;
	public String spriteName;
	public Walker mover;
	/** Move script that ScriptRunner reads. */
	public RingBuffer script;
	/** Commands run when the actor is spoken to (Walker.finish). */
	public Object[] talkScript;
	public boolean flag;
	public boolean active = true;

	public int mapWidth;
	public int mapHeight;
	public byte[] tiles;
	public short tileX;
	public short tileY;
	public short curX;
	public short curY;
	public short lastX;
	public short lastY;
	public short savedTile;
	public short stepTicks;
	public short dx;
	public short dy;
	public int stepsLeft;
	public int speed;
	public int range;
	public int cooldown;
	public boolean moving;
	public boolean finishRequested;
	public boolean noClip;
	public boolean walking;
	public boolean reversing;
	public boolean handled;
	public boolean finished;

	public int frameRate;
	public int frameIndex;
	public int frameCounter;
	/** +1 or -1: the step of ping-pong playback. */
	public int frameStep = 1;

	/**
	 * x and y are pixels; frameRate is the animation rate, range the wander range, speed an index in
	 * Speeds.moveSpeeds, and bit 0 of flags the actor's flag.
	 */
	public Actor(int id, String name, int x, int y, int direction, int frameRate, int range, int speed,
			AnimationTable animation, String spriteName, Walker mover, RingBuffer script, int flags, Object[] talkScript) {
		this.id = id;
		this.name = name;
		this.pixelX = x;
		this.pixelY = y;
		this.frameRate = frameRate;
		this.range = range;
		// Stores the pixel step, not the index: index 2 gives 4 pixels per tick. An index outside
		// 0..3 throws.
		this.speed = Speeds.moveSpeeds[speed];
		this.animation = animation;
		this.spriteName = spriteName;
		this.mover = mover;
		this.script = script;
		this.flag = (flags & 1) != 0;
		this.talkScript = talkScript;
		// Also sets animId; state is still 0 here, so an actor looking right starts with animation
		// 100.
		face(direction);
	}

	public final void init(int width, int height, byte[] tiles) {
		this.mapWidth = width;
		this.mapHeight = height;
		this.tiles = tiles;
		// The mover is started only after the map fields above are in place.
		this.mover.start(this);
	}

	public final void tick() {
		if (!this.active)
			return;
		this.mover.update(this);
		this.animation.advance(this);
	}

	/** A set flag hides the actor. */
	public final void draw(Graphics g, int offsetX, int offsetY) {
		if (!this.flag)
			this.animation.draw(g, offsetX + this.pixelX, offsetY + this.pixelY, this);
	}

	/** Gives the tile under the actor back. */
	public final void release() {
		// The index is row-major: with mapWidth 20, curX 3 and curY 2 it writes tile 43.
		this.tiles[this.curY * this.mapWidth + this.curX] = (byte) this.savedTile;
	}

	public final void face(int dir) {
		this.direction = (byte) dir;
		if (dir < 4)
			this.look = dir;
		// Example: look 2 and state 3 give 203.
		this.animId.value = this.look * 100 + this.state;
	}

	public final void setState(int anim) {
		// Setting the same state again keeps the running frame, so repeated calls do not restart
		// the animation.
		if (anim != this.state) {
			this.frameIndex = 0;
			this.frameStep = 1;
		}
		this.state = anim;
		this.animId.value = this.look * 100 + this.state;
	}

	/** Turns to dir and runs the talk script once the current step ends. */
	public final void doAction(int dir) {
		face(dir);
		this.finishRequested = true;
	}
}
