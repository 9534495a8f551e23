/*
 * Draws a scrollable, zoomable tiled map on a full-screen canvas and lets the user lock onto
 * points on it. The view is an origin (xPos, yPos) in the pixel space of the current level. Level
 * 0 draws one overview image; levels 1 to 3 draw 200px tiles held in a screen-indexed cache. The
 * scroll methods move the origin in steps of at most 50px and shift the cache whenever a tile
 * boundary is crossed. Key and pointer input go through keyPressed, which scrolls, zooms with
 * coordinate rescaling and calls updateSelection to snap onto the nearest entry of dest and drive
 * the target animation.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapCanvas extends Canvas
{
/**
 * Side of each square tile in pixels: dividing the origin by it gives the map cell, and the
 * remainder gives the draw offset.
 */
private final int cellSize = 200;

/**
 * Pixels allowed past the start of the last tile column (edgeX) or row (edgeY) in the scroll
 * limits: index 0 for tile set 100, index 1 otherwise.
 */
private int[] edgeX = {10 , 86};
private int[] edgeY = {155, 13};

private int mapCols = 20;
private int mapRows = 12;
private int tileId ;
/**
 * Grid size for each tile level: 12 by 8 for level 1, 20 by 12 for level 2; level 3 reuses the 20
 * by 12 grid.
 */
private int[] levelInfo = {12 ,8 ,20, 12};

private int visibleCols;
private int visibleRows;
private int level = 0;//0 = overview image, 1..3 = tile levels
/**
 * Scroll step in pixels per key press, indexed by level 0..3; KEY_POUND cycles the entry of the
 * current level.
 */
private int[] zoomInfo = {20, 20, 30, 9};
private boolean zoomInfoVisible = false;
 
/**
 * Map pixel drawn at the screen's top left. At level 0 it may go negative so the target rectangle
 * can reach the image edge.
 */
private int xPos=55, yPos=-33;
private boolean hudVisible = true;

private Image listImage;
private Image mapImage;

/**
 * Indexed [screen column][screen row], not by map cell. A null slot is loaded by paint, and each
 * scroll that crosses a boundary shifts the entries.
 */
private Image [][] tiles;

/**
 * Pointer position recorded on press and after each drag step, so a drag scrolls only by the
 * change since the last event.
 */
private int lastX, lastY;

private Image[] hudImages = new Image [3];//hudImages of zoom in 0 zoom out 1 & speed 2
private MapPositions dest = new MapPositions();
private Image targetAnimFrames[] = new Image[7];
private int animFrame = 0;
private boolean moving = false;
/**
 * Index into dest of the entry under the screen centre, or -1 when there is none.
 */
private int nearBy;

private AnimationThread animThread = new AnimationThread(this);

  
 public MapCanvas()        
{
		// Full screen before the first getHeight: MicroEmulator keeps that height until the canvas is shown.
		setFullScreenMode(true);
		// Allocates the tile cache, which paint and centerOn index without a null check.
		sizeChanged(getWidth(), getHeight());//set viewablity & grid
	
	try{
	// Loads targetAnimate0001..0007 into slots 0..6. A failed load ends the try block, so the
	// remaining images stay null.
	for(int x=1;x<8;x++)
	{
	targetAnimFrames[x-1]= Image.createImage("/oi/targetAnimate000"+x+".png");
	}
	// Button images are loaded only on touch devices; paint checks the same condition before
	// drawing them.
	if (hasPointerEvents()) 
	{
	hudImages[0] = Image.createImage("/oi/ZoomIn.png");
    hudImages[1] = Image.createImage("/oi/ZoomOut.png");
    hudImages[2] = Image.createImage("/oi/Speed.png");
	}
	listImage = Image.createImage("/oi/listeasli.png");
	}catch(Exception e){}
	
	//start animation thread (in moving =false status)
	animThread.start();
}

public final void centerOn(int x, int y)
{
	// Jumps to level 3 with tile set 100 and puts (x, y) at the screen centre; for example, x=1000
	// on a 240px wide screen gives xPos 880.
	level=3;
	mapCols = 20;
	mapRows = 12;
	tileId = 100;
	xPos = x - getWidth()/2;
	yPos = y - getHeight()/2;

	//clear cached tiles so paint loads them again
	for (int x_=0;x_<tiles.length;x_++) 
	{
	// Every slot is cleared because the origin has jumped and no cached slot matches its new
	// screen cell.
	for (int y_=0;y_<tiles[0].length;y_++) 
	{
	tiles[x_][y_] = null;
	}
	}
}

/**
 * Shares its lock with pointerPressed and pointerReleased. On tile levels it first fills each null
 * slot whose map cell is inside the grid, then draws only those slots, so out-of-grid slots are
 * never drawn.
 */
public final synchronized void paint(Graphics g)
{
 g.setClip( 0, 0, getWidth(), getHeight() );

  //Background
if(level==0)
	{
	     //paint background
	    g.setColor( 0xFFFFFF );//white
	    g.fillRect(0,0, 1000,1000);
		 
	     //paint the image of the Kish map if view is far
	    if(mapImage==null)
	   {
	       try {
	    	   
		   // Loaded only when needed and dropped on zooming into level 1; the level 0 scroll
		   // limits read its size.
		   mapImage = Image.createImage("/i/10.png");
		   
	       		   } catch (IOException ex) {  ex.printStackTrace(); }
	       		   }
	     g.drawImage(mapImage, -xPos, -yPos, Graphics.TOP | Graphics.LEFT);
	     
	     }
else
  {
	//cache only Needed tiles
     for (int xpos=0;xpos<visibleCols;xpos++) 
     {
        for (int ypos=0;ypos<visibleRows;ypos++) 
        {
            // Tile number is row*mapCols + col + 1 for the slot's map cell. With xPos=450 and
            // yPos=250 at level 3, slot (0,0) is column 2, row 1, giving "/i/100_23.png"; a failed
            // load falls back to /i/b.png.
            if((yPos/cellSize + ypos) < mapRows && (xPos/cellSize + xpos + 1) <= mapCols && tiles[xpos][ypos]==null)
            {
                try {
                	tiles[xpos][ypos] = Image.createImage("/i/"+ tileId + "_" + ( (yPos/cellSize + ypos)*mapCols + (xPos/cellSize + xpos + 1) ) + ".png");
                    } catch (Exception ex) 
                    { 
                        try { tiles[xpos][ypos] = Image.createImage("/i/b.png"); } catch (IOException ex1) { }
                    }
              }
            }
      }

    //Draw Tiles
    for (int xpos=0;xpos<visibleCols;xpos++) 
    {
        for (int ypos=0;ypos<visibleRows;ypos++) 
        {
            if((yPos/cellSize + ypos) < mapRows && (xPos/cellSize + xpos + 1) <= mapCols) 
            {
                // Shifted by the remainder of the origin: with xPos=450, column 0 starts at x=-50,
                // and the extra columns cover the partial tiles.
                g.drawImage(tiles[xpos][ypos], xpos*cellSize - xPos%cellSize, ypos*cellSize - yPos%cellSize, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
 }
//drawing targeting rects regarding of the active zoom level    
g.setColor(20,200,20);
    
if(level==3)
	{
	g.drawImage(targetAnimFrames[animFrame], (getWidth()-targetAnimFrames[animFrame].getWidth())/2 ,  (getHeight()-targetAnimFrames[animFrame].getHeight())/2, Graphics.TOP | Graphics.LEFT);
	if(moving){
			// a is half the label width; the box is centred under the target and is 4px wider than
			// the text.
			int a = KishMap.getFt().measureWidth(dest.labels[nearBy])/2;
			g.setColor( 0 , 80+animFrame*20, 0);
			g.fillRoundRect( getWidth()/2-a-3 , getHeight()/2+32, (a<<1)+4, 17 , 8, 8);
			KishMap.getFt().drawText(g, dest.labels[nearBy], getWidth()/2-a, getHeight()/2+30);
	}
	}
	else
		if(level==0)
		{
		// On a 240px wide screen this spans x 100..140; zooming in scales exactly this rectangle
		// onto the full screen.
		g.drawRect(getWidth()/12*5, getHeight()/12*5, getWidth()/6, getHeight()/6);
		}
		else if(level==1)
		{
		// Shift binds looser than division, so this is (w/20)*4. On a 240px screen that gives 48
		// with width 144, the region that fills the screen at level 2.
		g.drawRect(getWidth()/20<<2, getHeight()/20<<2, getWidth()/10*6, getHeight()/10*6);
		}
	    
//visual info for zoom level
if(zoomInfoVisible)
{
    g.setColor( 0, 10, 180 );
    // Shows the scroll step of the current level taken from zoomInfo.
    g.drawString(zoomInfo[level]+"x",20, getHeight() - 30 - 10, 0);
}

//Hud / Interface <<<--------- top left buttons & bottom right & left softkeys
		if (hasPointerEvents()) 
		{
		// Drawn at y 10, 35 and 60, matching the hit boxes checked in pointerReleased.
		g.drawImage(hudImages[0], 10, 10, 0);
		g.drawImage(hudImages[1], 10, 35, 0);
		g.drawImage(hudImages[2], 10, 60, 0);
		}
    if(hudVisible)
    {
    // While a target is locked, the left softkey shows a different image, because handleCommand
    // then selects the target instead of opening the menu.
    g.drawImage(!moving?listImage:KishMap.getEntekhab(), 0, getHeight() - 20 , 0);
    g.drawImage(KishMap.getBazgasht(), getWidth() - 50, getHeight() - 20 , 0);
    }
    //free memory
    System.gc(); 
}

public final void sizeChanged( int w, int h )
    {
        // One extra column and row covers the partial tile at each edge; a 240x320 screen gives a
        // 3x3 cache. The current size is read instead of the arguments, and reallocation empties
        // the cache.
        visibleCols = getWidth()/cellSize + 2;
        visibleRows = getHeight()/cellSize + 2;
        tiles = new Image[visibleCols][visibleRows];
    }

public final void pointerDragged(int x, int y)
{
  // Uses the same flag as keyPressed, so a drag during a key action is dropped.
  if(processing){return;}
  processing = true;
  
  // Dragging right lowers the origin, so the map follows the finger.
  if(x-lastX>0){
  scrollLeft(x-lastX);
   }
  else{
  scrollRight(lastX-x);
  }
  
  if(y-lastY>0){
  scrollUp(y-lastY);
  }
  else{
  scrollDown(lastY-y);
  }
  
  lastX=x;
  lastY=y;
  
  updateSelection(); 
  processing=false;
}

private boolean hardButtonPressed = false;
/**
 * Only records whether the press hit a softkey strip or a HUD button; the action waits for
 * pointerReleased.
 */
public final synchronized void pointerPressed(int x, int y)
	{
	  lastX=x;
	  lastY=y;
	//check whether a softkey or an on-screen button was hit
	if((y> getHeight() - 20 && ( x > getWidth() - 50 || x < 50)) || (x<30 && x>10 && ((y<30 && y>10) || (y<55 && y>35) || (y<80 && y>30)))
		||(x<getWidth()-10 && x> getWidth()-30 && (y<30 && y>10)))
	{
	hardButtonPressed = true;
	}
	else
	{
	hardButtonPressed = false;
	}
	}

public final synchronized void pointerReleased(int x, int y)
{
    // Acts only when the press started on a button, then checks which button the release position
    // falls on.
    if(hardButtonPressed)
     {
    	hardButtonPressed	=false;
      if(y>getHeight()-20)//lower
      {
    	  if(x>getWidth()-50)//right
    	  { 
     	  handleCommand("back");
     	  }
    	  else if(x<50)//left
     	  { 
     	  handleCommand("mainMenu");
     	  }
      }
      else if(x<30 && x>10)//left
      {
	      if(y<30 && y>10)//zoom in
	      {
	      // Touch buttons reuse the keypad codes, so touch and keys share keyPressed's zoom and
	      // step logic.
	      keyPressed(Canvas.KEY_NUM5);
	      }
	      else if(y<55 && y>35)//zoom out
	      {
	      keyPressed(Canvas.KEY_STAR);
	      }
	      else if(y<80 && y>60)//speed
	      {
	      keyPressed(Canvas.KEY_POUND);
	      }
      }
      else if(x<getWidth()-10 && x> getWidth()-30)//right
      {
    	  if(y<30 && y>10)//up
    	  {
    	  handleCommand("back");
    	  }
      }
    } 
}


private boolean processing = false;

/**
 * At level 3, finds the dest entry under the screen centre, centres the view on it and starts a
 * new animation thread. Otherwise it clears moving. Every path ends with a repaint.
 */
public final void updateSelection()
{
	if(level==3)
	{
		int dNum=nearBy;
		int xs=xPos+getWidth()/2;
		int ys=yPos+getHeight()/2;
		int check = 12 ;//offset
		int min = 0;
		// The binary search needs dest.xs sorted ascending. It narrows [min, max] by x and stops
		// early at a pivot within 12px; with count 0, max is -1 and nearBy ends at -1.
		int max = dest.count-1;
		
		//binary search
		 while (min < max) 
		 {
		        int pivot = (min + max) / 2;
		        if(dest.xs[pivot] < xs-check)
		        {
		            min = pivot+1;
		        }
		        else if (dest.xs[pivot] > xs+check)
		        {
		            max = pivot;
		        }
		        else
		        {
		            break;
		        }
		   }
	       nearBy = -1;
		   //linear check
		   for (int pivot = min; pivot <= max; pivot++) 
		   {
		       // Takes the first entry in the range that lies inside a 16x16 box around the screen
		       // centre.
		       if(dest.xs[pivot] > xs-8 && dest.xs[pivot] < xs+8 && dest.ys[pivot]> ys-8  && dest.ys[pivot] < ys+8 )
		       {    
		          nearBy = pivot;
		          break;
		       }
		 }
	       			
			// Acts when a target appears while idle, or when a different target replaces the
			// locked one; the same target while moving changes nothing.
			if(!moving && nearBy>=0 || moving && nearBy!=dNum && nearBy!=-1)
			{
				try
				{
					//If Already Moving Stop it & Start New Animation
					if(moving){
							moving = false;
							Thread.sleep( 10 );
					
					}
						
						//Transfer to New TargetLocation
					if(xPos > dest.xs[nearBy]-getWidth()/2)
							{scrollLeft(xPos - (dest.xs[nearBy]-getWidth()/2));}
						else if(xPos < dest.xs[nearBy]-getWidth()/2)
							{scrollRight(dest.xs[nearBy]-getWidth()/2 - xPos);}
						
						// Each axis scrolls by the exact difference so the entry lands at the
						// screen centre. Going through the scroll methods keeps the tile cache
						// shifted in step.
						if(yPos> dest.ys[nearBy]-getHeight()/2 )
							{scrollUp(yPos - (dest.ys[nearBy]-getHeight()/2));}
						else if(yPos< dest.ys[nearBy]-getHeight()/2)
							{scrollDown(dest.ys[nearBy]-getHeight()/2 - yPos);}
							
						
						//Make & Start New Thread
						if (animThread.isAlive()) 
						{
							   moving = false;
							   Thread.sleep( 100 ); //wait for old thread to finish
						}
						
						// moving is set before start, so isMoving already returns true when the
						// new thread runs.
						animThread = new AnimationThread(this);
						moving = true;
						animThread.start();//must be called once per thrad object
				}
				catch(Exception e){}
			}
			else if(nearBy < 0)
			{
				moving = false;
				try
				{
						Thread.sleep( 10 );
				}catch(InterruptedException ignore){}
				// With no target, the animation returns to its first frame.
				animFrame = 0;
			}
	}
	else{moving = false;}
	
	//repaint
	if(KishMap.getCurrDisplay().getCurrent().equals(KishMap.getMapCanvas())){repaint();}
	// Runs any pending paint before returning.
	serviceRepaints();

	 
}//end updateSelection()

/**
 * Ignored while processing is set. Direction keys scroll by zoomInfo[level]; the corner digits
 * match two of the direction tests, which gives diagonal moves.
 */
public final void keyPressed(int pressed)
{
	if(processing){return;}
	  processing = true;
	if(pressed==Canvas.KEY_NUM0)    //hud visible ;toggle !hudVisible;
	{
	hudVisible = !hudVisible;
	}
	
	//Zoom
	if(pressed != Canvas.KEY_POUND){zoomInfoVisible=false;}
	
	if(getGameAction( pressed ) == Canvas.RIGHT  || pressed == Canvas.KEY_NUM6 || pressed == Canvas.KEY_NUM3 || pressed == Canvas.KEY_NUM9) //Inc x
	{
		scrollRight(zoomInfo[level]); 
	}
		
	if(getGameAction( pressed) == Canvas.LEFT  || pressed == Canvas.KEY_NUM4 || pressed == Canvas.KEY_NUM1 || pressed == Canvas.KEY_NUM7 ) //Dec x
	{
		scrollLeft(zoomInfo[level]);
	}
		
	if(getGameAction( pressed) == Canvas.DOWN  || pressed == Canvas.KEY_NUM8 || pressed == Canvas.KEY_NUM7 || pressed == Canvas.KEY_NUM9) //Inc y
	{
		scrollDown(zoomInfo[level]); 
	}
		
	// This if heads the else chain below, so a key that scrolls up is never also handled as a
	// softkey, zoom or step key.
	if(getGameAction( pressed) == Canvas.UP  || pressed == Canvas.KEY_NUM2 || pressed == Canvas.KEY_NUM1 || pressed == Canvas.KEY_NUM3) //Dec y
	{
		scrollUp(zoomInfo[level]);
		updateSelection();
	}
		
	else if(KishMap.isLeftSoftKey(pressed))
	{
		handleCommand("mainMenu");
		updateSelection();
	}
	else if(KishMap.isRightSoftKey(pressed)) 
	{
		handleCommand("back");
		updateSelection();
	}
	else 
	{
		if(pressed==Canvas.KEY_NUM5 || getGameAction(pressed) == Canvas.FIRE ) 
		{
			//zoom++
			 
			  //new zoom level  (new views defenition)
	    	   level++;
			
	    	   // Level 0 to 1: adds the rectangle offset and scales by 6, so the rectangle's left
	    	   // edge becomes the origin and its width w/6 fills the screen. With w=240 and xPos=0
	    	   // this gives (0+100)*6=600; the result is then clamped to the right and bottom
	    	   // limits.
	    	   if(level==1)
				{
	    		    mapImage = null;
			        mapCols = levelInfo[0];
			        mapRows = levelInfo[1];
			        tileId = 60;
			        
			        xPos += (getWidth()/12*5);
					yPos += (getHeight()/12*5);
							
					xPos *=6;
					yPos *=6;
					
				 //Limits for Right
					if(xPos+getWidth()>= ((mapCols-1)*cellSize) + (tileId==100 ?edgeX[0]:edgeX[1]))
					{ 
						xPos = ((mapCols-1)*cellSize) + (tileId==100 ?edgeX[0]:edgeX[1]) - getWidth();
					}
					if(yPos+getHeight() >= ((mapRows-1)*cellSize) + (tileId==100 ?edgeY[0]:edgeY[1]))
					{
						yPos = ((mapRows-1)*cellSize) + (tileId==100 ?edgeY[0]:edgeY[1]) - getHeight();
					} 			
					
					tiles = new Image[visibleCols][visibleRows];//clear  
					//refresh selectionIdentify
					updateSelection();
				}
				else if(level==2)
				{
					mapCols = levelInfo[2];
					mapRows = levelInfo[3];
					tileId = 100;
						
					// Level 1 to 2: adds (w/20)*4 and scales by 10/6. With w=240 and xPos=600 this
					// gives (600+48)*10/6=1080; multiplying before dividing keeps precision.
					xPos+=(getWidth()/20<<2);
					yPos+=(getHeight()/20<<2);
						
					xPos *=10;
					yPos *=10;
				
					xPos /=6;
					yPos /=6;		
					
					tiles = new Image[visibleCols][visibleRows];//clear  
					updateSelection();
					
				}else if(level==4)
				{
					// Level 3 is the deepest. A further zoom-in stays there and, if a target is
					// locked, opens it.
					level=3;
					if(moving)
					{
						CommentCanvas.mapX = dest.xs[nearBy];
						CommentCanvas.mapY = dest.ys[nearBy];
							// load folders or comments
							if (dest.paths[nearBy].charAt(2) == '1' && (dest.paths[nearBy].length() <= 5 || dest.paths[nearBy].charAt(4) != '1' || dest.paths[nearBy].charAt(5) != '1')) 
							{
								KishMap.getList().openPath(dest.paths[nearBy]);
								KishMap.switchDisplayable(KishMap.getList());
				
							}
							else if(KishMap.getComment().loadComment(dest.paths[nearBy]))
							{
								KishMap.switchDisplayable(KishMap.getComment());	
							}
							
							
						moving = false;
						try
						{Thread.sleep( 100 );}catch(Exception e){}
						 tiles = new Image[visibleCols][visibleRows];//clear
					}
					else
					{
					 tiles = new Image[visibleCols][visibleRows];//clear
					 
					 updateSelection();
					}
				}else
				{
					 // Coming from level 2, level 3 uses the same grid and tile set, so only the
					 // cache is dropped.
					 tiles = new Image[visibleCols][visibleRows];//clear   
					 updateSelection();
				}
		}
		else
		{
		if(pressed==Canvas.KEY_STAR) // zoom--;
		 { 
								
			// Reverses the zoom-in maths: 1 to 0 divides by 6 and subtracts the rectangle offset,
			// 2 to 1 scales by 6/10 and subtracts (w/20)*4, and 3 to 2 keeps the position.
			level--;
			if(level==0)
			{
	        // With xPos=600 and w=240: 600/6 - 100 = 0, the value before zooming in.
	        xPos/=6;
			yPos/=6;
			
			xPos-=(getWidth()/12*5);
			yPos-=(getHeight()/12*5);
			}
			else if(level==1)
			{
	 
				mapCols = levelInfo[0];
			    mapRows = levelInfo[1];
			    tileId = 60;
		
				xPos*=6;
				yPos*=6;
			
				xPos /=10;
				yPos /=10;		
							
				xPos -=(getWidth()/20<<2);//*4
				yPos -=(getHeight()/20<<2);
							
				//limits for right
				if(xPos+getWidth()>= ((mapCols-1)*cellSize) + (tileId==100 ?edgeX[0]:edgeX[1]))
				{
					xPos = ((mapCols-1)*cellSize) + (tileId==100 ?edgeX[0]:edgeX[1]) - getWidth();
				}		
				if(yPos+getHeight() >= ((mapRows-1)*cellSize) + (tileId==100 ?edgeY[0]:edgeY[1]))
				{
					yPos = ((mapRows-1)*cellSize) + (tileId==100 ?edgeY[0]:edgeY[1]) - getHeight();
				} 			
							
				// updateSelection always called at last
							
			}else if(level==2)
			{
				 
				mapCols = levelInfo[2];
				mapRows = levelInfo[3];
				tileId = 100;
				//no changes in view|position
			
			}
			else if(level==-1)
			{
				level = 0;
			}
			// The cache is dropped on every zoom-out because its slots no longer match the new
			// origin or tile set.
			tiles = new Image[visibleCols][visibleRows];//clear
		 }
		else if(pressed ==Canvas.KEY_POUND)//Zoom Inc Step
		{
			if(!zoomInfoVisible)
			{
				zoomInfoVisible= true;
			}
			else
			{
			// The first press only shows the step. Later presses cycle levels 0..2 through 20, 30,
			// …, 80, 10, 20 and level 3 through 9, 13, 17, 21, 25, 1, 5, 9.
			zoomInfo[level] =  (level!=3) ? 10 +(zoomInfo[level]%80):(zoomInfo[level]%25==0) ? 1:zoomInfo[level]+4 ;
			}
			
		}
		updateSelection();
		}
	}//end else
	
 processing = false;
}

private long lastKeyRepeat=0;
/**
 * Passes on at most one repeat per 50ms and drops repeats while processing is set.
 */
public final void keyRepeated(int pressed)
{
	long current = System.currentTimeMillis();	
	if (((current-lastKeyRepeat) > 50) && !processing)
	{
		keyPressed(pressed);
		lastKeyRepeat = System.currentTimeMillis();
	}
}

/**
 * Amounts over 50 are split into 50px steps, so each step crosses at most one tile boundary. A
 * crossing shows as a falling remainder: going from 390 to 410 gives 10-190<0, so the cache shifts
 * left and the right column is loaded.
 */
private void scrollRight(int inc){ //Scroll Map Right
	
	//limitting pre scroll amounts to 50, if not Grid and animation wont load corectly
	if(inc>50)
	{
		for(int x=0;x<(inc/50);x++)
		{
			scrollRight(50);
		}
		inc %=50;
	}
	
	int pre=xPos; 
	xPos += inc;

	if(level==0)
	{
	 // Stops when the target rectangle's right edge (w*7/12) meets the overview image's right
	 // edge; this reads mapImage, which paint loads.
	 if(xPos >= mapImage.getWidth()-(getWidth()/12*7)){		 xPos = mapImage.getWidth()-(getWidth()/12*7);	}
	}
	else 
	{
	// For example, at level 3 on a 240px screen the origin stops at 19*200 + 10 - 240 = 3570.
	if(xPos+getWidth()>= ((mapCols-1)*cellSize) + (tileId==100 ?edgeX[0]:edgeX[1]))
	{
		xPos = ((mapCols-1)*cellSize) + (tileId==100 ?edgeX[0]:edgeX[1]) - getWidth();
	}
	}
	
	
	//Tiles and Grid Change At 200px
	if(level!=0 && xPos%cellSize - pre%cellSize < 0)
	{
	//Move cached images to left
	for(int x=0;x<visibleCols-1;x++){
			for(int y=0;y<visibleRows;y++){
					tiles[x][y]=tiles[x+1][y];
			}
		}//end move
		
	//Add right column
		for(int ypos=0;ypos<visibleRows;ypos++)
		{
		   
		     try {
		                    // An out-of-grid slot keeps the image shifted into it; paint's range
		                    // check skips drawing it.
		                    if((yPos/cellSize + ypos) < mapRows && (xPos/cellSize + visibleCols-1 + 1) <= mapCols) 
		                    {
		 
		                    	tiles[visibleCols-1][ypos] = Image.createImage("/i/"+tileId+"_" + ( (yPos/cellSize + ypos)*mapCols + (xPos/cellSize + visibleCols-1 + 1) ) + ".png");
		                    }
		                }
					 catch (Exception ex) 
					 { 
						 try { tiles[visibleCols-1][ypos] = Image.createImage("/i/b.png"); } catch (IOException ex1) {  }
					} 
		 	
		}//end add right
		
	}//end IF
}//end scroll right
	    
/**
 * Mirror of scrollRight: a crossing shows as a rising remainder (410 to 390), so the cache shifts
 * right and slot 0 is loaded.
 */
private void scrollLeft(int dec){ //Scrolls map Left

	if(dec>50)
	{
	for(int x=0;x<(dec/50);x++)
	{
		scrollLeft(50);
	}
	dec %=50;
	}

	int pre=xPos;
	xPos -= dec;
	
	if(level==0)
	{
		// Level 0 lets the rectangle at w*5/12 reach the image's left edge; tile levels stop at 0.
		if(xPos < -(getWidth()/12*5)){xPos = -(getWidth()/12*5);}
	}else
	{
	if(xPos < 0){xPos = 0;}
	}
	//Tiles Change At 200px but grid changes continuesly
	if(level!=0 && xPos%cellSize - pre%cellSize > 0)
	{
    //Move cached images to right
	for(int x=visibleCols-1;x>=1;x--){
			for(int y=0;y<visibleRows;y++){
					tiles[x][y] = tiles[x-1][y];
			}
		}//end move
		   
	//Add left column
	for(int ypos=0;ypos<visibleRows;ypos++){
		   
		     try {
		                    if((yPos/cellSize + ypos) < mapRows && (xPos/cellSize + 1) <= mapCols) 
		                    {
		                    	tiles[0][ypos] = Image.createImage("/i/"+tileId+"_" + ( (yPos/cellSize + ypos)*mapCols + (xPos/cellSize + 1) ) + ".png");
		                    }//end if
		                }
					 catch (Exception ex) 
					 { 
						 try { tiles[0][ypos] = Image.createImage("/i/b.png"); } catch (IOException ex1) {  }
					} 
		 	
		}//end add left
	
	}// if not level 0
}//end scroll left

    
private void scrollUp(int dec){ //Scrolls map up
	
    if(dec>50)
    {
       for(int y=0;y<(dec/50);y++)
       {
    	   scrollUp(50);
       }//end for
    
    dec %=50;
    }//end if
    
    int pre=yPos;
    yPos -= dec;
    
	if(level==0)
	{
		if(yPos < -(getHeight()/12*5)){yPos = -(getHeight()/12*5);}
	}else
	{
	if(yPos < 0){yPos = 0;}
	}
	
    //Tiles Change At 200px but grid changes continuesly
    if(level!=0 && yPos%cellSize - pre%cellSize > 0)
    {
    //Move cached images down
    for(int x=0;x<visibleCols;x++)
    {
    		 // Shifts rows down so row 0 can take the newly exposed map row; the loop below
    		 // refills it, with ypos as the column index.
    		 for(int y=visibleRows-1;y>=1;y--)
    		 {
    		         tiles[x][y]=tiles[x][y-1];
    		 }
     }//end move
     
    //Add new upper Row
    for(int ypos=0;ypos<visibleCols;ypos++)
    {
  		     try {
  		                    if((yPos/cellSize) < mapRows && (xPos/cellSize + ypos + 1) <= mapCols) 
  		                    {
  		                    	tiles[ypos][0] = Image.createImage("/i/"+tileId+"_" + ( (yPos/cellSize)*mapCols + (xPos/cellSize + ypos + 1) ) + ".png");
  		                    }
  		                }
  					 catch (Exception ex) 
  					 { 
  						 try { tiles[ypos][0] = Image.createImage("/i/b.png"); } catch (IOException ex1) {  }
  					} 
  			 
    }//end add new upper row
    
   }//end if
    
}//end scrollUp

private void scrollDown(int inc)
{ //Scrolls map down

	if(inc>50)
	{
	for(int x=0;x<(inc/50);x++)
	{               
	scrollDown(50);
	}

	inc %=50;
	}

	int pre=yPos;
	yPos +=inc;
	if(level==0)
	{
	 if(yPos >= mapImage.getHeight() -(getHeight()/12*7)){
		 yPos = mapImage.getHeight() -(getHeight()/12*7);
	 
		 }
	}else
	{
	//limits for bottom
	if(yPos+getHeight()>= ((mapRows-1)*cellSize) + (tileId==100 ?edgeY[0]:edgeY[1]))
	{
		yPos = ((mapRows-1)*cellSize) + (tileId==100 ?edgeY[0]:edgeY[1]) - getHeight();
	}
	}
	//Tiles Change At 200px but grid changes continuesly
		if(level!=0 && yPos%cellSize - pre%cellSize < 0)
		{
		 
		//Move cached images up
		for(int x=0;x<visibleCols;x++){
	 		 // Shifts rows up; the new bottom slot is map row yPos/cellSize + visibleRows-1.
	 		 for(int y=0;y<visibleRows-1;y++){
	 		         tiles[x][y]=tiles[x][y+1];
	 		 }
	 		 
	 		 }//end move
		 
		//Add new lower row
		for(int ypos=0;ypos<visibleCols;ypos++)
		{
		
	    		  try {
	    		                    if((yPos/cellSize + visibleRows-1) < mapRows && (xPos/cellSize + ypos + 1) <= mapCols) 
	    		                    {
	    		                    	tiles[ypos][visibleRows-1] = Image.createImage("/i/"+tileId+"_" + ( (yPos/cellSize + visibleRows-1)*mapCols + (xPos/cellSize + ypos + 1) ) + ".png");
	    		                    }
	    		                }
	    					 catch (Exception ex) 
	    					 { 
	    						 try { tiles[ypos][visibleRows-1] = Image.createImage("/i/b.png"); } catch (Exception ex1) {  }
	    					} 
				
		 
		}//end add new lower row
	    
	  }//end if
    
} //end scrollDown

 //COMMAND HANDLER
private void handleCommand(String command)
{
  // "back" switches to the list; any other command acts as the left softkey.
  if (command.compareTo("back") == 0) {
	 
	  KishMap.switchDisplayable(KishMap.getList());
	  
  }else{
	   
	if(moving){
			// keyPressed drops keys while processing, which the left soft key has set.
			processing = false;
			// While a target is locked, the softkey selects it: KEY_NUM5 at level 3 takes the
			// level 4 branch in keyPressed.
			keyPressed(Canvas.KEY_NUM5) ;
			return;}
	  
	  // Otherwise the list is reset to level 1 before it is shown.
	  KishMap.getList().setLevel(1);
		KishMap.getList().goBack();
		KishMap.switchDisplayable(KishMap.getList());
		moving = false;
		try
		{
			Thread.sleep( 100 );
		}catch(Exception ex){ ex.printStackTrace(); }
  	  
     }
}

/**
 * Access to moving and animFrame for other classes.
 */
boolean isMoving()
{
	return moving;
}
/**
 * The value must be in 0..6, because paint indexes targetAnimFrames with it.
 */
void setAnimFrame(int anim)
{
	animFrame = anim;
}

int getAnimFrame()
{
	return animFrame;
}
}//end canvas
