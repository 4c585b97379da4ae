/*
 * Shows a row of buttons in a popup beside an invoker button, which displays the icon of the first
 * button until one is chosen, then that button's icon. Clicking the invoker opens or closes the
 * popup; choosing a button hides it. The panel is built on first opening and rebuilt after any
 * addButton.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;

import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class ButtonPopup {

	Vector<AbstractButton> buttons = new Vector<AbstractButton>();
	JButton invoker;
	JPanel pane = null;

	public void addButton(final AbstractButton b) {
		// The icon is set here when the invoker already exists; setInvoker covers the other order.
		if (buttons.size() == 0 && invoker != null) {
			invoker.setIcon(b.getIcon());
		}
		buttons.add(b);
		// Dropping the panel makes the next opening rebuild it with the new button.
		pane = null;
		b.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				popup.hide();
				toggle = false;
				invoker.setIcon(b.getIcon());
			}
		});
	}

	private void init() {
		if (pane != null)
			return;
		factory = new PopupFactory();
		pane = new JPanel();
		pane.setLayout(new GridLayout());
		for (int i = 0; i < buttons.size(); i++) {
			pane.add(buttons.get(i));
		}

	}

	Popup popup = null;
	PopupFactory factory = null;
	/**
	 * Whether this class last showed the popup; a button choice or a second invoker click clears
	 * it.
	 */
	boolean toggle = false;

	public void setInvoker(JButton button) {
		this.invoker = button;
		if (buttons.size() > 0)
			invoker.setIcon(buttons.get(0).getIcon());
		invoker.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				init();
				// Clicks alternate between opening and closing. Example: an invoker at (10,20) on
				// the screen, of size 30x30, places the popup at (40,65).
				if (!toggle) {
					if (popup != null)
						popup.hide();
					Point onScreen = invoker.getLocationOnScreen();
					popup = factory.getPopup(EditorMain.frame, pane, onScreen.x + invoker.getWidth(),
							onScreen.y + (int) Math.round(invoker.getHeight() * 1.5));
					popup.show();
					toggle = true;
				} else {
					popup.hide();
					toggle = false;
				}
			}
		});
	}
}
