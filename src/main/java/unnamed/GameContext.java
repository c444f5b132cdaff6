/*
 * Runs the game loop state: each tick first performs a pending screen switch, then updates the
 * message box and transition, then drains the command queue, then advances the current screen.
 * Commands come from scripts, triggers, the map and save loading; execute dispatches on the first
 * field and calls into MapScene, BattleScreen, Assets or the canvas. Screens change only inside
 * tick, through the index openScene records, so a switch never lands in the middle of a command.
 * busyCount and lockCount let other parts pause the queue and the screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One running game: its screens, the message box, the transition, the party and the command queue
 * that scripts feed. A command is a String[] whose first field names it.
 */
public final class GameContext {
	public GameCanvas canvas;
	public MessageBox messageBox;
	public Transition transition;
	/** [0] logo, title and result, [1] the panel, [2] battle, [4] the map. */
	public BaseScreen[] screens;
	public int screenIndex = -1;
	public MapScene screen;
	public BattleScreen battle;
	/** The party, a Vector of Fighter. */
	public Vector fighters = new Vector();
	public int gold;
	/** Holds the command queue while above 0. */
	public int busyCount;
	/** Holds the current screen while above 0. */
	public int lockCount;
	/** The option picked in the last question. */
	public int choice;
	public int encounterType;
	public int returnMode;
	public int battleResult;
	public int battleDepth;
	public String playerSpriteName = "sprite_0";
	public byte facing;
	private Vector commands = new Vector();
	private int nextScreen = -1;
	private int nextType;

	public GameContext(GameCanvas canvas) {
		this.canvas = canvas;
		// Set first, so movers built later through Assets.loadMover get this context.
		Assets.context = this;
		this.messageBox = new MessageBox(this);
		this.transition = new Transition(this);
		this.screen = new MapScene(this);
		this.battle = new BattleScreen(this);
		this.screens = new BaseScreen[] {new SceneSwitcher(this), new PanelScreen(this), this.battle, null, this.screen};
		Assets.loadSprite("/effect.bin", "effect_1");
		Assets.loadSprite("/effect.bin", "effect_5", 12);
		Assets.loadSprite("/effect.bin", "effect_8");
		Assets.loadSprite("/effect.bin", "effect_9");
		Assets.loadSprite("/other.bin", "other_10", 12, 12);
		Assets.loadSprite("/other.bin", "other_11", 12);
		Assets.loadSprite("/other.bin", "other_12");
		Assets.loadSprite("/other.bin", "other_13");
		Assets.loadSprite("/other.bin", "other_14");
		Assets.loadSprite("/other.bin", "other_15");
		Assets.loadSprite("/other.bin", "other_16", 3);
		// Only records the logo screen; it is entered on the first tick.
		openScene(0, 0);
	}

	/** Switches to screens[index] with the given type at the next tick. */
	public final void openScene(int index, int type) {
		this.nextScreen = index;
		this.nextType = type;
	}

	public final void setLoading(boolean on, int progress) {
		this.canvas.showProgress(on, progress);
	}

	public final void exitGame() {
		this.canvas.exitGame();
	}

	/** who is the id of the map character whose name heads the message, or -1 for none. */
	public final void showMessage(int who, String text, String options, boolean autoClose) {
		Actor speaker = who < 0 ? null : this.screen.getSpriteById(who);
		this.messageBox.show(speaker == null ? null : speaker.name, text, options, autoClose);
	}

	/** true appends the command to the queue, false runs it before what is queued. */
	public final void runCommand(String[] command, boolean append) {
		if (append)
			this.commands.addElement(command);
		else
			this.commands.insertElementAt(command, 0);
	}

	public final void runScript(Object[] script, boolean append) {
		for (int i = 0; script != null && i < script.length; i++) {
			if (append)
				this.commands.addElement(script[i]);
			else
				this.commands.insertElementAt(script[i], i);
		}
	}

	public final void tick() {
		// The switch runs before the queue, so commands left behind a stage command act on the new
		// screen.
		if (this.nextScreen >= 0) {
			int index = this.nextScreen;
			this.nextScreen = -1;
			setLoading(true, 0);
			if (this.screenIndex >= 0)
				this.screens[this.screenIndex].switchChild(false);
			this.screenIndex = index;
			// type is set before switchChild(true) so the screen can read it while entering.
			this.screens[index].type = this.nextType;
			this.screens[index].switchChild(true);
			setLoading(false, 100);
			// a key held into the new screen does not act there
			KeyState.reset();
		}
		this.messageBox.update();
		this.transition.update();
		// The loop stops as soon as a command raises busyCount or asks for a screen switch,
		// leaving the rest for a later tick; otherwise several commands run in the same tick.
		while (this.busyCount == 0 && this.commands.size() > 0 && this.nextScreen < 0) {
			String[] command = (String[]) this.commands.elementAt(0);
			this.commands.removeElementAt(0);
			execute(command);
		}
		// lockCount holds only the screen; the message box, transition and queue still update.
		if (this.lockCount == 0 && this.screenIndex >= 0)
			this.screens[this.screenIndex].advance();
	}

	public final void render(Graphics g) {
		if (this.screenIndex >= 0)
			this.screens[this.screenIndex].render(g);
		this.messageBox.paint(g);
		this.transition.paint(g);
	}

	private static int number(String[] command, int index) {
		// A missing or non-numeric field throws out of execute and out of tick.
		return Integer.parseInt(command[index]);
	}

	private void execute(String[] c) {
		String name = c[0];
		if (name.equals("trigger"))
			runScript(Assets.getTrigger(number(c, 1)), false);
		else if (name.equals("reset"))
			this.canvas.requestReload();
		else if (name.equals("stage"))
			openScene(number(c, 1), number(c, 2));
		else if (name.equals("info"))
			this.messageBox.show(null, c[1], null, true);
		else if (name.equals("say"))
			showMessage(number(c, 1), c[2], c.length > 3 ? c[3] : null, false);
		else if (name.equals("choice")) {
			// choice N command...: runs the rest when the last answer was N.
			if (this.choice == number(c, 1)) {
				// Example: choice 2 say 0 hi, with choice at 2, puts say 0 hi at the front, and it
				// runs in the same drain loop.
				String[] rest = new String[c.length - 2];
				System.arraycopy(c, 2, rest, 0, rest.length);
				runCommand(rest, false);
			}
		} else if (name.equals("scene")) {
			GameUtil.openResource("/scene.bin", number(c, 1));
			// Fields 2 and 3 are tile coordinates; times 16 gives pixels, so tile 3 starts at
			// pixel 48.
			this.screen.loadScene(GameUtil.dataStream, number(c, 1), number(c, 2) * 16, number(c, 3) * 16, number(c, 4));
		} else if (name.equals("view"))
			this.screen.startMove(number(c, 1), number(c, 2), number(c, 3));
		else if (name.equals("tile"))
			this.screen.setTile(number(c, 1), number(c, 2), number(c, 3), number(c, 4));
		else if (name.equals("hero")) {
			this.playerSpriteName = c[1];
			this.screen.setHeroImage(c[1]);
		} else if (name.equals("flag"))
			this.screen.setSpriteFlag(number(c, 1), number(c, 2) != 0);
		else if (name.equals("active"))
			this.screen.setSpritesActive(number(c, 1) != 0);
		else if (name.equals("remove"))
			this.screen.removeSprite(number(c, 1));
		else if (name.equals("fade"))
			this.transition.start(number(c, 1), number(c, 2), number(c, 3));
		else if (name.equals("music"))
			this.canvas.soundPlayer.play(number(c, 1), number(c, 2));
		else if (name.equals("item"))
			Assets.addItem(number(c, 1), number(c, 2));
		else if (name.equals("gold"))
			this.gold += number(c, 1);
		else if (name.equals("join"))
			this.fighters.addElement(new Fighter(number(c, 1), false));
		else if (name.equals("fight"))
			fight(c);
	}

	/** fight ENC RET BG N ID...: a battle on background map BG against N enemies. */
	private void fight(String[] c) {
		this.encounterType = number(c, 1);
		this.returnMode = number(c, 2);
		// The battle background uses the current map's tile sprite and the map data of entry BG.
		this.battle.tileSpriteName = this.screen.mapName;
		GameUtil.openResource("/mapdata.bin", number(c, 3));
		this.battle.loadTileMap(GameUtil.dataStream);
		// Enemies are added before the party, so the first enemy is battle fighter 0; a null id
		// field skips that enemy.
		for (int i = 0; i < number(c, 4); i++) {
			if (c[i + 5] != null)
				this.battle.addFighter(new Fighter(number(c, i + 5), true));
		}
		for (int i = 0; i < this.fighters.size(); i++)
			this.battle.addFighter((Fighter) this.fighters.elementAt(i));
		// The battle is entered at the next tick, after it has been filled.
		openScene(2, 0);
	}

	/** The hero walked into actor id: it turns to dir and runs its talk script. */
	public final void hit(int id, int dir) {
		Actor actor = this.screen.getSpriteById(id);
		if (actor != null)
			actor.doAction(dir);
	}

	/** Runs the trigger at the tile the hero reached; true when there was one. */
	public final boolean isOccupied(int x, int y) {
		Object[] script = this.screen.findTrigger(x, y);
		if (script == null)
			return false;
		runScript(script, true);
		return true;
	}

	public final void finishMove() {
		this.screen.tryEncounter();
	}

	/** The hero was placed on a map: keys held from before do not walk it on. */
	public final void endAction() {
		KeyState.reset();
	}

	/** Saves into slot; false where the scene forbids saving. */
	public final boolean trySave(int slot) {
		if (this.screen.hasSpecialLayer)
			return false;
		try {
			Actor hero = this.screen.getSpriteById(0);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Record layout, read back in this order by hasSave: map id, hero tile x and y,
			// direction, gold, hero sprite name, then a count and an equipped byte per item, then
			// the party size and each fighter's id and own data.
			out.writeInt(this.screen.mapId);
			out.writeInt(hero.curX);
			out.writeInt(hero.curY);
			out.writeInt(hero.direction);
			out.writeInt(this.gold);
			out.writeUTF(this.playerSpriteName);
			Vector items = Assets.allItems();
			for (int i = 0; i < items.size(); i++) {
				// One byte each, so counts round-trip only within -128 to 127; items are matched
				// by position, so the item order must match between saving and loading.
				out.writeByte(((MenuItem) items.elementAt(i)).count);
				out.writeByte(((MenuItem) items.elementAt(i)).equipped);
			}
			out.writeInt(this.fighters.size());
			for (int i = 0; i < this.fighters.size(); i++) {
				out.writeInt(((Fighter) this.fighters.elementAt(i)).id);
				((Fighter) this.fighters.elementAt(i)).save(out);
			}
			RecordStream store = new RecordStream("save" + slot);
			store.open(RecordStream.SAVE);
			store.writeBytes(bytes.toByteArray(), bytes.size());
			// Success is what closing the store reports; any exception before it gives false.
			return store.close();
		} catch (Exception e) {
			return false;
		}
	}

	/** Loads slot and goes to its scene; false when there is no save. */
	public final boolean hasSave(int slot) {
		RecordStream store = new RecordStream("save" + slot);
		// The store is closed on both paths.
		if (store.open(RecordStream.LOAD) <= 0 || store.readSize() <= 0) {
			store.close();
			return false;
		}
		byte[] data = new byte[store.readSize()];
		store.readBytes(data, 0, data.length);
		store.close();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// The first four ints rebuild a scene command of map, x, y and direction, which puts
			// the hero back when it runs.
			String[] scene = {"scene", "" + in.readInt(), "" + in.readInt(), "" + in.readInt(), "" + in.readInt()};
			this.gold = in.readInt();
			this.playerSpriteName = in.readUTF();
			Vector items = Assets.allItems();
			for (int i = 0; i < items.size(); i++) {
				((MenuItem) items.elementAt(i)).count = in.readByte();
				((MenuItem) items.elementAt(i)).equipped = in.readByte();
			}
			this.fighters.removeAllElements();
			for (int i = in.readInt(); i > 0; i--) {
				Fighter fighter = new Fighter(in.readInt(), false);
				fighter.load(in);
				this.fighters.addElement(fighter);
			}
			// Queued rather than run, so the map loads on a later tick and stage 4 0 then shows
			// it.
			runCommand(scene, true);
			runCommand(new String[] {"stage", "4", "0"}, true);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
