/*
 * Calls KeyState's static methods directly. Because the key state is static and shared, reset runs
 * before every test so no key from an earlier test is still counted.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class KeyStateTest {
	@Before
	public void clear() {
		KeyState.reset();
	}

	@Test
	public void tapBetweenPollsIsLatchedOnlyForLatchedReads() {
		KeyState.setKey(true, 8);
		KeyState.setKey(false, 8);
		// A press and release before any poll is missed by a non-latched read. A latched read
		// catches it exactly once, and the next latched read sees nothing.
		assertFalse(KeyState.wasPressed(4, false));
		KeyState.setKey(true, 8);
		KeyState.setKey(false, 8);
		assertTrue(KeyState.wasPressed(4, true));
		assertFalse(KeyState.wasPressed(4, true));
	}

	@Test
	public void heldKeyCountsUntilReleasedAndResetClears() {
		KeyState.setKey(true, 21);
		assertTrue(KeyState.wasPressed(5, false));
		assertTrue(KeyState.wasPressed(5, false));
		KeyState.reset();
		// After reset even a latched read reports nothing. Key code 99 gives no press for index
		// -1.
		assertFalse(KeyState.wasPressed(5, true));
		KeyState.setKey(true, 99);
		assertFalse(KeyState.wasPressed(-1, true));
	}
}
