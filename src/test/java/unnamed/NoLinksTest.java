/*
 * Starts the game from a descriptor with no links and opens title entry 3. The more form must hold
 * one line, "没有内容", and after OK the emulator's messages must stay empty.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class NoLinksTest {
	@Test
	public void moreWithoutLinksShowsNoContentAndOpensNothing() {
		start("src/test/resources/nolinks.jad");
		waitFor("the title", () -> child() instanceof TitleScreen && !((TitleScreen) child()).ready);
		choose(3);
		waitFor("more", () -> current() instanceof MoreContentForm);
		MoreContentForm more = (MoreContentForm) current();
		assertEquals(1, more.choiceGroup.size());
		assertEquals("没有内容", more.choiceGroup.getString(0));
		command(more, MoreContentForm.okCommand);
		sleep(300);
		assertTrue(messages.isEmpty());
	}
}
