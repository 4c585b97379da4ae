/*
 * A menu item that opens a modal plain dialog with a WandPanel filled from SelectAction's current
 * accuracy, tolerance and smooth flag, then writes the panel's values back into SelectAction.
 */
package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.detect.panel.SelectAction;
import de.dalremex.gnml.gui.WandPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class WandMenu extends JMenuItem {

	public WandMenu() {
		super(Messages.getString("WandTool")+"...");
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				WandPanel panel = new WandPanel(SelectAction.getAccurracy(),SelectAction.getTolerance(),SelectAction.isSmooth());
				JOptionPane.showMessageDialog(EditorMain.frame, panel, Messages.getString("WandTool"), JOptionPane.PLAIN_MESSAGE);
				// showMessageDialog blocks until the dialog is closed, and there is no cancel
				// branch, so whatever the panel holds on closing is stored.
				SelectAction.setAccurracy(panel.getAccuracy());
				SelectAction.setTolerance(panel.getTolerance());
				SelectAction.setSmooth(panel.isSmooth());
			}
		});
		
	}

}
