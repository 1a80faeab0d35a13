/*
 * Draws scrolling scenery sprites: trees, stones, level-2 ped, trunks and huts. Each sprite index
 * has a trigger x; once the caller's x reaches it, the sprite is drawn at its own position, which
 * starts at 240 and drops 3 px on each call made with scrolling true, until it is fully past the
 * left edge and skipped. Images load lazily on first draw. drawTrees and drawLevel2Trees share
 * treeImage and treeWidth, so whichever loads first supplies both.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneryLayer
{
    Image houseImage = null;

    Image stoneImage = null;
    Image trunkImage = null;
    Image treeImage = null;
    Image hutImage = null;

    /**
     * Caller x at which each tree starts showing, paired by index with treeX.
     */
    int[] treeTriggerX = { 81, 127, 188, 216, 342, 465, 492 };
    int[] treeX = new int[7];
    /**
     * Image width cast to byte, so it holds correctly only up to 127 pixels.
     */
    byte treeWidth;

    int[] houseTriggerX = { 64, 240, 400, 500, 725, 848 };
    int[] houseX = new int[6];
    byte houseWidth;

    int[] stoneTriggerX = { 162, 294, 568 };
    int[] stoneX = new int[3];
    byte stoneWidth;

    int[] pedTriggerX = { 60, 120, 180, 240, 300, 360, 420, 480, 540, 600 };
    int[] pedX = new int[10];

    int[] trunkTriggerX = { 30, 140, 210, 280, 350, 420, 490, 560 };
    int[] trunkX = new int[8];
    byte trunkWidth;

    int[] hutTriggerX = { 45, 145, 260, 345, 445 };
    int[] hutX = new int[5];
    byte hutWidth;

    int[] bushTriggerX = { 31, 50, 189, 210, 341, 365, 417, 479, 526, 600 };
    int[] bushX = new int[10];
    byte bushWidth;

    int[] cloudX;
    int[] cloudY;

    public SceneryLayer()
    {
        this.cloudX = new int[18];
        this.cloudY = new int[8];

        try
        {
            // every element starts off-screen at the right edge
            for (int i = 0; i <= 6; i++)
            {
                this.treeX[i] = 240;

                // Shorter arrays share the longer loop: 6 houses need i <= 5, 3 stones i <= 2.
                if (i <= 5)
                {
                    this.houseX[i] = 240;
                }
                if (i <= 2)
                {
                    this.stoneX[i] = 240;
                }
            }

            for (int i = 0; i <= 9; i++)
            {
                this.pedX[i] = 240;
                this.bushX[i] = 240;
                if (i <= 7)
                {
                    this.trunkX[i] = 240;
                }
                if (i <= 4)
                {
                    this.hutX[i] = 240;
                }
            }

            for (int i = 0; i <= 17; i++)
            {
                this.cloudX[i] = 240;
            }

            for (int i = 0; i <= 7; i++)
            {
                this.cloudY[i] = 240;

            }

        }
        catch (Exception ignored)
        {

        }

    }

    /**
     * x gates which trees appear, scrolling decides whether they move, and y offsets the fixed row
     * at 167.
     */
    public final void drawTrees(Graphics g, int x, boolean scrolling, int y)
    {
        if (this.treeImage == null)
        {
            try
            {
                this.treeImage = Image.createImage("/tree.png");
                this.treeWidth = (byte) this.treeImage.getWidth();
            }
            catch (Exception ignored)
            {
            }

        }

        for (int i = 0; i <= 6; i++)
        {
            // Example with treeWidth 40: tree 0 appears once x reaches 81 and is first drawn at
            // 237; the 94th scrolling call moves it to -42, and since -42 <= -40 the next call
            // skips it for good.
            if (x < this.treeTriggerX[i] || this.treeX[i] <= -this.treeWidth)
                continue;
            if (scrolling)
            {
                this.treeX[i] -= 3;
            }
            g.drawImage(this.treeImage, this.treeX[i], 167 + y, 0);

        }
    }

    public final void drawStones(Graphics g, int x, boolean scrolling, int y)
    {
        try
        {
            if (this.stoneImage == null)
            {
                this.stoneImage = Image.createImage("/stone.png");
            }
            // The width is reread on every call, even once the image is loaded.
            this.stoneWidth = (byte) this.stoneImage.getWidth();
        }
        catch (Exception ignored) {}

        for (int i = 0; i <= 2; i++)
        {
            if (x < this.stoneTriggerX[i] || this.stoneX[i] <= -this.stoneWidth)
                continue;
            if (scrolling)
            {
                this.stoneX[i] -= 3;
            }
            g.drawImage(this.stoneImage, this.stoneX[i], 245 + y, 0);

        }
    }

    /**
     * Moves the pedX sprites but draws treeImage, loading the ped image only if drawTrees has not
     * already loaded one.
     */
    public final void drawLevel2Trees(Graphics g, int x, boolean scrolling, int y)
    {
        if (this.treeImage == null)
        {
            try
            {
                this.treeImage = Image.createImage("/level2/ped.png");
                this.treeWidth = (byte) this.treeImage.getWidth();
            }
            catch (Exception ignored) { }
        }

        for (int i = 0; i <= 9; i++)
        {
            if (x < this.pedTriggerX[i] || this.pedX[i] <= -this.treeWidth)
                continue;
            if (scrolling)
            {
                this.pedX[i] -= 3;
            }
            // Level-2 trees use the row at 145 plus y, the same one as huts.
            g.drawImage(this.treeImage, this.pedX[i], 145 + y, 0);
        }
    }

    public final void drawTrunks(Graphics g, int x, boolean scrolling, int y)
    {
        if (this.trunkImage == null)
        {
            try
            {
                this.trunkImage = Image.createImage("/level2/trunk.png");

                this.trunkWidth = (byte) this.trunkImage.getWidth();
            }
            catch (Exception ignored) {}
        }

        for (int i = 0; i <= 7; i++)
        {
            if (x < this.trunkTriggerX[i] || this.trunkX[i] <= -this.trunkWidth)
                continue;
            if (scrolling)
            {
                this.trunkX[i] -= 3;
            }
            // Trunks sit lower, at 215 plus y.
            g.drawImage(this.trunkImage, this.trunkX[i], 215 + y, 0);
        }
    }

    public final void drawHuts(Graphics g, int x, boolean scrolling, int y)
    {
        if (this.hutImage == null)
        {
            try
            {
                this.hutImage = Image.createImage("/level2/hut.png");
                this.hutWidth = (byte) this.hutImage.getWidth();

            }
            catch (Exception ignored) {}
        }

        for (int i = 0; i <= 4; i++)
        {
            if (x < this.hutTriggerX[i] || this.hutX[i] <= -this.hutWidth)
                continue;
            if (scrolling)
            {
                this.hutX[i] -= 3;
            }
            g.drawImage(this.hutImage, this.hutX[i], 145 + y, 0);
        }
    }
}
