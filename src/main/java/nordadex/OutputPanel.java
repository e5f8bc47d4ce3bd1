/*
 * The RESULTS panel. It shows script output as readable text while keeping the raw bytes in the
 * inherited output stream and in Main's binary output buffer. Clearing resets both, loading fills
 * Main's buffer from a .data file next to the script, and appending records new text and marks the
 * output dirty.
 */
package nordadex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class OutputPanel extends AbstractDisplayPanel {
 
  public OutputPanel() {
    super("RESULTS");
    // The Clear button empties the display, replaces the byte stream and resets Main's buffer to a
    // new 65535-byte array with length 0.
    clearButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) {
        try {
          displayTextArea.setText("");
          output.close();
          output = new ByteArrayOutputStream();
          // reset binary data holders
          Main.setBinaryOutput(new byte[65535]);
          Main.setBinaryOutputLength(0);
        } catch (IOException ex) {
          new AcknowledgementDialog("Error",String.format("Unexpected error clearing the Results panel.\n%s",ex.getMessage())).getSelection();
        }
      }
    });
  }

  @Override
  public void fillPanel(String path) {
    // Every ".script" in the path is replaced, so tests/a.script gives tests/a.data.
    String file = path.replace(".script", ".data");
    File f = new File(file);
    byte[] b;
    String s;
    // reset binary data holders
    Main.setBinaryOutput(new byte[65535]);
    // The buffer is reset even when no .data file exists, so stale output never survives a load.
    Main.setBinaryOutputLength(0);
    // When the file exists, Main's buffer becomes exactly the file's bytes, with length equal to
    // the file size. The text is appended to whatever the panel already shows.
    if (f.exists()) {
      Main.setBinaryOutput(Main.readFileAsBytes(file));
      Main.setBinaryOutputLength(Main.getBinaryOutput().length);
      b = Main.readFileAsBytes(file);
      s = OutputFormatter.format(b);
      // show CR/LF markers as line breaks
      s = s.replace("{CR}{LF}", "\n");
      // {CR}{LF} pairs become real line breaks. A lone CR or LF stays visible as {CR} or {LF}.
      displayTextArea.append(s);
      displayTextArea.setCaretPosition(displayTextArea.getText().length());
      displayTextArea.update(displayTextArea.getGraphics());
    }
  }

  @Override
  public void appendText(String text) {
    try {
      // The display shows CR and LF as {13} and {10}, while the raw text bytes go unchanged to the
      // output stream.
      displayTextArea.append(text.replace("\r", "{13}").replace("\n", "{10}"));
      output.write(text.getBytes());
      displayTextArea.setCaretPosition(displayTextArea.getText().length());
      displayTextArea.update(displayTextArea.getGraphics());
      Main.setDirtyOutput(true);
    } catch (IOException ex) {
      new AcknowledgementDialog("Error",String.format("Unexpected error writing to the Output panel:\n%s", ex.getMessage())).getSelection();
    }
  }
}
