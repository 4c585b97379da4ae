/*
 * Exercises the form shown top right for each kind of node, the cast dialog and the category
 * boxes, all on one annotation opened before every test. Helpers select a node in the Tree tab,
 * take the form shown in the rightTop scroll pane, and find fields by type in component order.
 * Edits go through setText, combo selections or a synthetic Enter key on the event thread. The DOM
 * in EditorMain.image.doc is read right after, often followed by UndoMenu clicks that count the
 * undo steps an edit made. The cast dialog test scripts its chain of dialogs in advance with
 * EditorFixture.script.
 */
package de.dalremex.gnml.forms;

import static de.dalremex.gnml.EditorFixture.area;
import static de.dalremex.gnml.EditorFixture.click;
import static de.dalremex.gnml.EditorFixture.find;
import static de.dalremex.gnml.EditorFixture.menuItem;
import static de.dalremex.gnml.EditorFixture.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dalremex.gnml.EditorFixture;
import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.gui.BackgroundPanel;
import de.dalremex.gnml.model.DomTreeWalkerModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The forms top right, the cast dialog and the story worlds (E14, E17, E21). */
public class FormsTest {
	/**
	 * JUnit creates a new folder per test; it holds the page image and the annotation file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Anna's role has race and age child elements beside her text; Ben's role is text only.
	 */
	static final String CAST = "<castItem><role name=\"Anna\">Anna<race>human</race><age>30</age></role></castItem>"
			+ "<castItem><role name=\"Ben\">Ben</role></castItem>";

	/**
	 * Runs before every test, so each test starts from a freshly opened document with this cast
	 * and a single panel.
	 */
	@Before
	public void openAnnotation() throws Exception {
		File img = EditorFixture.page(tmp, "forms.png", new int[] { 20, 20, 360, 260 });
		// Panel p1 fills the page and holds one subpanel, balloon, caption, character,
		// onomatopoeia, diegetic text and object. The subpanel has its own comment, used to check
		// that the panel's comment is kept apart from it.
		String content = "<panel xml:id=\"p1\">" + area(20, 20, 360, 260)
				+ "<gl:subpanel xml:id=\"s1\">" + area(30, 30, 100, 100) + "<gl:comment><p>inside</p></gl:comment></gl:subpanel>"
				+ "<balloon xml:id=\"b1\" who=\"Anna\">" + area(140, 30, 40, 30) + "<p>Hello</p></balloon>"
				+ "<caption xml:id=\"c1\" narrator=\"Ben\">" + area(190, 30, 40, 30) + "<p>Once</p></caption>"
				+ "<gl:character xml:id=\"ch1\" who=\"Anna\">" + area(240, 30, 40, 30) + "</gl:character>"
				+ "<gl:onomatopoeia xml:id=\"o1\">" + area(290, 30, 40, 30) + "<p>Bang</p></gl:onomatopoeia>"
				+ "<gl:diegeticText xml:id=\"d1\">" + area(140, 100, 40, 30) + "<p>Exit</p></gl:diegeticText>"
				+ "<gl:object xml:id=\"ob1\" name=\"car\">" + area(190, 100, 40, 30) + "</gl:object></panel>";
		EditorFixture.open(EditorFixture.annotation(tmp, img, CAST, content));
	}

	static Element byId(String id) {
		return EditorMain.image.doc.getElementById(id);
	}

	/** Selects the node in the Tree tab and returns the form shown for it. */
	static Container select(Node node) throws Exception {
		// Runs on the event thread. The form is the first child of the view inside the first
		// component of rightTop, read after the tree selection has changed.
		return onEdt(() -> {
			DomTreeWalkerModel model = (DomTreeWalkerModel) EditorMain.frame.structureTree.getModel();
			EditorMain.frame.structureTree.setSelectionPath(model.getPath(node));
			Component view = ((JScrollPane) EditorMain.frame.rightTop.getComponent(0)).getViewport().getView();
			return (Container) ((Container) view).getComponent(0);
		});
	}

	/**
	 * Collects every descendant of the given type, depth first in component order, so list indices
	 * follow the layout of the form.
	 */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				out.add(type.cast(child));
			}
			if (child instanceof Container) {
				out.addAll(all((Container) child, type));
			}
		}
		return out;
	}

	/**
	 * setText replaces the whole text of the field; the asserts read its effect on the DOM right
	 * after.
	 */
	static void type(JTextComponent field, String text) throws Exception {
		onEdt(() -> {
			field.setText(text);
			return null;
		});
	}

	static void undo() throws Exception {
		click(menuItem("UndoMenu"));
	}

	/** Types a name into the suggest field of the combo and presses Enter. */
	static void choose(CharacterAutoCombo combo, String name) throws Exception {
		onEdt(() -> {
			// Sets the name in the suggest field, then dispatches an Enter key release to it,
			// which the combo takes as the choice.
			combo.field.setText(name);
			combo.field.dispatchEvent(new KeyEvent(combo.field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					KeyEvent.VK_ENTER, '\n'));
			return null;
		});
	}

	/**
	 * Returns the text content of the first element with that tag anywhere in the document.
	 */
	static String text(String tag) {
		return EditorMain.image.doc.getElementsByTagName(tag).item(0).getTextContent();
	}

	@Test
	public void documentFormEditsTheHeader() throws Exception {
		Container form = select(EditorMain.image.doc.getElementsByTagName("body").item(0));
		assertTrue(form instanceof DocumentPanel);
		// Fields 0, 1 and 4 are the ones the asserts below tie to title, author and bibl.
		List<NodeTextField> fields = all(form, NodeTextField.class);
		type(fields.get(0), "A Title");
		type(fields.get(1), "An Author");
		type(fields.get(4), "Bib");
		assertEquals("A Title", text("title"));
		assertEquals("An Author", text("author"));
		Element bibl = (Element) EditorMain.image.doc.getElementsByTagName("bibl").item(0);
		assertEquals("Bib", CastPanel.getFirstLevelTextContent(bibl));
		// The bibl keeps its two child elements; only its own text was set.
		assertEquals(2, bibl.getElementsByTagName("*").getLength());
		// Undo goes back one edit at a time: the first undo reverts the bibl text, the second
		// reverts the author and leaves the title in place.
		undo();
		assertEquals("", CastPanel.getFirstLevelTextContent(bibl));
		assertEquals(2, bibl.getElementsByTagName("*").getLength());
		undo();
		assertEquals("A Title", text("title"));
		assertEquals("", text("author"));
	}

	@Test
	public void pagePanelAndSubpanelFormsEditFocalizationAndComments() throws Exception {
		Container form = select(byId("pg"));
		assertTrue(form instanceof PagePanel);
		// The second attribute combo on the page form sets focalization; index 1 writes
		// "internal:spatial point of view".
		NodeAttComboBox foc = all(form, NodeAttComboBox.class).get(1);
		CharacterAutoCombo character = all(form, CharacterAutoCombo.class).get(0);
		// The character combo stays hidden until a focalization is chosen.
		assertFalse(character.isVisible());
		onEdt(() -> {
			foc.setSelectedIndex(1);
			return null;
		});
		assertEquals("internal:spatial point of view", byId("pg").getAttribute("focalization"));
		assertTrue(character.isVisible());
		undo();
		assertEquals("", byId("pg").getAttribute("focalization"));

		form = select(byId("p1"));
		assertTrue(form instanceof PanelPanel);
		type(all(form, NodeAttTextField.class).get(0), "meanwhile");
		// The panel form's first attribute field writes the type attribute of the node just before
		// the panel, not of the panel itself.
		assertEquals("meanwhile", ((Element) byId("p1").getPreviousSibling()).getAttribute("type"));
		type(all(form, NodeTextArea.class).get(0), "a note");
		// The panel's own comment, not the one of its subpanel.
		assertEquals("a note", PanelPanel.getDirectChild(byId("p1"), "gl:comment").getTextContent());
		assertEquals("inside", byId("s1").getElementsByTagName("gl:comment").item(0).getTextContent());

		form = select(byId("s1"));
		assertTrue(form instanceof SubpanelPanel);
		NodeAttComboBox subFoc = all(form, NodeAttComboBox.class).get(1);
		onEdt(() -> {
			// After two selections in a row, the attribute holds the value of index 2, which
			// starts with internal.
			subFoc.setSelectedIndex(0);
			subFoc.setSelectedIndex(2);
			return null;
		});
		assertTrue(byId("s1").getAttribute("focalization").startsWith("internal"));
		choose(all(form, CharacterAutoCombo.class).get(0), "Ben");
		assertEquals("Ben", byId("s1").getAttribute("focCharacter"));
	}

	@Test
	public void castLinkedFormsSetSpeakersNarratorsAndRelations() throws Exception {
		Container form = select(byId("b1"));
		assertTrue(form instanceof BalloonPanel);
		// A role's name is its own text, without its race and age.
		assertTrue(all(form, CharacterAutoCombo.class).get(0).v.contains("Anna"));
		choose(all(form, CharacterAutoCombo.class).get(0), "Ben");
		assertEquals("Ben", byId("b1").getAttribute("who"));
		type(all(form, NodeTextArea.class).get(0), "Hi there");
		assertEquals("Hi there", byId("b1").getElementsByTagName("p").item(0).getTextContent());
		// Replacing the text is two edits: the old text goes, the new one comes.
		undo();
		undo();
		assertEquals("Hello", byId("b1").getElementsByTagName("p").item(0).getTextContent());
		// The third undo reverts the speaker choice, back to Anna.
		undo();
		assertEquals("Anna", byId("b1").getAttribute("who"));

		Container caption = select(byId("c1"));
		assertTrue(caption instanceof CaptionPanel);
		onEdt(() -> {
			// Index 1 of the caption's first combo writes intraDiegetic into diegeticStructure1.
			all(caption, NodeAttComboBox.class).get(0).setSelectedIndex(1);
			return null;
		});
		assertEquals("intraDiegetic", byId("c1").getAttribute("diegeticStructure1"));
		// A name not in the cast joins it.
		choose(all(caption, CharacterAutoCombo.class).get(0), "Carla");
		assertEquals("Carla", byId("c1").getAttribute("narrator"));
		// Carla is the third role now.
		assertEquals(3, EditorMain.image.doc.getElementsByTagName("role").getLength());
		// One undo takes the narrator back to Ben, and the caption never gains a who attribute.
		undo();
		assertEquals("Ben", byId("c1").getAttribute("narrator"));
		assertFalse(byId("c1").hasAttribute("who"));

		Container chars = select(byId("ch1"));
		assertTrue(chars instanceof CharacterPanel);
		// The "+" button adds a relation element to the character.
		JButton add = all(chars, JButton.class).stream().filter(b -> "+".equals(b.getText())).findFirst().get();
		click(add);
		assertEquals(1, byId("ch1").getElementsByTagName("relation").getLength());
		List<CharacterAutoCombo> names = all(chars, CharacterAutoCombo.class);
		// Index 1 is the combo of the new relation; index 0 belongs to the character itself.
		choose(names.get(1), "Ben");
		Element relation = (Element) byId("ch1").getElementsByTagName("relation").item(0);
		assertEquals("Ben", relation.getAttribute("who"));
		onEdt(() -> {
			all(chars, NodeAttComboBox.class).get(0).setSelectedIndex(1);
			return null;
		});
		assertEquals("Dialogue", relation.getAttribute("type"));

		// A role shown by its text is written by its name, and found again by it.
		onEdt(() -> {
			// The role is added straight to the DOM on the event thread, outside the forms.
			Element role = EditorMain.image.doc.createElement("role");
			role.setAttribute("name", "Dan");
			role.setTextContent("Daniel");
			EditorMain.image.doc.getElementsByTagName("castList").item(0).appendChild(role);
			return null;
		});
		int roles = EditorMain.image.doc.getElementsByTagName("role").getLength();
		// The combo offers the role by its text, Daniel, while the who attribute receives its name
		// attribute, Dan.
		choose(all(select(byId("b1")), CharacterAutoCombo.class).get(0), "Daniel");
		assertEquals("Dan", byId("b1").getAttribute("who"));
		// Selecting another form and coming back makes the balloon form look up Dan again; it must
		// find the existing role instead of adding one.
		select(byId("c1"));
		select(byId("b1"));
		assertEquals(roles, EditorMain.image.doc.getElementsByTagName("role").getLength());
	}

	@Test
	public void textFormsEditContentObjectAndName() throws Exception {
		Container form = select(byId("o1"));
		assertTrue(form instanceof OnomatopoeiaPanel);
		type(all(form, NodeTextArea.class).get(0), "Boom");
		assertEquals("Boom", byId("o1").getElementsByTagName("p").item(0).getTextContent());

		form = select(byId("d1"));
		assertTrue(form instanceof DiegeticTextPanel);
		type(all(form, NodeAttTextField.class).get(0), "sign");
		assertEquals("sign", byId("d1").getAttribute("object"));

		form = select(byId("ob1"));
		assertTrue(form instanceof ObjectPanel);
		type(all(form, NodeAttTextField.class).get(0), "bus");
		assertEquals("bus", byId("ob1").getAttribute("name"));
		undo();
		assertEquals("", byId("ob1").getAttribute("name"));
		undo();
		assertEquals("car", byId("ob1").getAttribute("name"));
	}

	/** The list of the cast dialog. */
	static JList<?> castList(java.awt.Dialog d) {
		// Returns null when the dialog holds no CastPanel.
		return find(d, CastPanel.class) == null ? null : find(find(d, CastPanel.class), JList.class);
	}

	/**
	 * Selects the row, then sends a two-click mouse event three pixels inside its cell.
	 */
	static void doubleClick(JList<?> list, int row) {
		list.setSelectedIndex(row);
		Rectangle r = list.getCellBounds(row, row);
		list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				java.awt.event.InputEvent.BUTTON1_DOWN_MASK, r.x + 3, r.y + 3, 2, false, MouseEvent.BUTTON1));
	}

	/**
	 * Fills the input dialog's text field and presses its localized OK button.
	 */
	static void answerInput(java.awt.Dialog d, String text) {
		find(d, JTextField.class).setText(text);
		EditorFixture.clickButton(d, UIManager.getString("OptionPane.okButtonText"));
	}

	@Test
	public void castRenamesRolesAndMergesDuplicates() throws Exception {
		List<Element> shown = new ArrayList<Element>();
		String ok = UIManager.getString("OptionPane.okButtonText");
		// The handlers run in the order the dialogs appear. In the cast dialog, double-clicking
		// row 0 renames Anna, and row 1 then renames Ben to the same name, which brings up the
		// Merge dialog before one more OK.
		EditorFixture.script(d -> {
			CastPanel panel = find(d, CastPanel.class);
			JList<?> list = find(panel, JList.class);
			doubleClick(list, 0);
			// The renamed entry can be selected again.
			list.setSelectedIndex(1);
			list.setSelectedIndex(0);
			// panel.current is recorded after reselecting row 0, to compare it with Anna's element
			// after the merge.
			shown.add(panel.current);
			doubleClick(list, 1);
			EditorFixture.clickButton(d, ok);
		}, d -> answerInput(d, "Anna Maria"), d -> answerInput(d, "Anna Maria"),
				d -> EditorFixture.clickButton(d, Messages.getString("Merge")), d -> EditorFixture.clickButton(d, ok));
		click(menuItem("Cast"));

		// After the merge, one role remains: Anna's element with the new text and name and her
		// race and age kept. Every who and narrator reference, including Ben's caption, is
		// rewritten.
		assertEquals(1, EditorMain.image.doc.getElementsByTagName("role").getLength());
		Element anna = (Element) EditorMain.image.doc.getElementsByTagName("role").item(0);
		assertEquals("Anna Maria", CastPanel.getFirstLevelTextContent(anna));
		assertEquals("Anna Maria", anna.getAttribute("name"));
		assertEquals(anna, shown.get(0));
		assertEquals("human", anna.getElementsByTagName("race").item(0).getTextContent());
		assertEquals("30", anna.getElementsByTagName("age").item(0).getTextContent());
		assertEquals("Anna Maria", byId("b1").getAttribute("who"));
		assertEquals("Anna Maria", byId("ch1").getAttribute("who"));
		assertEquals("Anna Maria", byId("c1").getAttribute("narrator"));
		// Her balloon's form finds her under the new name.
		select(byId("b1"));
		assertEquals(1, EditorMain.image.doc.getElementsByTagName("role").getLength());
	}

	@Test
	public void castWithoutADocumentDoesNothing() throws Exception {
		// The opened image is kept and put back in finally, because EditorMain.image is shared
		// with the steps below.
		BackgroundPanel open = EditorMain.image;
		javax.swing.JMenuItem cast = menuItem("Cast");
		try {
			onEdt(() -> {
				EditorMain.image = null;
				// doClick(0) fires the menu item without a press delay; the test only requires
				// that it returns without error.
				cast.doClick(0);
				return null;
			});
		} finally {
			EditorMain.image = open;
		}
		// Nor with a document that has no cast list.
		onEdt(() -> {
			// The castList is removed inside the same event-thread task as the click, so the menu
			// runs against the changed document.
			Node castList = EditorMain.image.doc.getElementsByTagName("castList").item(0);
			castList.getParentNode().removeChild(castList);
			cast.doClick(0);
			return null;
		});
	}

	@Test
	public void categoryBoxesRestoreAPathAndCutItWhenAnUpperLevelChanges() throws Exception {
		// Category A has a child B; category C has none.
		String hierarchy = "<hierarchy><category name=\"A\"><category name=\"B\"/></category><category name=\"C\"/></hierarchy>";
		Element el = byId("p1");
		// The stored value "A B" names one category per level, separated by a space.
		el.setAttribute("category", "A B");
		List<javax.swing.JComboBox> boxes = onEdt(() -> {
			de.dalremex.gnml.gui.CategoryPanel panel = new de.dalremex.gnml.gui.CategoryPanel(
					new java.io.ByteArrayInputStream(hierarchy.getBytes("UTF-8")), el, "category");
			List<javax.swing.JComboBox> b = all(panel, javax.swing.JComboBox.class);
			// Picking C on the top level rewrites the attribute to "C" alone, dropping B, while
			// the second box still reads B.
			b.get(0).setSelectedItem("C");
			return b;
		});
		assertEquals("B", boxes.get(1).getSelectedItem());
		assertEquals("C", el.getAttribute("category"));
	}
}
