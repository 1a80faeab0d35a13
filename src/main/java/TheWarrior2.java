/*
 * Runs the game's MIDlet. The constructor sets up the record store, the game canvas and the splash
 * screen, and commandAction then drives a menu state machine keyed on screenState: 1 main, 2 info,
 * 3 settings and 4 an ON/OFF choice. buildMenu refills the shared MenuScreen for the current
 * state, so state changes set screenState before calling buildMenu. Choosing Resume decodes the
 * byte save in record 5 into GameCanvas fields and then empties it, while New Game resets those
 * fields by hand. destroyApp folds the score into the high score and saves a game still in
 * progress.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class TheWarrior2 extends MIDlet implements CommandListener {

    public Display display;
    private SplashScreen splashCanvas;
    MissionCompleteScreen missionCompleteScreen;
    private MenuScreen menu;
    /**
     * Position of the chosen item; on the main menu it is shifted by one when RESUME is absent so
     * that the switch cases line up.
     */
    private int menuIndex;
    GameCanvas game;
    /**
     * Record ID, 3 for sound or 4 for vibration, that the next ON/OFF choice is written to.
     */
    private byte settingIndex;
    /**
     * Set when a game is started or resumed from the menu; destroyApp saves progress only while it
     * is true.
     */
    boolean gameRunning = false;
    private int screenState; // Current screen being displayed
    /**
     * Set by buildMenu when it adds RESUME and cleared on each main-menu selection.
     */
    private boolean hasSavedGame; // Flag indicating if a saved game exists
    private boolean vibrationOff; // Vibration setting flag
    private Command selectCommand = new Command("SELECT", Command.OK, 1);
    private Command exitCommand = new Command("EXIT", Command.EXIT, 2);
    /**
     * BACK shares the EXIT type with exitCommand, so commandAction tells the two apart by
     * identity, not by type.
     */
    private Command backCommand = new Command("BACK", Command.EXIT, 3);
    private Command okCommand = new Command("OK", Command.OK, 3);
    public ScrollTextScreen textScreen = null;

    public TheWarrior2() {
        display = Display.getDisplay(this);
        splashCanvas = new SplashScreen(this);
        // Creates the five records on first run, with minimum and high score 0, before anything
        // reads them; later runs leave them alone because 0 never exceeds a stored score.
        RecordStoreUtil.initScores("Fight", 0, 0);
        game = new GameCanvas(this);
        display.setCurrent(splashCanvas);
        // One text screen serves high score, help, about and disclaimer, and each use retitles and
        // refills it.
        textScreen = new ScrollTextScreen(this, "High score");
        textScreen.setCommandListener(this);
    }

    public void startApp() {
    }

    /**
     * On shutdown the final score goes through initScores, which replaces the high score only if
     * the score is larger. The game state is then written into record 5 only when a game was
     * started, has not ended and is not over.
     */
    public void destroyApp(boolean unconditional) {
        if (game != null)
        {
            RecordStoreUtil.initScores("Fight", 0, game.score);
        }
        if (!game.gameEnded) {
            if (gameRunning == true) {
                if (game.gameOver != true) {
                    RecordStoreUtil.writeSaveData(game.saveState(), 5, false);
                }
            }
        }
    }

    public void reloadSettings() {
        loadSettings();
    }

    public void pauseApp() {
    }

    /**
     * Routes the soft-key commands: SELECT acts on the highlighted item according to screenState,
     * EXIT saves and quits, BACK climbs one menu level and OK closes the text screen back to the
     * info menu.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == selectCommand || c == menu.selectCommand) {
            menuIndex = menu.selectedIndex;
            switch (screenState) {
                case 1:
                    // Without a save the menu lacks RESUME, so NEW GAME at position 0 maps to case
                    // 1 and INFO at position 1 maps to case 2. The flag is then cleared, and
                    // buildMenu sets it again when it finds a save.
                    if (!hasSavedGame) {
                        menuIndex++;
                    }
                    hasSavedGame = false;
                    switch (menuIndex) {
                        // Resume rebuilds the game from the bytes in record 5, read in the fixed
                        // order below, which has to agree with what game.saveState writes in
                        // destroyApp.
                        case 0:
                            gameRunning = true;
                            missionCompleteScreen = null;
                            System.gc();
                            game.playerY = 238;
                            game.opY = 228;
                            game.releaseImages();
                            // One zero byte, written back after decoding so that the save is used
                            // up.
                            byte saveData[] = new byte[1];
                            saveData[0] = 0;
                            byte data[] = RecordStoreUtil.readSaveData(5);
                            // Each of the leading bytes holds one small value copied straight into
                            // a field.
                            game.effectType = data[0];
                            game.dyingTicks = data[1];
                            game.actionTimer = data[2];
                            game.contactTicks = data[3];
                            game.lives = data[4];
                            game.level = data[5];
                            game.animFrame = data[6];
                            game.energy = data[7];
                            game.tickCounter = data[8];
                            game.retreatSteps = data[9];
                            game.frameCounter = data[11];
                            game.opponentCount = data[13];
                            game.direction = data[15];
                            game.attackState = data[16];
                            game.groundY = data[17];
                            game.damage = data[19];
                            // Wider numbers are split into base-100 digit bytes, so bytes 12 then
                            // 34 give timeLeft 1234.
                            game.timeLeft = (data[20] * 100) + data[21];
                            game.running = (data[22] != 0);
                            game.hasSaved = (data[23] != 0);
                            game.walking = (data[24] != 0);
                            game.gameOver = (data[25] != 0);
                            game.finalStage = (data[26] != 0);
                            game.bossFight = (data[27] != 0);
                            game.backingOff = (data[28] != 0);
                            game.attackPicked = (data[29] != 0);
                            game.stageWon = (data[30] != 0);
                            game.exiting = (data[31] != 0);
                            game.missionFailed = (data[32] != 0);
                            game.scrolling = (data[33] != 0);
                            game.blocked = (data[34] != 0);
                            game.gameEnded = (data[35] != 0);
                            game.resourcesLoaded = (data[36] != 0);
                            // Score uses three bytes weighted 1000, 100 and 1, so bytes 4, 5 and
                            // 60 decode to 4560.
                            game.score = (data[37] * 1000) + (data[38] * 100) + data[39];
                            game.distance = (data[40] * 100) + data[41];
                            game.enemyX = (data[42] * 100) + data[43];
                            game.barWidth = (data[44] * 100) + data[45];
                            game.playerX = (data[46] * 100) + data[47];
                            game.scrollX = (short) ((data[48] * 100) + data[49]);
                            // The variable-length part starts at byte 50: 10 opponent states, 10
                            // types and 5 fire flags take bytes 50 to 74, then one byte follows
                            // per opponent x.
                            int index = 50;
                            //opponentState
                            for (byte i = 0; i <= 9; ++i) {
                                game.opponentState[i] = data[index];
                                ++index;
                            }
                            //opponentType
                            for (byte i = 0; i <= 9; ++i) {
                                game.opponentType[i] = data[index];
                                ++index;
                            }
                            //fire                                                  
                            for (byte i = 0; i <= 4; ++i) {
                                game.fireActive[i] = data[index];
                                ++index;
                            }
                            // opponentCount was read from byte 13 above, so it sets how many bytes
                            // this loop takes and where the scenery data starts.
                            for (int i = 0; i < game.opponentCount; ++i) {
                                game.opponentX[i] = data[index];
                                ++index;
                            }
                            // Scenery depends on level. Each position takes three bytes: the two
                            // operands read index and index+1 left to right, then ++index steps
                            // over a third byte, so level 1 uses 7 trees plus 3 stones for 30
                            // bytes.
                            if (game.level == 1) {
                                for (byte i = 0; i <= 6; ++i) {
                                    game.scenery.treeX[i] = (data[index++] * 100) + data[index++];
                                    ++index;
                                }
                                for (byte i = 0; i <= 2; ++i) {
                                    game.scenery.stoneX[i] = (data[index++] * 100) + data[index++];
                                    ++index;
                                }
                            } else if (game.level == 2) {
                                for (byte i = 0; i <= 9; ++i) {
                                    game.scenery.pedX[i] = (data[index++] * 100) + data[index++];
                                    ++index;
                                }
                                for (byte i = 0; i <= 7; ++i) {
                                    game.scenery.trunkX[i] = (data[index++] * 100) + data[index++];
                                    ++index;
                                }
                                for (byte i = 0; i <= 4; ++i) {
                                    game.scenery.hutX[i] = (data[index++] * 100) + data[index++];
                                    ++index;
                                }
                            } else if (game.level == 3) {
                                for (byte i = 0; i <= 9; ++i) {
                                    game.scenery.bushX[i] = (data[index++] * 100) + data[index++];
                                    ++index;
                                }
                            } else if (game.level == 4) {
                                for (byte i = 0; i <= 5; ++i) {
                                    System.out.println("cross resume");
                                    game.scenery.houseX[i] = (data[index++] * 100) + data[index++];
                                    ++index;
                                }
                                for (byte i = 0; i <= 2; ++i) {
                                    System.out.println("cross1 resume");
                                    game.scenery.stoneX[i] = (data[index++] * 100) + data[index++];
                                    ++index;
                                }
                                for (byte i = 0; i <= 7; ++i) {
                                    System.out.println("trunk resume");
                                    game.scenery.trunkX[i] = (data[index++] * 100) + data[index++];
                                    ++index;
                                }
                            } else if (game.level == 5) {
                                // Level 5 stores one plain byte per value, with no digit split and
                                // no skipped byte.
                                for (int i = 0; i <= 7; ++i) {
                                    game.scenery.cloudY[i] = data[index++];
                                }
                                for (int i = 0; i <= 7; ++i) {
                                    game.scenery.trunkX[i] = data[index++];
                                }
                            }
                            // Replaces the save with the one-byte marker, so RESUME is listed
                            // again only after a new save is written.
                            RecordStoreUtil.writeSaveData(saveData, 5, false);
                            // Overrides the resourcesLoaded value just decoded from byte 36,
                            // following the releaseImages call above.
                            game.resourcesLoaded = false;
                            game.bossSeen = false;
                            display.setCurrent(game);
                            break;
                        // New game creates the mission-complete screen on first use, empties the
                        // save record and resets the GameCanvas fields to start values: 3 lives,
                        // level 1, 2000 time left and the player at x 80.
                        case 1:
                            if (missionCompleteScreen == null) {
                                missionCompleteScreen = new MissionCompleteScreen(this);
                            }
                            gameRunning = true;
                            byte emptySave[] = new byte[1];
                            emptySave[0] = 0;
                            RecordStoreUtil.writeSaveData(emptySave, 5, false);
                            game.playerY = 238;
                            game.opY = 228;
                            game.cycleTick = 0;
                            game.frameX = -20;
                            game.releaseImages();
                            game.running = false;
                            game.bossSeen = false;
                            game.playerX = 80;
                            game.effectType = 0;
                            game.direction = 0;
                            game.attackState = 0;
                            game.scrollX = 0;
                            game.actionTimer = 0;
                            game.contactTicks = 0;
                            game.dyingTicks = 0;
                            game.score = 0;
                            game.timeLeft = 2000;
                            game.damage = 0;
                            game.lives = 3;
                            game.level = 1;
                            game.animFrame = 0;
                            game.energy = 0;
                            game.hasSaved = false;
                            game.groundY = 0;
                            game.tickCounter = 0;
                            game.walking = true;
                            game.gameOver = false;
                            game.finalStage = false;
                            game.bossFight = false;
                            game.backingOff = false;
                            game.retreatSteps = 0;
                            game.barWidth = 190;
                            game.frameCounter = 0;
                            game.attackPicked = false;
                            game.enemyX = 180;
                            game.stageWon = false;
                            game.exiting = false;
                            game.missionFailed = false;
                            game.scrolling = false;
                            game.blocked = false;
                            game.gameEnded = false;
                            game.resourcesLoaded = false;
                            game.distance = 0;
                            // Opponent indices 0 to 9 each start in state 1, while only indices 0
                            // to 4 get a fire flag.
                            for (int i = 0; i <= 9; i++) {
                                game.opponentState[i] = 1;
                                game.opponentType[i] = 0;
                                if (i <= 4) {
                                    game.fireActive[i] = 1;
                                }
                            }
                            // Scenery lists share loops by count: 7 tree, 6 house and 3 stone
                            // positions here; 10 ped and bush, 8 trunk and 5 hut positions next;
                            // then 18 cloudX and 8 cloudY values. Each one starts at screenWidth.
                            for (int i = 0; i <= 6; i++) {
                                game.scenery.treeX[i] = game.screenWidth;
                                if (i <= 5) {
                                    game.scenery.houseX[i] = game.screenWidth;
                                }
                                if (i <= 2) {
                                    game.scenery.stoneX[i] = game.screenWidth;
                                }
                            }
                            for (int i = 0; i <= 9; i++) {
                                game.scenery.pedX[i] = game.screenWidth;
                                game.scenery.bushX[i] = game.screenWidth;
                                if (i <= 7) {
                                    game.scenery.trunkX[i] = game.screenWidth;
                                }
                                if (i <= 4) {
                                    game.scenery.hutX[i] = game.screenWidth;
                                }
                            }
                            for (int i = 0; i <= 17; i++) {
                                game.scenery.cloudX[i] = game.screenWidth;
                            }
                            for (int i = 0; i <= 7; i++) {
                                game.scenery.cloudY[i] = game.screenWidth;
                            }
                            game.opponentCount = 0;
                            display.setCurrent(game);
                            break;
                        case 2:
                            // Info and settings are submenus; the selection resets to the top and
                            // buildMenu refills the items for the new state.
                            screenState = 2;
                            menu.selectedIndex = 0;
                            buildMenu();
                            break;
                        case 3:
                            screenState = 3;
                            menu.selectedIndex = 0;
                            buildMenu();
                            break;
                    }
                    break;
                case 2:
                    switch (menuIndex) {
                        case 0:
                            //Display highscore                                 
                            textScreen.setTitle("High Score");
                            // readHighScore gives -1 when there is no high score record, which
                            // shows here as "-1 Points".
                            textScreen.wrapText(RecordStoreUtil.readHighScore("Fight") + " Points");
                            // okCommand brings the user back to the info menu through
                            // commandAction.
                            textScreen.addCommand(okCommand);
                            display.setCurrent(textScreen);
                            break;
                        case 1:
                            //Help screen                                       
                            textScreen.setTitle("Help");
                            textScreen.wrapText("The Mission for Warrior is to free Queen.For that he has to kill mummies & dragons that block his way.\n" + "Scoring Criteria:\n"
                                    + "Warrior has to kill mummies and the dragon to cross first level." + " There are 5 levels. For killing 1 mummy, Warrior wins 10 points and on killing dragon, 1000 points."
                                    + " On killing dragon, the time left over in a level will be added as points. When the dragon throws weapons like chains / fire / axe," + " destroying these weapons will win Warrior 200 points."
                                    + " Warrior will win and free Queen on crossing 5 levels successfully.");
                            textScreen.addCommand(okCommand);
                            display.setCurrent(textScreen);
                            break;
                        case 2:
                            //About Us details                                  
                            textScreen.setTitle("About Us");
                            textScreen.wrapText("Copyright 2013. Example Studio Sampletown, Nowhereland."
                                    + "Division of Example Academy, Sampletown, Nowhereland" + " For more details please contact us at:www.studio.example" + " The Warrior 2 Version 1.0.0");
                            textScreen.addCommand(okCommand);
                            display.setCurrent(textScreen);
                            break;
                        case 3:
                            //Disclaimer                                        
                            textScreen.setTitle("Disclaimer");
                            textScreen.wrapText("By running this application, you do acknowledge that you have read and "
                                    + "accepted this disclaimer. Developed with the sole aim to entertain, our gaming "
                                    + "applications are exclusively inventive and creative endeavors of ours. Any resemblance with" + " our applications should be considered as merely coincidental and unintentional.");
                            textScreen.addCommand(okCommand);
                            display.setCurrent(textScreen);
                            break;
                    }
                    break;
                case 3:
                    switch (menuIndex) {
                        case 0:
                            // settingIndex is 3 plus menuIndex, so SOUND targets record 3 and
                            // VIBRATION record 4. The stored 0 or 1 then preselects ON or OFF in
                            // the list that buildMenu has just filled.
                            screenState = 4;
                            settingIndex = (byte) (3 + menuIndex);
                            menu.setTitle("SOUND");
                            buildMenu();
                            menu.selectedIndex = Integer.parseInt(RecordStoreUtil.readString(3));
                            break;
                        case 1:
                            screenState = 4;
                            settingIndex = (byte) (3 + menuIndex);
                            menu.setTitle("VIBRATION");
                            buildMenu();
                            menu.selectedIndex = Integer.parseInt(RecordStoreUtil.readString(4));
                            break;
                    }
                    break;
                case 4:
                    // Stores the chosen index, 0 for ON or 1 for OFF, as text in the record picked
                    // by settingIndex, then returns to the settings list.
                    RecordStoreUtil.writeString(String.valueOf(menuIndex), settingIndex, false);
                    screenState = 3;
                    menu.selectedIndex = 0;
                    buildMenu();
                    break;
            }
        } else if (c == exitCommand) {
            // destroyApp runs first so that the score and any running game are stored before the
            // MIDlet ends.
            destroyApp(true);
            notifyDestroyed();
        } else if (c == backCommand) {
            // From info or settings, BACK goes to the main menu; from the ON/OFF list it returns
            // to settings without writing anything.
            if (screenState == 2 || screenState == 3) {
                showMainMenu(1);
            } else if (screenState == 4) {
                screenState = 3;
                buildMenu();
                menu.selectedIndex = 0;
            }
        } else if (c == okCommand) {
            // OK is added only to the text screen, which opens from the info menu, so it returns
            // to info with the top item selected.
            screenState = 2;
            buildMenu();
            display.setCurrent(menu);
            menu.selectedIndex = 0;
        }
    }

    /**
     * Reads the settings records; vibration counts as off when record 4 holds 1, the index of OFF
     * in the ON/OFF list.
     */
    public void loadSettings() {
        Byte.parseByte(RecordStoreUtil.readString(3));
        byte vibrationSetting = Byte.parseByte(RecordStoreUtil.readString(4));
        if (vibrationSetting == 1) {
            vibrationOff = true;
        } else {
            vibrationOff = false;
        }
    }

    /**
     * Handles only screen 1. It creates the menu on the first call, attaches SELECT and EXIT, and
     * shows the main list with the top item selected; setCurrent is skipped when the menu is
     * already showing.
     */
    public void showMainMenu(int screen) {
        if (screen == 1) {
            if (menu == null) {
                menu = new MenuScreen(this, this, null, "/icon.png");
            }
            menu.setSoftKey(selectCommand, 0);
            menu.setSoftKey(exitCommand, 1);
            menu.setCommandListener(this);
            screenState = 1;
            buildMenu();
            menu.selectedIndex = 0;
            if (display.getCurrent() != menu) {
                display.setCurrent(menu);
            }
        }
    }

    /**
     * Refills the shared menu for screenState after clearing it. State 4 sets no title, which
     * keeps the SOUND or VIBRATION title set by the caller.
     */
    public void buildMenu() {
        clearMenu();
        if (screenState == 1) {
            menu.setTitle("");
            try {
                // RESUME is listed only when record 5 holds more than the one-byte empty marker,
                // and hasSavedGame records this for the index shift in commandAction.
                byte data[] = RecordStoreUtil.readSaveData(5);
                if (data.length > 1) {
                    menu.addItem("RESUME");
                    hasSavedGame = true;
                }
                menu.addItem("NEW GAME");
                menu.addItem("INFO");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (screenState == 2) {
            menu.setTitle("INFO");
            // Submenus put BACK on the second soft key and remove EXIT.
            menu.setSoftKey(backCommand, 1);
            menu.removeCommand(exitCommand);
            try {
                menu.addItem("HIGH SCORE");
                menu.addItem("HELP");
                menu.addItem("ABOUT US");
                menu.addItem("DISCLAIMER");
            } catch (Exception ex) {
            }
        } else if (screenState == 3) {
            menu.setTitle("SETTINGS");
            menu.setSoftKey(backCommand, 1);
            menu.removeCommand(exitCommand);
            try {
                menu.addItem("SOUND");
            } catch (Exception ex) {
            }
        } else if (screenState == 4) {
            menu.setSoftKey(backCommand, 1);
            menu.removeCommand(exitCommand);
            try {
                menu.addItem("ON");
                menu.addItem("OFF");
            } catch (Exception ex) {
            }
        }
    }

    // Removes every menu item by shifting out the first one, once per item present at the start.
    public void clearMenu() {
        // count is taken once because itemCount drops on each pass: with 3 items, three passes
        // each shift the items left by one and decrement, ending at 0.
        int count = menu.itemCount;
        for (int i = 0; i < count; i++) {
            if (0 < menu.itemCount) {
                for (int index = 0; index < menu.itemCount; index++) {
                    menu.items[index] = menu.items[index + 1];
                }
                menu.itemCount--;
                menu.repaint();
            }
        }
    }

    public void onTick(int code) {
    }

    public void onEvent(int event) {
    }
}
