/*
 * Holds one instrument command definition and keeps it in an INI file named after the instrument,
 * with one section per command alias. The two-argument constructor and hasChanged read the section
 * through readCommandData, which first creates an empty file if none exists; save writes every
 * field back and stores the file. Newlines in the description are written as {LF} and turned back
 * into newlines on reading, and the UsePace, UseTimeOut and UnterminatedResponse flags are read
 * back as "1" or "0". hasChanged compares the fields being edited with what is on disk.
 */
package nordadex;

import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;

import org.ini4j.Profile;
import org.ini4j.Wini;

public class Command {
	
	private String instrumentName;
	private String commandString;
	private String commandAlias;
	private String commandDescription;
	private String commandPaceValue;
	private String commandTimeOutValue;
	private String usePace;
	private String useTimeOut;
	private String unterminatedResponse;

	private Wini commandList;
	
	private Profile.Section commandData;

	public Command() {}

	public Command(String instrument, String commandAlias) throws IOException {
		
		// If the alias has no section, every field stays null.
		Profile.Section commandData = readCommandData(instrument, commandAlias);
		if(commandData != null) {
			this.instrumentName = instrument;
			this.commandAlias = commandAlias;
			// A stored "a{LF}b" becomes the two-line description "a\nb".
			this.commandDescription = commandData.get("Description") != null ? commandData.get("Description").replace("{LF}", "\n") : "";
			this.commandString = commandData.get("CommandString") != null ? commandData.get("CommandString") : "";
			this.commandPaceValue = commandData.get("PaceValue") != null ? commandData.get("PaceValue") : "";
			this.commandTimeOutValue = commandData.get("TimeOutValue") != null ? commandData.get("TimeOutValue") : "";
			// Any value other than "1", including an absent key, is stored as "0".
			this.usePace = (commandData.get("UsePace") != null && commandData.get("UsePace").equals("1")) ? commandData.get("UsePace") : "0";
			this.useTimeOut = (commandData.get("UseTimeOut") != null && commandData.get("UseTimeOut").equals("1")) ? commandData.get("UseTimeOut") : "0";
			this.unterminatedResponse = (commandData.get("UnterminatedResponse") != null && commandData.get("UnterminatedResponse").equals("1")) ? "1" : "0";
		}
	}
	
	/**
	 * Constructor.
	 * @param commandName String Command name.
	 */
	public Command(String commandName) throws IOException {
		this.instrumentName = this.commandData.get("Instrument");
		this.commandDescription = this.commandData.get("Description");
		this.commandString = this.commandData.get("CommandString");
		this.commandAlias = this.commandData.get("Alias");
		this.commandDescription = this.commandData.get("Description");
		this.commandPaceValue = this.commandData.get("PaceValue");
		this.commandTimeOutValue = this.commandData.get("TimeOutValue");
		this.usePace = this.commandData.get("UsePace");
		this.useTimeOut = this.commandData.get("UseTimeOut");
		this.unterminatedResponse = this.commandData.get("UnterminatedResponse") != null ? this.commandData.get("UnterminatedResponse") : "0";
	}

	/**
	 * The path is the canonical working directory plus Main.dataDirectory plus "<instrument>.ini";
	 * createNewFile makes an empty file only if none exists so Wini can load it, and a missing
	 * alias section yields null.
	 */
	public Profile.Section readCommandData(String instrument, String commandAlias) throws IOException {
		
		String current = new File( "." ).getCanonicalPath();
		final String commandPath = current + File.separator + Main.dataDirectory;
		String fileName = commandPath + File.separator + instrument +  ".ini";
		File file = new File(fileName);
		file.createNewFile();

		Wini commands = new Wini(file);

		return commands.get(commandAlias);
	}
	
	public String getUsePace() {
		return usePace;
	}

	public void setUsePace(String usePace) {
		this.usePace = usePace;
	}

	public String getUseTimeOut() {
		return useTimeOut;
	}

	public void setUseTimeOut(String useTimeOut) {
		this.useTimeOut = useTimeOut;
	}

	public String getInstrumentName() {
		return instrumentName;
	}
	public void setInstrumentName(String instrumentName) {
		this.instrumentName = instrumentName;
	}
	public String getCommandString() {
		return commandString;
	}
	public void setCommandString(String commandString) {
		this.commandString = commandString;
	}
	public String getCommandAlias() {
		return commandAlias;
	}
	public void setCommandAlias(String commandAlias) {
		this.commandAlias = commandAlias;
	}
	public String getCommandDescription() {
		return commandDescription;
	}
	public void setCommandDescription(String commandDescription) {
		this.commandDescription = commandDescription;
	}
	public String getCommandPaceValue() {
		return commandPaceValue;
	}
	public void setCommandPaceValue(String commandPaceValue) {
		this.commandPaceValue = commandPaceValue;
	}
	public String getCommandTimeOutValue() {
		return commandTimeOutValue;
	}
	public void setCommandTimeOutValue(String commandTimeOutValue) {
		this.commandTimeOutValue = commandTimeOutValue;
	}
	public Wini getCommandList() {
		return commandList;
	}
	public void setCommandList(Wini commandList) {
		this.commandList = commandList;
	}
	
	public Profile.Section getCommandData() {
		return commandData;
	}
	public void setCommandData(Profile.Section commandData) {
		this.commandData = commandData;
	}
	public String getUnterminatedResponse() {
		return unterminatedResponse;
	}
	public void setUnterminatedResponse(String unterminatedResponse) {
		this.unterminatedResponse = unterminatedResponse;
	}
	public boolean isComplete() {
		return true;
	}

	/**
	 * Checks changed fields. Returns true if any change, false if not.
	 * @return boolean True if fields are modified, false if not.
	 * @throws IOException
	 */
	public boolean hasChanged(String operation) throws IOException {

		boolean b = true;
		Profile.Section command = null;
		
		// For a new command, "changed" means any field differs from blank or from the instrument's
		// own defaults.
		if(operation.equals("New")) {
			
			// With no instrument chosen, nothing counts as changed.
			if(instrumentName.length() == 0)
				return false;
			// a new command starts from the instrument's pace and timeout values
			command = readCommandData(instrumentName, "Instrument");
			
			// b stays true only while every field still matches; any nonempty alias, description
			// or command string counts as a change, and an absent Instrument section or key counts
			// as a match.
			b &= commandAlias.length() == 0;
			b &= commandDescription.length() == 0;
			b &= commandString.length() == 0;
			b &= (command == null || command.get("UsePace") == null || usePace.equals(command.get("UsePace")));
			b &= (command == null || command.get("UseTimeOut") == null || useTimeOut.equals(command.get("UseTimeOut")));
			// A new command's pace and timeout are compared with the instrument's
			// InstrumentPaceValue and InstrumentTimeOutValue keys.
			b &= (command == null || command.get("InstrumentPaceValue") == null || commandPaceValue.equals(command.get("InstrumentPaceValue")));
			b &= (command == null || command.get("InstrumentTimeOutValue") == null || commandTimeOutValue.equals(command.get("InstrumentTimeOutValue")));
			b &= (command == null || command.get("UnterminatedResponse") == null || unterminatedResponse.equals(command.get("UnterminatedResponse")));
			
			return !b;
		}
		else if(instrumentName != null && commandAlias != null) {
			
			command = readCommandData(instrumentName, commandAlias);
			// A command whose section is not on disk always counts as changed.
			if(command == null)
				return true;

			// A key absent on disk compares unequal, since String.equals(null) is false, so it
			// counts as a change.
			b &= getCommandString().equals(command.get("CommandString"));
			// The stored description is decoded the same way as in the constructor before
			// comparing.
			b &= getCommandDescription().equals(command.get("Description") != null ? command.get("Description").replace("{LF}", "\n") : "");
			b &= getCommandPaceValue().equals(command.get("PaceValue"));
			b &= getCommandTimeOutValue().equals(command.get("TimeOutValue"));
			b &= getUsePace().equals(command.get("UsePace"));
			b &= getUseTimeOut().equals(command.get("UseTimeOut"));
			b &= getUnterminatedResponse().equals((command.get("UnterminatedResponse")));
			return !b;
		}
		// Without both an instrument name and an alias there is nothing to compare against.
		return false;
	}


	/**
	 * Save command parameters.
	 * @param parent JDialog Parent dialog.
	 * @param mode String Save mode, e.g. New or upgrade
	 * @throws IOException 
	 */
	public void save(javax.swing.JDialog parent, String mode) throws IOException { 

		// This path is relative to the working directory, while readCommandData uses its canonical
		// form.
		String fileName =  Main.dataDirectory + File.separator + instrumentName +  ".ini";
		File file = new File(fileName);
		file.createNewFile();

		Wini commands = new Wini(file);
		Profile.Section command = commands.get(commandAlias);

		// The section is created unless the mode is "upgrade".
		if(!mode.equals("upgrade") && command == null) {
			commands.add(commandAlias);
		}

		// In New mode an existing alias is reported in a dialog and nothing is written.
		if(command != null && mode.equals("New")) {
			new AcknowledgementDialog("Error", "Command already exists.").getSelection();
		}
		else {
			mode = "Edit";
			commands.put(commandAlias, "CommandString", getCommandString());
			// Newlines are saved as {LF} so the description fits on one INI line; for example
			// "a\nb" is written as "a{LF}b".
			commands.put(commandAlias, "Description", getCommandDescription().replace("\n", "{LF}"));
			commands.put(commandAlias, "PaceValue", getCommandPaceValue());
			commands.put(commandAlias, "TimeOutValue", getCommandTimeOutValue());
			commands.put(commandAlias, "UsePace", getUsePace());
			commands.put(commandAlias, "UseTimeOut", getUseTimeOut());
			// A null flag is saved as "0".
			commands.put(commandAlias, "UnterminatedResponse", getUnterminatedResponse() == null ? "0" : getUnterminatedResponse());
			// Nothing reaches the file until store runs.
			commands.store();
		}	
	}
}
