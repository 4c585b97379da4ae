/*
 * Each row's first dark pixel is a clear bit inside the border. Among those, the code picks the
 * leftmost and rightmost starts near the first dark row and returns them as [leftX, leftY, rightX,
 * rightY].
 */
package de.dalremex.gnml.detect.panel;

import java.util.BitSet;
import java.util.Vector;

public class LineDetection {
	public Vector<Integer> compute(BitSet[] image){
		int tolerance = 2;
		int height = image.length;
		int width = image[0].length();
		
		int topleft_x = Integer.MAX_VALUE;
		int topleft_y = Integer.MAX_VALUE;
		
		int topright_x = Integer.MIN_VALUE;
		int topright_y = Integer.MAX_VALUE;
		
		Vector<Integer> ret = new Vector<Integer>();
		
		for(int y = 0; y < height - 1; y++){
			int x = image[y].nextClearBit(0);
			if(!(x >= width || x <= 0)) {
				// The first row with a dark pixel starts the line.
				if(topleft_y == Integer.MAX_VALUE || Math.abs(topleft_y - y) <= tolerance) { //line
					// The reference row may drift by up to two rows per update. For example, first
					// dark x of 10, 8 and 3 at rows 5, 6 and 9 gives left (8,6) and right (10,5);
					// row 9 is too far away.
					if(topleft_x > x) {
						topleft_y = y; 
						topleft_x = x;
					}
				}
				if(topright_y == Integer.MAX_VALUE || Math.abs(topright_y - y) <= tolerance) { //line
					if (topright_x < x) {
						topright_y = y; 
						topright_x = x;
					}
				}
			}
		}
		ret.add(topleft_x); ret.add(topleft_y);
		ret.add(topright_x); ret.add(topright_y);
		return ret;
	}
}
