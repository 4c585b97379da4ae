/*
 * Checks the editor's opening window and its message bundles: the frame title, the six menus, the
 * toolbar, the tabs and the level list. It also checks that both the German and the English
 * properties files hold non-blank text for every key the sources look up.
 */
package de.dalremex.gnml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dalremex.gnml.gui.EditorFrame;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JMenuBar;

import org.junit.Test;

/** The start of the editor and its labels (E1). */
public class StartTest {

	@Test
	public void theWindowHasItsMenusToolbarTabsAndLevels() throws Exception {
		EditorFrame frame = EditorFixture.frame();
		// Only the first eleven characters of the title are fixed.
		assertEquals("GNML Editor", frame.getTitle().substring(0, 11));
		JMenuBar bar = frame.getJMenuBar();
		assertEquals(6, bar.getMenuCount());
		String[] keys = { "FileMenu", "EditMenu", "ToolsMenu", "ViewMenu", "OptionsMenu", "HelpMenu" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(Messages.getString(keys[i]), bar.getMenu(i).getText());
		}
		// The first menu is expected in German, so the German bundle is the one in use during
		// tests.
		assertEquals("Datei", bar.getMenu(0).getText());
		assertTrue(frame.toolbar.getComponentCount() >= 13);
		assertEquals("Editor", frame.tabs.getTitleAt(0));
		assertEquals("XML", frame.tabs.getTitleAt(1));
		assertEquals(8, frame.levels.getModel().getSize());
		assertEquals("Panel", frame.levels.getModel().getElementAt(0).toString());
	}

	@Test
	public void bothBundlesHoldEveryKeyTheCodeAsksFor() throws Exception {
		Set<String> keys = new TreeSet<String>();
		// Matches only getString calls whose argument is a single string literal; keys built from
		// variables are not found by this scan.
		Pattern call = Pattern.compile("getString\\(\\s*\"([^\"]+)\"\\s*\\)");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// The Stream is turned into an Iterable through its iterator, so that the checked
			// IOException from readAllBytes can escape the loop.
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = call.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
				while (m.find()) {
					keys.add(m.group(1));
				}
			}
		}
		// Level names are also looked up as keys, so they join the set.
		for (Level l : Level.init()) {
			keys.add(l.getLevelName());
		}
		// The key count is fixed, so adding or removing a looked-up key means changing this
		// number.
		assertEquals(83, keys.size());
		for (String lang : new String[] { "de", "en" }) {
			Properties bundle = new Properties();
			try (InputStream in = getClass().getResourceAsStream("/de/dalremex/gnml/" + lang + "_messages.properties")) {
				bundle.load(in);
			}
			for (String key : keys) {
				// The default of "" plus trim makes a missing key and a blank value fail alike,
				// and the failure message names the language and the key.
				assertFalse(lang + ": " + key, bundle.getProperty(key, "").trim().isEmpty());
			}
		}
	}
}
