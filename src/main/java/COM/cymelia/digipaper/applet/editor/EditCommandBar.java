/*
 * Builds the editor's command bar, with an Edit Mode choice on the left and a card panel that
 * swaps between an idle label, hyperlink controls and anchor controls. Choosing a mode switches
 * both the card and the image canvas's edit mode. Button and field actions are routed by the
 * current mode to the hyperlink or anchor handlers, which call the ClientSelectRegionCanvas and
 * report through the viewer's message line. updateSelected works the other way, copying the
 * selected region or anchor into the controls. Editing controls are enabled only while the viewer
 * has a current file.
 */
package COM.cymelia.digipaper.applet.editor;

import COM.cymelia.digipaper.applet.client.Anchor;
import COM.cymelia.digipaper.applet.client.Client;
import COM.cymelia.digipaper.applet.client.LinkRegion;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

class EditCommandBar extends Panel{
  Client viewer;
  ClientSelectRegionCanvas imageCanvas;

  int curPageNo;
  Choice editMode;
  CardLayout clEdit;
/*****************************************************************
* Link editing interface
******************************************************************
*/

  Panel pEdit, pNormal, pLink, pAnchor;
  TextField targetURL;
  Button submitLink;        /* add a new hyperlink or change current one*/
  Button deleteLink;
  Choice linkDisplayMode;   /* a new form of border*/
  Checkbox highlight;
  ColorButton cbNormal, cbHighlight;
  TextField tfAnchorName;
  Button  bSubmitAnchor,  // add anchor, can also change an old one if already exists
          bDeleteAnchor,
          bGotoAnchor;    //to verify it

  public EditCommandBar(Client _viewer){
    viewer = _viewer;
    // The viewer's canvas must be a ClientSelectRegionCanvas, or this cast throws
    // ClassCastException.
    imageCanvas = (ClientSelectRegionCanvas) viewer.imageCanvas;
    init();
  }

  public void init(){
/*****************************************************************
* Link editing interface components
******************************************************************
*/
    pLink = new Panel();
    targetURL = new TextField("http://", 50);
    submitLink = new Button("add/change");
    deleteLink = new Button("delete");
    highlight = new Checkbox("Highlight");

    targetURL.setEditable(true);

    linkDisplayMode = new Choice();

    // The item order is the display-mode code. getDispMode returns the selected index, which is
    // passed to the canvas and compared with LinkRegion.MOUSE_ONLY, and updateSelected selects by
    // the stored value. Reordering these items would change what stored links mean.
    linkDisplayMode.addItem("Outline");
    linkDisplayMode.addItem("Top");
    linkDisplayMode.addItem("Left");
    linkDisplayMode.addItem("Right");
    linkDisplayMode.addItem("Bottom");
    linkDisplayMode.addItem("None");
    // The colour dialogs need a Frame owner, so the viewer's window must be one; the Color button
    // starts blue and the Highlight button red.
    cbNormal = new ColorButton((Frame)viewer.window, "Color", Color.blue);
    cbHighlight = new ColorButton((Frame)viewer.window, "Highlight", Color.red);

    Container pLink_button = new Panel();
    // Lays the buttons out in one row, with as many columns as components are added.
    pLink_button.setLayout(new GridLayout(1,0,2,1));
    pLink_button.add(submitLink);
        pLink_button.add(deleteLink);
        pLink_button.add(linkDisplayMode);
        pLink_button.add(cbNormal);
        pLink_button.add(highlight);
        pLink_button.add(cbHighlight);
        pLink.setLayout(new BorderLayout());
    pLink.add("West", new Label("Link URL:"));
    pLink.add("Center", targetURL);
    pLink.add("North", pLink_button);

/*****************************************************************
* Anchor editing interface components
******************************************************************
*/

    pAnchor = new Panel();
    pAnchor.add(tfAnchorName = new TextField(15));    
    pAnchor.add(bDeleteAnchor = new Button("Delete"));
    pAnchor.add(bSubmitAnchor = new Button("Add/Change"));
    pAnchor.add(bGotoAnchor = new Button("Locate"));

/*****************************************************************
*Default editing interface components
******************************************************************
*/
      pNormal = new Panel();
      pNormal.add(new Label("DigiPaper Editor: Example Research Center and Sample College"));

      clEdit  =new CardLayout();
      pEdit   =new Panel();
      pEdit.setLayout(clEdit);
      
      // The card names equal the editMode items, so doEdit can show the card named by the
      // selection.
      pEdit.add("None", pNormal);
      pEdit.add("Hyperlinks", pLink);
      pEdit.add("Anchors", pAnchor);
      
      editMode = new Choice();
      
      editMode.addItem("None"); 
      editMode.addItem("Hyperlinks"); 
      editMode.addItem("Anchors"); 
            
      Container pEditChoice = new Panel();
      pEditChoice.setLayout(new BorderLayout());
      pEditChoice.add("North", new Label("Edit Mode:"));
      pEditChoice.add("South", editMode);

      setLayout(new BorderLayout());
      add("West", pEditChoice);
      add("Center", pEdit);

      // Applies the default None mode and sets the controls' enabled state for the current file.
      doEdit();
  }

    public boolean handleEvent(Event e)
    {

      // The identity comparison works because the choice returns the same interned literal that
      // was added. In Hyperlinks mode, every event passing through this panel clears the message
      // line.
      if(editMode.getSelectedItem() == "Hyperlinks")
         viewer.printMessage("");

      return super.handleEvent(e);
    }
  
    public boolean action(Event evt, Object what){
        // Mode changes are handled even when no document is loaded.
        if (evt.target == editMode)
            {
                doEdit((String)what);
                return true;
            }
        // Every other action needs a loaded image; without one the user is told and the event
        // passes on.
        if(imageCanvas.image == null)
        {
            viewer.printMessage("No document loaded.");
            return false;
        }
/*****************************************************************
* Now we have to check which mode it is
******************************************************************
*/
        String	mode 		=	editMode.getSelectedItem();
        if (mode == "Anchors") {
            return anchorAction(evt, what);
        } else if (mode == "Hyperlinks") {
            return linkAction(evt, what);
        } else {
            return false;
        }
    }

    public boolean anchorAction(Event evt, Object what) {
        if (evt.target == bGotoAnchor) {
            doGotoAnchor();
        } else if (evt.target == bSubmitAnchor || 
                   evt.target == tfAnchorName) {
            doSubmitAnchor();
        } else if (evt.target == bDeleteAnchor) {
            doDeleteAnchor();
        } else {
            return false;
        }
        return true;
    }

    public void doGotoAnchor() {
        String name = tfAnchorName.getText();
        if (name != null) {
            // The name becomes a fragment reference, so "intro" is passed as "#intro".
            imageCanvas.DoShowDocument("#" + name);
        }
    }

    public void doSubmitAnchor() {
        String name = tfAnchorName.getText();
        // An empty name is refused, and a failed addSelected leaves the message line unchanged.
        if ("".equals(name)) {
            viewer.printMessage("Please enter a name for the anchor");
        } else if (imageCanvas.addSelected(name)) {
            viewer.printMessage("Anchor <" + name + "> added successfully");
        }
    }

    public void doDeleteAnchor() {
        if (imageCanvas.deleteSelected()) {
            // After removal, the field is refilled from the canvas's curText.
            tfAnchorName.setText(imageCanvas.curText);          
            viewer.printMessage("Anchor removed successfully.");
        } else {
            viewer.printMessage("No Anchor to remove!");
        }
    }

    public boolean linkAction(Event evt, Object what) {       
        // Toggling highlight or changing the display mode updates which colour buttons are usable,
        // then reapplies the link at once. The selected region picks up the change without anyone
        // pressing add/change.
        if(evt.target == highlight)
        {  
            if(highlight.getState() == true)
            {
               cbHighlight.enable();
            }
            else
            {
               cbHighlight.disable();
            }
            cbHighlight.repaint();
            doSubmitLink();
        }
        else if(evt.target == linkDisplayMode)
        {
            // MOUSE_ONLY leaves no normal colour to choose, so the Color button is disabled.
            if(getDispMode() == LinkRegion.MOUSE_ONLY)
               cbNormal.disable();
            else
               cbNormal.enable();
            
            cbNormal.repaint();
            doSubmitLink();
        }
        else if (evt.target == submitLink || evt.target == targetURL 
                 || evt.target == cbNormal || evt.target == cbHighlight) {
            doSubmitLink();
        } else if (evt.target == deleteLink) {
            doDeleteLink();
        } else {
            return false;
        }
        return true;

    }
/*****************************************************************
* Toggle editing on or off but leave the editing mode the same as before
******************************************************************
*/

  public void ToggleEdit(boolean newmode)
  {
    // if false, turn off all edit checkboxes
    if(newmode == true)
      doEdit();
    else
      imageCanvas.ToggleEdit("None");
  }

/*****************************************************************
* Calls doEdit(String) with the string set to the current mode
******************************************************************
*/
   
    public void doEdit(){
      doEdit(editMode.getSelectedItem());
     }

/*****************************************************************
* Move into a new edit mode.  Possibilities are:
*  + none
*  + edit hyperlinks
*  + edit anchors
******************************************************************
*/
    
    public void doEdit(String s){
        // The canvas, the card and the layout are switched together, and invalidating pEdit before
        // validate makes the newly shown card lay out again.
        imageCanvas.ToggleEdit(s);
        clEdit.show(pEdit, s);
        pEdit.invalidate();
        validate();
        
        // With no current file every editing control is disabled. Otherwise all are enabled except
        // the colour buttons, which follow the display mode and the highlight checkbox.
        if(viewer.curFile != null)
        {
            submitLink.enable();
            deleteLink.enable();
            linkDisplayMode.enable();
            targetURL.enable();
            highlight.enable();

            if(getDispMode() != LinkRegion.MOUSE_ONLY)
                cbNormal.enable();
            else
                cbNormal.disable();

            // ColorButton draws its label black or gray according to isEnabled, so it is repainted
            // after its state changes.
            cbNormal.repaint();

            if(highlight.getState() == true)
               cbHighlight.enable();
            else
               cbHighlight.disable();

            cbHighlight.repaint();

            tfAnchorName.enable();            bGotoAnchor.enable();
            bDeleteAnchor.enable();
            bSubmitAnchor.enable();
        }
        else
        {
            submitLink.disable();
            deleteLink.disable();
            linkDisplayMode.disable();
            targetURL.disable();
            highlight.disable();
            cbNormal.disable();
            cbHighlight.disable();

            tfAnchorName.disable();
            bGotoAnchor.disable();
            bDeleteAnchor.disable();
            bSubmitAnchor.disable();
        }
                
    }


/*****************************************************************
*Hyperlink add methods.
******************************************************************
*/

   public void doSubmitLink(){
        if(targetURL.getText() == null)
        { 
            viewer.printMessage(
                "Please enter the URL into the text field.");
        }
        else if(!imageCanvas.regionAvailable())
        {
            viewer.printMessage("Please select a region first.");
        }
        else
        {
            // Passes the URL, the display-mode index, the highlight flag and both button colours;
            // a false return is reported as an invalid URL.
            if(imageCanvas.addSelected(targetURL.getText(),
                getDispMode(), highlight.getState(),
                cbNormal.color, cbHighlight.color ))
            {
                viewer.printMessage("New Hyperlink added successfully.");

            }
            else
            {
                viewer.printMessage("Please enter a valid URL.");
            }
        }
   }

/*****************************************************************
* Make the controls correspond to the current target/edit selection.
******************************************************************
*/
    public void updateSelected(EditableAnnotation anno)
    {
        // Only regions and anchors update the controls, and any other annotation leaves them
        // unchanged.
        if (anno instanceof EditableRegion){
            EditableRegion r = (EditableRegion) anno;
            
            linkDisplayMode.select(r.displayMode);
            targetURL.setText(r.target.toString());
            highlight.setState(r.highlight);

            // A colour button takes the stored colour only when it is enabled; a disabled button
            // keeps its previous colour.
            if(r.displayMode != LinkRegion.MOUSE_ONLY)
            {
               cbNormal.enable();
               cbNormal.setColor(r.normColor);
            }
            else
               cbNormal.disable();

            if(r.highlight == true)
            {
               cbHighlight.enable();
               cbHighlight.setColor(r.hlColor);
            }
            else
               cbHighlight.disable();

           cbNormal.repaint();
           cbHighlight.repaint();

        }
        else if(anno instanceof EditableAnchor){
            // Only the name is copied, into the anchor field.
            Anchor a = (EditableAnchor) anno;
            tfAnchorName.setText(a.name);
        }
    }
    
    public int getDispMode(){
        // Returns the item index, 0 for Outline through 5 for None, which is the mode value used
        // throughout this bar.
        return linkDisplayMode.getSelectedIndex();
    }

    public void doDeleteLink(){
        
        if(imageCanvas.deleteSelected()){
            // After removal, the URL field shows whatever curText the canvas now holds.
            targetURL.setText(imageCanvas.curText);
            viewer.printMessage("Hyperlink removed successfully.");
        }
        else
            viewer.printMessage("No Hyperlink to remove!");
    
    }
    
    /**
     * Sets the URL field without submitting the link.
     */
    public void updateTarget(String t){
        targetURL.setText(t);
    }
    
}
