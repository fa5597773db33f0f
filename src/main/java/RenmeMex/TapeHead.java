/*
 * Holds a two-way infinite tape of integer symbols and draws a window of it on a canvas, with an
 * outline on the head cell, sliding the strip one cell when the head moves unless speed is 4.
 * Non-negative positions are stored in tpos at their own index and negative positions in tneg at
 * their magnitude. Writes grow either vector with blanks as needed and keep a count of non-blank
 * cells, and the constructor snapshots both so reset can restore them. Drawing is double-buffered:
 * drawTape renders a strip of cells around centreCell, and update copies it, shifted by animation
 * and drag pixels, into an off-screen image with the head outline before putting that on screen.
 * Dragging and double-clicking move the view only while parent.thread is null.
 */
package RenmeMex;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

class TapeHead extends Canvas {

   // The maximum width and height in pixels of a tape cell.
   static int cellWidth = 30;

   private static int cellHeight = 30;

   // The maximum cell index and data display sizes (as a fraction of the
   // cell size) in height and width.
   private static int maxIndexHeight = (int) (0.4*cellHeight);
   /**
    * Computed once when the class loads, so later changes to cellWidth do not reach them; with
    * 30-pixel cells the index limit is 12 pixels and the data limit 24.
    */
   private static int maxIndexWidth  = (int) (0.4*cellWidth);
   private static int maxDataHeight  = (int) (0.8*cellHeight);
   private static int maxDataWidth   = (int) (0.8*cellWidth);

   // The tape itself is held in two vectors.
   private Vector tneg = new Vector();
   private Vector tpos = new Vector();

   // ...along with a count of the number of non-blank cells.
   private int numNonBlanks = 0;

   // Remember the original state of the tape.
   private Vector tnegOrig, tposOrig;
   /**
    * Filled at the end of the constructor, after the initial tape has been written.
    */
   private int    numNonBlanksOrig;

   // A reference back to the parent applet.
   RenmeMex_2 parent;

   // This is the current position of the head on the two-way
   // infinite tape.
   int headPos;  

   // Shows where the head is allowed to initially rest after loading
   // in a new tape.
   private int headPosOrig;

   private Dimension tapeDim;
   private Dimension offDim;
   private Image tapeImage, offImage;
   private Graphics tapeGraphics, offGraphics;
   /**
    * animOffset is the pixel shift of the strip during a move; drawTape sets it back to 0.
    */
   private int xStart, yStart, animOffset = 0;

   // The last mouse x coordinate.
   int lastX;

   /**
    * Leftover drag distance below one cell width; whole cells are folded into centreCell.
    */
   int scrollOffset = 0;

   // centreCell is the tape index shown at the centre of the canvas;
   // leftOffset is the number of cells drawn to its left in the
   // off-screen tape image.
   int centreCell;  
   private int leftOffset;

   private int indexHeight;
   private int indexWidth;
   private int dataHeight;
   private int dataWidth;
   private Font dataFont;
   private Font indexFont;



   public Insets getInsets() {
      return new Insets(5,5,5,5);
   }


   public Dimension getMinimumSize() { return getPreferredSize(); }
   

   public Dimension getPreferredSize() {
      return new Dimension(parent.getSize().width, 2*cellHeight);
   }

   /**
    * centreCell moves by the same amount as the head, so the head keeps its place on screen: head
    * 10, centre 7, original head 0 gives centre -3.
    */
   public void reset() {
      tneg = (Vector) tnegOrig.clone();
      tpos = (Vector) tposOrig.clone();
      numNonBlanks = numNonBlanksOrig;
      centreCell = headPosOrig - (headPos - centreCell);
      headPos = headPosOrig;
      refresh();
   }      


   /**
    * Reading past the stored cells gives Blank without growing the vectors.
    */
   public int tapeRead(int pos) {
      if (pos >= 0) {
	 if (pos > tpos.size() - 1) {
	    return RenmeMex_2.Blank;
	 }
	 else {
	    return ((Integer) tpos.elementAt(pos)).intValue();
	 }
      }
      else {
	 if (-pos > tneg.size() - 1) {
	    return RenmeMex_2.Blank;
	 }
	 else {
	    return ((Integer) tneg.elementAt(-pos)).intValue();
	 }
      }
   }

   /**
    * The two checks net out the count: blank over blank 0, blank over symbol -1, symbol over blank
    * +1, symbol over symbol 0.
    */
   public void tapeWrite(int pos, int symNum) {
      if (pos >= 0) {
	 while (tpos.size() <= pos) {
	    tpos.addElement(new Integer(RenmeMex_2.Blank));
	 }
	 if (symNum == RenmeMex_2.Blank) {
	    numNonBlanks--;
	 }
	 if (((Integer) tpos.elementAt(pos)).intValue() == RenmeMex_2.Blank) {
	    numNonBlanks++;
	 }
	 tpos.setElementAt(new Integer(symNum),pos);
      }
      else {
	 pos = -pos;
	 while (tneg.size() <= pos) {
	    tneg.addElement(new Integer(RenmeMex_2.Blank));
	 }
	 if (symNum == RenmeMex_2.Blank) {
	    numNonBlanks--;
	 }
	 if (((Integer) tneg.elementAt(pos)).intValue() == RenmeMex_2.Blank) {
	    numNonBlanks++;
	 }
	 tneg.setElementAt(new Integer(symNum),Math.abs(pos));
      }
   }

   /**
    * The head moves first so the outline is drawn at its new cell during the slide.
    */
   public void moveLeft() {
      headPos--;
      animateTape(true);
   }
   
   public void moveRight() {
      headPos++;
      animateTape(false);
   }

   public int read() {
      return tapeRead(headPos);
   }

   public void write(int newSymNum) {
      tapeWrite(headPos,newSymNum);
   }

   public int NumNonBlanks() { return numNonBlanks; }

   void refresh() { drawTape(); Graphics g = getGraphics(); update(g); g.dispose(); }

   /**
    * The strip is drawn at the old centre and then centreCell shifts; sliding the strip a full
    * cell in the opposite direction makes the final frame match the redraw at the new centre.
    */
   private void animateTape(boolean left) {
      // Speed 4 skips the animation; 1 and 2 animate slowly, others at once.
      if (parent.controlPanel.speed() != 4) {
	 drawTape();
	 centreCell += left ? (-1) : 1;
	 Graphics g = getGraphics();
	 update(g);
	 while (Math.abs(animOffset) < cellWidth) {
	    long startTime = System.currentTimeMillis();
	    long interval = 0;
	    animOffset = left ? (animOffset+1) : (animOffset-1);
	    update(g);
	    // Other speeds keep interval at 0, so frames run without delay.
	    switch (parent.controlPanel.speed()) {
	    case 1:
	       interval = 500;
	       break;
	    case 2:
	       interval = 250;
	       break;
	    }   
	    try {
	       // Each frame sleeps its share of the interval less the time spent drawing: 500/30 gives
	       // 16 ms per pixel.
	       Thread.sleep(Math.max(0,(interval/cellWidth) -
		     (System.currentTimeMillis() - startTime)));
	    }
	    catch (InterruptedException e) { break; }
	 }
	 // A sleep interrupt leaves the loop early, but the redraw below still snaps the strip to the
	 // new centre.
	 g.dispose();
	 drawTape();
      }
      else centreCell += left ? (-1) : 1;
   }      

   
   void drawTape() {
      // A run may start before the first paint has built the buffers, fonts and layout.
      if (tapeGraphics == null) update(getGraphics());
      tapeGraphics.setColor(parent.bg);
      tapeGraphics.fillRect(0,0,tapeDim.width,tapeDim.height);
      // The strip's first cell is leftOffset cells left of centreCell.
      int cellNum = 0, tapePos = centreCell - leftOffset;  
      StringBuffer strBuff = new StringBuffer(" ");
      int x = 0;
      tapeGraphics.setColor(Color.red);
      while (x < tapeDim.width) {
	 x = cellNum * cellWidth;
	 tapeGraphics.drawRect(x,0,cellWidth,cellHeight-1);
	 tapeGraphics.setFont(indexFont);
	 tapeGraphics.drawString(Integer.toString(tapePos+cellNum),
	       x+2,indexHeight);
	 tapeGraphics.setFont(dataFont);
	 // One reused buffer holds the single symbol character for each cell.
	 strBuff.setCharAt(0, parent.int2sym(tapeRead(tapePos+cellNum)));
	 tapeGraphics.drawString(strBuff.toString(),
	       x+(cellWidth-dataWidth)/2, (cellHeight+dataHeight)/2);
	 cellNum++;
      }
      animOffset = 0;
   }


   public void paint(Graphics g) {
      update(g);
   }

   public void update(Graphics g) {
      Dimension d = getSize();

      if (offGraphics == null || 
	    (offDim.width != d.width || offDim.height != d.height)) {
	 if (tapeGraphics != null) tapeGraphics.dispose();
	 if (offGraphics != null) offGraphics.dispose();
	 tapeImage =
	    createImage(d.width + 4*cellWidth,cellHeight);
	 tapeDim = new Dimension(d.width + 4*cellWidth, cellHeight);
	 tapeGraphics = tapeImage.getGraphics();
	 offImage = createImage(d.width,d.height);
	 offDim = d;
	 offGraphics = offImage.getGraphics();
	 // For a width of 300, leftOffset is 8 and xStart is -105, so strip cell 8 (x 240) lands at
	 // 135 to 165, centred on 150.
	 leftOffset = d.width/(2*cellWidth) + 3;
	 xStart = (int) (d.width/2.0f - (leftOffset+0.5)*cellWidth);
	 yStart = (d.height - cellHeight)/2;
	 FontMetrics fm = g.getFontMetrics();

	 // Determine the optimum size of index and data fonts, given the
	 // current cell size.
	 dataFont = g.getFont();
	 // The font shrinks one point at a time until its height and widest character fit; setFont
	 // changes the caller's Graphics too.
	 while (fm.getHeight() > maxDataHeight ||
	       fm.getMaxAdvance() > maxDataWidth) {
	    dataFont = new Font(dataFont.getName(),
		  dataFont.getStyle(),dataFont.getSize()-1);
	    g.setFont(dataFont);
	    fm = g.getFontMetrics();
	 }
	 dataHeight = fm.getHeight();
	 dataWidth  = fm.getMaxAdvance();
	 // g now holds the data font, so the index search continues downward from the data size.
	 indexFont = g.getFont();
	 while (fm.getHeight() > maxIndexHeight ||
	       fm.getMaxAdvance() > maxIndexWidth) {
	    indexFont = new Font(indexFont.getName(),
		  indexFont.getStyle(),indexFont.getSize()-1);
	    g.setFont(indexFont);
	    fm = g.getFontMetrics();
	 }
   	 indexHeight = fm.getHeight();
	 indexWidth  = fm.getMaxAdvance();
	 drawTape();
      }   

      offGraphics.setColor(parent.bg);
      offGraphics.fillRect(0,0,offDim.width,offDim.height);
      offGraphics.drawImage(tapeImage,xStart+animOffset+scrollOffset,yStart,this);
      offGraphics.setColor(Color.black);
      // The head cell sits at the canvas centre plus one cell per step between headPos and
      // centreCell; the second rectangle frames it 4 pixels wider on each side.
      offGraphics.drawRect(scrollOffset + (offDim.width-cellWidth+1)/2+(headPos-centreCell)*cellWidth,yStart,cellWidth,cellHeight-1);
      offGraphics.drawRect(scrollOffset + (offDim.width-cellWidth+1)/2+(headPos-centreCell)*cellWidth-4,yStart-4,cellWidth+8,cellHeight+8);
      parent.lowered3DBorder(offGraphics,offDim);
      g.drawImage(offImage,0,0,this);
   }

   TapeHead(RenmeMex_2 parent,String initialTape, int tapeStart, int initialPos) {
      int i;
      this.parent = parent;

      
      if (initialTape != null) {
	 for (i=0; i<initialTape.length(); i++) {
	    // Each character is converted by the parent and written from tapeStart onward.
	    tapeWrite(tapeStart+i,this.parent.sym2int(initialTape.charAt(i)));
	 }
      }
      headPos=initialPos;
      headPosOrig = initialPos;
      centreCell = initialPos;
      tnegOrig = (Vector) tneg.clone();
      tposOrig = (Vector) tpos.clone();
      numNonBlanksOrig = numNonBlanks;

      addMouseListener(new MouseAdapter() {
	    public void mousePressed(MouseEvent e) {
	       lastX = e.getX();
	    }
	    public void mouseClicked(MouseEvent e) {
	       if (parent.thread == null) {
		  if (e.getClickCount() == 2) {
		     // Double-click drops any drag shift and centres the view on the head.
		     scrollOffset = 0;
		     centreCell = headPos;
		     refresh();
		  }
	       }
	    }
      });

      addMouseMotionListener(new MouseMotionAdapter() {
	    public void mouseDragged(MouseEvent e) {
	       if (parent.thread == null) {
		  scrollOffset += e.getX()-lastX;
		  // Integer division and remainder split the shift: +70 pixels moves centreCell by -2 and
		  // leaves 10; -70 moves it by +2 and leaves -10.
		  centreCell -= scrollOffset/cellWidth;
		  scrollOffset = scrollOffset%cellWidth;
		  lastX = e.getX();
		  refresh();
	       }
	    }
      });
   }
}
