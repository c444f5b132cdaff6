/*
 * Builds Actors on a 3 by 3 tile array shared by all actors of a test and drives their movers and
 * animations by hand, one update at a time. Walker movement, blocking and tile marking,
 * ScriptRunner commands and frame order can then be checked without any timing.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Walker, ScriptRunner and AnimationTable on a small map, without the emulator. */
public class MapRulesTest {
	/**
	 * One byte per cell in row order: cell (x, y) is index y * 3 + x. So index 4 is (1, 1) and
	 * index 1 is (1, 0).
	 */
	private byte[] tiles = new byte[3 * 3];

	private Actor actor(int id, int x, int y, String layout, Walker mover, String script) {
		// Tile positions are multiplied by 16 for the constructor. Script text, when given, is
		// split into records on ';' and fields on ' ' before it is wrapped in a RingBuffer.
		Actor actor = new Actor(id, "a", x * 16, y * 16, 2, 0, 0, 3, Assets.loadAnimation(layout), "sprite_0", mover,
				script == null ? null : new RingBuffer(GameUtil.parseTable(script, ';', ' ')), 0, null);
		// init hands the actor the shared tiles array; the walker test shows an actor's cell
		// marked 11 as soon as it is created.
		actor.init(3, 3, this.tiles);
		return actor;
	}

	/**
	 * Sets one step in the given direction and calls update until the mover returns false and the
	 * actor has stopped. A blocked or finished step therefore returns within this call.
	 */
	private void step(Actor actor, int direction) {
		actor.direction = (byte) direction;
		actor.stepsLeft = 1;
		while (actor.mover.update(actor) || actor.moving)
			;
	}

	@Test
	public void walkerMarksItsTileAndIsBlockedByWallsActorsAndEdges() {
		// Cell 0 is set to 9 so that a's move into (0, 0) is refused until noClip is turned on.
		this.tiles[0] = 9;
		Walker walker = new Walker(null);
		Actor a = actor(1, 1, 1, "4*1*1", walker, null);
		Actor b = actor(2, 2, 1, "4*1*1", walker, null);
		// Creating a at (1, 1) marks cell 4 with 11. After a steps to (1, 0), cell 4 is back to 0
		// and cell 1 holds 11, so the mark follows the actor.
		assertEquals(11, this.tiles[4]);
		step(a, 1);
		assertEquals(1, a.curX);
		step(a, 0);
		assertEquals(0, a.curY);
		assertEquals(0, this.tiles[4]);
		assertEquals(11, this.tiles[1]);
		step(a, 3);
		assertEquals(1, a.curX);
		step(a, 0);
		assertEquals(0, a.curY);
		a.noClip = true;
		step(a, 3);
		assertEquals(0, a.curX);
		step(b, 1);
		assertEquals(2, b.curX);
	}

	@Test
	public void scriptRunnerMovesWaitsTurnsAndEnds() {
		Actor a = actor(1, 0, 0, "4*2*4", new ScriptRunner(null),
				"cspeed 2;auto 1;xmoveto 2;turn 2;state 0;free 1;wait 3;ymove 1;over;xmove 1;");
		// Runs the mover until the script sets finished; the asserts then check the end position
		// (2, 1), the animation id, noClip, speed and direction.
		while (!a.finished)
			a.mover.update(a);
		assertEquals(2, a.curX);
		assertEquals(1, a.curY);
		assertEquals(201, a.animId.value);
		assertTrue(a.noClip);
		assertEquals(4, a.speed);
		assertEquals(a.returnState, a.direction);
	}

	@Test
	public void recordStartingWithAQuoteKeepsItsFields() {
		Object[] rows = GameUtil.parseTable("\"a b\" c;", ';', ' ');
		assertArrayEquals(new String[] {"a b", "c"}, (String[]) rows[0]);
	}

	@Test
	public void animationPingPongsOrLoopsByEntry() {
		Actor pingPong = actor(1, 0, 0, "4*2*3", new Walker(null), null);
		Actor loop = actor(2, 2, 2, "4*2*4", new Walker(null), null);
		pingPong.setState(1);
		loop.setState(1);
		StringBuffer seen = new StringBuffer();
		for (int i = 0; i < 6; i++) {
			pingPong.animation.advance(pingPong);
			loop.animation.advance(loop);
			seen.append(pingPong.frameIndex).append(loop.frameIndex).append(' ');
		}
		// Each group is one frame of each actor. The first goes 1, 2, 1, 0, 1, 2 and the second 1,
		// 2, 3, 0, 1, 2.
		assertEquals("11 22 13 00 11 22 ", seen.toString());
	}
}
