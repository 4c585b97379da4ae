/*
 * Drives the editor's Options and Help menus end to end on the page that PageTestBase opens,
 * covering language, wand and polygon settings, level colours, story worlds, help windows and the
 * update dialog. Each test queues its dialog answers with script before clicking the menu entry
 * that opens those dialogs. It then checks the editor's static state, EditorMain.props and the
 * document. Settings live in static fields and in properties that all tests share, so every test
 * that changes one puts it back in a finally block. One test starts a separate editor process with
 * its own home folder to see the settings written back at exit.
 */
package de.dalremex.gnml.gui;

import static de.dalremex.gnml.EditorFixture.click;
import static de.dalremex.gnml.EditorFixture.clickButton;
import static de.dalremex.gnml.EditorFixture.find;
import static de.dalremex.gnml.EditorFixture.menuItem;
import static de.dalremex.gnml.EditorFixture.onEdt;
import static de.dalremex.gnml.EditorFixture.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dalremex.gnml.EditorFixture;
import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.Utils;
import de.dalremex.gnml.detect.panel.SelectAction;
import de.dalremex.gnml.elem.PolygonElement;
import de.dalremex.gnml.forms.NodeAttComboBox;
import de.dalremex.gnml.forms.PagePanel;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.help.JHelp;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The Options and Help menus (E18-E23). */
public class OptionsTest extends PageTestBase {

	@Test
	public void languageRelabelsMenusToolbarAndLevels() throws Exception {
		// Switching to English relabels the menus, toolbar tooltips and level names; the finally
		// switches back to German, because the later asserts and tests expect German labels.
		try {
			click(menuItem("en"));
			assertEquals("File", EditorMain.frame.getJMenuBar().getMenu(0).getText());
			assertEquals("Options", EditorMain.frame.getJMenuBar().getMenu(4).getText());
			assertEquals("Undo", EditorMain.frame.toolbar.undo.getToolTipText());
			// Index 2 of the level list is the balloon level, as its German label after the switch
			// back confirms.
			assertEquals("Balloon", EditorMain.frame.levels.getModel().getElementAt(2).toString());
			// The polygons of every level stay drawn.
			assertEquals(EditorMain.levels.size(), EditorMain.frame.levels.getSelected().size());
		} finally {
			click(menuItem("de"));
		}
		// Back in German, the labels return and the panel level is still shown.
		assertEquals("Datei", EditorMain.frame.getJMenuBar().getMenu(0).getText());
		assertEquals("Sprechblase", EditorMain.frame.levels.getModel().getElementAt(2).toString());
		assertTrue(EditorMain.frame.levels.isSelected("panel"));
	}

	@Test
	public void wandSettingsAreUsedByTheNextWand() throws Exception {
		// A light grey box inside the white second panel.
		onEdt(() -> {
			// Paints a 50-pixel light grey square at (250,50) onto the page's grayscale image,
			// inside the second panel, which spans x 210 to 380 and y 20 to 140.
			java.awt.Graphics g = page.getGrayscale().getGraphics();
			g.setColor(new Color(225, 225, 225));
			g.fillRect(250, 50, 50, 50);
			g.dispose();
			return null;
		});
		// Level 7 is the one whose polygons are gl:object elements, as the poly lookups below
		// show.
		activate(7);
		click(EditorMain.frame.toolbar.wand);
		clickAt(275, 75);
		// With the starting wand settings the fill stops at the grey square, so the outline is at
		// most 60 wide.
		assertTrue(poly("gl:object", 0).getBounds().width <= 60);
		try {
			// Smoothing on, accuracy 3 and tolerance 50: with the higher tolerance the grey square
			// no longer stops the fill.
			script(d -> {
				find(d, JCheckBox.class).setSelected(true);
				WandPanel wand = find(d, WandPanel.class);
				wand.accSlider.setValue(3);
				wand.tolSlider.setValue(50);
				clickButton(d, ok());
			});
			click(menuItem(Messages.getString("WandTool") + "..."));
			// The dialog's values go into SelectAction's static settings, which the next wand
			// click reads.
			assertEquals(3, SelectAction.getAccurracy());
			assertEquals(50, SelectAction.getTolerance());
			assertTrue(SelectAction.isSmooth());
			clickAt(275, 75);
			// The second object outline now spreads past the grey square into the white panel, so
			// it is wider than 100.
			assertTrue(poly("gl:object", 1).getBounds().width > 100);
		} finally {
			// Puts the static settings back to 1, 10 and unsmoothed, since static values outlive
			// this test.
			SelectAction.setAccurracy(1);
			SelectAction.setTolerance(10);
			SelectAction.setSmooth(false);
		}
	}

	@Test
	public void polygonAccuracyGoesToTheSettings() throws Exception {
		try {
			script(d -> {
				// The slider is set to 40, and OK confirms it.
				find(d, JSlider.class).setValue(40);
				clickButton(d, ok());
			});
			click(menuItem(Messages.getString("PolygonTool") + "..."));
			// The value is kept twice: as text in the properties, and in the static field that
			// BackgroundPanelAdapter reads.
			assertEquals("40", EditorMain.props.getProperty("polygonAcc"));
			assertEquals(40, BackgroundPanelAdapter.polygonAcc);
		} finally {
			// Removes the property and puts the field back to 25, so later tests start from the
			// same value.
			EditorMain.props.remove("polygonAcc");
			BackgroundPanelAdapter.polygonAcc = 25;
		}
	}

	@Test
	public void settingsSurviveARestart() throws Exception {
		// A fresh home folder with a prepared settings file; the child editor is pointed at it
		// through user.home.
		File home = tmp.newFolder("home");
		File settings = new File(home, ".gnml.properties");
		Files.write(settings.toPath(), "polygonAcc=40\ncolor_PanelTool=rgb (1,2,3)\n".getBytes(StandardCharsets.UTF_8));
		// Runs EditorMain in a separate JVM with the same classpath, so its real start and exit
		// run without touching this JVM's static state.
		Process editor = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "de.dalremex.gnml.EditorMain")
						.inheritIO().start();
		// Gives the editor six seconds to start and read the file before it is ended.
		Thread.sleep(6000);
		// destroy asks the process to end, and waitFor fails the test if that takes longer than 20
		// seconds.
		editor.destroy();
		assertTrue(editor.waitFor(20, TimeUnit.SECONDS));
		String stored = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
		// Written back at exit, with the values read at the start.
		assertTrue(stored, stored.startsWith("#GNML Editor"));
		// Both prepared values must come through the read at start and the write at exit
		// unchanged.
		assertTrue(stored, stored.contains("polygonAcc=40"));
		assertTrue(stored, stored.contains("color_PanelTool=rgb (1,2,3)"));
	}

	@Test
	public void levelColoursAreChosenKeptAndDrawn() throws Exception {
		try {
			// The first handler answers the preferences: on tab 0 it presses the first button of
			// the level settings, which opens a colour chooser. The second handler sets that
			// chooser to (0,128,255) and confirms it. Only then does the first handler press OK.
			script(d -> {
				find(d, JTabbedPane.class).setSelectedIndex(0);
				find(find(d, LevelSettingsPanel.class), JButton.class).doClick(0);
				clickButton(d, ok());
			}, d -> {
				find(d, JColorChooser.class).setColor(new Color(0, 128, 255));
				clickButton(d, ok());
			});
			click(menuItem(Messages.getString("Preferences") + "..."));
			// The colour is stored as rgb (r,g,b) text keyed by the level name, and Utils reads it
			// back as a Color.
			assertEquals("rgb (0,128,255)", EditorMain.props.getProperty("color_PanelTool"));
			assertEquals(new Color(0, 128, 255), Utils.getColorForLevel("PanelTool"));
			// After painting, the panel polygons carry the new colour.
			paint();
			PolygonElement panel = poly("panel", 0);
			assertEquals(255, panel.getColor().getBlue());
			assertEquals(128, panel.getColor().getGreen());
		} finally {
			// Drops the stored colour, so later tests see the level's usual colour.
			EditorMain.props.remove("color_PanelTool");
		}
	}

	/**
	 * Sends a synthetic right-button click near the left of a tree row, then clicks the first
	 * showing menu item whose label is the message for key, in any open window; if none is found,
	 * an AssertionError names the key.
	 */
	static void rightClick(JTree tree, int row, String key) {
		Rectangle r = tree.getRowBounds(row);
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 3, 1, false, MouseEvent.BUTTON3));
		// Every window is searched, because the popup may open in a window of its own rather than
		// inside the tree's.
		for (Window w : Window.getWindows()) {
			JMenuItem item = findItem(w, key);
			if (item != null) {
				item.doClick(0);
				return;
			}
		}
		throw new AssertionError(key);
	}

	/**
	 * Types the text into the dialog's text field and confirms with OK, as the naming dialogs of
	 * the story-world tree need.
	 */
	static void answer(Dialog d, String text) {
		find(d, JTextField.class).setText(text);
		clickButton(d, ok());
	}

	@Test
	public void storyWorldsAreAddedRenamedMergedAndOffered() throws Exception {
		Element panel = (Element) all("panel").item(0);
		// The first handler works in the preferences dialog; the other three answer, in order, the
		// dialogs opened from inside it: Gotham, then OK, then Metropolis.
		script(d -> {
			JTabbedPane tabs = find(d, JTabbedPane.class);
			tabs.setSelectedIndex(1);
			JTree tree = find(find(d, StoryWorldsPanel.class), JTree.class);
			// Two new worlds under the root at row 0; row 2 is the second of them, renamed Gotham.
			rightClick(tree, 0, "Add");
			rightClick(tree, 0, "Add");
			rightClick(tree, 2, "Change");
			Element gotham = (Element) tree.getPathForRow(2).getLastPathComponent();
			// The panel is made to use Gotham, so the later Delete meets a world that is in use.
			panel.setAttribute("storyWorld", gotham.getAttribute("xml:id"));
			// Rows 1 and 2 are merged; the world that remains takes over the panel's reference, as
			// the final asserts show.
			tree.setSelectionRows(new int[] { 1, 2 });
			clickButton(find(d, StoryWorldsPanel.class), Messages.getString("Merge"));
			// The remaining world is in use now, so it stays; a new one goes.
			rightClick(tree, 1, "Delete");
			// A third world is added at row 2 and deleted again, then the world left at row 1 is
			// renamed Metropolis.
			rightClick(tree, 0, "Add");
			rightClick(tree, 2, "Delete");
			rightClick(tree, 1, "Change");
			clickButton(d, ok());
		}, d -> answer(d, "Gotham"), d -> clickButton(d, ok()), d -> answer(d, "Metropolis"));
		click(menuItem(Messages.getString("Preferences") + "..."));

		// Of all the worlds made, one remains: renamed, and still referenced by the panel after
		// the merge.
		NodeList worlds = EditorMain.image.doc.getElementsByTagName("storyWorld");
		assertEquals(1, worlds.getLength());
		Element world = (Element) worlds.item(0);
		assertEquals("Metropolis", world.getAttribute("name"));
		assertEquals(world.getAttribute("xml:id"), panel.getAttribute("storyWorld"));

		// Selecting the page element shows its form, whose combo box offers the worlds.
		onEdt(() -> {
			page.selectNode(page.pageElement);
			return null;
		});
		PagePanel form = find(EditorMain.frame.rightTop, PagePanel.class);
		JComboBox<?> combo = find(form, NodeAttComboBox.class);
		// Two items: one entry besides the world, whose label has a -- prefix.
		assertEquals(2, combo.getItemCount());
		assertEquals("--Metropolis", combo.getItemAt(1).toString());
	}

	@Test
	public void storyWorldMergeOfAnEntryWithoutIdAndDropIntoItsOwnChild() throws Exception {
		Element panel = (Element) all("panel").item(0);
		// Builds storyWorlds by hand, placed first in the body. It holds one world without xml:id
		// and then Outer, which carries id w1 and holds Inner. Marking xml:id as an ID lets
		// getElementById find Outer. A StoryWorldsPanel for it is shown in a frame of its own.
		JTree tree = onEdt(() -> {
			org.w3c.dom.Document doc = EditorMain.image.doc;
			Element worlds = doc.createElement("storyWorlds");
			worlds.appendChild(doc.createElement("storyWorld"));
			Element outer = doc.createElement("storyWorld");
			outer.setAttribute("xml:id", "w1");
			outer.setIdAttribute("xml:id", true);
			outer.setAttribute("name", "Outer");
			Element inner = doc.createElement("storyWorld");
			inner.setAttribute("name", "Inner");
			outer.appendChild(inner);
			worlds.appendChild(outer);
			doc.getElementsByTagName("body").item(0).insertBefore(worlds, doc.getElementsByTagName("body").item(0).getFirstChild());
			javax.swing.JFrame f = new javax.swing.JFrame("worlds");
			f.getContentPane().add(new StoryWorldsPanel());
			f.setSize(300, 300);
			f.setVisible(true);
			return find(f, JTree.class);
		});
		onEdt(() -> {
			// Rows: storyWorlds, the entry without id, Outer, Inner. Merging the entry into Outer
			// leaves the panel without a world.
			tree.setSelectionRows(new int[] { 2, 1 });
			clickButton(find(javax.swing.SwingUtilities.getWindowAncestor(tree), StoryWorldsPanel.class), Messages.getString("Merge"));
			// Outer dropped onto its own child stays where it is.
			tree.setSelectionRow(1);
			// Row 2 is Inner, the child of Outer, which is selected at row 1.
			Rectangle row = tree.getRowBounds(2);
			// The drop event goes straight to the tree's drop target, at the middle of Inner's
			// row, as a move.
			tree.getDropTarget().drop(new java.awt.dnd.DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(),
					new java.awt.Point(row.x + 5, row.y + row.height / 2), java.awt.dnd.DnDConstants.ACTION_MOVE,
					java.awt.dnd.DnDConstants.ACTION_MOVE));
			javax.swing.SwingUtilities.getWindowAncestor(tree).dispose();
			return null;
		});
		assertFalse(panel.hasAttribute("storyWorld"));
		Element outer = EditorMain.image.doc.getElementById("w1");
		// Outer is still a direct child of storyWorlds after the drop.
		assertEquals("storyWorlds", outer.getParentNode().getNodeName());
		// Three worlds were built: the merge removes one, and the refused drop removes none.
		assertEquals(2, EditorMain.image.doc.getElementsByTagName("storyWorld").getLength());
	}

	@Test
	public void helpOpensInTheCurrentLanguage() throws Exception {
		// Help is opened twice, from the menu and from the toolbar. Each time a JFrame with a
		// JHelp should show, titled in German, the language the tests run in.
		click(menuItem("HelpMenu"));
		click(EditorMain.frame.toolbar.help);
		int shown = 0;
		for (Frame f : Frame.getFrames()) {
			JHelp help = f.isShowing() && f instanceof javax.swing.JFrame ? find(f, JHelp.class) : null;
			if (help != null) {
				assertEquals("Hilfe zum GNML Editor", help.getModel().getHelpSet().getTitle());
				shown++;
				// Each found frame is disposed, so it is not counted in later tests.
				f.dispose();
			}
		}
		assertEquals(2, shown);
	}

	@Test
	public void updateListsTheVersionsAndDownloadsTheChosenOne() throws Exception {
		// A local update source: a list of two versions where only 0.7 has a file, its url padded
		// with spaces and its description holding a line break.
		File source = tmp.newFolder("updates");
		Files.write(new File(source, "gnml-0.7.txt").toPath(), "new version".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(source, "versions.xml").toPath(), ("<versions>"
				+ "<version name=\"0.6\"><url>gnml-0.6.txt</url><description lang=\"de\">alt</description></version>"
				+ "<version name=\"0.7\" type=\"minor\"><url> gnml-0.7.txt </url><description lang=\"en\">a\nb</description>"
				+ "</version></versions>").getBytes(StandardCharsets.UTF_8));
		File target = new File(tmp.getRoot(), "download.txt");
		List<Integer> items = new ArrayList<Integer>();
		try {
			// With no update URL set, Update shows a message that is answered with OK.
			EditorMain.props.remove("updateURL");
			script(d -> clickButton(d, ok()));
			click(menuItem("Update"));

			// Points the editor at the local list through a file URI.
			EditorMain.props.setProperty("updateURL", new File(source, "versions.xml").toURI().toString());
			// Records the combo box's item count and first selection for checks outside the
			// handler, picks 0.7 and asks for it. The next handlers name the target file in the
			// save dialog and confirm the closing message.
			script(d -> {
				JComboBox<?> versions = find(d, JComboBox.class);
				items.add(versions.getItemCount());
				items.add(versions.getSelectedIndex());
				versions.setSelectedIndex(1);
				clickButton(d, "Update!");
			}, d -> EditorFixture.fill(d, target), d -> clickButton(d, ok()));
			click(menuItem("Update"));
			// Both versions are listed and the first is preselected; the target holds the content
			// of gnml-0.7.txt, so the padded url reached that file.
			assertEquals(Integer.valueOf(2), items.get(0));
			assertEquals(Integer.valueOf(0), items.get(1));
			assertEquals("new version", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

			// A list that does not exist: the editor answers with a dialog, confirmed with OK.
			EditorMain.props.setProperty("updateURL", new File(source, "missing.xml").toURI().toString());
			script(d -> clickButton(d, ok()));
			click(menuItem("Update"));
		} finally {
			// Clears the URL, so no other test uses the local source.
			EditorMain.props.remove("updateURL");
		}
	}
}
