package de.dalremex.gnml.detect.panel;

import de.dalremex.gnml.elem.PolygonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements between the Ramer-Algorithm and Douglas-Peucker algorithm to
 * simplify outlined polygons
 */
public class PolygonSimplification {
	float epsilon;
	int[] x, y;
	ArrayList<Integer> xL, yL;
	boolean fromList = false;
	
	public PolygonSimplification(int[] x, int[] y, float e) {
		this.x = x;
		this.y = y;
		this.epsilon = e;
	}
	
	/**
	 * The lists are used directly, not copied.
	 */
	public PolygonSimplification(ArrayList<Integer> xL, ArrayList<Integer> yL, float e) {
		this.xL = xL;
		this.yL = yL;
		this.epsilon = e;
		fromList = true;
	}
	
	public PolygonElement simplify() {
		List<Integer> xList = new ArrayList<Integer>();
		List<Integer> yList = new ArrayList<Integer>();
		if(!fromList) {
			for(int i = 0; i < x.length; i++) {
				xList.add(x[i]);
				yList.add(y[i]);
			}
		} else {
			xList = xL;
			yList = yL;
		}
		List[] res = simplifyRec(xList, yList);
		int[] xpoints = new int[res[0].size()];
		for(int i = 0; i < res[0].size(); i++)
            xpoints[i] = (Integer)res[0].get(i);
		int[] ypoints = new int[res[1].size()];
		for(int i = 0; i < res[1].size(); i++)
            ypoints[i] = (Integer)res[1].get(i);		
		return new PolygonElement(xpoints, ypoints, xpoints.length);
	}
	
	/**
	 * Keeps the end points and, while the farthest point from the line between them is more than
	 * epsilon away, splits there and recurses. Fewer than 3 points are returned unchanged.
	 */
	public List[] simplifyRec(List xP, List yP) {
		if(xP.size() < 3) return new List[]{xP,yP};
		int x1 = (Integer)xP.get(0);
		int y1 = (Integer)yP.get(0);
		int x2 = (Integer)xP.get(xP.size()-1);
		int y2 = (Integer)yP.get(yP.size()-1);
		
		//find distance
		int index = -1;
		float dist = 0;
		// The end points lie on the line. index stays -1 only if every distance is 0, which the
		// epsilon test rejects unless epsilon is negative.
		for(int i = 0; i < xP.size()-1; i++) {
			float cDist = computeDistance(
					(Integer)xP.get(i),(Integer)yP.get(i),
					x1, y1, x2, y2);
			if(cDist > dist) {
				dist = cDist; //point with max dist
				index = i;
			}
		}
		if(dist > epsilon) {//recurse if too far away
			// The farthest point ends one half and starts the other; the join drops it from the
			// first half so it appears once.
			List l1X = xP.subList(0, index+1);
			List l1Y = yP.subList(0, index+1);
			List l2X = xP.subList(index, xP.size());
			List l2Y = yP.subList(index, yP.size());
			
			List[] r1 = simplifyRec(l1X, l1Y);
			List[] r2 = simplifyRec(l2X, l2Y);
			//Connect
			List ret1 = new ArrayList<Integer>();
			ret1.addAll(r1[0].subList(0, r1[0].size()-1));
			ret1.addAll(r2[0]);
			List ret2 = new ArrayList<Integer>();
			ret2.addAll(r1[1].subList(0, r1[1].size()-1));
			ret2.addAll(r2[1]);
			
			return new List[]{ret1,ret2};
		} else {
			List ret1 = new ArrayList<Integer>();
			ret1.add(x1);
			ret1.add(x2);
			List ret2 = new ArrayList<Integer>();
			ret2.add(y1);
			ret2.add(y2);
			return new List[]{
					ret1,ret2
				};
		}	
	}
	
	public static float computeDistance(int x1, int y1, int x2, int y2) {
		return (float) Math.sqrt((x2-x1)*(x2-x1) + (y2-y1)*(y2-y1)); 
	}
	
	/**
	 * Law of cosines for the angle between a and c, opposite b: a = 3, b = 4, c = 5 gives 0.6. A
	 * zero a or c gives a non-finite result.
	 */
	public static float computeCosineBeta(float a, float b, float c) {
		return (a*a - b*b + c*c)/(2 * a*c); 
	}
	
	/**
	 * Computes the distance from a point to the rectangle line
	 * Case: Line Ax + By + C = 0
	 * d = |A*x0 + B*y0 + C| / sqrt(A*A + B*B)
	 * @param x	xCoordinate of target point
	 * @param y	yCoordinate of target point
	 * @param x1 xCoordinate of beginning point of rect
	 * @param y1 yCoordinate of beginning point of rect
	 * @param x2 xCoordinate of end point of rect
	 * @param y2 yCoordinate of end point of rect
	 * @return distance of the point to the line
	 */
	public static float computeDistance(int x, int y, int x1, int y1, int x2, int y2) {
		// A vertical line has no slope, so the horizontal offset is the distance; equal end points
		// also land here.
		if(x1 == x2) 
			return Math.abs(x - x1);
		//line equation: y = slope*x + c
		float slope = 1f*(y2 - y1)/(x2 - x1);
		float c = 0;
		c += y1 - slope*x1;
		// Line (0,0)-(4,4) and point (0,4) give 4 / sqrt(2), about 2.83.
		return (float) (Math.abs(slope * x - y + c) /Math.sqrt(Math.pow(slope, 2) + 1));
		
	}
}
