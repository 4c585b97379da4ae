/*
 * Shows a folder's files as an eight-column grid of buttons ordered by the page number in each
 * file name. setup collects absolute paths in a TreeMap keyed by that number, so iteration runs in
 * ascending numeric order. It then adds one button per entry, labelled with the number, named with
 * the path and given a thumbnail when the file decodes as an image. It relies on dir and parent
 * from the constructor and revalidates both after each button.
 */
package de.dalremex.gnml.forms;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PageChooser extends JPanel {

	/**
	 * Entry cap: count is raised before the check, so at most maxNumber - 1 entries are read.
	 * count is a field and is not reset between setup calls.
	 */
	int maxNumber = Integer.MAX_VALUE;
	int count = 0;

	public void setup() {
		TreeMap<BigInteger, String> files = new TreeMap<BigInteger, String>();

		File folder = new File(this.dir);
		File[] entries = folder.listFiles();
		// A missing or unreadable folder has no pages.
		if (entries == null) {
			return;
		}
		for (File fileEntry : entries) {
			count++;
			if (count == maxNumber) {
				break;
			}
			System.out.println(fileEntry.getName());
			// the last number in the file name is the page number
			BigInteger ord = BigInteger.ZERO;
			// The last match wins: "scan_007.jpg" gets 7, and "ch-2.png" gets -2 because a hyphen
			// before digits is read as a sign. A name without digits gets 0, and equal keys
			// replace earlier entries.
			Pattern p = Pattern.compile("-?\\d+");
			Matcher m = p.matcher(fileEntry.getName());
			while (m.find()) {
				 ord = new BigInteger(m.group());
			}
			files.put(ord, fileEntry.getAbsolutePath());
		}

		setLayout(new GridLayout(0, 8));

		for (Map.Entry<BigInteger, String> entry : files.entrySet()) {
			System.out.println(entry.getValue());

			JButton fileButton = new JButton();
			fileButton.setVerticalTextPosition(JLabel.BOTTOM);
			fileButton.setHorizontalTextPosition(JLabel.CENTER);
			try {
				Image image = ImageIO.read(new File(entry.getValue()));
				// ImageIO.read returns null when no reader handles the file, so such entries get a
				// text-only button.
				if (image != null) {

					Image newimg = scale(image);

					ImageIcon imageIcon = new ImageIcon(newimg);
					fileButton.setIcon(imageIcon);
				}
			} catch (IOException ex) {

				ex.printStackTrace();

			}
			fileButton.setText(entry.getKey() + "");
			fileButton.setName(entry.getValue());

			add(fileButton);

			this.revalidate();
			parent.revalidate();
		}
	}

	public Image scale(Image i) {
		// A width of -1 keeps the aspect ratio while the height becomes 120 pixels.
		return i.getScaledInstance(-1, 120, Image.SCALE_FAST);
	}

	public Image loadIcon(String name) throws IOException {
		return ImageIO.read(new File(name));
	}

	JFrame parent = null;
	String dir = "";

	public PageChooser(String dir, JFrame parent) {
		this.parent = parent;
		this.dir = dir;
	}

	class ImageButton extends JButton {
		BufferedImage img;

		public ImageButton(BufferedImage buf) {
			this.img = buf;
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.drawImage(this.img, 0, 0, null);
		}
	}

	public static void main(String[] args) {
		final String dir = "/Users/someone/Documents/pages";

		final JFrame f = new JFrame("PageChooserTEst");
		f.setExtendedState(f.getExtendedState() | JFrame.MAXIMIZED_BOTH);
		f.getContentPane().setLayout(new BorderLayout());
		f.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				System.exit(0);
			}
		});

		f.setVisible(true);

		PageChooser pageChooser = new PageChooser(dir, f);

		f.getContentPane().add(new JScrollPane(pageChooser), BorderLayout.CENTER);
		pageChooser.setup();
	}

}
