/*
 * Boots the MIDlet headless in the test JVM, then gives tests ways to reach the running game. The
 * current Displayable, the GameContext and the SceneSwitcher child are read through reflection;
 * keys are sent as timed press and release pairs; waitFor polls a condition until it holds or 15
 * seconds pass. Everything is static, so all tests in one JVM share one game.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import static org.junit.Assert.assertTrue;

/**
 * Runs engine.GameMIDlet in MicroEmulator, headless, inside the test JVM, and drives it the way a
 * player does: keys go through GameCanvas.keyPressed and keyReleased.
 */
public final class Emulator {
	/** What the emulator told the user, such as the URLs that platformRequest asked for. */
	public static final Vector messages = new Vector();
	public static GameCanvas canvas;

	public static GameCanvas start(String jad) {
		// Set before MicroEmulator starts, so it opens no windows.
		System.setProperty("java.awt.headless", "true");
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				// Only the text is kept, appended in arrival order.
				messages.addElement(text);
			}
		});
		Headless.main(new String[] {"--appclassloader", "system", "--device", "org/microemu/device/default/phone.xml",
				"engine.GameMIDlet", "--propertiesjad", jad});
		// The game canvas becomes current only once the MIDlet is running, so this polls for it.
		waitFor("the game canvas", () -> current() instanceof GameCanvas);
		canvas = (GameCanvas) current();
		return canvas;
	}

	/** Starts the game and waits for the title menu to take keys. */
	public static TitleScreen startToTitle() {
		start("game.jad");
		// Waits until ready is false, which this harness treats as the menu accepting keys.
		waitFor("the title", () -> child() instanceof TitleScreen && !((TitleScreen) child()).ready);
		return (TitleScreen) child();
	}

	public static Displayable current() {
		return MIDletBridge.getCurrentMIDlet() == null ? null
				: Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	public static GameContext context() {
		// GameCanvas keeps its GameContext in a private field named scene.
		return (GameContext) field(canvas, "scene");
	}

	/** The screen SceneSwitcher shows: logo, title or result. */
	public static BaseScreen child() {
		GameContext context = context();
		// null before a context exists, or while a screen other than screens[0] is current.
		return context == null || context.screenIndex != 0 ? null : (BaseScreen) field(context.screens[0], "child");
	}

	public static MenuNavigator titleMenu() {
		return (MenuNavigator) field(child(), "menu");
	}

	/** Holds a key for a little over one tick, like a short press on a phone. */
	public static void press(int gameAction) {
		pressKey(canvas.getKeyCode(gameAction));
	}

	public static void pressKey(int keyCode) {
		canvas.keyPressed(keyCode);
		// Held for 100 ms and followed by 150 ms of rest, so the game can see the press and then
		// the release.
		sleep(100);
		canvas.keyReleased(keyCode);
		sleep(150);
	}

	/** Moves the title cursor to index and confirms it. */
	public static void choose(int index) {
		while (titleMenu().cursor != index)
			press(titleMenu().cursor < index ? Canvas.DOWN : Canvas.UP);
		press(Canvas.FIRE);
	}

	/** Gives a command to a form, as its soft key does. */
	public static void command(Displayable form, Command command) {
		((CommandListener) field(form, "listener")).commandAction(command, form);
	}

	public static Object field(Object object, String name) {
		// Walks up the superclasses so private fields declared in a parent are found too; the
		// first class declaring the name wins.
		for (Class type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new RuntimeException("no field " + name);
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			// Fails the test through the assertion once 15 seconds pass; the condition is checked
			// every 20 ms.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
