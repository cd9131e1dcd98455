/*
 * Shows a modal dialog for editing key/value document information held in a Hashtable, with the
 * Hashtable wrapped by a HashGUI placed in the centre. The top row picks a key and a value. The
 * key is a fixed name from the choice, or a free name typed into tKey when Other... is chosen.
 * Apply and Delete change the table, and each action from the table refreshes the fields through
 * verify. Ok sets isOk before closing, so after the modal show returns the caller can tell Ok from
 * Cancel.
 */
package COM.cymelia.digipaper.applet.editor;

import COM.cymelia.digipaper.applet.client.DocInfoWindow;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Hashtable;

public class EditAuthorDialog extends Dialog {

    LinkEditor 	viewer;
    public HashGUI 	table;
    
    /**
     * Drops references to the input controls and disposes the dialog, which also ends a modal
     * show.
     */
    public void closeWindow(){
        tKey = null;
        tValue = null;
        cKeys = null;
        pKey = null;
        bDelete = null;
        bApply = null;
        dispose();
        hide();
    }
    
    public EditAuthorDialog (LinkEditor _viewer, Hashtable table_) {
        super(_viewer.frame, "Document Information", true);
        // A missing table starts out empty, so HashGUI always has one to wrap.
        if (table_ == null) {
            table_ = new Hashtable();
        }
        table = new HashGUI(table_);
        viewer = _viewer;
    
        tKey = new TextField(10);
        tValue = new TextField(20);
    
        cKeys = new Choice();
        cKeys.addItem(KEY_AUTHOR);
        cKeys.addItem(KEY_TITLE);
        cKeys.addItem(KEY_DATE);
        cKeys.addItem(KEY_NOTES);
        cKeys.addItem(KEY_OTHER);
        
        keyLayout = new CardLayout();
        pKey = new Panel();
        // The card names match the choice item strings, so doChoiceKey can show the card named by
        // the selection.
        pKey.setLayout(keyLayout);      // select by name
        
        pKey.add(KEY_AUTHOR, new Label(KEY_AUTHOR));
        pKey.add(KEY_TITLE, new Label(KEY_TITLE));
        pKey.add(KEY_DATE,  new Label(KEY_DATE));
        pKey.add(KEY_NOTES,  new Label(KEY_NOTES));
        // Choosing Other... shows the free-text key field instead of a label.
        pKey.add(KEY_OTHER,  tKey);

        bDelete = new Button("Delete");
        bApply = new Button("Apply");
        bTest = new Button("Test");
        bOk = new Button(" Ok ");
        bCancel = new Button("Cancel");
        
        Container top = new Panel();
        top.add(cKeys);
        top.add(pKey);
        top.add(tValue);
        Container bottom = new Panel();
        bottom.add(bDelete);
        bottom.add(bApply);
        bottom.add(bTest);
        bottom.add(bOk);
        bottom.add(bCancel);
        
        setLayout(new BorderLayout());
        add("Center", table);
        add("North", top);
        add("South", bottom);
        
        verify();
        pack();
        setResizable(false);
        validate();
    }
    
    /**
     * Starts false and is set only by the Ok button.
     */
    public boolean isOk = false;
    TextField       tKey;
    TextField   	tValue;
    Choice          cKeys;
    CardLayout      keyLayout;
    Panel           pKey;
    Button	    	bDelete;
    Button	    	bApply;
    Button	    	bTest;
    Button	    	bOk;
    Button	    	bCancel;
  
    /**
     * Each key is built with new String, so each is a distinct object. The identity test in
     * doApply works because Choice hands back the same object that was added.
     */
    static String KEY_AUTHOR = new String("Author");
    static String KEY_TITLE = new String("Title");
    static String KEY_DATE = new String("Date");
    static String KEY_NOTES = new String("Notes");
    static String KEY_OTHER = new String("Other...");

    public void verify() {
        // When no existing entry is selected there is nothing to delete. Otherwise the fields are
        // filled with the selected key and value and their text is selected, so typing replaces
        // it.
        if (table.current() == HashGUI.NEW_KEY) {
            bDelete.disable();
        } else {
            bDelete.enable();
            tKey.setText(table.current());
            tKey.selectAll();
            tValue.setText(table.value());
            tValue.selectAll();
        }
        // Always switches back to Other..., so tKey, which holds the selected key, is the visible
        // card and Apply uses that key.
        cKeys.select(KEY_OTHER);
        keyLayout.show(pKey, KEY_OTHER);
    }
    
    public void doChoiceKey() {
        String key = cKeys.getSelectedItem();
        keyLayout.show(pKey, key);
    }
    
    public void doApply() {
        String key = cKeys.getSelectedItem();
        // This is an identity comparison, so it matches only the KEY_OTHER object itself, which is
        // what the choice returns for that item.
        if (key == KEY_OTHER) {
            key = tKey.getText();
        }
        table.add(key, tValue.getText());
        validate();
        // verify refills the fields and resets the key choice to Other... after each apply.
        verify();
    }
    
    public void doDelete() {
        table.remove();
        validate();
    }
    
    public void doTest(){
        DocInfoWindow window = new DocInfoWindow(table.table);
        // Excluding the window from application modality keeps it usable while this modal dialog
        // is open.
        window.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        window.init();
        window.show();
                            
    }
  
    public boolean action(Event e, Object what) {
        if (e.target == bApply) {
            doApply();
        } else if (e.target == bDelete){
            doDelete();
        }else if (e.target == cKeys){
            doChoiceKey();
        }else if (e.target == table){
            verify();
        }else if (e.target == bTest){
            doTest();
        }else if (e.target == bOk){
            // isOk is set before closing, so the caller sees it as soon as the modal show returns.
            isOk = true;
            closeWindow();
        }else if (e.target == bCancel) {
            closeWindow();
        }else {
            // Unknown targets return false so the event continues to the parent.
            return false;
        }
        return true;
    }
}
