package de.dalremex.gnml;

import de.dalremex.gnml.gui.BackgroundPanel;
import de.dalremex.gnml.gui.EditorFrame;

import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Start of the editor: holds the open page, the main window, the settings and the levels.
 */
public class EditorMain {

	/** The open page; null until the first file is opened. */
	public static BackgroundPanel image = null;

	public static EditorFrame frame;

	public static Logger log = Logger.getLogger("de.dalremex.gnml");

	/** Settings, kept in the settings file between runs. */
	public static Properties props = new Properties();

	public static Vector<Level> levels = Level.init();

	/** Edge image of the open page and its scale relative to the page image. */
	public static BufferedImage detectedImage;
	public static float detectedFactor = 1.0f;

	public static File settingsFile = new File(System.getProperty("user.home"), ".gnml.properties");

	public static void setWaitCursor(boolean wait) {
		frame.setCursor(wait ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
	}

	/**
	 * Downloads the version at url, resolved against the setting updateURL, to a file the user
	 * picks. Nothing is run or replaced.
	 */
	public static void update(String url) {
		try {
			URL source = new URL(new URL(props.getProperty("updateURL")), url.trim());
			String path = source.getPath();
			FileDialog fd = new FileDialog(frame, "Update", FileDialog.SAVE);
			fd.setFile(path.substring(path.lastIndexOf('/') + 1));
			fd.setVisible(true);
			if (fd.getFile() == null) {
				return;
			}
			File target = new File(fd.getDirectory(), fd.getFile());
			try (InputStream in = source.openStream()) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			JOptionPane.showMessageDialog(frame, target.getPath());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(frame, e.toString(), "Update", JOptionPane.ERROR_MESSAGE);
		}
	}

	public static void main(String[] args) {
		if (settingsFile.exists()) {
			try (InputStream in = new FileInputStream(settingsFile)) {
				props.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try (OutputStream out = new FileOutputStream(settingsFile)) {
					props.store(out, "GNML Editor");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		new SplashScreen(2000, "0.6").showSplash();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame = new EditorFrame("GNML Editor");
				frame.init();
			}
		});
	}
}
