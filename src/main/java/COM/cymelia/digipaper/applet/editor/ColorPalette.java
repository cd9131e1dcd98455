/*
 * Lays out thirteen fixed colour swatches in a grid and remembers the last one clicked as current,
 * along with its colour. A click on a swatch bubbles up from the Colorbox into handleEvent, which
 * updates current and then returns false. The same event therefore reaches the enclosing
 * ColorWindow, which compares its target with current.
 */
package COM.cymelia.digipaper.applet.editor;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;

public class ColorPalette extends Panel{

  Colorbox black,blue,cyan,darkGray,gray,green,lightGray,magenta,orange,
           pink,red,white,yellow,current;
  Color color;
  public ColorPalette()
  {
    // The grid has three rows of five with 5-pixel gaps, so the thirteen swatches fill rows of 5,
    // 5 and 3.
    setLayout(new GridLayout(3,5,5,5));
    
    black = new Colorbox(Color.black);
    blue = new Colorbox(Color.blue);
    cyan = new Colorbox(Color.cyan);
    darkGray = new Colorbox(Color.darkGray);
    gray = new Colorbox(Color.gray);
    green = new Colorbox(Color.green);
    lightGray = new Colorbox(Color.lightGray);
    magenta = new Colorbox(Color.magenta);
    orange = new Colorbox(Color.orange);
    pink = new Colorbox(Color.pink);
    red = new Colorbox(Color.red);
    white = new Colorbox(Color.white);
    yellow = new Colorbox(Color.yellow);
    
    add(white);
    add(pink);
    add(red);
    add(magenta);
    add(orange);
    add(yellow);
    add(green);
    add(cyan);
    add(blue);
    add(lightGray);
    add(gray);
    add(darkGray);
    add(black);
    
    // Starts on black, so the palette has a selection before any click.
    current = black;
    color = Color.black;
    
  }
  
  public boolean handleEvent(Event evt)
  {
    if(evt.id == Event.MOUSE_DOWN)
    {
      mouseDown(evt, evt.x, evt.y);
    }
    
    // Returning false lets the event continue to the parent container, which is how ColorWindow
    // sees swatch clicks.
    return false;
  }
  
  public boolean mouseDown(Event e, int x, int y)
  {
    // Only swatch targets change the selection, so clicks in the gaps between swatches leave it as
    // it is.
    if(e.target instanceof Colorbox)
    {
      current = (Colorbox)e.target;
      color = current.color;
    }
    
    return super.mouseDown(e, x, y);
  }
  
  public void paint(Graphics g)
  {
    super.paint(g);
    
    // The outline is drawn after the default painting so it is not painted over.
    if(current != null)
      current.highlight(g);
  }

}
