/*
 * Runs a side-scrolling fighting game on a full-screen MIDP canvas. A background thread, started
 * in showNotify, advances the game state in run, waits about 100 ms on this canvas and then calls
 * repaint. paint draws the level, the HUD, the opponents, the boss and the player, and it also
 * moves animation counters, scroll offsets, boss position and projectile slots, so both paths
 * mutate the same fields. Key and touch handlers only set direction and movement flags, which the
 * thread reads on its next tick. When a stage ends, run sets exiting, waits three seconds, resets
 * the per-stage fields and clears resourcesLoaded, so paint reloads that level's images; saveState
 * packs the state into a byte array for storage.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is also the Runnable for the game thread and the monitor that both run and showNotify
 * wait on or notify.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Holds the scenery item positions and images; paint scrolls them, and run resets or shifts
     * them between stages.
     */
    SceneryLayer scenery;

    private RangedRandom rng;
    private TheWarrior2 warrior;
    private Font font;
    private Font smallFont;

    private Thread gameThread;

    /**
     * Horizontal offset of the ground tile strip. Walking subtracts 3 per paint and wraps it back
     * to 0, and the boss-fight shake moves it by one pixel at a time.
     */
    short scrollX;
    /**
     * Player action code read by paint and run: 1 walk right, 0 idle facing right, -1 facing left,
     * 2/3 punch right/left, 4/5 kick right/left, 6/7 a 52x50 pose, 8 backing off during the boss
     * fight.
     */
    short direction;

    /**
     * Current boss attack, 0 to 5. run picks it from a random roll, and paint animates it and sets
     * it back to 0 once its frame count runs out.
     */
    short attackState;
    /**
     * Vertical offset added to the ground tiles and scenery; the boss shake and the direction 6/7
     * pose change it, and the stage reset sets it back to 0.
     */
    short groundY;

    /**
     * Fixed logical screen size, used for clearing, clipping and scenery wrap positions; it is not
     * read from the device.
     */
    int screenWidth = 240; 
    private int screenHeight = 320;

    /**
     * Score is raised by opponent hits (+10), deflected projectiles (+100), a boss kill (+1000)
     * and, on a stage win, the remaining timeLeft.
     */
    int score;
    /**
     * Ticks left in the stage, lowered once per run tick and set to 2000 at each reset; reaching 0
     * costs a life.
     */
    int timeLeft;
    /**
     * Player damage, lost at 50; paint also shifts the red bar left by this many pixels.
     */
    int damage;
    /**
     * Walk counter raised once per walking paint: opponents start at 50, the boss approach at 500,
     * and scrolling stops at 1000.
     */
    int distance;

    byte lives;
    byte animFrame;
    /**
     * Cycles 0..5 once per run tick while opponent images are loaded, and serves as the opponents'
     * walking frame index.
     */
    byte tickCounter;
    /**
     * Counts paints during a punch, kick or pose, so each one shows for two paints before
     * direction returns to idle.
     */
    byte actionTimer;
    /**
     * Stage number 1..5; it selects the paint branch, the boss image names and the save layout.
     */
    byte level;

    /**
     * opponentX, opponentState and opponentType are parallel arrays; the first opponentCount
     * entries are live and are compacted when one is removed.
     */
    int[] opponentX = new int[10];
    /**
     * Projectile x positions; fireCount stays at 4 or below because case 2 in paint only adds
     * while fireCount < 4.
     */
    private int[] fireX = new int[5];
    /**
     * 1 while a projectile is moving toward the player, 0 once it has reached the player; run then
     * scores or damages and removes it.
     */
    byte[] fireActive = new byte[5];
    /**
     * Opponent state: 1 walking in, 0 in contact with the player, 2 hit and blinking before
     * removal.
     */
    byte[] opponentState = new byte[10];
    private byte fireCount;
    byte opponentCount;
    /**
     * Types 0, 2 and 4 enter from the right and walk left; types 1, 3 and 5 enter from the left
     * and walk right.
     */
    byte[] opponentType = new byte[10];

    /**
     * Counts ticks of contact; tickContactDamage adds damage on every sixth call.
     */
    byte contactTicks = 0;
    /**
     * A single counter for the removal delay of hit opponents, shared by all of them rather than
     * kept per opponent.
     */
    byte dyingTicks = 0;

    /**
     * Boss hit count, raised by 2 per landed hit up to 50. barWidth moves with it and offsets the
     * blue boss bar.
     */
    int energy;
    int barWidth;
    /**
     * Boss x position, reset to 180. Lunge attacks move it left and retreat attacks move it right.
     */
    int enemyX;
    int playerX;
    /**
     * Frame count for the current boss attack; cases 1-3 end after two paints, and cases 4-5 after
     * at most three moves.
     */
    int frameCounter;

    /**
     * Tick count for the scripted approach to the boss, which runs for 13 ticks (0..12).
     */
    byte retreatSteps;
    /**
     * Selects a one-shot hit flash for the next paint: 1/-1 opponent hit right/left, 2 boss hit, 3
     * player hit, 4 projectile deflected. paint clears it after drawing.
     */
    byte effectType;

    private Image sunImage = null; 
    private Image shotImage = null;
    private Image cloudImage = null;
    private Image playerSprites = null;
    private Image kickImage = null;
    private Image punchImage = null;
    private Image opImage = null;
    private Image reverseOpImage = null;
    private Image dragonImage = null;
    private Image tileImage = null;
    private Image fireImage = null;
    private Image chainImage = null;
    private Image backImage = null;

    /**
     * Animation frames for level 3, loaded from /1.png to /5.png and drawn in turn at frameX.
     */
    private Image[] frameImages = new Image[5];
    private int frameIndex = 0;
    private int frameTick = 0;

    /**
     * Set by showNotify and cleared by hideNotify; while false, run parks in an untimed wait.
     */
    boolean running;
    boolean hasSaved;
    boolean walking;
    boolean gameOver;
    boolean bossFight;
    private boolean blinkToggle;
    boolean attackPicked;
    boolean stageWon;
    /**
     * Between-stage state: paint shows a banner and run waits three seconds, then resets the
     * stage.
     */
    boolean exiting;
    boolean missionFailed;
    boolean scrolling;
    boolean blocked;
    /**
     * Set while the right key or button is held; run turns it into walking or boss-fight advancing
     * each tick.
     */
    private boolean rightHeld;
    /**
     * Set when left is pressed in the boss fight; run then moves the player left 3 px per tick.
     */
    boolean backingOff;
    /**
     * Set once distance reaches 500. It stops opponent spawning and drawing and starts the
     * scripted approach to the boss.
     */
    boolean finalStage;
    boolean gameEnded;
    /**
     * Cleared whenever a stage must reload its images; paint sets it again before releasing and
     * loading.
     */
    boolean resourcesLoaded;
    /**
     * Toggled on every level 5 boss-fight paint, so the help label is drawn on alternate frames.
     */
    private boolean helpShown; 
    boolean bossSeen;

    /**
     * x of the level 3 animation; run moves it 4 px per tick and wraps it to -20 after it passes
     * the screen width.
     */
    int frameX;
    int cycleTick;

    private Image reversePlayerImage;
    private Image reverseKickImage;
    private Image reversePunchImage;

    int playerY;
    int opY;

    private Image rightButton;
    private Image leftButton;
    private Image kickButton;
    private Image punchButton;
    private Image pauseButton;

    private Image stageClearImage;
    private Image missionFailedImage;
    private Image gameOverImage;


    /**
     * Four-step shake cycle for the boss fight; after four paints scrollX and groundY are back at
     * their starting values.
     */
    private byte phase = 0;

    /**
     * Loads the HUD buttons, player strips and hit flash once, for the lifetime of the canvas.
     * Stage images are loaded later, by paint.
     */
    public GameCanvas(TheWarrior2 midlet) {
        warrior = midlet;
        // Full-screen mode lets the canvas use the whole display for the fixed button layout.
        setFullScreenMode(true);

        scenery = new SceneryLayer();
        rng = new RangedRandom();

        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

        // The loads share one try block, so a failure leaves that image and every later one in the
        // list null.
        try {
            this.pauseButton = Image.createImage("/pause.png");
            this.kickButton = Image.createImage("/kick_button.png");
            this.punchButton = Image.createImage("/punch_button.png");
            this.rightButton = Image.createImage("/right_button.png");
            this.leftButton = Image.createImage("/left_button.png");
            this.playerSprites = Image.createImage("/players.png");
            this.reversePlayerImage = Image.createImage("/reverseplayer.png");
            this.kickImage = Image.createImage("/kick.png");
            this.reverseKickImage = Image.createImage("/reversekick.png");
            this.punchImage = Image.createImage("/punch.png");
            this.reversePunchImage = Image.createImage("/reversepunch.png");
            this.shotImage = Image.createImage("/shot.png");

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the stage, boss and scenery images so the garbage collector can reclaim them. Buttons,
     * player strips and banners stay loaded. paint and the drawLevel methods reload lazily because
     * they test these fields for null.
     */
    public final void releaseImages() {

        this.dragonImage = null;
        this.opImage = null;
        this.reverseOpImage = null;
        this.fireImage = null;
        this.chainImage = null;

        this.scenery.treeImage = null;
        this.scenery.houseImage = null;
        this.scenery.stoneImage = null;
        this.scenery.trunkImage = null;
        this.scenery.hutImage = null;
        this.cloudImage = null;
        this.tileImage = null;
        this.sunImage = null;
        this.backImage = null;
        // Requests collection right away, so the memory is free before the next level's images are
        // created.
        System.gc();
    }

    public final void showNotify() {
        try {
            this.running = true;

            // Tells the midlet the canvas is shown, then starts a fresh game thread. run keeps
            // looping only while gameThread refers to the running thread, so an older thread
            // returns the next time it checks.
            this.warrior.onEvent(2);
            this.gameThread = new Thread(this);
            this.gameThread.start();

            // The three end-of-stage banners are reloaded each time the canvas is shown.
            this.missionFailedImage = Image.createImage("/missionfailed.png");
            this.stageClearImage = Image.createImage("/stageclear.png");
            this.gameOverImage = Image.createImage("/gameover.png");

            // Wakes a thread waiting on this canvas: either an old loop parked in run's untimed
            // wait, which then finds gameThread replaced and ends, or a loop in a timed wait.
            synchronized (this) {
                this.notify();
            }
        }
        catch (Exception e) {
        }
    }

    public final void hideNotify() {
        // run reads this flag and, once it is false, stops ticking and waits until showNotify
        // notifies it.
        this.running = false;
        try {
            this.wait();
        }
        catch (Exception e) {
        }
    }

    /**
     * Draws one frame and advances the animation state. Each level case first loads its images
     * when resourcesLoaded is false, draws its background and the on-screen buttons; then come the
     * HUD, opponents, boss and player, or the end-of-stage banners while exiting.
     */
    public final void paint(Graphics g) {
        switch (this.level) {
            case 1: 
                // First paint of the stage: set the flag before loading, so a failed load is not
                // retried on every frame, and release the previous stage's images first to keep
                // memory low.
                if (!this.resourcesLoaded) {
                    this.resourcesLoaded = true;
                    this.releaseImages();

                    try {
                        if (this.tileImage == null) {
                            this.tileImage = Image.createImage("/tile1.jpg");
                            Image.createImage("/clouds.png");
                            this.sunImage = Image.createImage("/sun.png");
                            System.gc();
                        }
                    }
                    catch (Exception e) {
                    }
                }
                // The level 1 background needs sunImage, which loads after tileImage, so the tiles
                // are not drawn before the loads have finished.
                if (this.sunImage != null) {

                    g.setColor(0x000000); 
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    int tileX = 0;
                    // Nine tiles side by side, starting at scrollX, keep the ground covered while
                    // scrollX drifts between 0 and about minus one tile width. With a 40 px tile,
                    // nine copies span 360 px, so even at scrollX -36 the strip reaches x 324,
                    // past the 240 px screen.
                    for (int i = 0; i <= 8; i++) {
                        g.drawImage(this.tileImage, this.scrollX + tileX, this.groundY - 2, 0);
                        tileX += this.tileImage.getWidth();
                    }

                    g.drawImage(this.sunImage, 20, 30, 0);

                    this.scenery.drawTrees(g, this.distance, this.scrolling, this.groundY);
                    this.scenery.drawStones(g, this.distance, this.scrolling, this.groundY);
                }
                // Button positions match the touch regions tested in pointerPressed and
                // pointerReleased.
                g.drawImage(this.rightButton, 200, 360, 0);
                g.drawImage(this.leftButton, 5, 360, 0);
                g.drawImage(this.kickButton, 75, 360, 0);
                g.drawImage(this.punchButton, 140, 360, 0);
                g.drawImage(this.pauseButton, 200, 40, 0);
                break;

            case 2: 
                if (!this.resourcesLoaded) {
                    this.resourcesLoaded = true;
                    this.releaseImages();

                    try {
                        if (this.tileImage == null) {
                            this.tileImage = Image.createImage("/level2/tile.png");
                            System.gc();
                        }
                    }
                    catch (Exception e) {
                    }
                }
                System.out.println("level 2");

                // Level 2 has no background image; the whole screen is filled with a flat colour
                // before the tiles are drawn.
                g.setColor(0xD86028); 
                g.fillRect(0, 0, screenWidth, screenHeight);

                int tileOffset = 0;
                for (int i = 0; i <= 8; i++) {
                    g.drawImage(this.tileImage, this.scrollX + tileOffset, this.groundY - 4, 0);
                    tileOffset += this.tileImage.getWidth();
                }

                this.scenery.drawLevel2Trees(g, this.distance, this.scrolling, this.groundY);
                this.scenery.drawHuts(g, this.distance, this.scrolling, this.groundY);
                this.scenery.drawTrunks(g, this.distance, this.scrolling, this.groundY);
                g.drawImage(this.rightButton, 200, 360, 0);
                g.drawImage(this.leftButton, 5, 360, 0);
                g.drawImage(this.kickButton, 75, 360, 0);
                g.drawImage(this.punchButton, 140, 360, 0);
                g.drawImage(this.pauseButton, 200, 50, 0);
                break;

            case 3: 
                if (!this.resourcesLoaded) {
                    this.resourcesLoaded = true;
                    this.releaseImages();

                    try {
                        this.tileImage = Image.createImage("/level3/tile.png");
                        this.backImage = Image.createImage("/level3/back.png");
                        System.gc();

                        // Frames load as /1.png through /5.png, one for each slot in frameImages.
                        for (int idx = 0; idx < this.frameImages.length; idx++) {
                            this.frameImages[idx] = Image.createImage("/" + (idx + 1) + ".png");
                        }
                        Image.createImage("/bird.png");
                    }
                    catch (Exception e) {
                    }
                }
                // Level 3 is drawn only after backImage loads, because drawLevel3Background uses
                // both of its images.
                if (this.backImage != null) {
                    drawLevel3Background(g);
                }

                g.drawImage(this.rightButton, 200, 360, 0);
                g.drawImage(this.leftButton, 5, 360, 0);
                g.drawImage(this.kickButton, 75, 360, 0);
                g.drawImage(this.punchButton, 140, 360, 0);
                g.drawImage(this.pauseButton, 200, 50, 0);
                break;

            case 4: 
                if (!this.resourcesLoaded) {
                    this.resourcesLoaded = true;
                    this.releaseImages();

                    try {
                        this.tileImage = Image.createImage("/level4/tile.png");
                        this.backImage = Image.createImage("/level4/back.png");
                        System.gc();
                    }
                    catch (Exception e) {
                    }
                }
                if (this.tileImage != null) {
                    drawLevel4Background(g);
                }
                g.drawImage(this.rightButton, 200, 360, 0);
                g.drawImage(this.leftButton, 5, 360, 0);
                g.drawImage(this.kickButton, 75, 360, 0);
                g.drawImage(this.punchButton, 140, 360, 0);
                g.drawImage(this.pauseButton, 200, 50, 0);
                break;

            case 5: 
                if (!this.resourcesLoaded) {
                    this.resourcesLoaded = true;
                    this.releaseImages();

                    try {
                        this.tileImage = Image.createImage("/level5/tile.png");
                        this.backImage = Image.createImage("/level5/tile1.png");
                        System.gc();
                    }
                    catch (Exception e) {
                    }
                }
                if (this.tileImage != null) {
                    drawLevel5Background(g);
                }

                g.drawImage(this.rightButton, 200, 360, 0);
                g.drawImage(this.leftButton, 5, 360, 0);
                g.drawImage(this.kickButton, 75, 360, 0);
                g.drawImage(this.punchButton, 140, 360, 0);
                g.drawImage(this.pauseButton, 200, 50, 0);
                break;
        }

        g.setFont(this.font);

        // Level 5 gets black HUD text, and every other level white.
        if (this.level == 5) {
            g.setColor(0x000000); 
        } else {
            g.setColor(0xFFFFFF); 
        }

        g.drawString("" + this.score, 3, 1, 0);
        g.drawString("" + this.timeLeft, this.screenWidth - 30, 1, 0);
        g.drawString("Life x " + this.lives, 45, 1, 0);

        // Player health bar: a 50 px outline with the red fill shifted left by damage. For damage
        // 20 the fill spans x -20..30, so 30 px stay visible.
        g.drawRect(0, 15, 50, 9);
        g.setColor(0xFF0000); 
        g.fillRect(-this.damage, 16, 50, 8);

        g.setColor(0xFFFFFF); 

        // The world is drawn only while neither a stage transition nor a game over is in progress;
        // otherwise the banner branch below runs.
        if (!this.exiting) {
            if (!this.gameOver) {
                // Once the boss approach starts, opponents are no longer drawn; run also releases
                // their images at that point.
                if (!this.finalStage) {
                    drawOpponents(g);
                }

                g.setClip(0, 0, this.screenWidth, this.screenHeight);

                // Boss images are created on demand the first time the fight paints. The dragon
                // strip is named by level, and each level picks its own projectile image.
                if (this.bossFight) {
                    System.gc();

                    if (this.dragonImage == null) {
                        try {
                            this.dragonImage = Image.createImage("/dragon" + this.level + ".png");
                            if (this.level == 2) {
                                this.fireImage = Image.createImage("/fire.png");
                            }
                            if (this.level == 3) {
                                this.chainImage = Image.createImage("/chain.png");
                            }
                            if (this.level == 4) {
                                this.chainImage = Image.createImage("/fire1.png");
                            }
                            if (this.level == 5) {
                                this.chainImage = Image.createImage("/farsa.png");
                            }
                        }
                        catch (Exception e) {
                        }
                    }

                    // Shakes the ground during the boss fight: scrollX goes +1,-1,+1,-1 and
                    // groundY +1,-1,-1,+1, so both return to their start after four paints.
                    switch (this.phase) {
                        case 0: this.scrollX++;
                            this.groundY++;
                            this.phase++;
                            break;
                        case 1: this.scrollX--;
                            this.groundY--;
                            this.phase++;
                            break;
                        case 2: this.scrollX++;
                            this.groundY--;
                            this.phase++;
                            break;
                        case 3: this.scrollX--;
                            this.groundY++;
                            this.phase = 0;
                            break;
                    }

                    // The boss strip uses 52x71 frames. Cases 1-3 show an attack frame for two
                    // paints, cases 4-5 slide the boss, and every case that ends clears
                    // attackPicked so run rolls again.
                    switch (this.attackState) {
                        case 0: 
                            drawSprite(g, this.dragonImage, 52, 71, this.enemyX, 238, 0, false);
                            this.attackPicked = false;
                            break;

                        case 1: 
                            drawSprite(g, this.dragonImage, 52, 71, this.enemyX, 238, 2, false);

                            g.setClip(0, 0, this.screenWidth, this.screenHeight);

                            // frameCounter goes from 0 to 1 on the first paint and resets on the
                            // second, so the attack frame shows twice.
                            if (this.frameCounter < 1) {
                                this.frameCounter++;
                            }
                            else {
                                this.attackState = 0;
                                this.frameCounter = 0;
                                this.attackPicked = false;
                            }
                            break;

                        case 2: 
                            drawSprite(g, this.dragonImage, 52, 71, this.enemyX, 238, 3, false);

                            g.setClip(0, 0, this.screenWidth, this.screenHeight);

                            // From level 3 on, each paint of this attack launches a projectile 15
                            // px left of the boss into the next free slot. An attack spans two
                            // paints, so it can add two projectiles, up to four in flight.
                            if (this.level >= 3) {
                                if (this.fireCount < 4) {
                                    this.fireX[this.fireCount] = this.enemyX - 15;
                                    this.fireActive[this.fireCount] = 1;
                                    this.fireCount++;
                                }
                            }

                            if (this.frameCounter < 1) {
                                this.frameCounter++;
                            }
                            else {
                                this.attackState = 0;
                                this.frameCounter = 0;
                                this.attackPicked = false;
                            }
                            break;

                        case 3: 
                            drawSprite(g, this.dragonImage, 52, 71, this.enemyX, 220, 4, false);

                            g.setClip(0, 0, this.screenWidth, this.screenHeight);

                            if (this.level == 2) {
                                g.drawImage(this.fireImage, this.enemyX - 25, 230, 0);
                            }

                            if (this.frameCounter < 1) {
                                this.frameCounter++;
                            }
                            else {
                                this.attackState = 0;
                                this.frameCounter = 0;
                                this.attackPicked = false;
                            }
                            break;

                        case 4: 
                            drawSprite(g, this.dragonImage, 52, 71, this.enemyX, 220, 0, false);

                            g.setClip(0, 0, this.screenWidth, this.screenHeight);

                            if (this.level == 2) {
                                g.drawImage(this.fireImage, this.enemyX - 25, 230, 0);
                            }

                            // Lunge: the boss moves 3 px left per paint for up to three paints,
                            // and stops early once it is within 25 px of the player. From enemyX
                            // 180 with playerX 80 it goes 177, 174, 171.
                            if (this.frameCounter < 3) {
                                if (this.enemyX >= this.playerX + 25) {
                                    this.enemyX -= 3;
                                    this.frameCounter++;
                                }
                                else {
                                    this.attackState = 0;
                                    this.frameCounter = 0;
                                    this.attackPicked = false;
                                }
                            }
                            else {
                                this.attackState = 0;
                                this.frameCounter = 0;
                                this.attackPicked = false;
                            }
                            break;

                        case 5: 
                            drawSprite(g, this.dragonImage, 52, 71, this.enemyX, 220, 0, false);

                            // Retreat: the boss moves 3 px right per paint for up to three paints
                            // while enemyX is 180 or less, so it can overshoot to at most 183.
                            boolean returned = this.frameCounter < 3 && this.enemyX <= 180;
                            if (returned) {
                                this.enemyX += 3;
                                this.frameCounter++;
                            }
                            else {
                                this.attackState = 0;
                                this.frameCounter = 0;
                                this.attackPicked = false;
                            }
                            break;
                    }

                    g.setClip(0, 0, this.screenWidth, this.screenHeight);

                    // Projectiles are drawn only from level 3 on, once the per-level projectile
                    // image has loaded.
                    if (this.level >= 3) {
                        if (this.chainImage != null) {
                            drawFlames(g);
                        }
                    }

                    g.setClip(0, 0, this.screenWidth, this.screenHeight);

                    // Boss health bar at the right edge: the outline spans x 189..239 and the blue
                    // fill starts at barWidth. It starts at 190 and moves 2 px right per hit, so
                    // the visible part shrinks to nothing at 240.
                    g.drawRect(this.screenWidth - 51, 15, 50, 9);

                    g.setColor(0x0000FF); 
                    g.fillRect(this.barWidth, 16, 50, 8);

                    g.setColor(0xFFFFFF); 
                }

                // The flash is drawn for one frame only, because effectType is cleared right after
                // drawing.
                if (this.effectType != 0) {
                    if (this.effectType == 1) {
                        g.drawImage(this.shotImage, 120, 262, 0);
                    }
                    else if (this.effectType == -1) {
                        g.drawImage(this.shotImage, 80, 262, 0);
                    }
                    else if (this.effectType == 2) {
                        g.drawImage(this.shotImage, this.enemyX + 15, 264, 0);
                    }
                    else if (this.effectType == 3) {
                        g.drawImage(this.shotImage, this.playerX + 30, 264, 0);
                    }
                    else if (this.effectType == 4) {
                        g.drawImage(this.shotImage, this.playerX + 40, 264, 0);
                    }

                    this.effectType = 0;
                }

                // Walking right plays frames 0..5 of the 39x71 player strip. The background
                // scrolls only outside the boss fight and while distance is below 1000.
                if (this.direction == 1) {
                    if (this.walking) {
                        drawSprite(g, this.playerSprites, 39, 71, this.playerX, this.playerY, this.animFrame, false);
                        if (this.animFrame < 5) {
                            this.animFrame++;
                        } else {
                            this.animFrame = 0;
                        }
                        if (!this.bossFight && this.distance < 1000) {
                            // Wraps scrollX before subtracting, so it stays within about one tile
                            // width of 0. With a 40 px tile it runs -3, -6, ..., -36, then resets
                            // to 0 and drops to -3.
                            if (this.scrollX < -(this.tileImage.getWidth() - 6)) {
                                this.scrollX = 0;
                            }
                            this.scrollX -= 3;
                            this.scrolling = true;
                            this.distance++;
                        }
                    } else {
                        drawSprite(g, this.playerSprites, 39, 71, this.playerX, this.playerY, 5, false);
                    }
                } else if (this.direction == -1) {
                    System.out.println("direction -1");
                    drawSprite(g, this.reversePlayerImage, 39, 71, this.playerX, this.playerY, 3, false);
                    this.scrolling = false;
                } else if (this.direction == 0) {
                    System.out.println("direction 0");
                    drawSprite(g, this.playerSprites, 39, 71, this.playerX, this.playerY, 5, false);
                    this.scrolling = false;
                } else if (this.direction == 2) {
                    // Punch right alternates frames 0 and 1. After two paints actionTimer sends
                    // direction back to 0; the left-facing actions return to -1 instead.
                    drawSprite(g, this.punchImage, 48, 70, this.playerX, this.playerY, this.animFrame, false);
                    if (this.animFrame < 1) {
                        this.animFrame++;
                    } else {
                        this.animFrame = 0;
                    }
                    this.scrolling = false;
                    if (this.actionTimer >= 1) {
                        this.direction = 0;
                        this.actionTimer = 0;
                    } else {
                        this.actionTimer++;
                    }
                } else if (this.direction == 3) {
                    drawSprite(g, this.reversePunchImage, 48, 70, this.playerX, this.playerY, this.animFrame, false);
                    if (this.animFrame < 1) {
                        this.animFrame++;
                    } else {
                        this.animFrame = 0;
                    }
                    this.scrolling = false;
                    if (this.actionTimer >= 1) {
                        this.direction = -1;
                        this.actionTimer = 0;
                    } else {
                        this.actionTimer++;
                    }
                } else if (this.direction == 4) {
                    drawSprite(g, this.kickImage, 63, 69, this.playerX, this.playerY, this.animFrame, false);
                    if (this.animFrame < 1) {
                        this.animFrame++;
                    } else {
                        this.animFrame = 0;
                    }
                    this.scrolling = false;
                    if (this.actionTimer >= 1) {
                        this.direction = 0;
                        this.actionTimer = 0;
                    } else {
                        this.actionTimer++;
                    }
                } else if (this.direction == 5) {
                    drawSprite(g, this.reverseKickImage, 63, 69, this.playerX - 10, this.playerY, this.animFrame, false);
                    if (this.animFrame < 1) {
                        this.animFrame++;
                    } else {
                        this.animFrame = 0;
                    }
                    this.scrolling = false;
                    if (this.actionTimer >= 1) {
                        this.direction = -1;
                        this.actionTimer = 0;
                    } else {
                        this.actionTimer++;
                    }
                } else if (this.direction == 6) {
                    // Uses frame 8 of the player strip at a fixed y of 245. groundY rises by 2 on
                    // the first paint and is set back to 0 on the second.
                    System.out.println("direction 6");
                    drawSprite(g, this.playerSprites, 52, 50, this.playerX, 245, 8, false);
                    this.scrolling = false;
                    if (this.actionTimer >= 1) {
                        this.direction = 0;
                        this.actionTimer = 0;
                        this.groundY = 0;
                    } else {
                        this.actionTimer++;
                        this.groundY += 2;
                    }
                } else if (this.direction == 7) {
                    System.out.println("direction 7");
                    drawSprite(g, this.reversePlayerImage, 52, 50, this.playerX, 245, 0, false);
                    this.scrolling = false;
                    if (this.actionTimer >= 1) {
                        this.direction = -1;
                        this.actionTimer = 0;
                        this.groundY = 0;
                    } else {
                        this.groundY += 2;
                        this.actionTimer++;
                    }
                } else if (this.direction == 8) {
                    // Backing off in the boss fight cycles animFrame down from 5, the value
                    // keyPressed sets. The paints show frames 5, 4, 3, 2, then 5 again.
                    drawSprite(g, this.reversePlayerImage, 39, 71, this.playerX, this.playerY, this.animFrame, false);
                    if (this.bossFight) {
                        if (this.animFrame > 2) {
                            this.animFrame--;
                        } else {
                            this.animFrame = 5;
                        }
                    }
                }

                g.setClip(0, 0, this.screenWidth, this.screenHeight);
            }
        } else {
            // End-of-stage banners: a stage clear or game over also records the score under
            // "Fight" on every paint while it is shown.
            if (this.stageWon) {
                g.drawImage(this.stageClearImage, this.screenWidth / 2 - 50, this.screenHeight / 2, 0);
                RecordStoreUtil.initScores("Fight", 0, this.score);
            }
            else if (this.gameOver) {
                g.setFont(this.smallFont);

                g.setColor(255, 0, 0);
                // Forces the life counter to 0, so the HUD shows no lives left on the game-over
                // screen.
                this.lives = 0;
                g.drawImage(this.gameOverImage, this.screenWidth / 2 - 50, this.screenHeight / 2, 0);
                RecordStoreUtil.initScores("Fight", 0, this.score);
            }
            else if (this.missionFailed) {
                // After a lost life, the midlet's reloadSettings runs on each paint of the banner
                // until run's three-second pause resets missionFailed.
                this.warrior.reloadSettings();
                g.drawImage(this.missionFailedImage, this.screenWidth / 2 - 50, this.screenHeight / 2, 0);
            }
            else if (this.gameEnded) {
                this.releaseImages();

                if (this.warrior.missionCompleteScreen == null) {
                    this.warrior.missionCompleteScreen = new MissionCompleteScreen(this.warrior);
                }
                this.warrior.display.setCurrent(this.warrior.missionCompleteScreen);
                RecordStoreUtil.initScores("Fight", 0, this.score);
            }
        }
        // Restores the HUD font and white colour unless the game-over branch changed them.
        if (!this.gameOver) {
            g.setFont(this.font);
            g.setColor(0xFFFFFF); 
        }
    }

    /**
     * Draws level 3: black fill, ground tiles, the backdrop, three scenery lists that scroll with
     * the player, and a looping five-frame animation that crosses the sky.
     */
    private void drawLevel3Background(Graphics g) {
        int tileX = 0;

        g.setColor(0x000000); 
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        for (int tile = 0; tile <= 8; tile++) {
            g.drawImage(this.tileImage, this.scrollX + tileX, this.groundY - 2, 0);
            tileX += this.tileImage.getWidth();
        }

        g.drawImage(this.backImage, -20, -40, 0);

        SceneryLayer bg = this.scenery;
        int distTraveled = this.distance;
        boolean isScrolling = this.scrolling;
        short groundYPos = this.groundY;

        // The scenery images load lazily on first use, and their widths are cached as bytes for
        // the off-screen test.
        if (bg.treeImage == null) {
            try {
                bg.treeImage = Image.createImage("/level3/ped.png");
                bg.bushWidth = (byte) bg.treeImage.getWidth();
            } catch (Exception e) {
            }
        }
        for (int i = 0; i <= 9; i++) {
            // An item appears once distance reaches its trigger, and it keeps sliding 3 px left
            // per scrolling paint until it is a full image width past the left edge. After that it
            // is no longer drawn or moved.
            if (distTraveled >= bg.bushTriggerX[i] && bg.bushX[i] > -bg.bushWidth) {
                if (isScrolling) {
                    bg.bushX[i] -= 3;
                }
                g.drawImage(bg.treeImage, bg.bushX[i], groundYPos + 90, 0);
            }
        }

        if (bg.trunkImage == null) {
            try {
                bg.trunkImage = Image.createImage("/level3/grass.png");
                bg.trunkWidth = (byte) bg.trunkImage.getWidth();
            } catch (Exception e) {
            }
        }
        for (int i = 0; i <= 7; i++) {
            if (distTraveled >= bg.trunkTriggerX[i] && bg.trunkX[i] > -bg.trunkWidth) {
                if (isScrolling) {
                    bg.trunkX[i] -= 3;
                }
                g.drawImage(bg.trunkImage, bg.trunkX[i], groundYPos + 200, 0);
            }
        }

        try {
            if (bg.stoneImage == null) {
                bg.stoneImage = Image.createImage("/level3/stone.png");
            }
            // The width is read again on every paint; if the load failed, the exception is
            // swallowed and the width keeps its old value.
            bg.stoneWidth = (byte) bg.stoneImage.getWidth();
        } catch (Exception e) {
        }
        for (int i = 0; i <= 2; i++) {
            if (distTraveled >= bg.stoneTriggerX[i] && bg.stoneX[i] > -bg.stoneWidth) {
                if (isScrolling) {
                    bg.stoneX[i] -= 3;
                }
                g.drawImage(bg.stoneImage, bg.stoneX[i], groundYPos + 245, 0);
            }
        }

        // The frame slot may be null if a load failed; the null check skips drawing without
        // halting the cycle.
        if (this.frameImages[frameIndex] != null) {
            g.drawImage(this.frameImages[frameIndex], this.frameX, 50, 0);
        }

        // the animation advances one frame per repaint
        this.frameTick++;
        if (this.frameTick > 0) {
            this.frameIndex++;
            this.frameTick = 0;
        }

        // After the fifth frame the index wraps to 0, so the animation loops.
        if (this.frameIndex > this.frameImages.length - 1) {
            this.frameIndex = 0;
        }
    }

    /**
     * Draws level 4: the backdrop is tiled and scrolls with the ground tiles, and then tree
     * trunks, houses and stones enter by distance and scroll with the player.
     */
    private void drawLevel4Background(Graphics g) {
        int tileX = 0;

        g.setColor(0x000000); 
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        for (int tile = 0; tile <= 8; tile++) {
            g.drawImage(this.tileImage, this.scrollX + tileX, this.groundY - 2, 0);
            // Each backdrop copy is placed at the same x as its ground tile, so both scroll
            // together at y 0.
            g.drawImage(this.backImage, this.scrollX + tileX, 0, 0);
            tileX += this.tileImage.getWidth();
        }

        SceneryLayer bg = this.scenery;
        int distTraveled = this.distance;
        boolean isScrolling = this.scrolling;
        short groundYPos = this.groundY;

        if (bg.trunkImage == null) {
            try {
                bg.trunkImage = Image.createImage("/level4/trunk.png");
                bg.trunkWidth = (byte) bg.trunkImage.getWidth();
            } catch (Exception e) {
            }
        }
        for (int i = 0; i <= 7; i++) {
            if (distTraveled >= bg.trunkTriggerX[i] && bg.trunkX[i] > -bg.trunkWidth) {
                if (isScrolling) {
                    bg.trunkX[i] -= 3;
                }
                g.drawImage(bg.trunkImage, bg.trunkX[i], groundYPos + 170, 0);
            }
        }

        try {
            if (bg.houseImage == null) {
                bg.houseImage = Image.createImage("/level4/house.png");
            }
            bg.houseWidth = (byte) bg.houseImage.getWidth();
        } catch (Exception e) {
        }
        for (int i = 0; i <= 5; i++) {
            if (distTraveled >= bg.houseTriggerX[i] && bg.houseX[i] > -bg.houseWidth) {
                if (isScrolling) {
                    bg.houseX[i] -= 3;
                }
                g.drawImage(bg.houseImage, bg.houseX[i], groundYPos + 183, 0);
            }
        }

        try {
            if (bg.stoneImage == null) {
                bg.stoneImage = Image.createImage("/level4/stop.png");
            }
            bg.stoneWidth = (byte) bg.stoneImage.getWidth();
        } catch (Exception e) {
        }
        for (int i = 0; i <= 2; i++) {
            if (distTraveled >= bg.stoneTriggerX[i] && bg.stoneX[i] > -bg.stoneWidth) {
                if (isScrolling) {
                    bg.stoneX[i] -= 3;
                }
                g.drawImage(bg.stoneImage, bg.stoneX[i], groundYPos + 220, 0);
            }
        }
    }

    /**
     * Draws level 5: sixteen ground tiles at groundY without the usual -2 offset, a fixed
     * backdrop, and during the boss fight a blinking help label.
     */
    private void drawLevel5Background(Graphics g) {
        int tileX = 0;

        g.setColor(0x000000); 
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        for (int tile = 0; tile <= 15; tile++) {
            g.drawImage(this.tileImage, this.scrollX + tileX, this.groundY, 0);
            g.drawImage(this.backImage, -20, -20, 0);
            tileX += this.tileImage.getWidth();
        }

        if (this.bossFight) {
            // helpShown flips on every paint, so the label appears on every other frame.
            if (!this.helpShown) {
                g.setFont(this.font);
                g.setColor(0xFFFFFF); 
                g.fillRect(78, 30, 25, 11);
                g.setColor(0x000000); 
                g.drawString("Help", 80, 32, 0);
                this.helpShown = true;
            } else {
                this.helpShown = false;
            }
        }
    }

    /**
     * Game loop: every 100 ms while running and not exiting, it spawns and moves opponents,
     * resolves contacts and projectiles, updates the timer and lives, and drives the boss AI.
     * While exiting, it pauses three seconds and resets the stage. While hidden, it blocks until
     * notified.
     */
    public final void run() {
        Thread currentThread = Thread.currentThread();
        // Ends once showNotify has started a newer thread, so at most one loop keeps running the
        // game.
        while (currentThread == this.gameThread) {
            if (this.running) {
                if (!this.exiting) {
                    if (!this.gameOver && !this.stageWon && !this.gameEnded) {
                        // At distance 500 the opponent phase ends once: their images are dropped
                        // and the scripted boss approach takes over.
                        if (this.distance >= 500 && !this.finalStage) {
                            this.finalStage = true;
                            this.opImage = null;
                            this.reverseOpImage = null;
                            System.gc();
                        }

                        if (!this.finalStage) {
                            System.gc();
                            System.gc();
                            // Opponent images load only after the player has walked 50 steps;
                            // until then nothing spawns.
                            if (this.distance >= 50 && this.opImage == null && !this.finalStage) {
                                try {
                                    this.opImage = Image.createImage("/op1.png");
                                    this.reverseOpImage = Image.createImage("/reverseop1.png");
                                }
                                catch (Exception e) {
                                }
                            }
                            if (this.opImage != null) {

                                // At most nine opponents are live at once. A new one spawns only
                                // on one particular random roll, so spawns are occasional.
                                if (this.opponentCount < 9) {
                                    byte spawnRoll = (byte)this.rng.nextInRange(0, 25);

                                    if (spawnRoll == 3) {
                                        this.opponentType[this.opponentCount] = (byte)this.rng.nextInRange(0, 1);

                                        // The byte cast stores screenWidth - 10 (230) as -26, and
                                        // drawOpponents adds 230, so a right-side opponent first
                                        // appears at x 204. Left-side ones start at 0 and are
                                        // drawn at -10.
                                        if (this.opponentType[this.opponentCount] == 0 || this.opponentType[this.opponentCount] == 2) {
                                            this.opponentX[this.opponentCount] = (byte)(this.screenWidth - 10);
                                        } else if (this.opponentType[this.opponentCount] == 1 || this.opponentType[this.opponentCount] == 3) {
                                            this.opponentX[this.opponentCount] = 0;
                                        }
                                        this.opponentState[this.opponentCount] = 1;
                                        this.opponentCount++;
                                    }
                                }

                                if (this.tickCounter < 5) {
                                    this.tickCounter++;
                                } else {
                                    this.tickCounter = 0;
                                }
                            }

                            // Opponents walk in until they reach a stop line, then enter contact
                            // and halt the player's walking and scrolling. Each stop moves the
                            // line back, so the next opponent queues behind: a right-side one
                            // stops at -122, and the next stops below -107.
                            int leftBound = -120;
                            int rightBound = 65;
                            int idx = 0;
                            while (idx < this.opponentCount) {
                                if (this.opponentType[idx] == 0 || this.opponentType[idx] == 2 || this.opponentType[idx] == 4) {
                                    if (this.opponentX[idx] >= leftBound) {
                                        this.opponentX[idx] = this.opponentX[idx] - 4;
                                    } else if (this.opponentState[idx] != 2) {
                                        this.opponentState[idx] = 0;
                                        this.walking = false;
                                        this.scrolling = false;
                                        leftBound = this.opponentX[idx] + 15;
                                    }
                                } else if (this.opponentType[idx] == 1 || this.opponentType[idx] == 3 || this.opponentType[idx] == 5) {
                                    // Left-side opponents move 3 px per tick from 0 and stop at
                                    // 66, the first value past 65; the next one then stops past
                                    // 60.
                                    if (this.opponentX[idx] <= rightBound) {
                                        this.opponentX[idx] = this.opponentX[idx] + 3;
                                    } else if (this.opponentState[idx] != 2) {
                                        this.opponentState[idx] = 0;
                                        this.walking = false;
                                        this.scrolling = false;
                                        rightBound = this.opponentX[idx] - 6;
                                    }
                                }
                                idx++;
                            }
                            int checkIdx = 0;
                            while (checkIdx < this.opponentCount) {
                                // Only types 0 and 1 are resolved here. A right-facing punch, kick
                                // or pose (2, 4, 6) beats a type 0 and a left-facing one (3, 5, 7)
                                // beats a type 1; any other action lets contact damage build.
                                if (this.opponentState[checkIdx] == 0) {
                                    if (this.opponentType[checkIdx] == 0) {
                                        if (this.direction == 2 || this.direction == 4 || this.direction == 6) {
                                            this.opponentState[checkIdx] = 2;
                                            this.effectType = 1;
                                            this.addScore();
                                        } else {
                                            this.tickContactDamage();
                                        }
                                    } else if (this.opponentType[checkIdx] == 1) {
                                        if (this.direction == 3 || this.direction == 5 || this.direction == 7) {
                                            this.opponentState[checkIdx] = 2;
                                            this.effectType = -1;
                                            this.addScore();
                                        } else {
                                            this.tickContactDamage();
                                        }
                                    }
                                } else if (this.opponentState[checkIdx] == 2) {
                                    // Hit opponents blink for six ticks, counted by the shared
                                    // dyingTicks. Then later entries shift down one slot, and
                                    // checkIdx is stepped back so the shifted entry is checked in
                                    // the same pass.
                                    if (this.dyingTicks < 5) {
                                        this.dyingTicks++;
                                    } else {
                                        this.dyingTicks = 0;
                                        for (int shift = checkIdx + 1; shift < this.opponentCount; shift++) {
                                            this.opponentX[shift - 1] = this.opponentX[shift];
                                            this.opponentState[shift - 1] = this.opponentState[shift];
                                            this.opponentType[shift - 1] = this.opponentType[shift];
                                        }
                                        this.opponentCount--;
                                        checkIdx--;
                                    }
                                }
                                checkIdx++;
                            }

                            // With no opponents left, slot 0 reads as walking, which is the state
                            // the rightHeld code checks before walking resumes.
                            if (this.opponentCount == 0) {
                                this.opponentState[this.opponentCount] = 1;
                            }
                        }
                        else if (!this.bossFight) {
                            this.rightHeld = false;
                            if (this.retreatSteps <= 12) {
                                this.scrollX = (byte)(this.scrollX - 3);
                                this.playerX -= 2;
                                this.retreatSteps++;
                                this.scrolling = true;
                                if (!this.bossSeen) {
                                    this.bossSeen = true;
                                }
                            } else {
                                this.opponentState[0] = 1;
                                this.bossFight = true;
                                this.scrolling = false;
                            }
                            this.direction = 0;
                        }
                        // Moves the level 3 animation 4 px per tick; once frameX reaches the
                        // screen width it wraps to -20 and re-enters from the left.
                        if (this.frameX < this.screenWidth) {
                            this.frameX += 4;
                        } else {
                            this.frameX = -20;
                        }
                        this.cycleTick++;
                        if (this.cycleTick >= 3) {
                            this.cycleTick = 0;
                        }
                        // One tick of the stage timer; at 100 ms per wait plus the work done, 2000
                        // ticks last a little over 200 seconds.
                        if (this.timeLeft >= 0) {
                            this.timeLeft--;
                        }
                        boolean isGameOver = false;
                        // Too much damage or an expired timer costs a life. On the last life
                        // gameOver is set; otherwise the stage enters the failed pause with damage
                        // and time refilled.
                        if (this.damage >= 50 || this.timeLeft <= 0) {
                            if (this.lives <= 1) {
                                isGameOver = true;
                            } else {
                                this.exiting = true;
                                this.missionFailed = true;
                                this.lives--;
                                this.damage = 0;
                                this.timeLeft = 2000;
                            }
                        }
                        this.gameOver = isGameOver;
                        // Holding right walks the player only when slot 0 is not in contact. In
                        // the boss fight it advances the player 3 px per tick until it is within
                        // 20 px of the boss.
                        if (this.rightHeld) {
                            if (!this.bossFight) {
                                if (this.direction != -1) {
                                    this.direction = 1;
                                    if (this.opponentState[0] == 1) {
                                        this.walking = true;
                                    }
                                } else {
                                    this.direction = 0;
                                }
                            } else if (this.direction != -1 && this.playerX <= this.enemyX - 20) {
                                this.direction = 1;
                                this.playerX += 3;
                            } else {
                                this.direction = 0;
                            }
                        }
                        // Backing off moves the player left 3 px per tick until x is 0, then
                        // leaves it facing left.
                        if (this.backingOff) {
                            if (playerX > 0) {
                                this.direction = 8;
                                this.playerX -= 3;
                            } else {
                                this.direction = -1;
                            }
                        }
                        if (this.bossFight) {
                            // One roll per attack: five roll values pick attacks 1-5 and every
                            // other value picks idle. Idle ends on the next paint, so most ticks
                            // roll again.
                            if (!this.attackPicked) {
                                byte attackRoll = (byte)this.rng.nextInRange(0, 32);

                                if (attackRoll == 3) {
                                    this.attackState = 1;
                                } else if (attackRoll == 8) {
                                    this.attackState = 2;
                                } else if (attackRoll == 15) {
                                    this.attackState = 3;
                                } else if (attackRoll == 10) {
                                    this.attackState = 4;
                                } else if (attackRoll == 22) {
                                    this.attackState = 5;
                                } else {
                                    this.attackState = 0;
                                }
                                this.attackPicked = true;
                            }
                            // The boss and player are in range when the boss is at most
                            // attackRange px to the player's right; levels 4 and 5 use 40 px, the
                            // rest 30.
                            int attackRange = 0;

                            if (this.level == 1) {
                                attackRange = 30;
                            } else if (this.level == 2) {
                                attackRange = 30;
                            } else if (this.level == 3) {
                                attackRange = 30;
                            } else if (this.level == 4) {
                                attackRange = 40;
                            } else if (this.level == 5) {
                                attackRange = 40;
                            }
                            if (this.playerX <= this.enemyX && this.playerX + attackRange >= this.enemyX) {
                                // Every boss attack except idle and retreat costs 4 damage per
                                // tick while in range, so 13 such ticks reach the 50 limit.
                                if (this.attackState != 0 && this.attackState != 5) {
                                    this.effectType = 3;
                                    this.damage += 4;
                                }
                                // A right-facing hit in range adds 2 energy. From 0, twenty-five
                                // hits reach 50, and the next hit wins the stage.
                                if (this.direction == 2 || this.direction == 4 || this.direction == 6) {
                                    this.effectType = 2;
                                    if (this.energy < 50) {
                                        this.energy += 2;
                                        this.barWidth += 2;
                                    } else {
                                        this.score += 1000;
                                        // Levels advance up to 5. Winning on level 5 sets
                                        // gameEnded, and paint then shows the mission-complete
                                        // screen.
                                        if (this.level <= 4) {
                                            this.level++;
                                        } else {
                                            this.gameEnded = true;
                                        }
                                        this.resourcesLoaded = false;
                                        System.gc();
                                        this.stageWon = true;
                                        System.out.println("bg init");
                                        // Puts every scenery item back at the right screen edge
                                        // for the next stage; the loop bounds match the length of
                                        // each array.
                                        for (int fx = 0; fx <= 6; fx++) {
                                            this.scenery.treeX[fx] = this.screenWidth;
                                            if (fx <= 5) {
                                                this.scenery.houseX[fx] = this.screenWidth;
                                            }
                                            if (fx <= 2) {
                                                this.scenery.stoneX[fx] = this.screenWidth;
                                            }
                                        }
                                        for (int fx = 0; fx <= 9; fx++) {
                                            this.scenery.pedX[fx] = this.screenWidth;
                                            this.scenery.bushX[fx] = this.screenWidth;
                                            if (fx <= 7) {
                                                this.scenery.trunkX[fx] = this.screenWidth;
                                            }
                                            if (fx <= 4) {
                                                this.scenery.hutX[fx] = this.screenWidth;
                                            }
                                        }
                                        for (int fx = 0; fx <= 17; fx++) {
                                            this.scenery.cloudX[fx] = this.screenWidth;
                                        }
                                        for (int fx = 0; fx <= 7; fx++) {
                                            this.scenery.cloudY[fx] = this.screenWidth;
                                        }
                                        this.exiting = true;
                                    }
                                }
                            }
                            // Projectiles slide 3 px left per tick until they pass a stop line
                            // just right of the player, which depends on the level. There they go
                            // inactive and are resolved in the next loop.
                            if (this.level >= 3 && this.chainImage != null) {
                                int chainStop = 0;

                                if (this.level == 4) {
                                    chainStop = playerX + 45;
                                } else if (this.level == 5) {
                                    chainStop = playerX + 35;
                                } else {
                                    chainStop = playerX + 40;
                                }
                                for (int fi = 0; fi < this.fireCount; fi++) {
                                    if (this.fireX[fi] >= chainStop) {
                                        this.fireX[fi] -= 3;
                                    } else {
                                        this.fireActive[fi] = 0;
                                    }
                                }
                                // Each projectile that arrives either scores 100 when the player
                                // is attacking right, or deals 3 damage. It is then removed, and
                                // fi is stepped back so the shifted entry is checked too.
                                for (int fi = 0; fi < this.fireCount; fi++) {
                                    if (this.fireActive[fi] == 0) {
                                        if (direction == 2 || direction == 4 || direction == 6) {
                                            this.score += 100;
                                            this.effectType = 4;
                                        } else {
                                            this.damage += 3;
                                            this.effectType = 3;
                                        }
                                        for (int shift = fi + 1; shift < this.fireCount; shift++) {
                                            this.fireX[shift - 1] = this.fireX[shift];
                                            this.fireActive[shift - 1] = this.fireActive[shift];
                                        }
                                        this.fireCount--;
                                        fi--;
                                    }
                                }

                                if (this.fireCount == 0) {
                                    this.fireActive[this.fireCount] = 1;
                                }
                            }
                        }
                    } else {
                        // A game over, stage win or game end switches the loop into the exiting
                        // branch from the next tick.
                        this.exiting = true;
                    }
                    try {
                        synchronized (this) {
                            // Timed wait on the canvas monitor sets the tick rate; a notify from
                            // showNotify can cut it short.
                            this.wait(100L); 
                        }
                    } catch (Exception ex) {
                    }

                    this.repaint();
                } else {
                    try {
                        synchronized (this) {
                            // Holds the end-of-stage banner for three seconds before resetting.
                            // After a game over nothing resets, and the loop keeps idling here.
                            this.wait(3000L); 
                        }
                    } catch (Exception ex) {
                    }

                    if (!this.gameOver) {
                        this.repaint();
                        System.out.println("reinit");
                        this.playerX = 80;
                        this.effectType = 0;
                        this.direction = 0;
                        this.attackState = 0;
                        this.dyingTicks = 0;
                        this.scrollX = 0;
                        this.groundY = 0;
                        this.actionTimer = 0;
                        this.contactTicks = 0;
                        this.damage = 0;
                        this.animFrame = 0;
                        this.energy = 0;
                        this.hasSaved = false;
                        this.tickCounter = 0;
                        this.walking = true;
                        this.backingOff = false;
                        this.resourcesLoaded = false;
                        this.bossSeen = false;

                        // A won stage restarts the walk from distance 0 and banks the remaining
                        // time as score.
                        if (this.stageWon) {
                            this.distance = 0;
                            this.score += this.timeLeft;
                        } else if (this.bossFight) {
                            if (this.level == 1) {
                                for (int fitem = 0; fitem <= 6; fitem++) {
                                    this.scenery.treeX[fitem] += 36;
                                    if (fitem <= 2) {
                                        this.scenery.stoneX[fitem] += 36;
                                    }
                                }
                            } else if (this.level == 2) {
                                for (int fitem = 0; fitem <= 9; fitem++) {
                                    this.scenery.pedX[fitem] += 36;
                                    if (fitem <= 7) {
                                        this.scenery.trunkX[fitem] += 36;
                                    }
                                    if (fitem <= 4) {
                                        this.scenery.hutX[fitem] += 36;
                                    }
                                }
                            } else if (this.level == 3) {
                                for (int fitem = 0; fitem <= 9; fitem++) {
                                    this.scenery.bushX[fitem] += 36;
                                }
                            } else if (this.level == 4) {
                                for (int fitem = 0; fitem <= 7; fitem++) {
                                    System.out.println("reini for loop");
                                    this.scenery.trunkX[fitem] += 36;
                                    if (fitem <= 5) {
                                        this.scenery.houseX[fitem] += 36;
                                    }
                                    if (fitem <= 2) {
                                        this.scenery.stoneX[fitem] += 36;
                                    }
                                }
                            } else if (this.level == 5) {
                                for (int fitem = 0; fitem <= 7; fitem++) {
                                    this.scenery.trunkX[fitem] += 36;
                                }
                                for (int fitem = 0; fitem <= 7; fitem++) {
                                    this.scenery.cloudY[fitem] += 36;
                                }
                            }
                        }
                        this.stageWon = false;
                        this.finalStage = false;
                        this.bossFight = false;
                        this.timeLeft = 2000;
                        this.scrolling = false;
                        this.blocked = false;
                        this.retreatSteps = 0;
                        this.barWidth = 190;
                        this.frameCounter = 0;
                        this.attackPicked = false;
                        this.enemyX = 180;
                        this.missionFailed = false;
                        this.scrolling = false;
                        // Marks every opponent slot as walking and every projectile slot as active
                        // before the counts and images are cleared.
                        for (int fitem = 0; fitem <= 9; fitem++) {
                            this.opponentState[fitem] = 1;
                            this.opponentType[fitem] = 0;
                            if (fitem <= 4) {
                                this.fireActive[fitem] = 1;
                            }
                        }
                        this.opponentCount = 0;
                        // Releasing the images together with clearing resourcesLoaded makes the
                        // next paint load the current level's images again.
                        this.releaseImages();
                        System.gc();
                        this.exiting = false;
                    }
                }
            } else {
                try {
                    synchronized (this) {
                        this.wait();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    // multi-digit values are stored as base-100 (or base-1000) byte pairs
    public final byte[] saveState() {
        // Lays out a 153-byte snapshot. Bytes 0-49 hold scalars and flags, with indices 10, 12, 14
        // and 18 left zero. Then come 25 bytes of opponent states, types and projectile flags, one
        // x byte per live opponent, and last the level's scenery positions.
        byte[] snapshot = new byte[153];

        snapshot[0] = this.effectType;
        snapshot[1] = this.dyingTicks;
        snapshot[2] = this.actionTimer;
        snapshot[3] = this.contactTicks;
        snapshot[4] = this.lives;
        snapshot[5] = this.level;
        snapshot[6] = this.animFrame;
        snapshot[7] = (byte)this.energy;
        snapshot[8] = this.tickCounter;
        snapshot[9] = this.retreatSteps;
        snapshot[11] = (byte)this.frameCounter;
        snapshot[13] = this.opponentCount;
        snapshot[15] = (byte)this.direction;
        snapshot[16] = (byte)this.attackState;
        snapshot[17] = (byte)this.groundY;
        snapshot[19] = (byte)this.damage;
        // timeLeft is split into two base-100 digits, for example 2000 becomes 20 and 0.
        // Reassembling needs the same count-and-order convention.
        snapshot[20] = (byte)(this.timeLeft / 100);
        snapshot[21] = (byte)(this.timeLeft % 100);
        // Booleans are stored as 0 or 1, in the order the fields appear here.
        snapshot[22] = !this.running ? (byte)0 : (byte)1;
        snapshot[23] = !this.hasSaved ? (byte)0 : (byte)1;
        snapshot[24] = !this.walking ? (byte)0 : (byte)1;
        snapshot[25] = !this.gameOver ? (byte)0 : (byte)1;
        snapshot[26] = !this.finalStage ? (byte)0 : (byte)1;
        snapshot[27] = !this.bossFight ? (byte)0 : (byte)1;
        snapshot[28] = !this.backingOff ? (byte)0 : (byte)1;
        snapshot[29] = !this.attackPicked ? (byte)0 : (byte)1;
        snapshot[30] = !this.stageWon ? (byte)0 : (byte)1;
        snapshot[31] = !this.exiting ? (byte)0 : (byte)1;
        snapshot[32] = !this.missionFailed ? (byte)0 : (byte)1;
        snapshot[33] = !this.scrolling ? (byte)0 : (byte)1;
        snapshot[34] = !this.blocked ? (byte)0 : (byte)1;
        snapshot[35] = !this.gameEnded ? (byte)0 : (byte)1;
        snapshot[36] = !this.resourcesLoaded ? (byte)0 : (byte)1;
        // Score is split into three parts, for example 12345 becomes 12, 3, 45. Each part has to
        // fit in a signed byte to come back unchanged.
        snapshot[37] = (byte)(this.score / 1000);
        snapshot[38] = (byte)(this.score % 1000 / 100);
        snapshot[39] = (byte)(this.score % 100);
        snapshot[40] = (byte)(this.distance / 100);
        snapshot[41] = (byte)(this.distance % 100);
        snapshot[42] = (byte)(this.enemyX / 100);
        snapshot[43] = (byte)(this.enemyX % 100);
        snapshot[44] = (byte)(this.barWidth / 100);
        snapshot[45] = (byte)(this.barWidth % 100);
        snapshot[46] = (byte)(this.playerX / 100);
        snapshot[47] = (byte)(this.playerX % 100);
        snapshot[48] = (byte)(this.scrollX / 100);
        snapshot[49] = (byte)(this.scrollX % 100);

        // Fixed section: states at 50-59, types at 60-69 and projectile flags at 70-74. Opponent x
        // values follow from 75, one byte each, with no padding for empty slots.
        int cursor = 50;

        byte j = 0;
        while (j <= 9) {
            snapshot[cursor] = this.opponentState[j];
            cursor++;
            j = (byte)(j + 1);
        }

        j = 0;
        while (j <= 9) {
            snapshot[cursor] = this.opponentType[j];
            cursor++;
            j = (byte)(j + 1);
        }

        j = 0;
        while (j <= 4) {
            snapshot[cursor] = this.fireActive[j];
            cursor++;
            j = (byte)(j + 1);
        }
        int k = 0;
        while (k < this.opponentCount) {
            // Each x is cast to a single byte; a right-side opponent at -26 is stored as -26.
            snapshot[cursor] = (byte)this.opponentX[k];
            cursor++;
            k++;
        }

        // Each scenery entry takes three bytes: two base-100 digits and one skipped byte. A
        // position at or past the screen width is written as the screen width, 240, giving 2 and
        // 40. Negative positions split toward zero, so -26 gives 0 and -26.
        if (this.level == 1) {
            byte m = 0;
            while (m <= 6) {
                if (this.scenery.treeX[m] < this.screenWidth) {
                    snapshot[cursor++] = (byte)(this.scenery.treeX[m] / 100);
                    snapshot[cursor++] = (byte)(this.scenery.treeX[m] % 100);
                } else {
                    snapshot[cursor++] = (byte)(this.screenWidth / 100);
                    snapshot[cursor++] = (byte)(this.screenWidth % 100);
                }
                cursor++;
                m = (byte)(m + 1);
            }

            m = 0;
            while (m <= 2) {
                if (this.scenery.stoneX[m] < this.screenWidth) {
                    snapshot[cursor++] = (byte)(this.scenery.stoneX[m] / 100);
                    snapshot[cursor++] = (byte)(this.scenery.stoneX[m] % 100);
                } else {
                    snapshot[cursor++] = (byte)(this.screenWidth / 100);
                    snapshot[cursor++] = (byte)(this.screenWidth % 100);
                }
                cursor++;
                m = (byte)(m + 1);
            }
        } else if (this.level == 2) {
            // Level 2 has the largest layout: 23 entries of 3 bytes. After 75 fixed bytes and up
            // to 9 opponent x bytes, that gives 75 + 9 + 69 = 153, the size of the array.
            byte m = 0;
            while (m <= 9) {
                if (this.scenery.pedX[m] < this.screenWidth) {
                    snapshot[cursor++] = (byte)(this.scenery.pedX[m] / 100);
                    snapshot[cursor++] = (byte)(this.scenery.pedX[m] % 100);
                } else {
                    snapshot[cursor++] = (byte)(this.screenWidth / 100);
                    snapshot[cursor++] = (byte)(this.screenWidth % 100);
                }
                cursor++;
                m = (byte)(m + 1);
            }

            m = 0;
            while (m <= 7) {
                if (this.scenery.trunkX[m] < this.screenWidth) {
                    snapshot[cursor++] = (byte)(this.scenery.trunkX[m] / 100);
                    snapshot[cursor++] = (byte)(this.scenery.trunkX[m] % 100);
                } else {
                    snapshot[cursor++] = (byte)(this.screenWidth / 100);
                    snapshot[cursor++] = (byte)(this.screenWidth % 100);
                }
                cursor++;
                m = (byte)(m + 1);
            }

            m = 0;
            while (m <= 4) {
                if (this.scenery.hutX[m] < this.screenWidth) {
                    snapshot[cursor++] = (byte)(this.scenery.hutX[m] / 100);
                    snapshot[cursor++] = (byte)(this.scenery.hutX[m] % 100);
                } else {
                    snapshot[cursor++] = (byte)(this.screenWidth / 100);
                    snapshot[cursor++] = (byte)(this.screenWidth % 100);
                }
                cursor++;
                m = (byte)(m + 1);
            }
        } else if (this.level == 3) {
            byte m = 0;
            while (m <= 9) {
                if (this.scenery.bushX[m] < this.screenWidth) {
                    snapshot[cursor++] = (byte)(this.scenery.bushX[m] / 100);
                    snapshot[cursor++] = (byte)(this.scenery.bushX[m] % 100);
                } else {
                    snapshot[cursor++] = (byte)(this.screenWidth / 100);
                    snapshot[cursor++] = (byte)(this.screenWidth % 100);
                }
                cursor++;
                m = (byte)(m + 1);
            }
        } else if (this.level == 4) {
            System.out.println("game level 4");

            byte m = 0;
            while (m <= 5) {
                System.out.println("cross x");
                if (this.scenery.houseX[m] < this.screenWidth) {
                    snapshot[cursor++] = (byte)(this.scenery.houseX[m] / 100);
                    snapshot[cursor++] = (byte)(this.scenery.houseX[m] % 100);
                } else {
                    snapshot[cursor++] = (byte)(this.screenWidth / 100);
                    snapshot[cursor++] = (byte)(this.screenWidth % 100);
                }
                cursor++;
                m = (byte)(m + 1);
            }

            m = 0;
            while (m <= 2) {
                System.out.println("cross1");
                if (this.scenery.stoneX[m] < this.screenWidth) {
                    snapshot[cursor++] = (byte)(this.scenery.stoneX[m] / 100);
                    snapshot[cursor++] = (byte)(this.scenery.stoneX[m] % 100);
                } else {
                    snapshot[cursor++] = (byte)(this.screenWidth / 100);
                    snapshot[cursor++] = (byte)(this.screenWidth % 100);
                }
                cursor++;
                m = (byte)(m + 1);
            }

            m = 0;
            while (m <= 7) {
                System.out.println("trunk");
                if (this.scenery.trunkX[m] < this.screenWidth) {
                    snapshot[cursor++] = (byte)(this.scenery.trunkX[m] / 100);
                    snapshot[cursor++] = (byte)(this.scenery.trunkX[m] % 100);
                } else {
                    snapshot[cursor++] = (byte)(this.screenWidth / 100);
                    snapshot[cursor++] = (byte)(this.screenWidth % 100);
                }
                cursor++;
                m = (byte)(m + 1);
            }
        } else if (this.level == 5) {
            // Level 5 stores one byte per entry, capping values at 127 so positive positions do
            // not wrap.
            byte m = 0;
            while (m <= 7) {
                if (this.scenery.cloudY[m] < 127) {
                    snapshot[cursor] = (byte)this.scenery.cloudY[m];
                } else {
                    snapshot[cursor] = 127;
                }
                cursor++;
                m = (byte)(m + 1);
            }

            m = 0;
            while (m <= 7) {
                if (this.scenery.trunkX[m] < 127) {
                    snapshot[cursor] = (byte)this.scenery.trunkX[m];
                } else {
                    snapshot[cursor] = 127;
                }
                cursor++;
                m = (byte)(m + 1);
            }
        }

        return snapshot;
    }

    /**
     * Releasing the right button stops walking and faces right; releasing the left button stops
     * backing off and faces left. Other releases change nothing.
     */
    public final void pointerReleased(int x, int y) {
        if (x > 195 && x < 240 && y > 345 && y < 400) {
            this.rightHeld = false;
            this.direction = 0;
        }
        if (x > 0 && x < 48 && y > 345 && y < 400) {
            this.backingOff = false;
            this.direction = -1;
        }
    }

    /**
     * Key equivalent of pointerReleased: the right codes clear rightHeld, and the left codes clear
     * backingOff.
     */
    protected final void keyReleased(int keyCode) {
        if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
            this.rightHeld = false;
            this.direction = 0;
        }
        else if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
            this.backingOff = false;
            this.direction = -1;
        }
    }

    /**
     * Maps touch regions to key codes and forwards them to keyPressed: pause to -7, right to -4,
     * left to -3, kick button to KEY_NUM2, punch button to KEY_NUM1. Any tap after a game over
     * closes the application.
     */
    public final void pointerPressed(int x, int y) {
        if (x > 195 && x < 240 && y > 34 && y < 80) {
            this.keyPressed(-7);
        }
        if (x> 195 && x < 240 && y > 345 && y < 400) {
            this.keyPressed(-4);
        }
        if (x > 0 && x < 48 && y > 345 && y < 400) {
            this.keyPressed(-3);
        }
        if (x > 60 && x < 115 && y > 345 && y < 400) {
            this.keyPressed(Canvas.KEY_NUM2);
        }
        if (x > 130 && x < 175 && y > 345 && y < 400) {
            this.keyPressed(Canvas.KEY_NUM1);
        }
        if (this.gameOver) {
            this.releaseImages();
            this.warrior.destroyApp(true);
            this.warrior.notifyDestroyed();
        }
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == -7) {
            // During play, -7 saves the snapshot through RecordStoreUtil, records the score and
            // returns to the main menu with the stage marked for reload. After a game over or game
            // end, it closes the application.
            if (!this.gameOver && !this.gameEnded) {
                this.releaseImages();
                RecordStoreUtil.writeSaveData(this.saveState(), 5, false);
                RecordStoreUtil.initScores("Fight", 0, this.score);
                this.warrior.gameRunning = false;
                this.resourcesLoaded = false;
                this.warrior.showMainMenu(1);
            }
            else {
                this.warrior.destroyApp(true);
                this.warrior.notifyDestroyed();
            }
        }
        else if (keyCode == -6) {
            // -6 only closes the application after a game over; during play it is ignored.
            if (this.gameOver) {
                this.releaseImages();
                this.warrior.destroyApp(true);
                this.warrior.notifyDestroyed();
            }
        }
        else if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
            this.rightHeld = true;
        }
        else if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
            // Left turns the player around at once; in the boss fight it also starts backing off
            // from walking frame 5.
            this.direction = -1;
            if (this.bossFight) {
                this.backingOff = true;
                this.animFrame = 5;
            }
        }
        else if (keyCode == Canvas.KEY_NUM1) {
            // Punch: facing left gives the left punch. Otherwise a right punch starts unless a
            // left action or a right punch is already playing, so walking can turn straight into a
            // punch.
            if (this.direction == -1) {
                if (this.direction != 3) {
                    this.direction = 3;
                    return;
                }
            }
            else if (this.direction != 5 && this.direction != 3 && this.direction != 7 && this.direction != 2) {
                this.direction = 2;
                return;
            }
        }
        else if (keyCode == Canvas.KEY_NUM2) {
            // Kick mirrors punch: the left kick when facing left, otherwise a right kick unless a
            // left action or a right kick is playing.
            if (this.direction == -1) {
                if (this.direction != 5) {
                    this.direction = 5;
                    return;
                }
            }
            else if (this.direction != 5 && this.direction != 3 && this.direction != 7 && this.direction != 4) {
                this.direction = 4;
                return;
            }
        }
    }

    /**
     * Draws each live opponent from the 48x80 strips. Right-side types use opImage at x + 230,
     * left-side types use reverseOpImage at x - 10, one frame to the right.
     */
    private void drawOpponents(Graphics g) {
        if (this.opImage != null) {
            for (int i = 0; i < this.opponentCount; i++) {
                // Frame choice: contact shows frame 5 (type 5 shows 0); a hit right-side opponent
                // shows 6; walking ones use the shared tickCounter. The left-side draws add 1 to
                // the index.
                byte frameIdx = -1;
                if (this.opponentState[i] == 0) {
                    if (this.opponentType[i] == 5) {
                        frameIdx = 0;
                    } else {
                        frameIdx = 5;
                    }
                } else if (this.opponentState[i] == 2) {
                    if (this.opponentType[i] == 0 || this.opponentType[i] == 2 || this.opponentType[i] == 4) {
                        frameIdx = 6;
                    } else {
                        frameIdx = -1;
                    }
                } else if (this.opponentType[i] == 5) {
                    frameIdx = (byte)(this.tickCounter - 1);
                } else {
                    frameIdx = this.tickCounter;
                }
                switch (this.opponentType[i]) {
                    case 0: 
                        // Hit opponents blink with the shared blinkToggle, drawn on every other
                        // call. With two hit at once, the toggle alternates between them.
                        if (this.opponentState[i] == 2) {
                            if (!this.blinkToggle) {
                                drawSprite(g, this.opImage, 48, 80, this.opponentX[i] + 230, this.opY, frameIdx, false);
                                this.blinkToggle = true;
                            } else {
                                this.blinkToggle = false;
                            }
                        } else {
                            drawSprite(g, this.opImage, 48, 80, this.opponentX[i] + 230, this.opY, frameIdx, false);
                        }
                        break;

                    case 1: 
                        if (this.opponentState[i] == 2) {
                            if (!this.blinkToggle) {
                                drawSprite(g, this.reverseOpImage, 48, 80, this.opponentX[i] - 10, this.opY, frameIdx + 1, false);
                                this.blinkToggle = true;
                            } else {
                                this.blinkToggle = false;
                            }
                        } else {
                            drawSprite(g, this.reverseOpImage, 48, 80, this.opponentX[i] - 10, this.opY, frameIdx + 1, false);
                        }
                        break;

                    case 2: 
                        if (this.opponentState[i] == 2) {
                            if (!this.blinkToggle) {
                                drawSprite(g, this.opImage, 48, 80, this.opponentX[i] + 230, this.opY, frameIdx, false);
                                this.blinkToggle = true;
                            } else {
                                this.blinkToggle = false;
                            }
                        } else {
                            drawSprite(g, this.opImage, 48, 80, this.opponentX[i] + 230, this.opY, frameIdx, false);
                        }
                        break;

                    case 3: 
                        if (this.opponentState[i] == 2) {
                            if (!this.blinkToggle) {
                                drawSprite(g, this.reverseOpImage, 48, 80, this.opponentX[i] - 10, this.opY, frameIdx + 1, false);
                                this.blinkToggle = true;
                            } else {
                                this.blinkToggle = false;
                            }
                        } else {
                            drawSprite(g, this.reverseOpImage, 48, 80, this.opponentX[i] - 10, this.playerY, frameIdx + 1, false);
                        }
                        break;

                    case 4: 
                        if (this.opponentState[i] == 2) {
                            if (!this.blinkToggle) {
                                drawSprite(g, this.opImage, 48, 80, this.opponentX[i] + 230, this.opY, frameIdx, false);
                                this.blinkToggle = true;
                            } else {
                                this.blinkToggle = false;
                            }
                        } else {
                            drawSprite(g, this.opImage, 48, 80, this.opponentX[i] + 230, this.opY, frameIdx, false);
                        }
                        break;

                    case 5: 
                        if (this.opponentState[i] == 2) {
                            if (!this.blinkToggle) {
                                drawSprite(g, this.reverseOpImage, 48, 80, this.opponentX[i] - 10, this.opY, frameIdx + 1, false);
                                this.blinkToggle = true;
                            } else {
                                this.blinkToggle = false;
                            }
                        } else {
                            drawSprite(g, this.reverseOpImage, 48, 80, this.opponentX[i] - 10, this.opY, frameIdx + 1, false);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Draws every in-flight projectile at a fixed y of 250 with the level's projectile image.
     */
    private void drawFlames(Graphics g) {
        for (int i = 0; i < this.fireCount; i++) {
            g.drawImage(this.chainImage, this.fireX[i], 250, 0);
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Adds 3 damage on every sixth call: contactTicks counts 0..5, and the call that finds it at 5
     * applies damage and resets it. With two opponents in contact, each tick makes two calls, so
     * damage comes twice as fast.
     */
    private void tickContactDamage() {
        if (this.contactTicks >= 5) {
            this.damage += 3;
            this.contactTicks = 0;
        } else {
            this.contactTicks++;
        }
    }

    /**
     * Each opponent defeated in contact adds 10 points.
     */
    private void addScore() {
        this.score += 10;
    }

    // draws frame tileIndex of a horizontal sprite strip
    private static void drawSprite(Graphics g, Image src, int tileWidth, int tileHeight, int destX, int destY, int tileIndex, boolean useAlternate) {

        // Clips to the destination rectangle, then draws the whole strip shifted left by tileIndex
        // tile widths, so only the chosen frame shows. Frame 3 of a 39 px strip is drawn at destX
        // - 117.
        g.setClip(destX, destY, tileWidth, tileHeight);

        g.drawImage(src, destX - tileIndex * tileWidth, destY, 0);

        // Leaves the clip on a tile-sized rectangle at the top-left corner, so callers in paint
        // set the clip back to the full screen after drawing sprites.
        g.setClip(0, 0, tileWidth, tileHeight);
    }
}
