/*
 * Saves the current script, its trace text and its binary results as sibling files that share one
 * base path with .script, .trace and .data extensions. The constructor either asks for a file
 * through a chooser with an options accessory (for the "Save As" title) or builds the path from
 * the given folder and name. It then stores the path with Main.setScriptPath and calls saveFiles.
 * The static isSaveAs flag set by the constructor steers saveFiles and fileExists, so those static
 * methods follow the mode of the most recent dialog.
 */
package nordadex;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SaveAsDialog extends JDialog {
    private JFileChooser saveAsFileChooser;
    private JPanel optionsPanel = new SaveAsOptions();
    private static boolean isSaveAs = true;

    /**
     * Creates new form SaveAs
     */
    public SaveAsDialog(String title, String path, String fileName) {
        this.setIconImages(Main.getIcons());
        isSaveAs = (title.equals("Save As"));
        File file = null;
        if (isSaveAs) {
            optionsPanel = new SaveAsOptions();
            saveAsFileChooser = new JFileChooser();
            Main.setFileChooserFont(saveAsFileChooser.getComponents());
            saveAsFileChooser.setAccessory(optionsPanel);
            saveAsFileChooser.addPropertyChangeListener((PropertyChangeListener) optionsPanel);
            saveAsFileChooser.setCurrentDirectory(new File(path));
            saveAsFileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            saveAsFileChooser.setDialogTitle(title);
            FileNameExtensionFilter filter = new FileNameExtensionFilter(
                    "Nordadex Scripts", "script", "script");
            saveAsFileChooser.setFileFilter(filter);
            // Cancelling the chooser leaves file null, so nothing is saved, but the menus below
            // are still re-enabled.
            if (saveAsFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                file = saveAsFileChooser.getSelectedFile();
            }
        } else {
            file = new File(String.format("%s%s%s", path, File.separatorChar, fileName));
        }
        if (file != null) {
            try {
                // Outside Save As mode ".script" is appended to the built path. getCanonicalPath
                // may throw IOException, which is reported in a dialog.
                Main.setScriptPath(file.getCanonicalPath() + (isSaveAs ? "" : ".script"));
                saveFiles(Main.saveScript, Main.saveTrace, Main.saveResults);
            } catch (IOException ex) {
                new AcknowledgementDialog("Error", String.format("Unexpected error saving '%s'.\n%s", file.toString(), ex.getMessage())).getSelection();
            }
        }
        // Runs on every path, including cancel and error, to clear the active-dialog marker and
        // restore the main menus.
        Main.dialogActive = null;
        Main.enableMainMenus();
    }

    public static void saveFiles(boolean saveScript, boolean saveTrace, boolean saveResults) {
        StringBuilder msg = new StringBuilder();
        String targetPath = null;
        if (isSaveAs && !(saveScript || saveTrace || saveResults)) {
            new AcknowledgementDialog("Error", String.format("At least one of script, trace or results must be selected.")).getSelection();
        } else {
            // use the configured defaults in 'Save to...' mode
            if (!isSaveAs) {
                // Save-to mode always writes the script and takes the trace and results choices
                // from the config, ignoring the arguments.
                saveScript =  true;
                saveTrace =  Main.NordadexConfig.get("ScriptDefaults", "SaveTraceFile", String.class).equals("1");
                saveResults =  Main.NordadexConfig.get("ScriptDefaults", "SaveResultsFile", String.class).equals("1");
            }

            // check for unwanted overwrite of existing file
            String[] pathBits = null;
            // An existing time stamp of the form _dddddd-dddddd is cut off the base path so a new
            // stamp does not stack on it. For example, "/s/run_111111-222222.script" and
            // "/s/run.script" both give the base "/s/run".
            Pattern pattern = Pattern.compile("_\\d{6}-\\d{6}");
            Matcher matcher = pattern.matcher(Main.getScriptPath());
            if (matcher.find()) {
                pathBits = Main.getScriptPath().split(matcher.group(0));
            } else {
                pathBits = Main.getScriptPath().split("\\.script");
            }
            if (Main.NordadexConfig.get("ScriptDefaults", "TimeStampFileNames").equals("1")) {
                // With time-stamped names each save gets a fresh stamp from the current time, so
                // "/s/run" becomes "/s/run_" followed by the yyMMdd-HHmmss text.
                pathBits[0] =  pathBits[0] + "_" +new SimpleDateFormat("yyMMdd-HHmmss").format(new java.util.Date());
            }
            // target files
            targetPath =  pathBits[0] + ".script";
            // Conflicts are listed by file name without the folder, one per line, and only for the
            // file kinds selected for saving.
            if (saveScript && fileExists(targetPath))
                msg.append(targetPath.substring(pathBits[0].lastIndexOf(System.getProperty("file.separator"))+1)).append("\n");

            targetPath = pathBits[0] + ".data";
            if (saveResults && fileExists(targetPath))
                msg.append(targetPath.substring(pathBits[0].lastIndexOf(System.getProperty("file.separator"))+1)).append("\n");

            targetPath = pathBits[0] + ".trace";
            if (saveTrace && fileExists(targetPath))
                msg.append(targetPath.substring(pathBits[0].lastIndexOf(System.getProperty("file.separator"))+1)).append("\n");

            // save them (or not)
            Integer selection = null;
            boolean scriptSaved = false, traceSaved = false, outputSaved = false;
            if (msg.length() > 0) {
                String message = String.format("This action will overwrite:\n\n" + "%s\n" + "Are you sure you want to do that?", msg);
                selection = new YesNoDialog("Warning!", message).getSelection();
            }
            // msg is tested first so that a null selection is never unboxed for the comparison.
            // With no conflicts the save goes ahead without asking.
            if (msg.length() == 0 || selection == JOptionPane.YES_OPTION) {
                // extract file name from the path and set active script
                Main.setActiveScript(pathBits[0].substring(pathBits[0].lastIndexOf(System.getProperty("file.separator")) + 1));
                Main.setSessionPath(pathBits[0].substring(0, pathBits[0].lastIndexOf(System.getProperty("file.separator"))));
                // save files      
                if (saveScript) {
                    // Files are written in the order script, trace, results. A failed write
                    // returns at once, so later files are not attempted and their dirty flags stay
                    // set.
                    scriptSaved = Main.writeToFile(pathBits[0] + ".script", Main.getScriptPanel().getScriptText());
                    if (scriptSaved) {
                        Main.getScriptPanel().setScriptLabel("SCRIPT: " + Main.getActiveScript());
                        Main.setDirtyScript(false);
                    } else return;
                }
                if (saveTrace) {
                    traceSaved = Main.writeToFile(pathBits[0] + ".trace", Main.getTracePanel().getDisplayTextArea().getText());
                    if (traceSaved) {
                        Main.setDirtyTrace(false);
                    } else return;
                } else {
                    msg.append(pathBits[0]).append("\n");
                }
                if (saveResults) {
                    outputSaved = Main.writeBinaryFile(pathBits[0] + ".data");
                    if (outputSaved) {
                        Main.setDirtyOutput(false);
                    } else return;
                } else {
                    msg.append(pathBits[0]).append("\n");
                }
            }
        }
    }

    // overwrites are only reported in 'Save As' mode without time-stamped file names
    private static boolean fileExists(String fileName) {
        File file = new File(fileName);
        if (Main.NordadexConfig.get("ScriptDefaults", "TimeStampFileNames").equals("1") || !isSaveAs) return false;
        return file.exists();
    }
}
