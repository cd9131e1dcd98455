package COM.cymelia.digipaper.applet.client;

import java.awt.Event;
import java.awt.Frame;

public class ClientFrame extends Frame {

    Client viewer;

    
    public ClientFrame(Client viewer, String name)
    {
        super(name);
        this.viewer = viewer;
    }

    
    public boolean handleEvent (Event evt) {
        switch (evt.id) {
        case Event.WINDOW_DESTROY:
            // deallocate all resources
            viewer.kill(); 
            break;
        }
        // WINDOW_DESTROY still goes on to the superclass after kill(), so Frame's default handling
        // runs for it as well.
        return super.handleEvent(evt);
    }

    // events handled by command Bar (e.g. a click on a thumbnail shown in the frame)
    public boolean action(Event evt, Object arg) {
        return viewer.commandBar.action(evt, arg);
    }
}
