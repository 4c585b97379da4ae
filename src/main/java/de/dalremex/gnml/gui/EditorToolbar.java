/*
 * Vertical toolbar holding the file, undo/redo, tool, zoom and help buttons. The buttons are built
 * with the object but are grouped and added only when init runs, which EditorFrame.setToolbar does
 * once per toolbar it installs.
 */
package de.dalremex.gnml.gui;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class EditorToolbar extends JToolBar {

	JButton open = new OpenFileButton();
	JButton importB = new ImportFileButton();
	JButton save = new SaveFileButton();

	JButton undo = new UndoButton();
	JButton redo = new RedoButton();

	JButton help = new HelpButton();

	JButton zoomIn = new ZoomInButton();
	JButton zoomOut = new ZoomOutButton();
	JButton zoomReset = new ZoomResetButton();

	JToggleButton select = new SelectButton();
	JToggleButton polygon = new PolygonButton();
	JToggleButton wand = new WandButton();
	JToggleButton union = new UnionButton();

	ButtonGroup tools = new ButtonGroup();

	public EditorToolbar() {
		super(JToolBar.VERTICAL);
	}

	/**
	 * Only SELECT has an effect; doClick fires the button's listeners as a user click would.
	 */
	public void selectState(BackgroundPanel.State state) {
		if (state == BackgroundPanel.State.SELECT) {
			select.doClick();
		}
	}

	public void init() {
		// The ButtonGroup keeps exactly one of the four tool toggles selected, starting with
		// select.
		tools.add(select);
		tools.add(polygon);
		tools.add(wand);
		tools.add(union);
		select.setSelected(true);

		add(open);
		add(save);
		addSeparator();

		undo.setEnabled(false);
		redo.setEnabled(false);

		add(undo);
		add(redo);
		addSeparator();

		add(select);
		add(polygon);
		add(wand);
		add(union);
		addSeparator();

		add(zoomReset);
		add(zoomIn);
		add(zoomOut);
		addSeparator();

		add(help);

	}
}
