/*
 * Draws a push-button canvas with a label and a colour swatch, and a completed click opens a modal
 * ColorWindow seeded with the swatch colour. Two flags drive the mouse handlers: buttonDown is set
 * while the mouse is held, and isDown is set while it is held and over the button. paint draws a
 * sunken or raised bevel from isDown. When the dialog returns a colour, the button stores it and
 * posts an ACTION_EVENT carrying that colour, so the enclosing panel learns of the change.
 */
package COM.cymelia.digipaper.applet.editor;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;

public class ColorButton extends Canvas
{
  /**
   * Inset in pixels for the label's x position and for the swatch's top and bottom edges.
   */
  static int MARGIN = 5;
  
  String name;
  Color color;
  ColorWindow window;
  boolean isDown;
  boolean buttonDown;
  Dimension minSize;
  Frame parent;
  String title;
  
    public ColorButton(Frame parent, String name, Color c)
    {
      // The label shows the name with three trailing dots, while the dialog title uses the name as
      // given.
      this.name = name + "...";
      color = c;
      this.parent = parent;
      
      title = "ColorWindow: " +name;
      
      
      isDown = false;
      buttonDown = false;
      
      // The width uses the parameter, not the dotted label: for "Color" it is 5*8+20+5*2 = 70
      // pixels, and the height is fixed at 20.
      minSize = new Dimension((name.length() * 8) + 20 + MARGIN * 2, 20);
      
      
      show();
    }
    
    public void createWindow()
    {
      // Only one dialog is kept, so the previous one is disposed before a new one replaces it.
      if(window != null)
        window.CloseWindow();
        
        
      window = new ColorWindow(parent, title, color);
    }
    
    public void finalize()
    {
      if(window != null)
        window.CloseWindow();
    }
    
    public Dimension minimumSize()
    {
      return minSize;
    }
    
    public Dimension preferredSize()
    {
      return minSize;
    }
    
    public boolean handleEvent(Event e)
    {
      // A disabled button swallows every event by returning true, so the mouse handlers never run
      // and no dialog can open.
      if(isEnabled())
      {
          return super.handleEvent(e);
      }
      return true;
      
      
    }
    
    public boolean mouseDown(Event e, int x, int y)
    {

      // isDown drives the sunken drawing, and buttonDown remembers the press until mouseUp even if
      // the pointer leaves.
      isDown = true;
      buttonDown = true;
      
      repaint();
      
      return true;
    }
    
    public boolean mouseExit(Event e, int x, int y)
    {
      // Dragging out while held only lifts the drawn state; buttonDown stays set so mouseEnter can
      // press the button again.
      if(isDown == true)
      {
          isDown = false;
      
          repaint();
       }
        return true;
        
     }
    
    public boolean mouseEnter(Event e, int x, int y)
    {
      if(buttonDown == true)
      {
          isDown = true;
      
          repaint();
       }
        return true;
        
     }
    
    public void setColor(Color c)
    {
      color = c;
      
      repaint();
    }
    
    public boolean mouseUp(Event e, int x, int y)
    {
      buttonDown = false;
      
      // The dialog opens only if the release happens while the pointer is still over the button.
      if(isDown == true)
      {
          isDown = false;
      
          repaint();
      
          // a fresh modal window is created for every click
          createWindow();
          // The dialog is modal, so show blocks here until Ok, Cancel or closing the window hides
          // it.
          window.show();
          
          // A null colour means the dialog was cancelled, so the old colour stays and no event is
          // posted.
          if(window.color() != null)
          {
              color = window.color();
          
              repaint();
          
              // The posted event carries the new colour as its argument, and the parent's action
              // handler receives it with this button as target.
              return postEvent(new Event(this, Event.ACTION_EVENT, color));
           }
      }
        
        return true;
     }
    
    public void paint(Graphics g)
    {
      int w = size().width;
      int h = size().height;
      
      
      if(isDown == true)
        g.setColor(new Color(160,160,160));
      else
        g.setColor(Color.lightGray);
    
      g.fillRect(0, 0, w, h);
    
      if(isEnabled() == true)
        g.setColor(Color.black);
      else
        g.setColor(Color.gray);
      // The baseline sits at h/2+4, so at the 20-pixel height the text is drawn at y=14.
      g.drawString(name, MARGIN, h/2 + 4);
      
      g.setColor(color);
      // The swatch is 15 pixels wide, starts 20 from the right edge and is inset by MARGIN top and
      // bottom: at height 20 it spans y=5 to y=15.
      g.fillRect(w - 20, MARGIN, 15, h - MARGIN*2);
      g.setColor(Color.black);
      g.drawRect(w - 20, MARGIN, 15, h - MARGIN*2);
      
      // The top and left edges use the light shade when raised and gray when pressed, and the
      // bottom and right edges below use the reverse, which gives the bevel.
      if(isDown == true)
        g.setColor(Color.gray);
      else
        g.setColor(new Color(234,234,234));
    
      g.fillRect(0,0,w, 2);
      g.fillRect(0,0,2,h);
      
      if(isDown == true)
        g.setColor(new Color(234,234,234));
      else
        g.setColor(Color.gray);
    
      g.fillRect(1,h-1,w,1);
      g.fillRect(2,h-2,w-1,1);
    
      g.fillRect(w-2, 2, 1, h);
      g.fillRect(w-1, 1, 1, h);
    
      
      
    }
}
