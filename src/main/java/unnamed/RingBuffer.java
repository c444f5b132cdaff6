/*
 * Fixed-capacity circular queue: add writes at tail and ignores items once the buffer is full,
 * poll removes from head, and get(i) reads the i-th item after head without removing it. next
 * walks the stored items in turn through a separate read offset, which wraps to zero after the
 * last stored item.
 */
package unnamed;

public final class RingBuffer {

    private Object[] slots;
    private int tail;
    public int size;
    private int head;
    private int readOffset;

    /**
     * Starts full with the given array, and head and tail both stay 0, which is where a full
     * buffer has them.
     */
    public RingBuffer(Object[] items) {
        this.slots = items;
        this.size = items.length;
    }

    public RingBuffer(int capacity) {
        this.slots = new Object[capacity];
    }

    public final Object get(int index) {
        // With capacity 4 and head 3, get(2) reads slot (2 + 3) % 4 = 1.
        return this.slots[(index + this.head) % this.slots.length];
    }

    public final void clear() {
        while (poll() != null) {
        }
        this.size = 0;
        this.readOffset = 0;
        this.tail = 0;
        this.head = 0;
    }

    // walks the stored items cyclically without removing them
    public final Object next() {
        Object item = this.slots[(this.head + this.readOffset) % this.slots.length];
        this.readOffset = (this.readOffset + 1) % this.slots.length;
        if(this.readOffset > this.size - 1) {
            this.readOffset = 0;
        }

        return item;
    }

    public final Object poll() {
        int nextHead = (this.head + 1) % this.slots.length;
        if(this.size > 0) {
            Object item = this.slots[this.head];
            this.slots[this.head] = null;
            this.head = nextHead;
            --this.size;
            return item;
        } else {
            return null;
        }
    }

    public final void add(Object item) {
        int nextTail = (this.tail + 1) % this.slots.length;
        if(this.size < this.slots.length) {
            this.slots[this.tail] = item;
            this.tail = nextTail;
            ++this.size;
        }
    }
}
