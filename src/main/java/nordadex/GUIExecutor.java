package nordadex;

import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Runs the parsed lines of a script, one after the other, away from the event
 * thread; each line's trace and results are shown as soon as it has run.
 */
public class GUIExecutor extends SwingWorker<Void, Void> {

    private final ScriptPanel panel;
    private final List<ScriptLine> lines;
    private boolean bypass = false;     // set by a false IF until its ENDIF

    public GUIExecutor(ScriptPanel panel, List<ScriptLine> lines) {
        this.panel = panel;
        this.lines = lines;
    }

    // executes each line through the class that ScriptPanel.commandToClass names for it
    @Override
    protected Void doInBackground() throws Exception {
        for (ScriptLine line : lines) {
            if (!Main.isRun() || isCancelled()) {
                break;
            }
            String command = line.getCommand().trim();
            String key = command.length() > 3 ? command.substring(0, 3) : command;
            CommandData commandData = ScriptPanel.commandToClass.get(key);
            String className = line.getInstruction().startsWith("//") ? "Comment" : commandData.commandName;
            if (bypass && !className.equals("EndIf")) {
                continue;
            }
            showRunningLine(line.getLine());
            line.getTraceText().add(line.instructionToString());
            AbstractInstruction instruction = (AbstractInstruction) Class.forName("nordadex." + className).getDeclaredConstructor().newInstance();
            boolean carryOn = instruction.execute(line);
            try {
                SwingUtilities.invokeAndWait(() -> panel.updatePanels(Collections.singletonList(line)));
            } catch (InterruptedException ex) {
                // a late timeout interrupt: the line is shown all the same
            }
            if (!carryOn) {
                break;
            }
        }
        return null;
    }

    // moves the caret, and so the highlight, to the running line
    private void showRunningLine(int lineNumber) {
        SwingUtilities.invokeLater(() -> {
            int[] carets = panel.getCarets();
            if (carets != null && lineNumber > 0 && lineNumber <= carets.length) {
                panel.getScriptTextPane().setCaretPosition(Math.min(carets[lineNumber - 1], panel.getScriptTextPane().getDocument().getLength()));
            }
        });
    }

    // ends the run on the event thread
    @Override
    protected void done() {
        panel.done();
    }

    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }
}
