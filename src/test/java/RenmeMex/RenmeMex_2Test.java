/*
 * Tests for RenmeMex_2 that host the applet in a Frame through an AppletStub answering a parameter
 * table, then drive it only through its own Run, Stop and Reset buttons, speed Choice and tape
 * mouse events. Events are dispatched on the AWT event thread and waited for, while finish joins
 * the applet's run thread, so assertions see a settled machine. close runs after each test and
 * calls stop and then dispose on the fixture that load built.
 */
package RenmeMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import org.junit.After;
import org.junit.Test;

/** Each test loads a machine the way a host does and drives it through its own controls. */
public class RenmeMex_2Test {
  /**
   * Alternating parameter names and values for a three-state machine that the tests expect to halt
   * after 13 transitions with six non-blank cells; the entry with next state H is the only one the
   * tests expect to halt on.
   */
  private static final String[] BUSY_BEAVER = {
    "Alphabet", "01",
    "State0", "A,0,1,R,B", "State1", "A,1,1,L,C", "State2", "B,0,1,L,A",
    "State3", "B,1,1,R,B", "State4", "C,0,1,L,B", "State5", "C,1,1,N,H"};
  /**
   * Indexes into the speed Choice; the STEP index makes one transition per Run, as
   * stepMakesOneTransitionPerRun checks.
   */
  private static final int STEP = 0, FAST = 3, CRANK = 4;

  private Frame frame;
  private RenmeMex_2 applet;

  /**
   * Extra pairs are appended after the machine; BUSY_BEAVER has no Tape or Head keys, so they add
   * settings rather than clash with it.
   */
  private void loadBusyBeaver(String... params) {
    load(concat(BUSY_BEAVER, params));
  }

  /**
   * The arguments must alternate name, value; an odd count throws on params[i + 1], and a repeated
   * name keeps its last value because Hashtable.put replaces.
   */
  private void load(String... params) {
    Hashtable values = new Hashtable();
    for (int i = 0; i < params.length; i += 2) {
      values.put(params[i], params[i + 1]);
    }
    applet = new RenmeMex_2();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      // Names missing from the table give null, as Hashtable.get does.
      public String getParameter(String name) { return (String) values.get(name); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });
    // Setting the preferred size as well keeps pack from shrinking the applet.
    Dimension size = new Dimension(600, 260);
    applet.setSize(size);
    applet.setPreferredSize(size);
    frame = new Frame();
    frame.add(applet);
    // The stub is set and the applet added to the frame before init, and start comes after the
    // frame is shown, in the order a host uses.
    applet.init();
    frame.pack();
    frame.setVisible(true);
    applet.start();
  }

  private static String[] concat(String[] a, String[] b) {
    String[] all = new String[a.length + b.length];
    System.arraycopy(a, 0, all, 0, a.length);
    System.arraycopy(b, 0, all, a.length, b.length);
    return all;
  }

  @After
  public void close() {
    if (applet != null) {
      applet.stop();
    }
    if (frame != null) {
      frame.dispose();
    }
  }

  private Component control(Class type, String label) {
    for (Component c : applet.controlPanel.getComponents()) {
      // With a null label the first component of the type matches, so the Button cast only runs
      // when a label is given and Choice lookups pass null.
      if (type.isInstance(c) && (label == null || ((Button) c).getLabel().equals(label))) {
        return c;
      }
    }
    throw new AssertionError("no control " + label);
  }

  private Button button(String label) {
    return (Button) control(Button.class, label);
  }

  private void speed(int index) {
    ((Choice) control(Choice.class, null)).select(index);
  }

  private void click(String label) throws Exception {
    Button b = button(label);
    // invokeAndWait returns once the handler has run, but a run it starts may still be working on
    // the applet's thread.
    EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
  }

  private void finish() throws Exception {
    // A null thread means no run is going, so there is nothing to wait for.
    Thread t = applet.thread;
    if (t != null) {
      t.join(20000);
      assertFalse("run still going", t.isAlive());
    }
  }

  private void run(int speed) throws Exception {
    speed(speed);
    click("Run");
    finish();
  }

  private void mouse(TapeHead tape, int id, int x, int clicks) throws Exception {
    // The y position is fixed at 20; only x varies between events.
    MouseEvent e = new MouseEvent(tape, id, System.currentTimeMillis(),
                                  InputEvent.BUTTON1_DOWN_MASK, x, 20, clicks, false);
    EventQueue.invokeAndWait(() -> tape.dispatchEvent(e));
  }

  @Test
  public void pageMachineLoads() {
    // Expected cells: 'a' at -2 reads 1, 'b' at -1 reads 2, '.' at 0 reads 0 and 'b' at 1 reads 2,
    // which gives three non-blank cells.
    load("Alphabet", "\\.ab", "TapeString1", "ab.b", "TapeOffset1", "-2",
         "HeadOffset1", "3", "State0", "Q,a,b,R,Q");
    TapeHead t = applet.tapeHeads[0];
    assertEquals(3, applet.alphabetLength());
    assertEquals(1, t.tapeRead(-2));
    assertEquals(2, t.tapeRead(-1));
    assertEquals(0, t.tapeRead(0));
    assertEquals(2, t.tapeRead(1));
    assertEquals(3, t.headPos);
    assertEquals(3, t.NumNonBlanks());
    assertEquals(0, applet.states.CurrentState());
    assertEquals(0, applet.states.NumTransitions());
    assertTrue(button("Run").isEnabled());
  }

  @Test
  public void runHaltsBusyBeaver() throws Exception {
    loadBusyBeaver();
    run(FAST);
    assertEquals(13, applet.states.NumTransitions());
    assertEquals(6, applet.tapeHeads[0].NumNonBlanks());
    assertTrue(applet.states.Halted());
    assertFalse(button("Run").isEnabled());
    assertTrue(button("Reset").isEnabled());
  }

  @Test
  public void statesNumberedFromOneLoad() throws Exception {
    // The same machine as BUSY_BEAVER with keys counted from State1, expected to give the same 13
    // transitions.
    load("Alphabet", "01", "State1", "A,0,1,R,B", "State2", "A,1,1,L,C", "State3", "B,0,1,L,A",
         "State4", "B,1,1,R,B", "State5", "C,0,1,L,B", "State6", "C,1,1,N,H");
    run(FAST);
    assertTrue(applet.states.Halted());
    assertEquals(13, applet.states.NumTransitions());
  }

  @Test
  public void noAlphabetDefaultsToAlphanumeric() throws Exception {
    // With no Alphabet, '9' is read at cell 0 and becomes 'Z' at index 35, then blank cell -1
    // becomes 'z' at index 61 and the machine halts after two transitions.
    load("TapeString1", "9", "State0", "A,9,Z,L,A", "State1", "A,0,z,N,H");
    run(CRANK);
    assertTrue(applet.states.Halted());
    assertEquals(2, applet.states.NumTransitions());
    assertEquals(35, applet.tapeHeads[0].tapeRead(0));
    assertEquals(61, applet.tapeHeads[0].tapeRead(-1));
  }

  @Test
  public void stepMakesOneTransitionPerRun() throws Exception {
    loadBusyBeaver();
    // A,0 moves right, so the head goes to 1; the next step, B,0, moves left back to 0.
    run(STEP);
    assertEquals(1, applet.states.NumTransitions());
    assertEquals(1, applet.tapeHeads[0].headPos);
    run(STEP);
    assertEquals(2, applet.states.NumTransitions());
    assertEquals(0, applet.tapeHeads[0].headPos);
    assertTrue(button("Run").isEnabled());
  }

  @Test
  public void stopEndsEndlessRun() throws Exception {
    // A,0,1,R,A always writes and moves right onto blank, so the run never halts on its own.
    load("Alphabet", "01", "State0", "A,0,1,R,A");
    speed(CRANK);
    click("Run");
    Thread.sleep(300);
    // The thread is read before Stop so the test can still join that run.
    Thread run = applet.thread;
    click("Stop");
    run.join(20000);
    assertFalse("Stop did not end the run", run.isAlive());
    assertFalse(applet.states.Halted());
    assertTrue(applet.states.NumTransitions() > 0);
    assertTrue(button("Run").isEnabled());
    assertFalse(button("Stop").isEnabled());
  }

  @Test
  public void resetRestoresMachine() throws Exception {
    // The tape starts with one '1' at cell 5 and the head at 2; the run is expected to leave seven
    // non-blanks.
    loadBusyBeaver("TapeString1", "1", "TapeOffset1", "5", "HeadOffset1", "2");
    run(CRANK);
    TapeHead t = applet.tapeHeads[0];
    assertEquals(7, t.NumNonBlanks());
    click("Reset");
    assertEquals(1, t.NumNonBlanks());
    assertEquals(1, t.tapeRead(5));
    assertEquals(0, t.tapeRead(2));
    assertEquals(2, t.headPos);
    assertEquals(2, t.centreCell);
    assertEquals(0, applet.states.NumTransitions());
    assertEquals(0, applet.states.CurrentState());
    assertFalse(applet.states.Halted());
    assertTrue(button("Run").isEnabled());
  }

  @Test
  public void breakPointStopsOnEntering() throws Exception {
    // A,0 goes to B, B,0 goes back to A, and A,1 enters C on the third transition, which is state
    // index 2. The second Run resumes and stops again on the next entry into C, at 12.
    loadBusyBeaver("BreakPoint", "C");
    run(CRANK);
    assertEquals(3, applet.states.NumTransitions());
    assertEquals(2, applet.states.CurrentState());
    assertTrue(applet.states.chkBP());
    assertTrue(button("Run").isEnabled());
    run(CRANK);
    assertEquals(12, applet.states.NumTransitions());
    assertEquals(2, applet.states.CurrentState());
  }

  /**
   * Tape 1 starts with three 1s and tape 2's head starts at 5; entries carry seven fields.
   */
  private static final String[] COPY = {
    "Alphabet", "01", "NumTapes", "2", "TapeString1", "111", "HeadOffset2", "5",
    "State0", "A,1,1,2,1,R,B", "State1", "B,1,1,1,1,R,A"};

  private void assertCopied() {
    assertTrue(applet.states.Halted());
    assertEquals(6, applet.states.NumTransitions());
    TapeHead copy = applet.tapeHeads[1];
    assertEquals(3, copy.NumNonBlanks());
    assertEquals(1, copy.tapeRead(5));
    // Tape 2 is expected to hold three 1s from cell 5 through 7, with its head one past them at 8.
    assertEquals(1, copy.tapeRead(7));
    assertEquals(8, copy.headPos);
    assertEquals(3, applet.tapeHeads[0].headPos);
  }

  @Test
  public void twoTapesCopy() throws Exception {
    load(COPY);
    run(FAST);
    assertCopied();
  }

  @Test
  public void badEntriesAreSkipped() throws Exception {
    // Every added entry is expected to be ignored, because the result must match COPY alone.
    load(concat(COPY, new String[] {
      "State2", "A,1,1,3,0,L,B", "State3", "B,9,1,1,0,L,A", "State4", "B,1", "State5", "A,1,1",
      "State6", "A,1,1,2,x,R,B", "State7", "B,1,x,1,1,R,A"}));
    run(CRANK);
    assertCopied();
  }

  @Test
  public void tapeSymbolNotInAlphabetHalts() throws Exception {
    // The run is expected to halt once the head reaches 'x' at cell 2, after two transitions.
    load("Alphabet", "01", "TapeString1", "11x1", "State0", "A,1,1,R,A");
    run(CRANK);
    assertTrue(applet.states.Halted());
    assertEquals(2, applet.states.NumTransitions());
    assertEquals(2, applet.tapeHeads[0].headPos);
    assertTrue(button("Reset").isEnabled());
  }

  @Test
  public void autoStartRunsWithoutClick() throws Exception {
    // The value of AutoStart is empty, and DefSpeed picks the FAST index, so start alone launches
    // the run.
    loadBusyBeaver("AutoStart", "", "DefSpeed", "3");
    assertNotNull(applet.thread);
    finish();
    assertTrue(applet.states.Halted());
    assertEquals(13, applet.states.NumTransitions());
  }

  @Test
  public void dragScrollsAndDoubleClickRecentres() throws Exception {
    loadBusyBeaver("HeadOffset1", "4");
    TapeHead t = applet.tapeHeads[0];
    mouse(t, MouseEvent.MOUSE_PRESSED, 100, 1);
    mouse(t, MouseEvent.MOUSE_DRAGGED, 170, 1);
    // A 70-pixel drag is expected to move the centre from 4 to 2, leaving a scroll offset of 10.
    assertEquals(2, t.centreCell);
    assertEquals(10, t.scrollOffset);
    mouse(t, MouseEvent.MOUSE_CLICKED, 170, 2);
    // A double click is expected to recentre on the head at 4 and clear the offset.
    assertEquals(4, t.centreCell);
    assertEquals(0, t.scrollOffset);
  }

  @Test
  public void tapeWriteCountsNonBlanks() {
    loadBusyBeaver();
    TapeHead t = applet.tapeHeads[0];
    // One cell on each side of zero; writing the same symbol twice must not count it twice, and
    // writing blank must bring the count back to 0.
    int[] cells = {3, -4};
    for (int c : cells) {
      t.tapeWrite(c, 1);
      assertEquals(1, t.NumNonBlanks());
      t.tapeWrite(c, 1);
      assertEquals(1, t.NumNonBlanks());
      t.tapeWrite(c, 0);
      assertEquals(0, t.NumNonBlanks());
      t.tapeWrite(c, 0);
      assertEquals(0, t.NumNonBlanks());
      t.tapeWrite(c, 1);
      assertEquals(1, t.tapeRead(c));
      // The neighbour on the side toward zero must stay blank.
      assertEquals(0, t.tapeRead(c > 0 ? c - 1 : c + 1));
      t.tapeWrite(c, 0);
    }
  }

  @Test
  public void resetKeepsHeadOffsetFromCentre() {
    loadBusyBeaver();
    TapeHead t = applet.tapeHeads[0];
    t.headPos = 5;
    t.centreCell = 3;
    // The head was 2 cells right of centre, so returning it to 0 is expected to put the centre at
    // -2.
    t.reset();
    assertEquals(0, t.headPos);
    assertEquals(-2, t.centreCell);
  }
}
