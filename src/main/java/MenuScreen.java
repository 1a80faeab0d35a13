/*
 * Full-screen menu canvas that draws up to 20 items as button images with centred labels, the
 * selected one using a second image. UP and DOWN move the selection with wraparound; FIRE and key
 * codes -6 and -7 send commands to the listener given to the constructor. Taps inside fixed
 * rectangles pick an item and then act as key -6. A thread repaints every 200 ms while the screen
 * is shown and waits otherwise; showNotify loads the images and wakes it, and hideNotify releases
 * them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MenuScreen extends Canvas implements Runnable
{
	private Thread thread;
	private CommandListener listener;
	private String title;

	private Image backgroundImage = null;
	private Image button1Image = null;
	private Image button2Image = null;

	int itemCount = 0;
	private TheWarrior2 midlet;
	private Font font;
	/**
	 * Keys keep it in 0..itemCount-1; pointerPressed writes 0 to 3 directly.
	 */
	int selectedIndex = 0;
	private int anchor = Graphics.TOP | Graphics.LEFT;
	private int screenWidth = 240;
	private int screenHeight = 400;
	
	
	
	private int maxItems = 20;
	private int firstItemY = 40;
	/**
	 * Initialisers run in declaration order, so screenHeight is already 400 here: 400 / 12 = 33
	 * pixels.
	 */
	private int itemGap = screenHeight/12;
	private int buttonX = 51;
	private int buttonOffsetY = 25;
	private int textOffsetX = 3;
	private int textOffsetY = 30;

	/**
	 * Fixed 20 slots; addItem never grows it, so a 21st item throws
	 * ArrayIndexOutOfBoundsException.
	 */
	MenuItem[] items = new MenuItem[maxItems];
	private Command leftCommand;
	private Command rightCommand;
	Command selectCommand = List.SELECT_COMMAND;

	private boolean visible;

	/**
	 * Both branches test the same rectangles: x strictly between 40 and 220, with y bands 60-105,
	 * 115-160, 170-205 and 215-260 selecting items 0 to 3. A tap at (100, 130) sets selectedIndex
	 * 1, then sends key -6.
	 */
	public final void pointerPressed(int x, int y)
	{
		byte[] data = RecordStoreUtil.readSaveData(5);
		
		if ( data.length > 1)
		{

			System.out.println(" com in if condtion");
		
			if (x > 40 && x < 220 &&  y > 60 && y < 105)
			{
				this.selectedIndex = 0;
				this.keyPressed(-6);
				
			}
			else if (x > 40 && x < 220 &&  y > 115 && y < 160)
			{
				this.selectedIndex = 1;
				this.keyPressed(-6);
				
			}
			else if (x > 40 && x < 220 &&  y > 170 && y < 205)
			{
				this.selectedIndex = 2;
				this.keyPressed(-6);
				
			}

			else if (x > 40 && x < 220 &&  y > 215 && y < 260)
			{
				this.selectedIndex = 3;
				this.keyPressed(-6);
				
			}
			
		}
		else
		{
			System.out.println(" co in else condtion");	
			if (x > 40 && x < 220 &&  y > 60 && y < 105)
			{
				this.selectedIndex = 0;
				this.keyPressed(-6);
				
			}
			else if (x > 40 && x < 220 &&  y > 115 && y < 160)
			{
				this.selectedIndex = 1;
				this.keyPressed(-6);
				
			}
			else if (x > 40 && x < 220 &&  y > 170 && y < 205)
			{
				this.selectedIndex = 2;
				this.keyPressed(-6);
				
			}

			else if (x > 40 && x < 220 &&  y > 215 && y < 260)
			{
				this.selectedIndex = 3;
				this.keyPressed(-6);
				
			}
		}
	
		
		// The bottom corners act as soft keys: the left one sends -6 and the right one -7.
		if (x > 0 && x < 100 &&  y > 320 && y < 400)
		{
			this.keyPressed(-6);
			
		}
		
		if (x > 180 && x < 240 &&  y > 320 && y < 400)
		{
			this.keyPressed(-7);
			
		}
	}
	
	
		
		
	
		
	/**
	 * Both switches run for every key: the first acts on the game action, the second on the raw
	 * codes -6 and -7.
	 */
	public final void keyPressed(int keyCode)
	{

		switch (this.getGameAction(keyCode))
		{
			case Canvas.FIRE:
				this.listener.commandAction(List.SELECT_COMMAND, this);
				break;
			case Canvas.UP:
				// The guard avoids a modulo by zero when no items exist.
				if (this.itemCount > 0)
					this.selectedIndex = ((this.selectedIndex - 1) % this.itemCount + this.itemCount) % this.itemCount;
				this.repaint();
				break;
			case Canvas.DOWN:
				if (this.itemCount > 0)
					this.selectedIndex = (this.selectedIndex + 1) % this.itemCount;
				this.repaint();
				break;
		}

		switch (keyCode)
		{
			case -7:
				if (this.rightCommand != null)
					this.listener.commandAction(this.rightCommand, this);
				break;
			case -6:
				if (this.leftCommand != null)
					this.listener.commandAction(this.leftCommand, this);
				break;
		}
	}

	public MenuScreen(TheWarrior2 midlet, CommandListener listener, String title, String bgImage)
	{
		this.midlet = midlet;
		this.listener = listener;
		this.title = null;
		this.setFullScreenMode(true);

		// visible is still false, so run waits without a timeout until showNotify notifies it.
		this.thread = new Thread(this);
		this.thread.start();
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		try
		{
			Image.createImage(bgImage);
		}
		catch (Exception ignored) {}
	
	     
   
	}

	public final void paint(Graphics gr)
	{
		gr.setFont(this.font);
		Font menuFont = gr.getFont();
		int itemHeight = menuFont.getHeight();
		int start = 0;
		int end = 0;
		int itemNumber = 0;
		
		gr.setColor(0,0,0);
		gr.setColor(255,255,255);

		if (this.backgroundImage != null)
		{
			gr.drawImage(this.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		}

		if (this.title != null)
		{
			gr.setFont(this.font);
			gr.setColor(255,255,255);
			gr.setClip(0, 0, this.screenWidth, this.screenHeight);
		}

		gr.setFont(this.font);
		gr.setColor(255,255,255);
		if (this.itemCount <= 0)
		{
			
			gr.drawString("No Data", (this.screenWidth  - gr.getFont().stringWidth("No Data")) / 2 + 1, ((this.screenHeight - itemHeight) / 2 + 1), this.anchor);
		}
		else
		{
			// when not all items fit, show a window of items that keeps the selection visible
			if ((this.screenWidth - itemHeight - itemHeight  - 5) / (this.itemCount * (itemHeight + this.itemGap)) <= 0)
			{
				// Example with itemHeight 15 and itemGap 33 (a 48 px row): for 5 items the test
				// gives 205 / 240 = 0. Then (240 - 15 - 5) / 48 = 4 rows fit, start = 5 - 4 = 1,
				// lowered to selectedIndex if that is smaller, and end = start + 4 never passes
				// itemCount.
				start = (this.itemCount  - (this.screenWidth - itemHeight - 5) / (itemHeight + this.itemGap)) < 0 ? 0 :  
					(this.itemCount  - (this.screenWidth - itemHeight - 5) / (itemHeight + this.itemGap));
				start = (start > this.selectedIndex ? this.selectedIndex : start);
			
				end = (start + (this.screenWidth - itemHeight - 5)/ (itemHeight + this.itemGap));
			}
			else
			{
				start = 0;
				end = this.itemCount;
			}

			for (int i = start; i < end; i++)
			{
				// itemNumber counts drawn rows, so the first visible item sits at firstItemY
				// whatever start is; button y = 40 + n * (itemHeight + 33) + 25.
				gr.drawImage(i == this.selectedIndex ? this.button2Image : this.button1Image, this.buttonX, this.firstItemY + itemNumber
						* (itemHeight + this.itemGap) + this.buttonOffsetY, this.anchor);
				
				gr.setColor(255,255,255);
				gr.drawString(this.items[i].label, (this.screenWidth - gr.getFont().stringWidth(this.items[i].label)) / 2 - this.textOffsetX,
							  this.firstItemY + itemNumber * (itemHeight + this.itemGap) + this.textOffsetY, this.anchor);

				itemNumber++;
			}
		}
		gr.setColor(255,255,255);

	}

	public final void removeCommand(Command cmd)
	{
		if (cmd == this.leftCommand)
			this.leftCommand = null;
		else if (cmd == this.rightCommand)
			this.rightCommand = null;
	}

	public final void setSoftKey(Command cmd, int index)
	{
		if (index == 0)
			this.leftCommand = cmd;
		else
			this.rightCommand = cmd;
	}

	public final void setCommandListener(CommandListener ignored) {}


	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final void addItem(String text)
	{
		this.items[this.itemCount] = new MenuItem(this);
		this.items[this.itemCount].label = text;
		this.itemCount++;
	}

	public final void showNotify()
	{
		try
		{
			// Reloaded on each showing because hideNotify nulls them; an IOException leaves the
			// remaining ones null.
			if (this.backgroundImage == null)
				this.backgroundImage = Image.createImage("/menu-bg.jpg");
			if (this.button1Image == null)
				this.button1Image = Image.createImage("/button1.png");
			if (this.button2Image == null)
				this.button2Image = Image.createImage("/button2.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		this.midlet.onEvent(1);

		try
		{
			// Set before notify so that the woken run thread sees true.
			this.visible = true;
			synchronized (this)
			{
				this.notify();
			}
		}
		catch (Exception ex)
		{
		}
	}

	public final void hideNotify()
	{
		// Released while hidden; run then falls into an untimed wait on its next pass.
		this.backgroundImage = null;
		this.button1Image = null;
		this.button2Image = null;

		this.midlet.onTick(1);

		try
		{
			this.visible = false;
		}
		catch (Exception ex)
		{
		}
	}

	public final void run()
	{
		Thread currentThread = Thread.currentThread();
		while (currentThread == this.thread)
		{
			if (this.visible)
			{
				try
				{
					synchronized (this)
					{
						this.wait(200L);
					}
				}
				catch (Exception ex) {}
				this.repaint();
				
			}

			else
			{
				try
				{
					synchronized (this)
					{
						this.wait();
					}
				}
				catch (Exception ignored) {}
			}
		}
	}
}
