package COM.cymelia.digipaper.applet.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class Icon extends Panel implements Runnable {

    Image logo;
    final int delay = 50;  // 50 ms
    Thread thread;
    float hue;
    Color bgcolor;
    Color current;
    Image offscreen_image;
    Graphics offscreen_graphics;
  

    public Icon(Image logo) {
        this.logo = logo;
        bgcolor = Color.white;
        current = bgcolor;
    }

    void pause() {
        try { 
	        Thread.sleep(delay); 		
        } catch (InterruptedException e) { }
    }

    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        // Wait until the image loads
        while (!prepareImage(logo, size().width, size().height, this));
        while (true) {
            current = Color.getHSBColor(hue, 1f, .7f);
            repaint();
            pause();
            hue += .005;
            if (hue > 1f) {
				hue = 0f;
			}
        }
    }

    /**
     * animate:
     * Called to start up the animation.
     */
    public void animate() {
        if (thread == null) {   
            thread = new Thread(this, "Icon Thread");
            thread.start();
        }
    }

    /**
     * normal:
     * Called to shut down the animation.
     */
    public void normal() {
        if (thread != null) {
            thread.stop();
            thread = null;
            current = bgcolor;
            repaint();
        }
    }

    /**
     * minimumSize:
     * Used by AWT to determine what the allocated size of this component
     * should be.
     */
	
    public Dimension minimumSize() {
        return new Dimension(20, 20);
    }
    
    /**
     * preferredSize:
     * Used by AWT to determine what the preferred size of this component
     * is.
     */
    
    public Dimension preferredSize() {
        if (logo != null) {
            return new Dimension(logo.getWidth(this), logo.getHeight(this));
        } else {
            return minimumSize();
        }
    }

    /**
     * paint:
     * Repaints the component. The display is double buffered to limit
     * flicker.
     */
    
	public void paint(Graphics g) {
		update (g);
	}

	public void update (Graphics g) {
		
		offscreen_image = createImage (size().width,size().height);
		offscreen_graphics = offscreen_image.getGraphics();
		
		offscreen_graphics.setColor (current);
		offscreen_graphics.fillRect (0,0,size().width,size().height);
		
		if (logo == null) {
			offscreen_graphics.setColor (Color.black);		
		    offscreen_graphics.drawString ("DigiPaper", 2, size().height/2);
		} else {
			offscreen_graphics.drawImage (logo, 0, 0, size().width, size().height, this);
	    }    
		offscreen_graphics.setColor(Color.black);	
		offscreen_graphics.drawRect (0,0,size().width - 1,size().height - 1);	
		offscreen_graphics.setColor(current);

		g.drawImage (offscreen_image,0,0,this);
	}

}
