package de.dalremex.gnml.detect.panel;

/**
 * A point with the slope and distance by which the simple polygon sorts its points.
 */
public class Point implements Comparable<Point> {
	public double x, y, slope, distance;

	public int compareTo(Point o) {
		int c = Double.compare(slope, o.slope);
		return c != 0 ? c : Double.compare(distance, o.distance);
	}
}
