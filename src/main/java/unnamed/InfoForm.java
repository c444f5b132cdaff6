/*
 * Builds a selection form of up to six external links read from the application properties
 * URL1..URL6 and Info1..Info6. Each URL gets the two user ids appended as usrid and uid
 * parameters. The constructor fills urls and the choice group in step, so a choice index is also
 * an index into urls. OK opens the selected URL through the host MIDlet, and cancel puts the host
 * canvas back on the display.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class InfoForm extends Form
{
    public GameCanvas host;

    public String[] urls;
    public ChoiceGroup choices;
    public byte selected;

    public static final Command okCommand = new Command("确定", Command.OK, 0);
    public static final Command cancelCommand = new Command("取消", Command.OK, 0);

    public InfoForm(GameCanvas canvas, String usrId, String userId)
    {
        super("");
        // Six slots, matching the loop bound below.
        urls = new String[6];
        selected = -1;
        host = canvas;
        int i = 0;
        choices = new ChoiceGroup("更多精彩内容", Choice.EXCLUSIVE);
        addCommand(okCommand);
        addCommand(cancelCommand);
        for(i = 0; i < 6; i++)
        {
            String name;
            try
            {
                // Reading stops at the first missing URL or Info property, so i ends as the number of
                // entries appended. A property read that throws still appends a blank entry and
                // moves on to the next one.
                urls[i] = host.midlet.getAppProperty(new StringBuffer().append("URL").append(i + 1).toString()) + "&usrid=" + usrId + "&uid=" + userId;
                name = host.midlet.getAppProperty(new StringBuffer().append("Info").append(i + 1).toString());
                if(host.midlet.getAppProperty(new StringBuffer().append("URL").append(i + 1).toString()) == null || name == null)
                {
                    break;
                }
            }
            catch(Exception exception)
            {
                // The blank entry keeps urls and the choice list aligned by index.
                urls[i] = " ";
                name = " ";
                exception.printStackTrace();
                Display.getDisplay(host.midlet).setCurrent(host);
            }
            choices.append(name, null);
        }

        System.gc();
        System.out.println(new StringBuffer().append("i=").append(i).toString());
        if(i == 0)
        {
            // The empty URL marks the placeholder, which the OK handler skips through its length
            // check.
            urls[0] = "";
            choices.append("没有内容", null);
        }
        // A single entry is opened directly
        if(i == 1)
            host.midlet.openUrl(urls[0]);
        append(choices);
        setCommandListener(new CommandListener()
        {

            public final void commandAction(Command command, Displayable displayable)
            {
                if(command == okCommand)
                {
                    // The index is stored as a byte; with at most six choices it stays within 0 to
                    // 5.
                    selected = (byte)choices.getSelectedIndex();
                    if(urls[selected].length() > 0)
                        host.midlet.openUrl(urls[selected]);
                }
                if(command == cancelCommand)
                    Display.getDisplay(host.midlet).setCurrent(host);
            }

        });
    }


}
