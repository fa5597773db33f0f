package RenmeMex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TapeHead$1 extends MouseAdapter {

	    public void mousePressed(MouseEvent e) {
	       // Start of a drag; mouseDragged measures from here.
	       tapeHead.lastX = e.getX();
	    }
	    public void mouseClicked(MouseEvent e) {
	       // Double-click recentres on the head, only while the parent thread is null.
	       if (tapeHead.parent.thread == null) {
		  if (e.getClickCount() == 2) {
		     tapeHead.scrollOffset = 0;
		     tapeHead.centreCell = tapeHead.headPos;
		     tapeHead.refresh();
		  }
	       }
	    }
    private final void setup(TapeHead t) {
    	tapeHead = t;
    }
    TapeHead$1(TapeHead t) {
    	super();
    	setup(t);
    }
    private TapeHead tapeHead;
 }
