/*
 * Holds the text of every warning and error the program reports, as string constants. Each
 * constant's prefix names the statement or area that raises it, and a number follows. Parsing code
 * adds these strings to ScriptPanel.parseResult's message list, as If.parse does. The same text
 * can appear under several codes, for example "instrument not defined" as INST001, CLOS001 and
 * CMD001. Callers pick the constant for the statement being checked rather than reusing another
 * group's code.
 */
package nordadex;

/**
 * Definition of messages issued by the program.
 */
public class Messages {

    /**
     * INIT messages report a missing or unparsable TransmitTimeout entry in the Nordadex.ini
     * configuration file.
     */
    public static final String INIT001 = "TransmitTimeout value missing from Nordadex.ini";
    public static final String INIT002 = "invalid TransmitTimeout value in Nordadex.ini";

    /**
     * VAR messages cover variable declarations: bad names, repeats, and attempts to declare a
     * system variable.
     */
    public static final String VAR001 = "malformed variable name";
    public static final String VAR002 = "variable already declared";
    public static final String VAR003 = "invalid declaration: system variable";

    /**
     * INST and CLOS messages track whether an instrument is defined and open. CLOS003 begins with
     * a space so it can be appended directly after an instrument name.
     */
    public static final String INST001 = "instrument not defined";
    public static final String INST002 = "missing comms parameters";
    public static final String INST003 = "instrument already open";
    public static final String INST004 = "instrument not open";

    public static final String CLOS001 = "instrument not defined";
    public static final String CLOS002 = "instrument already closed";
    public static final String CLOS003 = " not closed before end of script";

    /**
     * CMD messages cover COMMAND statement parsing. If.parse reports CMD010 when the parentheses
     * of IF() hold nothing.
     */
    public static final String CMD001 = "instrument not defined";
    public static final String CMD002 = "port not open";
    public static final String CMD003 = "invalid Pace / Timeout flag";
    public static final String CMD004 = "invalid Pace / Timeout value";
    public static final String CMD005 = "Timeout value < 1";
    public static final String CMD006 = "invalid Split response flag";
    public static final String CMD007 = "command not defined";
    public static final String CMD008 = "variable not declared";
    public static final String CMD009 = "missing assignment operator";
    public static final String CMD010 = "missing parameter(s)";
    public static final String CMD011 = "incomplete value substitution";
    public static final String CMD012 = "missing RS232 parameter(s)";
    public static final String CMD013 = "missing TCP parameter(s)";
    public static final String CMD014 = "excess parameter(s)";
    public static final String CMD015 = "malformed symbolic string";
    public static final String CMD016 = "missing return variable";
    public static final String CMD017 = "missing command string";
    public static final String CMD018 = "command string terminator within command string";
    public static final String CMD019 = "malformed assignment: missing operator";
    public static final String CMD020 = "no response terminator defined for instrument";

    /**
     * If.parse reports these. IF003 means the scan reached the end of the script without a line
     * starting with ENDIF. IF004 means a line starting with "IF(" came first. IF005 means neither
     * == nor != appears. IF006 means both operands start with a quote, as in IF('a'=='b'). IF007
     * means both start with $ and are the same name, as in IF($x==$x).
     */
    public static final String IF001 = "variable not declared";
    public static final String IF002 = "malformed right value";
    public static final String IF003 = "no ENDIF found";
    public static final String IF004 = "IF cannot be nested";
    public static final String IF005 = "missing / unrecognised comparison operator";
    public static final String IF006 = "comparing literal values";
    public static final String IF007 = "comparing variable to itself";

    public static final String ENDIF001 = "no preceding IF found";
    public static final String ENDIF002 = "ENDIF cannot be nested";

    public static final String WAIT001 = "missing time value";
    public static final String WAIT002 = "invalid time value";
    public static final String WAIT003 = "time value < 1";

    public static final String ECHO001 = "missing output specification";
    public static final String ECHO002 = "unexpected characters in output specification";

    /**
     * OPEN messages report port and network setup failures when an instrument is opened. OPEN012
     * has a %s placeholder and must go through String.format with the instrument name.
     */
    public static final String OPEN001 = "RS232 port not found";
    public static final String OPEN002 = "instrument is not responding";
    public static final String OPEN003 = "unable to open port for I/O";
    public static final String OPEN004 = "IPNetmask is invalid";
    public static final String OPEN005 = "host IP Address is invalid";
    public static final String OPEN006 = "instrument IP Address is invalid";
    public static final String OPEN007 = "instrument IP Address does not conform to Netmask";
    public static final String OPEN008 = "instrument is already open";
    public static final String OPEN009 = "must contain a value between 1024 and 65335";
    public static final String OPEN010 = "HostIPAddress not specified in Nordadex.ini";
    public static final String OPEN011 = "IPNetmask not specified in Nordadex.ini";
    public static final String OPEN012 = "Instrument IP Address not specified in %s.ini";
    
    public static final String OUT001 = "missing output specification";
    public static final String OUT002 = "unexpected characters in in output specification";

    /**
     * PARSE001 ends mid-phrase ("in the") and is meant to have a label such as "first operand"
     * appended.
     */
    public static final String PARSE001 = "unexpected characters in the";
    public static final String PARSE002 = "malformed string";
    public static final String PARSE003 = "incomplete value substitution";
    public static final String PARSE004 = "unterminated symbolic character string";
    public static final String PARSE005 = "invalid numeric value in the symbolic character string";

    public static final String PAUSE001 = "characters following statement";

    /**
     * GEN messages are general statement errors. If.parse uses GEN004 for text after the closing
     * parenthesis. It uses GEN005 when the IF name pattern fails or the split does not give
     * exactly two operands; IF(a==b==c), for example, splits into three parts.
     */
    public static final String GEN000 = "unrecognised statement";
    public static final String GEN001 = "statement syntax error";
    public static final String GEN002 = "statement does not take parameters";
    public static final String GEN003 = "statement takes parameters";
    public static final String GEN004 = "illegal text after statement";
    public static final String GEN005 = "malformed statement";
    public static final String GEN006 = "unrecognised value format";
}
