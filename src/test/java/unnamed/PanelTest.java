/*
 * Starts a new game once. Before each test it closes messages and leaves the panel with key -22 if
 * screen 1 is still shown. Once the map on screen 4 is idle, it pushes spawnCountdown out and
 * opens the panel with key -21. The helpers read the panel's private MenuNavigator, move its
 * cursor with DOWN presses and confirm with FIRE, waiting for currentList to change. All tests
 * share one MIDlet and one save, so state changed by one test is seen by the next.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game menu and saved games, in one running MIDlet. */
public class PanelTest {
	@BeforeClass
	public static void newGame() {
		startToTitle();
		choose(0);
		waitFor("the map", () -> context().screenIndex == 4);
	}

	@Before
	public void openPanel() {
		waitFor("the map and no message", () -> {
			if (!context().messageBox.isIdle())
				press(Canvas.FIRE);
			else if (context().screenIndex == 1)
				pressKey(-22);
			return context().screenIndex == 4 && context().messageBox.isIdle() && context().busyCount == 0
					&& ((Vector) field(context(), "commands")).isEmpty();
		});
		context().screen.spawnCountdown = 10000;
		pressKey(-21);
		waitFor("the panel", () -> context().screenIndex == 1);
	}

	static MenuNavigator menu() {
		// Reads the panel's private menu field each call rather than caching it.
		return (MenuNavigator) field(context().screens[1], "menu");
	}

	static Fighter hero() {
		return (Fighter) context().fighters.elementAt(0);
	}

	/** Moves the cursor to index and confirms; waits for the list to change to next. */
	static void pick(int index, int next) {
		cursorTo(index);
		press(Canvas.FIRE);
		waitFor("list " + next, () -> menu().currentList == next);
	}

	static void cursorTo(int index) {
		// At most 12 DOWN presses, so an index that never comes up fails the assert instead of
		// looping.
		for (int i = 0; i < 12 && menu().cursor != index; i++)
			press(Canvas.DOWN);
		assertEquals(index, menu().cursor);
	}

	static void cursorToItem(int id) {
		// Same as cursorTo, but matches on the selected item's id, because positions in the bag
		// shift as counts change.
		for (int i = 0; i < 12 && ((MenuItem) menu().selected).id != id; i++)
			press(Canvas.DOWN);
		assertEquals(id, ((MenuItem) menu().selected).id);
	}

	static void back(int next) {
		// Key -22 is back; waiting for the expected list keeps the next key from landing on the
		// old one.
		pressKey(-22);
		waitFor("list " + next, () -> menu().currentList == next);
	}

	@Test
	public void statsPageShowsThePickedFighter() {
		// Lists 1, 4, 7: picking the first fighter opens the stats page, whose item 1 is the hero.
		// Its overlay draw must return true on a 176 by 208 image; three backs then return to the
		// map.
		pick(0, 4);
		pick(0, 7);
		assertSame(hero(), menu().getItemAt(1));
		assertTrue(context().screens[1].drawOverlay(javax.microedition.lcdui.Image.createImage(176, 208).getGraphics()));
		back(4);
		back(1);
		pressKey(-22);
		waitFor("the map", () -> context().screenIndex == 4);
	}

	@Test
	public void equippingChangesStatsAndUnequipTakesItOff() {
		int attack = hero().getStat(6, 3);
		pick(1, 4);
		// Lists 1, 4, 5, 3: the first entry offered for the slot is the unequip entry, and bag
		// entry 1 is item 10.
		pick(0, 5);
		pick(0, 3);
		assertEquals("卸下装备", ((MenuItem) menu().selected).name);
		assertEquals(10, ((MenuItem) ((Vector) field(context().screens[1], "bagItems")).elementAt(1)).id);
		// Confirming item 10 returns to slot list 5 with stat (6, 3) 5 higher. Picking the slot
		// again and confirming the unequip entry removes it.
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitFor("the slots", () -> menu().currentList == 5);
		assertEquals(attack + 5, hero().getStat(6, 3));
		assertEquals("铜剑", ((MenuItem) ((Vector) field(context().screens[1], "equippedItems")).elementAt(0)).name);
		pick(0, 3);
		press(Canvas.FIRE);
		waitFor("the slots", () -> menu().currentList == 5);
		assertEquals(attack, hero().getStat(6, 3));
		assertEquals(0, hero().equipment[0]);
	}

	@Test
	public void potionAsksForFighterAndPartyItemUsesAll() {
		// Counts of one make the wait for zero prove a single use. Stat (3, 0) starts at 10; item
		// 1 on the hero brings it to 60, and item 2, whose target entry is "全体使用", brings it to
		// 120.
		Assets.getItem(1).count = 1;
		Assets.getItem(2).count = 1;
		hero().setStat(3, 0, 10, true);
		pick(2, 3);
		cursorToItem(1);
		pick(menu().cursor, 4);
		assertSame(hero(), menu().selected);
		press(Canvas.FIRE);
		waitFor("the potion", () -> Assets.getItem(1).count == 0);
		assertEquals(60, hero().getStat(3, 0));
		waitFor("the bag", () -> menu().currentList == 3);
		cursorToItem(2);
		pick(menu().cursor, 4);
		assertEquals("全体使用", ((MenuItem) menu().selected).name);
		press(Canvas.FIRE);
		waitFor("the big potion", () -> Assets.getItem(2).count == 0);
		assertEquals(120, hero().getStat(3, 0));
	}

	@Test
	public void itemViewListsEverythingOwned() {
		pick(3, 3);
		Vector bag = (Vector) field(context().screens[1], "bagItems");
		// Items 10 to 14 must be in the bag and item 6 must not.
		for (int i = 10; i <= 14; i++)
			assertTrue(bag.contains(Assets.getItem(i)));
		assertFalse(bag.contains(Assets.getItem(6)));
	}

	@Test
	public void saveThenLoadRestoresSceneHeroPartyAndBag() {
		Actor hero = context().screen.getSpriteById(0);
		int x = hero.curX, y = hero.curY, gold = context().gold;
		int potions = Assets.getItem(3).count;
		hero().setStat(1, 0, 7, true);
		// Saves from system list 2 at entry 1. It then changes gold, item 3's count, stat (1, 0)
		// and the hero's tile, so that loading through the same list must restore every one of
		// them.
		pick(4, 2);
		cursorTo(1);
		press(Canvas.FIRE);
		waitFor("the saved message", () -> "存档完成".equals(field(context().messageBox, "text")));
		waitFor("the map", () -> context().screenIndex == 4);
		context().gold += 50;
		Assets.getItem(3).count = 0;
		hero().setStat(1, 0, 0, true);
		context().runCommand(new String[] {"scene", "0", "2", "3", "0"}, true);
		waitFor("the move", () -> context().screen.getSpriteById(0) != null && context().screen.getSpriteById(0).curX == 2);
		pressKey(-21);
		waitFor("the panel", () -> context().screenIndex == 1);
		pick(4, 2);
		press(Canvas.FIRE);
		// Waits for the hero's saved column, because the scene reloads on the game thread after
		// the load entry is confirmed.
		waitFor("the saved scene", () -> context().screenIndex == 4 && context().screen.getSpriteById(0) != null && context().screen.getSpriteById(0).curX == x);
		assertEquals(x, context().screen.getSpriteById(0).curX);
		assertEquals(y, context().screen.getSpriteById(0).curY);
		assertEquals(gold, context().gold);
		assertEquals(potions, Assets.getItem(3).count);
		assertEquals(7, hero().getStat(1, 0));
	}

	@Test
	public void soundOffAndOnFromSystemMenu() {
		// Lists 4, 2, 8, then entry 1 turns sound off. A fight is started with sound off; if it is
		// still going when the hero may act, the command cursor is set to 3 and confirmed. The
		// panel is then reopened and entry 0 must unmute and resume music 0.
		pick(4, 2);
		pick(3, 8);
		pick(1, 2);
		assertTrue(canvas.soundPlayer.muted);
		// a battle while the sound is off does not change what is resumed
		back(1);
		pressKey(-22);
		waitFor("the map", () -> context().screenIndex == 4);
		context().runCommand(new String[] {"fight", "1", "1", "9", "1", "1"}, true);
		waitFor("the battle", () -> context().screenIndex == 2);
		waitFor("the hero's turn", () -> field(context().battle, "castingFighter") != null || context().screenIndex == 4);
		if (context().screenIndex == 2) {
			((MenuNavigator) field(context().battle, "commandMenu")).cursor = 3;
			press(Canvas.FIRE);
		}
		openPanel();
		pick(4, 2);
		pick(3, 8);
		pick(0, 2);
		assertFalse(canvas.soundPlayer.muted);
		assertEquals(0, canvas.soundPlayer.musicId);
		back(1);
		pressKey(-22);
	}

	@Test
	public void zReturnToMainMenuThenContinueOpensTheSave() {
		// Saves, then system entry 4 returns to the title. Title entry 1 must then reopen the save
		// with the hero in the column it had when saved.
		pick(4, 2);
		cursorTo(1);
		press(Canvas.FIRE);
		waitFor("the map", () -> context().screenIndex == 4 && context().messageBox.isIdle());
		int x = context().screen.getSpriteById(0).curX;
		pressKey(-21);
		waitFor("the panel", () -> context().screenIndex == 1);
		pick(4, 2);
		cursorTo(4);
		press(Canvas.FIRE);
		waitFor("the title", () -> child() instanceof TitleScreen && !((TitleScreen) child()).ready);
		choose(1);
		waitFor("the saved scene", () -> context().screenIndex == 4 && context().screen.getSpriteById(0) != null);
		assertEquals(x, context().screen.getSpriteById(0).curX);
	}
}
