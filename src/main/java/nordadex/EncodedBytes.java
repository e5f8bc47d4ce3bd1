package nordadex;

/**
 * Bytes encoded from a command string, and how many of them are used.
 */
public class EncodedBytes {

    public byte[] data;     // encoded bytes
    public int length;      // number of bytes used

    public EncodedBytes(int size) {
        data = new byte[size];
        length = 0;
    }
}
