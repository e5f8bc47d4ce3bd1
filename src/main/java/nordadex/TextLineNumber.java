/*
 * Draws right-aligned line numbers beside a text component, for use as a scroll pane's row header.
 * It listens to the component's document, and to any document later set on the component, and
 * repaints on each change; its width comes from the digit count of the line total and its height
 * from the component.
 */
package nordadex;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Row header that shows the line numbers of a text component.
 */
public class TextLineNumber extends JPanel implements DocumentListener {

    private final JTextComponent component;

    public TextLineNumber(JTextComponent component) {
        this.component = component;
        setFont(component.getFont());
        setBackground(SystemColor.control);
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        component.getDocument().addDocumentListener(this);
        component.addPropertyChangeListener("document",
                e -> ((javax.swing.text.Document) e.getNewValue()).addDocumentListener(this));
    }

    // wide enough for the largest line number, at least three digits
    @Override
    public Dimension getPreferredSize() {
        int lines = component.getDocument().getDefaultRootElement().getElementCount();
        // 57 lines give 3 digits and 1234 lines give 4; the width is that many '0' widths plus the
        // 5-pixel insets on each side.
        int digits = Math.max(3, String.valueOf(lines).length());
        Insets insets = getInsets();
        int width = insets.left + insets.right + getFontMetrics(getFont()).charWidth('0') * digits;
        // Sharing the component's height keeps the numbers scrolling in step with the text.
        return new Dimension(width, component.getPreferredSize().height);
    }

    // paints the numbers of the lines in view, level with their text
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        FontMetrics metrics = g.getFontMetrics(getFont());
        Rectangle clip = g.getClipBounds();
        Element root = component.getDocument().getDefaultRootElement();
        // The top and bottom of the clip are mapped to model offsets and then to line indexes, so
        // only the lines in view are drawn.
        int first = root.getElementIndex(component.viewToModel2D(clip.getLocation()));
        int last = root.getElementIndex(component.viewToModel2D(new java.awt.Point(0, clip.y + clip.height)));
        for (int i = first; i <= last; i++) {
            try {
                Rectangle line = component.modelToView2D(root.getElement(i).getStartOffset()).getBounds();
                String number = String.valueOf(i + 1);
                int x = getWidth() - getInsets().right - metrics.stringWidth(number);
                // Each number is right-aligned against the inner edge and drawn on its line's
                // baseline, the line's bottom less the font descent.
                g.drawString(number, x, line.y + line.height - metrics.getDescent());
            } catch (BadLocationException ex) {
                // Drawing stops at the first line whose start offset cannot be mapped to the view.
                break;
            }
        }
    }

    private void documentChanged() {
        repaint();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        documentChanged();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        documentChanged();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        documentChanged();
    }
}
