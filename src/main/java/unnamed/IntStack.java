/*
 * Fixed-size stack of ints over an array, where peek and pop on an empty stack answer 0.
 */
package unnamed;

public final class IntStack {
    private int[] data;
    public int size;

    public IntStack(int capacity) {
        this.data = new int[capacity];
    }

    public final int get(int index) {
        return this.data[index];
    }

    public final void clear() {
        this.size = 0;
    }

    public final int peek() {
        if (this.size > 0)
            return this.data[this.size - 1];
        return 0;
    }

    public final int pop() {
        if (this.size > 0) {
            this.size--;
            return this.data[this.size];
        }
        return 0;
    }

    /**
     * Only length minus one values fit: with capacity 19 the eighteenth push is the last one kept,
     * and later pushes are dropped silently.
     */
    public final void push(int value) {
        if (this.size < this.data.length - 1) {
            this.data[this.size] = value;
            this.size++;
        }
    }
}
