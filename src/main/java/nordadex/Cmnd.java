/*
 * Implements a script COMMAND instruction: it sends text to a named instrument that is already
 * open, over RS232 or TCP, and stores the reply in script variables. parse checks the five
 * comma-separated parameters and records the first problem in ScriptPanel.parseResult. execute
 * splits the same parameters again, calls executeCommand to run the transfer under a timeout
 * monitor or a pace sleep, then files the reply under a user variable, $RESULT or $RESULT_TXT by
 * type and split flag. The elements set by setElements are shared state, so they must be split
 * before executeCommand reads them. A missing instrument, or a response timeout on a non-U
 * command, stops the script through Main.setRun(false), and execute returns Main.isRun().
 */
package nordadex;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

public class Cmnd extends AbstractInstruction {
	
	private byte[] gotolocal = null;
	private byte[] gotoremote = null;
	private byte[] commandTerminator = null;
	private byte[] responseTerminator = null;
	private int commandOutputLength = 0;
	private byte[] commandOutputBytes = null;
	private ScriptLine instruction = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");      // formatted timestamp
	/**
	 * Filled from Parser.reservedChars each time executeCommand runs.
	 */
	HashMap<String, Integer>reservedChars;

	TracePanel trace = null;
	Instrument instrument = null;

	/**
	 * Serial port looked up per call from ScriptPanel.activePorts by the instrument's comm port
	 * name.
	 */
	SerialPort port = null;
	ScriptLine scriptLine = null;
	int transmitTimeout = -1;

	// parameters
	// <instrument name>,<type>,<pace / timeout>,<command text>,<split flag>
	// type: T = terminated, U = unterminated, P = pace

	@Override
	boolean parse(ScriptLine instructionLine) {

		instruction = instructionLine;
		String var = instruction.getVariable();
		// The text must have the form COMMAND(...); the parameters are then taken from the first
		// "(" to the last ")", so parentheses inside the command text survive.
		if(!matchElement("COMMAND\\((.*?)\\)", instruction.getCommand())) {
			ScriptPanel.parseResult.getMessages().add(Messages.GEN005);
			return false;
		}
		String command = instruction.getCommand();
		String parameters = command.substring(command.indexOf("(") + 1, command.lastIndexOf(")"));
		setElements(Parser.splitInstruction(parameters));
		// make sure there are commands elements
		if(getElements().length < 5) {
			// Exactly five elements are required: instrument, type, time, command text and split
			// flag.
			ScriptPanel.parseResult.getMessages().add(Messages.CMD010);
			return false;
		}
		else if(getElements().length > 5) {
			ScriptPanel.parseResult.getMessages().add(Messages.CMD014);
			return false;
		}
		Instrument instrument = null;
		try {
			// The instrument is built here only to prove its definition loads and to read its
			// terminator length; this local goes out of scope when parse returns.
			instrument = new Instrument(getElements()[0].trim());
			instrument.setInstrumentName(getElements()[0].trim());
		} catch (IOException ex) {
			ScriptPanel.parseResult.getMessages().add(Messages.CMD001);
			return false;
		}
		// The trimmed type is written back into the element array, so every later equals check
		// sees T, U or P without spaces.
		getElements()[1] = getElements()[1].trim(); 
		if(!(getElements()[1].equals("T") || getElements()[1].equals("U") || getElements()[1].equals("P")))  {
			ScriptPanel.parseResult.getMessages().add(Messages.CMD003);
			return false;
		}
		// A T command reads until the response terminator, so the instrument must define one of
		// nonzero length.
		if(getElements()[1].equals("T") && instrument.getResponseTerminatorByteLength() == 0) {
			ScriptPanel.parseResult.getMessages().add(Messages.CMD020);
			return false;
		}
		if(var != null && var.trim().length() > 0) {
			// An undeclared variable is accepted only in mode 1, where it is registered with the
			// bytes "Nordadex", which execute's trace prints as blank.
			if(var.length() > 0 && !ScriptPanel.variables.containsKey(var) && !ScriptPanel.systemVariables.containsKey(var)) {
				// only mode 1 accepts undeclared variables
				if(AbstractInstruction.getMode() != 1) {
					ScriptPanel.parseResult.getMessages().add(Messages.CMD008);
					return false;
				}
				else {
					ScriptPanel.variables.put(instruction.getVariable(), "Nordadex".getBytes());
				}
			}
		}
		else if(getElements()[1].equals("T")) {
			// A T command must name a target variable.
			ScriptPanel.parseResult.getMessages().add(Messages.CMD016);
			return false;
		}
		// A named variable must also have an assignment operator.
		if(!instruction.getVariable().equals("") && instruction.getOperator().equals("")) {
			ScriptPanel.parseResult.getMessages().add(Messages.CMD009);
			return false;
		}

		// parameter is numeric in error, msg
		try {
			// Time is in whole seconds, since executeCommand multiplies it by 1000; T needs at
			// least 1, so "0" with T gives CMD005, while U and P accept it.
			int time = Integer.parseInt(getElements()[2].trim());
			if(getElements()[1].equals("T") && time < 1) {
				ScriptPanel.parseResult.getMessages().add(Messages.CMD005);
				return false;
			}
		} catch (NumberFormatException e) {
			ScriptPanel.parseResult.getMessages().add(Messages.CMD004);
			return false;
		}
		// no command string present
		if(getElements()[3].trim().length() == 0) {
			ScriptPanel.parseResult.getMessages().add(Messages.CMD017);
			return false;
		}
		// Any positive status from Parser.validateCommand copies all of its messages into the
		// parse result.
		ParsedCommand p = Parser.validateCommand(getElements()[3].trim());
		if(p.getStatus() > 0) {
			ScriptPanel.parseResult.getMessages().addAll(p.getMessages());
			return false;
		}
		// The last element may still carry a ")" from splitting, so it is removed; an empty flag,
		// S or N is accepted.
		String splitFlag = getElements()[4].replace(")", "").trim();
		if(splitFlag.length() > 0 && !splitFlag.equals("S") && !splitFlag.equals("N")) {
			ScriptPanel.parseResult.getMessages().add(Messages.CMD006);
			return false;
		}
		return true;
	}

	/**
	 * Split command into root command and its parameters.
	 * @param parameterString Command and its parameters
	 * @return String[] Root command plus any parameters.
	 */
	public static String[] splitCommandParameter(String parameterString, ParsedCommand parseResult) {
		// Splits on ',' and ')' but copies a {...} group whole, commas included; for "A,{x,y})"
		// the loop adds "A" at the comma, "{x,y}" at the ')', and the final add gives a trailing
		// "", returning ["A", "{x,y}", ""].
		StringBuilder sb = new StringBuilder();
		ArrayList<String> parmsArray = new ArrayList<>();
		// split out arguments, could be multi-word, comma-delimited
		for(int i = 0;i < parameterString.length();i++) {
			if(parameterString.charAt(i) == ',' || parameterString.charAt(i) == ')') {
				parmsArray.add(sb.toString());
				sb = new StringBuilder();
			}
			else {
				sb.append(parameterString.charAt(i));
				if(parameterString.charAt(i) == '{') {
					if(parameterString.indexOf('}', i) > 0) {	
						i++;
						while(parameterString.charAt(i) != '}' && i < parameterString.length()) {
							sb.append(parameterString.charAt(i++));
						}
						sb.append(parameterString.charAt(i));
					}
				}
			}
		}
		// add the last argument
		parmsArray.add(sb.toString());
		String[] argsArray = new String[parmsArray.size()];
		return parmsArray.toArray(argsArray);
	}

	/**
	 * Runs the command, then files the reply according to type and split flag, and adds trace
	 * lines showing the stored values.
	 */
	@Override
	boolean execute(ScriptLine instruction) {

		scriptLine = instruction;
		trace = Main.getTracePanel();
		// Group 1 matches an optionally signed decimal number with an optional exponent, for
		// example -1.5E+3 or 12.5.
		String realFormat = "((\\+|-)?([0-9]*)(\\.[0-9]+)?((([ ]?)[Ee]([ ]?)(\\+|-)?)?)\\.?[0-9]+)";
		// Matches a response that contains no digits at all.
		String stringFormat = "^[^\\d]+$";
		
		// The elements are rebuilt from this instruction's own text so executeCommand reads this
		// line's parameters.
		String parameters = instruction.getCommand().substring(instruction.getCommand().indexOf("(") + 1, instruction.getCommand().lastIndexOf(")"));
		setElements(Parser.splitInstruction(parameters));
		
		Instrument instrument = null;
		try {
			instrument = new Instrument(getElements()[0].trim());
		} catch (IOException ex) {
			// A load failure here only adds CMD001 to the parse result; executeCommand still runs
			// and looks up the open instrument by itself.
			ScriptPanel.parseResult.getMessages().add(Messages.CMD001);
		}
		executeCommand(instruction);		
		// With no variable named, the reply goes to $RESULT.
		String variable = instruction.getVariable().isEmpty() ? "$RESULT" : instruction.getVariable();
		String real = null;
		// handle return value
		if(Main.isRun() && !getElements()[1].trim().equals("P") && instruction.getOutputLength() > 0) {
			// Both results are reset to "Nordadex" before each stored reply, so whichever one the
			// branches below do not set prints blank in the trace.
			ScriptPanel.systemVariables.put("$RESULT", "Nordadex".getBytes());
			ScriptPanel.systemVariables.put("$RESULT_TXT", "Nordadex".getBytes());
			String response = new String(instruction.getOutput(), 0, instruction.getOutputLength());
			// The reply is copied at its exact length, so only the received bytes are stored.
			byte[] output = new byte[instruction.getOutputLength()];
			System.arraycopy(instruction.getOutput(), 0, output, 0, instruction.getOutputLength()); 
			// An unterminated reply is stored as raw bytes, with no trimming or splitting.
			if(getElements()[1].trim().equals("U")) {
				if(variable.startsWith("$RESULT")) {
					ScriptPanel.systemVariables.put("$RESULT", output);
				}
				else {
					ScriptPanel.variables.put(variable, output);
				}
			}
			// handle non-numeric response
			else if(matchElement(stringFormat, response)) {
				// A digit-free reply with the S flag goes only to $RESULT_TXT; the target variable
				// keeps its reset value.
				if(getElements()[4].trim().equals("S")) {
					ScriptPanel.systemVariables.put("$RESULT_TXT", response.getBytes());
				} 
				else if(variable.startsWith("$RESULT")) {
					ScriptPanel.systemVariables.put("$RESULT", output);
				}
				else {
					ScriptPanel.variables.put(variable, output);
				}
			}
			// handle numeric response
			else if(matchElement(realFormat, response)) {
				// Group 1 of the match just made by matchElement holds the number found in the
				// response.
				real = matcher.group(1);
				// handle numeric followed by data, split result
				if(getElements()[4].trim().equals("S")) {
					// For a reply "12.5 V" where group 1 is "12.5", the variable gets "12.5" and
					// $RESULT_TXT gets "V".
					if(response.indexOf(real) == 0) {
						if(variable.startsWith("$RESULT")) {
							ScriptPanel.systemVariables.put(variable, real.trim().getBytes());
						}
						else {
							ScriptPanel.variables.put(variable, real.trim().getBytes());
						}
						ScriptPanel.systemVariables.put("$RESULT_TXT", response.replace(real, "").trim().getBytes());
					}
					// put numerical data in RESULT, character text into RESULT_TXT
					else {
						if(variable.startsWith("$RESULT")) {
							ScriptPanel.systemVariables.put(variable, real.trim().getBytes());
						}
						else {
							ScriptPanel.variables.put(variable, real.getBytes());
						}
						ScriptPanel.systemVariables.put("$RESULT_TXT", response.replace(real, "").trim().getBytes());
					}
				}
				// no split, numerical data without leading, trailing whitespace
				else if(variable.length() > 0) {
					// Without splitting, the whole reply is stored with only its outer whitespace
					// trimmed.
					if(variable.startsWith("$RESULT")) {
						ScriptPanel.systemVariables.put(variable, new String(output).trim().getBytes());
					}
					else {
						ScriptPanel.variables.put(variable, new String(output).trim().getBytes());
					}
				}
			}
			// handle non-numeric response
			else {
				// if return text to be split, do it
				if(getElements()[4].trim().equals("S")) {
					// This is reached when the reply contains digits but realFormat does not
					// match; with S the whole trimmed reply goes to $RESULT_TXT.
					if(real != null) {
						ScriptPanel.systemVariables.put("$RESULT_TXT", response.replace(real, "").trim().getBytes());
					}
					else {
						ScriptPanel.systemVariables.put("$RESULT_TXT", response.trim().getBytes());
					}
				}
				else if(variable.startsWith("$RESULT")) {
					if(instruction.getOutputLength() > 0)
						ScriptPanel.systemVariables.put(variable, new String(output).trim().getBytes());
				}
				// return result, not numerical
				else if(instruction.getOutput() != null)
					ScriptPanel.variables.put(variable, new String(output).trim().getBytes());
			}

			String value = "";
			if(variable.startsWith("$RESULT")) {
				// The stored value is read back and formatted for the trace; an unchanged reset
				// value shows as empty.
				value = OutputFormatter.format(ScriptPanel.systemVariables.get(variable));
			}
			else {
				value = OutputFormatter.format(ScriptPanel.variables.get(variable));
			}
			instruction.getTraceText().add(String.format("%s = %s\n", variable, value.equals("Nordadex") ? "" : value));
			// $RESULT_TXT was reset above, so it is never null here.
			String resultText = new String(ScriptPanel.systemVariables.get("$RESULT_TXT"));
			instruction.getTraceText().add(String.format("$RESULT_TXT = %s\n", resultText.equals("Nordadex") ? "\n" : OutputFormatter.format(resultText.getBytes())));
		}
		// executeCommand clears the run flag on a fatal error, so this return tells the caller
		// whether the script goes on.
		return Main.isRun();
	}

	private boolean executeCommand(ScriptLine instruction) {

			int received = 0;
			// The same 64 KiB buffer is handed to whichever executor runs and receives the reply
			// bytes.
			byte[] receivedBytes = new byte[65536];
			Thread monitor = null;
			int timeoutMS = 0;		
			reservedChars = Parser.reservedChars;
			String[] commandElements = getElements();
			// The lookup uses element 0 untrimmed, while parse trims it; a name with extra spaces
			// is not found and the script stops.
			instrument = ScriptPanel.getInstruments().get(commandElements[0]);
			
			if(instrument == null) {
				instruction.getTraceText().add(String.format("instrument not open\n"));
				Main.setRun(false);
				return false;
			}
	
			// pacing uses no timeout
			int paceTime = 0;
			if(commandElements[1].trim().equals("P")) {
				try {
					// Pace seconds become milliseconds, so "2" sleeps 2000 ms.
					paceTime = Integer.parseInt(commandElements[2].trim()) * 1000;
					// Pacing records a timeout of zero on the instruction.
					instruction.setTimeout(timeoutMS);
					if(instrument.getUseRS232().equals("1")) {
						port = ScriptPanel.activePorts.get(instrument.getCommPort());
						// All-zero timeouts keep the port from blocking on reads while pacing.
						port.setComPortTimeouts(0, 0, 0);
						// Single quotes are removed from the command text before it is sent.
						new RS232CommandExecutor(commandElements[3].trim().replace("'", ""), instrument, commandElements[1].trim(), receivedBytes, instruction).execute();
					}
					else {
						new TCPCommandExecutor(commandElements[3].trim().replace("'", ""), instrument,  commandElements[1].trim(), receivedBytes, instruction).execute();
					}
					// sleep
					Thread.sleep(paceTime);
					instruction.getTraceText().add(String.format("PACE complete\n"));
				} catch(TimeoutException | InterruptedException ex) {
					// A timeout or an interrupted sleep ends this command with false but does not
					// stop the script.
					instruction.getTraceText().add(String.format("%s %s %s (%s)  TIMEOUT during PACE\n", ScriptPanel.getLeftPadding(), dateFormat.format(new Date()), instrument.getCommPort(), instrument.getInstrumentName()));					
					return false;
				}
			}
			else {
				// For example "5" gives 5000 ms, used for both the instruction and the monitor.
				timeoutMS = 1000 * Integer.parseInt(commandElements[2].trim());
				// set the timeout in the instruction
				instruction.setTimeout(timeoutMS);
				// start the timeout monitor
				monitor = ThreadMonitor.start(timeoutMS); 
				try {
					// process the COMM command, return when done except when a timeout exception occurs
					if(instrument.getUseRS232().equals("1")) {
							port = ScriptPanel.activePorts.get(instrument.getCommPort());
							// The read timeout is the command's timeoutMS; the write timeout comes
							// from Main.getTransmitTimeout().
							port.setComPortTimeouts(256, timeoutMS, Main.getTransmitTimeout());
							new RS232CommandExecutor(commandElements[3].trim().replace("'", ""), instrument, commandElements[1].trim(), receivedBytes, instruction).execute();
						}
					else {
						new TCPCommandExecutor(commandElements[3].trim().replace("'", ""), instrument,  commandElements[1].trim(), receivedBytes, instruction).execute();
					}
				}
				catch(TimeoutException te) { // timeout monitor times out
					// write the trace text
					if(!commandElements[1].trim().equals("U")) {
						received = 0;
						if(instrument.getUseRS232().equals("1")) {
							instruction.getTraceText().add(String.format("%s %s (%s) RESPONSE TIMEOUT\n", dateFormat.format(new Date()), instrument.getCommPort(), instrument.getInstrumentName()));
						}
						else {
							instruction.getTraceText().add(String.format("%s %s %s (%s) RESPONSE TIMEOUT\n", dateFormat.format(new Date()), instrument.getIPAddress(), instrument.getDevicePort(), instrument.getInstrumentName()));
						}
						// stop the script
						Main.setRun(false);
						return false;
					}
				} finally {
					// The monitor is stopped on success, on timeout and on any other exception.
					ThreadMonitor.stop(monitor);
				}
			}		
			return true;
	}
}
