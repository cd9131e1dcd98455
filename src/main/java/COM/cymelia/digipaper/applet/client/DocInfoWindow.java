/*
 * Shows a dialog with one label per entry of a String-to-String table, or a single placeholder
 * label when the table is null, and hides the cancel button. The constructor fills the panel; init
 * then packs the window and clamps its size.
 */
package COM.cymelia.digipaper.applet.client;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.Enumeration;
import java.util.Hashtable;

public class DocInfoWindow extends OkCancelDialog {

    public static int MAX_HEIGHT = 640;
    public static int MIN_WIDTH = 250;
    public static int MIN_HEIGHT = 100;
    
    private Hashtable author;
    private Panel pInfo;


    public DocInfoWindow(Hashtable author) {
        super("XIFF Document Information");
        this.author = author;
        bCancel.hide();

        pInfo = new Panel();
        // Zero rows and one column stack any number of labels vertically.
        pInfo.setLayout(new GridLayout(0, 1));
        if (author == null)
            pInfo.add(new Label("No Information Provided"));
        else
            ReadAuthor();
        add("Center", pInfo);
    }

    protected void doOk() {
        CloseWindow();
    }

    public void init() {
        pack();
        int w = size().width;
        int h = size().height;

        // Width is only raised, never capped; a packed 180x900 becomes 250x640.
        if (w<MIN_WIDTH)
            w = MIN_WIDTH;
        if (h<MIN_HEIGHT)
            h = MIN_HEIGHT;
        else if (h > MAX_HEIGHT)
            h = MAX_HEIGHT;
        resize(w, h);
    }

    public void ReadAuthor() {
        Enumeration keys = author.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            // Entries appear in Hashtable enumeration order, not insertion order; a non-String
            // value throws ClassCastException.
            String value = key.concat(": ").concat((String)author.get(key));
            pInfo.add(new Label(value));
        } 
    }
    
}
