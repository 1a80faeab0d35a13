/*
 * Canvas shown when a mission ends. It tiles two images across the top; while
 * midlet.game.gameEnded is false it adds two pictures and a "Help" label, and a thread started by
 * showNotify repaints every 100 ms for 30 ticks, then releases the images, clears
 * midlet.missionCompleteScreen and shows midlet.game. Once gameEnded is true, paint shows "MISSION
 * COMPLETED", the score and an image, calling onEvent(1) only once. Input then decides: a tap or
 * key -7 destroys the app, and -6 or -5 returns to the main menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MissionCompleteScreen extends Canvas implements Runnable
{

    private TheWarrior2 midlet;
    private Thread thread;

    private Image tileImage = null;
    private Image tileAltImage = null;
    private Image gateImage = null;
    private Image girlImage = null;
    private Image successImage = null;

    private boolean helpShown;

    private int screenWidth = 240;
    private int screenHeight = 400;

    private Font smallFont;
    private Font largeFont;
    /**
     * Byte tick count, raised once per 100 ms up to 30 and never reset; from 30 on, the loop only
     * sleeps.
     */
    private byte counter = 0;
    /**
     * Ensures onEvent(1) fires on the first ended-game paint only.
     */
    private boolean rewarded;

    public MissionCompleteScreen(TheWarrior2 midlet)
    {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        try
        {
            this.tileImage = Image.createImage("/level5/tile.png");
            this.tileAltImage = Image.createImage("/level5/tile1.png");
        }
        catch (Exception ignored) { }

        // gateImage is still null on a new instance, so this block always runs.
        if (this.gateImage == null)
        {
            try
            {
                this.gateImage = Image.createImage("/level5/gate.png");

                this.girlImage = Image.createImage("/ladki.png");
            }
            catch (Exception ignored) { }
        }
    }

    public final void paint(Graphics gr)
    {
        gr.setFont(this.smallFont);
        
        int tileX = 0;
        int tileAltX = 0;

        // 16 passes: tileImage every 16 px covers x 0 to 240 along the top, while tileAltImage
        // every 65 px at y 82 lands on-screen only at 0, 65, 130 and 195.
        for (int i = 0; i <= 15; i++)
        {
            gr.drawImage(this.tileAltImage, tileAltX, 82, 0x0);
            gr.drawImage(this.tileImage, tileX, 0, 0x0);
           
            tileX += 16;
        	tileAltX += 65;
           

        }

        if (!midlet.game.gameEnded)
        {
            gr.drawImage(girlImage, 50 + 60, 50, 0x0);
            gr.drawImage(gateImage, 10 + 60, 60, 0x0);

            // the "Help" label blinks on every other frame
            if (!this.helpShown)
            {
            	 gr.setFont(this.smallFont);              
            	gr.setColor(255,255,255);
                gr.fillRect(18+ 60, 30, 25, 11);
                gr.setColor(0,0,0);
                gr.drawString("Help", 20+ 60, 32, 0x0);

                this.helpShown = true;
                // Returning here skips the mission-completed drawing while the game has not ended.
                return;
            }
            this.helpShown = false;
            return;
        }

        if (!this.rewarded)
        {
            this.rewarded = true;
            this.midlet.onEvent(1);
        }

        // Loaded lazily on the first ended-game paint, then kept.
        if (this.successImage == null)
        {
            try
            {
                this.successImage = Image.createImage("/jodi.png");
            }
            catch (Exception e)
            {

            }
        }

        gr.setFont(this.largeFont);
        gr.setColor(0,0,0);
        // Black 20 px band behind the title: with a font height of 16, band y = (400 - 16) / 2 -
        // 42 = 150 and text y = 152.
        gr.fillRect(0, (this.screenHeight - gr.getFont().getHeight()) / 2 - 42, this.screenWidth, 20);
        gr.setColor(255,255,255);
        gr.drawString("MISSION COMPLETED", (this.screenWidth - gr.getFont().stringWidth("MISSION COMPLETED")) / 2,
                (this.screenHeight - gr.getFont().getHeight()) / 2 - 40, 0x0);
        gr.setFont(this.smallFont);
        gr.drawString("Score :" + this.midlet.game.score, 1, 1, 0x0);
        gr.drawImage(this.successImage, (this.screenWidth - this.successImage.getWidth()) / 2, 35, 0x0);
    }

    public final void run()
    {
        Thread currentThread = Thread.currentThread();
        while (currentThread == this.thread)
        {
            try
            {
                Thread.sleep(100L);
            }
            catch (InterruptedException e)
            {
               
            }

            if (this.counter >= 30)
            {
                if (!midlet.game.gameEnded)
                {

                    // Clearing thread ends this loop at its next check, since currentThread no
                    // longer matches it.
                    this.thread = null;
                    this.tileImage = null;
                    this.tileAltImage = null;
                    this.gateImage = null;
                    this.girlImage = null;
                    this.successImage = null;
                    midlet.missionCompleteScreen = null;
                    System.gc();
                    this.midlet.display.setCurrent(this.midlet.game);
                  
                }
            }
            else
            {
                this.counter++;
                this.repaint();
            }
        }
    }

    public final void showNotify()
    {
        // A new thread starts only when none is set; counter is not reset, so a restarted thread
        // skips the 30-tick phase.
        if (this.thread == null)
        {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public final void pointerPressed(int x, int y)
    {
    	// Taps do nothing until the game has ended.
    	if (midlet.game.gameEnded)
    	{
            midlet.destroyApp(true);
            this.midlet.notifyDestroyed();
    	}
    	else
    		return;
	}
	

    public final void keyPressed(int keyCode)
    {
    	 if (keyCode == -7)
         {
    		 if (midlet.game.gameEnded)
    		 {
                 midlet.destroyApp(true);
                 this.midlet.notifyDestroyed();
                 
             }
    		 else
    			 return;
         }
    	 else if (keyCode == -6
                 || keyCode == -5)
         {
    		 if(midlet.game.gameEnded)
    		 {
    			 // Also stops the run loop, which after 30 ticks only sleeps.
    			 this.thread = null;
                 this.tileImage = null;
                 this.tileAltImage = null;
                 this.gateImage = null;
                 this.girlImage = null;
                 this.successImage = null;
                 midlet.missionCompleteScreen = null;
                 
                 
                 System.gc();
                 
                 this.midlet.showMainMenu(1);
             }
    	 }
    	    	
    	
    }
}
