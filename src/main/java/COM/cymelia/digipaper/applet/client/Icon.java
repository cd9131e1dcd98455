package COM.cymelia.digipaper.applet.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.util.Observable;
import java.util.Observer;

// Animated icon that also displays a progress bar

public class Icon extends Panel implements Runnable, Observer {
    Image                   logo;
    final                   int delay = 50;
    Thread                  thread;                  
    /**
     * Brightness of the pulsing blue, swept by run between about 0.3 and 0.99.
     */
    float                   lum = 0.7F;
    Color                   bgcolor;
    Color                   current;
    /**
     * Outstanding animate calls; the pulse stops only when normal brings this count back to zero.
     */
    int                     calls;
    float                   done = 1.0F;
    
    /**
     * The one Observable whose progress is shown; null lets the next reporter claim the bar.
     */
    Object lock;

    public Icon(Image logo) {
	this.logo = logo;
	bgcolor = Color.white;
	current = bgcolor;
    }
    
    void pause() {
        try {
            Thread.sleep(delay);
        } catch(InterruptedException e){ }
    }
    
    public void run() {
	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	// Wait until the logo is fully prepared
	while(!prepareImage(logo, size().width, size().height, this) && thread == Thread.currentThread()) {
	}
	float d = 0.01F;
	while (thread == Thread.currentThread()) {	// normal() ends it
	    current = Color.getHSBColor(0.6666667F, 1.0F, lum);
	    repaint();
	    pause();
	    // Reversing at either bound makes brightness bounce: rising 0.01 per 50 ms tick from 0.7
	    // reaches 0.99 after about 29 ticks, then falls.
	    if (lum >= 0.99 || lum < 0.3)
	 	d = -d;
	    lum+=d;
	}
    }

    public synchronized void animate() {
	calls++;
	// Only the first call starts a thread; later calls just add to the count.
	if (thread == null) {
	    thread =new Thread(this, "Icon Thread");
	    thread.start();
	} 
    }

    public synchronized void normal() {
	if (calls == 0)
	    return;
	calls--;
	if (calls == 0) {
	    thread.interrupt();	// no stop(): it could leave the event queue half-posted
	    // Clearing the field is what ends run's loop; the interrupt only cuts the sleep short.
	    thread = null;
	    current = bgcolor;
	    repaint();
	    done = 1.0F;
	    lock = null;
	}   
    }

    public synchronized void update(Observable obs, Object a) {
	// Only one observable actually affects our icon

	float f = ((Float) a).floatValue();
	// The first observable to report claims the bar; others are ignored until it reaches 1.
	if (lock == null) {
	    animate();
	    lock = obs;
	} else 
	    if (lock != obs) {
		return;
	    }

	if (f < 0)
	    f = 0.0F;
	else if (f > 1.0F)
	    f = 1.0F;
	// Completion undoes this observable's animate and frees the bar.
	if (f == 1.0F) {
	    normal();
	    lock = null;
	}
	done = f;
	repaint();
    }

    public Dimension minimumSize() { 
	return new Dimension(50,50); 
    }
    
    public Dimension preferredSize() {
	if (logo != null)
	    return new Dimension(logo.getWidth(this), logo.getHeight(this));
	else 
	    return minimumSize(); 
    }

    public void paint(Graphics g) {
	// Both paths draw through the off-screen image without clearing first.
	update(g);
    }

    public void update(Graphics g) {
	// Double buffer.
       	int w = size().width;
       	int h = size().height;
	Image off = createImage(w, h);
	Graphics og = off.getGraphics();
	if (done < 1.0F) {
	    // For h=50 and done=0.4, n is 30, giving 30 grey rows over 20 blue ones; the pulse then
	    // covers the middle three quarters, leaving the bar visible at the sides.
	    int n = (int)(h * (1.0F - done));
	    og.setColor(Color.lightGray);
	    og.fillRect(0,0,w-1,n);
	    og.setColor(Color.blue);
	    og.fillRect(0,n,w-1,h-n-1);
	    og.setColor(current);
	    og.fillRect(w/8,0,w*3/4-1,h-1);
	} else {
	    og.setColor(current);
	    og.fillRect(0,0,w-1,h-1);
	}
	
	if (logo == null) {
	    og.setColor(Color.blue);
	    og.drawString("D", 15, 25);
	    og.setColor(Color.green);
	    og.drawString("P", 25, 25);
	    og.setColor(Color.red);
	    og.drawString("X", 35, 25);
	} 
	else
	    og.drawImage(logo, 0, 0, w, h, this);	
	
	og.setColor(Color.black);
	og.drawRect(0,0,w-1,h-1);
	og.setColor(current);
	og.dispose();
	g.drawImage(off, 0, 0, this);
    }
}
