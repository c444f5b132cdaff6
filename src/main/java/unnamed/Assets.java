/*
 * Caches the game's images and data files in static tables, each loaded on first use and dropped
 * by clear. Sprites are read through GameUtil's shared dataStream; items, fighter data and
 * triggers are parsed record by record from their .dat files the first time they are asked for;
 * animation tables and movers are built once per key and then shared. The MenuItem objects are
 * live game state: their count, slot and equipped fields are changed in place by the game and by
 * saving and loading.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The game's resources and data: sprites by name, items, fighter data, trigger scripts, animation
 * tables and movers. A sprite named folder_n comes from /folder/n.png.
 */
public final class Assets {
	/** The context the movers run in; GameContext sets it. */
	public static GameContext context;
	private static Hashtable sprites = new Hashtable();
	private static Vector items;
	private static Vector fighters;
	private static Vector triggers;
	private static Hashtable animations = new Hashtable();
	private static Hashtable movers = new Hashtable();

	public static void clear() {
		sprites.clear();
		// The next lookup rereads the file and builds new MenuItem objects, so changes made to the
		// old ones are not kept.
		items = null;
		fighters = null;
		triggers = null;
		animations.clear();
		movers.clear();
	}

	/** A loaded sprite, or null. */
	public static Sprite getSprite(String name) {
		return name == null ? null : (Sprite) sprites.get(name);
	}

	/** The whole picture as one frame. */
	public static void loadSprite(String path, String name) {
		loadSprite(path, name, 1);
	}

	/** The picture cut into frames of equal width, side by side. */
	public static void loadSprite(String path, String name, int frames) {
		Image image = loadImage(path, name);
		// Frame width is the image width divided by frames: a 36 pixel wide image in 3 frames
		// gives 12. A failed load stores nothing, so getSprite returns null for that name.
		if (image != null)
			sprites.put(name, new Sprite(image, image.getWidth() / frames, image.getHeight()));
	}

	public static void loadSprite(String path, String name, int frameWidth, int frameHeight) {
		Image image = loadImage(path, name);
		if (image != null)
			sprites.put(name, new Sprite(image, frameWidth, frameHeight));
	}

	private static Image loadImage(String path, String name) {
		try {
			// The number after the last underscore picks the entry in the resource: effect_5 reads
			// entry 5. A name without a number throws here and is reported by the catch.
			GameUtil.openResource(path, Integer.parseInt(name.substring(name.lastIndexOf('_') + 1)));
			Image image = Image.createImage(GameUtil.dataStream);
			// The stream is shared through GameUtil, so it is closed and cleared before another
			// resource is opened.
			GameUtil.dataStream.close();
			GameUtil.dataStream = null;
			return image;
		} catch (Exception e) {
			System.out.println("sprite " + name + ":" + e);
			return null;
		}
	}

	public static void unload(String name) {
		if (name != null)
			sprites.remove(name);
	}

	private static DataInputStream open(String path) {
		GameUtil.openResource(path, -1);
		return GameUtil.dataStream;
	}

	/**
	 * /item.dat holds per item a field record "id kind name description value;", then its stats
	 * and its costs as short records (empty for none).
	 */
	private static Vector items() {
		if (items == null) {
			items = new Vector();
			DataInputStream in = open("/item.dat");
			Object[] fields;
			// Reading stops when readFields returns null; each record is followed by its two short
			// arrays, which must be read in this order to keep the stream aligned.
			while ((fields = GameUtil.readFields(in)) != null) {
				String[] f = (String[]) fields[0];
				items.addElement(new MenuItem(Integer.parseInt(f[0]), (byte) Integer.parseInt(f[1]), f[2], f[3],
						(short) Integer.parseInt(f[4]), GameUtil.readShortArray(in), GameUtil.readShortArray(in)));
			}
		}
		return items;
	}

	public static MenuItem getItem(int id) {
		Vector all = items();
		// Linear search by id; an unknown id gives null, which addItem then ignores.
		for (int i = 0; i < all.size(); i++) {
			MenuItem item = (MenuItem) all.elementAt(i);
			if (item.id == id)
				return item;
		}
		return null;
	}

	/** Changes the count owned. */
	public static void addItem(int id, int count) {
		MenuItem item = getItem(id);
		if (item != null)
			item.count += count;
	}

	/** Every item in id order; GameContext saves and restores their counts. */
	public static Vector allItems() {
		return items();
	}

	/** The owned items whose kind is one of kinds, each opening sub list slot. */
	public static void fillItemList(short[] kinds, Vector out, int slot) {
		out.removeAllElements();
		Vector all = items();
		for (int i = 0; i < all.size(); i++) {
			MenuItem item = (MenuItem) all.elementAt(i);
			// Items with a count of 0 or less are left out; setting slot changes the shared
			// MenuItem, so the latest fill decides its slot.
			for (int k = 0; k < kinds.length; k++) {
				if (item.count > 0 && item.kind == kinds[k]) {
					item.slot = (byte) slot;
					out.addElement(item);
				}
			}
		}
	}

	/** The items of the nonzero skill ids, each opening sub list slot. */
	public static void fillSkillList(short[] ids, Vector out, int slot) {
		out.removeAllElements();
		for (int i = 0; i < ids.length; i++) {
			// Id 0 marks an empty skill slot and is skipped, as are ids with no item.
			MenuItem item = ids[i] != 0 ? getItem(ids[i]) : null;
			if (item != null) {
				item.slot = (byte) slot;
				out.addElement(item);
			}
		}
	}

	/**
	 * /fighter.dat holds per fighter its name, then four short records: sprite, class and the 12
	 * stat bases; status pairs; skills; drop pairs.
	 */
	public static FrameData getFrameData(int id) {
		if (fighters == null) {
			fighters = new Vector();
			DataInputStream in = open("/fighter.dat");
			String name;
			while ((name = GameUtil.readString(in)) != null) {
				fighters.addElement(new FrameData(name, GameUtil.readShortArray(in), GameUtil.readShortArray(in),
						GameUtil.readShortArray(in), GameUtil.readShortArray(in)));
			}
		}
		// Fighters are indexed by their position in the file, so id 0 is the first record; an id
		// past the end throws.
		return (FrameData) fighters.elementAt(id);
	}

	/** /trigger.dat holds one command record per trigger. */
	public static Object[] getTrigger(int id) {
		if (triggers == null) {
			triggers = new Vector();
			DataInputStream in = open("/trigger.dat");
			Object[] commands;
			while ((commands = GameUtil.readFields(in)) != null)
				triggers.addElement(commands);
		}
		// The trigger id is likewise its record position.
		return (Object[]) triggers.elementAt(id);
	}

	public static AnimationTable loadAnimation(String layout) {
		// Interned so equal layout strings share one cached table.
		layout = layout.intern();
		AnimationTable table = (AnimationTable) animations.get(layout);
		if (table == null) {
			table = new AnimationTable(layout);
			animations.put(layout, table);
		}
		return table;
	}

	/** "manual" is the hero, "wander" and "script" the other kinds; anything else stands still. */
	public static Walker loadMover(String name) {
		// One mover per name is built and then reused by every actor of that kind; Assets.context
		// must be set first, since each mover is built with it.
		Walker mover = (Walker) movers.get(name);
		if (mover == null) {
			if (name.equals("manual"))
				mover = new AttackAction(context);
			else if (name.equals("wander"))
				mover = new WanderAction(context);
			else if (name.equals("script"))
				mover = new ScriptRunner(context);
			else
				mover = new Walker(context);
			movers.put(name, mover);
		}
		return mover;
	}
}
