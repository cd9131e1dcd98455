package COM.cymelia.digipaper.applet.editor;

import COM.cymelia.digipaper.applet.client.Client;
import COM.cymelia.digipaper.applet.client.ClientFrame;

import java.awt.Event;

/** provide access to commandBar from AWT event handler
 */
public class AccessFrame extends ClientFrame {

    MenuAccessCommandBar commandBar;

    public AccessFrame(Client v) {
        super(v, "DigiPaper Editor");
    }

    /**
     * Call before events arrive; it also installs the bar's menus on this frame.
     */
    public void setCommandBar(MenuAccessCommandBar cb) {
        commandBar = cb;
        commandBar.setMenuBar(this);
    }

    // events handled by command Bar
    public boolean action(Event evt, Object arg) {
        // commandBar stays null until setCommandBar runs, so an earlier action event throws
        // NullPointerException.
        return commandBar.action(evt, arg);
    }

}
