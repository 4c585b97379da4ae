/*
 * Imports a file into the document that is already open, and falls back to the superclass's open
 * action while EditorMain.image is null. A non-XML file is read both as an image and as a bitmap,
 * and a copy of the bitmap is kept in EditorMain.image.bwImage. Polygons are then detected on the
 * bitmap, added to the document as a page, and that page is shown. An XML file is merged into the
 * current document through XMLUtils, and its last page is shown. Afterwards the XML list tree and
 * the structure tree are refreshed from the document.
 */
package de.dalremex.gnml.action;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.detect.panel.Image2Bitmap;
import de.dalremex.gnml.detect.panel.PolygonDetection;
import de.dalremex.gnml.elem.PolygonElement;
import de.dalremex.gnml.model.DomTreeWalkerListModel;
import de.dalremex.gnml.model.DomTreeWalkerModel;
import de.dalremex.gnml.xml.XMLUtils;

import java.awt.FileDialog;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportAction extends OpenAction implements ActionListener {
	/**
	 * Holds the xml:id of the last page after an XML import and stays "0" until then.
	 */
	String id = "0";

	public ImportAction() {

	}

	public void actionPerformed(ActionEvent ev) {
		if (EditorMain.image == null) {
			super.actionPerformed(ev);
		} else {
			// Resets the static counter to 0 before this import creates any PolygonElement.
			PolygonElement.maxOrd = 0;
			long time;
			FileDialog fd = new FileDialog(EditorMain.frame, "Open",
					FileDialog.LOAD);
			fd.setVisible(true);
			// A cancelled dialog yields null parts here, but the path is used only after getFile()
			// is checked.
			String openFilename = fd.getDirectory() + File.separator
					+ fd.getFile();

			// getFile() is null when the dialog is cancelled; nothing is imported and the title
			// stays, but the trees are still updated.
			if (fd.getFile() != null) {
				EditorMain.frame.setTitle("GNML Editor: " + fd.getFile());
				File inputFile = new File(openFilename);
				Image image = null;
				// Any path whose lowercase form ends in "xml" is merged as XML, even without a dot
				// before it; every other file is treated as an image.
				if (!inputFile.getPath().toLowerCase().endsWith("xml")) {
					time = System.nanoTime();
					EditorMain.setWaitCursor(true);
					image = new ImageIcon(inputFile.getPath()).getImage();
					width = image.getWidth(null);
					height = image.getHeight(null);
					Image2Bitmap i2b = new Image2Bitmap();
					BitSet tmpImg[] = i2b.run(inputFile.getPath());
					// keep a copy of the bitmap, since tmpImg is consumed by the detection
					EditorMain.image.bwImage = new BitSet[tmpImg.length];
					for (int i = 0; i < tmpImg.length; i++) {
						// Each copy sets all bits up to the source's size(), its allocated
						// capacity, and ANDs with the source, leaving exactly the source's set
						// bits.
						EditorMain.image.bwImage[i] = new BitSet(tmpImg[i]
								.size());
						EditorMain.image.bwImage[i].set(0, tmpImg[i].size(),
								true);
						EditorMain.image.bwImage[i].and(tmpImg[i]);
					}
					System.out.println("BitMap:\t " + (System.nanoTime() - time));
					

					time = System.nanoTime();
					PolygonDetection p = new PolygonDetection();
					Vector<PolygonElement> v = p.compute(tmpImg);
					System.out.println("Detection:\t " + (System.nanoTime() - time));

					time = System.nanoTime();
					// Drops the bitmap and the converter once detection is done; the printed
					// timings are in nanoseconds.
					tmpImg = null;
					i2b.clear();
					i2b = null;
					System.out.println("Cleared:\t " + (System.nanoTime() - time));
					
					time = System.nanoTime();
					// The detected polygons are added to the document before setPage, which
					// builds the page's polygons from it.
					addPage(EditorMain.image.doc, inputFile, v);
					EditorMain.image.setPage(EditorMain.image.pageElement, image);
					System.out.println("MakeXML:\t " + (System.nanoTime() - time));
					
					time = System.nanoTime();
					System.out.println("addElements:\t " + (System.nanoTime() - time));
					time = System.nanoTime();
				} else {
					// Only the first castList element is used, and the String-to-String mapping
					// filled from it is passed to importXML.
					Element castList = (Element) EditorMain.image.doc
							.getElementsByTagName("castList").item(0);
					HashMap<String, String> mapping = new HashMap<String, String>();
					XMLUtils.fillMapping(mapping, castList);
					XMLUtils.importXML(openFilename, EditorMain.image.doc,
							mapping);
					XMLUtils.makeIDs(EditorMain.image.doc);
					XMLUtils.setIDs(EditorMain.image.doc);
					NodeList pages = EditorMain.image.doc
							.getElementsByTagName("gl:page");
					// gl:page elements are preferred, and unprefixed page elements are searched
					// only when none exist.
					if (!(pages.getLength() > 0)) {
						pages = EditorMain.image.doc
								.getElementsByTagName("page");
					}
					// Takes the last page in document order and keeps its xml:id in id.
					Node page = pages.item(pages.getLength() - 1);
					id = ((Element) page).getAttribute("xml:id");
					// The imported file's directory, with a trailing separator, is set as the
					// image location before setPage, which gets no image here.
					EditorMain.image.setImageLocation(inputFile.getParent()
							+ File.separator);
					image = EditorMain.image.setPage(page, null);
					EditorMain.frame.right.setDividerLocation(0.5);
				}
			}
			// Runs for both file types and for a cancelled dialog, then rebuilds the list model
			// and expands the structure tree to the current page element.
			fd.setVisible(false);
			fd.dispose();
			((DomTreeWalkerListModel) EditorMain.frame.xmlTree.getModel())
					.refresh(EditorMain.image.doc);
			EditorMain.frame.xmlTree.revalidate();
			((DomTreeWalkerModel) EditorMain.frame.structureTree.getModel())
			.changedNode(EditorMain.image.doc);
			((DomTreeWalkerModel) EditorMain.frame.structureTree.getModel())
					.expandAll(EditorMain.frame.structureTree,
							((DomTreeWalkerModel) EditorMain.frame.structureTree
									.getModel())
									.getPath(EditorMain.image.pageElement), true);
		}
	}
}
