/*
 * Starts the game to its title once and drives the title menu through the emulator's keys and form
 * commands. All tests share one MIDlet, so each one ends back on the canvas or on main list 1 for
 * the next.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the start and the title menu, in one running MIDlet. */
public class TitleTest {
	static TitleScreen title;

	@BeforeClass
	public static void startGame() {
		title = startToTitle();
	}

	@Test
	public void startWritesRunStatsAndShowsTitleWhoseCursorMoves() throws Exception {
		RecordStore flag = RecordStore.openRecordStore("flag", false);
		// Once the title shows, the "flag" store already holds two records.
		assertEquals(2, flag.getNumRecords());
		flag.closeRecordStore();
		assertNotNull(title.backgroundImage);
		assertNotNull(title.menuImage);
		int start = titleMenu().cursor;
		press(Canvas.DOWN);
		// The title menu has six entries, so DOWN wraps from the last entry to 0, and UP undoes
		// it.
		assertEquals((start + 1) % 6, titleMenu().cursor);
		press(Canvas.UP);
		assertEquals(start, titleMenu().cursor);
	}

	@Test
	public void helpShowsFullTextAndBackReturns() {
		choose(2);
		waitFor("help", () -> current() instanceof HelpForm);
		HelpForm help = (HelpForm) current();
		// The form must show the full help text, which is longer than the brief one, as its first
		// item.
		assertTrue(help.fullHelp.length() > help.briefHelp.length());
		assertEquals(help.fullHelp, ((javax.microedition.lcdui.StringItem) help.get(0)).getText());
		command(help, help.backCommand);
		waitFor("the canvas", () -> current() == canvas);
	}

	@Test
	public void moreListsLinksAndOpensOneWithIds() {
		choose(3);
		waitFor("more", () -> current() instanceof MoreContentForm);
		MoreContentForm more = (MoreContentForm) current();
		assertEquals(2, more.choiceGroup.size());
		assertEquals("更多游戏", more.choiceGroup.getString(1));
		more.choiceGroup.setSelectedIndex(1, true);
		command(more, MoreContentForm.okCommand);
		// OK on the second link must produce a request in the emulator's messages carrying id 2
		// and both ids.
		waitFor("the request", () -> messages.toString().contains(
				"http://127.0.0.1:8080/portal/games.do?id=2&usrid=000000&uid=0001009100030001"));
		command(more, MoreContentForm.cancelCommand);
		waitFor("the canvas", () -> current() == canvas);
	}

	@Test
	public void soundOnPlaysMusicZeroLoopedAndOffMutes() {
		SoundPlayer sound = canvas.soundPlayer;
		choose(4);
		waitFor("the sound list", () -> titleMenu().currentList == 3);
		press(Canvas.FIRE);
		waitFor("the main list", () -> titleMenu().currentList == 1);
		assertFalse(sound.muted);
		assertEquals(0, sound.musicId);
		// The first sound entry unmutes and plays music 0 with loop count -1. The second mutes,
		// sets musicId to -1 and stops playback. The third leaves the player muted.
		assertEquals(-1, sound.loopCount);
		assertTrue(sound.isPlaying());
		choose(4);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitFor("the main list", () -> titleMenu().currentList == 1);
		assertTrue(sound.muted);
		assertEquals(-1, sound.musicId);
		assertFalse(sound.isPlaying());
		choose(4);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitFor("the main list", () -> titleMenu().currentList == 1);
		assertTrue(sound.muted);
	}

	@Test
	public void continueWithoutSaveShowsMessageThenTakesKeys() {
		choose(1);
		waitFor("the message", () -> !context().messageBox.isIdle());
		// Continue with no save shows "无效存档".
		assertEquals("无效存档", field(context().messageBox, "text"));
		waitFor("the message to close", () -> context().messageBox.isIdle());
		press(Canvas.DOWN);
		// After the message closes, DOWN must move the cursor from 1 to 2, showing that keys reach
		// the menu again.
		assertEquals(2, titleMenu().cursor);
	}
}
