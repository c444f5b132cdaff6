/*
 * Holds a type id, two flags and a data array; equality and hash use only typeId, so keys
 * differing only in flags or data compare equal.
 */
package unnamed;

public final class SpriteKey {
  public int typeId;
  public boolean flagA, flagB;
  public Object[] data;

  public SpriteKey(int typeId, boolean flagA, boolean flagB, Object[] data) {
    this.typeId = typeId;
    this.flagA = flagA;
    this.flagB = flagB;
    this.data = data;
  }

  public final boolean equals(Object other) {
    if (other instanceof SpriteKey) {
      SpriteKey k = (SpriteKey)other;
      if (k.typeId == this.typeId) return true;
      return false;
    }
    return false;
  }

  public final int hashCode() { return this.typeId; }
}
