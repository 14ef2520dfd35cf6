package torvenix.pbackup;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renders as the wrapped renderer does, and puts this renderer's sort icon, with its text
 * position, on the label that the wrapped renderer returns.
 */
class MyRenderer implements TableCellRenderer
{
    TableCellRenderer wrapped;
    Icon icon;
    int textPosition = SwingConstants.TRAILING;

    MyRenderer(TableCellRenderer wrapped)
    {
        this.wrapped = wrapped;
    }

    void setIcon(Icon icon)
    {
        this.icon = icon;
    }

    void setTextPosition(int textPosition)
    {
        this.textPosition = textPosition;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
    {
        Component component = wrapped.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);
        // The wrapped label is shared by all columns, so the icon is set on every call.
        if (component instanceof JLabel)
        {
            JLabel label = (JLabel) component;
            label.setIcon(icon);
            label.setHorizontalTextPosition(textPosition);
        }
        return component;
    }
}
