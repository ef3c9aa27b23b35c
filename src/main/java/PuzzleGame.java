/*
 * Runs a block-pushing puzzle game on a MIDP canvas: runGame loads texts, images and saved
 * progress in a fixed order, then loops, and while not hidden it draws when redraw is set and
 * calls updateGame on every pass until state becomes GS_TERMINATE_GAME. updateGame reads newly
 * pressed keys, paces the loop and drives a state machine from the title menus through a 10 x 10
 * level picker and a ring-by-ring level intro to play on a 12 x 12 byte grid, then to a solved
 * animation that sets the level's bit in the unlock record. Drawing goes into the buffer graphics
 * and appears through repaint and serviceRepaints, and paint and paintSkipped decide when the loop
 * must draw again. Settings and progress live in RMS stores, each as record 1, and hideNotify and
 * showNotify pause and resume the loop through the hidden flag.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Keeps the game state in public fields that the loop in runGame, the draw methods and the
 * platform callbacks keyPressed, hideNotify and showNotify all read and write; most data moves
 * between methods through these fields rather than through parameters.
 */
public class PuzzleGame extends SoftKeyCanvas {
    public java.lang.String text;
    /**
     * Side of the square play area in pixels: 12 cells of 10 pixels. The scaled drawing helpers
     * multiply by this value and divide by 120, so with 120 every coordinate passes through
     * unchanged, for example 35 * 120 / 120 = 35.
     */
    public static final int PLAYGROUND_SIZE = 120;
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Keys typed so far toward the sequence checked in keyPressed; a key that breaks the sequence
     * resets it to empty.
     */
    public String cheatInput = "";
    /**
     * Names of the two RMS stores used by saveSetting and loadSetting, each holding one int in
     * record 1: the language index, and 0 for sound on or 1 for sound off.
     */
    public static String languageStore = "language";
    public static String soundStore = "sound";
    public boolean languageLoop = true;
    public static int languageIndex = 0;
    /**
     * Filled by loadLanguages from the lang entries; the arrays are sized for all entries but
     * compacted, so only the first languageCount slots hold languages whose text file exists.
     */
    public static int languageCount;
    public static String[] languageCodes;
    public static String[] languageNames;
    /**
     * Decided by loadLanguages: true only when the language store has no record 1 yet. Then
     * runGame loads the arrow images early and shows the language chooser; otherwise the saved
     * index is used and the arrows load later.
     */
    public boolean firstRun = true;
    /**
     * Percentage for drawProgressBar, which uses it directly as the bar width in pixels, so 100
     * fills the 101-pixel outline.
     */
    public int loadProgress = 0;
    public boolean debug = false;
    public int gcCounter = 0;
    public boolean paintSkipped = false;
    public boolean solved = false;
    /**
     * Highlighted row of the in-game menu, kept in 1..3 by the Up and Down handling: 3 returns to
     * the title, 2 to level select, and other rows restart the level. It is 1-based, so drawMain
     * subtracts one row height when placing the arrow.
     */
    public byte menuSelection;
    public long currentTime;
    public int previousKeyState;
    public long lastFrameTime;
    /**
     * updateGame sets timerFlag once frameDelay milliseconds have passed since lastFrameTime and
     * only then moves lastFrameTime forward. updateGame sets it to 10 ms for the level intro, 500
     * ms for the solved animation and 250 ms for state 5.
     */
    public int frameDelay;
    /**
     * Set when the screen must be drawn again; runGame clears it before drawing, and paint, key
     * handling and state changes set it.
     */
    public boolean redraw;
    public boolean started;
    /**
     * Values of state: runGame picks the draw method and updateGame picks the input handling by
     * these numbers, and GS_TERMINATE_GAME ends the loop in runGame.
     */
    private static final int GS_TITLE = 0;
    private static final int GS_LEVEL_SELECT = 1;
    private static final int GS_PLAY = 2;
    private static final int GS_SOLVED = 3;
    /**
     * paint turns GS_UNKNOWN into GS_LEVEL_SELECT, and updateGame leaves it on Enter.
     */
    private static final int GS_UNKNOWN = 4;
    private static final int GS_GAME_OVER = 5;
    private static final int GS_NEW_LEVEL = 6;
    private static final int GS_TERMINATE_GAME = 99;
    public byte state;
    /**
     * Shared by two screens: in level select they are the picker cell in 0..9, in play the
     * player's cell in 0..11 of board. Leaving play sets them from selectedLevel, so level 37
     * gives column 7, row 3.
     */
    public int cursorCol;
    public int cursorRow;
    /**
     * Player facing: 0 up, 1 right, 2 down, 3 left, as set by the move keys. drawMain uses it to
     * pick the player sprite and to find the cell the player came from.
     */
    public int direction;
    /**
     * 1 on the pass in which a block was pushed, else 0; drawMain draws sprite 5 + direction + 4 *
     * pushFlag, so a push to the left uses sprite 12 instead of 8.
     */
    public int pushFlag;
    /**
     * Nonzero while the in-game menu is shown. hideNotify and the key sequence in keyPressed also
     * set it, and in GS_SOLVED a nonzero value skips straight to recording the level.
     */
    public byte menuOpen;
    /**
     * Player start cell from the map header byte, high nibble column and low nibble row, copied to
     * the cursor by prepareBoard.
     */
    public byte startCol;
    public byte startRow;
    /**
     * Level number 0..99 from the picker, cursorCol + cursorRow * 10; it selects the record in
     * map.bin and the unlock bit.
     */
    public short selectedLevel;
    /**
     * Number of cells that must hold value 6 for updateGame to switch to GS_SOLVED; read from the
     * map header.
     */
    public byte targetCount;
    public byte levelCount = 100;
    public boolean pushed;
    public short dateSlot0;
    public byte dateSlot1;
    public byte dateSlot2;
    public byte dateSlot3;
    public byte dateSlot4;
    /**
     * Counter whose meaning depends on state. In GS_NEW_LEVEL it starts at -5 and rises by one per
     * tick: negative values show sprite 34, 0..11 are ring numbers for drawNewLevel, and above 11
     * play starts, so a level takes 17 ticks to appear. In GS_GAME_OVER it cycles 0..3.
     */
    public int animFrame;
    public Graphics graphics;
    public java.lang.String[] strings;
    public java.lang.String[] menuItems = null;
    public java.lang.String[] soundItems = null;
    public boolean soundOn = true;
    public int blinkFrame = 0;
    public int blinkTimer = 0;
    public int arrowFrame = 0;
    public int arrowTimer = 0;
    public int boardOffsetX;
    public int boardOffsetY;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Live 12 by 12 grid indexed [row][col]. Value 1 is a wall and bit 4 marks a block; a block
     * pushed onto a 2 makes 6, and cells holding 6 are counted against targetCount. Values 7, 8
     * and 9 appear only during the GS_SOLVED animation.
     */
    public byte[][] board;
    /**
     * Decoded level as read by readMap; prepareBoard copies it into board, so a restart rebuilds
     * the level without reading the file again.
     */
    public byte[][] mapGrid;
    /**
     * Big-endian int read from the 4-byte nCT record; rankUp ends the game when it is below 1.
     */
    public int credits;
    /**
     * Thirteen bytes (104 bits) from the Data record, one bit per solved level: level n is bit n %
     * 8 of byte n / 8, so level 37 is bit 5 of byte 4.
     */
    public byte[] unlockBits;
    public javax.microedition.lcdui.Image[] sprites = null;
    public javax.microedition.lcdui.Image[] arrowImages = null;
    public javax.microedition.lcdui.Image titleImage = null;
    public javax.microedition.midlet.MIDlet midlet;
    /**
     * True once at least 100 bits of unlockBits are set; loadGameData, drawTitle and saveUnlock
     * each recount it.
     */
    public boolean allUnlocked;
    /**
     * Single-step undo: before every push the whole board, the player cell and the direction are
     * copied here and undoAvailable is set. Plain moves leave the snapshot alone, so undo returns
     * to the moment before the last push, and only once.
     */
    public int savedCol;
    public int savedRow;
    public int savedDirection;
    public byte[][] savedBoard;
    public boolean undoAvailable;
    public java.lang.String homeUrl = "http://www.handset-games.example/iapp/";
    /**
     * Offset 0..6 added to the sprite numbers of the help page header so the eight images cycle;
     * spriteIndex folds the sums back into 5..11.
     */
    public int titleFrame = 0;
    /**
     * Vertical offset of the help text in pixels, zero or negative and moved in steps of the font
     * height; drawTitle derives the first visible line from it.
     */
    public int helpScroll = 0;
    public java.lang.String[] helpLines = null;
    /**
     * Title navigation: menuPage 0 is the main menu, 1 languages, 2 sound, 3 help. On page 0
     * menuCursor indexes menuItems, on page 1 languageNames, and on page 2 it is reset to 0 after
     * each toggle.
     */
    public int menuCursor = 0;
    public int menuPage = 0;
    public IniConfig texts;
    public SoundPlayer soundPlayer = null;
    public boolean showLanguageName = true;
    /**
     * Set by hideNotify and cleared by showNotify; while true, a loop pass in runGame neither
     * draws nor updates. Declared volatile so a change made in those callbacks is seen by the
     * loop.
     */
    public volatile boolean hidden = false;
    public long frameStart = 0L;
    /**
     * Printed only by drawTimings, which paint calls when its local debug flag is true.
     */
    public long[] timings = new long[10];
    /**
     * Lets drawMain set the undo soft key labels once per level; it is set back to true on every
     * pass through level select.
     */
    public boolean showHint = true;
    
    /**
     * Sets up the screen, texts, images and saved data, then runs the game loop until state is
     * GS_TERMINATE_GAME. A startup error is printed and the loop still starts, and each loop pass
     * has its own try block, so one failing frame does not end the game.
     */
    public void runGame() {
		
        try {
            SoftKeyCanvas.setInputMode(1);
            // Every draw method below writes into this buffer graphics; a frame appears only after
            // repaint and serviceRepaints.
            graphics = getBufferGraphics();
            graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
            graphics.fillRect(0, 0, getWidth(), getHeight());
            repaint();
            serviceRepaints();
            // Centers the 120-pixel play area: a 176 x 208 screen gives offsets 28 and 44.
            boardOffsetX = (screenWidth - PLAYGROUND_SIZE) / 2;
            boardOffsetY = (screenHeight - PLAYGROUND_SIZE) / 2;
            text = "";
			
            // Uses the medium system font when the small one is under 12 pixels high; menus and
            // help space their rows by the font height.
            if (font.getHeight() < 12) {
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            }
            graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
            graphics.fillRect(0, 0, getWidth(), getHeight());
            repaint();
            serviceRepaints();
            graphics.setFont(font);
            allUnlocked = false;
            previousKeyState = 0;
            selectedLevel = 0;
            state = GS_TITLE;
            menuOpen = 0;
            try {
                titleImage = javax.microedition.lcdui.Image.createImage("/title.png");
			}
			catch (java.lang.Exception e) {
				System.out.println("Error: loading Title Image");
				e.printStackTrace();
			}
            // Order matters: loadLanguages loads texts, fills languageNames and sets firstRun,
            // which the next lines need, and the chooser draws arrows, so arrowImages must exist
            // before that loop.
            loadLanguages();
            if (firstRun) {
                loadArrowImages(true);
            }
            setSoftKeyLabel(softKeyLeft, texts.getValueAt("strings", 14));
            setSoftKeyLabel(softKeyRight, null);
            if (firstRun) {
                // Only on the first run: repeats until updateLanguageMenu sees Enter or the left
                // soft key and clears languageLoop.
                while (languageLoop) {
                    updateLanguageMenu();
                }
            }
            setSoftKeyLabel(softKeyLeft, null);
            repaint();
            serviceRepaints();
            // loadGameData labels its progress bar from texts, so it must come after a language
            // has been loaded.
            loadGameData();
            // On later runs the arrows were not loaded above, so they are loaded here.
            if (arrowImages == null) {
                loadArrowImages(false);
            }
            redraw = true;
            started = false;
        }
        catch (java.lang.Exception e) {
			System.out.println("Error: main() during aplication startup");
			e.printStackTrace();
        }
        // Each pass does nothing while hidden is true; otherwise it draws if needed and calls
        // updateGame.
        while (state != GS_TERMINATE_GAME) {
            if (!hidden) {
                // Every 51 passes asks for garbage collection and pauses 30 ms.
                if (gcCounter > 50) {
					System.gc();
					try {
						java.lang.Thread.sleep(30);
					}
					catch (java.lang.Exception e) {}
					gcCounter = 0;
                }
                gcCounter++;
                frameStart = java.lang.System.currentTimeMillis();
                try {
					// Drawing happens only when redraw was set; updateGame still runs on every
					// pass to read keys and advance timers.
					if (redraw) {
						if (debug) {
							System.out.println("byGF: " +state);
						}
						redraw = false;
						// GS_NEW_LEVEL and GS_GAME_OVER have their own draw methods, the other
						// states above GS_LEVEL_SELECT use drawMain, and title and level select
						// use drawTitle.
						if (state == GS_NEW_LEVEL) {
							drawNewLevel();
							if (debug) {
								System.out.println("NewDraw()");
							}
						} 
						else if (state == GS_GAME_OVER) {
							drawEnd();
							if (debug) {
								System.out.println("DrawEnd()");
							}
						}
						else if (state > GS_LEVEL_SELECT) {
							// Full board repaint before drawMain: in play, or in GS_SOLVED once
							// flashStep exceeds flashCount, and only while flashStep is in 0..15.
							// flashStep and flashCount are inherited; drawEnd sets flashStep to
							// 16, which turns this branch off. paintSkipped stays true during
							// redrawBoard so that paint only marks redraw.
							if ((state == GS_PLAY 
								 || state == GS_SOLVED && flashStep > flashCount)
								&& flashStep < 16 && flashStep >= 0) {
								graphics.setColor(SoftKeyCanvas.rgb(36,
																	182, 85));
								graphics.fillRect(0, getHeight() - 16,
												  getWidth(), 16);
								paintSkipped = true;
								redrawBoard();
								graphics.setColor(0);
								graphics.drawRect(boardOffsetX - 1, boardOffsetY - 1,
												  PLAYGROUND_SIZE + 1, PLAYGROUND_SIZE + 1);
							}
							// drawMain then draws over the board only the changed cells and the
							// player, or the menu.
							paintSkipped = false;
							drawMain();
							if (debug) {
								System.out.println("DrawMain()");
							}
						}
						else {
							drawTitle();
							if (debug) {
								System.out.println("TitleDraw()");
							}
						}
					}
					updateGame();
                }
                catch (java.lang.Exception e) {
					System.out.println("Error: main()");
					e.printStackTrace();
			    }
            }
        }
        // After the loop ends, stops all sound and drops the references to the sound player,
        // images, texts and MIDlet, asking for garbage collection between the steps.
        soundPlayer.stopAll();
        soundPlayer = null;
		
        System.gc();
        sprites = null;
        arrowImages = null;
        System.gc();
        texts = null;
        System.gc();
        midlet = null;
        System.gc();
    }
	
    /**
     * One step of the first-run language chooser: Left and Right cycle languageIndex with
     * wraparound, so Left at 0 with three languages gives 2, and Enter or the left soft key loads
     * that language and ends the loop.
     */
    public final void updateLanguageMenu() {
        int keyState = pollKeys();
        // Keeps only keys that are down now but were up on the previous call: with previous bits
        // 0110 and current 0011, XOR gives 0101 and masking with current gives 0001, so a held key
        // counts once.
        int pressedkey = (keyState ^ previousKeyState) & keyState;
        previousKeyState = keyState;
		
        pushed = false;
        boolean bKeySoft1 = isKeyPressed(pressedkey, 67108864, 67108864);
        boolean bKeyEnter = isKeyPressed(pressedkey, 1048576, 32);
        boolean bKeyLeft = isKeyPressed(pressedkey, 65536, 16);
        boolean bKeyRight = isKeyPressed(pressedkey, 262144, 64);
        if (bKeyLeft) {
            languageIndex--;
            if (languageIndex < 0) {
                languageIndex = languageCount - 1;
            }
        }
        else if (bKeyRight) {
            languageIndex++;
            if (languageIndex > languageCount - 1) {
                languageIndex = 0;
            }
        }
        else if (bKeyEnter || bKeySoft1) {
            // Hides the language name for the final draw; changeLanguage then shows its progress
            // bar while the texts load.
            showLanguageName = false;
            drawLanguageSelection();
            changeLanguage(languageIndex, true);
            languageLoop = false;
            return;
        }
		
        drawLanguageSelection();
	}
	
    /**
     * Draws the title image centered and, unless showLanguageName is off, the current language
     * name between animated arrows, then pushes the frame to the screen.
     */
    public final void drawLanguageSelection() {
        try {
            graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (titleImage != null) {
				graphics.drawImage(titleImage,
								   screenWidth / 2 - titleImage.getWidth() / 2,
								   screenHeight / 2 - titleImage.getHeight() / 2,
								   Graphics.VCENTER | Graphics.LEFT);
            }
			
            graphics.setColor(0xFFFFFF);
            String strLang = languageNames[languageIndex];
            if (showLanguageName) {
				drawArrowString(graphics, strLang,
								 75 + boardOffsetY);
            }
            repaint();
            serviceRepaints();
        }
        catch (java.lang.Exception e) {
			System.out.println("Error: drawLanguageSelection()");
        }
	}
	
    /**
     * Builds the language list and picks the starting language. Each lang entry of lang.txt has
     * the form code,name, and that config is dropped after reading; RMS then tells whether this is
     * the first run, only codes with a text~code.txt resource are kept, and the index comes from
     * the device locale on the first run or from the saved setting otherwise.
     */
    public final void loadLanguages() {
        try {
            String[] s;
            try {
				texts = new IniConfig(midlet, "lang.txt");
            }
            catch (java.lang.Exception e) {
				if (debug) {
					System.out.println("file lang.txt not found");
				}
            }
            s = texts.getValues("lang");
            texts.sections.clear();
            texts = null;
			
            System.gc();
            javax.microedition.rms.RecordStore rs = null;
            // A missing record 1 in the language store means no language was ever saved, which
            // marks the first run; any other RMS error counts as a later run.
            try {
				rs = javax.microedition.rms.RecordStore.openRecordStore(languageStore, true);
				rs.getRecord(1);
				firstRun = false;
            }
            catch (javax.microedition.rms.InvalidRecordIDException e) {
				firstRun = true;
				System.out.println("Game started first Time ");
            }
            catch (java.lang.Exception e) {
				firstRun = false;
				System.out.println("Error durning RMS checking ");
				e.printStackTrace();
            }
            if (rs != null) {
                try {
					rs.closeRecordStore();
                }
				catch (java.lang.Exception e) {}
				rs = null;
            }
            languageCodes = new String[s.length];
            languageNames = new String[s.length];
            int count = 0;
            java.io.DataInputStream dataInputStream = null;
            // count advances only when the text file opens, so a missing language's slot is
            // overwritten by the next entry: for entries de, xx, fr with no xx file, the first two
            // slots end up de and fr and languageCount is 2.
            for (int idx = 0; idx < s.length; idx++) {
                int pos = s[idx].indexOf(",");
                languageCodes[count] = s[idx].substring(0, pos);
                languageNames[count] = s[idx].substring(pos + 1, s[idx].length());
                // only languages whose text file exists are kept
                try {
					// getResourceAsStream returns null for a missing resource; wrapping it
					// succeeds but close then throws, so the catch skips that language.
					dataInputStream = new java.io.DataInputStream(getClass()
																  .getResourceAsStream("/" + "text~"
																					   + languageCodes[count]
																					   + ".txt"));
					dataInputStream.close();
					dataInputStream = null;
					System.gc();
                }
                catch (java.lang.Exception e) {
					if (debug) {
						System.out.println("/" + "text~" + languageCodes[count]
										   + ".txt NOT FOUND");
					}
					continue;
                }
                if (debug) {
					System.out.println("/" + "text~" + languageCodes[count]
									   + ".txt FOUND");
                }
                count++;
            }
            languageCount = count;
            dataInputStream = null;
            System.gc();
            // On the first run the device locale picks the language by prefix, so a locale of
            // de-DE matches code de; no match, or no locale property, falls back to index 0.
            if (firstRun) {
                String userLanguage = System.getProperty("microedition.locale");
                if(debug){
                    System.out.println("Microedition.loacle: "+userLanguage);
                }
                if(userLanguage == null){
                    languageIndex = 0;
                }
                else{
                    languageIndex = 0;
                    while (languageIndex < languageCount && !userLanguage.startsWith(languageCodes[languageIndex])) {
                        languageIndex++;
                    }
                    if (languageIndex >= languageCount) {
                        languageIndex = 0;
                    }
                }
            }
            else {
                // Later runs use the index that changeLanguage saved; loadSetting gives 0 when
                // nothing can be read.
                languageIndex = loadSetting(languageStore);
            }
            changeLanguage(languageIndex);
        }
        catch (java.lang.Exception e) {
			System.out.println("Error: checkLanguages()");
			e.printStackTrace();
        }
		
    }

	/**
	 * Loads a language without showing a progress bar, as loadLanguages does at startup.
	 */
	public void changeLanguage(int languageIndex){
        changeLanguage(languageIndex, false);
	}
	
    /**
     * Replaces texts with text~code.txt for the given index, saves the index in the language store
     * and refreshes the menu, sound, help and general strings. With drawProgress the bar steps
     * through 20, 80, 90 and 100 percent.
     */
    public void changeLanguage(int languageIndex, boolean drawProgress) {
		
        try {
            if (debug) {
                System.out.println("changeLanguege: " + languageIndex);
            }
            if (drawProgress) {
                loadProgress = 20;
                drawProgressBar(graphics, "", loadProgress);
            }
            String lang = languageCodes[languageIndex];
            
            try {
                texts = new IniConfig(midlet, "/" + "text~" + lang + ".txt");
                if (drawProgress) {
                    loadProgress = 20;
                    drawProgressBar(graphics, "", loadProgress);
                }
                System.gc();
                if (drawProgress){
                    loadProgress = 80;
                    drawProgressBar(graphics, "", loadProgress);
                }
                saveSetting(languageIndex, languageStore);
                if (drawProgress) {
                    loadProgress = 90;
					drawProgressBar(graphics, "", loadProgress);
                }
            }
            catch (java.lang.Exception e) {
                if (debug) {
                    System.out.println("load file text~" + lang
									   + ".txt failed");
                }
            }
        }
        catch (java.lang.Exception e) {
            System.out.println("Error: changeLanguages()");
            e.printStackTrace();
        }
		
        // These reads run after both try blocks, so if the new file failed to load they take their
        // strings from the texts that was loaded before.
        menuItems = texts.getValues("menue");
        soundItems = texts.getValues("sound");
        // Help text is wrapped to 103 pixels; wrapText measures with the graphics' current font,
        // so graphics must already be set up.
        helpLines = wrapText(texts.getValue("help"), 103);
		
        try {
            strings = texts.getValues("strings");
        }
        catch (java.lang.Exception e) {
			System.out.println("Error reading Strings...");
			e.printStackTrace();
        }
        if (drawProgress) {
            drawProgressBar(graphics, "", 100);
        }
		
    }
	
	
    /**
     * Stores one int as 4 big-endian bytes in record 1 of the named store, creating the store if
     * needed. On a fresh store setRecord throws and addRecord creates the record, which receives
     * ID 1 as the store's first record.
     */
    public void saveSetting(int setValue, String rsName) {
        try {
            javax.microedition.rms.RecordStore rs = null;
            try {
                rs = javax.microedition.rms.RecordStore.openRecordStore(rsName, true);
            }
			catch (java.lang.Exception e) {
				e.printStackTrace();
			}
            java.io.ByteArrayOutputStream bas = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(bas);
            try {
                dos.writeInt(setValue);
                dos.close();
            }
			catch (java.io.IOException e) {
				e.printStackTrace();
			}
            byte[] data = bas.toByteArray();
            try{
                rs.setRecord(1, data, 0, data.length);
            }
			catch (javax.microedition.rms.InvalidRecordIDException e){
				rs.addRecord(data, 0, data.length);
			}
            rs.closeRecordStore();
        }
        catch (java.lang.Exception e) {
            System.out.println("Error: set()");
            e.printStackTrace();
        }
    }
	
    /**
     * Reads back the int written by saveSetting; when record 1 is missing it closes the store and
     * returns 0, and other errors also give 0. Callers treat 0 as the default: language index 0
     * and sound on.
     */
    public int loadSetting(String rsName) {
        int returnValue = 0;
        byte[] data;
        java.io.DataInputStream dis = null;
        try {
            javax.microedition.rms.RecordStore rs = null;
            rs = javax.microedition.rms.RecordStore.openRecordStore(rsName, true);
            try {
                data = rs.getRecord(1);
            }
            catch (java.lang.Exception e) {
                rs.closeRecordStore();
                return 0;
            }
            dis = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
            returnValue = dis.readInt();
            dis.close();
            rs.closeRecordStore();
        }
        catch (java.lang.Exception e) {
            System.out.println("Eror: get()");
            e.printStackTrace();
        }
        return returnValue;
    }
	
    /**
     * Draws the string centered at y with an arrow image 5 pixels to each side. arrowImages must
     * hold at least 8 images: frames 0..3 on the right and 4..7 on the left. A 40-pixel string on
     * a 176-pixel screen starts at 68, and its right arrow at 68 + 40 + 5 = 113.
     */
    public void drawArrowString(Graphics g, String s, int y) {
        try {
            int gap = 5;
            drawScaledString(g,
							 s,
							 (screenWidth - stringWidth(font, s)) / 2,
							 y);
            g.drawImage(
								arrowImages[arrowFrame],
								(screenWidth - stringWidth(font, s)) / 2
								+ stringWidth(font, s) + gap,
								y,
								Graphics.TOP | Graphics.LEFT);
            g.drawImage(
								arrowImages[4 + arrowFrame],
								(screenWidth - stringWidth(font, s)) / 2
								- arrowImages[arrowFrame].getWidth() - gap,
								y,
								Graphics.TOP | Graphics.LEFT);
            // Steps the arrow animation backwards every third call: arrowFrame counts down and
            // wraps from below 0 to 3.
            arrowTimer++;
            if (arrowTimer == 3) {
                arrowFrame--;
                arrowTimer = 0;
            }
            if (arrowFrame < 0) {
                arrowFrame = 3;
            }
        }
        catch (java.lang.Exception e) {
			System.out.println("Error: drawArrowString()");
			e.printStackTrace();
        }
	}
	
    /**
     * Folds sprite numbers above 11 back by 7 so the help header cycles through sprites 5..11;
     * with titleFrame 3 the eight images are 8, 9, 10, 11, 5, 6, 7, 8.
     */
    public int spriteIndex(int index) {
        if (index > 11) {
			index -= 7;
        }
        return index;
    }
	
    /**
     * Draws the title menus when state is GS_TITLE and the level picker otherwise, then shows the
     * frame and sleeps 10 ms; the title branch chooses its content by menuPage.
     */
    public void drawTitle() {
        try {
            graphics.setFont(font);
            if (state == GS_TITLE) {
                setSoftKeyLabel(softKeyLeft, texts.getValueAt("strings", 14));
                setSoftKeyLabel(softKeyRight, null);
				
                graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
                graphics.fillRect(0, 0, screenWidth, screenHeight);
				
                // The title image is left out on the help page, where the text box is drawn
                // instead.
                if (menuPage != 3) {
                    graphics.drawImage(titleImage, screenWidth / 2
									   - titleImage.getWidth() / 2, screenHeight / 2
									   - titleImage.getHeight() / 2, Graphics.VCENTER
									   | Graphics.LEFT);
                }
				
                graphics.drawImage(sprites[39], screenWidth / 2 - sprites[39].getWidth() / 2,
								   screenHeight - sprites[39].getHeight() - 2, Graphics.TOP | Graphics.LEFT);
				
                graphics.setColor(SoftKeyCanvas.rgb(255, 255, 255));
				
                int fontHeight = font.getHeight();
				
                // Page 0 shows only the highlighted main menu item between arrows; pages 1 and 2
                // also draw a heading from menuItems one font height above the arrow line.
                if (menuPage == 0) { // Main Menu
					String strMenu = menuItems[menuCursor];
					drawArrowString(graphics, strMenu, 75 + boardOffsetY
									 + fontHeight);
					
                }
                else if (menuPage == 1) { // Language Menu
					String strLang = menuItems[1];
					
					drawScaledString(graphics, strLang,
									 (screenWidth - stringWidth(font, strLang)) / 2,
									 75 + boardOffsetY);
					String strLang2 = languageNames[menuCursor];
					drawArrowString(graphics, strLang2, 75 + boardOffsetY
									 + fontHeight);
                }
                else if (menuPage == 2) { // Sound Menu
					String strSoundTitle = menuItems[2];
					drawScaledString(graphics, strSoundTitle,
									 (screenWidth - stringWidth(font, strSoundTitle)) / 2,
									 75 + boardOffsetY);
					String strSound;
					if (soundOn) {
						strSound = soundItems[0];
                    }
					else {
						strSound = soundItems[1];
					}
					drawArrowString(graphics, strSound, 75 + boardOffsetY + fontHeight);
                }
                else if (menuPage == 3) { // Help Menu
					// Help page layout: a 120-pixel-wide box at y 20 with 3-pixel padding and room
					// for exactly five lines; with a 12-pixel font, ph = 2 * 3 + 5 * 12 = 66.
					int fh = font.getHeight();
					int tx = 5;
					int ty = 3;
					
					int pw = 120;
					int ph = 2 * ty + fh * 5;
					
					int px = screenWidth / 2 - pw / 2;
					int py = 20;
					
					int triangleGap = 5;
					int triangleBorder = 5;
					
					int tw = 14;
					// Eight header images spaced 14 pixels apart and centered on the screen; their
					// sprite numbers shift by titleFrame on each frame.
					int cx = sprites[5].getWidth() / 2 + screenWidth / 2 - ( (tw * 8) / 2) ;
					graphics.drawImage(sprites[spriteIndex(5 + titleFrame)], cx , 5, Graphics.TOP | Graphics.LEFT);
					cx = cx + tw;
					graphics.drawImage(sprites[spriteIndex(6 + titleFrame)], cx ,  5, Graphics.TOP | Graphics.LEFT);
					cx = cx + tw;
					graphics.drawImage(sprites[spriteIndex(7 + titleFrame)], cx ,  5, Graphics.TOP | Graphics.LEFT);
					cx = cx + tw;
					graphics.drawImage(sprites[spriteIndex(8 + titleFrame)], cx , 5, Graphics.TOP | Graphics.LEFT);
					cx = cx + tw;
					graphics.drawImage(sprites[spriteIndex(9 + titleFrame)], cx ,  5, Graphics.TOP | Graphics.LEFT);
					cx = cx + tw;
					graphics.drawImage(sprites[spriteIndex(10 + titleFrame)], cx ,  5, Graphics.TOP | Graphics.LEFT);
					cx = cx + tw;
					graphics.drawImage(sprites[spriteIndex(11 + titleFrame)], cx ,  5, Graphics.TOP | Graphics.LEFT);
					cx = cx + tw;
					graphics.drawImage(sprites[spriteIndex(12 + titleFrame)], cx ,  5, Graphics.TOP | Graphics.LEFT);
					titleFrame++;
					if (titleFrame == 7) {
						titleFrame = 0;
					}
					graphics.setColor(0xFFFFFF);
					graphics.drawRect(px, py, pw, ph);
					
					// The up marker appears whenever the text is scrolled, the down marker while
					// lines remain below the box; the bound is the same one updateGame uses for
					// scrolling.
					if (helpScroll != 0){
						graphics.drawImage(sprites[48], px + pw - triangleBorder - sprites[48].getWidth(), py + triangleGap, Graphics.TOP | Graphics.LEFT);
                    }
					if (Math.abs(helpScroll) < ( helpLines.length * fh ) - (5 * fh) ){
						graphics.drawImage(sprites[49], px + pw - triangleBorder - sprites[48].getWidth(), py + ph - triangleGap, Graphics.BOTTOM | Graphics.LEFT  );
                    }
					int startIndex = Math.abs( helpScroll / fh );
					for (int i = startIndex; i < startIndex + 5; i++) {
						graphics.drawString(helpLines[i], px + tx,
											py + ty + i * fh + helpScroll,
											Graphics.TOP | Graphics.LEFT);
					}
                }
            }
			
			else {
				// Level picker: a heading sprite chosen by languageIndex, number sprites 13..22
				// along the top and left of a 10 x 10 grid of 8-pixel cells, solved cells in
				// yellow, grid lines and a red cursor.
				setSoftKeyLabel(softKeyLeft, texts.getValueAt("strings", 14));
				setSoftKeyLabel(softKeyRight, texts.getValueAt("strings", 3));
                graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
                graphics.fillRect(0, 0, screenWidth, screenHeight);
				
                graphics.drawImage(sprites[50 + languageIndex],
								   screenWidth / 2 - sprites[50 + languageIndex].getWidth() / 2,
								   15, Graphics.VCENTER | Graphics.LEFT);
                for (int idx = 0; idx < 10; idx++) {
                    drawScaledImage(graphics,
									sprites[13 + idx], 20 + 8 * idx
									+ boardOffsetX, 21 + boardOffsetY);
                    drawScaledImage(graphics,
									sprites[13 + idx], 11 + boardOffsetX,
									30 + 8 * idx + boardOffsetY);
                }
                graphics.setColor(SoftKeyCanvas.rgb(32, 32, 80));
                fillScaledRect(graphics,
							   20 + boardOffsetX, 30 + boardOffsetY,
							   80, 80);
                graphics.setColor(SoftKeyCanvas.rgb(255, 255, 0));
                // Walks all 104 unlock bits; bit X of byte Y is level Y * 8 + X, drawn at column
                // level % 10 and row level / 10, so level 37 (byte 4, bit 5) fills column 7, row
                // 3. The same count refreshes allUnlocked.
                int unlockedCount = 0;
                for (int Y = 0; Y < 13; Y++) {
                    for (int X = 0; X < 8; X++) {
                        int index = Y * 8 + X;
                        int dx = index % 10;
                        int dy = index / 10;
                        if ((unlockBits[Y] >> X & 1) == 1) {
							unlockedCount++;
							graphics.fillRect(20 + 8 * dx
											  + boardOffsetX, 30 + 8 * dy
											  + boardOffsetY, 8, 8);
                        }
                    }
                }
                if (unlockedCount >= 100) {
                    allUnlocked = true;
                }
                graphics.setColor(SoftKeyCanvas.rgb(159, 159, 159));
                drawScaledRect(graphics,
							   20 + boardOffsetX, 30 + boardOffsetY,
							   80, 80);
                // Outlines every other 8-pixel column and row; adjacent outlines share edges, so
                // together they draw every grid line.
                for (int idx = 0; idx < 5; idx++) {
                    drawScaledRect(graphics,
								   20 + 16 * idx + boardOffsetX, 30 + boardOffsetY,
								   8, 80);
                    drawScaledRect(graphics,
								   20 + boardOffsetX, 30 + 16 * idx + boardOffsetY,
								   80, 8);
                }
                // The cursor is a 6 x 6 outline one pixel inside the selected cell.
                graphics.setColor(SoftKeyCanvas.rgb(255, 48, 48));
                drawScaledRect(graphics,
							   21 + 8 * cursorCol + boardOffsetX, 31 + 8 * cursorRow
							   + boardOffsetY, 6, 6);
            }
            repaint();
            serviceRepaints();
            java.lang.Thread.sleep(10);
        }
        catch (java.lang.Exception e) {
            System.out.println("Error in TitleDraw()");
            e.printStackTrace();
        }
	}
	
    /**
     * Draws the state 5 screen: black background, a yellow 80-pixel square and sprite 30. Setting
     * flashStep to 16 keeps the full board repaint in runGame off after this screen.
     */
    public void drawEnd() {
        try {
            setSoftKeyLabel(softKeyLeft, null);
            setSoftKeyLabel(softKeyRight, null);
            flashStep = 16;
            graphics.setFont(font);
            graphics.setColor(SoftKeyCanvas.rgb(0, 0, 0));
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(SoftKeyCanvas.rgb(255, 255, 0));
            fillScaledRect(graphics,
						   20 + boardOffsetX, 30 + boardOffsetY,
						   80, 80);
            int imgIndex = 30;
            if (animFrame > 2) {
                drawScaledImage(graphics, sprites[imgIndex], 
								35 + boardOffsetX,
								46 + boardOffsetY);
            }
            else if (animFrame > 1) {
                drawScaledImage(graphics, sprites[imgIndex], 
								35 + boardOffsetX,
								46 + boardOffsetY);
            }
            else {
                drawScaledImage(graphics, sprites[imgIndex], 
								35 + boardOffsetX,
								46 + boardOffsetY);
            }
            repaint();
            serviceRepaints();
        }
        catch (java.lang.Exception e) {
			System.out.println("Error: DrawEnd()");
			e.printStackTrace();
        }
	}
	
    /**
     * Loads the arrow images from arrows.bin: an int count, then for each image an int length
     * followed by that many encoded image bytes.
     */
    public void loadArrowImages(boolean newStart) {
        java.io.DataInputStream dataIn = null;
		
        try {
            dataIn = new java.io.DataInputStream(getClass().getResourceAsStream("/arrows.bin"));
            arrowImages = new javax.microedition.lcdui.Image[dataIn.readInt()];
            for (int idx = 0; idx < arrowImages.length; idx++) {
                int count = dataIn.readInt();
                byte[] b = new byte[count];
                dataIn.readFully(b);
                arrowImages[idx] = javax.microedition.lcdui.Image.createImage(b, 0, count);
                if(debug){
                    System.out.println("Image created: "+idx);
                }
            }
            dataIn.close();
        }
        catch (java.lang.Exception e) {
			System.out.println("Error reading: /arrows.bin");
			e.printStackTrace();
        }
	}
    
    /**
     * Loads what the game needs after the language: the sound player and setting, the sprites from
     * image.bin, then the Data, nCT and date records, updating a progress bar along the way.
     */
    public void loadGameData() {
        try {
            setSoftKeyLabel(softKeyLeft, null);
            setSoftKeyLabel(softKeyRight, null);
            setSoftKeyLabel(softKeyRight, " ");
            setSoftKeyLabel(softKeyLeft, " ");
            int col;
            loadProgress = 0;
            drawProgressBar(graphics, texts.getValueAt("strings", 15), loadProgress);
            soundPlayer = SoundPlayer.getInstance();
            // A stored 0 means sound on; a missing record also reads as 0, so sound starts on.
            if(loadSetting(soundStore) == 0) {
				soundOn = true;
            }
            else {
				soundOn = false;
            }
            loadProgress = 10;
            drawProgressBar(graphics, texts.getValueAt("strings", 15), loadProgress);
            java.io.DataInputStream dataIn = null;
            try {
                dataIn = new java.io.DataInputStream(getClass().getResourceAsStream("/image.bin"));
                sprites = new javax.microedition.lcdui.Image[dataIn.readInt()];
                for (int i = 0; i < sprites.length; i++) {
                    col = dataIn.readInt();
                    byte[] b = new byte[col];
                    dataIn.readFully(b);
                    sprites[i] = javax.microedition.lcdui.Image.createImage(b, 0, col);
                    // Each sprite adds 75 / count percent in integer steps, so with 60 sprites
                    // each adds 1 and the bar stands at 70 here, not 85.
                    loadProgress += 75 / sprites.length;
                    drawProgressBar(graphics, texts.getValueAt("strings", 15), loadProgress);
                }
                dataIn.close();
            }
            catch (java.lang.Exception e) {
				System.out.println("Error reading: /image.bin");
				e.printStackTrace();
            }
            dataIn = null;
            byte[] date;
            try {
                graphics.setFont(font);
                loadProgress += 5;
                drawProgressBar(graphics, texts.getValueAt("strings", 15), loadProgress);
                // Progress is a 13-byte record; a fresh store gives 13 zero bytes, meaning no
                // level is solved.
                unlockBits = loadRecord("Data", 13); // one bit per level
                loadProgress = 100;
                drawProgressBar(graphics, texts.getValueAt("strings", 15), loadProgress);
                // nCT holds 4 bytes read as one big-endian int; a fresh store gives 0.
                dataIn = new java.io.DataInputStream(
													 new java.io.ByteArrayInputStream(loadRecord("nCT", 4)));
                credits = dataIn.readInt();
                // Five bytes copied into dateSlot0..4 in order.
                date = loadRecord("date", 5);
                dateSlot0 = date[0];
                dateSlot1 = date[1];
                dateSlot2 = date[2];
                dateSlot3 = date[3];
                dateSlot4 = date[4];
				
                try {
                    strings = texts.getValues("strings");
                }
                catch (java.lang.Exception e) {
					System.out.println("Error reading Strings...");
					e.printStackTrace();
                }
                col = 0;
                // Counts the set bits across all 13 bytes; 100 or more sets allUnlocked.
                for (int idx = 0; idx < 13; idx++) {
                    for (int count = 0; count < 8; count++) {
                        if ((unlockBits[idx] >> count & 1) == 1) {
                            col++;
                        }
                    }
                }
                if (col >= 100) {
                    allUnlocked = true;
                }
            }
            catch (java.lang.Exception e) {
                System.out.println("Error: initData():");
                e.printStackTrace();
            }
        }
        catch (java.lang.Exception e) {
            System.out.println("Error: initData():");
            e.printStackTrace();
        }
	}
	
    /**
     * Shows strings[9] in a blue box and re-reads credits from nCT; when credits are positive it
     * saves a 4-byte record back, otherwise it sets GS_TERMINATE_GAME so the loop in runGame ends.
     */
    public void rankUp() {
        try {
            graphics.setFont(font);
            graphics.setColor(SoftKeyCanvas.rgb(0, 0, 255));
            fillScaledRect(graphics, 30 + boardOffsetX, 70
						   + boardOffsetY, 60, 20);
            graphics.setColor(SoftKeyCanvas.rgb(255, 255, 255));
            drawScaledString(graphics, strings[9], 37 + boardOffsetX,
							 85 + boardOffsetY);
            repaint();
            serviceRepaints();
            java.io.DataInputStream dataIn = new java.io.DataInputStream(
																		 new java.io.ByteArrayInputStream(loadRecord("nCT", 4)));
            credits = dataIn.readInt();
            if (credits > 0) {
                byte[] data = new byte[4];
                java.io.DataOutputStream dos = new java.io.DataOutputStream(
																			new java.io.ByteArrayOutputStream());
                dos.writeInt(credits);
                dos.write(data, 0, 4);
                saveRecord("nCT", data);
            }
            else {
                state = GS_TERMINATE_GAME;
            }
        }
        catch (java.lang.Exception e) {
			System.out.println("Error: UpRank()");
			e.printStackTrace();
        }
	}
	
    /**
     * Decodes level mapID from map.bin into a fresh mapGrid and sets startCol, startRow and
     * targetCount. The file starts with two bytes, then 100 big-endian shorts giving each level's
     * offset, then the level records; a record is a position byte, the target count, a data length
     * and the packed tile bytes.
     */
    public void readMap(short mapID) {
        boolean debug = false;
        if (debug) {
            System.out.println("ReadMap(): " + mapID);
        }
        try {
            int col = 0;
            int row = 0;
            mapGrid = new byte[12][12];
            java.io.DataInputStream dataIn = null;
            // The offset of level n is the short at byte 2 + 2n, so level 5 reads bytes 12 and 13;
            // the record itself starts at 202 plus that offset.
            int mapIndex = mapID * 2;
            int nOffs;
            // offset table first, then the packed level data
            dataIn = new java.io.DataInputStream(getClass().getResourceAsStream("/map.bin"));
            dataIn.skip(mapIndex + 2);
            nOffs = dataIn.readShort();
            dataIn.close();
            dataIn = new java.io.DataInputStream(getClass().getResourceAsStream("/map.bin"));
            final byte NUM_LEVELS = 100;
            dataIn.skip(2 * NUM_LEVELS + 2 + nOffs);
            if (debug) {
                System.out.println("nOffs: " + nOffs);
            }
            // Position byte: low nibble row, high nibble column, so 0x5A puts the player at column
            // 5, row 10; the masks clear the sign bits of the signed byte.
            startCol = dataIn.readByte();
            targetCount = dataIn.readByte();
            byte[] newData = new byte[dataIn.readByte()];
            dataIn.read(newData);
            dataIn.close();
            dataIn = null;
            startRow = (byte) (startCol & 0xF);
            startCol = (byte) (startCol >>> 4 & 0xF);
            mapIndex = 0;
            // Cells fill row by row, 12 to a row, in the order the bytes give them.
            while (mapIndex < newData.length) {
                if (newData[mapIndex] < 0) {
					// run of one tile value, repeated (low nibble + 2) times
					int tile = (newData[mapIndex] + 128) >> 4;
					// (b + 128) >> 4 is the high nibble less 8: for 0xA3, read as -93, 35 >> 4
					// gives tile 2, and low nibble 3 gives five cells.
					int lowNibble = newData[mapIndex] & 0xF;
					for (int idx2 = 0; idx2 < lowNibble + 2; idx2++) {
						mapGrid[row][col] = (byte) tile;
						col++;
						if (col % 12 == 0) {
							row++;
							col = 0;
						}
					}
                }
                else {
					// two tiles packed into one byte
					mapGrid[row][col] = (byte) (newData[mapIndex] >> 4);
					col++;
					if (col % 12 == 0) {
						row++;
						col = 0;
					}
					// A non-negative byte gives two tiles, so 0x14 gives 1 then 4; when the first
					// of them completes row 11 the method returns and the second is not used.
					if (row == 12)
						return;
					mapGrid[row][col] = (byte) (newData[mapIndex] & 0xF);
					col++;
					if (col % 12 == 0) {
						row++;
						col = 0;
					}
                }
                mapIndex++;
            }
        }
        catch (java.lang.Exception e) {
            System.out.println("error reading map:");
            e.printStackTrace();
        }
	}
	
    /**
     * Starts or restarts the level: copies mapGrid into a new board, drops the undo snapshot,
     * places the player at the start facing down and draws the board. Tile 2 uses sprite 3, 1
     * sprite 0, 4 sprite 1 and 6 sprite 2; other values stay background.
     */
    public void prepareBoard() {
        undoAvailable = false;
        board = new byte[12][12];
        savedBoard = new byte[12][12];
        cursorCol = startCol;
        cursorRow = startRow;
        direction = 2;
        graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
        fillScaledRect(graphics, boardOffsetX, boardOffsetY, PLAYGROUND_SIZE,
					   PLAYGROUND_SIZE);
        for (int col = 0; col < 12; col++) {
            for (int row = 0; row < 12; row++) {
                board[row][col] = mapGrid[row][col];
                if (board[row][col] > 0) {
					if (board[row][col] == 2) {
						drawScaledImage(graphics, sprites[3],
										col * 10
										+ boardOffsetX, row * 10
										+ boardOffsetY);
					}
					else if (board[row][col] == 1) {
						drawScaledImage(graphics, sprites[0],
										col * 10
										+ boardOffsetX, row * 10
										+ boardOffsetY);
					}
					else if (board[row][col] == 4) {
						drawScaledImage(graphics, sprites[1],
										col * 10
										+ boardOffsetX, row * 10
										+ boardOffsetY);
					}
					else if (board[row][col] == 6) {
						drawScaledImage(graphics, sprites[2],
										col * 10
										+ boardOffsetX, row * 10
										+ boardOffsetY);
					}
                }
            }
        }
	}
	
    /**
     * Draws one step of the level intro: while animFrame is negative it shows sprite 34, otherwise
     * ring animFrame of mapGrid, meaning the top and bottom rows and the left and right columns
     * from index animFrame to 11 - animFrame.
     */
    public void drawNewLevel() {
        int col;
		
        if (animFrame < 0) {
            drawScaledImage(graphics, sprites[34],
							35 + boardOffsetX,
							55 + boardOffsetY - 10);
        }
        else {
            // reveal the board ring by ring
            graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
            graphics.fillRect(0, 0, getWidth(), boardOffsetY);
			
            graphics.setColor(0);
            graphics.drawRect(boardOffsetX - 1, boardOffsetY - 1,
							  PLAYGROUND_SIZE + 1, PLAYGROUND_SIZE + 1);
            graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
			
            // For animFrame 3 this draws rows 3 and 8 and columns 3 and 8 across indexes 3..8.
            // From animFrame 6 on the range is empty, so those steps only redraw the strip above
            // the board and the border.
            for (col = animFrame; col < 12 - animFrame; col++) {
                fillScaledRect(graphics, col * 10
							   + boardOffsetX, animFrame * 10
							   + boardOffsetY, 10, 10);
                if (mapGrid[animFrame][col] > 0) {
					if (mapGrid[animFrame][col] == 2) {
						drawScaledImage(graphics, sprites[3],
										col * 10
										+ boardOffsetX, animFrame * 10
										+ boardOffsetY);
					}
					else if (mapGrid[animFrame][col] == 1) {
						drawScaledImage(graphics, sprites[0],
										col * 10
										+ boardOffsetX, animFrame * 10
										+ boardOffsetY);
					}
					else if (mapGrid[animFrame][col] == 4) {
						drawScaledImage(graphics, sprites[1],
										col * 10
										+ boardOffsetX, animFrame * 10
										+ boardOffsetY);
					}
					else if (mapGrid[animFrame][col] == 6) {
						drawScaledImage(graphics, sprites[2],
										col * 10
										+ boardOffsetX, animFrame * 10
										+ boardOffsetY);
					}
                }
				
                fillScaledRect(graphics, col * 10
							   + boardOffsetX, (11 - animFrame) * 10
							   + boardOffsetY, 10, 10);
                if (mapGrid[11 - animFrame][col] > 0) {
					if (mapGrid[11 - animFrame][col] == 2) {
						drawScaledImage(graphics, sprites[3],
										col * 10
										+ boardOffsetX, (11 - animFrame) * 10
										+ boardOffsetY);
					}
					else if (mapGrid[11 - animFrame][col] == 1) {
						drawScaledImage(graphics, sprites[0],
										col * 10
										+ boardOffsetX, (11 - animFrame) * 10
										+ boardOffsetY);
					}
					else if (mapGrid[11 - animFrame][col] == 4) {
						drawScaledImage(graphics, sprites[1],
										col * 10
										+ boardOffsetX, (11 - animFrame) * 10
										+ boardOffsetY);
					}
					else if (mapGrid[11 - animFrame][col] == 6) {
						drawScaledImage(graphics, sprites[2],
										col * 10
										+ boardOffsetX, (11 - animFrame) * 10
										+ boardOffsetY);
					}
                }
                fillScaledRect(graphics, animFrame * 10
							   + boardOffsetX, col * 10
							   + boardOffsetY, 10, 10);
                if (mapGrid[col][animFrame] > 0) {
					if (mapGrid[col][animFrame] == 2) {
						drawScaledImage(graphics, sprites[3],
										animFrame * 10
										+ boardOffsetX, col * 10
										+ boardOffsetY);
					}
					else if (mapGrid[col][animFrame] == 1) {
						drawScaledImage(graphics, sprites[0],
										animFrame * 10
										+ boardOffsetX, col * 10
										+ boardOffsetY);
					}
					else if (mapGrid[col][animFrame] == 4) {
						drawScaledImage(graphics, sprites[1],
										animFrame * 10
										+ boardOffsetX, col * 10
										+ boardOffsetY);
					}
					else if (mapGrid[col][animFrame] == 6) {
						drawScaledImage(graphics, sprites[2],
										animFrame * 10
										+ boardOffsetX, col * 10
										+ boardOffsetY);
					}
                }
				
                fillScaledRect(graphics, (11 - animFrame) * 10
							   + boardOffsetX, col * 10
							   + boardOffsetY, 10, 10);
                if (mapGrid[col][11 - animFrame] > 0) {
					if (mapGrid[col][11 - animFrame] == 2) {
						drawScaledImage(graphics, sprites[3],
										(11 - animFrame) * 10
										+ boardOffsetX, col * 10
										+ boardOffsetY);
					}
					else if (mapGrid[col][11 - animFrame] == 1) {
						drawScaledImage(graphics, sprites[0],
										(11 - animFrame) * 10
										+ boardOffsetX, col * 10
										+ boardOffsetY);
					}
					else if (mapGrid[col][11 - animFrame] == 4) {
						drawScaledImage(graphics, sprites[1],
										(11 - animFrame) * 10
										+ boardOffsetX, col * 10
										+ boardOffsetY);
					}
					else if (mapGrid[col][11 - animFrame] == 6) {
						drawScaledImage(graphics, sprites[2],
										(11 - animFrame) * 10
										+ boardOffsetX, col * 10
										+ boardOffsetY);
					}
                }
            }
        }
        repaint();
        serviceRepaints();
	}
	
    /**
     * Repaints the whole 12 x 12 board from board with the same tile-to-sprite mapping as
     * prepareBoard and shows it; runGame calls it each frame in play, and updateGame after the
     * menu closes and after undo.
     */
    public void redrawBoard() {
        graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
        fillScaledRect(graphics, boardOffsetX, boardOffsetY, PLAYGROUND_SIZE,
					   PLAYGROUND_SIZE);
        for (int col = 0; col < 12; col++) {
            for (int row = 0; row < 12; row++) {
                if (board[row][col] > 0) {
					if (board[row][col] == 2) {
						drawScaledImage(graphics, sprites[3],
										col * 10
										+ boardOffsetX, row * 10
										+ boardOffsetY);
					}
					else if (board[row][col] == 1) {
						drawScaledImage(graphics, sprites[0],
										col * 10
										+ boardOffsetX, row * 10
										+ boardOffsetY);
					}
					else if (board[row][col] == 4) {
						drawScaledImage(graphics, sprites[1],
										col * 10
										+ boardOffsetX, row * 10
										+ boardOffsetY);
					}
					else if (board[row][col] == 6) {
						drawScaledImage(graphics, sprites[2],
										col * 10
										+ boardOffsetX, row * 10
										+ boardOffsetY);
					}
                }
            }
        }
		repaint();
        serviceRepaints();
    }
	
    /**
     * Draws either the in-game menu over the board or, when no menu is open, only the cells a move
     * can change and the player, then sets the soft keys and shows the frame.
     */
    public void drawMain() {
		int changedCount;
        try {
            graphics.setFont(font);
            if (menuOpen > 0) {
                int rowHeight;
				graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
				rowHeight = font.getHeight();
				
                final int OPTIONS = 3;
                final int ROW_TEXT_X = 22;
                final int BORDER_TEXT_Y = 5;
                final int ROW_ARROW_X = 7;
                final int BORDER_CURSOR_Y = 5;
                final int MENU_WIDTH = 96;
                // The menu fits three text rows plus 5-pixel borders, for example 2 * 5 + 3 * 14 =
                // 52 with a 14-pixel font, and is centered on the screen.
                final int MENU_HEIGHT = BORDER_TEXT_Y * 2 + OPTIONS * rowHeight;
				
				int startY = screenHeight / 2 - MENU_HEIGHT / 2;
				int startX = screenWidth / 2 - MENU_WIDTH / 2;
				
				
				graphics.fillRect(startX, startY, MENU_WIDTH, MENU_HEIGHT);
				
				graphics.setColor(SoftKeyCanvas.rgb(255, 0, 0));
				// The blinking arrow uses sprites 5..12 and sits at text row menuSelection - 1.
				graphics.drawImage(sprites[5 + blinkFrame],
								   startX + ROW_ARROW_X,
								   startY + BORDER_CURSOR_Y + menuSelection * rowHeight
								   - rowHeight,
								   Graphics.TOP | Graphics.LEFT);
				// blinkFrame steps every 4 calls and wraps from 8 to 0.
				blinkTimer++;
				if (blinkTimer == 4) {
                    blinkFrame++;
                    blinkTimer = 0;
				}
				if (blinkFrame == 8) {
                    blinkFrame = 0;
				}
				graphics.setColor(SoftKeyCanvas.rgb(255, 255, 255));
				
				graphics.drawRect(startX, startY, MENU_WIDTH,
								  MENU_HEIGHT);
				
				graphics.drawString(texts.getValueAt("strings", 1),
									startX + ROW_TEXT_X, startY
									+ BORDER_TEXT_Y, Graphics.TOP
									| Graphics.LEFT);
				graphics.drawString(texts.getValueAt("strings", 2),
									startX + ROW_TEXT_X, startY
									+ BORDER_TEXT_Y + rowHeight,
									Graphics.TOP | Graphics.LEFT);
				graphics.drawString(texts.getValueAt("strings", 3),
									startX + ROW_TEXT_X, startY
									+ BORDER_TEXT_Y + 2 * rowHeight,
									Graphics.TOP | Graphics.LEFT);
				setSoftKeyLabel(softKeyLeft, texts.getValueAt("strings", 14));
				setSoftKeyLabel(softKeyRight, texts.getValueAt("strings", 5));
            }
            else {
                // cells that may have changed: player, previous cell and pushed block
                int changedCells[][] = new int[3][2];
                // Repaint list: the player's cell, the neighbor behind the facing direction, and
                // after a push the cell ahead where the block landed. Moving up (0) from row 5 to
                // 4 repaints row 4, old row 5 and the block at row 3; after a blocked move the
                // extra cell is repainted unchanged.
                changedCells[0][0] = cursorCol;
                changedCells[0][1] = cursorRow;
				
                switch (direction) {
					case 0: {
						changedCells[1][0] = cursorCol;
						changedCells[1][1] = cursorRow + 1;
						if (pushed) {
							changedCells[2][0] = cursorCol;
							changedCells[2][1] = cursorRow - 1;
						}
						break;
                    }
						
					case 1: {
						changedCells[1][0] = cursorCol - 1;
						changedCells[1][1] = cursorRow;
						if (pushed) {
							changedCells[2][0] = cursorCol + 1;
							changedCells[2][1] = cursorRow;
						}
						break;
                    }
					case 2: {
						changedCells[1][0] = cursorCol;
						changedCells[1][1] = cursorRow - 1;
						if (pushed) {
							changedCells[2][0] = cursorCol;
							changedCells[2][1] = cursorRow + 1;
						}
						break;
                    }
						
					case 3: {
						changedCells[1][0] = cursorCol + 1;
						changedCells[1][1] = cursorRow;
						if (pushed) {
							changedCells[2][0] = cursorCol - 1;
							changedCells[2][1] = cursorRow;
						}
						break;
                    }
                }
                
                graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
                
                changedCount = 2;
                if (pushed) {
                    changedCount = 3;
				}
				
                for (int idx = 0; idx < changedCount; idx++) {
					// Cells outside 0..11 are skipped; this happens at the board edge.
					if (changedCells[idx][1] < 0 || changedCells[idx][0] < 0 || changedCells[idx][1] >= 12
						|| changedCells[idx][0] >= 12) {
					}
                    else if (board[changedCells[idx][1]][changedCells[idx][0]] == 0) {
						fillScaledRect(graphics, changedCells[idx][0] * 10
									   + boardOffsetX, changedCells[idx][1] * 10
									   + boardOffsetY, 10, 10);
					}
                    else if (board[changedCells[idx][1]][changedCells[idx][0]] == 2) {
						drawScaledImage(graphics, sprites[3],
										changedCells[idx][0] * 10
										+ boardOffsetX, changedCells[idx][1] * 10
										+ boardOffsetY);
					}
                    else if (board[changedCells[idx][1]][changedCells[idx][0]] == 1) {
						drawScaledImage(graphics, sprites[0],
										changedCells[idx][0] * 10
										+ boardOffsetX, changedCells[idx][1] * 10
										+ boardOffsetY);
					}
                    else if (board[changedCells[idx][1]][changedCells[idx][0]] == 4) {
						drawScaledImage(graphics, sprites[1],
										changedCells[idx][0] * 10
										+ boardOffsetX, changedCells[idx][1] * 10
										+ boardOffsetY);
					}
                    else if (board[changedCells[idx][1]][changedCells[idx][0]] == 6) {
						drawScaledImage(graphics, sprites[2],
										changedCells[idx][0] * 10
										+ boardOffsetX, changedCells[idx][1] * 10
										+ boardOffsetY);
					}
				}
				// The player is drawn last so it covers the tile of its cell.
				drawScaledImage(graphics,
								sprites[5 + direction + 4 * pushFlag],
								cursorCol * 10 + boardOffsetX,
								cursorRow * 10 + boardOffsetY);
				
				// While an undo exists the labels are set only once per level, because showHint is
				// set back only in level select; without undo the right label is cleared on each
				// frame.
				if (undoAvailable) {
                    if (showHint) {
                        setSoftKeyLabel(softKeyLeft, strings[6]);
                        setSoftKeyLabel(softKeyRight, strings[7]);
                        showHint = false;
                    }
				}
				else {
                    setSoftKeyLabel(softKeyLeft, strings[6]);
                    setSoftKeyLabel(softKeyRight, null);
				}
            }
            redraw = false;
            repaint();
            serviceRepaints();
        }
        catch (java.lang.Exception e) {
            System.out.println("Error: DrawMain()");
            e.printStackTrace();
        }
	}
	
    /**
     * Adds the key to the sequence on top of the superclass key handling; only #, 5, 6 and * can
     * keep a prefix alive.
     */
    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        cheatInput += keyCode == Canvas.KEY_POUND ? "#"
        : keyCode == Canvas.KEY_NUM5 ? "5" : keyCode == Canvas.KEY_NUM6 ? "6"
        : keyCode == Canvas.KEY_STAR ? "*" : "f";
        // Pressing #, 5, 6, * in a row opens the menu flag and jumps to GS_SOLVED, which
        // records selectedLevel as solved. Any prefix of that sequence is kept, and any other key
        // maps to "f" and clears it.
        if (cheatInput.equals("#56*")) {
            System.out.println("Cheat Mode");
            menuOpen = 1;
            state = GS_SOLVED;
        }
        else if (cheatInput.equals("") || cheatInput.equals("#")
				 || cheatInput.equals("#5") || cheatInput.equals("#56")) {
        }
        else {
			cheatInput = "";
        }
	}
	
    /**
     * Runs once per loop pass: reads newly pressed keys, paces the loop, sets timerFlag when
     * frameDelay has elapsed, then applies input and timers for the current state.
     */
    public void updateGame() {
        try {
            // While hidden, stops the sound and ignores input without touching previousKeyState.
            if (hidden) {
                if (soundPlayer != null) {
                    soundPlayer.stopAll();
                }
                return;
            }
            boolean debug = false;
            int keyState = pollKeys();
            int pressedkey = (keyState ^ previousKeyState) & keyState;
            previousKeyState = keyState;
            boolean timerFlag = false;
	
            pushed = false;
            // Each key counts when either of its two mask bits is among the newly pressed ones.
            boolean bKeySoft1 = isKeyPressed(pressedkey, 67108864, 67108864);
            boolean bKeySoft2 = isKeyPressed(pressedkey, 33554432, 33554432);
            boolean bKeyEnter = isKeyPressed(pressedkey, 1048576, 32);
            boolean bKeyLeft = isKeyPressed(pressedkey, 65536, 16);
            boolean bKeyRight = isKeyPressed(pressedkey, 262144, 64);
            boolean bKeyUp = isKeyPressed(pressedkey, 131072, 4);
            boolean bKeyDown = isKeyPressed(pressedkey, 524288, 256);
			
            // If less than 40 ms have passed since lastFrameTime, the thread sleeps the rest;
            // Math.abs also treats a clock that went back by under 40 ms as recent. lastFrameTime
            // moves only on a tick, so passes are slowed only within 40 ms of the last tick.
            currentTime = java.lang.System.currentTimeMillis();
            try{
				long tmp = currentTime - lastFrameTime;
				
				if (Math.abs(tmp) < 40){
					java.lang.Thread.sleep(40 - Math.abs(tmp));
				}
            }
            catch (java.lang.Exception e) {
				System.out.println("Error: GameMain()");
				e.printStackTrace();
            }
			
            currentTime = java.lang.System.currentTimeMillis();
            // With frameDelay 500 and 520 ms since the last tick, this pass ticks and restarts the
            // count from now.
            if (currentTime - lastFrameTime >= frameDelay) {
                timerFlag = true;
                lastFrameTime = currentTime;
            }
            if (debug) {
                if (bKeySoft1) {
                    System.out.println("bKeySoft1: " + bKeySoft1);
				}
                if (bKeySoft2) {
                    System.out.println("bKeySoft2: " + bKeySoft2);
				}
                if (bKeyEnter) {
                    System.out.println("bKeyEnter: " + bKeyEnter);
                }
                if (bKeyLeft) {
                    System.out.println("bKeyLeft: " + bKeyLeft);
                }
                if (bKeyRight) {
                    System.out.println("bKeyRight: " + bKeyRight);
                }
                if (bKeyUp) {
                    System.out.println("bKeyUp: " + bKeyUp);
                }
                if (bKeyDown) {
                    System.out.println("bKeyDown: " + bKeyDown);
                }
            }
            switch (state) {
				case GS_TITLE: {
					// Keeps the music going on the title screen when sound is on, and stops it
					// otherwise.
					if (soundPlayer != null && !hidden){
						if (soundOn){
							soundPlayer.playIfIdle(0, 0);
                        }
						else {
							soundPlayer.stopAll();
                        }
					}
					// Confirm is Enter or the left soft key on any page, or Up on the language and
					// sound pages.
					if (bKeyEnter || bKeySoft1
						|| menuPage == 1 && bKeyUp
						|| menuPage == 2 && bKeyUp) {
						if (menuPage == 0) {
							// Main item 0 opens the level picker at cell 0, item 4 ends the game,
							// and items 1..3 open the page with that number; the language page
							// starts on the current language and the help page at the top.
							if (menuCursor == 0) {
								cursorRow = 0;
								cursorCol = 0;
								redraw = true;
								// Go to Level Select Screen
								state = GS_LEVEL_SELECT;
							}
							else if (menuCursor == 4) {
								state = GS_TERMINATE_GAME;
							}
							else {
								menuPage = menuCursor;
								if (menuPage == 3) {
									helpScroll = 0;
								}
								if (menuPage == 1) {
									menuCursor = languageIndex;
								}
							}
						}
						else if (menuPage == 1) {
							// Applies the picked language with a progress bar and returns to the
							// main menu at item 0.
							languageIndex = menuCursor;
							repaint();
							serviceRepaints();
							changeLanguage(languageIndex,true);
							repaint();
							serviceRepaints();
							setSoftKeyLabel(softKeyRight, texts
											.getValueAt("strings", 14));
							
							menuPage = 0;
							menuCursor = 0;
						}
						else if (menuPage == 2) {
							menuPage = 0;
							menuCursor = 0;
						}
						
						else if (menuPage == 3) {
							menuPage = 0;
							menuCursor = 0;
						}
					}
					else if (bKeySoft1 && credits < 1 && allUnlocked) {
						redraw = true;
						rankUp();
					}
					else if (bKeyLeft) {
						// Left moves the cursor back with wraparound on the main and language
						// pages; on the sound page it toggles sound and saves 0 for on or 1 for
						// off.
						menuCursor--;
						if (menuCursor < 0) {
							if (menuPage == 0) {
								menuCursor = menuItems.length - 1;
							}
							else if (menuPage == 1) {
								menuCursor = languageCount - 1;
							}
						}
						if (menuPage == 2) {
							soundOn = !soundOn;
							if (soundOn) {
								saveSetting(0, soundStore);
							}
							else {
								saveSetting(1, soundStore);
							}
							menuCursor = 0;
						}
					}
					else if (bKeyRight) {
						// Right moves forward with the same wrapping, and on the sound page
						// toggles sound as Left does.
						menuCursor++;
						if (menuCursor > menuItems.length - 1 && menuPage == 0
							|| menuCursor > languageCount - 1
							&& menuPage == 1) {
							menuCursor = 0;
						}
						else if (menuPage == 2) {
							soundOn = !soundOn;
							if (soundOn) {
								saveSetting(0, soundStore);
							}
							else {
								saveSetting(1, soundStore);
							}
							menuCursor = 0;
						}
					}
					
					else if (bKeyUp && menuPage == 3) {
						int fh = font.getHeight();
						if (helpScroll < 0) {
							helpScroll += fh;
						}
						clearKeyState();
					}
					
					else if (bKeyDown && menuPage == 3) {
						int fh = font.getHeight();
						if (Math.abs(helpScroll) < (helpLines.length * fh)
							- (5 * fh)) {
							helpScroll -= fh;
						}
						clearKeyState();
					}
					break;
                }
                    
				case GS_LEVEL_SELECT: {
					// Re-arms the undo hint for the next level and keeps or stops the music as on
					// the title screen.
					showHint = true;
					if (soundPlayer != null) {
						if (soundOn && !hidden){
							soundPlayer.playIfIdle(0, 0);
                        }
						else{
							soundPlayer.stopAll();
                        }
					}
					// The right soft key returns to the title; arrows move the cursor, and the
					// checks below wrap it within 0..9.
					if (bKeySoft2) {
						redraw = true;
						state = GS_TITLE;
					}
					else if (bKeyLeft) {
						redraw = true;
						cursorCol--;
					}
					else if (bKeyRight) {
						redraw = true;
						cursorCol++;
					}
					else if (bKeyUp) {
						redraw = true;
						cursorRow--;
					}
					else if (bKeyDown) {
						redraw = true;
						cursorRow++;
					}
					else if (bKeyEnter || bKeySoft1) {
						menuOpen = 0;
						// Enter picks level cursorCol + cursorRow * 10, so column 7, row 3 is
						// level 37, decodes it and starts the intro with animFrame -5 and 10 ms
						// ticks.
						selectedLevel = (short) (cursorCol + cursorRow * 10);
						readMap(selectedLevel);
						// Load Level
						state = GS_NEW_LEVEL;
						animFrame = -5;
						frameDelay = 10;
						redraw = true;
					}
					if (cursorCol < 0) {
						cursorCol = 9;
					}
					else if (cursorCol > 9) {
						cursorCol = 0;
					}
					if (cursorRow < 0) {
						cursorRow = 9;
					}
					else if (cursorRow > 9) {
						cursorRow = 0;
					}
					break;
                    
                }
                    
				case GS_PLAY: {
					// With the menu open the music stops and the keys drive the menu instead of
					// the player.
					if (menuOpen > 0) {
						soundPlayer.stopAll();
						if (bKeySoft2) {
							menuOpen = 0;
							redraw = true;
							redrawBoard();
							if (soundOn){
								soundPlayer.playIfIdle(0, 0);
							}
						}
						
						else if (bKeyUp) {
							// Up and Down cycle menuSelection through 1..3 with wraparound.
							menuSelection--;
							if (menuSelection < 1) {
								menuSelection = 3;
							}
							redraw = true;
						}
						else if (bKeyDown) {
							menuSelection++;
							if (menuSelection > 3) {
								menuSelection = 1;
							}
							redraw = true;
						}
						
						else if (bKeyEnter || bKeySoft1) {
							redraw = true;
							menuOpen = 0;
							
							if (menuSelection == 0) {
								menuOpen = 0;
								redraw = true;
								redrawBoard();
								if (soundOn){
									soundPlayer.playIfIdle(0, 0);
                                }
							}
							else if (menuSelection == 3) {
								// Row 3 returns to the title, row 2 to the picker at the current
								// level's cell, and any other row restarts the level through
								// prepareBoard.
								state = GS_TITLE;
								if (soundOn){
									soundPlayer.playIfIdle(0, 0);
                                }
							}
							else if (menuSelection == 2) {
								cursorCol = selectedLevel % 10;
								cursorRow = selectedLevel / 10;
								state = GS_LEVEL_SELECT;
								if (soundOn){
									soundPlayer.playIfIdle(0, 0);
                                }
							}
							else {
								prepareBoard();
								if (soundOn){
									soundPlayer.playIfIdle(0, 0);
                                }
							}
						}
					}
					else {
						// pushFlag is cleared on every pass and set again below only after a push.
						pushFlag = 0;
						
						if (bKeySoft1) {
							menuSelection = 1;
							menuOpen = 1;
							redraw = true;
						}
						else if (bKeySoft2 && undoAvailable) {
							// Undo copies the snapshot back and restores the player; undoAvailable
							// drops, so a second undo waits for the next push.
							for (int col = 0; col < 12; col++) {
								for (int row = 0; row < 12; row++) {
									board[row][col] = savedBoard[row][col];
								}
							}
							cursorCol = savedCol;
							cursorRow = savedRow;
							direction = savedDirection;
							undoAvailable = false;
							redrawBoard();
						}
						// Player move left
						else if (bKeyLeft) {
							redraw = true;
							if (cursorCol > 0) {
								// A neighbor with bit 4 holds a block, which moves only when a
								// cell exists beyond it that has neither bit 1 nor bit 4, so only
								// 0 and 2 accept it. After saving for undo, the new cell gains 4
								// (0 to 4, or 2 to 6) and the old one loses 4. A player at column
								// 5 with 4 at column 4 and 2 at column 3 ends at column 4, with 6
								// at column 3.
								if ((board[cursorRow][cursorCol - 1] & 4) ==
									4) {
									// push the block if the cell behind it is free
									if (board[cursorRow][cursorCol - 1] > 1
										&& cursorCol > 1
										&& (board[cursorRow][cursorCol - 2] &
											5) == 0) {
										for (int col = 0; col < 12; col++) {
											for (int row = 0; row < 12; row++) {
												savedBoard[row][col] = board[row][col];
											}
										}
										savedCol = cursorCol;
										savedRow = cursorRow;
										savedDirection = direction;
										board[cursorRow][cursorCol - 2] += 4;
										board[cursorRow][cursorCol - 1] -= 4;
										undoAvailable = true;
										pushed = true;
										cursorCol--;
									}
								}
								// If there is no wall on the left side
								else if (board[cursorRow][cursorCol - 1] != 1) {
									// Any neighbor that is neither a block nor a wall (1) can be
									// walked on, including a 2.
									cursorCol--;
								}
								}
							// The facing is set even when the move was blocked.
							direction = 3;
						}
						// Player move right
						else if (bKeyRight) {
							redraw = true;
							// Right, up and down follow the left rules with mirrored indexes; the
							// bounds 10 and 1 keep the cell beyond the block inside the board.
							if (cursorCol < 11) {
								if ((board[cursorRow][cursorCol + 1] & 4) ==
									4) {
									if (board[cursorRow][cursorCol + 1] > 1
										&& cursorCol < 10
										&& (board[cursorRow][cursorCol + 2] &
											5) == 0) {
										for (int col = 0; col < 12; col++) {
											for (int row = 0; row < 12; row++) {
												savedBoard[row][col] = board[row][col];
											}
										}
										savedCol = cursorCol;
										savedRow = cursorRow;
										savedDirection = direction;
                                        
										board[cursorRow][cursorCol + 2] += 4;
										board[cursorRow][cursorCol + 1] -= 4;
										undoAvailable = true;
										pushed = true;
										cursorCol++;
									}
								}
								// If there is no wall on the right side
								else if (board[cursorRow][cursorCol + 1] != 1) {
									cursorCol++;
								}
								}
							direction = 1;
						}
						// player move up
						else if (bKeyUp) {
							redraw = true;
							if (cursorRow > 0) {
								if ((board[cursorRow - 1][cursorCol] & 4) ==
									4) {
									if (board[cursorRow - 1][cursorCol] > 1
										&& cursorRow > 1
										&& (board[cursorRow - 2][cursorCol] &
											5) == 0) {
										for (int col = 0; col < 12; col++) {
											for (int row = 0; row < 12; row++) {
												savedBoard[row][col] = board[row][col];
											}
										}
										savedCol = cursorCol;
										savedRow = cursorRow;
										savedDirection = direction;
										board[cursorRow - 2][cursorCol] += 4;
										board[cursorRow - 1][cursorCol] -= 4;
										undoAvailable = true;
										pushed = true;
										cursorRow--;
									}
								}
								// If there is no wall on the upper side
								else if (board[cursorRow - 1][cursorCol] != 1) {
									cursorRow--;
								}
								}
							direction = 0;
						}
						// player move down
						else if (bKeyDown) {
							redraw = true;
							if (cursorRow < 11) {
								if ((board[cursorRow + 1][cursorCol] & 4) ==
									4) {
									if (board[cursorRow + 1][cursorCol] > 1
										&& cursorRow < 10
										&& (board[cursorRow + 2][cursorCol] &
											5) == 0) {
										for (int col = 0; col < 12; col++) {
											for (int row = 0; row < 12; row++) {
												savedBoard[row][col] = board[row][col];
											}
										}
										savedCol = cursorCol;
										savedRow = cursorRow;
										savedDirection = direction;
										board[cursorRow + 2][cursorCol] += 4;
										board[cursorRow + 1][cursorCol] -= 4;
										undoAvailable = true;
										pushed = true;
										cursorRow++;
									}
								}
								// If there is no wall on the lower side
								else if (board[cursorRow + 1][cursorCol] != 1) {
									cursorRow++;
								}
								}
							direction = 2;
						}
							}
					// After a push, counts cells holding 6; when that equals targetCount the level
					// switches to GS_SOLVED with 500 ms ticks counted from now.
					if (pushed) {
						pushFlag = 1;
						int placedCount = 0;
						for (int col = 0; col < 12; col++) {
							for (int row = 0; row < 12; row++) {
								if (board[row][col] == 6) {
									placedCount++;
								}
							}
						}
						
						if (targetCount == placedCount) {
							lastFrameTime = java.lang.System
							.currentTimeMillis();
							state = GS_SOLVED;
							frameDelay = 500;
						}
					}
					break;
                        }
                        
				case GS_SOLVED: {
					// Runs only on ticks. On the first, no cell is 7 or above, so solved stays
					// false and the loop below turns each 6 into 7 with short rays of 8 and 9. On
					// the next tick those cells are cleared, solved becomes true and sprite 4 is
					// drawn at the player. The tick after that takes the else branch, which
					// records the level.
					if (timerFlag) {
						setSoftKeyLabel(softKeyLeft, null);
						setSoftKeyLabel(softKeyRight, null);
						graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
						if (menuOpen < 1 && !solved) {
							for (int col = 0; col < 12; col++) {
								for (int row = 0; row < 12; row++) {
									if (board[row][col] >= 7) {
										fillScaledRect(graphics, col
													   * 10 + boardOffsetX, row
													   * 10 + boardOffsetY, 10,
													   10);
										solved = true;
									}
								}
							}
							if (solved) {
								drawScaledImage(graphics, sprites[4],
												cursorCol * 10
												+ boardOffsetX, cursorRow * 10
												+ boardOffsetY);
							}
							// spread from every placed block along its row (8) and its column (9)
							for (int col = 0; col < 12; col++) {
								for (int row = 0; row < 12; row++) {
									// Each placed block becomes 7 and sends rays right, left, down
									// and up. Free cells, those with (v & 5) == 0 such as 0, 2 and
									// 8, become 8 in a row ray or 9 in a column ray, and a ray
									// stops on its second free cell; in a row ray a 9 becomes 7
									// and the ray continues, and other values stop it. From column
									// 4 over empty cells, column 5 becomes 8 with sprite 25 and
									// column 6 becomes 8 with sprite 26.
									if (board[row][col] == 6) {
										drawScaledImage(graphics, sprites[23],
														col * 10
														+ boardOffsetX, row * 10
														+ boardOffsetY);
										board[row][col] = 7;
										int lenRight = 0;
										for (int idx = col + 1; idx < 12; idx++) {
											if ((board[row][idx] & 5) == 0) {
												board[row][idx] = 8;
												if (lenRight > 0) {
													drawScaledImage(graphics,
																	sprites[26],
																	idx * 10
																	+ boardOffsetX,
																	row * 10
																	+ boardOffsetY);
													break;
												}
												else {
													drawScaledImage(graphics,
																	sprites[25],
																	idx * 10
																	+ boardOffsetX,
																	row * 10
																	+ boardOffsetY);
												}
											}
											else if (board[row][idx] == 9) {
												drawScaledImage(graphics,
																sprites[23],
																idx * 10
																+ boardOffsetX,
																row * 10
																+ boardOffsetY);
												board[row][idx] = 7;
											}
											else if (board[row][idx] != 8) {
												break;
											}
											lenRight++;
										}
										int lenLeft = 0;
										for (int idx = col - 1; idx >= 0; idx--) {
											if ((board[row][idx] & 5) == 0) {
												board[row][idx] = 8;
												if (lenLeft > 0) {
													drawScaledImage(graphics,
																	sprites[24],
																	idx * 10
																	+ boardOffsetX,
																	row * 10
																	+ boardOffsetY);
													break;
												}
												else {
													drawScaledImage(graphics,
																	sprites[25],
																	idx * 10
																	+ boardOffsetX,
																	row * 10
																	+ boardOffsetY);
												}
											}
											else if (board[row][idx] == 9) {
												drawScaledImage(graphics,
																sprites[23],
																idx * 10
																+ boardOffsetX,
																row * 10
																+ boardOffsetY);
												board[row][idx] = 7;
											}
											else if (board[row][idx] != 8) {
												break;
											}
											lenLeft++;
										}
										int lenDown = 0;
										for (int idx = row + 1; idx < 12; idx++) {
											if ((board[idx][col] & 5) == 0) {
												board[idx][col] = 9;
												if (lenDown > 0) {
													drawScaledImage(graphics,
																	sprites[29],
																	col * 10
																	+ boardOffsetX,
																	idx * 10
																	+ boardOffsetY);
													break;
												}
												else {
													drawScaledImage(graphics,
																	sprites[28],
																	col * 10
																	+ boardOffsetX,
																	idx * 10
																	+ boardOffsetY);
												}
											}
											else if (board[idx][col] == 8) {
												
												drawScaledImage(graphics,
																sprites[23],
																col * 10
																+ boardOffsetX,
																idx * 10
																+ boardOffsetY);
												board[idx][col] = 7;
											}
											else if (board[idx][col] != 9) {
												break;
											}
											lenDown++;
										}
										int lenUp = 0;
										for (int idx = row - 1; idx >= 0; idx--) {
											if ((board[idx][col] & 5) == 0) {
												board[idx][col] = 9;
												if (lenUp > 0) {
													drawScaledImage(graphics,
																	sprites[27],
																	col * 10
																	+ boardOffsetX,
																	idx * 10
																	+ boardOffsetY);
													break;
												}
												else {
													drawScaledImage(graphics,
																	sprites[28],
																	col * 10
																	+ boardOffsetX,
																	idx * 10
																	+ boardOffsetY);
												}
											}
											else if (board[idx][col] == 8) {
												
												drawScaledImage(graphics,
																sprites[23],
																col * 10
																+ boardOffsetX,
																idx * 10
																+ boardOffsetY);
												board[idx][col] = 7;
											}
											else if (board[idx][col] != 9) {
												break;
											}
											lenUp++;
										}
									}
								}
							}
						}
						else {
							// Records the level in the Data record and unlockBits, clears the
							// player cell and a 60 x 50 area, plays six frames at 200 ms, reveals
							// sprite 30 in eight widening steps of 80 ms and holds it 2 s. This
							// blocks the loop for about 6 * 200 + 300 + 8 * 80 + 2000 = 4140 ms,
							// then returns to the picker.
							saveUnlock(selectedLevel);
							graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
							fillScaledRect(graphics, cursorCol * 10
										   + boardOffsetX, cursorRow * 10
										   + boardOffsetY, 10, 10);
							graphics.fillRect(boardOffsetX + 30, boardOffsetY
											  + 30, 60, 50);
							graphics.setColor(0xFFFFFF);
							repaint();
							serviceRepaints();
							
							int[] celebrationFrames = new int[] { 34, 35, 36, 37, 36, 34 };
							for (int idx = 0; idx < celebrationFrames.length; idx++) {
								graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
								graphics.fillRect(boardOffsetX + 30, boardOffsetY
												  + 30, 60, 50);
								graphics.setColor(0xFFFFFF);
								graphics.drawImage(sprites[celebrationFrames[idx]],
												   getWidth() / 2
												   - sprites[34].getWidth()/2,
												   boardOffsetY + sprites[celebrationFrames[idx]].getHeight() / 2
												   + 8,
												   Graphics.TOP | Graphics.LEFT);
								
								repaint();
								serviceRepaints();
								java.lang.Thread.sleep(200);
							}
							java.lang.Thread.sleep(300);
							
							// reveal the image from left to right in eight steps
							int frameWidth = sprites[30].getWidth() / 8;
							// Each step widens the visible part by one eighth of sprite 30's
							// width: for a 96-pixel image the widths are 12, 24 and so on up to
							// 96.
							for (int i = 0; i < 8; i++) {
								drawImageClipped(graphics, sprites[30],
												 screenWidth / 2
												 - sprites[30].getWidth()/2,
												 screenHeight / 2
												 - sprites[30].getHeight()/2,
												 0, 0, frameWidth
												 + frameWidth * i, sprites[30].getHeight());
								repaint();
								serviceRepaints();
								java.lang.Thread.sleep(80);
							}
							repaint();
							serviceRepaints();
							java.lang.Thread.sleep(2000);
							graphics.setColor(SoftKeyCanvas.rgb(36, 182, 85));
							graphics.fillRect(0, 0, screenWidth, screenHeight);
							repaint();
							serviceRepaints();
							animFrame = -12;
							state = GS_LEVEL_SELECT;
							redraw = true;
							// The picker cursor returns to the solved level, and solved is cleared
							// for the next level.
							cursorCol = selectedLevel % 10;
							cursorRow = selectedLevel / 10;
							solved = false;
						}}
					break;
                            }
                            
				case GS_UNKNOWN: {
					// GS_UNKNOWN waits for Enter and returns to the picker.
					if (bKeyEnter) {
						state = GS_LEVEL_SELECT;
						redraw = true;
					}
					break;
                                }
                                
				case GS_GAME_OVER: {
                                                       // State 5 moves animFrame through 0..3 on 250 ms
                                                       // ticks, each redrawn by drawEnd, until Enter
                                                       // returns to the picker.
                                                       frameDelay = 250;
                                                       if (timerFlag) {
                                                           animFrame++;
                                                           if (animFrame > 3) {
                                                               animFrame = 0;
                                                           }
                                                           redraw = true;
                                                       }
                                                       if (bKeyEnter) {
                                                           state = GS_LEVEL_SELECT;
                                                           redraw = true;
                                                       }
                                                       break;
                                }
                                
				case GS_NEW_LEVEL: {
					if (timerFlag) {
						// animFrame rises by one per tick from -5, so the intro shows sprite 34
						// for 5 ticks and then rings 0..11; with frameDelay 10 the 40 ms pacing
						// sets the tick rate, about 17 * 40 = 680 ms in all.
						animFrame++;
						// After frame 11, board is copied from mapGrid and play starts in
						// GS_PLAY.
						if (animFrame > 11) {
							animFrame = 0;
							prepareBoard();
							state = GS_PLAY;
						}
						redraw = true;
					}
					break;
				}
				default:
					break;
					}
	        }
        catch (java.lang.Exception e) {
			System.out.println("Eror: GameMain():");
			e.printStackTrace();
        }
	}
	
    /**
     * Clears the screen, redraws the title image, and draws a progress outline and bar with the
     * text centered near the bottom; values above 100 are clamped.
     */
    public void drawProgressBar(Graphics g, String text, int loadProgress) {
        try {
            if (loadProgress > 100) {
                loadProgress = 100;
            }
            g.setColor(SoftKeyCanvas.rgb(36, 182, 85));
            fillScaledRect(g, 0, 0, screenWidth, screenHeight);
            if (titleImage != null) {
                g.drawImage(titleImage,
                            screenWidth / 2 - titleImage.getWidth() / 2,
                            screenHeight / 2 - titleImage.getHeight() / 2,
                            Graphics.VCENTER | Graphics.LEFT);
            }
            
            int drawY = 25;
            
            g.setColor(SoftKeyCanvas.rgb(255, 255, 255));
            
            // The outline is 120 / 12 * 10 + 1 = 101 pixels wide; the fill starts one pixel inside
            // and is loadProgress pixels wide, so 100 percent fills it exactly.
            int rw = (PuzzleGame.PLAYGROUND_SIZE / 12) * 10 + 1;
            int rh = 8;
            drawScaledRect(g, 9 + boardOffsetX, 50
						   + boardOffsetY + drawY, rw, rh);
            g.setColor(0xFFFFFF);
            
            fillScaledRect(g, 10 + boardOffsetX, 51
						   + boardOffsetY + drawY, loadProgress, rh - 1);
            
            g.setColor(SoftKeyCanvas.rgb(255, 255, 255));
            g.drawString(text, (screenWidth - stringWidth(font, text)) / 2,
						 screenHeight - 20, Graphics.BASELINE | Graphics.LEFT);
            repaint();
            serviceRepaints();
        }
        catch (java.lang.Exception e) {
            System.out.println("Error: DrawBar()");
            e.printStackTrace();
        }
    }
    
    /**
     * True when keyState has a bit of either mask; passing the same mask twice tests one set of
     * bits.
     */
    public boolean isKeyPressed(int keyState, int mask, int altMask) {
        if ((keyState & mask) == 0 && (keyState & altMask) == 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns exactly rsSize bytes from record 1 of the named store, creating the store if needed.
     * A store with no records gives rsSize zero bytes and a longer record is cut to its first
     * rsSize bytes; a shorter or unreadable record makes the read fail, and the method returns
     * null.
     */
    public byte[] loadRecord(String rsName, int rsSize) {
        javax.microedition.rms.RecordStore rs = null;
        java.io.DataInputStream dis = null;
        int numRecords = 0;
        
        int rsId = 1;
        byte[] data = null;
        try {
            try {
                rs = javax.microedition.rms.RecordStore.openRecordStore(rsName, true);
            }
            catch (java.lang.Exception e) {
            }
            try {
                numRecords = rs.getNumRecords();
            }
            catch (java.lang.Exception e) {
            }
            if (numRecords == 0) {
                data = new byte[rsSize];
                for(int i = 0; i < rsSize; i++){
                    data[i] = 0;
                }
            }
            else {
                try {
                    data = rs.getRecord(rsId);
                }
                catch (java.lang.Exception e) {
                }
                dis = new java.io.DataInputStream(
										   new java.io.ByteArrayInputStream(data));
                byte[] inbuf = new byte[rsSize];
                dis.readFully(inbuf, 0, inbuf.length);
                data = inbuf;
                dis.close();
            }
            try {
                rs.closeRecordStore();
            }
            catch (java.lang.Exception e) {
            }
            rs = null;
        }
        catch (java.lang.Exception e) {
            System.out.println("Error: load()");
            e.printStackTrace();
            data = null;
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            }
            catch (java.lang.Exception e2) {
                System.out.println("Error: load()");
                e.printStackTrace();
            }
        }
        return data;
    }
	
    /**
     * Writes data as record 1 of the named store, adding it when setRecord fails, then closes the
     * store and asks for garbage collection; a failing addRecord is ignored.
     */
    public void saveRecord(String rsName, byte[] data) {
        javax.microedition.rms.RecordStore rs = null;
        try {
            rs = javax.microedition.rms.RecordStore.openRecordStore(rsName, true);
            int rsId = 1;
            try {
                rs.setRecord(rsId, data, 0, data.length);
            }
            catch (java.lang.Exception e) {
                try {
                    rs.addRecord(data, 0, data.length);
                }
                catch (java.lang.Exception e2) {
                }
            }
            rs.closeRecordStore();
            rs = null;
            try {
                System.gc();
                java.lang.Thread.sleep(10);
            }
            catch (java.lang.Exception e) {
            }
        }
        catch (java.lang.Exception e) {
            e.printStackTrace();
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            }
            catch (java.lang.Exception e2) {
                System.out.println("Error: save()");
                e2.printStackTrace();
            }
        }
	}
    
    /**
     * Marks a level solved: level 37 gives byte 4 and mask 1 << 5 = 0x20. The bytes are read again
     * from the Data record, saved with the bit set, and the changed byte is copied into unlockBits
     * before the set bits are recounted for allUnlocked.
     */
    public void saveUnlock(short selectedLevel) {
        try {
            byte[] data;
            int level = selectedLevel;
            int byteLevel = level / 8;
            data = loadRecord("Data", 13);
            System.out.println("Data loaded");
            byte b = (byte) (data[byteLevel] | 1 << level % 8);

            data[byteLevel] = b;
            try{
                saveRecord("Data", data);
                System.out.println("Data saved");
            }
            catch(java.lang.Exception e){
            }
            unlockBits[byteLevel] = b;
            int count = 0;
            for (int idx = 0; idx < 13; idx++) {
                for (int count2 = 0; count2 < 8; count2++) {
                    if ((unlockBits[idx] >> count2 & 1) == 1) {
                        count++;
                    }
                }
            }
            if (count >= 100) {
                allUnlocked = true;
            }
        }
        catch (java.lang.Exception e) {
            System.out.println("Error: SaveDate()");
            e.printStackTrace();
        }
	}
	
    /**
     * Takes the screen size at construction; runGame computes the board offsets again from these
     * values.
     */
    public PuzzleGame(MIDlet midlet) {
        this.midlet = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();
        boardOffsetX = (screenWidth - PLAYGROUND_SIZE) / 2;
        boardOffsetY = (screenHeight - PLAYGROUND_SIZE) / 2;
    }
	
    /**
     * During the full board repaint in runGame paintSkipped is true and paint only asks for
     * another draw; otherwise the superclass paints and redraw is set so the next loop pass draws
     * again. A pending GS_UNKNOWN becomes GS_LEVEL_SELECT here.
     */
    public void paint(Graphics g) {
        boolean debug = false;
        try {
            if (paintSkipped) {
                redraw = true;
                return;
            }
            super.paint(g);
            if (debug){
                drawTimings(g);
            }
            if (state == GS_PLAY || state == GS_SOLVED) {
            }
            else if (state == GS_UNKNOWN) {
                state = GS_LEVEL_SELECT;
            }
            redraw = true;
        }
        catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }
    
    public void drawTimings(Graphics g) {
        int fh = font.getHeight();
        for (int i = 0; i < timings.length; i++) {
            g.setColor(0xFF0000);
            g.drawString(java.lang.Long.toString(timings[i]), 0, i * fh,
						 Graphics.TOP | Graphics.LEFT);
        }
    }
	
    /**
     * Draws the part of image that starts at (ox, oy), width by height, at (x, y): the clip is
     * narrowed to that rectangle, the image shifted back by the offset, and the previous clip
     * restored. With ox and oy 0 it shows the image's left part.
     */
    public void drawImageClipped(Graphics g, Image image, int x, int y, int ox, int oy, int width, int height) {
        try {
            int cX = g.getClipX();
            int cY = g.getClipY();
            int cW = g.getClipWidth();
            int cH = g.getClipHeight();
            g.clipRect(x, y, width, height);
            g.drawImage(image, x - ox, y - oy, Graphics.TOP | Graphics.LEFT);
            g.setClip(cX, cY, cW, cH);
        }
        catch (java.lang.Exception e) {
			System.out.println("Error: drawImage()");
			e.printStackTrace();
        }
	}
    
    /**
     * Each scaled helper multiplies by PLAYGROUND_SIZE before dividing by 120, so integer division
     * loses nothing while the two are equal.
     */
    public static void fillScaledRect(Graphics g, int x, int y, int width, int height) {
        g.fillRect(x * PuzzleGame.PLAYGROUND_SIZE / 120, y * PuzzleGame.PLAYGROUND_SIZE / 120, width * PuzzleGame.PLAYGROUND_SIZE / 120, height * PuzzleGame.PLAYGROUND_SIZE / 120);
    }
	
    public static void drawScaledRect(Graphics g, int x, int y, int width, int height) {
        g.drawRect(x * PuzzleGame.PLAYGROUND_SIZE / 120, y * PuzzleGame.PLAYGROUND_SIZE / 120, width * PuzzleGame.PLAYGROUND_SIZE / 120, height * PuzzleGame.PLAYGROUND_SIZE / 120);
    }
    
    /**
     * Draws at the scaled top-left corner; a null image only prints a message.
     */
    public static void drawScaledImage(Graphics g, Image img, int x, int y) {
        if (img == null) {
			System.out.println("Error draw Image: (Iamge == null)");
			return;
        }
		g.drawImage(img, x * PuzzleGame.PLAYGROUND_SIZE / 120, y * PuzzleGame.PLAYGROUND_SIZE / 120, Graphics.TOP | Graphics.LEFT);
    }
	
    public static void drawScaledString(Graphics g, String str, int x, int y) {
        int sx = x * PuzzleGame.PLAYGROUND_SIZE / 120;
        int sy = y * PuzzleGame.PLAYGROUND_SIZE / 120;
        g.drawString(str, sx, sy, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Scales the font width like the drawing helpers, so centering arithmetic agrees with the
     * scaled coordinates.
     */
    public static int stringWidth(Font font, String str) {
        return font.stringWidth(str) * PuzzleGame.PLAYGROUND_SIZE / 120;
    }
    
    // Splits text into lines of at most the given pixel width; "\n" written as two characters forces a break.
    public String[] wrapText(String s, int width) {
        // Strings shorter than width / 20 + 1 characters come back as one line without measuring;
        // for width 103 that means under 6 characters.
        if (s.length() < width / 20 + 1) {
            return new String[] { s };
        }
        int startIndex = 0;
        int length = s.length() - 1;
        java.util.Vector vector = new java.util.Vector(10);
        // Builds one line per pass: adds characters while the running pixel sum stays below width,
        // ends the line at a backslash followed by n, and notes the buffer position of the last
        // space.
        while (startIndex <= length) {
            StringBuffer stringbuffer = new StringBuffer();
            int add = 0;
            int whitespaceIndex = 0;
            char c;
            do{
				c = s.charAt(startIndex);
				add += graphics.getFont().charWidth(c);
				if (c == '\\' && s.charAt(startIndex + 1) == 'n') {
					startIndex += 2;
					c = ' ';
					break;
				}
				else if (add < width) {
					if (c == ' '){
						whitespaceIndex = stringbuffer.length();
					}
					stringbuffer.append(c);
				}
				else{
					break;
				}
				
            } while (++startIndex <= length);
            String s2 = stringbuffer.toString();
            // If the line stopped inside a word and a space was seen after its first character,
            // the line is cut after that space and startIndex rewound by the dropped characters:
            // for a buffer ab cd with the space at 2, the line becomes ab plus the space and
            // startIndex moves back 5 - 2 - 1 = 2 to the c.
            if (startIndex <= length && c != ' '
				&& s.charAt(startIndex - 1) != ' ' && whitespaceIndex > 0) {
				s2 = s2.substring(0, whitespaceIndex + 1);
				startIndex -= stringbuffer.length() - whitespaceIndex - 1;
			}
            // A leading space left over from the previous break is dropped.
            if (s2.length() > 0 && s2.charAt(0) == ' ') {
				vector.addElement(s2.substring(1, s2.length()));
            }
            else {
				vector.addElement(s2);
            }
        }
        String[] temp = new String[vector.size()];
        vector.copyInto(temp);
        return temp;
    }
	
    /**
     * Stops the sound, opens the in-game menu in any state after level select, and sets hidden so
     * the loop idles until showNotify.
     */
    public void hideNotify() {
        super.hideNotify();
        if (soundPlayer != null){
            soundPlayer.stopAll();
        }
        if (state > GS_LEVEL_SELECT) {
            // During play the game comes back with the in-game menu open. In GS_SOLVED this
            // makes the level get recorded without the spread.
            menuOpen = 1;
        }
        hidden = true;
    }
	
    /**
     * On return, resets a negative state to the title, selects the first row of the in-game menu,
     * and clears hidden so the loop resumes.
     */
    public void showNotify() {
        super.showNotify();
        if (state < 0) {
            state = GS_TITLE;
        }
        menuSelection = 1;
        hidden = false;
    }
    
}
