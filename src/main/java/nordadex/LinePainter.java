/*
 * Highlights the caret's whole line: it registers itself as the painter of an empty highlight and
 * as a caret listener, and on each paint fills a band the height of the caret's line across the
 * component's full width.
 */
package nordadex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Paints the background of the line holding the caret in a colour.
 */
public class LinePainter implements Highlighter.HighlightPainter, CaretListener {

    private final JTextComponent component;
    private Color color;

    public LinePainter(JTextComponent component, Color color) {
        this.component = component;
        this.color = color;
        component.addCaretListener(this);
        try {
            // The zero-length highlight only makes the highlighter call paint on every repaint;
            // its offsets are not used.
            component.getHighlighter().addHighlight(0, 0, this);
        } catch (BadLocationException ex) {
            // offset 0 always exists
        }
    }

    public void setColor(Color color) {
        this.color = color;
        component.repaint();
    }

    @Override
    public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
        // p0 and p1 are ignored; the band is found from the caret position each time, so it moves
        // with the caret without the highlight being updated.
        try {
            java.awt.geom.Rectangle2D line = c.modelToView2D(c.getCaretPosition());
            if (line != null) {
                g.setColor(color);
                g.fillRect(0, (int) line.getY(), c.getWidth(), (int) line.getHeight());
            }
        } catch (BadLocationException ex) {
            // the caret is always in the document
        }
    }

    // the highlighted line follows the caret
    @Override
    public void caretUpdate(CaretEvent e) {
        // The whole component is repainted so the band on the old line is cleared too.
        component.repaint();
    }
}
