package de.dalremex.gnml.action;

import de.dalremex.gnml.EditorMain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Zooms the open page in or out by one step, or back to its original size.
 */
public class ZoomAction implements ActionListener {

	public static enum Type {
		IN, OUT, RESET
	}

	Type type;

	public ZoomAction(Type t) {
		type = t;
	}

	public void actionPerformed(ActionEvent ae) {
		if (EditorMain.image == null) {
			return;
		}
		if (type == Type.IN) {
			EditorMain.image.zoomIn();
		} else if (type == Type.OUT) {
			EditorMain.image.zoomOut();
		} else {
			EditorMain.image.scaleImage(1.0f);
		}
		EditorMain.image.repaint();
	}
}
