/*
 * Drives Fighter directly. Each battle test builds a two-entry RingBuffer, starts an attack or
 * skill with startAction and plays it out by calling update a fixed number of times. It then reads
 * stats and the statuses array back. Other tests cover the event queue, status ticking, equipment
 * and items, and GameUtil.calcRating on the same fighter data.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Fighter's battle rules on the game's own fighter data, without the emulator. */
public class FighterTest {
	@Test
	public void attackDamageFollowsAttackDefenceAndLevelOrMisses() {
		Fighter hero = new Fighter(0, false);
		Fighter slime = new Fighter(1, true);
		RingBuffer all = new RingBuffer(2);
		// The slime is added first, so it sits at index 0 of the buffer; startAction below is also
		// given 0 as its third argument.
		all.add(slime);
		all.add(hero);
		slime.groupId = 0;
		slime.setStat(10, 3, 0, true);
		slime.setStat(2, 3, 200, true);
		slime.setStat(3, 0, 200, true);
		hero.startAction(1, all, 0, false, 0);
		// Twelve updates are enough for the attack to land before the stat is read.
		for (int i = 0; i < 12; i++)
			hero.update();
		int damage = 200 - slime.getStat(3, 0);
		// Integer math: 13 * 20 / 6 = 43, then 43 * 61 / 100 = 26. So stat (3, 0) must drop by
		// exactly 26, or by exactly 52 when the hit is doubled.
		assertTrue(damage == 13 * 20 / 6 * 61 / 100 || damage == 2 * (13 * 20 / 6 * 61 / 100));
		// With stat (10, 3) raised to 100, the second attack must leave stat (3, 0) unchanged at
		// 40.
		slime.setStat(10, 3, 100, true);
		slime.setStat(3, 0, 40, true);
		hero.startAction(1, all, 0, false, 0);
		for (int i = 0; i < 12; i++)
			hero.update();
		assertEquals(40, slime.getStat(3, 0));
	}

	@Test
	public void skillDamageFollowsCasterLevelAndWakesASleepingTarget() {
		Fighter hero = new Fighter(0, false);
		Fighter slime = new Fighter(1, true);
		RingBuffer all = new RingBuffer(2);
		all.add(slime);
		all.add(hero);
		slime.groupId = 0;
		slime.setStat(10, 3, 0, true);
		slime.setStat(2, 3, 500, true);
		slime.setStat(3, 0, 500, true);
		slime.statuses[14] = -3;
		hero.setStat(0, 0, 40, true);
		hero.startAction(2, all, 0, false, 4);
		// Forty updates give the longer skill action time to finish.
		for (int i = 0; i < 40; i++)
			hero.update();
		// Evaluated left to right: 16 * -12 * 28 * 100 = -537600. Dividing by 6000 truncates
		// toward zero to -89, so stat (3, 0) must end at 500 - 89 = 411, and statuses[14] must go
		// from -3 to 0.
		assertEquals(500 + 16 * -12 * 28 * (60 + 40) / (6 * 1000), slime.getStat(3, 0));
		assertEquals(0, slime.statuses[14]);
	}

	@Test
	public void eventsQueueAtTheBackAndRunInOrder() {
		Fighter hero = new Fighter(0, false);
		hero.queueEvent(5, 1, 0, 0);
		hero.queueEvent(7, 0, 0, 0);
		// Events come out in the order they were queued: 5, then 7. A third call finds none and
		// returns false, and readIndex is then expected to be 40.
		assertTrue(hero.nextEvent());
		assertEquals(5, hero.action);
		assertTrue(hero.nextEvent());
		assertEquals(7, hero.action);
		assertFalse(hero.nextEvent());
		assertEquals(40, hero.readIndex);
	}

	@Test
	public void timedStatusesCountUpToZeroAndPositiveOnesStay() {
		Fighter hero = new Fighter(0, false);
		hero.statuses[10] = -2;
		hero.statuses[1] = 3;
		// Each tickStatuses(false) moves a negative entry one step toward zero: -2 becomes -1,
		// then 0. A positive entry is left alone. Passing true clears -5 to 0 in a single call.
		hero.tickStatuses(false);
		assertEquals(-1, hero.statuses[10]);
		hero.tickStatuses(false);
		assertEquals(0, hero.statuses[10]);
		assertEquals(3, hero.statuses[1]);
		hero.statuses[11] = -5;
		hero.tickStatuses(true);
		assertEquals(0, hero.statuses[11]);
	}

	@Test
	public void equipmentAddsItsBonusAndUnequipTakesItOff() {
		Fighter hero = new Fighter(0, false);
		MenuItem sword = Assets.getItem(10);
		int attack = hero.getStat(6, 3);
		// Equipping item 10 must add 5 to stat (6, 3) and record id 10 in equipment[0];
		// unequipping must undo both.
		hero.equip(sword, true);
		assertEquals(attack + 5, hero.getStat(6, 3));
		assertEquals(10, hero.equipment[0]);
		hero.equip(sword, false);
		assertEquals(attack, hero.getStat(6, 3));
		assertEquals(0, hero.equipment[0]);
	}

	@Test
	public void potionHealsUpToMaxAndReviveNeedsItsKind() {
		Fighter hero = new Fighter(0, false);
		hero.setStat(3, 0, 100, true);
		// Item 1 takes stat (3, 0) from 100 to 120. On a dead fighter item 1 does nothing, while
		// item 3 clears dead and sets the stat to 30.
		hero.useItem(Assets.getItem(1));
		assertEquals(120, hero.getStat(3, 0));
		hero.setStat(3, 0, 0, true);
		hero.dead = true;
		hero.useItem(Assets.getItem(1));
		assertTrue(hero.dead);
		hero.useItem(Assets.getItem(3));
		assertFalse(hero.dead);
		assertEquals(30, hero.getStat(3, 0));
	}

	@Test
	public void ratingIsReachedWithEnoughExperience() {
		Fighter hero = new Fighter(0, false);
		// A new fighter rates above zero; with stat (1, 0) set to 10 the rating must be zero or
		// below.
		assertTrue(GameUtil.calcRating(hero) > 0);
		hero.setStat(1, 0, 10, true);
		assertTrue(GameUtil.calcRating(hero) <= 0);
	}
}
