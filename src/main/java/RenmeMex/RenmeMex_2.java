/*
 * Runs a multi-tape Turing machine as an applet. init first reads the applet parameters into
 * colours, the alphabet, one TapeHead per tape and a States table with breakpoints. It then lays
 * out the state panel, the control panel and one row per tape. run is the body of the worker
 * thread that start or the Run button creates: it makes one transition in Step mode, or loops
 * until a halt, a stop request, a switch to Step, or a breakpoint. It then clears thread and
 * resets the buttons. Tape symbols are handled as indices into the alphabet string and converted
 * by int2sym and sym2int.
 */
package RenmeMex;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class RenmeMex_2 extends Applet implements Runnable {
  // param names
  private static final String PAlphabet = "Alphabet";
  private static final String PBreakPoint = "BreakPoint";
  private static final String PHeadOffset = "HeadOffset";
  private static final String PNumTapes = "NumTapes";
  private static final String PState = "State";
  private static final String PTapeOffset = "TapeOffset";
  private static final String PTapeString = "TapeString";
  private static final String PThreeD = "ThreeD";
  private static final String PAutoStart = "AutoStart";
  private static final String PBGColour = "BGColour";
  private static final String PButtonBG = "ButtonBG";
  private static final String PDefSpeed = "DefSpeed";
  private static final String PDebug = "Debug";

  ControlPanel controlPanel;
  States states;
  TapeHead tapeHeads[];
  /**
   * Set when a worker thread is started and cleared by Stop, by stop() and at the end of run. The
   * run loop treats a null value as the request to finish.
   */
  Thread thread;

  private Color buttonBG; // button bg colour
  Color bg; // window bg colour
  private boolean threeD; // use 3D borders
  /**
   * A symbol's numeric code is its position in this string; position 0 is the blank, matching
   * Blank below.
   */
  private String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
  private boolean autoStart;
  private int defSpeed;
  private boolean debug = false;

  /**
   * Code of the blank symbol, the alphabet's first character.
   */
  static final int Blank = 0;

  public Insets getInsets() {
    return new Insets(5, 5, 5, 5);
  }

  // applet info
  public String getAppletInfo() {
    return "Turing Machine Applet <-> jo sample, 1998.";
  }

  /**
   * Describes the parameters for the applet host; the n in the names is the 1-based tape number,
   * for example TapeString1 or HeadOffset2.
   */
  public String[][] getParameterInfo() {
    String[][] info = new String[21][];

    info[0] = new String[]{"Alphabet", "String",
                           "Alphabet used to encode tape(s) [first element is 'blank', '_' is the wildcard - default: alphanumeric] - If present, an initial '\\' is ignored."};
    info[1] = new String[]{"NumTapes", "int", "Number of tapes [default: 1]. The 'n' in the following parameters indicate which tape the initialisation applies to." };
    info[2] = new String[]{"HeadOffsetn", "int", "Initial position of tape head [default: 0]."};
    info[3] = new String[]{"TapeOffsetn", "int", "Offset where TapeString begins [default: 0]."};
    info[4] = new String[]{"TapeStringn", "String", "Initial tape string [default: blank]."};
    info[5] = new String[]{"State1", "String", "State transition table entries, each containing [5|7] comma-delimited values:"};
    info[6] = new String[]{"State2", "String", "1. Current state name,"};
    info[7] = new String[]{"State3", "String", "2. Tape the following symbol is matched to [only for multiple tapes],"};
    info[8] = new String[]{"State4", "String", "3. Current symbol on the tape,"};
    info[9] = new String[]{"State5", "String", "4. Tape the following write / move are performed on [only for multiple tapes],"};
    info[10] = new String[]{"State6", "String", "5. Symbol to write to tape at this position,"};
    info[11] = new String[]{"State7", "String", "6. Direction to move tape head ([L]eft, [R]ight or [N]one),"};
    info[12] = new String[]{"State8", "String", "7. New state name. (will halt if the specified state isn't defined)"};
    info[13] = new String[]{"BreakPoint", "String", "Comma delimited list of states to break on."};
    info[14] = new String[]{"AutoStart", "anything", "Automatically start program [default: don't]."};
    info[15] = new String[]{"BGColour", "String", "Background colour, in HTML-style rgb form." };
    info[16] = new String[]{"ButtonBG", "String", "Button foreground colour, in HTML-style rgb form." };
    info[17] = new String[]{"DefSpeed", "int", "Default speed [0 = step, 4 = crank, default: 1]." };
    info[18] = new String[]{"DefSpeed", "anything", "Debug (print extra information on stderr)." };
    info[19] = new String[]{"ThreeD", "anything", "Render user-interface in 3D." };
    info[20] = new String[]{"Debug", "anything", "Dump error messages to the console." };

    return info;
  }

  // initialisation
  public void init() {
    // Order matters: setupGUI adds the states panel and the tape heads that initTM creates.
    initTM();
    setupGUI();
  }

  private void initTM() {
    String p;
    int i;

    // background colour
    bg = ((p = getParameter(PBGColour)) != null) ?
      new Color(Integer.parseInt(p, 16)) : Color.lightGray;
    setBackground(bg);

    // foreground button colour
    buttonBG = ((p = getParameter(PButtonBG)) != null) ?
      new Color(Integer.parseInt(p, 16)) : Color.lightGray;

    // These are presence flags: any value, even an empty one, switches the option on.
    autoStart = (getParameter(PAutoStart) != null);
    debug = (getParameter(PDebug) != null);
    threeD = (getParameter(PThreeD) != null);

    defSpeed = ((p = getParameter(PDefSpeed)) != null) ?
      Integer.parseInt(p) : 1;

    // init alphabet
    if (((p = getParameter(PAlphabet)) != null) && p.length() > 0) {
      // A leading backslash is dropped, so "\ab" gives the alphabet "ab", with 'a' as the blank.
      alphabet = (p.charAt(0) == '\\') ? p.substring(1, p.length()) : p;
    }

    // init tapes
    int nt = ((p = getParameter(PNumTapes)) != null) ?
      Integer.parseInt(p) : 1;

    // Tapes are numbered from 1 in parameter names but stored from index 0, so tape n goes to
    // tapeHeads[n-1].
    tapeHeads = new TapeHead[nt];

    for (i = 1; i <= nt; i++) {
      int t = ((p = getParameter(PTapeOffset + i)) != null) ?
        Integer.parseInt(p) : 0;

      int h = ((p = getParameter(PHeadOffset + i)) != null) ?
        Integer.parseInt(p) : 0;

      // A missing TapeString still creates the head, passing null, and is reported only in debug
      // mode.
      if ((p = getParameter(PTapeString + i)) == null) {
        dPrint("RenmeMex: no init for tape #" + i);
      }

      tapeHeads[i-1] = new TapeHead(this, p, t, h);
    }

    // init state table
    states = new States(this);

    // entries are numbered from 0, or from 1 as getParameterInfo lists them
    for (i = (getParameter(PState + 0) != null) ? 0 : 1; (p = getParameter(PState + i)) != null; i++) {
      // Numbering must be contiguous: the loop stops at the first missing StateN, so entries after
      // a gap are never read.
      states.newState(p);
    }

    // init breakpoints
    if ((p = getParameter(PBreakPoint)) != null) {
      // Parsed after the table, so breakpoint names already used in the table map to the same
      // state numbers.
      states.parseBP(p);
    }
  }

  /**
   * The states panel goes at (0,0) and takes the spare space, the control panel at (1,0), and each
   * tape spans both columns in rows 1 to n.
   */
  private void setupGUI() {
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gbl);

    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.fill = GridBagConstraints.BOTH;

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbl.setConstraints(states, gbc);
    add(states);

    controlPanel = new ControlPanel(this, defSpeed, buttonBG);

    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    // The constraints object is reused, so weightx stays 1.0 while weighty 0 keeps the control
    // panel from growing taller.
    gbc.weighty = 0.0;
    gbl.setConstraints(controlPanel, gbc);
    add(controlPanel);

    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.weighty = 0.0;

    for (int i = 0; i < tapeHeads.length; i++) {
      gbl.setConstraints(tapeHeads[i], gbc);
      add(tapeHeads[i]);
      // Each tape takes the next row down.
      gbc.gridy++;
    }

    validate();
  }

  // run
  public void start() {
    if (autoStart) {
      // The flag is cleared so that a later call of start does not launch the machine again.
      autoStart = false;

      if (thread == null) {
        thread = new Thread(this);
        thread.start();
      }
    }
  }

  public void stop() {
    // Clearing the field ends the run loop after its current transition.
    thread = null;
  }

  public void run() {
    controlPanel.activeButtons(true, states.Halted()); // running, halted
    // Minimum priority and the yield in the loop leave time for the event thread to handle clicks
    // and repaints during long runs.
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

    // Step mode makes exactly one transition per press of Run.
    if (controlPanel.speed() == 0) {
      states.transition();
    } else {
      // The loop goes on while the transition succeeded, no stop was requested, the speed is not
      // Step and the state just entered is not a breakpoint. Because the breakpoint test follows
      // the transition, a run started from a breakpoint state still advances at least once.
      while (states.transition() == true &&
             thread != null &&
             controlPanel.speed() != 0 &&
             states.chkBP() == false) {
        Thread.yield();
      }
    }

    /*
      force a screen update on crank mode
    */
    if (controlPanel.speed() == 4) {
      for (int i = 0; i < tapeHeads.length; i++) {
        tapeHeads[i].refresh();
      }
    }

    // Cleared before the buttons are reset, so the next Run press can start a new thread; the idle
    // buttons reflect whether the machine halted.
    thread = null;
    controlPanel.activeButtons(false, states.Halted());
  }

  // paint / update
  public void paint(Graphics g) {
    update(g);
  }

  public void update(Graphics g) {
    raised3DBorder(g, getSize());
  }

  // border drawing functions
  public void lowered3DBorder(Graphics g, Dimension d) {
    g.setColor(Color.black);

    if (threeD) {
      g.drawLine(0, 0, d.width - 1, 0);
      g.drawLine(0, 0, 0, d.height - 1);

      g.setColor(Color.white);
      g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
      g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
    } else {
      g.drawRect(0, 0, d.width - 1, d.height - 1);
    }
  }

  /**
   * Always a plain black rectangle, whatever threeD is set to.
   */
  public void flat3DBorder(Graphics g, Dimension d) {
    g.setColor(Color.black);
    g.drawRect(0, 0, d.width - 1, d.height - 1);
  }

  /**
   * The mirror of lowered3DBorder: white top and left edges, black bottom and right.
   */
  public void raised3DBorder(Graphics g, Dimension d) {
    g.setColor(Color.black);

    if (threeD) {
      g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
      g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);

      g.setColor(Color.white);
      g.drawLine(0, 0, d.width - 1, 0);
      g.drawLine(0, 0, 0, d.height - 1);
    } else {
      g.drawRect(0, 0, d.width - 1, d.height - 1);
    }
  }

  // misc routines

  public char int2sym(int i) {
    // Out-of-range codes, including the -1 that sym2int returns, are shown as '?'.
    char c = '?';

    if (i < 0 || i >= alphabet.length()) {
      dPrint("Symbol #" + i + " not found in alphabet.");
    } else {
      c = alphabet.charAt(i);
    }

    return c;
  }

  /**
   * Returns -1 for a character outside the alphabet; States.newState rejects negative codes.
   */
  public int sym2int(char c) {
    int i;

    if ((i = alphabet.indexOf(c)) == -1) {
      dPrint("Character '" + c + "' not found in alphabet.");
    }

    return i;
  }

  public int alphabetLength() {
    return alphabet.length();
  }

  // debugging output
  void dPrint(String s) {
    // Output appears only when the Debug parameter is present.
    if (debug) {
      System.err.println(s);
    }
  }
}
