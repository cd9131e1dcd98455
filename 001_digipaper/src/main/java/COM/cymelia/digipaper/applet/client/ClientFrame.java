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
        return super.handleEvent(evt);
    }
}
