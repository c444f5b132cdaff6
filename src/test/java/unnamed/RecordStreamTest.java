/*
 * Starts the emulator once from game.jad so that RecordStream can reach record stores. It writes
 * an int, a string and bytes, reads them back, and checks that delete leaves no record.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** RecordStream against the emulator's record stores. */
public class RecordStreamTest {
	@BeforeClass
	public static void startEmulator() {
		Emulator.start("game.jad");
	}

	@Test
	public void roundTripKeepsValuesAndSize() {
		RecordStream store = new RecordStream("test");
		// open returns -1 on a store with no record, in both modes. After writing and closing, a
		// LOAD open returns 1.
		assertEquals(-1, store.open(RecordStream.SAVE));
		assertEquals(-1, store.open(RecordStream.LOAD));
		store.writeInt(300);
		store.writeString("名字");
		store.writeBytes(new byte[] {1, 2, 3}, 3);
		store.close();
		assertEquals(1, store.open(RecordStream.LOAD));
		// readSize is 4 + 8 + 3 = 15: four for the int, eight for the two-character string as
		// written, and three for the bytes.
		assertEquals(4 + 8 + 3, store.readSize());
		assertEquals(300, store.readInt());
		assertEquals("名字", store.readString());
		byte[] bytes = new byte[3];
		store.readBytes(bytes, 0, 3);
		assertArrayEquals(new byte[] {1, 2, 3}, bytes);
		store.close();
	}

	@Test
	public void deleteDropsTheStore() {
		RecordStream store = new RecordStream("gone");
		store.open(RecordStream.SAVE);
		store.writeInt(1);
		store.close();
		// After delete, a LOAD open finds nothing and returns -1.
		store.delete();
		assertEquals(-1, store.open(RecordStream.LOAD));
		store.close();
	}
}
