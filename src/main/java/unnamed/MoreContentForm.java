/*
 * Builds an exclusive choice list of content links from application properties, adding the user
 * name and server id to each link as query parameters. With no entries it shows a placeholder, and
 * with exactly one it opens that link at once. Otherwise the OK command opens the chosen link and
 * cancel returns the display to the owning canvas.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class MoreContentForm extends Form {
    /**
     * One slot per possible entry; an empty string marks the placeholder, which has no link.
     */
    public String[] urls = new String[6];
    public ChoiceGroup choiceGroup;
    public byte selectedIndex = -1;
    public GameCanvas owner;

    public static final Command okCommand = new Command("确定", Command.OK, 0);
    /**
     * Both commands share the OK type, so the listener tells them apart by identity.
     */
    public static final Command cancelCommand = new Command("取消", Command.OK, 0);

    public MoreContentForm(GameCanvas owner, String username, String serverId) {
        super("");
        this.owner = owner;
        int index = 0;
        this.choiceGroup = new ChoiceGroup("更多精彩内容", Choice.EXCLUSIVE);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);

        String name = "";
        // Reads up to six entries from the URL1..URL6 and Info1..Info6 application properties; the
        // loop stops at the first missing URL or Info value, so index ends as the number of entries
        // appended.
        for (index = 0; index < 6; index++) {
            try {
                this.urls[index] = owner.midlet.getAppProperty("URL" + (index + 1)) + "&usrid=" +
						username + "&uid=" + serverId;
                name = owner.midlet.getAppProperty("Info" + (index + 1));
                if (owner.midlet.getAppProperty("URL" + (index + 1)) == null || name == null)
                    break;
            } catch (Exception e) {
                this.urls[index] = " ";
                name = " ";
                e.printStackTrace();
                Display.getDisplay(this.owner.midlet).setCurrent(this.owner);
            }
            this.choiceGroup.append(name, null);
        }
        System.gc();
        System.out.println("i=" + index);
        if (index == 0) {
            this.urls[index] = "";
            this.choiceGroup.append("没有内容", null);
        }
        // a single entry is opened directly
        if (index == 1)
            this.owner.midlet.openUrl(this.urls[0]);
        this.append(choiceGroup);

        this.setCommandListener(new CommandListener() {
            private final MoreContentForm form;

            {
                this.form = MoreContentForm.this;
            }

            public final void commandAction(Command command, Displayable displayable) {
                if (command == form.okCommand) {
                    this.form.selectedIndex = (byte) this.form.choiceGroup.getSelectedIndex();
                    // The placeholder's empty link is skipped, so OK does nothing on that entry.
                    if (this.form.urls[this.form.selectedIndex].length() > 0)
                        this.form.owner.midlet.openUrl(this.form.urls[this.form.selectedIndex]);
                }
                if (command == form.cancelCommand)
                    Display.getDisplay(this.form.owner.midlet).setCurrent(this.form.owner);
            }
        });
    }
}
