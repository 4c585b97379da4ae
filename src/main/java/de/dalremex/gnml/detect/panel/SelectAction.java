/*
 * Turns a region of an image into a polygon outline. A detect call first resets the per-image
 * state in init. It then flood-fills from one seed, taking pixels whose red channel is within
 * tolerance of the seed's, or from several seeds, taking pixels with exactly one of the seeds' RGB
 * values. Each fill marks pixels in read and widens minX..maxY. simplify walks the filled columns
 * to build the outline in xP/yP, which smooth may replace with its convex hull, and
 * PolygonSimplification thins it. tolerance, accurracy and smooth are static and shared by every
 * instance, while mask, bounds, outline and stacks are per instance and overwritten by each
 * detect.
 */
package de.dalremex.gnml.detect.panel;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import de.dalremex.gnml.elem.PolygonElement;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Stack;
import java.util.Vector;

public class SelectAction {
	/**
	 * Filled-pixel mask, indexed read[y] then bit x; a set bit stops a pixel from being marked
	 * twice, and simplify reads the bits back to trace the outline.
	 */
	BitSet[] read;
	/**
	 * Image width, set in init and used again in the simplification tolerance.
	 */
	int width = 0;

	
	/**
	 * One bit row per image row: read[y] bit x marks a filled pixel. The outline and bounds of an
	 * earlier detect are dropped.
	 */
	private void init(BufferedImage image) {
		read = new BitSet[image.getHeight()];
		xP = new Vector<Integer>();
		yP = new Vector<Integer>();
		minX = minY = Integer.MAX_VALUE;
		maxX = maxY = -1;
		
		width = image.getWidth();
		for (int i = 0; i < read.length; i++) {
			read[i] = new BitSet(width);

		}

	}
	/**
	 * Largest allowed difference in the red channel between a pixel and the seed in the
	 * single-seed fill; with 10 and a seed red of 120, reds 110 through 130 are taken.
	 */
	static int tolerance = 10;
	/**
	 * How many pixels past a rejected pixel the single-seed fill looks in each direction for a
	 * matching pixel to restart from, letting the region cross gaps up to that width.
	 */
	static int accurracy = 1;

	public static int getTolerance() {
		return tolerance;
	}

	public static void setTolerance(int tol) {
		System.out.println(tol);
		SelectAction.tolerance = tol;
	}
	public static int getAccurracy() {
		return accurracy;
	}

	public static void setAccurracy(int acc) {
		SelectAction.accurracy = acc;
	}
	
	
	
	
	/**
	 * Outlines the area holding any of the exact colours found under sPoints and returns a Vector
	 * whose first entry is the polygon's xpoints and second its ypoints; init must run first
	 * because the fill and simplify rely on a fresh mask and bounds.
	 */
	public Vector detect(BufferedImage image, Vector<java.awt.Point> sPoints) {
		
		init(image);
		fillChecks(image, sPoints);

		System.out.println(minX + "::" + maxX + "!!" + minY + "::" + maxY);

		simplify();
		System.out.println(xP);
		System.out.println(yP);
		GeometryFactory gf = new GeometryFactory();
		Geometry[] points = new Geometry[xP.size()];
		for (int i = 0; i < xP.size(); i++) {
			points[i] = gf.createPoint(new Coordinate(xP.get(i), yP.get(i)));
		}
		// With smooth set, the traced outline is swapped for the JTS convex hull of its points,
		// cutting away concave parts; hull coordinates are truncated back to ints.
		if (smooth) {
			Geometry convexHull = gf.createGeometryCollection(points)
					.convexHull();
			Coordinate[] coord = convexHull.getCoordinates();
			xP = new Vector<Integer>();
			yP = new Vector<Integer>();
			for (int i = 0; i < coord.length; i++) {
				xP.add((int) coord[i].x);
				yP.add((int) coord[i].y);
			}
		}
		
		// The tolerance is integer arithmetic up to the division by 10000, since width equals the
		// image width: for a 1000 pixel wide image 1000*1000/50 is 20000, giving 2.0, and images
		// narrower than 8 pixels get 0.
		PolygonSimplification ps = new PolygonSimplification(new ArrayList<Integer>(xP), new ArrayList<Integer>(yP), (float)(image.getWidth(null)*width/50)/10000);
		PolygonElement pe = ps.simplify();
		Vector ret = new Vector();
		ret.add(pe.xpoints);
		ret.add(pe.ypoints);
		return ret;

	}

	/**
	 * Same pipeline as the multi-seed detect, but the fill accepts pixels whose red channel is
	 * within tolerance of the pixel at (x, y) and may hop small gaps, see accurracy.
	 */
	public Vector detect(BufferedImage image, int x, int y) {

		init(image);
		fillChecks(image, x, y, new Color(image.getRGB(x, y)).getRed(),
				tolerance);

		System.out.println(minX + "::" + maxX + "!!" + minY + "::" + maxY);

		simplify();
		System.out.println(xP);
		System.out.println(yP);
		GeometryFactory gf = new GeometryFactory();
		Geometry[] points = new Geometry[xP.size()];
		for (int i = 0; i < xP.size(); i++) {
			points[i] = gf.createPoint(new Coordinate(xP.get(i), yP.get(i)));
		}
		if (smooth) {
			Geometry convexHull = gf.createGeometryCollection(points)
					.convexHull();
			Coordinate[] coord = convexHull.getCoordinates();
			xP = new Vector<Integer>();
			yP = new Vector<Integer>();
			for (int i = 0; i < coord.length; i++) {
				xP.add((int) coord[i].x);
				yP.add((int) coord[i].y);
			}
		}
		PolygonSimplification ps = new PolygonSimplification(new ArrayList<Integer>(xP), new ArrayList<Integer>(yP), (float)(image.getWidth(null)*width/50)/10000);
		PolygonElement pe = ps.simplify();
		
		Vector ret = new Vector();
		ret.add(pe.xpoints);
		ret.add(pe.ypoints);
		return ret;
	}
	static boolean smooth = false;

	public static boolean isSmooth() {
		return smooth;
	}

	public static void setSmooth(boolean smo) {
		SelectAction.smooth = smo;
	}

	Vector<Integer> xP = new Vector<Integer>(), yP = new Vector<Integer>();

	/**
	 * Builds the outline in two sweeps over the bounding box: left to right it takes the topmost
	 * filled pixel of each column, then right to left the bottommost, each pushed 2 pixels outward
	 * vertically and, by which half of the box the column lies in, horizontally. Columns with no
	 * filled pixel add nothing.
	 */
	private void simplify() {
		int offset = 2;
		int c = 0;
		for (int i = minX; i <= maxX; i++) {
			for (int j = minY; j <= maxY; j++) {

				if (read[j].get(i)) {
					// Add new point and remove close points

					yP.add(j - offset);
					if (i < (minX + maxX) / 2) {
						xP.add(i - offset);
					} else {
						xP.add(i + offset);
					}

					// Once three points exist, the middle one is dropped when the oldest lies
					// within 1 pixel of the line through the middle and newest; for
					// (0,0),(1,0),(2,0) the distance is 0, so (1,0) goes, and c then again equals
					// the index the next point will take.
					if (c >= 2
							&& computeDistance(xP.get(c - 2), yP.get(c - 2),
									xP.get(c - 1), yP.get(c - 1), xP.get(c),
									yP.get(c)) < 1) {
						xP.remove(c - 1);
						yP.remove(c - 1);
						c--;
					}
					c++;
					break;

				}

			}
		}
		// second pass traces the lower outline back; c keeps indexing the last added point
		c = xP.size();
		for (int i = maxX; i >= minX; i--) {
			for (int j = maxY; j >= minY; j--) {
				if (read[j].get(i)) {
					yP.add(j + offset);
					if (i < (minX + maxX) / 2) {
						xP.add(i - offset);
					} else {
						xP.add(i + offset);
					}

					// First-sweep points are still in the lists, so this check also prunes across
					// the join between the two sweeps.
					if (c >= 2
							&& computeDistance(xP.get(c - 2), yP.get(c - 2),
									xP.get(c - 1), yP.get(c - 1), xP.get(c),
									yP.get(c)) < 1) {
						xP.remove(c - 1);
						yP.remove(c - 1);
						c--;
					}
					c++;
					break;

				}
			}
		}

	}

	/**
	 * Perpendicular distance from (x, y) to the line through (x1, y1) and (x2, y2) via slope and
	 * intercept; a vertical line, including two equal points, falls back to the horizontal offset.
	 * Example: (0, 1) against the line through (1, 0) and (2, 0) gives |0 - 1 + 0| / 1 = 1.
	 */
	public static float computeDistance(int x, int y, int x1, int y1, int x2,
			int y2) {
		if (x1 == x2)
			return Math.abs(x - x1);
		float slope = 1.0f * (y2 - y1) / (x2 - x1);
		float intercept = 0 + y1 - slope * x1;
		return (float) (Math
				.abs(slope * x - y + intercept) / Math.sqrt(Math.pow(slope, 2) + 1));
	}


	/**
	 * Work stack of one flood-fill run; fill4 drains it before returning.
	 */
	Stack<java.awt.Point> stack = new Stack<java.awt.Point>();
	/**
	 * Seeds waiting for their own fill4 run: the given seed points, or pixels found past a gap by
	 * the tolerance fill.
	 */
	Stack<java.awt.Point> checkStack = new Stack<java.awt.Point>();
	/**
	 * Bounding box of marked pixels; init resets it to an empty box so the first marked pixel sets
	 * all four values.
	 */
	int minX = Integer.MAX_VALUE;
	int minY = Integer.MAX_VALUE;
	int maxX = -1;
	int maxY = -1;

	/**
	 * Keeps starting fill4 runs until no gap-crossing seeds remain, so one call covers every
	 * region reachable through gaps.
	 */
	private void fillChecks(BufferedImage image, int x, int y, int c,
			int colorThresh) {
		checkStack.push(new java.awt.Point(x, y));
		while (!checkStack.isEmpty()) {
			java.awt.Point p = checkStack.pop();
			fill4(image, p.x, p.y, c, colorThresh);
		}
	}

	/**
	 * Exact RGB values of the seed pixels, matched by the multi-seed fill.
	 */
	private HashSet<Integer> cols = new HashSet<Integer>();

	/**
	 * All seed colours are collected before any fill starts, so every colour is accepted from the
	 * first run on; a seed already marked by an earlier run is passed over at once.
	 */
	private void fillChecks(BufferedImage image, Vector<java.awt.Point> points) {
		cols = new HashSet<Integer>();
		for (java.awt.Point p : points) {
			cols.add(image.getRGB(p.x, p.y));
			checkStack.push(p);
		}
		while (!checkStack.isEmpty()) {
			java.awt.Point p = checkStack.pop();
			fill4(image, p.x, p.y);
		}
	}

	/**
	 * Iterative 4-neighbour flood fill: an unmarked pixel with a listed colour is marked, widens
	 * the bounds and pushes its in-image neighbours; the explicit stack keeps region size from
	 * deepening the call stack.
	 */
	private void fill4(BufferedImage image, int x, int y) {
		stack.push(new java.awt.Point(x, y));
		while (!stack.isEmpty()) {
			java.awt.Point p = stack.pop();
			

			
			if (cols.contains(image.getRGB(p.x, p.y)) && !read[p.y].get(p.x)) {
				if (p.x > maxX)
					maxX = p.x;
				if (p.y > maxY)
					maxY = p.y;
				if (p.x < minX)
					minX = p.x;
				if (p.y < minY)
					minY = p.y;
				read[p.y].set(p.x);

				// add nxt points to list
				if (p.y + 1 < image.getHeight()) {
					stack.push(new java.awt.Point(p.x, p.y + 1));
				}

				if (p.y - 1 >= 0) {
					stack.push(new java.awt.Point(p.x, p.y - 1));
				}

				if (p.x + 1 < image.getWidth()) {
					stack.push(new java.awt.Point(p.x + 1, p.y));
				}

				if (p.x - 1 >= 0) {
					stack.push(new java.awt.Point(p.x - 1, p.y));
				}
			}

		}
	}

	/**
	 * Like the colour-set fill, but matches the red channel within colorThresh of c.
	 */
	private void fill4(BufferedImage image, int x, int y, int c,
			int colorThresh) {
		stack.push(new java.awt.Point(x, y));
		while (!stack.isEmpty()) {
			java.awt.Point p = stack.pop();
			

			
			if (Math.abs(new Color(image.getRGB(p.x, p.y)).getRed() - c) <= colorThresh
					&& !read[p.y].get(p.x)) {
				if (p.x > maxX)
					maxX = p.x;
				if (p.y > maxY)
					maxY = p.y;
				if (p.x < minX)
					minX = p.x;
				if (p.y < minY)
					minY = p.y;
				read[p.y].set(p.x);

				// add nxt points to list
				if (p.y + 1 < image.getHeight()) {
					stack.push(new java.awt.Point(p.x, p.y + 1));
				}

				if (p.y - 1 >= 0) {
					stack.push(new java.awt.Point(p.x, p.y - 1));
				}

				if (p.x + 1 < image.getWidth()) {
					stack.push(new java.awt.Point(p.x + 1, p.y));
				}

				if (p.x - 1 >= 0) {
					stack.push(new java.awt.Point(p.x - 1, p.y));
				}
			} else {
				// Reached for a pixel that is out of tolerance or already marked: in each
				// direction the nearest matching unmarked pixel within accurracy steps beyond it
				// is queued on checkStack. With accurracy 1 only the pixel right past it is
				// checked, so a one-pixel seam can be crossed.
				for (int i = 0; i < accurracy; i++) {
					if (p.y + i + 1 < image.getHeight()
							&& Math.abs(new Color(image.getRGB(p.x, p.y + i + 1))
									.getRed() - c) <= colorThresh
							&& !read[p.y + i + 1].get(p.x)) {
						checkStack.push(new java.awt.Point(p.x, p.y + i + 1));
						break;
					}
				}

				for (int i = 0; i < accurracy; i++) {
					if (p.y - i - 1 >= 0
							&& Math.abs(new Color(image.getRGB(p.x, p.y - 1 - i))
									.getRed() - c) <= colorThresh
							&& !read[p.y - i - 1].get(p.x)) {
						checkStack.push(new java.awt.Point(p.x, p.y - i - 1));
						break;
					}
				}

				for (int i = 0; i < accurracy; i++) {
					if (p.x + i + 1 < image.getWidth()
							&& Math.abs(new Color(image.getRGB(p.x + 1 + i, p.y))
									.getRed() - c) <= colorThresh
							&& !read[p.y].get(p.x + i + 1)) {
						checkStack.push(new java.awt.Point(p.x + i + 1, p.y));
						break;
					}
				}

				for (int i = 0; i < accurracy; i++) {
					if (p.x - i - 1 >= 0
							&& Math.abs(new Color(image.getRGB(p.x - i - 1, p.y))
									.getRed() - c) <= colorThresh
							&& !read[p.y].get(p.x - i - 1)) {
						checkStack.push(new java.awt.Point(p.x - i - 1, p.y));
						break;
					}
				}

			}
		}
	}
}
