/*
 * Draws check images for annotated comic pages. For each XML annotation file in a folder, it finds
 * the page image named in the XML under imgFolder, compares the image's MD5 with the digest stored
 * in the XML, and writes three PNG files into a quickCheck subfolder. extractAllFolders calls
 * extractOneFolder for each subdirectory, and extractOneFolder calls extract for each .xml file.
 * main sends System.err to a log file, so the per-file messages are collected there. The three
 * images show panels in red with numbers, characters in green with labels, and five more
 * annotation kinds in other colours.
 */
package de.dalremex.gnml;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ImageExtractor {

	public ImageExtractor() {
	}

	/**
	 * Only direct subdirectories are visited. Each path gets a trailing separator because extract
	 * builds file paths by plain string concatenation.
	 */
	public void extractAllFolders(String folderName) {
		File folder = new File(folderName);
		File listOfFiles[] = folder.listFiles();
		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isDirectory()) {
				extractOneFolder(listOfFiles[i].getAbsolutePath()
						+ File.separator);
			}
		}
	}

	/**
	 * Base folder for page images. The fileName read from the XML is appended without a separator,
	 * so this value must end with one.
	 */
	String imgFolder="/Volumes/HybrideNarrativitaet/Scans Verkleinerungen/A Contract with God (Verkleinerungen)/";

	/**
	 * folderName must end with a separator, because extract joins it directly with file names. The
	 * extension check ignores case, so ".XML" files are processed too.
	 */
	public void extractOneFolder(String folderName) {
		File folder = new File(folderName);
		File listOfFiles[] = folder.listFiles();
		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile()
					&& listOfFiles[i].getName().toLowerCase().endsWith(".xml")) {
				String fn = listOfFiles[i].getName();
				// The output base name is the XML name minus its four-character extension:
				// "p01.xml" becomes "p01", giving files such as "p01_Panel.PNG".
				extract(folderName, fn, fn.substring(0, fn.length() - 4));
			}
		}	
	}

	/**
	 * A missing image or a digest mismatch is logged to System.err and ends this call early.
	 * Checked parse and I/O exceptions are printed, and any images not yet written are skipped.
	 */
	public void extract(String folder, String xml, String out) {
		try {
			System.out.println("Extracting: " + folder + xml);
			File outFolder = new File(folder + "quickCheck" + "/");
			if (!outFolder.exists()) {
				outFolder.mkdirs();
			}
			// From here on, out is the full path prefix, and each PNG adds its own suffix.
			out = folder + "quickCheck" + "/" + out;
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// external entities are not resolved
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(folder + xml);
			// Only the first page element of the document supplies the image name and digest.
			Element page = (Element) doc.getElementsByTagName("gl:page").item(
					0);
			String img = "";
			// If gl:page is absent, page is null, or it has no fileName, then the lookup throws.
			// The catch then retries with an unprefixed "page" element.
			try {
				img = page.getElementsByTagName("fileName").item(0)
						.getTextContent();
			} catch (Exception ex) {
				page = (Element) doc.getElementsByTagName("page").item(0);
				img = page.getElementsByTagName("fileName").item(0)
						.getTextContent();
			}
			String output = "";
			// The image file is hashed in 8 KB chunks. Any failure here, including a missing file,
			// logs a message and returns.
			try (FileInputStream is = new FileInputStream(new File(imgFolder+img))) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read = 0;
			while ((read = is.read(buffer)) > 0) {
				md.update(buffer, 0, read);
			}
			byte[] md5 = md.digest();
			// Signum 1 keeps the value non-negative. toString(16) drops leading zeros, so a digest
			// whose first byte is 0x0a gives 31 hex digits, and the loop pads it back to 32. The
			// result is lowercase hex.
			BigInteger bi = new BigInteger(1, md5);
			output = bi.toString(16);
			while(output.length()<32)output="0"+output;
			}catch (Exception e) {
				System.err.println("No  img found with required name in folder: " + folder
						+ xml);
				return;
			}
			
			// The expected digest is the text of the first binaryObject under the chosen page
			// element. The comparison is exact and case-sensitive, so it must be 32 lowercase hex
			// digits.
			String md5 = ((Element)page.getElementsByTagName("binaryObject").item(0)).getTextContent();
			if (!md5.equals(output)) {
				System.err.println("No matching img found in folder: " + folder
						+ xml);
				System.err.println(output);
				return;
			}
			
			// The image is decoded again after hashing. Each of the three outputs starts from a
			// fresh RGB copy of it, so the fills from one output never show up in the next.
			BufferedImage bi = (ImageIO.read(new File(imgFolder + img)));
			BufferedImage bo = new BufferedImage(bi.getWidth(), bi.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = (Graphics2D) bo.getGraphics();
			g2d.drawImage(bi, 0, 0, null);

			// Panels are collected from the whole document, not only from the selected page
			// element.
			NodeList panels = doc.getElementsByTagName("panel");
			for (int j = 0; j < panels.getLength(); j++) {
				Node node = panels.item(j);
				NodeList children = node.getChildNodes();
				Polygon p = new Polygon();
				// Only direct gl:area children add points. The k-th x-coord is paired with the
				// k-th y-coord, and each is rounded to the nearest integer, e.g. 10.5 becomes 11.
				for (int i = 0; i < children.getLength(); i++) {
					Node item = children.item(i);
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						if (item.getNodeName().equals("gl:area")) {
							NodeList xcoord = ((Element) item)
									.getElementsByTagName("gl:x-coord");
							NodeList ycoord = ((Element) item)
									.getElementsByTagName("gl:y-coord");
							for (int k = 0; k < xcoord.getLength(); k++) {
								p.addPoint(Math.round(Float
										.parseFloat(xcoord.item(k)
												.getTextContent())), Math
										.round(Float.parseFloat(ycoord.item(k)
												.getTextContent())));
							}
						}
					}
				}
				// Half-transparent red keeps the scan visible under the fill.
				Color color = new Color(1.0f, 0.0f, 0.0f, 0.5f);
				g2d.setColor(color);
				g2d.fill(p);

				// A panel without gl:area gives an empty polygon whose bounds are all zero, so its
				// number is drawn at the top-left corner, partly outside the image.
				Rectangle box = p.getBounds();
				g2d.setColor(Color.white);
				g2d.setFont(new Font("TimesRoman", Font.BOLD, 64));
				// The number sits roughly at the box centre, shifted 32 pixels left and down (half
				// the 64-point size). For example, a box at x=100 with width 200 puts the text at
				// x=168.
				g2d.drawString((j + 1) + "", box.x + (int) box.getWidth() / 2
						- 32, box.y + (int) box.getHeight() / 2 + 32);

			}

			ImageIO.write(bo, "PNG", new File(out + "_Panel.PNG"));

			bo = new BufferedImage(bi.getWidth(), bi.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			g2d = (Graphics2D) bo.getGraphics();
			g2d.drawImage(bi, 0, 0, null);

			NodeList characters = doc.getElementsByTagName("gl:character");
			for (int j = 0; j < characters.getLength(); j++) {
				Node node = characters.item(j);
				NodeList children = node.getChildNodes();
				Polygon p = new Polygon();
				for (int i = 0; i < children.getLength(); i++) {
					Node item = children.item(i);
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						if (item.getNodeName().equals("gl:area")) {
							NodeList xcoord = ((Element) item)
									.getElementsByTagName("gl:x-coord");
							NodeList ycoord = ((Element) item)
									.getElementsByTagName("gl:y-coord");
							for (int k = 0; k < xcoord.getLength(); k++) {
								p.addPoint(Math.round(Float
										.parseFloat(xcoord.item(k)
												.getTextContent())), Math
										.round(Float.parseFloat(ycoord.item(k)
												.getTextContent())));
							}
						}
					}
				}
				Color color = new Color(0.0f, 1.0f, 0.0f, 0.5f);
				g2d.setColor(color);
				g2d.fill(p);
				Rectangle box = p.getBounds();
				// A missing who attribute gives an empty string, so only a small empty framed box
				// is drawn.
				String text = ((Element) node).getAttribute("who");
				g2d.setFont(new Font("TimesRoman", Font.BOLD, 32));
				FontMetrics metrics = g2d.getFontMetrics(g2d.getFont());
				int hgt = metrics.getHeight();
				int adv = metrics.stringWidth(text);
				// x centres the measured text width in the box. y is the baseline, half a line
				// above the centre: a box at y=50 with height 100 and hgt=40 gives y=80.
				int x = box.x + (int) box.getWidth() / 2 - adv / 2;
				int y = box.y + (int) box.getHeight() / 2 - hgt / 2;
				g2d.setColor(new Color(1.0f, 1.0f, 1.0f, 0.5f));
				// The background spans from hgt-1 pixels above the baseline to 3 below it. It is
				// semi-transparent white under the black text and framed in the character's green.
				g2d.fillRect(x - 1, y + 1 - hgt, adv + 2, hgt + 2);
				g2d.setColor(color);
				g2d.drawRect(x - 1, y + 1 - hgt, adv + 2, hgt + 2);
				g2d.setColor(Color.black);
				g2d.drawString(text, x, y);
			}

			ImageIO.write(bo, "PNG", new File(out + "_Characters.PNG"));

			bo = new BufferedImage(bi.getWidth(), bi.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			g2d = (Graphics2D) bo.getGraphics();
			g2d.drawImage(bi, 0, 0, null);

			// The third image gathers five kinds on one copy, in this order. Where areas overlap,
			// later fills (captions last) blend over earlier ones.
			NodeList others = doc.getElementsByTagName("gl:onomatopoeia");
			for (int j = 0; j < others.getLength(); j++) {
				Node node = others.item(j);
				NodeList children = node.getChildNodes();
				Polygon p = new Polygon();
				for (int i = 0; i < children.getLength(); i++) {
					Node item = children.item(i);
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						if (item.getNodeName().equals("gl:area")) {
							NodeList xcoord = ((Element) item)
									.getElementsByTagName("gl:x-coord");
							NodeList ycoord = ((Element) item)
									.getElementsByTagName("gl:y-coord");
							for (int k = 0; k < xcoord.getLength(); k++) {
								p.addPoint(Math.round(Float
										.parseFloat(xcoord.item(k)
												.getTextContent())), Math
										.round(Float.parseFloat(ycoord.item(k)
												.getTextContent())));
							}
						}
					}
				}
				Color color = new Color(1.0f, 0.5f, 0.0f, 0.5f);
				g2d.setColor(color);
				g2d.fill(p);
			}

			// The same NodeList variable is reused for each of the remaining kinds.
			others = doc.getElementsByTagName("balloon");
			for (int j = 0; j < others.getLength(); j++) {
				Node node = others.item(j);
				NodeList children = node.getChildNodes();
				Polygon p = new Polygon();
				for (int i = 0; i < children.getLength(); i++) {
					Node item = children.item(i);
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						if (item.getNodeName().equals("gl:area")) {
							NodeList xcoord = ((Element) item)
									.getElementsByTagName("gl:x-coord");
							NodeList ycoord = ((Element) item)
									.getElementsByTagName("gl:y-coord");
							for (int k = 0; k < xcoord.getLength(); k++) {
								p.addPoint(Math.round(Float
										.parseFloat(xcoord.item(k)
												.getTextContent())), Math
										.round(Float.parseFloat(ycoord.item(k)
												.getTextContent())));
							}
						}
					}
				}
				Color color = new Color(0.0f, 0.0f, 1.0f, 0.5f);
				g2d.setColor(color);
				g2d.fill(p);
			}
			others = doc.getElementsByTagName("gl:object");
			for (int j = 0; j < others.getLength(); j++) {
				Node node = others.item(j);
				NodeList children = node.getChildNodes();
				Polygon p = new Polygon();
				for (int i = 0; i < children.getLength(); i++) {
					Node item = children.item(i);
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						if (item.getNodeName().equals("gl:area")) {
							NodeList xcoord = ((Element) item)
									.getElementsByTagName("gl:x-coord");
							NodeList ycoord = ((Element) item)
									.getElementsByTagName("gl:y-coord");
							for (int k = 0; k < xcoord.getLength(); k++) {
								p.addPoint(Math.round(Float
										.parseFloat(xcoord.item(k)
												.getTextContent())), Math
										.round(Float.parseFloat(ycoord.item(k)
												.getTextContent())));
							}
						}
					}
				}
				Color color = new Color(0.5f, 0.5f, 0.5f, 0.5f);
				g2d.setColor(color);
				g2d.fill(p);
			}
			others = doc.getElementsByTagName("gl:diegeticText");
			for (int j = 0; j < others.getLength(); j++) {
				Node node = others.item(j);
				NodeList children = node.getChildNodes();
				Polygon p = new Polygon();
				for (int i = 0; i < children.getLength(); i++) {
					Node item = children.item(i);
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						if (item.getNodeName().equals("gl:area")) {
							NodeList xcoord = ((Element) item)
									.getElementsByTagName("gl:x-coord");
							NodeList ycoord = ((Element) item)
									.getElementsByTagName("gl:y-coord");
							for (int k = 0; k < xcoord.getLength(); k++) {
								p.addPoint(Math.round(Float
										.parseFloat(xcoord.item(k)
												.getTextContent())), Math
										.round(Float.parseFloat(ycoord.item(k)
												.getTextContent())));
							}
						}
					}
				}
				Color color = new Color(0.5f, 0.0f, 0.5f, 0.5f);
				g2d.setColor(color);
				g2d.fill(p);
			}
			others = doc.getElementsByTagName("caption");
			for (int j = 0; j < others.getLength(); j++) {
				Node node = others.item(j);
				NodeList children = node.getChildNodes();
				Polygon p = new Polygon();
				for (int i = 0; i < children.getLength(); i++) {
					Node item = children.item(i);
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						if (item.getNodeName().equals("gl:area")) {
							NodeList xcoord = ((Element) item)
									.getElementsByTagName("gl:x-coord");
							NodeList ycoord = ((Element) item)
									.getElementsByTagName("gl:y-coord");
							for (int k = 0; k < xcoord.getLength(); k++) {
								p.addPoint(Math.round(Float
										.parseFloat(xcoord.item(k)
												.getTextContent())), Math
										.round(Float.parseFloat(ycoord.item(k)
												.getTextContent())));
							}
						}
					}
				}
				Color color = new Color(1.0f, 1.0f, 0.2f, 0.5f);
				g2d.setColor(color);
				g2d.fill(p);
			}
			// This image is written only after all five kinds have been drawn.
			ImageIO.write(bo, "PNG", new File(out + "_Others.PNG"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Redirects System.err to errIm.txt in the working directory, so every message from extract
	 * lands in that file, then processes a single annotation folder.
	 */
	public static void main(String[] args) {
		File file = new File("errIm.txt");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			PrintStream ps = new PrintStream(fos);
			System.setErr(ps);
			ImageExtractor ie = new ImageExtractor();
			String folder = "/Volumes/HybrideNarrativitaet/Annotations Graphic Novels. Full/A_Contract_With_God/";
			ie.extractOneFolder(folder);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
