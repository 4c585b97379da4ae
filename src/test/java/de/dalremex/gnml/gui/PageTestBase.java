package de.dalremex.gnml.gui;

import static de.dalremex.gnml.EditorFixture.click;
import static de.dalremex.gnml.EditorFixture.onEdt;
import static org.junit.Assert.assertNotNull;

import de.dalremex.gnml.EditorFixture;
import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.elem.PolygonElement;
import de.dalremex.gnml.model.DomTreeWalkerModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.NodeList;

/** Opens a page with three framed panels and works on it with the mouse and keys, as a user does. */
public abstract class PageTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Three framed panels on a white page, as in OpenSaveTest. */
	static final int[][] PANELS = { { 20, 20, 170, 120 }, { 210, 20, 170, 120 }, { 20, 160, 360, 120 } };

	BackgroundPanel page;
	File img;

	@Before
	public void openPage() throws Exception {
		img = EditorFixture.page(tmp, "tools.png", PANELS);
		EditorFixture.open(img);
		page = EditorMain.image;
		activate(0);
		click(EditorMain.frame.toolbar.select);
	}

	static NodeList all(String name) {
		return EditorMain.image.doc.getElementsByTagName(name);
	}

	/** The polygon of the i-th element named name, looked up on the event thread that paints. */
	static PolygonElement poly(String name, int i) throws Exception {
		return EditorFixture.polyOf(all(name).item(i));
	}

	/** Paints the page once, so that its image offset and vertex handles are current. */
	void paint() throws Exception {
		onEdt(() -> {
			page.paint(new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			return null;
		});
	}

	/** Sends a mouse event at the image point (ix, iy). */
	void mouse(int id, double ix, double iy, int clicks, boolean right) throws Exception {
		paint();
		int sx = (int) Math.round(ix * page.factor + page.x);
		int sy = (int) Math.round(iy * page.factor + page.y);
		// As the JDK that runs the editor sends them: a right button sets no meta flag.
		int mods = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		onEdt(() -> {
			page.dispatchEvent(new MouseEvent(page, id, System.currentTimeMillis(), mods, sx, sy, clicks, false,
					right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
			return null;
		});
	}

	void clickAt(double ix, double iy) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, ix, iy, 1, false);
		mouse(MouseEvent.MOUSE_RELEASED, ix, iy, 1, false);
		mouse(MouseEvent.MOUSE_CLICKED, ix, iy, 1, false);
	}

	/** Drags through the image points {x, y}, pressing at the first and releasing at the last. */
	void drag(int[]... points) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, points[0][0], points[0][1], 1, false);
		for (int i = 1; i < points.length; i++) {
			mouse(MouseEvent.MOUSE_DRAGGED, points[i][0], points[i][1], 0, false);
		}
		int[] last = points[points.length - 1];
		mouse(MouseEvent.MOUSE_RELEASED, last[0], last[1], 1, false);
	}

	/** A right click at the image point, then the popup's entry for the message key. */
	void popup(double ix, double iy, String key) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, ix, iy, 1, true);
		mouse(MouseEvent.MOUSE_RELEASED, ix, iy, 1, true);
		mouse(MouseEvent.MOUSE_CLICKED, ix, iy, 1, true);
		JMenuItem item = onEdt(() -> findItem(EditorMain.frame.getLayeredPane(), key));
		assertNotNull(key, item);
		click(item);
		onEdt(() -> {
			javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
	}

	static JMenuItem findItem(Container c, String key) {
		for (Component child : c.getComponents()) {
			if (child instanceof JMenuItem && child.isShowing()
					&& ((JMenuItem) child).getText().equals(de.dalremex.gnml.Messages.getString(key))) {
				return (JMenuItem) child;
			}
			if (child instanceof Container) {
				JMenuItem found = findItem((Container) child, key);
				if (found != null) {
					return found;
				}
			}
		}
		for (Window w : Window.getWindows()) {
			if (c == EditorMain.frame.getLayeredPane() && w.isShowing() && w != EditorMain.frame) {
				JMenuItem found = findItem(w, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks entry i of the level list clicks times. */
	void levelClick(int i, int clicks) throws Exception {
		LevelList list = EditorMain.frame.levels;
		onEdt(() -> {
			Rectangle r = list.getCellBounds(i, i);
			for (int c = 1; c <= clicks; c++) {
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						r.x + 5, r.y + 3, c, false, MouseEvent.BUTTON1));
			}
			return null;
		});
	}

	void activate(int level) throws Exception {
		levelClick(level, 2);
	}

	static String ok() {
		return UIManager.getString("OptionPane.okButtonText");
	}

	/** Right-click > change type at the image point, choosing the level at index level. */
	void changeType(double ix, double iy, int level) throws Exception {
		EditorFixture.script(d -> {
			EditorFixture.find(d, LevelList.class).setSelectedIndex(level);
			EditorFixture.clickButton(d, ok());
		});
		popup(ix, iy, "ChangePolyType");
	}

	/** File > Import of a second page image, which is then shown. */
	void importSecondPage() throws Exception {
		EditorFixture.answerFileDialog(EditorFixture.page(tmp, "second.png", new int[] { 20, 20, 360, 260 }));
		click(EditorFixture.menuItem("ImportMenu"));
	}

	/**
	 * Selects the shown page in the Tree and presses Backspace, answering the message that
	 * follows. When another page remains it is shown; the folder of an opened image is not known,
	 * so the user points to the image.
	 */
	void deleteShownPage(boolean anotherRemains) throws Exception {
		onEdt(() -> {
			JTree tree = EditorMain.frame.structureTree;
			tree.clearSelection();
			tree.setSelectionPath(((DomTreeWalkerModel) tree.getModel()).getPath(page.pageElement));
			return null;
		});
		EditorFixture.script(d -> EditorFixture.clickButton(d, ok()));
		if (anotherRemains) {
			EditorFixture.answerFileDialog(img);
		}
		key("BACK_SPACE");
	}

	void key(String stroke) throws Exception {
		onEdt(() -> {
			page.getActionForKeyStroke(KeyStroke.getKeyStroke(stroke)).actionPerformed(new ActionEvent(page, 0, stroke));
			return null;
		});
	}
}
