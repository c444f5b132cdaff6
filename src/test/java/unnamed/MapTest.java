/*
 * Starts the game once, picks New Game and keeps the one MapScene for all tests. Before each test
 * it presses fire until no message shows, busyCount is zero and the private command queue is
 * empty. It then puts the hero back on scene 0 with the game's own scene command. The MIDlet runs
 * on its own thread, so tests poll with waitFor and hold the context's monitor when queuing
 * several commands or changing busyCount and lockCount.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** New Game and the jobs on the map, in one running MIDlet. */
public class MapTest {
	/**
	 * Captured once in newGame. Later tests read mapId and offsets from this same object even
	 * after a scene change, so it must stay the live scene.
	 */
	static MapScene map;

	@BeforeClass
	public static void newGame() {
		startToTitle();
		choose(0);
		waitFor("the map", () -> context().screenIndex == 4);
		map = context().screen;
		assertEquals(0, map.mapId);
		assertEquals(5, hero().curX);
		assertEquals(5, hero().curY);
		waitFor("the opening message", () -> !context().messageBox.isIdle());
		assertEquals("新的旅程开始了。按方向键行走，走到人物面前可以交谈。", field(context().messageBox, "text"));
		assertEquals("勇者", ((Fighter) context().fighters.elementAt(0)).title);
	}

	@Test
	public void newGameShowsFirstSceneWithHeroAndOpeningMessage() {
		// checked in newGame, before any test moves the hero
		assertNotNull(Assets.getSprite("mappic_0"));
		assertNotNull(Assets.getSprite("sprite_0"));
	}

	@Before
	public void noEncounters() {
		waitFor("the message to close", () -> {
			if (!context().messageBox.isIdle())
				press(Canvas.FIRE);
			// All three conditions are needed so that no command queued by an earlier test runs
			// inside this one.
			return context().messageBox.isIdle() && context().busyCount == 0
					&& ((java.util.Vector) field(context(), "commands")).isEmpty();
		});
		place(5, 5, 2);
	}

	/**
	 * Looks the hero up by sprite id 0 on every call, because the scene command replaces the Actor
	 * object.
	 */
	static Actor hero() {
		return map.getSpriteById(0);
	}

	/** Puts the hero on a tile of scene 0 through the game's own scene command. */
	static void place(int x, int y, int dir) {
		Actor old = hero();
		// The wait compares against the Actor from before the command, so a hero that already
		// stood on the target tile cannot satisfy it early.
		context().runCommand(new String[] {"scene", "0", "" + x, "" + y, "" + dir}, true);
		waitFor("the hero", () -> hero() != null && hero() != old && hero().curX == x && hero().curY == y);
		sleep(150);
		// A large spawnCountdown is what the @Before method noEncounters relies on for the rest of
		// the test.
		map.spawnCountdown = 10000;
	}

	static void walk(int action, int steps) {
		for (int i = 0; i < steps; i++) {
			press(action);
			// Each press waits until the hero has stopped, so steps never overlap and the press
			// count equals the attempted steps.
			waitFor("the step", () -> !hero().moving);
		}
	}


	@Test
	public void walkingStopsAtWallsAndCharactersAndViewFollows() {
		place(2, 3, 0);
		walk(Canvas.UP, 3);
		// Three presses from row 3 end on row 1, so the third step up is refused.
		assertEquals(1, hero().curY);
		assertEquals(0, map.offsetY);
		walk(Canvas.DOWN, 14);
		assertEquals(14, hero().curY);
		// After the steps down the hero is on row 14 and the view has scrolled to offsetY = 208 -
		// 256 = -48.
		assertEquals(208 - 16 * 16, map.offsetY);
		int before = map.animFrames[1];
		// animFrames[1] must change on its own while the hero stands still.
		waitFor("the water to change", () -> map.animFrames[1] != before);
		place(7, 7, 1);
		walk(Canvas.RIGHT, 1);
		// From (7, 7) a step right is refused, so curX stays 7; the next test keeps sprite 1
		// within two tiles of (8, 7).
		assertEquals(7, hero().curX);
	}

	@Test
	public void wandererStaysNearHomeAndPatrolWalksItsScript() {
		Actor villager = map.getSpriteById(1);
		Actor patrol = map.getSpriteById(2);
		int patrolStart = patrol.curX;
		boolean patrolMoved = false;
		for (int i = 0; i < 60; i++) {
			// Sampled every 100 ms for about six seconds. Sprite 1 must stay within 2 tiles of (8,
			// 7) on both axes, and sprite 2 must leave its start column at least once.
			assertTrue(Math.abs(villager.curX - 8) <= 2 && Math.abs(villager.curY - 7) <= 2);
			patrolMoved |= patrol.curX != patrolStart;
			sleep(100);
		}
		assertTrue(patrolMoved);
	}

	@Test
	public void pauseInPatrolScriptHoldsTheStory() {
		// busyCount above zero while no message shows is taken as the pause. The gold command
		// queued then must not run until the pause ends.
		waitFor("the patrol to pause", () -> context().busyCount > 0 && context().messageBox.isIdle());
		int gold = context().gold;
		context().runCommand(new String[] {"gold", "7"}, true);
		sleep(200);
		assertEquals(gold, context().gold);
		waitFor("the patrol to continue", () -> context().gold == gold + 7);
	}

	@Test
	public void talkingTurnsCharacterAndQuestionSetsChoice() {
		place(7, 7, 1);
		Actor villager = map.getSpriteById(1);
		int potions = Assets.getItem(1).count;
		press(Canvas.RIGHT);
		waitFor("the message", () -> !context().messageBox.isIdle());
		assertEquals("村民", field(context().messageBox, "speaker"));
		waitFor("the villager to turn", () -> villager.animId.value / 100 == 3);
		// Fire is pressed until the message box shows a footer, meaning the question is up. The
		// typing is then waited out so that RIGHT moves selected to 1.
		waitFor("the question", () -> {
			if (field(context().messageBox, "footer") != null)
				return true;
			press(Canvas.FIRE);
			return false;
		});
		waitFor("the text", () -> !(Boolean) field(context().messageBox, "typing"));
		press(Canvas.RIGHT);
		assertEquals(1, field(context().messageBox, "selected"));
		waitFor("the answer", () -> {
			if (context().messageBox.isIdle())
				return true;
			press(Canvas.FIRE);
			return false;
		});
		// Answering stores 1 in context.choice, the reply text follows, and the count of item 1
		// must not change.
		assertEquals(1, context().choice);
		waitFor("the reply", () -> "那么祝你好运。".equals(field(context().messageBox, "text")));
		assertEquals(potions, Assets.getItem(1).count);
	}

	@Test
	public void triggerTileLoadsSecondSceneAndUnloadsUnusedPictures() {
		place(17, 1, 1);
		press(Canvas.RIGHT);
		// Stepping right from (17, 1) enters the trigger at (18, 1) and loads scene 1 with the
		// hero at (5, 10). sprite_1 must be unloaded and sprite_2 never loaded; the test then
		// returns to scene 0 for the others.
		waitFor("scene 1", () -> map.mapId == 1 && context().busyCount == 0 && hero() != null);
		assertEquals(5, hero().curX);
		assertEquals(10, hero().curY);
		assertNull(Assets.getSprite("sprite_1"));
		assertFalse(map.loadedSprites.contains("sprite_2"));
		place(5, 5, 2);
	}

	@Test
	public void queuedCommandsRunInOrderAndRunFirstJumpsAhead() {
		GameContext context = context();
		// Queued with true, the commands run in queue order, so the last name, sprite_2, remains.
		// In the second pair the command queued with false runs ahead of the first, so sprite_1
		// remains.
		synchronized (context) {
			context.runCommand(new String[] {"hero", "sprite_1"}, true);
			context.runCommand(new String[] {"hero", "sprite_2"}, true);
		}
		waitFor("the queue", () -> "sprite_2".equals(context.playerSpriteName));
		synchronized (context) {
			context.runCommand(new String[] {"hero", "sprite_1"}, true);
			context.runCommand(new String[] {"hero", "sprite_0"}, false);
		}
		waitFor("the queue", () -> "sprite_1".equals(context.playerSpriteName));
		context.runCommand(new String[] {"hero", "sprite_0"}, true);
	}

	@Test
	public void busyHoldsTheQueueAndLockHoldsTheMap() {
		GameContext context = context();
		int gold = context.gold;
		synchronized (context) {
			// Raising busyCount must hold the queued gold command, and raising lockCount must also
			// stop the map's animTick. Dropping lockCount restarts animTick while gold still waits
			// for busyCount.
			context.busyCount++;
			context.lockCount++;
			context.runCommand(new String[] {"gold", "3"}, true);
		}
		int tick = (Integer) field(map, "animTick");
		sleep(300);
		assertEquals(gold, context.gold);
		assertEquals(tick, field(map, "animTick"));
		synchronized (context) {
			context.lockCount--;
		}
		waitFor("the map", () -> (Integer) field(map, "animTick") != tick);
		assertEquals(gold, context.gold);
		synchronized (context) {
			context.busyCount--;
		}
		waitFor("the queue", () -> context.gold == gold + 3);
	}

	@Test
	public void tileCommandShowsTheNewTileInItsCell() {
		// Sets cell (3, 3) of layer 0 to tile 3. It then compares the centre of that cell on
		// screen, at offset + 56 on both axes, with pixel (3 * 16 + 8, 8) = (56, 8) of mappic_0.
		context().runCommand(new String[] {"tile", "0", "3", "3", "3"}, true);
		waitFor("the tile", () -> map.baseLayer[3 * map.mapWidth + 3] == 3);
		sleep(300);
		int[] shown = new int[1];
		int[] tile = new int[1];
		map.bufferImages[0].getRGB(shown, 0, 1, map.offsetX + 3 * 16 + 8, map.offsetY + 3 * 16 + 8, 1, 1);
		((javax.microedition.lcdui.Image) field(Assets.getSprite("mappic_0"), "image")).getRGB(tile, 0, 1, 3 * 16 + 8, 8, 1, 1);
		// The cell is set back to tile 1 before the assert, so a failure does not leave the map
		// changed for later tests.
		context().runCommand(new String[] {"tile", "0", "3", "3", "1"}, true);
		// Only the low 24 bits are compared, so a difference in alpha alone does not fail the
		// test.
		assertEquals(tile[0] & 0xFFFFFF, shown[0] & 0xFFFFFF);
	}

	@Test
	public void triggerIsFoundOnlyOnItsTile() {
		// findTrigger(18, 1) returns records whose first field is "fade"; one tile to the left it
		// returns null.
		assertEquals("fade", ((String[]) map.findTrigger(18, 1)[0])[0]);
		assertNull(map.findTrigger(17, 1));
	}
}
