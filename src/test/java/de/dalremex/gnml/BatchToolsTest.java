/*
 * Runs the editor's standalone tools on files built in a temporary folder: image and text
 * extraction, dimension refactoring, the upgrade of the older document format, the feature
 * selector and the page chooser. EditorFixture draws each scan as a 400 by 300 image with framed
 * rectangles, and wraps the shared PAGE content into an annotation whose MD5 matches that scan.
 * Console output is checked through capture, which swaps System.out or System.err for a buffer
 * while a block runs. Swing components are built and queried through onEdt, and rows and pick
 * drive the feature tree as a user's double click would.
 */
package de.dalremex.gnml;

import static de.dalremex.gnml.EditorFixture.area;
import static de.dalremex.gnml.EditorFixture.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dalremex.gnml.action.OpenAction;
import de.dalremex.gnml.forms.FeatureSelector;
import de.dalremex.gnml.forms.PageChooser;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The tools with their own main, on folders made here (T1-T6). */
public class BatchToolsTest {
	/**
	 * A fresh root for each test, deleted afterwards, so the quickCheck folders the extractors
	 * write never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One panel whose area matches the frame drawn for the p1 and t1 scans, holding a character
	 * and a balloon that both refer to Anna, and a caption; the balloon text has the misspelling,
	 * underscore, ampersand and percent sign that the text test expects escaped and marked.
	 */
	static final String PAGE = "<panel>" + area(20, 20, 360, 260)
			+ "<gl:character who=\"Anna\">" + area(40, 40, 50, 80) + "</gl:character>"
			+ "<balloon who=\"Anna\">" + area(120, 40, 80, 40) + "<p>Hello wrold_1 &amp; 50%</p></balloon>"
			+ "<caption>" + area(220, 40, 80, 40) + "<p>Meanwhile</p></caption></panel>";

	/** Captures what the block prints on the given stream. */
	static String capture(boolean err, Runnable block) {
		// Autoflush makes each println reach the buffer at once, so nothing is still pending when
		// the buffer is read.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream old = err ? System.err : System.out;
		PrintStream now = new PrintStream(bytes, true);
		if (err) {
			System.setErr(now);
		} else {
			System.setOut(now);
		}
		// The finally block puts the old stream back even when the block throws, so later tests
		// print to the console again and not into this buffer.
		try {
			block.run();
		} finally {
			if (err) {
				System.setErr(old);
			} else {
				System.setOut(old);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void imageExtractorDrawsOverlaysAndReportsMismatches() throws Exception {
		File scans = tmp.newFolder("scans");
		File notes = tmp.newFolder("notes");
		File img = EditorFixture.page(tmp, "p1.png", new int[] { 20, 20, 360, 260 });
		Files.copy(img.toPath(), new File(scans, "p1.png").toPath());
		Files.copy(EditorFixture.annotation(tmp, img, "", PAGE).toPath(), new File(notes, "p1.xml").toPath());
		// A second scan with a smaller frame, so its bytes and thus the MD5 in p2.xml differ from
		// those of the p1 scan.
		File other = EditorFixture.page(tmp, "p2.png", new int[] { 10, 10, 100, 100 });
		Files.copy(EditorFixture.annotation(tmp, other, "", PAGE).toPath(), new File(notes, "p2.xml").toPath());
		// The scan of p2 differs from the annotated one.
		Files.copy(img.toPath(), new File(scans, "p2.png").toPath());

		ImageExtractor ie = new ImageExtractor();
		// The folder ends with the separator, like the one given to extractOneFolder.
		ie.imgFolder = scans.getPath() + File.separator;
		String err = capture(true, () -> ie.extractOneFolder(notes.getPath() + File.separator));
		// p1 is expected to get all three overlays at the scan's full width of 400, and p2 none of
		// them.
		for (String kind : new String[] { "_Panel", "_Characters", "_Others" }) {
			File png = new File(notes, "quickCheck/p1" + kind + ".PNG");
			assertTrue(png.getPath(), png.exists());
			assertEquals(400, ImageIO.read(png).getWidth());
			assertFalse(new File(notes, "quickCheck/p2" + kind + ".PNG").exists());
		}
		// The mismatch report names the annotation's full path, not the scan's.
		assertTrue(err, err.contains("No matching img found in folder: " + notes.getPath() + File.separator + "p2.xml"));
	}

	@Test
	public void textExtractorWritesEscapedTextsAndMarksMisspellings() throws Exception {
		File notes = tmp.newFolder("texts");
		File img = EditorFixture.page(tmp, "t1.png", new int[] { 20, 20, 360, 260 });
		Files.copy(EditorFixture.annotation(tmp, img, "", PAGE).toPath(), new File(notes, "t1.xml").toPath());
		TextExtractor te = new TextExtractor();
		// The whole run, with the preamble from the working directory; without pdflatex the
		// .tex is still written and then cleaned up. It waits for the dictionary.
		te.extractOneFolder(notes.getPath() + File.separator);
		// After the run the dictionary is loaded, so later calls to check can mark misspelled
		// words.
		assertTrue(io.github.geniot.jortho.SpellChecker.isDictionaryLoaded());
		assertTrue(new File(notes, "quickCheck").isDirectory());
		// The .tex file is expected to be gone once the run ends, even without pdflatex.
		assertFalse(new File(notes, "quickCheck/out.tex").exists());
		// The preamble is read from document.tex in the working directory; it must define boldred
		// and must not open the document body.
		String preamble = new String(Files.readAllBytes(new File("document.tex").toPath()), StandardCharsets.UTF_8);
		assertTrue(preamble.contains("\\newcommand{\\boldred}"));
		assertFalse(preamble.contains("\\begin{document}"));

		// Each LaTeX special character gets a backslash, and the newline becomes a tie plus a line
		// break; every word here is correct, so nothing is marked.
		assertEquals("fish\\_and chips \\& tea 50\\% \\$5 \\#1 \\{one\\}~\\\\two",
				te.check("fish_and chips & tea 50% $5 #1 {one}\ntwo"));
		// The library marks words from a background thread through the event queue, so a busy
		// event thread can leave a text unmarked: the extraction is tried again then.
		String tex = "";
		// At most ten tries, each with a new buffer, so a try that left the text unmarked is not
		// mixed into the next one.
		for (int i = 0; i < 10 && !tex.contains("boldred"); i++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			te.output = out;
			te.extract(notes.getPath() + File.separator, "t1.xml", "t1");
			tex = new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
		assertTrue(tex, tex.contains("\\subsection{t1.xml}"));
		// The box takes the who value as its argument; only the letters of "wrold" are marked, and
		// the escaped "_1" stays outside the mark.
		assertTrue(tex, tex.contains("\\begin{balloonBox}{Anna}Hello \\boldred{wrold}\\_1 \\& 50\\%\\end{balloonBox}"));
		assertTrue(tex, tex.contains("\\begin{captionBox}Meanwhile\\end{captionBox}"));
		// A file name is set as text too.
		Files.copy(new File(notes, "t1.xml").toPath(), new File(notes, "t_2 & 50%.xml").toPath());
		ByteArrayOutputStream named = new ByteArrayOutputStream();
		te.output = named;
		te.extract(notes.getPath() + File.separator, "t_2 & 50%.xml", "t_2 & 50%");
		String second = new String(named.toByteArray(), StandardCharsets.UTF_8);
		// The subsection title is escaped like any text, so "t_2 & 50%.xml" becomes "t\_2 \&
		// 50\%.xml".
		assertTrue(second, second.startsWith("\\subsection{t\\_2 \\& 50\\%.xml}"));
		assertTrue(second, second.contains("\\begin{captionBox}Meanwhile\\end{captionBox}"));
		// The escape commands are never marked and keep the letter and space after them.
		String checked = "";
		// Retried like the extraction above: tilde, caret and backslash become their textascii and
		// textbackslash commands, "temp" after the backslash stays unmarked, and only "wrold" is
		// marked.
		for (int i = 0; i < 10 && !checked.contains("boldred{wrold}"); i++) {
			checked = te.check("Hotel ~ open^ C:\\temp wrold");
		}
		assertEquals("Hotel \\textasciitilde{} open\\textasciicircum{} C:\\textbackslash{}temp \\boldred{wrold}",
				checked);
	}

	@Test
	public void refactorPrintsDimensionsInNameOrderAndStopsAtAPageWithout() throws Exception {
		File corpus = tmp.newFolder("corpus");
		// a.xml and c.xml hold a gl:page with width and height, while b.xml holds an old page with
		// neither.
		String gl = "<TEI><text><body><gl:page><fileName>x.png</fileName><width>400</width><height>300</height>"
				+ "</gl:page></body></text></TEI>";
		Files.write(new File(corpus, "a.xml").toPath(), gl.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(corpus, "b.xml").toPath(),
				"<TEI><page><fileName>y.png</fileName></page></TEI>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(corpus, "c.xml").toPath(), gl.getBytes(StandardCharsets.UTF_8));
		RefactorXML refactor = new RefactorXML();
		refactor.xmlFolder = corpus.getPath() + File.separator;
		// runAll is expected to take a, b and c in name order: it reports a's size, then fails on
		// b, and never prints c.xml.
		String out = capture(false, refactor::runAll);
		assertTrue(out, out.contains("Found w: 400; h: 300"));
		assertTrue(out, out.contains("Could not find dimensions!"));
		assertFalse(out, out.contains("c.xml"));
	}

	@Test
	public void openActionAddsTheInformationOfTheNewFormat() throws Exception {
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				("<TEI><text/><body><castList><castItem><role xml:id=\"Anna\">Anna</role></castItem><role/></castList>"
						+ "<page xml:id=\"p1\"><fileName>a.png</fileName></page><page xml:id=\"p2\"/></body></TEI>")
								.getBytes(StandardCharsets.UTF_8)));
		// addInformation is private, so it is reached by reflection on a new OpenAction.
		Method add = OpenAction.class.getDeclaredMethod("addInformation", Document.class);
		add.setAccessible(true);
		add.invoke(new OpenAction(), d);
		// Expected: both pages become gl:page and keep their xml:id, body moves into text, a role
		// with an xml:id takes it as its name and loses the id, a role without one gets no name,
		// and the gl namespace is declared on the root element.
		assertEquals(0, d.getElementsByTagName("page").getLength());
		assertEquals(2, d.getElementsByTagName("gl:page").getLength());
		assertEquals("p1", ((Element) d.getElementsByTagName("gl:page").item(0)).getAttribute("xml:id"));
		assertEquals("body", d.getElementsByTagName("text").item(0).getFirstChild().getNodeName());
		Element role = (Element) d.getElementsByTagName("role").item(0);
		assertEquals("Anna", role.getAttribute("name"));
		assertFalse(role.hasAttribute("xml:id"));
		assertFalse(((Element) d.getElementsByTagName("role").item(1)).hasAttribute("name"));
		assertEquals("http://graphic_literature.dalremex.de/ns/gl/01/",
				d.getDocumentElement().getAttribute("xmlns:gl"));
	}

	@Test
	public void featureSelectorShowsSystemsByTheirConditions() throws Exception {
		// The selector is shown in a sized frame so that its tree rows have bounds that pick can
		// click.
		FeatureSelector fs = onEdt(() -> {
			FeatureSelector f = new FeatureSelector();
			f.load("anotations.xml");
			JFrame frame = new JFrame("features");
			frame.getContentPane().add(f);
			frame.setSize(600, 400);
			frame.setVisible(true);
			return f;
		});
		JTree tree = EditorFixture.find(fs, JTree.class);
		List<String> rows = rows(tree);
		// Before any choice only the top systems and their values are listed, and toXML gives an
		// empty string.
		assertEquals("[Features, panel shape, rectangular, irregular, frame, framed, frameless]", rows.toString());
		assertEquals("", fs.toXML());

		pick(tree, "irregular");
		// Each chosen value becomes one feature line naming its system and value.
		assertEquals("<feature name='panel shape' value='irregular'/>\n", fs.toXML());
		// "irregular" and one of two features: still hidden.
		assertFalse(rows(tree).contains("irregular border"));
		pick(tree, "frameless");
		assertTrue(rows(tree).contains("irregular border"));
		assertEquals("<feature name='panel shape' value='irregular'/>\n<feature name='frame' value='frameless'/>\n",
				fs.toXML());
		pick(tree, "jagged");
		pick(tree, "framed");
		// Picking framed after jagged is expected to leave jagged listed.
		assertTrue(rows(tree).contains("jagged"));
		// Choosing the other shape deselects irregular, and its system vanishes with its selection.
		pick(tree, "rectangular");
		assertFalse(rows(tree).contains("irregular border"));
		assertFalse(fs.toXML().contains("jagged"));
		// The window is disposed so that it does not stay open during the rest of the test run.
		onEdt(() -> {
			javax.swing.SwingUtilities.getWindowAncestor(fs).dispose();
			return null;
		});

		// The schema inside a jar, as in a packaged editor: the classes are loaded anew behind it.
		File jar = tmp.newFile("schema.jar");
		try (java.util.jar.JarOutputStream out = new java.util.jar.JarOutputStream(new java.io.FileOutputStream(jar))) {
			out.putNextEntry(new java.util.zip.ZipEntry("anotations.xml"));
			out.write(Files.readAllBytes(new File(getClass().getResource("/anotations.xml").toURI()).toPath()));
		}
		List<java.net.URL> path = new ArrayList<java.net.URL>();
		path.add(jar.toURI().toURL());
		// Under Maven the test class path is taken from the surefire property, otherwise from
		// java.class.path.
		for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
				.split(File.pathSeparator)) {
			path.add(new File(entry).toURI().toURL());
		}
		// With a null parent the selector's classes come from these URLs, the jar first, not from
		// the test's own loader.
		java.net.URLClassLoader loader = new java.net.URLClassLoader(path.toArray(new java.net.URL[0]), null);
		java.awt.Container packaged = onEdt(() -> {
			Object f = loader.loadClass(FeatureSelector.class.getName()).getConstructor().newInstance();
			f.getClass().getMethod("load", String.class).invoke(f, "anotations.xml");
			return (java.awt.Container) f;
		});
		// The second row, "panel shape", must be the same when the schema is read from the jar.
		assertEquals(rows.get(1), rows(EditorFixture.find(packaged, JTree.class)).get(1));
	}

	/**
	 * Only rows that are visible are listed, so the children of collapsed nodes are missing.
	 */
	static List<String> rows(JTree tree) throws Exception {
		return onEdt(() -> {
			List<String> r = new ArrayList<String>();
			for (int i = 0; i < tree.getRowCount(); i++) {
				r.add(tree.getPathForRow(i).getLastPathComponent().toString());
			}
			return r;
		});
	}

	/** Double clicks the row labelled name. */
	static void pick(JTree tree, String name) throws Exception {
		// The row index is found before the event is sent; the name must be a visible row, or
		// indexOf gives -1 and getRowBounds has no bounds to click.
		int row = rows(tree).indexOf(name);
		onEdt(() -> {
			Rectangle r = tree.getRowBounds(row);
			// A press with a click count of 2, 5 by 3 pixels inside the row, counts as a double
			// click.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 3, 2, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	@Test
	public void pageChooserShowsThumbnailsInPageOrder() throws Exception {
		File pages = tmp.newFolder("pages");
		// The names are copied in an order that is neither numeric nor by name, so the expected
		// order has to come from the chooser, and notes.txt is not an image.
		for (String name : new String[] { "scan_p10.png", "scan_p2.png", "scan_p1.png" }) {
			Files.copy(EditorFixture.page(tmp, name, new int[] { 10, 10, 50, 50 }).toPath(), new File(pages, name).toPath());
		}
		Files.write(new File(pages, "notes.txt").toPath(), "no image".getBytes(StandardCharsets.UTF_8));
		List<String> labels = onEdt(() -> {
			JFrame frame = new JFrame("pages");
			PageChooser chooser = new PageChooser(pages.getPath(), frame);
			chooser.setup();
			List<String> l = new ArrayList<String>();
			for (java.awt.Component c : chooser.getComponents()) {
				JButton b = (JButton) c;
				l.add(b.getText() + (b.getIcon() == null ? "" : ":" + b.getIcon().getIconHeight()));
			}
			frame.dispose();
			return l;
		});
		// Expected: a button labelled 0 without an icon, then the three scans as 1, 2 and 10 in
		// numeric order, each with a thumbnail 120 pixels high.
		assertEquals("[0, 1:120, 2:120, 10:120]", labels.toString());
	}
}
