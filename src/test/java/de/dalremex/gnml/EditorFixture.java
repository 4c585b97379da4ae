package de.dalremex.gnml;

import de.dalremex.gnml.elem.PolygonElement;
import de.dalremex.gnml.gui.EditorFrame;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Graphics2D;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

/**
 * Starts the editor window once per test run, as EditorMain.main does, and answers its dialogs
 * as a user would.
 */
public class EditorFixture {

	/** Starts the editor through EditorMain.main, as a user does, once per test run. */
	public static synchronized EditorFrame frame() throws Exception {
		if (EditorMain.frame == null) {
			EditorMain.settingsFile.getParentFile().mkdirs();
			EditorMain.main(new String[0]);
			for (int i = 0; i < 200 && (EditorMain.frame == null || !EditorMain.frame.isShowing()); i++) {
				Thread.sleep(50);
			}
			onEdt(() -> {
				// Without a window manager the frame is not maximised.
				EditorMain.frame.setSize(1400, 900);
				EditorMain.frame.validate();
				return null;
			});
		}
		return EditorMain.frame;
	}

	/** The polygon of the node, looked up on the event thread, which also sorts the polygons. */
	public static PolygonElement polyOf(Node node) throws Exception {
		return onEdt(() -> EditorMain.image.getPoly(node));
	}

	/** The menu item labelled with the plain text label, or with the message of the key label. */
	public static JMenuItem menuItem(String label) throws Exception {
		frame();
		return onEdt(() -> findItem(EditorMain.frame.getJMenuBar().getSubElements(), label));
	}

	private static JMenuItem findItem(MenuElement[] elements, String label) {
		for (MenuElement e : elements) {
			if (e instanceof JMenuItem && !(e instanceof JMenu)) {
				String text = ((JMenuItem) e).getText();
				String key = Messages.getString(label);
				if (text.equals(label) || text.equals(key) || text.startsWith(key + ": ")) {
					return (JMenuItem) e;
				}
			}
			JMenuItem found = findItem(e.getSubElements(), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the button or menu item on the event thread and waits for what it does. */
	public static void click(AbstractButton b) throws Exception {
		onEdt(() -> {
			b.doClick(0);
			return null;
		});
	}

	/** File > Open with the given file. */
	public static void open(File f) throws Exception {
		answerFileDialog(f);
		click(menuItem("OpenMenu"));
	}

	public static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Waits for a shown dialog of the given type. */
	public static <T extends Dialog> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/**
	 * The next file dialog picks file, typed into its fields and confirmed; null cancels it.
	 */
	public static void answerFileDialog(final File file) {
		new Thread(() -> {
			try {
				FileDialog fd = waitFor(FileDialog.class);
				SwingUtilities.invokeLater(() -> fill(fd, file));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	/** Types the file's path into the file dialog and confirms it; null cancels it. */
	public static void fill(Dialog fd, File file) {
		List<Component> all = new ArrayList<Component>();
		collect(fd, all);
		Button confirm = null;
		Button cancel = null;
		for (Component c : all) {
			if (c instanceof TextField && file != null) {
				((TextField) c).setText(file.getAbsolutePath());
			} else if (c instanceof Button) {
				confirm = confirm == null ? (Button) c : confirm;
				cancel = (Button) c;
			}
		}
		Button b = file != null ? confirm : cancel;
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
	}

	static void collect(Container c, List<Component> out) {
		for (Component child : c.getComponents()) {
			out.add(child);
			if (child instanceof Container) {
				collect((Container) child, out);
			}
		}
	}

	public static boolean clickButton(Container c, String label) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText())) {
				((AbstractButton) child).doClick();
				return true;
			}
			if (child instanceof Container && clickButton((Container) child, label)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs each step, on the event thread, on the next dialog that shows up, one dialog a step.
	 */
	@SafeVarargs
	public static void script(Consumer<Dialog>... steps) {
		Set<Window> seen = new HashSet<Window>();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				seen.add(w);
			}
		}
		new Thread(() -> {
			try {
				for (Consumer<Dialog> step : steps) {
					Dialog next = null;
					for (int i = 0; i < 200 && next == null; i++) {
						Thread.sleep(50);
						for (Window w : Window.getWindows()) {
							if (w instanceof Dialog && w.isShowing() && seen.add(w)) {
								next = (Dialog) w;
							}
						}
					}
					final Dialog d = next;
					SwingUtilities.invokeLater(() -> step.accept(d));
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	/** The first component of the given type in c. */
	public static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** An annotation of img with the given cast list and page content, its MD5 matching. */
	public static File annotation(TemporaryFolder tmp, File img, String cast, String content) throws Exception {
		String md5 = String.format("%032x",
				new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(img.toPath()))));
		File f = new File(img.getParentFile(), img.getName() + ".xml");
		String xml = "<TEI><teiHeader><fileDesc xml:id=\"fd\"><titleStmt/><publicationStmt/><sourceDesc/></fileDesc>"
				+ "</teiHeader><text><body><castList>" + cast + "</castList><gl:page xml:id=\"pg\"><binaryObject>" + md5
				+ "</binaryObject><fileName>" + img.getName() + "</fileName><width>400</width><height>300</height>"
				+ content + "</gl:page></body></text></TEI>";
		Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** A gl:area of the rectangle x, y, w, h. */
	public static String area(int x, int y, int w, int h) {
		StringBuilder sb = new StringBuilder("<gl:area>");
		int[][] pts = { { x, y }, { x + w, y }, { x + w, y + h }, { x, y + h } };
		for (int[] p : pts) {
			sb.append("<gl:point><gl:x-coord>").append(p[0]).append("</gl:x-coord><gl:y-coord>").append(p[1])
					.append("</gl:y-coord></gl:point>");
		}
		return sb.append("</gl:area>").toString();
	}

	/** A white page with a black frame around each given rectangle {x, y, w, h}. */
	public static File page(TemporaryFolder tmp, String name, int[]... panels) throws Exception {
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 300);
		g.setColor(Color.BLACK);
		for (int[] p : panels) {
			for (int i = 0; i < 4; i++) {
				g.drawRect(p[0] + i, p[1] + i, p[2] - 2 * i, p[3] - 2 * i);
			}
		}
		g.dispose();
		File f = new File(tmp.getRoot(), name);
		ImageIO.write(img, "png", f);
		return f;
	}
}
