/*
 * Builds the editor's main window: a maximized frame with a menu bar, a vertical toolbar on the
 * west side, and a horizontal split. The left part of the split holds Editor and XML tabs, and the
 * right part splits again into a top panel and a bottom tab pane holding the level list. Most
 * parts are public fields so other code can fill or swap them. setToolbar and setLevelList replace
 * the toolbar and the first bottom tab in place. init must run before validateTrees, setToolbar or
 * setLevelList, since it creates the components they use.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.gui.menu.EditorMenu;
import de.dalremex.gnml.model.DomTreeWalkerListModel;
import de.dalremex.gnml.model.DomTreeWalkerModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

import org.w3c.dom.Node;

public class EditorFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public EditorToolbar toolbar;
	private JPanel contentPane;
	/** Main Window */
	public JTabbedPane tabs;

	private JSplitPane split;
	public JPanel rightTop;

	public JTabbedPane rightBottom;

	public JSplitPane right;

	public JPanel xml;

	public JList xmlTree;

	public JTree structureTree;

	public static Cursor wandCursor;

	public LevelList levels;

	/** Updates all trees with the data from the xml (after editing) **/

	public void validateTrees(Node node, boolean expand) {
		((DomTreeWalkerListModel) xmlTree.getModel()).refresh(node);
		xmlTree.revalidate();

		((DomTreeWalkerModel) structureTree.getModel()).changedNode(node);

		// When expand is set, the structure tree is expanded along the path to the page element of
		// EditorMain.image.
		if (expand) {
			((DomTreeWalkerModel) structureTree.getModel()).expandAll(structureTree, ((DomTreeWalkerModel) structureTree
					.getModel()).getPath(EditorMain.image.pageElement), true);
		}

	}

	public void setToolbar(EditorToolbar t) {
		// Container.remove ignores a component that is not its child, so the first call, from
		// init, only adds the toolbar.
		getContentPane().remove(toolbar);
		toolbar = t;
		toolbar.init();
		getContentPane().add(toolbar, BorderLayout.WEST);
	}

	public void setLevelList(LevelList l) {
		rightBottom.remove(0);
		levels = l;
		rightBottom.add(levels, 0);
		// The tab is inserted without a title, so it is named again here.
		rightBottom.setTitleAt(0, "Level");
	}

	/**
	 * Creates the whole Window and it's layout
	 */

	public void init() {
		/*
		 * Try to maximize the main window of the editor
		 */
		setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);

		getContentPane().setLayout(new BorderLayout());
		JMenuBar menu = new EditorMenu();
		setJMenuBar(menu);

		/*
		 * Toolbar
		 */
		toolbar = new EditorToolbar();
		setToolbar(toolbar);

		/* Cursor */
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		ClassLoader cl = EditorMain.class.getClassLoader();
		URL url = cl.getResource("wandcursor.gif");
		Image image = toolkit.getImage(url);
		// The hot spot (9, 9) is the image pixel that marks where a click lands.
		Point hotSpot = new Point(9, 9);
		wandCursor = toolkit.createCustomCursor(image, hotSpot, "Wand");

		/*
		 * Create the contentPane
		 */
		contentPane = new JPanel(new CardLayout());
		url = cl.getResource("GNML.png");
		setIconImage(new ImageIcon(url).getImage());
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the main window ends the whole JVM, not only this frame.
				System.exit(0);
			}
		});

		/* SHOW FRAME */
		setVisible(true);

		/*
		 * Create Content - Tabbed Stuff
		 */
		tabs = new JTabbedPane(JTabbedPane.BOTTOM);

		/* Make tabs */
		JPanel editor = new JPanel();
		xml = new JPanel(new GridLayout(1, 1));

		tabs.add(editor, "Editor");
		tabs.add(new JScrollPane(xml), "XML");

		contentPane.add(tabs, "main");

		/* Right side stuff */
		rightTop = new JPanel(new GridLayout());
		rightBottom = new JTabbedPane();

		levels = new LevelList();
		rightBottom.addTab("Level", levels);

		right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, rightTop, rightBottom);

		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, contentPane, right);

		getContentPane().add(split, BorderLayout.CENTER);
		// The frame is already showing, so the split must be validated before the proportional
		// divider locations below take effect. setDividerLocation(double) has no effect on a split
		// pane that is not yet laid out on screen.
		invalidate();
		validate();

		right.setOneTouchExpandable(true);
		right.setDividerLocation(0.5);
		// Resize weight 0.5 shares extra height evenly between top and bottom; 0.75 below gives
		// the left side three quarters of any added width.
		right.setResizeWeight(0.5);
		split.setOneTouchExpandable(true);
		split.setDividerLocation(0.75);
		split.setResizeWeight(0.75);

		invalidate();
		validate();
	}

	public EditorFrame(String titel) {
		super(titel);
	}
}
