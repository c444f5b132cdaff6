/*
 * Builds a MenuNavigator whose lists are null, a three-item root and a two-item sub list, and
 * feeds it single key taps through KeyState. In the root's int array, item b points at list 2, so
 * only b descends.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class MenuNavigatorTest {
	private MenuNavigator menu;

	@Before
	public void build() {
		KeyState.reset();
		Vector root = new Vector();
		Vector sub = new Vector();
		GameUtil.addMenuItems(root, new String[] {"a", "b", "c"}, null, new int[] {0, 2, 0});
		GameUtil.addMenuItems(sub, new String[] {"x", "y"}, null, null);
		this.menu = new MenuNavigator(new Vector[] {null, root, sub});
	}

	/**
	 * Presses the key, lets handleInput read it, then releases it, and returns handleInput's code.
	 */
	private int tap(int key) {
		KeyState.setKey(true, key);
		int result = this.menu.handleInput();
		KeyState.setKey(false, key);
		return result;
	}

	@Test
	public void cursorWrapsBothWays() {
		// Key 1 from cursor 0 wraps to 2 and returns 1; key 6 from 2 wraps back to 0.
		assertEquals(1, tap(1));
		assertEquals(2, this.menu.cursor);
		tap(6);
		assertEquals(0, this.menu.cursor);
	}

	@Test
	public void confirmDescendsOnNextCallAndBackRestoresCursor() {
		tap(6);
		// Confirm returns 2, but currentList only changes on the next handleInput call. Key 22
		// returns 3 and, one call later, goes back to list 1 with cursor 1 restored.
		assertEquals(2, tap(8));
		assertEquals(1, this.menu.currentList);
		this.menu.handleInput();
		assertEquals(2, this.menu.currentList);
		assertEquals(2, this.menu.depth);
		assertEquals("b", ((MenuItem) this.menu.getItemAt(1)).name);
		assertEquals(3, tap(22));
		this.menu.handleInput();
		assertEquals(1, this.menu.currentList);
		assertEquals(1, this.menu.cursor);
	}

	@Test
	public void confirmOnLeafAndBackAtRootStayPut() {
		// Confirm on a, which points at list 0, stays on list 1, and back at the root keeps depth
		// 1.
		assertEquals(2, tap(8));
		this.menu.handleInput();
		assertEquals(1, this.menu.currentList);
		assertEquals(3, tap(22));
		this.menu.handleInput();
		assertEquals(1, this.menu.depth);
	}
}
