/*
 * Wraps an MIDP record store as a byte stream. open(SAVE) starts an in-memory DataOutputStream,
 * the write methods fill it, and close() stores a length header in record 1 and the bytes in
 * record 2. open(LOAD) reads both records back, so the read methods return values in the order
 * they were written. Only one session runs at a time, tracked by mode, and close resets mode to
 * NONE. I/O errors are swallowed: readInt then returns 0, readString returns null, and writes are
 * dropped.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStream {

    /**
     * True until the store is known to hold records; close uses it to choose addRecord over
     * setRecord.
     */
    private boolean firstSave = true;

    private byte header[];
    private RecordStore store;
    private DataOutputStream writer;
    private String storeName;
    private int mode;
    private ByteArrayInputStream inBytes;
    private ByteArrayOutputStream outBytes;
    private DataInputStream reader;
    /**
     * Running count of bytes requested; strings add only their character count, not their encoded
     * size.
     */
    private int bytesTransferred;

    public RecordStream(String storeName) {
        // Five bytes, of which close fills the first four with the big-endian size; all five are
        // written as record 1.
        this.header = new byte[]{0, 0, 0, 0, 0};
        this.bytesTransferred = 0;
        this.mode = NONE;
        this.storeName = storeName;
    }

    /**
     * Opens the named store, creating it when create is true, and returns its record count, or -1
     * when opening fails. A store found empty while creating gets two placeholder records, so
     * record ids 1 and 2 exist for setRecord, but the count returned is still 0.
     */
    private int openStore(boolean create) {
        int count = -1;
        try {
            try {
                this.store = RecordStore.openRecordStore(this.storeName, create);
                count = this.store.getNumRecords();
                byte empty[] = new byte[]{0, 0, 0, 0};
                if (count <= 0 && create) {
                    // a new store gets a header record and a data record
                    this.bytesTransferred = 0;
                    this.header[0] = 0;
                    this.store.addRecord(empty, 0, 4);
                    this.store.addRecord(empty, 0, 1);
                    this.firstSave = false;
                }
            } catch (Exception e) {

            }
        } catch (Throwable throwable) {
        }
        System.out.println("size=" + count);
        return count;
    }

    /**
     * Returns false when the commit failed; the store is closed either way.
     */
    public final boolean close() {
        try {
            if (store != null) {
                if (mode == SAVE) {
                    int outSize = outBytes.size();
                    System.out.println("rms size=" + outSize);
                    // Packs the size big-endian: 300 bytes give header bytes 0, 0, 1, 44, which
                    // readSize turns back into 1 * 256 + 44.
                    this.header[0] = (byte) (outSize >> 24);
                    this.header[1] = (byte) (outSize << 8 >> 24);
                    this.header[2] = (byte) (outSize << 16 >> 24);
                    this.header[3] = (byte) (outSize << 24 >> 24);
                    // Overwrites the two records when they already exist; otherwise appends them
                    // as the first two records.
                    if( !firstSave) {
                        this.store.setRecord(1, this.header, 0, this.header.length);
                        this.store.setRecord(2, outBytes.toByteArray(), 0, outBytes.toByteArray().length);
                    }else {
                        this.store.addRecord(this.header, 0, this.header.length);
                        this.store.addRecord(outBytes.toByteArray(), 0, outBytes.toByteArray().length);
                    }
                }
                this.store.closeRecordStore();
            }
        } catch (Exception rmsException) {
            try {
                this.store.closeRecordStore();
            } catch (Exception e) {
            }
            return false;
        } finally {
            this.mode = NONE;
            this.inBytes = null;
            this.reader = null;
            this.outBytes = null;
            this.writer = null;
            this.store = null;
            // After any close, a later save overwrites records 1 and 2 instead of appending.
            this.firstSave = false;
            System.gc();
        }
        return true;
    }

    /**
     * Starts a session in the given mode. Returns 1 when the store already held records, and -1
     * when it was just created, could not be read, or a session is already running.
     */
    public final int open(int mode) {
        if(this.mode != NONE) {
            return -1;
        } else {
            // The mode is kept even if opening fails below, so close must be called before another
            // open can succeed.
            this.mode = mode;
            this.inBytes = null;
            this.reader = null;
            this.outBytes = null;
            this.writer = null;
            System.gc();

            try {
                boolean hasRecords = this.openStore(true) > 0;
                if(hasRecords) {
                    this.firstSave = false;
                }

                // Loading replaces header with record 1, so readSize then reports the stored
                // length.
                if(this.mode == LOAD) {
                    this.header = this.store.getRecord(1);
                    this.inBytes = new ByteArrayInputStream(this.store.getRecord(2));
                    this.reader = new DataInputStream(this.inBytes);
                } else if(this.mode == SAVE) {
                    this.outBytes = new ByteArrayOutputStream();
                    this.writer = new DataOutputStream(this.outBytes);
                }

                return hasRecords?1:-1;
            } catch (Exception e) {
                return -1;
            }
        }
    }

    public final void readBytes(byte[] buffer, int offset, int length) {
        if (mode != LOAD) {
            throw new IllegalStateException("Can't read mode");
        }
        try {
            // The count grows by length even if the stream delivers fewer bytes.
            this.bytesTransferred += length;
            this.reader.read(buffer, offset, length);
        } catch (Exception e) {
            return;
        }
    }

    public final int readInt() {
        if (mode != LOAD) {
            throw new IllegalStateException("Can't read mode");
        }
        int n = 0;
        try {
            try {
                this.bytesTransferred += 4;
                n = this.reader.readInt();
            } catch (Exception recException) {
            }
        } catch (Throwable throwable) {
        }
        return n;
    }

    public final String readString() {
        if (mode != LOAD) {
            throw new IllegalStateException("Can't read mode");
        }
        String s = null;
        try {
            try {
                s = this.reader.readUTF();
                // The count is only raised when readUTF succeeds.
                this.bytesTransferred += s.length();
            } catch (Exception recException) {
            }
        } catch (Throwable throwable) {
        }
        return s;
    }

    /**
     * Closes and deletes the whole store, first opening it without creating it when no session
     * holds it; any failure is ignored.
     */
    public final void delete() {
        try {
            this.mode = NONE;
            if (this.store == null) {
                this.openStore(false);
            }
            this.store.closeRecordStore();
            RecordStore.deleteRecordStore(this.storeName);
            this.firstSave = true;
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Rebuilds the big-endian int from the first four header bytes, adding 256 to each negative
     * byte to undo sign extension; a stored byte of -56 counts as 200.
     */
    public final int readSize() {
        int byte0 = this.header[0];
        int byte1 = this.header[1];
        int byte2 = this.header[2];
        int byte3;
        if((byte3 = this.header[3]) < 0) {
            byte3 += 256;
        }

        if(byte2 < 0) {
            byte2 += 256;
        }

        if(byte1 < 0) {
            byte1 += 256;
        }

        if(byte0 < 0) {
            byte0 += 256;
        }

        return byte3 + byte2 * 256 + byte1 * 65536 + byte0 * 16777216;
    }

    public final void writeBytes(byte[] buffer, int length) {
        if (this.mode != SAVE) {
            throw new IllegalStateException("Can't write mode");
        }
        try {
            this.bytesTransferred += length;
            this.writer.write(buffer, 0, length);
        } catch (Exception e) {
            return;
        }
    }

    public final void writeInt(int value) {
        if (this.mode != SAVE) {
            throw new IllegalStateException("Can't write mode");
        }
        try {
            this.bytesTransferred += 4;
            this.writer.writeInt(value);
        } catch (Exception e) {
            return;
        }
    }

    public final void writeString(String value) {
        if (this.mode != SAVE) {
            throw new IllegalStateException("Can't write mode");
        }
        try {
            // Adds the character count before writing; writeUTF itself also writes a two-byte
            // length and the encoded bytes.
            this.bytesTransferred += value.length();
            this.writer.writeUTF(value);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Session modes held in mode; open takes SAVE or LOAD, and close returns to NONE.
     */
    public static final int NONE = 0;
    public static final int SAVE = 1;
    public static final int LOAD = 2;
}
