/*
 * Button that, after normal painting, draws a small right-pointing triangle at its right edge,
 * vertically centered, filled dark gray and outlined gray. For a 100 by 30 button, s = 8 gives the
 * points (92,11), (100,15) and (92,19).
 */
package de.dalremex.gnml.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.JButton;

public class SubMenuButton extends JButton {
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		int w = getWidth();
		int h = getHeight();
		int s = 8;
		
		g.setColor(Color.DARK_GRAY);
		int[] xp = { w - s, w, w - s };
		int[] yp = { h / 2 - s / 2, h / 2, h / 2 + s / 2 };
		Polygon p = new Polygon(xp, yp, 3);
		g.fillPolygon(p);
		g.setColor(Color.gray);
		g.drawPolygon(p);
	}
}
