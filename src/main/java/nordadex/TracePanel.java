/*
 * Shows the TRACE pane: it loads a script's saved trace, appends run output, and tells Main
 * whether the text has unsaved changes, appending marking it dirty and Clear emptying it and
 * marking it clean.
 */
package nordadex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public class TracePanel extends AbstractDisplayPanel {

  public TracePanel() {
    super("TRACE");
    clearButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) {
        displayTextArea.setText("");
        Main.setDirtyTrace(false);
      }
    });
  }

  @Override
  public void fillPanel(String path) {
    // A script at /x/run.script reads /x/run.trace; the text is appended to what is shown, not put
    // in its place.
    String file = path.replace(".script", ".trace");
    if (new File(file).exists()) {
      displayTextArea.append(Main.readFile(file));
      displayTextArea.setCaretPosition(displayTextArea.getText().length());
    }
  }

  @Override
  public void appendText(String text) {
    displayTextArea.append(text);
    displayTextArea.setCaretPosition(displayTextArea.getText().length());
    Main.setDirtyTrace(true);
  }
}
