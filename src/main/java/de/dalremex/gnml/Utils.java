package de.dalremex.gnml;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

import org.w3c.dom.Element;

public class Utils {

	private static final Pattern RGB = Pattern.compile("rgb\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");

	/**
	 * The colour from the setting color_levelName ("rgb (r,g,b)"), else the level's default; red
	 * for an unknown level.
	 */
	public static Color getColorForLevel(String levelName) {
		Matcher m = RGB.matcher(EditorMain.props.getProperty("color_" + levelName, "").trim());
		if (m.matches()) {
			return new Color(channel(m.group(1)), channel(m.group(2)), channel(m.group(3)));
		}
		switch (levelName) {
		case "SubpanelTool":
			return new Color(153, 102, 51);
		case "BalloonTool":
			return new Color(0, 0, 255);
		case "CaptionTool":
			return new Color(255, 255, 51);
		case "CharacterTool":
			return new Color(0, 255, 0);
		case "OnomatopoeiaTool":
			return new Color(255, 128, 0);
		case "DiegeticTextTool":
			return new Color(128, 0, 128);
		case "ObjectTool":
			return new Color(128, 128, 128);
		default:
			return new Color(255, 0, 0);
		}
	}

	private static int channel(String value) {
		try {
			return Math.min(255, Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return 255;
		}
	}

	/** A square swatch of the level's colour with a dark border. */
	public static ImageIcon getIconFor(String levelName, int size) {
		return swatch(getColorForLevel(levelName), size);
	}

	/** The icon of the level whose node name the node has; a neutral one for other nodes. */
	public static ImageIcon nodeToImageIcon(Element node, int size) {
		for (Level l : EditorMain.levels) {
			if (l.getNodeName().equals(node.getNodeName())) {
				return getIconFor(l.getLevelName(), size);
			}
		}
		return swatch(Color.WHITE, size);
	}

	private static ImageIcon swatch(Color color, int size) {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, size, size);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(0, 0, size - 1, size - 1);
		g.dispose();
		return new ImageIcon(img);
	}
}
