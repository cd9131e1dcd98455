/*
 * Paints a filled swatch of its public color with a one-pixel black border, and draws a white
 * outline when asked to.
 */
package COM.cymelia.digipaper.applet.editor;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class Colorbox extends Canvas{

  public Color color;
  
  public Colorbox(Color c)
  {
    color = c;
  }
  
  public Dimension minimumSize()
  {
    return new Dimension(5,5);
  }
  
  public Dimension preferredSize()
  {
    // ColorPalette's grid sizes each swatch from this preferred 20x20, while 5x5 is the smallest
    // it accepts.
    return new Dimension(20,20);
  }
  
  public void highlight(Graphics g)
  {
    int w = size().width;
    int h = size().height;
    
    g.setColor(Color.white);
    // The rectangle is w-1 by h-1 because drawRect covers width+1 pixels: at 20x20,
    // drawRect(0,0,19,19) outlines the last pixel column and row.
    g.drawRect(0,0,w-1, h-1);
  }
  
  public void paint(Graphics g)
  {
    int w = size().width;
    int h = size().height;
    
    g.setColor(color);
    g.fillRect(0,0,w,h);
    
    g.setColor(Color.black);
    g.drawRect(0, 0, w - 1, h - 1);
    
  }
}
