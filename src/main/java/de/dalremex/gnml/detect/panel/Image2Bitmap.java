package de.dalremex.gnml.detect.panel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.BitSet;

import javax.imageio.ImageIO;

/**
 * A class to handle Otsu algorithm on image.
 */
public class Image2Bitmap {
	private BufferedImage original;


	/**
	 * Reads the image file, converts it to gray levels and returns one BitSet per row, padded with
	 * a one-pixel border on every side. A file that is missing or no readable image throws an
	 * IllegalArgumentException.
	 */
	public BitSet[] run(String prefix) {
		File originalFile = new File(prefix);
		try {
			this.original = ImageIO.read(originalFile);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read image " + prefix, e);
		}
		if (original == null) {
			throw new IllegalArgumentException("Cannot read image " + prefix);
		}

		int[][] grayscale = toGray(original);
		original = null; // free memory space

		return binarize(grayscale);
	}

	int width = 0;
	int height = 0;
	int[] histogram;

	/**
	 * Also fills histogram, width and height, which otsuTreshold reads later.
	 */
	private int[][] toGray(BufferedImage original) {
		histogram = new int[256];
		width = original.getWidth();
		height = original.getHeight();
		int[][] lum = new int[height][];
		for (int i = 0; i < height; i++) {
			lum[i] = new int[width];
		}

		for (int j = 0; j < original.getHeight(); j++) {
			// Each row buffer first receives packed ARGB values and is then overwritten in place
			// with gray levels.
			original.getRGB(0, j, width, 1, lum[j], 0, width);
			for (int i = 0; i < original.getWidth(); i++) {
				int pixel = lum[j][i];
				int red = (pixel >> 16) & 0xFF;
				int green = (pixel >> 8) & 0xFF;
				int blue = (pixel) & 0xFF;
				// The weights add up to 0.99, so white gives 252 and every value fits the
				// 256-entry histogram.
				lum[j][i] = (int) (0.21 * red + 0.71 * green + 0.07 * blue);
				histogram[lum[j][i]]++;
			}
		}
		return lum;
	}

	/**
	 * Clean read image memory space
	 */
	public void clear() {
		histogram = null;
	}

	/**
	 * Compute Otsu's threshold for image
	 * 
	 * @param height
	 * @param width
	 * @return threshold
	 */
	private int otsuTreshold(int height, int width) {
		int total = height * width;

		float sum = 0;
		for (int t = 0; t < 256; t++)
			sum += t * histogram[t];

		float sumB = 0;
		int wB = 0;
		int wF = 0;

		float varMax = 0;
		int threshold = 0;

		for (int t = 0; t < 256; t++) {
			wB += histogram[t]; // Weight Background
			// Empty low gray levels are skipped, and the loop stops once every pixel is
			// background. If all pixels share one level, the result stays 0.
			if (wB == 0)
				continue;

			wF = total - wB; // Weight Foreground
			if (wF == 0)
				break;

			sumB += (t * histogram[t]);

			float mB = sumB / wB; // Mean Background
			float mF = (sum - sumB) / wF; // Mean Foreground

			// Calculate Between Class Variance
			float varBetween = (float) wB * wF * (mB - mF) * (mB - mF);

			// Check if new maximum found
			if (varBetween > varMax) {
				varMax = varBetween;
				threshold = t;
			}
		}

		return threshold;
	}

	/**
	 * Compute threshold for image
	 * Return arithmetic mean
	 * 
	 * @param height
	 * @param width
	 * @return threshold
	 */
	private int altTreshold(int height, int width) {
		int avg = 0;
		int count = 0;
		for (int t = 0; t < 256; t++){
			avg += histogram[t] * t;
			count += histogram[t];
		}
		System.out.println(avg);
		System.out.println(count);
		return avg / count;
	}

	private BitSet[] binarize(int[][] orig) {
		float offset = 0.8f;
		// The Otsu level is lowered by 20 percent, e.g. 150 becomes 120.
		int threshold = (int)(otsuTreshold(orig.length, orig[0].length) * offset);
		int width = orig[0].length + 2;
		int height = orig.length + 2;

		BitSet[] binarized = new BitSet[height];
		for (int i = 0; i < binarized.length; i++) {
			binarized[i] = new BitSet(width);
		}
		// The border bits are set, so image pixel (i, j) sits at bit i+1 of row j+1. A set bit
		// means brighter than the threshold.
		binarized[0].set(0, width);
		binarized[binarized.length - 1].set(0, width);
		for (int j = 0; j < orig.length; j++) {
			binarized[j + 1].set(0);
			binarized[j + 1].set(width - 1);
			for (int i = 0; i < orig[0].length; i++) {
				if (orig[j][i] > threshold) {
					binarized[j + 1].set(i + 1);
				}
			}
		}
		return binarized;
	}

}
