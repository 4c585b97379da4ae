/*
 * execute runs Dijkstra from the source across a square window clipped to the image and keeps the
 * distance and previous arrays. getPath reads those arrays for a target. Each execute overwrites
 * them, so a path always belongs to the last source. A source outside the image leaves source
 * null, and every getPath then returns null.
 */
package de.dalremex.gnml.xml;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.PriorityQueue;

/**
 * Live-wire search over the edge image: shortest 8-connected paths from a source within a square
 * window, where stepping onto an edge pixel is cheap and onto a black pixel dear.
 */
public class DijkstraAlgorithm {

	private static final int EDGE_COST = 1;
	/**
	 * The cost belongs to the pixel stepped onto and is the same for diagonal steps. A detour of
	 * up to 19 edge pixels therefore beats a single black pixel.
	 */
	private static final int BLACK_COST = 20;

	private BufferedImage edges;
	private Point source;
	private int left, top, w, h;
	private int[] distance;
	private int[] previous;

	public DijkstraAlgorithm(BufferedImage edges) {
		this.edges = edges;
	}

	public void execute(Point source, long radius) {
		this.source = null;
		if (source.x < 0 || source.y < 0 || source.x >= edges.getWidth() || source.y >= edges.getHeight()) {
			return;
		}
		this.source = source;
		// Example: radius 10 and source (3, 50) in a 100×100 image give left 0, right 13 and w 14,
		// and top 40, bottom 60 and h 21. The start index is then 10 × 14 + 3 = 143.
		left = (int) Math.max(0, source.x - radius);
		top = (int) Math.max(0, source.y - radius);
		int right = (int) Math.min(edges.getWidth() - 1, source.x + radius);
		int bottom = (int) Math.min(edges.getHeight() - 1, source.y + radius);
		w = right - left + 1;
		h = bottom - top + 1;
		distance = new int[w * h];
		previous = new int[w * h];
		Arrays.fill(distance, Integer.MAX_VALUE);
		int start = (source.y - top) * w + source.x - left;
		distance[start] = 0;
		previous[start] = -1;
		// Each entry holds a distance and an index. Stale entries stay in the queue and are
		// skipped when polled.
		PriorityQueue<long[]> queue = new PriorityQueue<long[]>((a, b) -> Long.compare(a[0], b[0]));
		queue.add(new long[] { 0, start });
		while (!queue.isEmpty()) {
			long[] entry = queue.poll();
			int i = (int) entry[1];
			if (entry[0] > distance[i]) {
				continue;
			}
			int x = i % w + left;
			int y = i / w + top;
			for (int dy = -1; dy <= 1; dy++) {
				for (int dx = -1; dx <= 1; dx++) {
					int xx = x + dx;
					int yy = y + dy;
					// The test excludes the pixel itself and any neighbour outside the window.
					if ((dx != 0 || dy != 0) && xx >= left && xx <= right && yy >= top && yy <= bottom) {
						int j = (yy - top) * w + xx - left;
						// Any pixel that is not opaque black counts as an edge, which matches the
						// white edges the Canny detector writes.
						int cost = edges.getRGB(xx, yy) != 0xFF000000 ? EDGE_COST : BLACK_COST;
						// distance[i] is finite here, because only reached pixels are queued, so
						// the sum cannot overflow.
						if (distance[i] + cost < distance[j]) {
							distance[j] = distance[i] + cost;
							previous[j] = i;
							queue.add(new long[] { distance[j], j });
						}
					}
				}
			}
		}
	}

	/** The path from the last source to target, or null if target was not reached. */
	public LinkedList<Point> getPath(Point target) {
		if (source == null) {
			return null;
		}
		if (target.x < left || target.y < top || target.x >= left + w || target.y >= top + h) {
			return null;
		}
		int i = (target.y - top) * w + target.x - left;
		if (distance[i] == Integer.MAX_VALUE) {
			return null;
		}
		LinkedList<Point> path = new LinkedList<Point>();
		// previous leads back to the start, whose -1 ends the loop. Adding at the front makes the
		// path run from the source to the target.
		for (; i != -1; i = previous[i]) {
			path.addFirst(new Point(i % w + left, i / w + top));
		}
		return path;
	}
}
