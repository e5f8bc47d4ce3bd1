package nordadex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractInstruction {
    /**
     * This field is static, so setElements on any instance replaces the list that every
     * instruction sees.
     */
    private static String[] elements = null;
    private static Pattern pattern = null;
    private static int mode = 0;      /** parse mode */
    /**
     * This one matcher is shared by all instructions. Each matchElement call replaces it, so group
     * values must be read before the next call.
     */
    protected static Matcher matcher = null;

    /**
     * Parse an instruction
     * @param instruction The ScriptLine corresponding to the instruction
     * @return True if parsed, false otherwise
     */
    abstract boolean parse(ScriptLine instruction);
    /**
     * Execute an instruction
     * @param instruction The ScriptLine corresponding to the instruction
     * @return True if executed, false otherwise
     */
    abstract boolean execute(ScriptLine instruction);
    /**
     * Return true if the templat and element match a pattern
     * @param template
     *  constructed regular expression
     * @param element
     *  the element that we are trying to match
     * @return true if the element matches the given template
     */
    static boolean matchElement(String template, String element) {
        // The template is compiled on every call. find() matches anywhere in the element, so a
        // template with no anchors also accepts leading or trailing text.
        pattern = Pattern.compile(template);
        matcher = pattern.matcher(element);
        return matcher.find();
    }

    /**
     * Set the parse mode
     * @param value new value for the mode
     */
    public static void setMode(int value) {
        mode = value;
    }

    /**
     * Get the current parse mode
     * @return the current mode
     */
    public static int getMode() {
        return mode;
    }

    /**
     * Determine if the selected instruction has no parameters.

     * @param instruction	Selected instruction
     * @return				True if no parameters, false if not
     */
    public static boolean checkNoParameters(String instruction) {
        // This check and checkForParameters are not complements. "A(" has only one parenthesis and
        // fails both.
        return instruction.indexOf("(") == -1 && instruction.indexOf(")") == -1;
    }

    /**
     * Determine if selected instruction has parameters
     * @param instruction	Selected instruction
     * @return				True if parameters exist, false if not
     */
    public static boolean checkForParameters(String instruction) {
        return instruction.indexOf("(") >= 0 && instruction.indexOf(")") >= 0;
    }

    /**
     * Get the matcher for the current element.
     * @return the current matcher
     */
    public static Matcher getMatcher() {
        return matcher;
    }

    /**
     * Get the element list
     * @return  A complete list of elements
     */
    public String[] getElements() {
        return elements;
    }

    /**
     * Set the element list
     * @param elements List of elements
     */
    public void setElements(String[] elements) {
        AbstractInstruction.elements = elements;
    }
}
