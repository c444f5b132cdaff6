/*
 * Plays battles through the emulated keypad in one game started once for the whole class. Before
 * each test it waits until the map is idle with an empty command queue, dismissing messages with
 * FIRE, then refills the hero's stat 3 from stat 2 column 3 and clears dead, so each test starts
 * from a healthy hero. Tests start a battle by queueing fight commands, steer the command menu by
 * setting its cursor and pressing FIRE, and wait on fields read by reflection; each ends by
 * winning, fleeing or losing so the next one finds the map again.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Encounters and battles, in one running MIDlet. */
public class BattleTest {
	static BattleScreen battle;

	@BeforeClass
	public static void newGame() {
		startToTitle();
		choose(0);
		waitFor("the map", () -> context().screenIndex == 4);
		battle = context().battle;
	}

	@Before
	public void onTheMap() {
		waitFor("the map and no message", () -> {
			if (!context().messageBox.isIdle())
				press(Canvas.FIRE);
			return context().screenIndex == 4 && context().messageBox.isIdle() && context().busyCount == 0
					&& ((Vector) field(context(), "commands")).isEmpty();
		});
		hero().setStat(3, 0, hero().getStat(2, 3), true);
		hero().dead = false;
	}

	static Fighter hero() {
		return (Fighter) context().fighters.elementAt(0);
	}

	static Fighter fighter(int index) {
		// Enemies are added first, so index 0 is the single story enemy.
		return (Fighter) ((RingBuffer) field(battle, "fighters")).get(index);
	}

	/** A story fight against one enemy of kind id; waits for the hero's turn. */
	static Fighter storyFight(int id) {
		// Encounter 0, return mode 1, background map 9, one enemy of kind id.
		context().runCommand(new String[] {"fight", "0", "1", "9", "1", "" + id}, true);
		waitFor("the battle", () -> context().screenIndex == 2);
		Fighter enemy = fighter(0);
		enemy.setStat(10, 3, 0, true);
		enemy.setStat(7, 3, 40, true);
		enemy.setStat(9, 3, 60, true);
		heroTurn();
		return enemy;
	}

	static void heroTurn() {
		waitFor("the hero's turn", () -> field(battle, "castingFighter") != null);
	}

	/** Leaves the enemy one HP and lets the hero attack it. */
	static void win(Fighter enemy) {
		enemy.setStat(3, 0, 1, true);
		waitFor("the message", () -> context().messageBox.isIdle());
		heroTurn();
		// Cursor 0 is the first command; the first FIRE picks it and the second confirms the
		// target.
		commands().cursor = 0;
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		waitFor("the win", () -> context().screenIndex == 4);
	}

	static MenuNavigator commands() {
		return (MenuNavigator) field(battle, "commandMenu");
	}

	@Test
	public void encounterOpensBattleWithEnemiesOfTheTableAndMusic() {
		// With spawnCountdown at -1, one step to the left is expected to start a random encounter.
		context().screen.spawnCountdown = -1;
		press(Canvas.LEFT);
		waitFor("the battle", () -> context().screenIndex == 2);
		waitFor("the battle music", () -> canvas.soundPlayer.musicId == 1);
		assertEquals(1, context().encounterType);
		int enemies = 0;
		for (int i = 0; i < ((RingBuffer) field(battle, "fighters")).size; i++) {
			if (fighter(i).enemy) {
				enemies++;
				// The encounter is expected to draw only kinds 1 and 2.
				assertTrue(fighter(i).id == 1 || fighter(i).id == 2);
			}
		}
		assertTrue(enemies >= 1 && enemies <= 3);
		// in a random encounter enemies may run away before the hero's turn
		waitFor("the hero's turn", () -> field(battle, "castingFighter") != null || context().screenIndex == 4);
		if (context().screenIndex == 2) {
			// Cursor 3 is the flee command.
			commands().cursor = 3;
			press(Canvas.FIRE);
		}
		waitFor("the escape", () -> context().screenIndex == 4);
	}

	@Test
	public void attackHitsTargetAndFleeFailsInStoryFight() {
		Fighter enemy = storyFight(1);
		// paralysis on every fighter wears off instead of holding the turn order
		enemy.statuses[11] = -1;
		hero().statuses[11] = -1;
		press(Canvas.FIRE);
		waitFor("the targets", () -> commands().currentList == 4);
		press(Canvas.FIRE);
		waitFor("the hit", () -> enemy.getStat(3, 0) < enemy.getStat(2, 3));
		heroTurn();
		// Both statuses went from -1 to 0 in one round, so their sum is 0.
		assertEquals(0, enemy.statuses[11] + hero().statuses[11]);
		commands().cursor = 3;
		press(Canvas.FIRE);
		waitFor("the refusal", () -> "逃跑失败".equals(field(context().messageBox, "text")));
		win(enemy);
	}

	@Test
	public void magicListsAffordableSpellsAndCastCostsMana() {
		Fighter enemy = storyFight(1);
		commands().cursor = 1;
		press(Canvas.FIRE);
		waitFor("the spells", () -> commands().currentList == 2);
		Vector spells = (Vector) field(battle, "magicList");
		assertEquals(3, spells.size());
		int mana = hero().getStat(5, 0);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		// The first spell is expected to cost 4 mana.
		waitFor("the spell", () -> hero().getStat(5, 0) == mana - 4);
		waitFor("the damage", () -> enemy.getStat(3, 0) < enemy.getStat(2, 3));
		hero().setStat(5, 0, 0, true);
		heroTurn();
		commands().cursor = 1;
		press(Canvas.FIRE);
		waitFor("the refusal", () -> "无法使用".equals(field(context().messageBox, "text")));
		hero().setStat(5, 0, mana, true);
		// With mana back but status 12 set, the magic command gives a different refusal and the
		// menu stays on list 1.
		hero().statuses[12] = -1;
		waitFor("the message", () -> context().messageBox.isIdle());
		press(Canvas.FIRE);
		waitFor("the silence", () -> "不能施法".equals(field(context().messageBox, "text")));
		waitFor("the message", () -> context().messageBox.isIdle());
		sleep(200);
		assertEquals(1, commands().currentList);
		hero().statuses[12] = 0;
		win(enemy);
	}

	@Test
	public void reviveAllRaisesTheFallenPartyMember() {
		// An extra item of kind 3 with id 99, appended to the shared item list and removed again
		// at the end so later tests see the usual bag.
		MenuItem reviveAll = new MenuItem(99, (byte) 3, "全体复活", "", (short) 0, null, new short[] {3, 20, 30, 0});
		reviveAll.count = 1;
		Assets.allItems().addElement(reviveAll);
		Fighter friend = new Fighter(0, false);
		friend.dead = true;
		friend.setStat(3, 0, 0, true);
		synchronized (context()) {
			context().fighters.addElement(friend);
		}
		Fighter enemy = storyFight(1);
		commands().cursor = 2;
		press(Canvas.FIRE);
		waitFor("the bag", () -> commands().currentList == 3);
		while (((MenuItem) commands().selected).id != 99)
			press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitFor("the fallen", () -> commands().currentList == 4);
		press(Canvas.FIRE);
		waitFor("the revival", () -> !friend.dead && friend.getStat(3, 0) == 30);
		win(enemy);
		synchronized (context()) {
			context().fighters.removeElement(friend);
		}
		Assets.allItems().removeElement(reviveAll);
	}

	@Test
	public void potionFromTheBagHealsAndIsUsedUp() {
		Fighter enemy = storyFight(1);
		Assets.getItem(1).count = 1;
		hero().setStat(3, 0, 10, true);
		commands().cursor = 2;
		press(Canvas.FIRE);
		waitFor("the bag", () -> commands().currentList == 3);
		while (((MenuItem) commands().selected).id != 1)
			press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitFor("the party", () -> commands().currentList == 4);
		press(Canvas.FIRE);
		waitFor("the potion", () -> Assets.getItem(1).count == 0);
		assertEquals(60, hero().getStat(3, 0));
		win(enemy);
	}

	@Test
	public void winGivesGoldExperienceAndLevelUp() {
		int gold = context().gold;
		int level = hero().getStat(0, 0);
		int maxHp = hero().getStat(2, 0);
		// Stat 1 at 20 before the win is expected to be enough for one level from this enemy.
		hero().setStat(1, 0, 20, true);
		Fighter enemy = storyFight(1);
		enemy.setStat(3, 0, 1, true);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		waitFor("the map", () -> context().screenIndex == 4);
		waitFor("the level-up message", () -> "勇者升级了".equals(field(context().messageBox, "text")));
		// The win pays 8 gold, and the level raises stat 2 by the class-1 HP gain of
		// Layout.baseStats, 24.
		assertEquals(gold + 8, context().gold);
		assertEquals(level + 1, hero().getStat(0, 0));
		assertEquals(maxHp + Layout.baseStats[1][0], hero().getStat(2, 0));
	}

	@Test
	public void enemyTurnHurtsAndLossShowsGameOverThenTitle() {
		hero().setStat(10, 3, 0, true);
		storyFight(2);
		hero().setStat(3, 0, 1, true);
		commands().cursor = 0;
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		waitFor("the result", () -> child() instanceof GameResultScreen);
		// resultType 0 is the result screen shown for the loss.
		assertEquals(0, field(child(), "resultType"));
		waitFor("the title", () -> child() instanceof TitleScreen);
	}
}
