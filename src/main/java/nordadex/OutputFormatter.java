/*
 * Turns raw bytes into readable text. Printable ASCII stays as is, while control codes and the
 * syntax characters listed in reservedChars become names in braces. Bytes from 127 up are shown as
 * their unsigned decimal value in braces.
 */
package nordadex;

import java.util.HashMap;

public class OutputFormatter {

  private static HashMap<Integer, String> reservedChars = new HashMap<Integer, String>();
  private static StringBuilder sb = null;
  private static StringBuilder quotedBytes = null;

  /**
   * Rebuilds the name table and a fresh static StringBuilder on each call. For bytes 72, 105, 13,
   * 10 and -56 the result is Hi{CR}{LF}{200}.
   */
  public static String format(byte[] data) {
    initReservedChars();
    quotedBytes = new StringBuilder();
    for (byte b : data) {
      // Bytes 0–31 and listed characters such as ( $ ' < > [ ] { | } take their name. A negative
      // byte fails both tests here, because its char value is 0xFF80 or more, and falls to the
      // unsigned branch as b+256.
      if (reservedChars.containsKey((int)b) || (char)b < 32) {
        quotedBytes.append(String.format("{%s}", reservedChars.get((int) b)));
      } else if ((char)b >= 127) {
        // negative bytes are shown as their unsigned value
        quotedBytes.append('{').append((b>0)? (int)b:(b+256)).append('}');
      } else {
        quotedBytes.append((char) b);
      }
    }
    return quotedBytes.toString();
  }

  /**
   * Keys 0–31 cover every control code, so format never looks up a missing name for a byte below
   * 32. Calling this again only overwrites the same entries.
   */
  public static void initReservedChars() {
    reservedChars.put(0, "NUL");
    reservedChars.put(1, "SOH");
    reservedChars.put(2, "STX");
    reservedChars.put(3, "ETX");
    reservedChars.put(4, "EOT");
    reservedChars.put(5, "ENQ");
    reservedChars.put(6, "ACK");
    reservedChars.put(7, "BEL");
    reservedChars.put(8, "BS");
    reservedChars.put(9, "HT");
    reservedChars.put(10, "LF");
    reservedChars.put(11, "VT");
    reservedChars.put(12, "FF");
    reservedChars.put(13, "CR");
    reservedChars.put(14, "SO");
    reservedChars.put(15, "SI");
    reservedChars.put(16, "DLE");
    reservedChars.put(17, "DC1");
    reservedChars.put(18, "DC2");
    reservedChars.put(19, "DC3");
    reservedChars.put(20, "DC4");
    reservedChars.put(21, "NAK");
    reservedChars.put(22, "SYN");
    reservedChars.put(23, "ETB");
    reservedChars.put(24, "CAN");
    reservedChars.put(25, "EM");
    reservedChars.put(26, "SUB");
    reservedChars.put(27, "ESC");
    reservedChars.put(28, "FS");
    reservedChars.put(29, "GS");
    reservedChars.put(30, "RS");
    reservedChars.put(31, "US");
    reservedChars.put(40, "RBO");
    reservedChars.put(41, "RBC");
    reservedChars.put(36, "DLR");
    reservedChars.put(39, "QUO");
    reservedChars.put(60, "ABO");
    reservedChars.put(62, "ABC");
    reservedChars.put(91, "SBO");
    reservedChars.put(93, "SBC");
    reservedChars.put(123, "CBO");
    reservedChars.put(124, "BAR");
    reservedChars.put(125, "CBC");
  }
}
