/*
 * Shows a dialogue box for one message in one of two forms: typed out page by page at the bottom
 * of a 176 by 208 screen, or shown whole in a centred box that closes by itself. show sets up the
 * text and layout, and paint draws it, revealing one more character per call. update waits for
 * keys or a timer, then closes the box and stores the chosen option in host.choice. The text may
 * carry backslash escapes for colour changes and an inline icon. An optional footer lists options
 * separated by '|' and shows a moving marker beside the selected one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Only one message is shown at a time. While active it holds one busyCount and one lockCount
 * increment, and update releases both.
 */
public final class MessageBox
{
    public GameContext host;
    private Sprite icon;
    private boolean typing;
    private boolean active;
    /**
     * Counts update calls after an auto-closing message is fully drawn, and the box closes once
     * this passes 30.
     */
    private int timer;
    private int tick;
    private String speaker;
    private String text;
    private String footer;
    private int optionCount;
    private int selected;
    private int width;
    private int height;
    public int x;
    public int y;
    private int shown;
    /**
     * Index where the current page starts. Characters before it are skipped when drawing, so each
     * new page replaces the old one.
     */
    private int revealFrom;
    private boolean autoClose;

    public MessageBox(GameContext game)
    {
        this.host = game;
    }

    public final boolean isIdle()
    {
        if(!this.active)
            return true;
        return false;
    }

    public final void paint(Graphics g)
    {
        if(!this.active)
            return;
        g.setClip(0, 0, 176, 208);
        GameUtil.drawBox(g, this.x, this.y, this.width, this.height, GameUtil.palette);
        g.setColor(15132390);
        int i = 0;
        int row = 0;
        int col = this.x + 3;
        int paddingY = 2;
        int y = this.y + paddingY;
        // The speaker name and full-width colon appear only on the first page.
        if(this.revealFrom == 0 && this.speaker != null)
        {
            g.setColor(16776960);
            GameUtil.drawShadowText(g, this.speaker, col, y + 1);
            col += GameUtil.textWidth(this.speaker);
            GameUtil.drawChar(g, '\uff1a', col, y + 1, true);
            col += GameUtil.charWidth('\uff1a');
            g.setColor(15132390);
        }
        for(i = 0; i < this.shown; ++i)
        {
            char ch;
            // After a backslash, 'b' switches to the highlight colour also used for the speaker,
            // and 'c' switches back to the normal text colour. 'd' draws the icon on the current
            // page and advances 14 pixels.
            if((ch = this.text.charAt(i)) == 92)
            {
                char next = this.text.charAt(i + 1);
                if(next == 98)
                    g.setColor(16776960);
                if(next == 99)
                    g.setColor(15132390);
                if(next == 100 && i >= this.revealFrom)
                {
                    Assets.getSprite("other_12").draw(g, col + 2, y + 2 + Math.abs(0));
                    col += 14;
                    i++;
                    continue;
                }
                // When the escape sits at the end of the revealed part, shown grows by one so the
                // pair counts as a single reveal step.
                if(i >= this.shown - 1)
                    this.shown += 1;
                i++;
                // escape sequences are skipped unless followed by a quote
                if((ch = next) != 34)
                    continue;
            }
            if(i >= this.revealFrom)
            {
                // Typed boxes wrap when a character would pass width minus 10, while an
                // auto-closing box wraps at its right edge, x + width.
                int limitX = this.autoClose ? this.width + this.x : this.width - 6 - 4;
                if(col + 6 >= limitX)
                {
                    // A third wrap means three lines are full. Typing stops here and the page
                    // waits for a key in update.
                    if(++row >= 3)
                    {
                        this.typing = false;
                        break;
                    }
                    col = this.x + 3;
                    y += 13;
                }
                col += GameUtil.drawChar(g, ch, col, y + 1, true);
            }
        }
        if(this.typing)
            if(shown < this.text.length())
                this.shown += 1;
            else
                this.typing = false;
        if(!this.typing && this.footer != null)
        {
            // For "Yes|No" optionCount is 2, so the strip is 24 + textWidth("Yes|No") - 8 pixels
            // wide and is centred on the screen.
            int actionWidth = this.optionCount * 12 + GameUtil.textWidth(this.footer) - (this.optionCount - 1) * 8;
            int startX = (176 - actionWidth) / 2;
            GameUtil.drawBox(g, startX - 4, 99, actionWidth + 5, 18, GameUtil.palette);
            startX += 12;
            int curIndex = 0;
            for(row = 0; row < this.footer.length(); ++row)
            {
                char ch;
                if((ch = this.footer.charAt(row)) != 124)
                {
                    g.setColor(15132390);
                    GameUtil.drawChar(g, ch, startX, 101, true);
                }
                if(ch == 124)
                    ++curIndex;
                else if(curIndex == this.selected)
                {
                    this.icon.draw(g, startX - 12 + this.tick % 4 - 4, 102);
                    // Setting curIndex to 255 keeps later characters from matching selected, so
                    // the marker appears once, beside the option's first character. tick % 4
                    // shifts it by up to 3 pixels each frame.
                    curIndex = 255;
                }
                startX += 12;
            }
        }
    }

    public final void show(String speaker, String content, String actions, boolean noPause)
    {
        if(this.active)
            return;
        this.host.busyCount += 1;
        this.host.lockCount += 1;
        this.speaker = speaker;
        this.text = content;
        this.footer = actions;
        this.autoClose = noPause;
        this.typing = true;
        this.active = true;
        this.timer = 0;
        this.shown = 0;
        this.revealFrom = 0;
        if(actions != null)
            this.icon = Assets.getSprite("effect_9");
        // Auto-closing messages are sized to the text plus 6 pixels, centred, and start fully
        // revealed.
        if(noPause)
        {
            this.width = GameUtil.textWidth(content) + 6;
            this.height = 19;
            this.x = (176 - this.width) / 2;
            this.y = (208 - this.height) / 2;
            this.shown = content.length();
        }
        else
        {
            this.width = 176;
            this.height = 47;
            this.x = 0;
            // A typed box is full width and 47 high, so y = 208 - 47 - 6 = 155.
            this.y = 208 - this.height - 6;
        }
        if(actions != null)
        {
            this.optionCount = 1;
            this.selected = 0;
            for(int i = 0; i < actions.length(); ++i)
                if(actions.charAt(i) == 124)
                    this.optionCount += 1;
        }
    }

    public final void update()
    {
        if(!this.active)
            return;
        if(!this.typing)
        {
            boolean finished = false;
            if(this.autoClose)
            {
                if(++this.timer > 30)
                    finished = true;
            }
            else
            {
                // Key 4 or 5 starts the next page from the last revealed character, the one that
                // did not fit. If all text is already shown, the key closes the box instead.
                if(KeyState.wasPressed(4, false) || KeyState.wasPressed(5, false))
                {
                    this.typing = true;
                    this.revealFrom = this.shown - 1;
                    if(this.shown == this.text.length())
                        finished = true;
                }
                if(this.footer != null)
                {
                    if(KeyState.wasPressed(3, true) && --this.selected < 0)
                        this.selected = 0;
                    if(KeyState.wasPressed(1, true) && ++this.selected >= this.optionCount)
                        this.selected = this.optionCount - 1;
                }
                // Clears key state after each check so one press is not seen again on the next
                // call.
                KeyState.reset();
            }
            if(finished)
            {
                if(this.footer != null)
                {
                    this.host.choice = this.selected;
                    this.icon = null;
                }
                this.active = false;
                this.host.busyCount -= 1;
                this.host.lockCount -= 1;
            }
        }
        else
            this.timer = 0;
        ++this.tick;
    }
}
