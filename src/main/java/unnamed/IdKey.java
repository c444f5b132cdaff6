/*
 * Wraps one int so it can serve as a hash key: two keys are equal exactly when their values match,
 * and the hash is the value itself.
 */
package unnamed;

public final class IdKey {
    public int value;

    public IdKey(int value) {
        this.value = value;
    }

    public IdKey() {
    }

    public final boolean equals(Object other) {
        if(other instanceof IdKey) {
            IdKey key;
            if((key = (IdKey) other).value == this.value) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    public final int hashCode() {
        return this.value;
    }
}
