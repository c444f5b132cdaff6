/*
 * Scans keys, each a short array, for the first whose first two elements equal the given pair; a
 * match returns the values array itself, and no match returns null.
 */
package unnamed;

public final class LookupTable {

    private Object[] keys;
    private Object[] values;

    public LookupTable(Object[] keys, Object[] values) {
        this.keys = keys;
        this.values = values;
    }

    public final Object[] find(int first, int second) {
        for (int i = 0; i < keys.length; i++) {
            short[] key;
            if ((key = (short[]) keys[i])[0] == first && key[1] == second) {
                return values;
            }
        }
        return null;
    }

}
