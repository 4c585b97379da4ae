/*
 * Localized Tools menu with three radio items for select, polygon and wand, each bound to its own
 * action that is given the item. The items share a ButtonGroup, so picking one deselects the
 * others; select starts out selected.
 */
package de.dalremex.gnml.gui.menu;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.action.PolygonAction;
import de.dalremex.gnml.action.SelectAction;
import de.dalremex.gnml.action.WandAction;

import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Creates the "Tools" menu of the ImageRoller GNML-Editor  
 *
 */
public class ToolsMenu extends JMenu {
	public ToolsMenu(){
		super(Messages.getString("ToolsMenu"));
		// Only one item in this group can be selected at a time.
		ButtonGroup tools = new ButtonGroup();
		JRadioButtonMenuItem select = new JRadioButtonMenuItem(Messages.getString("SelectTool"));
		ClassLoader cl = EditorMain.class.getClassLoader();
	    URL url = cl.getResource("select.png");
	    select.setIcon(new ImageIcon(url));
	    // Select is the tool marked on startup.
	    select.setSelected(true);
		select.addActionListener(new SelectAction(select));
		tools.add(select);
		add(select);
		
		// This label is fixed text, not looked up through Messages.
		JRadioButtonMenuItem polygon = new JRadioButtonMenuItem("Polygon");
		url = cl.getResource("polygon.png");
		polygon.setIcon(new ImageIcon(url));
		polygon.addActionListener(new PolygonAction(polygon));
		tools.add(polygon);
		add(polygon);
		
		JRadioButtonMenuItem wand = new JRadioButtonMenuItem(Messages.getString("WandTool"));
		url = cl.getResource("wand.png");
		wand.setIcon(new ImageIcon(url));
		wand.addActionListener(new WandAction(wand));
		tools.add(wand);
		add(wand);
	}
}
