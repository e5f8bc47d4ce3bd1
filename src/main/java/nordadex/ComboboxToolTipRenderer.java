/*
 * Renders combo box rows as the default renderer does and, for each row painted, sets the list's
 * tooltip to the string at that row's index in the list given to setTooltips.
 */
package nordadex;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Combo box renderer that gives each row its own tooltip.
 */
public class ComboboxToolTipRenderer extends DefaultListCellRenderer {

    private List<String> tooltips = new ArrayList<>();

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JComponent component = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Index -1 is the closed combo's display area; it and rows past the end of the list leave
        // the tooltip as it was.
        if (index >= 0 && index < tooltips.size()) {
            list.setToolTipText(tooltips.get(index));
        }
        return component;
    }

    public void setTooltips(List<String> tooltips) {
        this.tooltips = tooltips;
    }
}
