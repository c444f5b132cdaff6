/*
 * Fixed font, spacing and stat-growth constants shared by the drawing and level-up code.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Sizes of the 176x208 screen layout.
 */
public final class Layout {
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int fontSize = 12;
	public static final int cellWidth = 12;
	public static final int narrowWidth = 6;
	public static final int charWidth = 12;
	public static final int lineHeight = 13;
	public static final int rowHeight = 15;
	public static final int margin = 16;
	public static final int columnWidth = 96;
	public static final int nameWidth = 60;
	public static final int glyphOffset = 12;
	public static final int dialogHeight = 22;
	/**
	 * 204 minus the dialog height, so the dialog starts at y 182.
	 */
	public static final int dialogTop = 204 - dialogHeight;
	/** {HP gain, MP gain} per level-up, indexed by class (Fighter.speed). */
	public static final int[][] baseStats = {{10, 10}, {24, 4}, {8, 20}, {16, 10}};
}
