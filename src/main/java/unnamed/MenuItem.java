/*
 * Plain data record for one menu entry; the constructor stores the given fields and array
 * references, and count, slot and equipped stay at zero. MenuNavigator reads slot as the id of the
 * child list to open.
 */
package unnamed;

public final class MenuItem {
    public int id;
    public byte kind;
    public String name;
    public String description;
    public short value;
    public short[] stats;
    public short[] costs;
    public byte count;
    public byte slot;
    public byte equipped;

    public MenuItem(int id, byte kind, String name, String description, short value, short[] stats, short[] costs) {
        this.id = id;
        this.kind = kind;
        this.name = name;
        this.description = description;
        this.value = value;
        this.stats = stats;
        this.costs = costs;
    }
}
