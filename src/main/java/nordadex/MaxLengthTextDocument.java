/*
 * Keeps a text field's document at 42 characters by cutting each insert to the room left.
 */
package nordadex;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field document that takes at most 42 characters (the tooltips' limit).
 */
public class MaxLengthTextDocument extends PlainDocument {

    private final int maxLength = 42;

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text != null) {
            int room = maxLength - getLength();
            // With 40 characters present, inserting "abcd" adds "ab"; when no room is left the
            // insert is empty.
            super.insertString(offset, text.length() > room ? text.substring(0, Math.max(room, 0)) : text, attributes);
        }
    }
}
