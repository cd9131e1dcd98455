/*
 * Builds the editor's menu bar and toolbar layout on top of AccessCommandBar. The menus are File,
 * Toolbars and Help, with a Save As button in the file panel and an edit toolbar at the bottom.
 * action() routes each menu item and button to a Do* handler. Opening a file runs the base open,
 * starts editing and clears the modified flags; saving goes through the LinkEditor's image canvas.
 * init() must run before any handler, because it creates every menu item and pEdit.
 */
package COM.cymelia.digipaper.applet.editor;

import COM.cymelia.digipaper.applet.client.AccessCommandBar;
import COM.cymelia.digipaper.applet.client.Client;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Menu-driven user interface
 */

class MenuAccessCommandBar extends AccessCommandBar {
    /**
     * Set by setModified and cleared on each open.
     */
    boolean fileModified;
    /**
     * Set only after the author dialog returns OK; while true, DoSave writes the edited author
     * table with the file.
     */
    boolean authorModified;
    MenuBar mb;
    Menu mFile, mToolbars, mHelp;
    MenuItem miOpenFile, miOpenURL;
    MenuItem miSave, miSaveAs, miDocInfo, miEditDocInfo, miExit;
    Button bSave;
    CheckboxMenuItem cmiStandard, cmiEdit, cmiFile;
    MenuItem miAbout, miHelp;
    /**
     * Starts at 200 in init; the File toolbar adds 50 and the Edit toolbar adds 100 while they are
     * shown.
     */
    int minHeight;

    public EditCommandBar pEdit;

    public MenuAccessCommandBar(Client v) {
	super(v);
    }

    /**
     * Switches the canvas edit mode to "None" and hides pEdit, then relayouts the window so the
     * hidden panel gives up its space.
     */
    public void disableEdit() {
	cmiEdit.disable();
	pEdit.imageCanvas.ToggleEdit("None");
	pEdit.hide();
	invalidate();
        viewer.window.validate();
    }

    public void enableEdit() {
	cmiEdit.enable();
	DoEditToolbar();
    }

    protected void DoOpen(XIFFFile aFile, String filename, String urlname) 
      throws Exception {
	super.DoOpen(aFile, filename, urlname);
	pEdit.doEdit();
	authorModified = false;
	fileModified = false;
	miSaveAs.enable();
	bSave.enable();
	// A document opened from a URL has no filename, so only Save As stays available.
	if(filename==null) {
	  miSave.disable();
	  return;
	}
	miSave.enable();
    }

    public void setMenuBar(Frame f) {
	f.setMenuBar(mb);
    }

    public void init() {
	super.init();
	minHeight = 200;
	resize(size().width, 200);
	bSave = new Button("Save As...");
	pFile.add(bSave);

	mb = new MenuBar();
	mFile = new Menu("File");
	mb.add(mFile);
	miOpenFile = new MenuItem("Open File...");
	miOpenURL = new MenuItem("Open URL...");

	miSave = new MenuItem("Save");
	miSaveAs = new MenuItem("Save As...");
	miDocInfo = new MenuItem("Info...");
	miEditDocInfo = new MenuItem("Edit Info...");
	miExit = new MenuItem("Exit");
	mFile.add(miOpenFile);
	mFile.add(miOpenURL);
	mFile.add(new MenuItem("-"));
	mFile.add(miSave);
	mFile.add(miSaveAs);
	mFile.add(new MenuItem("-"));
	mFile.add(miDocInfo);
	mFile.add(miEditDocInfo);
	mFile.add(new MenuItem("-"));
	mFile.add(miExit);
        // Save items stay disabled until a document has been opened.
        miSave.disable();
	miSaveAs.disable();
	bSave.disable();

	mToolbars = new Menu("Toolbars", true);
	mb.add(mToolbars);
	cmiStandard = new CheckboxMenuItem("Standard");
	cmiFile = new CheckboxMenuItem("File");
	cmiEdit = new CheckboxMenuItem("Edit");
	cmiStandard.setState(true);
	cmiFile.setState(false);
	cmiEdit.setState(true);
	mToolbars.add(cmiFile);
	mToolbars.add(cmiStandard);
	mToolbars.add(cmiEdit);		

	mHelp = new Menu("Help");
	mb.add(mHelp);
	mb.setHelpMenu(mHelp);
	miAbout = new MenuItem("About LinkEditor");
	miHelp = new MenuItem("Help");

	mHelp.add(miAbout);
	mHelp.add(miHelp);
	miAbout.disable();
	miHelp.disable();

	// Discards the layout built by the base init and rebuilds it: pFile starts hidden to match the
	// unchecked File item, and pEdit starts in edit mode to match the checked Edit item.
	removeAll();
	setLayout(new BorderLayout());
	add("North",pFile);
	pFile.hide();
	add("Center",pStandard);
	pEdit = new EditCommandBar(viewer);
	add("South",pEdit);
	pEdit.ToggleEdit(true);

	invalidate();
	validate();
    }

    public void setModified() {
        // Save is enabled only when there is a filename to write back to.
        if(curFilename != null) miSave.enable();
	fileModified = true;
    }

    /**
     * Handled targets return true; any other target goes to the base class.
     */
    public boolean action(Event e, Object arg) {
	if(e.target == miHelp)
	    DoHelp();
	else if(e.target == miExit)
	    viewer.kill();
	else if(e.target == miOpenFile) 
	    DoOpenFileWindow();
	else if(e.target == miOpenURL) 
	    DoOpenURLWindow();
	else if(e.target == miSave)
	    DoSave(curFilename);
	else if(e.target == miSaveAs || e.target == bSave)
	    DoSaveAsWindow();
	else if(e.target == miEditDocInfo)
	    DoEditDocInfo();
	else if(e.target == miDocInfo)
	    DoDocInfo();
	else if(e.target == miAbout)
	    DoAbout();
	else if(e.target == cmiStandard)
	    DoStandardToolbar();
	else if(e.target == cmiEdit)
	    DoEditToolbar();
	else if(e.target == cmiFile)
	    DoFileToolbar();
	else	
	    return super.action(e, arg);
	return true;
    }

    protected void DoEditDocInfo() {
	// Authors are loaded lazily from the current file. A null result or any exception gives an
	// empty table, so the dialog always has one.
	if(authors == null) {
	    try {
		authors = curFile.Authors();
		if(authors==null) authors = new Hashtable();
	    } catch(Exception e) {
		authors = new Hashtable();
	    }
	} 
	EditAuthorDialog dlg = new EditAuthorDialog((LinkEditor)viewer,authors);
	dlg.show();
	if(dlg.isOk) {
	    authors = dlg.table.table;
	    authorModified = true;
	    setModified();
	}
    }

    protected void DoSave(String filename) {
	// We want also to save the Editor-specific information.
	try {
	    if(authorModified) 
		((LinkEditor)viewer).imageCanvas.saveFile(filename, authors);
	    else ((LinkEditor)viewer).imageCanvas.saveFile(filename);
	    // curFilename changes only after a successful write, so a later Save targets the last path
	    // that worked.
	    curFilename = filename;
	    viewer.printMessage("File saved as <"+curFilename+">");
	    System.out.println("File save completed");
	} catch(IOException e) {
	    viewer.printMessage("Error saving file.");
	    System.err.println("Error saving: "+e.toString());
	    e.printStackTrace();
	}
    }

    protected void DoSaveAsWindow() {
	FileDialog d = new FileDialog((Frame)viewer.window, "Save As...", 
				      FileDialog.SAVE);
	d.show();
	String n = null;
	// A cancelled dialog returns a null file and nothing is saved. Otherwise the directory and the
	// file name are joined with no separator added.
	if(d.getFile() != null) {
	    if(d.getDirectory() != null) n = d.getDirectory()+d.getFile();
	    else n =  d.getFile();
	    DoSave(n);
	}
    }

    protected void DoFileToolbar() {
	// getState already holds the new checkbox state when the click is handled.
	if(cmiFile.getState()) {
	    pFile.show(); minHeight += 50; 
	}
	else {
	    minHeight -= 50; 
	    pFile.hide();
	}
	invalidate();
	viewer.window.validate();
    }

    protected void DoEditToolbar() {
	if(cmiEdit.getState()) {
	    pEdit.show(); pEdit.ToggleEdit(true); minHeight += 100; 
	}
	else {
	    minHeight -= 100; 
	    pEdit.hide(); pEdit.ToggleEdit(false);
	}
	invalidate();
	viewer.window.validate();
    }

    protected void DoStandardToolbar() {
	if(cmiStandard.getState()) {
	    pStandard.show();
	}
	else {
	    pStandard.hide();
	}
	invalidate();
	viewer.window.validate();
    }
}
