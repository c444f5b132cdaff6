/*
 * Saves and loads one block of data in a named RMS record store. Record 1 is a header whose first
 * four bytes hold the data length, and record 2 holds the data itself. open chooses write mode 1
 * or read mode 2: writes go to an in-memory buffer, and reads come from a copy of record 2 taken
 * at open. close writes the header and buffer back when in write mode, closes the store and
 * returns to mode 0, so each open must be matched by a close.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RmsStore {
	private ByteArrayInputStream readBuffer;

	private ByteArrayOutputStream writeBuffer;

	private DataInputStream reader;

	private DataOutputStream writer;

	private int position;

	private boolean newStore;

	private RecordStore store;

	private byte[] header;

	/**
	 * 0 when closed, 1 for writing, 2 for reading. open refuses to start unless this is 0.
	 */
	private int mode;

	private String name;

	public RmsStore(String name) {
		this.newStore = true;
		this.mode = 0;
		this.header = new byte[] { 0, 0, 0, 0, 0 };
		this.position = 0;
		this.name = name;
	}

	/**
	 * Returns the record count found before any placeholders are added, or -1 if opening failed. A
	 * new store gets two placeholder records so that close can overwrite records 1 and 2 with
	 * setRecord.
	 */
	private int openStore(boolean create) {
		int size = -1;

		try {
			this.store = RecordStore.openRecordStore(this.name, create);
			size = this.store.getNumRecords();
			byte[] emptyBlock = { 0, 0, 0, 0 };

			if (size <= 0 && create) {
				this.position = 0;
				this.header[0] = 0;
				this.store.addRecord(emptyBlock, 0, 4);
				this.store.addRecord(emptyBlock, 0, 1);
				this.newStore = false;
			}
		} catch (Exception e) {

			System.out.println(new StringBuffer().append("Open Rms faile. ").append(e).toString());
		} finally {
			System.out.println(new StringBuffer().append("size=").append(size).toString());
		}
		return size;
	}

	public final void close() {
		try {
			if (this.store != null) {
				if (this.mode == 1) {
					int dataSize = this.writeBuffer.size();
					System.out.println(new StringBuffer().append("rms size=").append(dataSize).toString());
					// Stores the length big-endian, so 300 (0x12C) gives header bytes 0, 0, 1, 44.
					this.header[0] = ((byte) (dataSize >> 24));
					this.header[1] = ((byte) (dataSize << 8 >> 24));
					this.header[2] = ((byte) (dataSize << 16 >> 24));
					this.header[3] = ((byte) (dataSize << 24 >> 24));

					if (!this.newStore) {
						this.store.setRecord(1, this.header, 0, this.header.length);
						this.store.setRecord(2, this.writeBuffer.toByteArray(), 0, this.writeBuffer.toByteArray().length);
					} else {
						this.store.addRecord(this.header, 0, this.header.length);
						this.store.addRecord(this.writeBuffer.toByteArray(), 0, this.writeBuffer.toByteArray().length);
					}
				}
				this.store.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Close Rms faile.").append(e).toString());
		} finally {
			// Runs even when writing fails, so the object returns to mode 0 and can be opened
			// again.
			this.mode = 0;
			this.readBuffer = null;
			this.reader = null;
			this.writeBuffer = null;
			this.writer = null;
			this.store = null;
			this.newStore = false;
			System.gc();
		}
	}

	/**
	 * Returns 1 only when the store already held records. For a new store it returns -1 but the
	 * mode stays set, so close must still be called. In read mode the placeholders are then read
	 * as header and data.
	 */
	public final int open(int m) {
		if (this.mode != 0)
			return -1;
		this.mode = m;
		this.readBuffer = null;
		this.reader = null;
		this.writeBuffer = null;
		this.writer = null;
		System.gc();
		int size = 0;

		try {
			if ((size = openStore(true)) > 0)
				this.newStore = false;
			if (this.mode == 2) {
				this.header = this.store.getRecord(1);
				this.readBuffer = new ByteArrayInputStream(this.store.getRecord(2));
				this.reader = new DataInputStream(this.readBuffer);
			} else if (this.mode == 1) {
				this.writeBuffer = new ByteArrayOutputStream();
				this.writer = new DataOutputStream(this.writeBuffer);
			}
			return size > 0 ? 1 : -1;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Open faile. ").append(e).toString());
			e.printStackTrace();
		}
		return -1;
	}

	public final void readBytes(byte[] b, int off, int len) {
		if (this.mode != 2) {
			throw new IllegalStateException("Can't read mode");
		}

		try {
			this.position += len;
			this.reader.read(b, off, len);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("ReadByte array  faile.").append(e).toString());
		}
	}

	public final int readInt() {
		if (this.mode != 2) {
			throw new IllegalStateException("Can't read mode");
		}
		int ret = 0;
		// IO errors here are printed and swallowed, and the caller gets 0. readUTF likewise yields
		// null.
		try {
			this.position += 4;
			ret = this.reader.readInt();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("ReadInt faile. ").append(e).toString());
		}
		return ret;
	}

	public final String readUTF() {
		if (this.mode != 2) {
			throw new IllegalStateException("Can't read mode");
		}
		String ret = null;

		try {
			ret = this.reader.readUTF();
			this.position += ret.length();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("readUTF faile. ").append(e).toString());
		}
		return ret;
	}

	/**
	 * Discards any unwritten buffer, because the mode is reset without writing. The store is
	 * opened without creating it if needed, closed, then deleted by name.
	 */
	public final void delete() {
		try {
			this.mode = 0;
			if (this.store == null) {
				openStore(false);
			}
			this.store.closeRecordStore();
			RecordStore.deleteRecordStore(this.name);
			this.newStore = true;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Delete Rms faile.").append(e).toString());
		}
	}

	public final int readLength() {
		int b1 = this.header[0];
		int b2 = this.header[1];
		int b3 = this.header[2];
		int b4 = this.header[3];
		// Bytes are signed in Java, so negatives get 256 added. A stored 0x80 reads as -128 and
		// becomes 128 before weighting.
		if (b4 < 0)
			b4 += 256;
		if (b3 < 0)
			b3 += 256;
		if (b2 < 0)
			b2 += 256;
		if (b1 < 0)
			b1 += 256;
		return b4 + b3 * 256 + b2 * 65536 + b1 * 16777216;
	}

	public final void writeBytes(byte[] b, int length) {
		if (this.mode != 1) {
			throw new IllegalStateException("Can't write mode");
		}
		try {
			this.position += length;
			this.writer.write(b, 0, length);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("WriteByte array faile.").append(e).toString());
			e.printStackTrace();
		}
	}

	public final void writeInt(int v) {
		if (this.mode != 1) {
			throw new IllegalStateException("Can't write mode");
		}
		try {
			this.position += 4;
			this.writer.writeInt(v);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("WriteInt faile.").append(e).toString());
			e.printStackTrace();
		}
	}

	public final void writeUTF(String v) {
		if (this.mode != 1) {
			throw new IllegalStateException("Can't write mode");
		}
		try {
			this.position += v.length();
			this.writer.writeUTF(v);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("writeUTF faile.").append(e).toString());
			e.printStackTrace();
		}
	}
}
