/*
 * Holds one script line: its number, the optional variable, operator and command parts, and the
 * instruction text. It also carries the state of one run of that line, namely error, result and
 * trace text lists, the output bytes with a separate valid length, a timeout and whether a
 * response terminator was seen. Executors such as TCPCommandExecutor append to its trace list and
 * set its output and length while it runs. The list getters return the live lists, so callers add
 * text to them directly.
 */
package nordadex;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Represents a line of script text
 */
public class ScriptLine {

    /**
     * Printed by toString and used to pick the left padding in instructionToString.
     */
    private int line = 0;                       // line number
    private String variable = null;             // name of variable
    private String operator = null;             // operator
    private String command = null;              // command
    private String instruction = null;          // instruction text
    private ArrayList<String> errorText = null; // any error text associated with this line
    private ArrayList<String> resultText = null;// any result text associated with this line
    private ArrayList<String> traceText = null; // any trace text associated with this line
    private Command commandDefinition = null;   // instance of a command object
    /**
     * May be a buffer longer than the valid data; TCPCommandExecutor stores its whole receive
     * buffer here and sets outputLength to the valid count.
     */
    private byte[] output = null;               // result of command
    /**
     * Stays -1 until an executor sets it.
     */
    private int outputLength = -1;              // number of bytes of result
    /**
     * Pattern gives hours, minutes, seconds and milliseconds, for example 14:05:09.123.
     */
    private SimpleDateFormat dateFormat = null; // time format
    /**
     * TCPCommandExecutor passes this value to the socket as its read timeout.
     */
    private int timeout;                        // timeout, millisecs
    /**
     * Starts false in both constructors and changes only through setGotResponseTerminator.
     */
    private boolean gotResponseTerminator;

    /**
     * Each instance gets its own fresh error, result and trace lists.
     */
    public ScriptLine(int line, String variable, String operator, String command, String instruction) {

        this.line = line;
        this.variable = variable;
        this.operator = operator;
        this.command = command;
        this.instruction = instruction;

        errorText = new ArrayList<>();
        resultText = new ArrayList<>();
        traceText = new ArrayList<>();
        dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        timeout = -1;   // -1 indicates setting not used
        gotResponseTerminator = false;
    }

    /**
     * Leaves variable, operator and command null, which toString prints as empty strings.
     */
    public ScriptLine(int line, String instruction) {

        this.line = line;
        this.instruction = instruction;

        errorText = new ArrayList<>();
        resultText = new ArrayList<>();
        traceText = new ArrayList<>();
        dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        timeout = -1;   // -1 indicates setting not used
        gotResponseTerminator = false;
    }
    /* Accessor methods */

    public int getLine() {
        return line;
    }

    /**
     * Generates the correctly formatted string representing a line
     * @return the instruction as a String
     */
    public String instructionToString() {
        return String.format("\n%s%d: %s %s\n",
                                ScriptPanel.getLeftPadding(line),line, dateFormat.format(new Date()), instruction);
    }

    public void setLine(int line) {
        this.line = line;
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String toString() {
        return line + " : " +
                (variable != null ? variable : "") + " " +
                (operator != null ? operator : "") + " " +
                (command != null ? command : "") +
                " : " +
                (instruction != null ? instruction : "");
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    /**
     * Returns the live list, so additions by the caller appear on this line.
     */
    public ArrayList<String> getErrorText() {
        return errorText;
    }

    /**
     * Replaces the list; a caller still holding the old one no longer affects this line.
     */
    public void setErrorText(ArrayList<String> errorText) {
        this.errorText = errorText;
    }

    public ArrayList<String> getResultText() {
        return resultText;
    }

    public void setResultText(ArrayList<String> resultText) {
        this.resultText = resultText;
    }

    public ArrayList<String> getTraceText() {
        return traceText;
    }

    public void setTraceText(ArrayList<String> traceText) {
        this.traceText = traceText;
    }

    public byte[] getOutput() {
        return output;
    }

    public void setOutput(byte[] output) {
        this.output = output;
    }

    public int getOutputLength() {
        return outputLength;
    }

    public void setOutputLength(int outputLength) {
        this.outputLength = outputLength;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean gotResponseTerminator() {
        return gotResponseTerminator;
    }

    public void setGotResponseTerminator(boolean gotResponseTerminator) {
        this.gotResponseTerminator = gotResponseTerminator;
    }
}
