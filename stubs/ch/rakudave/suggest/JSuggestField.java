/*
 * Stand-in for the suggest field of an outside library that no package registry serves: a text
 * field that lists the entries of its data matching the typed text in a popup below it. Up and
 * down choose an entry, Enter or a click takes it, Escape, leaving the field or its window closes
 * the list.
 */
package ch.rakudave.suggest;

import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;

public class JSuggestField extends JTextField {
	private final Vector<String> data;
	private final JWindow popup;
	private final JList<String> list = new JList<String>();
	private boolean caseSensitive = true;

	public JSuggestField(Window owner, Vector<String> data) {
		this.data = data;
		popup = new JWindow(owner);
		popup.setFocusableWindowState(false);
		popup.getContentPane().add(new JScrollPane(list));
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				take();
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int key = e.getKeyCode();
				if (!popup.isVisible()) {
					return;
				}
				if (key == KeyEvent.VK_DOWN || key == KeyEvent.VK_UP) {
					int step = key == KeyEvent.VK_DOWN ? 1 : -1;
					int size = list.getModel().getSize();
					list.setSelectedIndex(Math.max(0, Math.min(size - 1, list.getSelectedIndex() + step)));
					list.ensureIndexIsVisible(list.getSelectedIndex());
				} else if (key == KeyEvent.VK_ENTER) {
					take();
				} else if (key == KeyEvent.VK_ESCAPE) {
					popup.setVisible(false);
				}
			}

			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED && e.getKeyChar() != '\n' && e.getKeyChar() != 27) {
					// The text changes after this event, so the list follows it afterwards.
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							suggest();
						}
					});
				}
			}
		});
		// The list goes when the field loses the focus or is no longer shown.
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				popup.setVisible(false);
			}
		});
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if (!isShowing()) {
					popup.setVisible(false);
				}
			}
		});
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	private void suggest() {
		String typed = caseSensitive ? getText() : getText().toLowerCase();
		Vector<String> matches = new Vector<String>();
		for (String entry : data) {
			if ((caseSensitive ? entry : entry.toLowerCase()).contains(typed)) {
				matches.add(entry);
			}
		}
		list.setListData(matches);
		if (matches.isEmpty() || typed.isEmpty() || !isShowing()) {
			popup.setVisible(false);
			return;
		}
		list.setSelectedIndex(0);
		popup.setSize(getWidth(), Math.min(150, list.getPreferredSize().height + 4));
		popup.setLocation(getLocationOnScreen().x, getLocationOnScreen().y + getHeight());
		popup.setVisible(true);
	}

	private void take() {
		if (list.getSelectedValue() != null) {
			setText(list.getSelectedValue());
		}
		popup.setVisible(false);
	}
}
