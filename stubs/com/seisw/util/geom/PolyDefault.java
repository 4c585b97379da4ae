/*
 * Stand-in for the polygon class of an outside geometry library that no package registry
 * serves: a plain point list with the members the editor calls.
 */
package com.seisw.util.geom;

import java.util.ArrayList;
import java.util.List;

public class PolyDefault {
	private final List<double[]> points = new ArrayList<double[]>();

	public PolyDefault() {
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public int getNumPoints() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
