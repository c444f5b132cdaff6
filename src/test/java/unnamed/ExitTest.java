/*
 * Starts the game to its title menu and picks entry 5, then waits until the emulator no longer
 * runs a GameMIDlet. It then reads record 2 of the "flag" store as three ints and checks the first
 * is 0, the second 1 and the third at least 3.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import engine.GameMIDlet;

public class ExitTest {
	@Test
	public void exitAddsRunTimeToFlagAndEndsTheMidlet() throws Exception {
		startToTitle();
		sleep(1000);
		choose(5);
		waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
		RecordStore flag = RecordStore.openRecordStore("flag", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(flag.getRecord(2)));
		flag.closeRecordStore();
		assertEquals(0, in.readInt());
		assertEquals(1, in.readInt());
		assertTrue(in.readInt() >= 3);
	}
}
