/*
 * Full-screen canvas that shows word-wrapped text over a background with up and down arrows.
 * wrapText fills the lines array, and paint draws from firstLine down until the next line would
 * pass y 330, storing in lastVisible where it stopped; DOWN scrolls only while lines remain past
 * that point, and UP only while firstLine is above 0. addCommand files BACK, CANCEL and EXIT
 * commands under key -7 and any other under -6 or -5, both sent to the listener from
 * setCommandListener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollTextScreen extends Canvas implements Runnable
{

	private String emptyText = "No Data ";
	private String title;
	/**
	 * Starts with 5 slots; growLines adds 5 more whenever wrapText reaches the end.
	 */
	private String[] lines = { null, null, null, null, null };
	private int lineCount;
	private int firstLine;
	private int totalLines;
	/**
	 * Index after the last line drawn, set by paint's multi-line branch and read by keyPressed.
	 */
	private int lastVisible;
	private int gap = 6;
	private int lineHeight;
	private int screenWidth = 240;
	private int screenHeight = 400;
	private int bottomY = 400;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private int fontHeight = this.font.getHeight();
	private Command leftCommand,backCommand;
	private CommandListener listener;
	private Thread scrollThread = null;

	private Image backgroundImage = null;
	private Image upArrowImage = null;
	private Image downArrowImage = null;

	private int titleY = 170;
	private int bottomMargin = 70;
	private int textX = 45;
	private int upArrowX = 110;
	private int upArrowY = 350;
	private int downArrowX = 160;
	private int downArrowY = 367;
	private int textTop = 105;
	private int commandX = 10;
	private int rightMargin = 80;

	public ScrollTextScreen(TheWarrior2 midlet, String title)
	{
		setFullScreenMode(true);
		this.title = title;
		lineHeight = this.font.getHeight() + gap;
	}

	public final void setTitle(String value)
	{
		this.title = value;
	}

	public final void paint(Graphics gr)
	{
		try
		{
			if (backgroundImage != null)
			{
				gr.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);

			}

			if (title != null)
			{
				gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
				gr.setColor(254,237,203);
				gr.drawString(title, screenWidth / 2, 3, Graphics.TOP | Graphics.HCENTER);
				gr.setColor(0, 0, 0);
			}

			gr.setColor(254,237,203);
			gr.setFont(this.font);
			int y = 2 + textTop;
			
			if (lineCount == 0)
			{
				gr.setColor(254,237,203);
				gr.drawString(emptyText, (screenWidth - this.font.stringWidth(emptyText)) / 2, y + gap / 2, Graphics.TOP | Graphics.LEFT);
			}
			else if (lineCount == 1)
			{
				gr.setColor(254,237,203);
				// != compares references: only a title that is the same interned "HIGH SCORE"
				// string puts a single line at the top of the text area; otherwise it goes at
				// titleY (170).
				if (title != "HIGH SCORE")
					gr.drawString(lines[0], (getWidth()) / 2, titleY, Graphics.TOP | Graphics.HCENTER);
				else
					gr.drawString(lines[0], screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				gr.setColor(254,237,203);
				int i = firstLine;

				// Stops before y + lineHeight reaches 400 - 70 = 330. With font height 15,
				// lineHeight is 21 and lines start at 107, so ten fit, the last at 296, since 317
				// + 21 is not below 330.
				while (i < lineCount && (y + lineHeight < (screenHeight - bottomMargin)))
				{
					gr.drawString(lines[i], textX, y, Graphics.TOP | Graphics.LEFT);
					y += lineHeight;
					i++;
				}
				lastVisible = i;
			}

			// Arrows appear only when lines are hidden above or below and there are at least two
			// lines.
			if (firstLine > 0 && lineCount > 1 && upArrowImage != null)
				gr.drawImage(upArrowImage, upArrowX, upArrowY, Graphics.TOP | Graphics.RIGHT);

			if (lastVisible < lineCount && lineCount > 1 && downArrowImage != null)
				gr.drawImage(downArrowImage, downArrowX, downArrowY, Graphics.BOTTOM | Graphics.RIGHT);

			// The left command label sits at the bottom edge, y = 400 - fontHeight.
			if (leftCommand != null)
				gr.drawString(leftCommand.getLabel(), commandX, bottomY - fontHeight, Graphics.TOP | Graphics.LEFT);
		}
		catch (Exception e)
		{

		}
	}

	public final void run()
	{

	}

	public final void removeCommand(Command cmd)
	{
		if (cmd == leftCommand)
			leftCommand = null;
		else if (cmd == backCommand)
			backCommand = null;
	}

	public final void addCommand(Command cmd)
	{
		int type = cmd.getCommandType();
		if (type == Command.BACK 
		 || type == Command.CANCEL 
		 || type == Command.EXIT)
		{
			backCommand = cmd;
			return;
		}
		leftCommand = cmd;
	}

	public final void setCommandListener(CommandListener listener)
	{
		this.listener = listener;
	}

	/**
	 * width is the pixel width of the characters since left, and lineWidth that of
	 * lines[lineCount] so far; a character that would push their sum past availableWidth (240 -
	 * width of "M" - 80) starts a new line. Lines also end at '\r' or '\n', words are appended at
	 * each space, and a word wider than a line is split.
	 */
	public final void wrapText(String text)
	{
		int left = 0;
		int spaceFound = 0;
		int lineWidth = 0;
		int width = 0;
		
		int availableWidth = this.screenWidth - this.font.stringWidth("M") - this.rightMargin;

		this.firstLine = 0;
		this.lineCount = 0;
		this.lines[0] = "";
		// The trailing space makes the space branch flush the last word.
		text = text + " ";

		char[] textChars = text.toCharArray();
		

		for (int i = 0; i < textChars.length; i++)
		{
			width += this.font.charWidth(textChars[i]);
			
			if (textChars[i] == '\r' || textChars[i] == '\n')
			{
				this.lines[this.lineCount] += new String(textChars, left, i - left);
				this.lineCount++;

				growLines(this.lineCount);

				this.lines[this.lineCount] = "";
		    	width = 0;
		    	lineWidth = 0;
		    	left = i + 1;
				
			}
		    else if (textChars[i] == ' ')
		    {
		    	this.lines[this.lineCount] += new String(textChars, left, i - left) + " ";
		    	width = 0;
		    	lineWidth = this.font.stringWidth(this.lines[this.lineCount]);
		    	left = i + 1;
		    	spaceFound = 1;
		    	
		    }
		    else
		    {
		    	if (width + lineWidth > availableWidth) 
		    	{
		    		// break at the last space if there was one, otherwise split the word
		    		if (spaceFound != 0)
		    		{
		    			// The pending part of the word, from left to i - 1, moves to the new line;
		    			// character i stays pending because left becomes i.
		    			this.lineCount++;
		    			growLines(this.lineCount);
		    			this.lines[this.lineCount] = new String(textChars, left, i - left);
		    			spaceFound = 0;

		    		}
		    		else
		    		{
		    			// No space on this line: the word so far fills it, and the rest continues
		    			// on a fresh line.
		    			this.lines[this.lineCount] += new String(textChars, left, i - left);
		    			
		    			this.lineCount++;
		    			growLines(this.lineCount);
		    			this.lines[this.lineCount] = "";

		    		}
		    		width = this.font.charWidth(textChars[i]);
		    		lineWidth = this.font.stringWidth(this.lines[this.lineCount]);
		    		left = i;

		    	}
		    	
		    	
		    }
		    
		    
		   
		}
		
		// Counts the final line: "Hi" becomes "Hi ", stored in lines[0], giving lineCount 1.
		this.lineCount++;
		growLines(this.lineCount);
		
		this.totalLines = this.lineCount;
		
	}

	/**
	 * Called with the index about to be written; at index 5 with 5 slots, it copies into a 10-slot
	 * array.
	 */
	private void growLines(int length)
	{
		if (length == this.lines.length)
		{
			
			String[] newLines = new String[this.lines.length + 5];
			System.arraycopy(this.lines, 0, newLines, 0, this.lines.length);
			this.lines = null;
			this.lines = newLines;
			System.gc();
		}
	}

	/**
	 * Taps become key codes: bottom-left gives -6, and the two arrow areas give -1 and -2, which
	 * keyPressed handles only through their game actions.
	 */
	public final void pointerPressed(int x, int y)
	{
		if (x > 0 && x < 50 &&  y > 350 && y < 400)
		{
			
			this.keyPressed(-6);
			
		}
		if (x > 70 && x < 110 &&  y > 320 && y < 400)
		{
			
			this.keyPressed(-1);
			
		}
		if (x > 125 && x < 190 &&  y > 320 && y < 400)
		{
			
			this.keyPressed(-2);
			
		}
	}
	
	public final void keyPressed(int keyCode)
	{
		if (this.getGameAction(keyCode) == Canvas.DOWN || this.getGameAction(keyCode) == 98)
		{
			System.out.println("down");

            // Scrolls only while lines remain beyond the last one drawn.
            if (this.totalLines > this.lastVisible) 
    		{
            	   
            	this.firstLine++;
                
    		}
			
		}
		else if (this.getGameAction(keyCode) == Canvas.UP || this.getGameAction(keyCode) == 116)
		{
			if (this.firstLine > 0)
			{
				this.firstLine--;
			}
		}
		else if (keyCode == -6
			  || keyCode == -5)
		{
			if (this.leftCommand != null && this.listener != null)
			{
				this.listener.commandAction(this.leftCommand, this);
			}
		}
		else if (keyCode == -7)
		{
			if (this.backCommand != null && this.listener != null)
			{
				this.listener.commandAction(this.backCommand, this);
			}
		}

		this.repaint();
	}

	public final void showNotify()
	{
		try
		{
			if (this.backgroundImage == null)
				this.backgroundImage = Image.createImage("/bg.jpg");
			if (this.upArrowImage == null)
				this.upArrowImage = Image.createImage("/up.png");
			if (this.downArrowImage == null)
				this.downArrowImage = Image.createImage("/down.png");
		}
		catch (Exception e)
		{
		}

		if (this.scrollThread == null)
		{
			this.scrollThread = new Thread(this);
			this.scrollThread.start();
		}

		try
		{
			synchronized (this)
			{
				this.notify();
			}
		}
		catch (Exception ex)
		{
		}

		this.repaint();
	}

	public final void hideNotify()
	{
		this.backgroundImage = null;
		this.upArrowImage = null;
		this.downArrowImage = null;
		System.gc();
	}

}
