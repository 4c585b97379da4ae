/*
 * List cell renderer that draws each entry as the entry object itself, so the list model must hold
 * JToggleButton instances.
 */
package de.dalremex.gnml.gui.menu;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;

public class ToolbarCellRenderer implements ListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// The value is returned uncast beyond JToggleButton, so any other element type throws
		// ClassCastException when rendered.
		return ((JToggleButton)value);
	}

}
