/*
 * Script comment instruction: parse and execute do nothing and always return true.
 */
package nordadex;

public class Comment extends AbstractInstruction {

	/**
	 * Configure command.
	 */
	@Override
	boolean parse(ScriptLine sourceInstruction) {
		return true;
	}

	/**
	 * Execute command.
	 */
	@Override
	boolean execute(ScriptLine sourceInstruction) {
		return true;
	}
}
