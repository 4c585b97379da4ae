/*
 * Traces each dark region (clear bits) of a padded BitSet image as an outline, finding regions row
 * by row. Regions whose bounding box exceeds one percent of the image are returned: simplified if
 * some vertex lies well inside the box, otherwise as the box itself. Every traced region is then
 * filled with set bits, so scanning can continue past it.
 */
package de.dalremex.gnml.detect.panel;

import de.dalremex.gnml.elem.PolygonElement;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.BitSet;
import java.util.TreeSet;
import java.util.Vector;

public class PolygonDetection {
	public class Direction{
		public static final int NORTH = 0;
		public static final int EAST = 1;
		public static final int SOUTH = 2;
		public static final int WEST = 3;
	}
	int currentDir = 0;
	int rgb = 0;
	
	/**
	 * Returns the x where row y crosses the segment, -1 if the segment lies horizontally on that
	 * row, and -2 if the row misses it.
	 */
	public int getIntersection(int y, int x1, int y1, int x2, int y2) {
		float x = -3;
		if(y1 == y2) {
			if(y == y1) return -1;
			else return -2;
		} else if(x1 == x2) {
			if(Math.min(y1, y2) <= y && y <= Math.max(y1, y2)) 
				return x1;
			else return -2;
		} else { //normal case
			// Inverts y = m*x + b: segment (0,0)-(4,8) at y=4 gives m=2, b=0, x=2.
			x = ((y - (y1 - (((y2-y1)*1f)/(x2-x1))*x1))/((y2-y1)*1f/(x2-x1)));
			if(Math.min(x1, x2) <= x && x <= Math.max(x1, x2))
				return Math.round(x);
			else return -2;
		}
	}
	
	public void fillPoly(BitSet[] image, Polygon p){
		//get ymin
		int min = Integer.MAX_VALUE;
		for(int i = 0; i < p.npoints; i++) {
			int v = p.ypoints[i];
			if(v < min) min = v;
		}
		// From the top vertex down, each row is set from its first crossing minus one through its
		// last crossing, clamped to the row length; the first row without any crossing stops the
		// fill.
		for(int i = min; i < image.length; i++) {
			TreeSet inter = new TreeSet();
			
			for(int j = 0; j < p.npoints - 1; j++) {
				int res = getIntersection(i, p.xpoints[j], p.ypoints[j], p.xpoints[j+1], p.ypoints[j+1]);
				if(res == -1) { //same y
					inter.add(p.xpoints[j]);
					inter.add(p.xpoints[j+1]);
				} else if (res > -1) {
					inter.add(res);
				}
			}
			int res = getIntersection(i, p.xpoints[p.npoints-1], p.ypoints[p.npoints-1], p.xpoints[0], p.ypoints[0]);
			if(res == -1) { //same y
				inter.add(p.xpoints[p.npoints-1]);
				inter.add(p.xpoints[0]);
			} else if (res > -1) {
				inter.add(res);
			}
			
			if(inter.isEmpty()) return; //abort
			
			int minValue = 0, maxValue = image[0].length();
			minValue = Math.max (minValue, ((Integer) inter.first()).intValue() - 1);
			maxValue = Math.min (maxValue,((Integer) inter.last()).intValue() + 1);
			image[i].set(minValue, maxValue);
		}
	}

	public Vector<PolygonElement> compute(BitSet[] image) {
		int height = image.length;
		int width = image[0].length();
		int total = width*height/100;//one percent of the image area
		
		Vector<PolygonElement> ret = new Vector<PolygonElement>();
		int dir = Direction.SOUTH;
		
		for(int y = 0; y < height-1; y++){
			int x = image[y].nextClearBit(0);
			// The padded, all-set first row never starts a trace, so the row y-1 used below stays
			// in range.
			if(x >= width || x == -1) continue; //next line
			dir = Direction.SOUTH;
			
			int otherX = x, otherY = y;
			switch(dir) {
			case Direction.NORTH: otherY--; break;
			case Direction.EAST: otherX++; break;
			case Direction.SOUTH: otherY++; break;
			case Direction.WEST: otherX--; break;
			}
			PolygonElement p = new PolygonElement();
			// The trace starts on the white pixel above; decrementing y also makes the loop rescan
			// this row once fillPoly has whitened the region.
			y--;
			
			//Follow edge with >boundary to the right<
			int currentX = x;
			int currentY = y;
			int currentDir = dir; 
			p.addPoint(x, y);
			
			//for edge tracking
			do {
				// Side probe per heading: NORTH x-1, EAST y-1, SOUTH x+1, WEST y+1. A dark side
				// cell records a corner and turns the heading back one step (SOUTH to EAST);
				// otherwise the walker moves onto it.
				otherX=currentX;otherY=currentY;
				switch(currentDir) {
				case Direction.NORTH: otherX--; break;
				case Direction.EAST: otherY--; break;
				case Direction.SOUTH: otherX++; break;
				case Direction.WEST: otherY++; break;
				}
				if(!image[otherY].get(otherX)) { //to the right black, turn left	
					p.addPoint(currentX, currentY);
					currentDir = (currentDir + 3) % 4;
				} else {
					//check forward
					
					currentX = otherX; currentY = otherY;
					switch(currentDir) {
					case Direction.NORTH: otherY--; break;
					case Direction.EAST: otherX++; break;
					case Direction.SOUTH: otherY++; break;
					case Direction.WEST: otherX--; break;
					}
					// A white cell ahead records a corner, advances the heading one step (SOUTH to
					// WEST) and moves there; the walk ends on reaching the start cell.
					if(image[otherY].get(otherX)) { //white forward, turn right
						p.addPoint(currentX, currentY);
						currentDir = (currentDir + 1) % 4;
						currentX = otherX; currentY = otherY;
					}
				} 
			} while(!(currentX == x && currentY == y)); //until start point is hit
			
			if(p.getBounds().getWidth() * p.getBounds().getHeight() > total) {
				Rectangle p2 = p.getBounds();
				double xMin = p2.getX();
				double xMax = xMin + p2.getWidth();
				double yMin = p2.getY();
				double yMax = yMin + p2.getHeight();
				boolean qh = false;
				// qh is set once some vertex lies more than 5% of the box width from both sides
				// and 5% of its height from top and bottom, e.g. x=10 in a box 0..100 wide.
				for(int i = 0; i < p.npoints; i++) {
					if(!qh) {
						if(Math.min(p.xpoints[i]-xMin ,xMax-p.xpoints[i]) > (xMax - xMin) * 0.05 &&
							Math.min(p.ypoints[i]-yMin, yMax-p.ypoints[i]) > (yMax - yMin) * 0.05)
							qh = true;
					}
				}
				PolygonElement pAdd = null;
				if(qh) {
					//Simplification
					PolygonSimplification ps = new PolygonSimplification(p.xpoints, p.ypoints, total/10000f);
					pAdd = ps.simplify();
				}  else {
					pAdd = new PolygonElement(new int[] {(int)p2.getX(), (int)p2.getX() + (int)p2.getWidth(),
							(int)p2.getX() + (int)p2.getWidth(), (int)(p2.getX())},
							new int[]{(int)p2.getY(), (int)p2.getY(), (int)(p2.getY() + p2.getHeight()),
										(int) (p2.getY() + p2.getHeight())}, 4
						);
					p = pAdd;
				}
				ret.add(pAdd);
			} else {
				// Small regions are not returned, but they are still filled as their box, so the
				// scan moves past them.
				Rectangle p2 = p.getBounds();
				p = new PolygonElement(new int[] {(int)p2.getX(), (int)p2.getX() + (int)p2.getWidth(),
						(int)p2.getX() + (int)p2.getWidth(), (int)(p2.getX())},
						new int[]{(int)p2.getY(), (int)p2.getY(), (int)(p2.getY() + p2.getHeight()),
						(int) (p2.getY() + p2.getHeight())}, 4
					);
			}
			fillPoly(image, p);
		}
		
		return ret;
	}
}
