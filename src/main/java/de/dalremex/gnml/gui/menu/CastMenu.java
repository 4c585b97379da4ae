package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.forms.CastPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Creates a menu entry in the ImageRoller GNML-Editor "Edit"-menu.
 * Entry name is "Cast"
 */
public class CastMenu extends JMenuItem{
	public CastMenu(){
		super("Cast");
		addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Nothing is shown until a document is loaded.
				if (EditorMain.image == null || EditorMain.image.doc == null)
					return;
				// getElementsByTagName returns elements in document order, so the first castList
				// is edited.
				NodeList nl = EditorMain.image.doc.getElementsByTagName("castList");
				Node node = nl.item(0);
				// A document without a castList has no cast to show.
				if (node == null)
					return;
				Element el = null;
				// Walks forward to the first Element node and stops there.
				while (!(node instanceof Element) && node.getNextSibling()!=null)
					node = node.getNextSibling();
				el = (Element) node;
				CastPanel panel = new CastPanel(el);
				JOptionPane.showMessageDialog(EditorMain.frame, panel, "Cast", JOptionPane.PLAIN_MESSAGE);
			}
			
		});
	}
}
