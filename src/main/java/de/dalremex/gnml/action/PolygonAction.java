package de.dalremex.gnml.action;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.gui.BackgroundPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;

/**
 * Sets up the button for the detection tool with the help of a vector.
 * Being able to list and manipulate all buttons for the detection tool
 * very fast.
 * 
 */
public class PolygonAction implements ActionListener {

	  /**
	   * Static and shared by every instance: each constructed button registers here, so one click
	   * selects them all.
	   */
	  static Vector<AbstractButton> buttons = new Vector<AbstractButton>();

	  public PolygonAction(AbstractButton comp) {
		    buttons.add(comp);
	  }

		  public void actionPerformed(ActionEvent ae) {
			    // Does nothing until a file has been opened.
			    if (EditorMain.image==null){
			      return;
			    }
			    EditorMain.image.changeState(BackgroundPanel.State.POLYGON, true);

			    for (AbstractButton comp : buttons) {
			      comp.setSelected(true);
		    }
		  }
}
