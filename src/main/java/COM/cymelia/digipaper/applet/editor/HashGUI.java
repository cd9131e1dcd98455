/*
 * Edits a private copy of a string-to-string Hashtable as a panel of rows, each row holding a key
 * Checkbox from one shared CheckboxGroup and a Label with the value. The "add" Checkbox at the top
 * picks between two modes of add(): append a new pair, or rename and replace the selected row.
 * remove() drops the selected row. Only SHOWING rows are visible at once, so every method that
 * changes rows ends with updateScrollbar to hide and show rows and to set the Scrollbar.
 */
package COM.cymelia.digipaper.applet.editor;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HashGUI extends Panel {
    // what key to use for creating a new entry
    public static String NEW_KEY = new String("add");

    // how many entries should be visible
    static int SHOWING = 5;

    public Hashtable table;        // copy of the key/value table being edited
    Hashtable panels;         // gui panels for data
    CheckboxGroup keyGroup;   // group of key Checkboxes 
    Checkbox cAdd;

    Vector vData;           // panels representing pairs of data in the table
    Panel pData;            // panel to contain data
    Scrollbar scroll;
    int top;

    public HashGUI(Hashtable t) {
	// Cloned so edits do not reach the caller's Hashtable; the edited pairs are read back through
	// this public field.
	table = (Hashtable)t.clone();

	keyGroup = new CheckboxGroup();

	setLayout(new BorderLayout());
	pData = new Panel();
    	pData.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	add("Center",pData);

	scroll = new Scrollbar();
	add("East",scroll);
	top = 0;
	vData = new Vector();


	/* add the key to add a data pair */
	cAdd = new Checkbox(NEW_KEY, keyGroup,true);

	panels = new Hashtable();
	Panel p = new Panel();
	p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	p.add(cAdd);
	add("North",p);

	Enumeration e = table.keys();
	String key;

	while(e.hasMoreElements()) {
	    key = (String)e.nextElement();
	    addPanel(key, (String)table.get(key));
	}

	updateScrollbar(top);
    }

    public Dimension minimumSize() {
	// 22 pixels per row for SHOWING rows plus the add row: 22*(1+5)=132 high.
	return new Dimension(300,22*(1+SHOWING));
    }

    public Dimension preferredSize() {
	return minimumSize();
    }

    public boolean handleEvent(Event evt) {
	switch(evt.id) {
	case Event.SCROLL_LINE_UP:
	case Event.SCROLL_LINE_DOWN:
	case Event.SCROLL_PAGE_UP:
	case Event.SCROLL_PAGE_DOWN:
	case Event.SCROLL_ABSOLUTE:
	    // The event argument holds the Scrollbar's new value as an Integer, used as the index of
	    // the first visible row.
	    updateScrollbar(((Integer)evt.arg).intValue());
	    return true;
	default:
	    return super.handleEvent(evt);
	}
    }    

    public boolean action(Event evt, Object arg) {
	// An event this panel posted about itself is passed on to the parent; any other action is
	// reposted as a fresh action event with this panel as target.
	if(evt.target == this) return false;
	super.action(evt,arg);
	return postEvent(new Event(this, Event.ACTION_EVENT, null));
    }

    public String current() {
	return keyGroup.getCurrent().getLabel();
    }

    public String value() {
	return (String)table.get(current());
    }

    public void remove() {
	if(keyGroup.getCurrent() == cAdd) {
	    System.err.println("You can't remove the add checkbox!");
	}
	else {
	    removeKey(current());
	    keyGroup.setCurrent(cAdd);
	}
	updateScrollbar(top);
    }

    public void add(String key, String value) {

	if(keyGroup.getCurrent() != cAdd) {
	    // Renaming the selected row onto a key that another row already uses deletes that other
	    // row first, so keys stay unique.
	    if(!key.equals(current()) && table.containsKey(key)) removeKey(key);
	    Checkbox ck = new Checkbox(key,keyGroup, false);
	    // The selected row's Panel is reused: it moves to the new key and is refilled with a new
	    // Checkbox and Label.
	    Panel p = (Panel)panels.get(current());
	    panels.remove(current());
	    panels.put(key,p);
	    table.remove(current());
	    table.put(key, value);
	    p.removeAll();
	    p.add(ck);
	    p.add(new Label(value+"                                   ")); 
	    p.invalidate();
	    pData.invalidate();
	    invalidate();
	    keyGroup.setCurrent(ck);
	}
	else {
	    // In add mode a duplicate key loses its old row and the pair is appended as a new row at
	    // the end.
	    if(table.containsKey(key)) removeKey(key);
	    addPanel(key,value);
	    keyGroup.setCurrent(cAdd);
	}
	table.put(key, value);
	updateScrollbar(top);
    }

    public void removeKey(String key) {
	Panel p = (Panel)panels.get(key);
	table.remove(key);
	panels.remove(key);
	pData.remove(p);
	vData.removeElement(p);
	pData.invalidate();
	invalidate();
    }

    /**
     * add panel to end of  pData
     */
    public Checkbox addPanel(String key, String value) {
	Panel p = new Panel();
	Checkbox ck = new Checkbox(key,keyGroup, false);
	p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	p.add(ck);
	p.add(new Label(value+"                                 ")); 
	pData.add(p);
	vData.addElement(p);
	// New rows start hidden; updateScrollbar decides whether they show.
	p.hide();
	panels.put(key,p);
	pData.invalidate();
	invalidate();
	return ck;
    }

    /**
     * update the scrollbar, scrolling or hiding as necessary
     */
    public void updateScrollbar(int s) {
	Panel p;
	int l = vData.size();
	if(l <= SHOWING) {
	    scroll.hide();
	    invalidate();
	    for(int i = 0;i < l;i++) {
		p = (Panel)vData.elementAt(i);
		p.show();
	    }
	    top = 0;
	}
	else {
	    scroll.show();
	    invalidate();
	    // Clamps the first visible row so the window stays full; with 8 rows and SHOWING 5, s is
	    // at most 3.
	    if(s > l-SHOWING) s = l-SHOWING;

	    scroll.setValues(s,SHOWING,0,l-SHOWING);
	    
	    // The old window starting at top is hidden before the new window starting at s is shown.
	    for(int i=top;(i < top+SHOWING) && (i<l);i++) {
		((Panel)vData.elementAt(i)).hide();
	    }
	    for(int i=s;i < s+SHOWING;i++) {
		((Panel)vData.elementAt(i)).show();
	    }
	    top = s;
	    pData.invalidate();
	}
	validate();
    }
}
