/*
 * Drives a nested, scrolling list menu over an array of Vectors indexed by page number. An entry
 * whose subPage is positive opens that page as a child list. update reads keys, moves the cursor
 * and turns select and back requests into mode values that the next update call acts on by pushing
 * or popping the parent page and cursor. paint draws the visible window of rows and rebuilds that
 * window whenever the visible row count changes. reset returns to page 1 at depth 1.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemMenu
{
    private Vector lists[];
    /**
     * Holds (page, cursor) pairs, one per level, with the page pushed first; the base pair pushed
     * by the constructor and reset is never popped.
     */
    private IntStack cursorStack;
    /**
     * Runs parallel to cursorStack: one entry per level, holding the entry that opened that level,
     * with null at the root.
     */
    private Stack history;

    public int pendingMoves;
    public boolean canScrollUp;
    public boolean canScrollDown;
    public int cursor;
    private int firstVisible;
    private int lastVisible;
    public int page;
    public int depth;
    public int mode; // 0 = browse, 1 = select item, -1 = go back
    /**
     * One less than the number of visible rows; -1 forces paint to rebuild the scroll window.
     */
    public int lastCount;
    public Object selected;
    public int panelX;
    public int panelY;
    public boolean redraw;
    private int repeatDown;
    private int repeatUp;

    public ItemMenu(Vector[] vector)
    {
        cursorStack = new IntStack(19);
        history = new Stack();
        lastCount = -1;
        lists = vector;
        cursorStack.push(0);
        cursorStack.push(0);
        history.push(null);
        page = 1;
        depth = 1;
        mode = 0;
        pendingMoves = 0;
        cursor = 0;
        lastCount = -1;
    }

    public final void goBack()
    {
        mode = -1;
    }

    /**
     * Shifts the window of lastCount + 1 rows just far enough to contain the cursor. E.g. with
     * lastCount 4 and window 0..4, a cursor at 6 gives window 2..6 and sets canScrollUp.
     */
    private void clampScroll()
    {
        if(cursor < firstVisible)
        {
            firstVisible = cursor;
            lastVisible = firstVisible + lastCount;
        }
        if(cursor > lastVisible)
        {
            lastVisible = cursor;
            firstVisible = lastVisible - lastCount;
        }
        canScrollUp = firstVisible > 0;
        canScrollDown = lastVisible < lists[page].size() - 1;
    }

    /**
     * i counts levels back from the current one, with 0 meaning the current page. After one
     * descent the stack is [0, 0, 1, c] of size 4, so getPage(1) reads index 2 (parent page 1) and
     * getCursor(1) reads index 3 (parent cursor c).
     */
    public final int getPage(int i)
    {
        if(i == 0)
            return page;
        else
            return cursorStack.get(cursorStack.size - i * 2);
    }

    public final Object getItem(int i)
    {
        if(i == 0)
            return selected;
        else
            return history.elementAt(history.size() - i);
    }

    public final int getCursor(int i)
    {
        if(i == 0)
            return cursor;
        else
            return cursorStack.get(cursorStack.size - i * 2 + 1);
    }

    private void moveCursor(int i)
    {
        if(lists[page] == null)
            return;
        int j = lists[page].size();
        if(j == 0)
            return;
        // Adding j before the modulus keeps a step of -1 from going negative, so the cursor wraps:
        // with 5 entries, moving up from 0 gives (0 - 1 + 5) % 5 = 4.
        cursor = (cursor + i + j) % j;
        selected = lists[page].elementAt(cursor);
        clampScroll();
    }

    /**
     * i is the number of rows to show (0 means every entry on the page), and j is the panel width
     * in pixels.
     */
    public final void paint(Screen screen, Graphics g, int i, int j)
    {
        Vector vector = lists[page];
        if(i == 0)
            i = vector.size();
        if(lastCount != i - 1)
        {
            lastCount = i - 1;
            firstVisible = 0;
            lastVisible = i - 1;
            clampScroll();
        }
        // Centres a panel of i rows at 15 pixels each: for 6 rows panelY is (200 - 90) / 2 = 55.
        panelX = (176 - j) / 2;
        panelY = (200 - i * 15) / 2;
        // If the screen paints its own overlay, the default box, arrows and rows are all skipped.
        if(!screen.paintOverlay(g))
        {
            Draw.drawBox(g, panelX - 4, panelY - 4, j + 8, i * 15 + 12, Draw.boxStyle);
            if(canScrollUp)
            {
                g.setColor(255, 0, 0);
                Draw.drawArrow(g, panelX + j / 2, panelY - 10, 4, false);
            }
            if(canScrollDown)
            {
                g.setColor(255, 0, 0);
                Draw.drawArrow(g, panelX + j / 2, panelY + 15 * i + 10, 4, true);
            }
            if(vector.size() == 0)
            {
                g.setColor(0xffffff);
                Draw.drawText(g, "没有物品", panelX + (j - "没有物品".length() * 12) / 2, panelY + 15 + 1);
            }
            else
            {
                for(int k = firstVisible; k < vector.size() && k <= lastVisible; k++)
                {
                    int l = (k - firstVisible) * 15;
                    // redraw highlights every visible row for a single paint and is cleared at the
                    // end.
                    if(cursor == k || redraw)
                    {
                        g.setColor(0x795F3C);
                        g.fillRect(panelX, panelY + l, j, 16);
                    }
                    g.setColor(0xffffff);
                    Object obj = vector.elementAt(k);
                    String s = obj instanceof Item ? ((Item)obj).name : ((MenuEntry)obj).name;
                    String s1 = obj instanceof Item ? ((Item)obj).hint : (String)null;
                    // paintRow lets the screen draw the row itself; when it returns false, the row
                    // falls back to the item icon and a name centred at 12 pixels per character.
                    if(!screen.paintRow(g, k, obj, panelX + 3, panelY + l + 1))
                    {
                        if(obj instanceof Item)
                        {
                            Item menuentry1 = (Item)obj;
                            Draw.drawIcon(g, panelX + 0, panelY + l + 2, menuentry1);
                        }
                        Draw.drawText(g, s, panelX + 0 + (j - s.length() * 12) / 2, panelY + l + 1);
                    }
                    if(cursor == k && s1 != null && s1.length() > 0 && !Screen.isDetailHidden())
                        Draw.drawTooltip(g, s1);
                }

            }
        }
        redraw = false;
    }

    public final void reset()
    {
        cursorStack.clear();
        cursorStack.push(0);
        cursorStack.push(0);
        history.removeAllElements();
        history.push(null);
        selected = null;
        page = 1;
        depth = 1;
        mode = 0;
        pendingMoves = 0;
        cursor = 0;
        lastCount = -1;
    }

    /**
     * Used after a page change to pull the cursor back onto the last entry when the new page is
     * shorter.
     */
    private void refreshSelection()
    {
        if(lists[page] == null || lists[page].size() <= 0)
        {
            selected = null;
            return;
        }
        if(cursor >= lists[page].size())
            cursor = lists[page].size() - 1;
        selected = lists[page].elementAt(cursor);
    }

    /**
     * A select or back request detected here takes effect only at the start of the next call,
     * through mode.
     */
    public final int update()
    {
        int j; // 0 = none, 1 = move, 2 = select, 3 = cancel
try
{
        if(mode == 1)
        {
            mode = 0;
            Object obj = lists[page].elementAt(cursor);
            // A subPage of 0 or less marks a leaf, so navigation stays put; the caller learned of
            // the selection from the 2 returned when it was requested.
            int i = obj instanceof Item ? (int)((Item)obj).subPage : ((MenuEntry)obj).subPage;
            if(i > 0)
            {
                cursorStack.push(page);
                cursorStack.push(cursor);
                history.addElement(obj);
                depth++;
                page = i;
                cursor = 0;
                refreshSelection();
                firstVisible = 0;
                lastVisible = lastCount;
                clampScroll();
            }
        }
        do
        {
            if(mode == -1)
            {
                mode = 0;
                // A size of 2 is just the root pair, so going back at depth 1 does nothing.
                if(cursorStack.size > 2)
                {
                    depth--;
                    cursor = cursorStack.pop();
                    page = cursorStack.pop();
                    history.pop();
                    refreshSelection();
                    firstVisible = 0;
                    lastVisible = lastCount;
                    clampScroll();
                }
            }
            // Each pending move becomes one back step per pass; the back step set on the last pass
            // stays in mode and is taken at the start of the next update.
            if(pendingMoves > 0)
            {
                mode = -1;
                pendingMoves--;
            }
        } while(pendingMoves > 0);
        do
        {
            if(KeyInput.pressed(0, true))
            {
                // While the key is held the counter runs 1, 2, 0, so the cursor moves on the first
                // frame and then on every third frame.
                repeatDown = ++repeatDown % 3;
                if(repeatDown == 1)
                {
                    moveCursor(-1);
                    j = 1;
                    // Breaking out of the single-pass loop returns 1 without checking the select
                    // and back keys this call.
                    break;
                }
            }
            else
            {
                repeatDown = 0;
            }
            if(KeyInput.pressed(2, true))
            {
                repeatUp = ++repeatUp % 3;
                if(repeatUp == 1)
                {
                    moveCursor(1);
                    j = 1;
                    break;
                }
            }
            else
            {
                repeatUp = 0;
            }
            // Selection needs a non-empty page, because the next update reads the entry under the
            // cursor.
            if((KeyInput.pressed(4, false) || KeyInput.pressed(5, false))
                    && lists[page].size() > 0)
            {
                KeyInput.consume();
                mode = 1;
                j = 2;
            }
            else
            {
                if(KeyInput.pressed(6, false))
                {
                    KeyInput.consume();
                    mode = -1;
                    j = 3;
                }
                else
                {
                    j = 0;
                }
            }
        } while(false);
}
catch(Exception e)
{
    e.printStackTrace();
    j = 0;
}
        return j;
    }

}
