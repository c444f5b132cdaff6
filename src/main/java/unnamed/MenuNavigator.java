/*
 * Drives a nested list menu over an array of Vectors indexed by list id, with list 1 as the root.
 * handleInput reads keys, moves a wrapping cursor and arms a confirm or back request in
 * pendingAction. The next handleInput call carries out that request, either by descending into the
 * list named by the entry's slot or queued field or by returning to the parent. Each descent saves
 * the parent list id and cursor as a pair on navStack and the chosen entry on history, so earlier
 * levels can be read back. paint draws the visible window of the current list and defers to the
 * screen's overlay and per-item hooks.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuNavigator {
    private Vector[] lists;
    /**
     * Pairs of (list id, cursor) for each ancestor level, above a (0, 0) sentinel pair at the
     * bottom.
     */
    private IntStack navStack;
    /**
     * Entry chosen at each level, in step with the navStack pairs, with null standing for the
     * root.
     */
    private Stack history;
    public int currentList;
    public int depth;
    /**
     * Span of the scroll window, one less than the drawn row count; -1 makes paint rebuild the
     * window on its next call.
     */
    public int visibleRows;
    public int panelX;
    public int panelY;
    public int cursor;
    public Object selected;
    /**
     * 1 means confirm and -1 means back, both carried out at the start of the next handleInput
     * call; 0 means nothing is pending.
     */
    public int pendingAction;
    public int pendingBack;
    public boolean highlightAll;
    /**
     * Counters that cycle 1, 2, 0 while a key stays down, so a held key moves the cursor once
     * every third call.
     */
    private int upRepeat;
    private int downRepeat;
    /**
     * Inclusive bounds of the list positions currently drawn.
     */
    private int firstVisible;
    private int lastVisible;
    public boolean hasMoreAbove;
    public boolean hasMoreBelow;

    public MenuNavigator(Vector[] lists) {
        // Capacity 19 keeps 18 values: the sentinel pair plus eight nested levels.
        this.navStack = new IntStack(19);
        this.history = new Stack();
        this.visibleRows = -1;
        this.lists = lists;
        this.navStack.push(0);
        this.navStack.push(0);
        this.history.push(null);
        this.currentList = 1;
        this.depth = 1;
        this.pendingAction = 0;
        this.pendingBack = 0;
        this.cursor = 0;
        this.visibleRows = -1;
    }

    public final void requestBack() {
        this.pendingAction = -1;
    }

    /**
     * Slides the window just far enough to hold the cursor and keeps its width at visibleRows + 1.
     * Example: with visibleRows 4 and window 0..4, cursor 5 gives window 1..5 and sets
     * hasMoreAbove.
     */
    private void updateScrollFlags() {
        if (this.cursor < this.firstVisible) {
            this.firstVisible = this.cursor;
            this.lastVisible = this.firstVisible + this.visibleRows;
        }
        if (this.cursor > this.lastVisible) {
            this.lastVisible = this.cursor;
            this.firstVisible = this.lastVisible - this.visibleRows;
        }
        this.hasMoreAbove = this.firstVisible > 0;
        this.hasMoreBelow = this.lastVisible < this.lists[this.currentList].size() - 1;
    }

    /**
     * index counts levels up from the current one. Example: after descending from list 1 at cursor
     * 3, navStack holds 0,0,1,3 with size 4, so getListIndex(1) reads slot 2, which is 1.
     */
    public final int getListIndex(int index) {
        if (index == 0)
            return this.currentList;
        return this.navStack.get(this.navStack.size - index * 2);
    }

    /**
     * Level 1 is the last element of history, the entry that opened the current list.
     */
    public final Object getItemAt(int index) {
        if (index == 0)
            return this.selected;
        return this.history.elementAt(this.history.size() - index);
    }

    /**
     * Reads the odd slot of the pair that getListIndex uses, so in the same example getCursorAt(1)
     * reads slot 3, which is 3.
     */
    public final int getCursorAt(int index) {
        if (index == 0)
            return this.cursor;
        return this.navStack.get(this.navStack.size - index * 2 + 1);
    }

    private void moveCursor(int direction) {
        if (this.lists[this.currentList] == null)
            return;

        int count;
        if ((count = this.lists[this.currentList].size()) != 0) {
            // Adding count before the modulo keeps the result non-negative: cursor 0 moved by -1
            // in a list of 5 gives 4.
            this.cursor = (this.cursor + direction + count) % count;
            this.selected = this.lists[this.currentList].elementAt(this.cursor);
            updateScrollFlags();
        }
    }

    public final void paint(BaseScreen screen, Graphics graphics, int rows, int containerWidth) {
        Vector items = this.lists[this.currentList];
        if (rows == 0)
            rows = items.size();

        // The window goes back to the top only when the row count changes, so a steady row count
        // keeps the scroll position from frame to frame.
        if (this.visibleRows != rows - 1) {
            this.visibleRows = rows - 1;
            this.firstVisible = 0;
            this.lastVisible = rows - 1;
            updateScrollFlags();
        }

        // Centres the panel horizontally in 176 pixels and vertically in 196.
        this.panelX = (176 - containerWidth) / 2;
        this.panelY = (196 - rows * Layout.rowHeight) / 2;

        // When the screen draws its own overlay, the list is skipped entirely, but the one-frame
        // highlightAll flag is still cleared.
        if (screen.drawOverlay(graphics)) {
            this.highlightAll = false;
            return;
        }

        GameUtil.drawBox(graphics, this.panelX - 4, this.panelY - 4, containerWidth + 8, rows * Layout.rowHeight + 12, GameUtil.palette);

        String itemName;
        // Red markers above and below the box show that rows are scrolled out on that side.
        if (this.hasMoreAbove) {
            graphics.setColor(0xFF, 0, 0);
            GameUtil.drawFanLines(graphics, this.panelX + containerWidth / 2, this.panelY - 10, 4, false);
        }

        if (this.hasMoreBelow) {
            graphics.setColor(0xFF, 0, 0);
            GameUtil.drawFanLines(graphics, this.panelX + containerWidth / 2, this.panelY + Layout.rowHeight * rows + 10, 4, true);
        }

        if (items.size() == 0) {
            graphics.setColor(0xFF, 0xFF, 0xFF);
            itemName = "没有物品";
            GameUtil.drawShadowText(graphics, itemName, this.panelX + (containerWidth - itemName.length() * Layout.fontSize) / 2, this.panelY + Layout.rowHeight + 1);
        } else {
            int startIndex = this.firstVisible;
            int drawIndex = 0;
            while (startIndex < items.size() && startIndex <= this.lastVisible) {
                int rowY = drawIndex * Layout.rowHeight;
                if (this.cursor == startIndex || this.highlightAll) {
                    graphics.setColor(7954236); //高亮显示的颜色

                    graphics.fillRect(this.panelX, this.panelY + rowY, containerWidth, Layout.rowHeight + 1);
                }

                graphics.setColor(0xFF, 0xFF, 0xFF);

                Object item = items.elementAt(startIndex);
                // Entries must be MenuItem or Fighter; a Fighter has no description, so it never
                // opens the detail dialog.
                itemName = item instanceof MenuItem ? ((MenuItem) item).name : ((Fighter) item).title;
                String detail = item instanceof MenuItem ? ((MenuItem) item).description : null;

                // If drawListItem returns true, the screen has drawn the row itself; otherwise the
                // default item layout and the centred name are drawn.
                if (!screen.drawListItem(graphics, startIndex, item, this.panelX + 3, this.panelY + rowY + 1)) {
                    if (item instanceof MenuItem) {
                        MenuItem menuItem = (MenuItem) item;
                        GameUtil.layoutMenuItem(graphics, this.panelX, this.panelY + rowY + 2, menuItem);
                    }

                    GameUtil.drawShadowText(graphics, itemName, this.panelX + (containerWidth - itemName.length() * Layout.fontSize) / 2, this.panelY + rowY + 1);
                }

                // Only the cursor row shows its description, and only when the description is
                // non-empty and BaseScreen.isDetailHidden() is false.
                if (this.cursor == startIndex && detail != null && detail.length() > 0 && !BaseScreen.isDetailHidden()) {
                    GameUtil.drawDialog(graphics, detail);
                }

                ++startIndex;
                ++drawIndex;

            }
        }

        this.highlightAll = false;
    }

    /**
     * Returns to the state the constructor builds and also clears selected.
     */
    public final void reset() {
        this.navStack.clear();
        this.navStack.push(0);
        this.navStack.push(0);
        this.history.removeAllElements();
        this.history.push(null);
        this.selected = null;
        this.currentList = 1;
        this.depth = 1;
        this.pendingAction = 0;
        this.pendingBack = 0;
        this.cursor = 0;
        this.visibleRows = -1;
    }

    /**
     * Clamps the cursor into a list that has shrunk, so selected stays a valid entry, or null for
     * an empty or missing list.
     */
    private void refreshSelection() {
        if (this.lists[this.currentList] == null || this.lists[this.currentList].size() <= 0) {
            this.selected = null;
        } else {
            if (this.cursor >= this.lists[this.currentList].size())
                this.cursor = this.lists[this.currentList].size() - 1;
            this.selected = this.lists[this.currentList].elementAt(this.cursor);
        }
    }

    public final int handleInput() {
        try {
            Object target;
            int listId;
            // A confirm armed on an earlier call is applied here, before any new keys are read.
            if (this.pendingAction == 1) {
                this.pendingAction = 0;
                target = this.lists[this.currentList].elementAt(this.cursor);
                // A MenuItem names its child list in slot and a Fighter in queued; a value of 0 or
                // less opens nothing.
                listId = target instanceof MenuItem ? (int) ((MenuItem) target).slot : (int) ((Fighter) target).queued;
                // descend into the sub list referenced by the entry
                if (listId > 0) {
                    this.navStack.push(this.currentList);
                    this.navStack.push(this.cursor);
                    this.history.addElement(target);
                    this.depth++;
                    this.currentList = listId;
                    this.cursor = 0;
                    refreshSelection();
                    this.firstVisible = 0;
                    this.lastVisible = this.visibleRows;
                    updateScrollFlags();
                }
            }

            do {
                if (this.pendingAction == -1) {
                    this.pendingAction = 0;
                    // Size 2 means only the sentinel is left, so a back request at the root only
                    // clears the request.
                    if (this.navStack.size > 2) {
                        this.depth--;
                        this.cursor = this.navStack.pop();
                        this.currentList = this.navStack.pop();
                        this.history.pop();
                        refreshSelection();
                        this.firstVisible = 0;
                        this.lastVisible = this.visibleRows;
                        updateScrollFlags();
					}
				}
                // Each loop pass turns one pendingBack into a back request, and the request set on
                // the last pass waits for the next call. With pendingBack 2 and nothing pending,
                // this call goes up one level and the next call goes up another.
                if (this.pendingBack > 0) {
                    this.pendingAction = -1;
                    this.pendingBack--;
                }
            } while (this.pendingBack > 0);

            // The first call with the key down moves the cursor, then every third call while the
            // key stays down.
            if (KeyState.wasPressed(0, true)) {
                this.upRepeat = ++this.upRepeat % 3;
                if (this.upRepeat == 1) {
                    moveCursor(-1);
                    return 1;
                }
            } else {
                this.upRepeat = 0;
            }

            if (KeyState.wasPressed(2, true)) {
                this.downRepeat = ++this.downRepeat % 3;
                if (this.downRepeat == 1) {
                    moveCursor(1);
                    return 1;
                }
            } else {
                this.downRepeat = 0;
            }

            // Confirm needs a non-empty list and only arms pendingAction before returning 2; the
            // descent itself happens on the next call.
            if ((KeyState.wasPressed(4, false) || KeyState.wasPressed(5, false)) && this.lists[this.currentList].size() > 0) {
                KeyState.reset();
                this.pendingAction = 1;
                return 2;
            }
            // Return codes: 0 nothing, 1 cursor moved, 2 confirm, 3 back.
            if (!KeyState.wasPressed(6, false)) {
                return 0;
            }
            KeyState.reset();
            this.pendingAction = -1;
            return 3;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
