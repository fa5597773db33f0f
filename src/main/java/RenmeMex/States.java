/*
 * Holds the machine's transition table and current state, and draws a status panel. newState
 * parses each entry into a State stored by current state number, read symbol and read tape. State
 * names get numbers in the order they are first seen, so the first name parsed is start state 0.
 * transition reads every tape, uses the first tape whose symbol has an entry, writes and moves on
 * that entry's tape and switches state, or halts when no entry matches; it then repaints at once.
 * Breakpoints are a bit set of state numbers that the applet's run loop checks after each step.
 */
package RenmeMex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class States extends Panel {
  private RenmeMex_2 parent;

  /**
   * One table entry: the 0-based tape to act on, the symbol code to write, the direction L, R or
   * N, and the next state number.
   */
  private static class  State {
    int tape;
    int newSymbol;
    char direction;
    int newState;
  }

  /*
    stateTable: a vector of [states][alphabet length][number of tapes].
    Each entry specifies what is to be done if the tape head is in a given
    state, and reading a particular symbol.
  */
  private Vector stateTable = new Vector();
  /**
   * State 0 is the first name registered by name2num, normally the first field of the first State
   * parameter.
   */
  private int currentState = 0; // initial state
  private int numStates = 0; // number of defined states
  private int numTransitions = 0; // number of transitions made
  private boolean halted = false;
  /**
   * Maps names to numbers; stateNames holds the reverse mapping, indexed by number.
   */
  private Hashtable stateNumbers = new Hashtable();
  private Vector stateNames = new Vector();
  private BitSet breakPoints = new BitSet();

  // access functions
  public Insets getInsets() {
    return new Insets(5, 5, 5, 5);
  }
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
  public Dimension getPreferredSize() {
    // Half the applet's width and a fixed height of 100.
    return new Dimension(parent.getSize().width / 2, 100);
  }
  /**
   * Called by Reset; it repaints immediately so the cleared counters appear.
   */
  public void reset() {
    currentState = 0;
    numTransitions = 0;
    halted = false;
    update(getGraphics());
  }
  public boolean Halted() {
    return halted;
  }
  public int CurrentState() {
    return currentState;
  }
  public int NumTransitions() {
    return numTransitions;
  }

  // state handling functions
  private int name2num(String n) {
    Integer i;
    if ((i = (Integer) stateNumbers.get(n)) != null) {
      return i;
    } else {
      stateNumbers.put(n, new Integer(numStates));
      stateNames.addElement(n);
      return numStates++;
    }
  }

  private String num2name(int i) {
    // Numbers with no registered name are labelled Halt.
    if (i >= stateNames.size()) {
      return "Halt";
    }

    return (String) stateNames.elementAt(i);
  }

  /**
   * Each added row is a fresh [alphabetLength][tapes] array of nulls. A later entry for the same
   * state, symbol and tape overwrites the earlier one.
   */
  private void insertState(int s, int sym, int tape, State st) {
    /*
      grow the table until it holds an entry for state s
    */
    while (stateTable.size() <= s) {
      stateTable.addElement(new State[parent.alphabetLength()][parent.tapeHeads.length]);
    }

    ((State[][])stateTable.elementAt(s))[sym][tape] = st;
  }

  /**
   * Returns null when state s has no row, as for a target state without entries, or when alpha is
   * negative, as for a symbol outside the alphabet.
   */
  private State lookupState(int s, int alpha, int tape) {
    if (s > stateTable.size() - 1 || alpha < 0) {
      return null;
    } else {
      return ((State[][])stateTable.elementAt(s))[alpha][tape];
    }
  }

  /**
   * With one tape both tape fields are omitted, giving five fields: state, read, write, direction,
   * next. With several tapes there are seven, with tapes numbered from 1. Only the first character
   * of a symbol or direction field is used. For example, with two tapes "A,2,1,1,0,R,B" means: in
   * state A, if tape 2 reads '1', write '0' on tape 1, move right and go to B.
   */
  public void newState(String s) {
    State st = new State();

    StringTokenizer sp = new StringTokenizer(s, ",", false);

    int i, j, k;
    try {
      // The state name is registered here even if later fields turn out malformed and the entry is
      // dropped.
      i = name2num(sp.nextToken());
      j = (parent.tapeHeads.length > 1) ? Integer.parseInt(sp.nextToken()) - 1 : 0;
      k = parent.sym2int(sp.nextToken().charAt(0));
    } catch (Exception e) {
      parent.dPrint("STATE: malformed state tuple.");
      return;
    }

    try {
      // default tape number
      st.tape = (parent.tapeHeads.length > 1) ? Integer.parseInt(sp.nextToken()) - 1 : 0;
      st.newSymbol = parent.sym2int(sp.nextToken().charAt(0));
      st.direction = Character.toUpperCase(sp.nextToken().charAt(0));
      st.newState = name2num(sp.nextToken());
    } catch (Exception e) {
      parent.dPrint("STATE: ignoring: state: " + i + " symbol: '" + parent.int2sym(k) + "'");
      return;
    }

    // A tape number past the tape count rejects the entry.
    if (j >= parent.tapeHeads.length || st.tape >= parent.tapeHeads.length) {
      parent.dPrint("STATE: bad tape index: " + j +
                    " or " + st.tape +
                    " ignoring: state: " + i +
                    " tape symbol: '" + parent.int2sym(k) + "'");
      return;
    }

    // sym2int gives -1 for characters outside the alphabet, and such entries are dropped.
    if (k < 0 || st.newSymbol < 0) {
      parent.dPrint("STATE: symbol not in alphabet, ignoring: state: " + i);
      return;
    }

    insertState(i, k, j, st);
  }

  public void parseBP(String s) {
    StringTokenizer sp = new StringTokenizer(s, ",", false);

    while (sp.hasMoreTokens()) {
      int i;

      try {
        // Unknown names are registered as new state numbers, as in newState.
        i = name2num(sp.nextToken());
      } catch (Exception e) {
        parent.dPrint("STATE: malformed breakpoint.");
        continue;
      }

      breakPoints.set(i);
    }
  }

  public boolean chkBP() {
    // Tests the current state, which after a transition is the state just entered.
    return breakPoints.get(currentState);
  }

  // change state
  public boolean transition() {
    State newState = null;
    int s[] = new int[parent.tapeHeads.length];

    // Once halted, every call returns false until reset.
    if (halted == true) {
      return false;
    }

    /*
      Fetch the symbol under each tape head
    */
    for (int i = 0; i < parent.tapeHeads.length; i++) {
      s[i] = parent.tapeHeads[i].read();
    }

    /*
      Acquire the state definition for the tape whose symbol we've matched
    */
    for (int i = 0; i < parent.tapeHeads.length; i++) {
      if ((newState = lookupState(currentState, s[i], i)) != null) {
        break;
      }
    }

    // non-existent entries signal a halt
    if (newState == null) {
      parent.dPrint("STATE: non-existent transition (halting):");
      parent.dPrint(" state: " + num2name(currentState));

      for (int i = 0; i < parent.tapeHeads.length; i++) {
        parent.dPrint("  tape" + (i + 1) + " symbol: '" + parent.int2sym(s[i]) + "'");
      }

      halted = true;
    } else {
      numTransitions++;

      // change symbol
      parent.tapeHeads[newState.tape].write(newState.newSymbol);

      // move head
      switch (newState.direction) {
        case 'L':
          parent.tapeHeads[newState.tape].moveLeft();
          break;
        case 'N':
          // N leaves the head in place and only redraws the tape.
          parent.tapeHeads[newState.tape].refresh();
          break;
        case 'R':
          parent.tapeHeads[newState.tape].moveRight();
          break;
        default:
          // With an unknown direction the symbol is still written and the state still changes;
          // only the move is skipped.
          parent.dPrint("STATE: unknown direction: " + "state: " + num2name(currentState));
      }

      currentState = newState.newState;
    }

    // Draws directly from the running thread rather than queueing a repaint, so every step is
    // shown.
    Graphics g = getGraphics();
    update(g);
    g.dispose();
    return !halted;
  }

  public void paint(Graphics g) {
    update(g);
  }

  // offscreen drawing paraphernalia
  private Dimension offDim;
  private Image offImage;
  private Graphics offGraphics;

  /**
   * The offscreen buffer is created on first use and rebuilt when the size changes, with the old
   * graphics disposed. All the text is drawn into it and then copied in one drawImage call.
   */
  public void update(Graphics g) {
    Dimension d = getSize();

    if ((offGraphics == null)
         || (d.width != offDim.width)
         || (d.height != offDim.height)) {
      if (offGraphics != null) {
        offGraphics.dispose();
      }

      offDim = d;
      offImage = createImage(d.width, d.height);
      offGraphics = offImage.getGraphics();
    }

    final int borderIndent = 5;
    int cWidth = borderIndent;
    int cHeight = 20;
    // Text lines start at y = 20 and are spaced by the font height.
    int fontInc = offGraphics.getFontMetrics().getHeight();

    offGraphics.setColor(parent.bg);
    offGraphics.fillRect(0, 0, offDim.width, offDim.height);

    offGraphics.setColor(Color.black);

    // display number of non-blank symbols on tape
    for (int i = 0; i < parent.tapeHeads.length; i++) {
      offGraphics.drawString("# of non-blank symbols on tape #" + (i + 1) +
                             ": " + parent.tapeHeads[i].NumNonBlanks(), cWidth, cHeight);

      cHeight += fontInc;
    }

    // display current state and number of transitions made
    offGraphics.drawString("# of transitions: " + numTransitions, cWidth, cHeight);

    cHeight += fontInc;

    String s;

    if (halted) {
      s = "Halted";
    } else {
      s = num2name(currentState);

      if (breakPoints.get(currentState)) {
        // The breakpoint mark is shown only while the machine is not halted.
        s = s + " (break point)";
      }
    }

    offGraphics.drawString("Current state: " + s, cWidth, cHeight);

    parent.lowered3DBorder(offGraphics, offDim);
    g.drawImage(offImage, 0, 0, this);
  }

  States(RenmeMex_2 p) {
    parent = p;
  }
}
