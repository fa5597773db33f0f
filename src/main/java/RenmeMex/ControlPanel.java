/*
 * Builds a row of Reset, Stop and Run buttons plus a speed selector that drive the machine held by
 * the applet through its shared thread field. Run starts a worker thread on the applet only when
 * none exists, and Stop clears that field, which the applet's run loop reads as its signal to end.
 * Reset is ignored while a thread is set; otherwise it resets each tape head and the state panel.
 * The applet calls activeButtons at the start and end of each run to enable the right buttons.
 */
package RenmeMex;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlPanel extends Panel {
  private RenmeMex_2 parent;

  private Button btnReset = new Button("Reset");
  private Button btnRun = new Button("Run");
  private Button btnStop = new Button("Stop");
  private Choice choiceSpeed;

  public Insets getInsets() {
    return new Insets(5, 5, 5, 5);
  }

  /**
   * While running, Run and Reset are off and Stop is enabled only outside Step (index 0), because
   * a step makes one transition and ends by itself. When idle, Stop is off, Reset is on, and Run
   * is on only if the machine has not halted.
   */
  public void activeButtons(boolean running, boolean halted) {
    if (running) {
      btnRun.setEnabled(false);
      btnReset.setEnabled(false);

      if (speed() != 0) {
        btnStop.setEnabled(true);
      }
    } else {
      btnStop.setEnabled(false);
      btnReset.setEnabled(true);

      if (!halted) {
        btnRun.setEnabled(true);
      } else {
        btnRun.setEnabled(false);
      }
    }
  }

  /**
   * Returns the selected list index: 0 is Step up to 4 for Crank, the values the applet's run
   * method tests.
   */
  public int speed() {
    return choiceSpeed.getSelectedIndex();
  }

  public void paint(Graphics g) {
    update(g);
  }

  /**
   * Only the lowered border is drawn here; the buttons and the choice paint themselves.
   */
  public void update(Graphics g) {
    parent.lowered3DBorder(g, getSize());
  }

  ControlPanel(RenmeMex_2 p, int default_speed, Color button_bg) {
    parent = p;

    setLayout(new GridLayout(1, 0, 5, 5));

    // setup buttons
    btnReset.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Refuses to reset while a run thread is active, so tapes and state are not changed under
        // it.
        if (parent.thread != null) {
          return;
        }

        for (int i = 0; i < parent.tapeHeads.length; i++) {
          parent.tapeHeads[i].reset();
        }

        parent.states.reset();
        parent.states.update(parent.states.getGraphics());
        btnRun.setEnabled(true);
      }
    });
    btnReset.setBackground(button_bg);
    add(btnReset);

    btnStop.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Clearing the shared field is the stop request: run tests thread != null before each
        // further transition.
        parent.thread = null;
      }
    });
    btnStop.setBackground(button_bg);
    btnStop.setEnabled(false);
    add(btnStop);

    btnRun.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // This guard prevents a second concurrent run thread if Run is pressed again before the
        // first one ends.
        if (parent.thread == null) {
          parent.thread = new Thread(parent);
          parent.thread.start();
        }
      }
    });
    btnRun.setBackground(button_bg);
    add(btnRun);

    choiceSpeed = new Choice();
    choiceSpeed.setBackground(button_bg);
    choiceSpeed.addItem("Step");
    choiceSpeed.addItem("Slow");
    choiceSpeed.addItem("Medium");
    choiceSpeed.addItem("Fast");
    choiceSpeed.addItem("Crank");
    // default_speed must be 0..4 to match the five items added above.
    choiceSpeed.select(default_speed);
    add(choiceSpeed);
  }
}
