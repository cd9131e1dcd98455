/*
 * Runs a modal colour picker in which the palette, three number fields for red, green and blue,
 * and a preview swatch all show one colour. setColor keeps them in step, and both palette clicks
 * and field edits go through it. Ok hides the dialog and leaves the preview colour in place.
 * Cancel or closing the window sets that colour to null. The caller reads color() after show
 * returns.
 */
package COM.cymelia.digipaper.applet.editor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

public class ColorWindow extends Dialog
{
  public Color color()
  {
    // Returns null after Cancel, which the caller takes as no change.
    return current.color;
  }
  public ColorWindow(Frame parent, String title, Color c)
  {
    // Passing true makes the dialog modal, which is what lets ColorButton block on show.
    super(parent, title, true);
    
    current = new Colorbox(c);
    red = new NumberField(0,255,3, c.getRed());
    green = new NumberField(0,255,3, c.getGreen());
    blue = new NumberField(0,255,3, c.getBlue());
    
    bOk = new Button("  Ok  ");
    bCancel = new Button("Cancel");
    
    Container pButtons = new Panel();
    Container pTextFields = new Panel();
    Container pCurrent = new Panel();
    Container pbottom = new Panel();
    
    pButtons.add(bOk);
    pButtons.add(bCancel);
    
    pTextFields.setLayout(new GridLayout(3,2));
    pTextFields.add(new Label("Red: "));
    pTextFields.add(red);
    pTextFields.add(new Label("Green: "));
    pTextFields.add(green);
    pTextFields.add(new Label("Blue: "));
    pTextFields.add(blue);
    
    pCurrent.setLayout(new GridLayout(1,2,10,10));
    pCurrent.add(pTextFields);
    pCurrent.add(current);
    
    pbottom.setLayout(new BorderLayout());
    pbottom.add("Center", pCurrent);
    pbottom.add("South", pButtons);
    
    setLayout(new BorderLayout());
    // palette is set by its field initializer, which runs after the superclass constructor and
    // before this body, so it already exists here.
    add("Center", palette);
    add("South", pbottom);
    
    resize(250, 300);
    
  }
  
  ColorPalette palette = new ColorPalette();
  Colorbox current;
  Button bOk, bCancel;
  NumberField red, green, blue;
  
  public boolean handleEvent(Event e)
  {
    
    
    // By the time a swatch click bubbles here, ColorPalette has already moved current to the
    // clicked swatch, so a click on any swatch matches this test.
    if(e.target == palette.current && palette.color != null
        && e.id == Event.MOUSE_DOWN)
    {
      setColor(palette.color);
    }
    else if(e.id == Event.WINDOW_DESTROY)
      doCancel();
    else if(e.target == red || e.target == green || e.target == blue)
    {
       setColor(new Color(red.value, green.value, blue.value));
    }
    else if(e.id == Event.ACTION_EVENT)
      return action(e);
    
    // Every event is consumed here, so none propagates further.
    return true;
    

  }
  
  public boolean action(Event evt)
  {
    
    if(evt.target == bCancel)
      doCancel();
    else if(evt.target == bOk)
      doOk();
    
    
    return true;
  }
  
  public void setColor(Color c)
  {
    palette.color = c;
    current.color = c;
    
    // The field text is rewritten so that palette choices and typed values stay in step.
    red.setText(c.getRed());
    green.setText(c.getGreen());
    blue.setText(c.getBlue());
    
    palette.repaint();
    current.repaint();
  }
  
  public void doCancel()
  {
    
    // A null colour is the cancel signal that the caller reads through color().
    current.color = null;
    hide();
  }
  
  public void doOk()
  {
    hide();
  }
  
  public void CloseWindow()
  {
     palette = null;
    current = null;
    red = null;
    green = null;
    blue = null;
    
    bOk = null;
    bCancel = null;
   

    dispose();
    hide();
  }
}
