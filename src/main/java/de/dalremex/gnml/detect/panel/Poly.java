/*
 * Keeps a polygon as two parallel Vectors of boxed x and y coordinates and derives its
 * axis-aligned bounding box from them.
 */
package de.dalremex.gnml.detect.panel;

import java.util.Vector;

public class Poly {
	Vector xPoints = new Vector();
	Vector yPoints = new Vector();

	@Override
	public Object clone() {
		Poly p = new Poly();
		p.xPoints = (Vector) xPoints.clone();
		p.yPoints = (Vector) yPoints.clone();
		return p;
	}

	public void addPoint(int x, int y) {
		xPoints.add(x);
		yPoints.add(y);
	}

	public Poly() {
		
	}
	
	/**
	 * Takes the first n entries of each array; an n above either length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Poly(int[] xP, int[] yP, int n) {
		for (int i = 0; i < n; i++) {
			addPoint(xP[i], yP[i]);
		}
	}

	public Vector getxPoints() {
		return xPoints;
	}

	public Vector getyPoints() {
		return yPoints;
	}
	
	/**
	 * Returns the box corners in the order (xMin,yMin), (xMin,yMax), (xMax,yMax), (xMax,yMin); an
	 * empty Poly leaves every corner at -1.
	 */
	public Poly getRectangle() {
		Poly p = new Poly();
		int xMax = -1, yMax = -1, xMin = -1, yMin = -1;
		for(int i = 0; i < xPoints.size(); i++) {
			int x = (Integer) xPoints.get(i);
			int y = (Integer) yPoints.get(i);
			if(xMax < 0 || x > xMax) xMax = x;
			if(xMin < 0 || x < xMin) xMin = x;
			if(yMax < 0 || y > yMax) yMax = y;
			if(yMin < 0 || y < yMin) yMin = y;
		}
		p.addPoint(xMin, yMin);
		p.addPoint(xMin, yMax);
		p.addPoint(xMax, yMax);
		p.addPoint(xMax, yMin);
		return p;
	}
	
	/**
	 * Multiplies the box extents: points (2,3) and (7,9) give (7-2)*(9-3) = 30.
	 */
	public int getRectSize() {
		int xMax = -1, yMax = -1, xMin = -1, yMin = -1;
		for(int i = 0; i < xPoints.size(); i++) {
			int x = (Integer) xPoints.get(i);
			int y = (Integer) yPoints.get(i);
			if(xMax < 0 || x > xMax) xMax = x;
			if(xMin < 0 || x < xMin) xMin = x;
			if(yMax < 0 || y > yMax) yMax = y;
			if(yMin < 0 || y < yMin) yMin = y;
		}
		return (xMax - xMin)*(yMax - yMin);
	}
}
