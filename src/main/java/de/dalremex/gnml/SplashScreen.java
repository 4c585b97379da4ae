package de.dalremex.gnml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.BevelBorder;

@SuppressWarnings("serial")
public class SplashScreen extends JWindow {

	private int duration;
	private String version;

	/**
	 * d is the display time in milliseconds passed to Thread.sleep; v is the text drawn over the
	 * image.
	 */
	public SplashScreen(int d,String v) {
		duration = d;
		version = v;
	}

	// A simple little method to show a title screen in the center
	// of the screen for the amount of time given in the constructor

	public void hideSplash() {
		setVisible(false);
	}

	/**
	 * Blocks the calling thread for the whole duration. GNML.jpg is loaded from the classpath root
	 * through EditorMain's class loader.
	 */
	public void showSplash() {
		JPanel content = (JPanel) getContentPane();
		final ClassLoader cl = EditorMain.class.getClassLoader();
		final URL url = cl.getResource("GNML.jpg");
		ImageIcon icon = new ImageIcon(url);
		// Adds 2 pixels on each side of the image for the border.
		int width = icon.getIconWidth() + 4;
		int height = icon.getIconHeight() + 4;
		// Set the window's bounds, centering the window
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (screen.width - width) / 2;
		int y = (screen.height - height) / 2;
		setBounds(x, y, width, height);

		// Build the splash screen
		JLabel label = new JLabel(icon) {
			public void paint(Graphics g) {
				super.paint(g);
				g.setColor(Color.black);
				g.setFont(new Font("Dialog", Font.BOLD, 20));
				// Fixed pixel position in the image's coordinates, so it depends on the image's
				// size.
				g.drawString(version, 509, 383);
			};
		};
		content.add(label, BorderLayout.CENTER);
		content.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		// show the splash screen, and wait for the duration
		setVisible(true);

		try {
			Thread.sleep(duration);
		} catch (Exception e) {
		}

		// A duration of 0 or less leaves the window showing; the caller must then call hideSplash.
		if (duration > 0) {
			hideSplash();
		}
	}
}
