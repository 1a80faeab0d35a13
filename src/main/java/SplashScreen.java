/*
 * Splash sequence: a logo centred on white for 1.5 s, then the full-screen front image for 2 s,
 * then midlet.showMainMenu(1). showNotify loads both images and starts the timing thread on first
 * showing; on later showings it calls notify, which ends the current wait early. hideNotify drops
 * the images and calls midlet.onTick(1).
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashScreen extends Canvas implements Runnable
{

    private TheWarrior2 midlet;
    private Image frontImage = null;
    private Image logoImage = null;
    private Thread thread;
    private boolean showLogo = true;
    private boolean showFront = false;
    private int tick = 0;
    private int phase = 0;


    public SplashScreen(TheWarrior2 midlet)
    {
        this.midlet = midlet;
        this.setFullScreenMode(true);
    }

    public final void paint(Graphics gr)
    {
        if (this.logoImage != null && this.showLogo)
        {   
        	gr.setColor(255,255,255);
        	gr.fillRect(0, 0, this.getWidth(), this.getHeight());

            // VCENTER | HCENTER anchors the logo's centre at the screen centre.
            gr.drawImage(this.logoImage, this.getWidth() / 2, this.getHeight() / 2,
                    Graphics.VCENTER | Graphics.HCENTER);

        }
        if (this.frontImage != null && this.showFront)
        {
        	gr.drawImage(this.frontImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        }
        
    }

    /**
     * Runs once; wait with a timeout acts as a sleep that notify can cut short.
     */
    public final void run()
    {
        if (this.showLogo)
        {
            try
            {
                synchronized (this)
                {
                    this.wait(1500);
                }
            }
            catch (InterruptedException e)
            {
            }
            this.showLogo = false;
            this.showFront = true;

            this.repaint();
        }

        this.showFront = true;

        try
        {
            synchronized (this)
            {
                this.wait(2000);
            }
        }
        catch (InterruptedException ignored)
        {
        }

        this.showFront = false;
        this.midlet.showMainMenu(1);
    }

    public final void showNotify()
    {
        this.midlet.onEvent(1);

        try
        {
            if (this.logoImage == null)
            {
                this.logoImage = Image.createImage("/logo.png");
            }
            if (this.frontImage == null)
            {
            	this.frontImage = Image.createImage("/front.jpg");
            }
        }
        catch (IOException e)
        {
        }

        if (this.thread == null)
        {
            this.thread = new Thread(this);
            this.thread.start();
            return;
        }
        synchronized (this)
        {
            try
            {
                this.notify();
            }
            catch (Exception ex)
            {
            }
        }
    }

    public final void hideNotify()
    {
        // showNotify reloads these if the screen is shown again.
        this.frontImage = null;
        this.logoImage = null;
        this.midlet.onTick(1);
        System.gc();
    }
}
