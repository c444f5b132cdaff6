/*
 * A Form that shows help text read from /help.bin, which holds two UTF strings. The first is shown
 * when isExiting is true and the second otherwise. Back hands the display back to the owning
 * canvas.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpForm extends Form implements CommandListener {

	public Command backCommand;
	public GameCanvas owner;
	public String fullHelp;
	public String briefHelp;

	public HelpForm(GameCanvas context, boolean isExiting) {
		super("");
		this.backCommand = new Command("\u8fd4\u56de", Command.BACK, 2);

		owner = context;
		this.setCommandListener(this);
		addCommand(backCommand);
		
		try {
			// Read order matters: fullHelp, then briefHelp, each with a 2-byte length prefix as
			// written by writeUTF.
			InputStream is = this.getClass().getResourceAsStream("/help.bin");
			DataInputStream dis = new DataInputStream(is);
			this.fullHelp = dis.readUTF();
			this.briefHelp = dis.readUTF();
			dis.close();
			} catch (Exception e) {
				System.out.println("help:" + e);
			} finally {
				// This runs even after a read failure.
				if (isExiting) {
					this.append(this.fullHelp);
				} else {
					this.append(this.briefHelp);
				}
			}
	}

	public final void commandAction(Command cmd, Displayable screen) {
		if (cmd == backCommand) {
		    // Showing the canvas again triggers its showNotify, which resumes sound and the loop.
		    Display.getDisplay(this.owner.midlet).setCurrent(this.owner);
		}
	}

}
