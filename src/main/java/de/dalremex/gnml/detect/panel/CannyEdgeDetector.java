/*
 * process reads the image given to setSourceImage, blurs it, takes gradients, thins them and links
 * them into edges. The result is stored for getEdgesImage. setSourceImage must come before
 * process, and getEdgesImage returns null until process has run. width and height are kept in
 * fields so the helper passes share them. Only the first raster band is read, so a colour source
 * is judged by that one channel.
 */
package de.dalremex.gnml.detect.panel;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;

/**
 * Canny edge detection: Gaussian blur, gradient, non-maximum suppression and hysteresis. The
 * edges image is white where an edge is, opaque black elsewhere.
 */
public class CannyEdgeDetector {

	/**
	 * The thresholds are in raw sample units, since data holds unscaled samples. A thinned
	 * gradient of at least 7.5 starts an edge, and one of at least 2.5 can extend it.
	 */
	private float lowThreshold = 2.5f;
	private float highThreshold = 7.5f;
	/**
	 * The kernel is exp(-k²/(2r²)) with r as this radius. gaussianKernelWidth caps the taps on
	 * each side.
	 */
	private float gaussianKernelRadius = 2f;
	private int gaussianKernelWidth = 16;

	private BufferedImage sourceImage;
	private BufferedImage edgesImage;
	private int width;
	private int height;

	public CannyEdgeDetector() {
	}

	public void setSourceImage(BufferedImage image) {
		sourceImage = image;
	}

	public BufferedImage getEdgesImage() {
		return edgesImage;
	}

	public void process() {
		width = sourceImage.getWidth();
		height = sourceImage.getHeight();
		float[] data = new float[width * height];
		Raster raster = sourceImage.getRaster();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				data[y * width + x] = raster.getSample(x, y, 0);
			}
		}
		float[] blurred = blur(data);
		float[] gx = new float[data.length];
		float[] gy = new float[data.length];
		float[] magnitude = new float[data.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				// These are central differences, halved. At the border the index is clamped, so at
				// x = 0 gx is (b[1] - b[0]) / 2.
				gx[i] = (blurred[y * width + Math.min(x + 1, width - 1)] - blurred[y * width + Math.max(x - 1, 0)]) / 2;
				gy[i] = (blurred[Math.min(y + 1, height - 1) * width + x] - blurred[Math.max(y - 1, 0) * width + x]) / 2;
				magnitude[i] = (float) Math.hypot(gx[i], gy[i]);
			}
		}
		float[] thin = suppressNonMaxima(gx, gy, magnitude);
		int[] pixels = hysteresis(thin);
		edgesImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		edgesImage.setRGB(0, 0, width, height, pixels, 0, width);
	}

	/** Separable Gaussian blur; the kernel ends where its weights become negligible. */
	private float[] blur(float[] data) {
		float[] kernel = new float[gaussianKernelWidth];
		int k = 0;
		for (; k < gaussianKernelWidth; k++) {
			kernel[k] = (float) Math.exp(-k * k / (2 * gaussianKernelRadius * gaussianKernelRadius));
			// With radius 2 the weights run 1, 0.88, 0.61 and so on. The weight at k=6 is 0.011
			// and at k=7 it is 0.002, so k stops at 7 and the taps span d from -6 to 6. The k > 1
			// test keeps at least three taps.
			if (k > 1 && kernel[k] < 0.005f) {
				break;
			}
		}
		float[] horizontal = new float[data.length];
		float[] result = new float[data.length];
		// The first pass blurs the rows into horizontal, and the second blurs that result along
		// columns.
		for (int pass = 0; pass < 2; pass++) {
			float[] in = pass == 0 ? data : horizontal;
			float[] out = pass == 0 ? horizontal : result;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					float sum = 0;
					float weight = 0;
					for (int d = 1 - k; d < k; d++) {
						int xx = pass == 0 ? x + d : x;
						int yy = pass == 0 ? y : y + d;
						if (xx >= 0 && xx < width && yy >= 0 && yy < height) {
							sum += kernel[Math.abs(d)] * in[yy * width + xx];
							weight += kernel[Math.abs(d)];
						}
					}
					// Dividing by the weight of the in-range taps averages border pixels instead
					// of darkening them. weight is never zero, because d = 0 is always in range
					// with weight 1.
					out[y * width + x] = sum / weight;
				}
			}
		}
		return result;
	}

	/** Keeps a magnitude only where it is a maximum across the gradient direction. */
	private float[] suppressNonMaxima(float[] gx, float[] gy, float[] magnitude) {
		float[] thin = new float[magnitude.length];
		// The outer ring stays 0 and so never becomes an edge. Skipping it also keeps i ± offset
		// inside the array.
		for (int y = 1; y < height - 1; y++) {
			for (int x = 1; x < width - 1; x++) {
				int i = y * width + x;
				float m = magnitude[i];
				if (m == 0) {
					continue;
				}
				double angle = Math.toDegrees(Math.atan2(gy[i], gx[i]));
				// Opposite gradient directions test the same neighbour pair, so angles are folded
				// into [0, 180). For gx = gy = 1 the angle is 45 and the offset is width + 1,
				// which compares the down-right and up-left pixels, as y grows downward.
				if (angle < 0) {
					angle += 180;
				}
				int offset;
				if (angle < 22.5 || angle >= 157.5) {
					offset = 1;
				} else if (angle < 67.5) {
					offset = width + 1;
				} else if (angle < 112.5) {
					offset = width;
				} else {
					offset = width - 1;
				}
				// Because both tests are >=, a run of equal magnitudes keeps every pixel in it.
				if (m >= magnitude[i - offset] && m >= magnitude[i + offset]) {
					thin[i] = m;
				}
			}
		}
		return thin;
	}

	/** Edges start at the high threshold and follow neighbours above the low one. */
	private int[] hysteresis(float[] thin) {
		int[] pixels = new int[thin.length];
		java.util.Arrays.fill(pixels, 0xFF000000);
		int[] stack = new int[thin.length];
		for (int start = 0; start < thin.length; start++) {
			// Weak pixels are skipped, and so are pixels already made white by an earlier trace.
			if (thin[start] < highThreshold || pixels[start] != 0xFF000000) {
				continue;
			}
			int top = 0;
			stack[top++] = start;
			// Each pixel is marked white before it is pushed, so it is pushed at most once and the
			// stack, sized thin.length, cannot overflow.
			pixels[start] = 0xFFFFFFFF;
			while (top > 0) {
				int i = stack[--top];
				int x = i % width;
				int y = i / width;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						int xx = x + dx;
						int yy = y + dy;
						int j = yy * width + xx;
						// j is read only after the bounds tests pass. Testing xx on its own stops
						// a neighbour past a row's end from wrapping into the next row.
						if (xx >= 0 && xx < width && yy >= 0 && yy < height && pixels[j] == 0xFF000000
								&& thin[j] >= lowThreshold) {
							pixels[j] = 0xFFFFFFFF;
							stack[top++] = j;
						}
					}
				}
			}
		}
		return pixels;
	}
}
