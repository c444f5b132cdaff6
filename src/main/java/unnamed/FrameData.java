package unnamed;

/**
 * Holds parallel per-frame width, x, height and y arrays for one named set. The arrays are kept as
 * given.
 */
public final class FrameData {
    public short[] widths;
    public short[] xs;
    public short[] heights;
    public short[] ys;
    public String name;


    public FrameData(String name, short[] widths, short[] xs, short[] heights, short[] ys) {
        this.name = name;
        this.widths = widths;
        this.xs = xs;
        this.heights = heights;
        this.ys = ys;
    }
}
