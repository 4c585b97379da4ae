/*
 * Opens the editor help each time the action fires by constructing a new EditorHelp.
 */
package de.dalremex.gnml.action;

import de.dalremex.gnml.gui.EditorHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HelpAction implements ActionListener {
	public HelpAction(){
		
	}
	
	public void actionPerformed(ActionEvent ev){
		new EditorHelp();
	}
}
