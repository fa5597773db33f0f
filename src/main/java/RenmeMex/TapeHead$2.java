package RenmeMex;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class TapeHead$2 extends MouseMotionAdapter {

	    public void mouseDragged(MouseEvent e) {
	       if (tapeHead.parent.thread == null) {
		  // Whole cells move centreCell, and the remainder stays in scrollOffset. Dragging +70
		  // gives centre -2 and offset 10; dragging -70 gives +2 and -10.
		  tapeHead.scrollOffset += e.getX()-tapeHead.lastX;
		  tapeHead.centreCell -= tapeHead.scrollOffset/TapeHead.cellWidth;
		  tapeHead.scrollOffset = tapeHead.scrollOffset%TapeHead.cellWidth;
		  tapeHead.lastX = e.getX();
		  tapeHead.refresh();
	       }
	    }
    private final void setup(TapeHead t) {
    	tapeHead = t;
    }
    TapeHead$2(TapeHead t) {
    	super();
    	setup(t);
    }
   private TapeHead tapeHead;
 }
