package nordadex;

/**
 * Pairs an instruction name with whether it accepts parameters.
 */
public class CommandData {

	public String commandName; // name of command instruction
	public boolean takesParms; // this instruction can take parameters
	
	public CommandData(String commandName, boolean takesParms) {
		this.commandName = commandName;
		this.takesParms = takesParms;
	}
}
