package de.dalremex.gnml;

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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.rules.TemporaryFolder;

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

	/** The menu item labelled with the message key (or the plain text) label. */
	public static JMenuItem menuItem(String label) throws Exception {
		frame();
		return onEdt(() -> findItem(EditorMain.frame.getJMenuBar().getSubElements(), label));
	}

	private static JMenuItem findItem(MenuElement[] elements, String label) {
		for (MenuElement e : elements) {
			if (e instanceof JMenuItem) {
				String text = ((JMenuItem) e).getText();
				if (text.equals(label) || text.startsWith(Messages.getString(label))) {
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
				SwingUtilities.invokeLater(() -> {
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
				});
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}).start();
	}

	static void collect(Container c, List<Component> out) {
		for (Component child : c.getComponents()) {
			out.add(child);
			if (child instanceof Container) {
				collect((Container) child, out);
			}
		}
	}

	/** The next option pane is answered with its button labelled label. */
	public static void answerOptionPane(final String label) {
		new Thread(() -> {
			try {
				JDialog d = waitFor(JDialog.class);
				SwingUtilities.invokeLater(() -> clickButton(d, label));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}).start();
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
