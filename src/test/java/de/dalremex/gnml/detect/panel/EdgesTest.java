package de.dalremex.gnml.detect.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dalremex.gnml.xml.DijkstraAlgorithm;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import org.junit.Test;

/** The edge image and the live-wire search that the polygon tool's strokes follow. */
public class EdgesTest {

	static final int EDGE = 0xFFFFFFFF;
	static final int BLACK = 0xFF000000;

	/** A white gray-scale image with a black square from 40 to 79. */
	static BufferedImage square() {
		BufferedImage img = new BufferedImage(120, 100, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 100);
		g.setColor(Color.BLACK);
		g.fillRect(40, 40, 40, 40);
		g.dispose();
		return img;
	}

	static BufferedImage edges(BufferedImage source) {
		CannyEdgeDetector detector = new CannyEdgeDetector();
		detector.setSourceImage(source);
		detector.process();
		return detector.getEdgesImage();
	}

	@Test
	public void cannyFindsTheBorderOfASquareAndNothingInFlatAreas() {
		BufferedImage e = edges(square());
		assertEquals(120, e.getWidth());
		assertEquals(100, e.getHeight());
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 120; x++) {
				int rgb = e.getRGB(x, y);
				assertTrue(rgb == EDGE || rgb == BLACK);
				boolean nearBorder = x >= 36 && x <= 83 && y >= 36 && y <= 83 && !(x > 44 && x < 75 && y > 44 && y < 75);
				if (!nearBorder) {
					assertEquals("flat at " + x + "," + y, BLACK, rgb);
				}
			}
		}
		// Each side of the square has an edge across its middle.
		int[][] probes = { { 60, 36, 60, 44 }, { 60, 75, 60, 83 }, { 36, 60, 44, 60 }, { 75, 60, 83, 60 } };
		for (int[] p : probes) {
			boolean found = false;
			for (int x = p[0]; x <= p[2]; x++) {
				for (int y = p[1]; y <= p[3]; y++) {
					found |= e.getRGB(x, y) == EDGE;
				}
			}
			assertTrue("edge near " + p[0] + "," + p[1], found);
		}
		BufferedImage flat = new BufferedImage(30, 30, BufferedImage.TYPE_BYTE_GRAY);
		BufferedImage none = edges(flat);
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 30; x++) {
				assertEquals(BLACK, none.getRGB(x, y));
			}
		}
	}

	@Test
	public void liveWireFollowsAnEdgeWithinItsRadius() {
		BufferedImage e = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				e.setRGB(x, y, BLACK);
			}
		}
		// An L-shaped edge from (10,10) right to (60,10), then down to (60,50).
		for (int x = 10; x <= 60; x++) {
			e.setRGB(x, 10, EDGE);
		}
		for (int y = 10; y <= 50; y++) {
			e.setRGB(60, y, EDGE);
		}
		DijkstraAlgorithm d = new DijkstraAlgorithm(e);
		java.awt.Point source = new java.awt.Point(10, 10);
		d.execute(source, 60);
		LinkedList<java.awt.Point> path = d.getPath(new java.awt.Point(60, 50));
		assertNotNull(path);
		assertEquals(source, path.getFirst());
		assertEquals(new java.awt.Point(60, 50), path.getLast());
		java.awt.Point prev = null;
		for (java.awt.Point p : path) {
			// Every step is to a neighbour, and the path keeps to the edge instead of cutting across.
			if (prev != null) {
				assertTrue(Math.abs(p.x - prev.x) <= 1 && Math.abs(p.y - prev.y) <= 1);
			}
			assertEquals("off the edge at " + p, EDGE, e.getRGB(p.x, p.y));
			prev = p;
		}
		// Beyond the radius, or from outside the image, nothing is reached.
		d.execute(source, 20);
		assertNull(d.getPath(new java.awt.Point(60, 50)));
		assertNotNull(d.getPath(new java.awt.Point(30, 30)));
		d.execute(new java.awt.Point(-1, 5), 20);
		assertNull(d.getPath(new java.awt.Point(5, 5)));
	}

	@Test
	public void regionLineAndBitmapDetectionOnTheSquare() throws Exception {
		// Region outlines: the same object outlines a second region as a new one would.
		BufferedImage img = square();
		SelectAction again = new SelectAction();
		again.detect(img, 60, 60);
		java.util.Vector second = again.detect(img, 5, 5);
		java.util.Vector fresh = new SelectAction().detect(img, 5, 5);
		assertTrue(java.util.Arrays.equals((int[]) fresh.get(0), (int[]) second.get(0)));
		assertTrue(java.util.Arrays.equals((int[]) fresh.get(1), (int[]) second.get(1)));

		// The top line of the square: the first row with dark pixels, x 40 at y 40, here padded by 1.
		java.io.File file = java.io.File.createTempFile("square", ".png");
		javax.imageio.ImageIO.write(img, "png", file);
		java.util.BitSet[] bits = new Image2Bitmap().run(file.getPath());
		assertEquals("[41, 41, 41, 41]", new LineDetection().compute(bits).toString());
		file.delete();
		try {
			new Image2Bitmap().run(file.getPath());
			org.junit.Assert.fail("a missing image was read");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains(file.getPath()));
		}
	}
}
