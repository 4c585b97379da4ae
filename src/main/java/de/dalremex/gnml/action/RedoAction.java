/*
 * Handles redo for a toolbar button or menu item. Each constructor call records its component in a
 * static field by type, and setUndo records the undo controls the same way, so the last component
 * registered of each kind is the one updated. After a successful redo, every recorded control gets
 * its enabled state from the undo manager, and the undo controls get the name of the next undo.
 */
package de.dalremex.gnml.action;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.undo.MyUndoManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.undo.UndoManager;

public class RedoAction implements ActionListener {
	static JButton undo;
	static JMenuItem undoMenu;
	static JButton redo;
	static JMenuItem redoMenu;

  /**
   * A component that is neither a JButton nor a JMenuItem is ignored.
   */
  public RedoAction(JComponent u) {
	  if (u instanceof JButton){
		  redo = (JButton)u;
	  } else if (u instanceof JMenuItem){
		  redoMenu = (JMenuItem)u;
	  }
  }

	  public static void setUndo(JComponent u){
		  if (u instanceof JButton){
			  undo = (JButton)u;
		  } else if (u instanceof JMenuItem) {
			  undoMenu = (JMenuItem)u;
		  }
	  }

 
 
  
  public void actionPerformed(ActionEvent ae) {
	UndoManager um = EditorMain.image.undoManager;
	// Nothing changes when there is nothing to redo. The undo label needs the undo manager to be a
	// MyUndoManager, because of the cast.
	if (um.canRedo()) {
		um.redo();
		if (undo != null) {	
			undo.setEnabled(um.canUndo());
			undo.setToolTipText(Messages.getString("UndoMenu")+": "+((MyUndoManager) um).getUndoName());
		}
		if (undoMenu != null) {	
			undoMenu.setEnabled(um.canUndo());
			undoMenu.setText(Messages.getString("UndoMenu")+": "+((MyUndoManager) um).getUndoName());
		}
		if (redo != null) {	
			redo.setEnabled(um.canRedo());
			redo.setToolTipText(Messages.getString("RedoMenu"));
		}
		if (redoMenu != null) {	
			redoMenu.setEnabled(um.canRedo());
			redoMenu.setText(Messages.getString("RedoMenu"));
		}
	}
  }
}
