package nordadex;

import java.util.ArrayList;

/**
 * Result of parsing a command string or an output specification:
 * its elements, the bytes they encode and any messages.
 */
public class ParsedCommand {

    private String[] elements = new String[0];             // parsed elements of the string
    private byte[] result = new byte[65536];               // encoded bytes
    private int resultLength = 0;                          // number of encoded bytes
    private int status = 0;                                // 0 = OK, > 0 = error
    private ArrayList<String> messages = new ArrayList<>(); // messages about the string

    public String[] getElements() {
        return elements;
    }

    public void setElements(String[] elements) {
        this.elements = elements;
    }

    public byte[] getResult() {
        return result;
    }

    public void setResult(byte[] result) {
        this.result = result;
    }

    public void setResultLength(int resultLength) {
        this.resultLength = resultLength;
    }

    /**
     * @return the encoded bytes as text
     */
    public String resultToString() {
        return new String(result, 0, resultLength);
    }

    public ArrayList<String> getMessages() {
        return messages;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
