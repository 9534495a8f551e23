import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* MenuCanvas.java
* Canvas showing the nested menus.
*/
public final class MenuCanvas extends Canvas {
    /** Menu text lines. */
    protected char[][] lines;
    /** Item X coordinates if on map. */
    private int[] itemX;
    /** Item Y coordinates if on map. */
    private int[] itemY;
    /** Menu data. */
    private static LevelData menuData = new LevelData();
    /** Selection made on each level. */
    private int[] choices = {0, 0, 0, 0};
    /** Saved scroll offsets. */
    private int[] savedScrolls = {0, 0, 0, 0};
    /** Menu level. */
    private int level = 0;
    /** Number of menu lines. */
    private int lineCount;
    /** Selected menu index. */
    protected int selected = 0;
    /** Top menu index for scrolling. */
    private int scrollTop = 0;
    /** Time of last repeated key. */
    private long lastKeyTime;
    /** Wether the item has location or not. */
    private boolean hasCoords;
    /** Scroller. */
    private ScrollThread scroller = new ScrollThread(this);
    /** Scrolling. */
    protected boolean scrolling = false;
    /** Scroll shift. */
    protected int textShift = 0;
    /** Images for category. */
    private Image[] images = new Image[30];
    /** Image of the back button on the first level. */
    private Image backImage;

    /** Creates menu canvas. */
    public MenuCanvas() {
	try {
	    System.gc();
	    //load menu data
	    readLines(new DataInputStream(this.getClass()
	      .getResourceAsStream("/t/0.txt")));
	    backImage = Image.createImage("/oi/khoruj.png");
	    for (int i = 0; i < lineCount; i ++) {
		for (int j = 0; j < lines[i].length; j ++) {
		    // Each character of the top menu is passed to getImage once before the first paint.
		    KishMap.getFt().getImage(lines[i][j]);
		}
	    }
        } catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Handles user commands.
     * @param command name of the user command
     */
    private void handleCommand(String command) {	
	// if back was pressed
	if (command.compareTo("back") == 0) {
	    // if we are in the first level then exit
	    if (level == 0) {
		KishMap.getMap().exitMIDlet();
	    } else {
		//go back one level
		goBack();
	    }
	} else if (command.compareTo("ok") == 0) {
	    // if ok was pressed on the first line of the first level show the map
	    if (level == 0 && selected == 0) {
		// load the map canvas and show it
		KishMap.getMapCanvas().updateSelection();
		KishMap.switchDisplayable(KishMap.getMapCanvas());
		return;
	    }
	    System.gc();
	    if (lineCount == 0) {
		return;
	    }
	    // show the map
	    try {
		// if building list then center on that item
		if (choices[0] == 1 &&
				!((selected == 0 ||
				selected == 11) &&
				level == 1) &&
				!(level == 2 &&
				choices[1] == 0) &&
				(level == 1 ||
				level == 2)) {
		    choices[level] = selected;
		    savedScrolls[level] =
				    scrollTop;
		    // True only for level 2 lines above 0: line N shows menuData rows of type N-1.
		    if (level != 1 &&
				    !(level == 2 &&
				    selected == 0)) {
			lines = menuData .getRowsOfType(
					    selected - 1);
		    } else {
			if (level == 1) {
			    CommentCanvas.mapX =
					    itemX == null ? CommentCanvas.mapX : itemX
					    [selected];
			    CommentCanvas.mapY =
					    itemY == null ? CommentCanvas.mapY : itemY
					    [selected];
			}
			// loadLevel is only attempted on level 1; level 2 line 0, or a level 1 line without
			// level data, opens the map on the item instead.
			if ((level != 1) ||
					    (!menuData
					    .loadLevel(
					    selected))) {
			    KishMap
					    .getMapCanvas()
					    .centerOn((
					    itemX ==
					    null ?
					    CommentCanvas.mapX :
					    itemX
					    [selected]),
					    (itemY ==
					    null ?
					    CommentCanvas.mapY :
					    itemY
					    [selected]));
			    KishMap
					    .getMapCanvas()
					    .updateSelection();
			    KishMap.switchDisplayable(KishMap
					    .getMapCanvas());
			    return;
			}
			readLines(
			    new DataInputStream(
			    this.getClass().getResourceAsStream("/t/bazarha.txt")));
		    }
		    // getRowsOfType does not go through readLines, so the count must be taken from the new
		    // array here.
		    lineCount = lines.length;
		    setLevel(level + 1);
		    selected = 0;
		    scrollTop = 0;
		    repaint();
		    serviceRepaints();
		    return;
		}
	    } catch (Exception me) {}
	    if (choices[0] == 1 && level == 3) {
		    // Comment key for a building list entry: "0-1-" plus the level 1 choice plus the index
		    // menuData finds for this row. None of the later branches match at level 3 under top
		    // item 1.
		    KishMap.getComment().loadComment("0-1-" +
						choices[1] +
						"-" +
						menuData.findIndexOfType(
			    choices[2] - 1, selected));
		    KishMap.switchDisplayable(
			    KishMap.getComment());
	    }
	    // go to comments
	    if ((choices[0] == 7 &&
				    level == 2) ||
				    (hasCoords &&
				    choices[0] != 1) ||
				    (choices[0] == 1 &&
				    ((selected == 11 &&
				    level == 1) ||
				    (choices[1] == 0 &&
				    level == 2)))) {
		// Key is "0", each stored choice, then the selected line; choices {1, 4} on level 2 with
		// line 5 give "0-1-4-5".
		String code = "0";
		for (int i = 0; i < level; i ++) {
		    code += "-" + choices[i];
		}
		code += "-" + selected;
		boolean b = KishMap.getComment()
				.loadComment(code);
		// No comment under this key, so the map is centered on the item instead.
		if (!b) {
		    KishMap.getMapCanvas().centerOn(
				    (itemX == null ?
				    CommentCanvas.mapX :
				    itemX[selected]),
				    (itemY == null ?
				    CommentCanvas.mapY :
				    itemY[selected]));
		    KishMap.getMapCanvas()
		    .updateSelection();
		    KishMap.switchDisplayable(KishMap.getMapCanvas());
		    return;
		}
		KishMap.getComment().loadComment(code);
		KishMap.switchDisplayable(KishMap.getComment());
		CommentCanvas.mapX = itemX == null ? CommentCanvas.mapX : itemX[selected];
		CommentCanvas.mapY = itemY == null ? CommentCanvas.mapY : itemY[selected];
		return;
	    }
	    // Top menu items 13, 14 and 15 are fixed positions, as are top items 1, 7 and 12 tested
	    // above and below.
	    if (level == 0 && selected == 13) {
		// send sms
		ImageScreen is =
			    new ImageScreen("/ersalsms.png");
		is.setFullScreenMode(true);
		KishMap.switchDisplayable(is);
		return;
	    }
	    if (level == 0 && selected == 14) {
		PictureScreen p2 =
			    new PictureScreen("/ertebatbama.png");
		p2.setFullScreenMode(true);
		KishMap.switchDisplayable(p2);
		return;
	    }
	    if (level == 0 && selected == 15) {
		PictureScreen p =
			    new PictureScreen("/SafheKilid.png");
		p.setFullScreenMode(true);
		KishMap.switchDisplayable(p);
		return;
	    }
	    // Level 1 under top item 12 stays on the same level; no submenu opens.
	    if (level == 1 && choices[0] == 12) {
		setLevel(1);
		return;
	    }
	    if ((choices[0] != 1 ||
				    (choices[0] == 1 &&
				    selected == 0 &&
				    level == 1)) &&
				    !(choices[0] == 7 &&
				    level == 2)) {
		choices[level] = selected;
		savedScrolls[level] =
			    scrollTop;
		setLevel(level + 1);
		String code = "0";
		// Runs after the level was raised, so the choice just stored is included; for example
		// selecting line 3 on level 0 builds "0-3" and reads "/t/0-3.txt".
		for (int i = 0; i < level; i ++) {
		    code += "-" + choices[i];
		}
		DataInputStream menuStream =
			    new DataInputStream(
			    this.getClass()
			    .getResourceAsStream(
			    "/t/" + code + ".txt"));
		try {
		    // Needed because readLines swallows its own exceptions: for a missing file the stream
		    // wraps null, so this call throws, reaches the catch below and the level is restored.
		    menuStream.available();
		    readLines(menuStream);
		    // go to the first line
		    selected = 0;
		    scrollTop = 0;
		} catch (Exception e) {
		    setLevel(level - 1);
		}
		// repaint
		repaint();
		serviceRepaints();
	    }
	}
    }

    /** Goes back. */
    public final void goBack() {
	// go back one level
	setLevel(level - 1);
	// restore the selected item
	selected = choices[level];
	scrollTop = savedScrolls[level];
	choices[level] = 0;
	// The building list's level 2 comes from "/t/bazarha.txt", not a numbered file, so it is
	// reloaded directly.
	if (choices[0] == 1) {
	    if (level == 1) {
		menuData.clear();
	    } else if (level == 2) {
		try {
		    readLines(new DataInputStream(
			    this.getClass()
			    .getResourceAsStream(
			    "/t/bazarha.txt")));
		} catch (Exception e) {
		}
		repaint();
		serviceRepaints();
		return;
	    }
	}
	String code = "0";
	for (int i = 0; i < level; i ++) {
	    code += "-" + choices[i];
	}
	// load the last level
	readLines(new DataInputStream(
		    this.getClass()
		    .getResourceAsStream(
		    "/t/" + code + ".txt")));
	repaint();
	serviceRepaints();
    }

    /**
     * Opens menu at path.
     * @param path path such as "0-3-2"
     */
    public final void openPath(String path) {
	try {
	    // Path has the form "0-type-index"; the part before the last '-' names the menu file.
	    String code = path
			    .substring(0,
			    path.lastIndexOf('-'));
	    readLines(new DataInputStream(
			    this.getClass()
			    .getResourceAsStream(
			    "/t/" + code + ".txt")));
	    path = path
		    .substring(path.indexOf('-') + 1);
	    int type = Integer
			    .parseInt(
			    path.substring(0,
			    path.indexOf('-')));
	    path = path
			    .substring(path
					    .indexOf('-') + 1);
	    choices[0] = type;
	    // (height-10)/18 rows fit; the item is kept four rows above the bottom. With height 208,
	    // 11 rows fit: index 5 gives 0, index 10 gives 3.
	    savedScrolls[0] = (type < (getHeight() - 10) / 18 - 4 ? 0 : type - (getHeight() - 10) / 18 + 4);
	    // A type-7 path "0-7-a-b" names line b on level 2 under line a.
	    int ind = Integer.parseInt(type == 7 ? path.substring(0, path.indexOf('-')) : path);
	    if (type == 1) {
			// read building
			if (menuData.loadLevel(ind)) {
			    // building was in level list
			    choices[1] = ind;
			    readLines(new DataInputStream(
					    this.getClass()
					    .getResourceAsStream(
					    "/t/bazarha.txt")));
			    selected = 0;
			    scrollTop = 0;
			    level = 2;
			} else {
			    // locate item out of level list
			    readLines(new DataInputStream(
					    this.getClass()
					    .getResourceAsStream(
					    "/t/0-1.txt")));
			    selected = ind;
			    scrollTop = (ind < (getHeight() - 10) / 18 - 4 ? 0 : ind - (getHeight() - 10) / 18 + 4);
			    level = 1;
			}
	    } else if (type == 7) {
			// go to page
			choices[1] = ind;
			savedScrolls[1] = (ind < (getHeight() - 10) / 18 - 4 ? 0 : ind - (getHeight() - 10) / 18 + 4);
			int line = Integer
					    .parseInt(
					    path.substring(
					    path.indexOf('-') + 1));
			selected = line;
			scrollTop = (line < (getHeight() - 10) / 18 - 4 ? 0 : line - (getHeight() - 10) / 18 + 4);
			level = 2;
	    } else {
			// go to menu item
			selected = ind;
			scrollTop = (ind < (getHeight() - 10) / 18 - 4 ? 0 : ind - (getHeight() - 10) / 18 + 4);
			level = 1;
	    }
	} catch (Exception e) {
	}
	repaint();
	serviceRepaints();
    }

    /**
     * Reads menu lines from stream.
     * @param menuStream stream
     */
    private void readLines(final DataInputStream menuStream) {
	// Stream format: one flag byte (1 means coordinates follow), an int line count, then per line
	// a UTF string, one skipped byte and, if flagged, X and Y ints. A missing resource throws on
	// the first read, so the previous menu is kept.
	try {
	    hasCoords = (menuStream.readByte() == 1);
	    lineCount = menuStream.readInt();
	    if (hasCoords) {
		itemX = new int[lineCount];
		itemY = new int[lineCount];
	    } else {
		// Null arrays mean this menu has no coordinates; callers then fall back to
		// CommentCanvas.mapX and mapY.
		itemX = null;
		itemY = null;
	    }
	    lines = new char[lineCount][];
	    for (int i = 0; i < lineCount; i ++) {
		// read the line
		lines[i] = menuStream.readUTF().toCharArray();
		menuStream.readByte();
		if (hasCoords) {
		    itemX[i] = menuStream.readInt();
		    itemY[i] = menuStream.readInt();
		}
	    }
	    menuStream.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Paints canvas.
     * @param g graphics
     */
    public final void paint(final Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0, 0x8f, 0xcc);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (level == 1 && choices[0] == 1) {
			if (images[1] != null) {
				g.drawImage(
						images[1],
						(getWidth() - images[1]
								.getWidth()) / 2,
						(getHeight() - images[1]
								.getHeight()) / 2, 0);
			}
		}
		if (level >= 3 && choices[0] == 1) {
			if (images[choices[2]] != null) {
				g
						.drawImage(
								images[choices[2]],
								(getWidth() -
										images[choices[2]]
												.getWidth()) / 2,
								(getHeight() -
										images[choices[2]]
												.getHeight()) / 2, 0);
			}
		}
		g.setColor(0, 0x66, 0x99);
		g.fillRoundRect(6,
				18 * (selected - scrollTop) + 12, getWidth() - 12, 18,
				8, 8);
		// Rows are 18 px high from y 10; two rows are kept for the bottom bar. Height 208 shows 9
		// rows.
		for (int ind = scrollTop; 
				    (ind - scrollTop + 2) * 18 + 10 < getHeight() && 
				    ind < lineCount; ind++) {
			if (ind == selected) {
				// Lines are right-aligned 5 px from the edge; only the selected line takes the
				// marquee shift.
				KishMap.getFt().drawText(g, lines[ind],
						textShift + getWidth() - KishMap.getFt().measureWidth(lines[ind]) - 5,
						(ind - scrollTop) * 18 + 10);
			} else {
				KishMap.getFt().drawText(g, lines[ind],
						getWidth() - KishMap.getFt().measureWidth(lines[ind]) - 5,
						(ind - scrollTop) * 18 + 10);
			}
		}
		g.drawRect(1, 1, getWidth() - 4, getHeight() - 4);
		g.drawRect(0, 0, getWidth() - 2, getHeight() - 2);
		g.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
		g.setColor(255, 153, 51);
		g.drawRoundRect(3, 3, getWidth() - 8, getHeight() - 8, 10, 10);
		g.drawRoundRect(2, 2, getWidth() - 6, getHeight() - 6, 12, 12);
		// Arrows show only when there are more lines than visible rows, matching the drawing loop
		// above.
		if (lineCount > (getHeight() - 10) / 18 - 2) {
			g.drawImage(KishMap.getDown(), 10, getHeight() - 20 - 20, 0);
			g.drawImage(KishMap.getUp(), 10, 20, 0);
		}
		g.drawImage(KishMap.getEntekhab(), 0, getHeight() - 20, 0);
		g.drawImage(level == 0 ? backImage : KishMap.getBazgasht(), getWidth() - 50, getHeight() - 20, 0);
    }

    /**
     * The same as keyPressed.
     * @param k the key
     */
    public final synchronized void keyRepeated(final int k) {
	// Repeats closer than 20 ms apart are dropped.
	if (System.currentTimeMillis() - lastKeyTime > 20) {
	    keyPressed(k);
	    lastKeyTime = System.currentTimeMillis();
	}
    }

    /**
     * When pointer pressed.
     * @param x x coord
     * @param y y coord
     */
    public final void pointerPressed(final int x, final int y) {
	if (y > getHeight() - 20) {
	    if (x > getWidth() - 50) {
		handleCommand("back");
	    } else if (x < 50) {
		handleCommand("ok");
	    }
	} else {
	    // Left 40 px strip: top part matches the up arrow, bottom part the down arrow.
	    if (x < 40) {
		if (y < 40) {
		    keyPressed(getKeyCode(UP));
		} else if (y > getHeight() - 40 - 20) {
		    keyPressed(getKeyCode(DOWN));
		}
	    } else {
		// Row is (y-10)/18 from the top visible line; y 46 gives row 2.
		if ((y - 10) / 18 < lineCount - scrollTop && y >= 10
		    && (y - 10) / 18 >= 0 && (y - 10) / 18 < lineCount) {
		    selected = (y - 10) / 18 + scrollTop;
		    keyPressed(getKeyCode(Canvas.FIRE));
		}
	    }
	}
    }

    /** Starts scrolling. */
    public final void startScrolling() {
	textShift = 0;
	if (scrolling) {
	    try {
		// Clears the flag and pauses briefly before any new scroller starts.
		scrolling = false;
		Thread.sleep(10);
	    } catch (Exception e) {
	    }
	}
	// Only a selected line wider than the canvas less 6 px scrolls; the count check avoids
	// indexing an empty menu.
	if (lineCount > 0 && KishMap.getFt().measureWidth(lines[selected]) > getWidth() - 10 + 4) {
	    if (scroller.isAlive()) {
		try {
		    Thread.sleep(50);
		} catch (InterruptedException e1) {
		}
	    }
	    scrolling = true;
	    scroller = new ScrollThread(this);
	    scroller.start();
	}
    }

    /**
     * Processes key presses.
     * @param k key code
     */
    public final void keyPressed(final int k) {
	// Keys are ignored until KishMap reports its screens loaded.
	if (!KishMap.isLoaded()) {
	    return;
	}
	if (k == Canvas.KEY_NUM8 || getGameAction(k) == DOWN) {
	    // down
	    if (selected < lineCount - 1) {
		selected ++;
		// Scrolls once fewer than three row heights remain below the selection.
		if ((selected - scrollTop + 3) * 18 > getHeight()) {
		    scrollTop ++;
		}
	    } else {
		// Moving down past the last line wraps to the top.
		selected = scrollTop = 0;
	    }
	} else if (k == Canvas.KEY_NUM2 || getGameAction(k) == UP) {
	    // up
	    if (selected > 0) {
		selected --;
		// Keeps one row visible above the selection.
		if (selected == scrollTop + 1 &&
			    selected > 1) {
		    scrollTop --;
		}
	    } else {
		// Moving up past the first line wraps to the last.
		selected = lineCount - 1;
		scrollTop =
			    (selected - scrollTop + 3 > getHeight() / 18 ? (selected - (getHeight() / 18) + 3)
					    : 0);
	    }
	} else if (KishMap.isRightSoftKey(k) || k == Canvas.KEY_POUND) {
	    // back
	    handleCommand("back");
	} else if (KishMap.isLeftSoftKey(k) || k == Canvas.KEY_STAR
		    || k == Canvas.KEY_NUM5 || getGameAction(k) == FIRE) {
	    // ok
	    handleCommand("ok");
	}

	// make the scroll thread
	startScrolling();
	// repaint
	repaint();
	serviceRepaints();
    }

    /**
     * Sets level to value.
     * @param value value
     */
    public final void setLevel(final int value) {
	level = value;
    }

    /** Draws the menu afresh for its current level and selection. */
    public final void refresh() {
	repaint();
    }
}
