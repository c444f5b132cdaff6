package unnamed;

/**
 * One fighter's data: its name; stats (sprite, class, then the stat bases); status (slot, value)
 * pairs; skills; and drop (item id, percent) pairs. The arrays are kept as given.
 */
public final class FrameData {
    public short[] stats;
    public short[] statuses;
    public short[] skills;
    public short[] drops;
    public String name;


    public FrameData(String name, short[] stats, short[] statuses, short[] skills, short[] drops) {
        this.name = name;
        this.stats = stats;
        this.statuses = statuses;
        this.skills = skills;
        this.drops = drops;
    }
}
