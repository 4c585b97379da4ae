/*
 * Loads a page into the editor from a file picked in a FileDialog. A name not ending in "xml" is
 * treated as an image: Image2Bitmap turns it into bitmap rows, PolygonDetection finds polygons,
 * makeXML builds a new document skeleton and addPage appends a page with one panel per polygon. An
 * XML name is parsed instead, and its page element is looked up by name. Both paths then fill the
 * document info panel, build the list editor with makeEditor, apply addInformation, and rebuild
 * the structure tree with makeTree from the page's xml:id. The fields id, width and height carry
 * values between these steps, and main applies addInformation to XML files in a folder tree and
 * writes them back.
 */
package de.dalremex.gnml.action;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Level;
import de.dalremex.gnml.detect.panel.Image2Bitmap;
import de.dalremex.gnml.detect.panel.PolygonDetection;
import de.dalremex.gnml.elem.PolygonElement;
import de.dalremex.gnml.forms.DocumentPanel;
import de.dalremex.gnml.gui.BackgroundPanel;
import de.dalremex.gnml.model.DomTreeRenderer;
import de.dalremex.gnml.model.DomTreeWalkerListModel;
import de.dalremex.gnml.model.DomTreeWalkerModel;
import de.dalremex.gnml.model.TreeDragAndDrop;
import de.dalremex.gnml.model.XMLEditorListRenderer;
import de.dalremex.gnml.model.XMLSelectionListener;
import de.dalremex.gnml.xml.XMLUtils;

import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;
import org.xml.sax.SAXException;

/**
 * Implementation of the button functionality which opens either an image
 * or an XML file and adds the resulting elements to the GUI.
 * 
 */
public class OpenAction implements ActionListener {

	/**
	 * xml:id of the current page; set by addPage or read from a parsed file, and looked up with
	 * getElementById to root the structure tree.
	 */
	String id = "0";
	/**
	 * Pixel size of the loaded image; must be set before addPage, which writes both into the
	 * page's width and height elements.
	 */
	int width = 0;
	int height = 0;

	/**
	 * Sets the namespace declarations on the TEI element, moves page elements
	 * into the gl namespace, moves the following element into an empty text
	 * element and turns the xml:id of roles into a name attribute.
	 * @param d the document to update
	 */
	private void addInformation(Document d) {
		// Needs a TEI element and, further down, a text element, because item(0) on an empty list
		// gives null.
		Element e = (Element)d.getElementsByTagName("TEI").item(0);
			// Namespace declarations go in the xmlns namespace, so one call declares the default
			// namespace and the next declares the gl prefix.
			e.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns","http://graphic_literature.dalremex.de/ns/01/");
			e.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gl","http://graphic_literature.dalremex.de/ns/gl/01/");
			NodeList nl = d.getElementsByTagName("page");
			Element el = null;
			System.out.println(nl.getLength());
			// nl is live, and a replaced element is named gl:page and drops out of it. With 3
			// pages, i becomes 0, then -1 after i--, then 0 again while the list shrinks to 2, 1,
			// 0, so every page is handled once.
			for (int i=0;i<nl.getLength();i++) {
				el = (Element)nl.item(i);
				if (el!=null) {
					Element e2 = d.createElementNS("http://graphic_literature.dalremex.de/ns/gl/01/", el.getNodeName());
					e2.setPrefix("gl");
					NamedNodeMap nnm = el.getAttributes();
					// Attributes are copied by qualified name without a namespace, so xml:id
					// reaches the new element under that name.
					for (int k=0;k<nnm.getLength();k++) {
						e2.setAttribute(nnm.item(k).getNodeName(), nnm.item(k).getNodeValue());
					}
					// Each page must carry an xml:id attribute, since setIdAttribute on an
					// attribute that is absent throws a DOMException. Marking it as an ID lets
					// getElementById find the replacement element later.
					e2.setIdAttribute("xml:id", true);
					NodeList list = el.getChildNodes();
					// Appending a child moves it out of el, so the live child list shrinks and the
					// loop ends once it is empty.
					while (list.getLength() != 0) {
						e2.appendChild(list.item(0));
					}
					el.getParentNode().replaceChild(e2, el);
					i--;
				}
				}
			el = (Element)d.getElementsByTagName("gl:page").item(0);
			Element textEle = (Element)d.getElementsByTagName("text").item(0);
			// Applies only when text is empty. The first element sibling after it is moved inside,
			// skipping text and other non-element nodes, so a whitespace node between them does
			// not stop the move.
			if (textEle.getChildNodes().getLength() == 0) {
				Node node = textEle.getNextSibling();
				while ((node != null) && (node.getNodeType() != Element.ELEMENT_NODE)) {
					node = node.getNextSibling();
				}
				if ((node != null) && (node.getNodeType() == Element.ELEMENT_NODE)) {
					textEle.appendChild(node);
				}
			}
			nl = d.getElementsByTagName("role");
			// Removing an attribute does not change which elements are named role, so plain index
			// stepping visits each one. A role without xml:id gains no name attribute.
			for (int i=0;i<nl.getLength();i++) {
				Element ele = (Element)nl.item(i);
				if (ele.hasAttribute("xml:id")) {
					ele.setAttribute("name", ele.getAttribute("xml:id"));
				}
				ele.removeAttribute("xml:id");
			}
	}

	public void actionPerformed(ActionEvent ae) {
		// Reset so addPage numbers the panels of the new document from 1, because it
		// pre-increments maxOrd.
		PolygonElement.maxOrd = 0;
		FileDialog fd = new FileDialog(EditorMain.frame, "Open",
				FileDialog.LOAD);
		fd.setVisible(true);
		String openFilename = fd.getDirectory() + File.separator + fd.getFile();

		// A cancelled dialog returns a null file, which skips all loading and only disposes the
		// dialog.
		if (fd.getFile() != null) {
			File inputFile = new File(openFilename);
			Image image = null;
			// The old panel is kept so a failed XML load can put it back. The image branch has no
			// such restore.
			BackgroundPanel previous = EditorMain.image;
			EditorMain.image = new BackgroundPanel();
			long l;
			// The suffix test is case-insensitive and does not look for a dot, so "scan.XML" is
			// parsed as XML and "scan.png" is loaded as an image.
			if (!inputFile.getPath().toLowerCase().endsWith("xml")) {
				l = System.nanoTime();
				EditorMain.setWaitCursor(true);
				image = new ImageIcon(inputFile.getPath()).getImage();
				this.width = image.getWidth(null);
				this.height = image.getHeight(null);
				
				Image2Bitmap i2b = new Image2Bitmap();
				BitSet[] tmpImg = i2b.run(inputFile.getPath());
				// Each row is copied by setting bits 0 to size()-1 and AND-ing with the source,
				// which gives a BitSet with the same bits. bwImage therefore stays independent of
				// tmpImg, which goes to detection and is then dropped.
				EditorMain.image.bwImage = new BitSet[tmpImg.length];
				for (int i=0;i<tmpImg.length;i++) {
					EditorMain.image.bwImage[i]=new BitSet(tmpImg[i].size());
					EditorMain.image.bwImage[i].set(0,tmpImg[i].size(), true);
					EditorMain.image.bwImage[i].and(tmpImg[i]);
				}
				
				// The timings are raw differences of System.nanoTime, in nanoseconds.
				System.out.println("BitMap:\t "+(System.nanoTime()-l));
				l=System.nanoTime();
				PolygonDetection p = new PolygonDetection();

				Vector<PolygonElement> v = p.compute(tmpImg);
				System.out.println("Detection:\t "+(System.nanoTime()-l));
				l=System.nanoTime();
				tmpImg = null;
				i2b.clear();
				i2b = null;
				
				System.out.println("Cleared:\t "+(System.nanoTime()-l));
				l=System.nanoTime();
				
				try {
					EditorMain.image.doc = makeXML(inputFile, v);
					// addPage stores the new page in EditorMain.image.pageElement, which setPage
					// reads on the next step, so the order matters.
					addPage(EditorMain.image.doc,inputFile, v);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				EditorMain.image.setPage(EditorMain.image.pageElement, image);
				System.out.println("MakeXML:\t "+(System.nanoTime()-l));
				l=System.nanoTime();

				System.out.println("addElements:\t "+(System.nanoTime()-l));
				l=System.nanoTime();
			}else{
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				try {
					// External general and parameter entities are switched off, so parsing does
					// not load entity content from outside the file.
					dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					EditorMain.image.doc = dBuilder.parse(inputFile);
					XMLUtils.makeIDs(EditorMain.image.doc);
					XMLUtils.setIDs(EditorMain.image.doc);
					// A gl:page element is preferred, with a plain page element as the fallback.
					// Either way its xml:id becomes id.
					Node page = EditorMain.image.doc.getElementsByTagName("gl:page").item(0);
					if (page == null) {
						page = EditorMain.image.doc.getElementsByTagName("page").item(0);
						id = ((Element)page).getAttribute("xml:id");
					} else {
						id = ((Element)page).getAttribute("xml:id");
					}
					EditorMain.image.setImageLocation(inputFile.getParent()+File.separator); 
					// setPage returns the page image. A null result sends the load to the restore
					// step below.
					image = EditorMain.image.setPage(page, null);
		
					EditorMain.frame.right.setDividerLocation(0.5);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A file that cannot be read or parsed, or whose page image is not found, leaves the
				// open document as it was.
				if (EditorMain.image.doc == null || image == null) {
					EditorMain.image = previous;
					JOptionPane.showMessageDialog(EditorMain.frame, inputFile.getName(), "Open", JOptionPane.ERROR_MESSAGE);
					fd.dispose();
					return;
				}
			}
			// From here on, both branches share the same steps, with the document in
			// EditorMain.image.doc and a non-null image.
			EditorMain.frame.setTitle("GNML Editor: " + fd.getFile());
			//rightTop doc info
			l=System.nanoTime();
			EditorMain.frame.rightTop.removeAll();
			JPanel p = new JPanel(new FlowLayout());
			// The info panel shows the first fileDesc element, which makeXML always creates for
			// image loads.
			p.add(new DocumentPanel((Element)EditorMain.image.doc.getElementsByTagName("fileDesc").item(0)));
			EditorMain.frame.rightTop.add(new JScrollPane(p));
			EditorMain.frame.rightTop.revalidate();
			EditorMain.frame.rightTop.repaint();
			System.out.println("rightTop:\t "+(System.nanoTime()-l));
			l=System.nanoTime();
			// The list editor is built before addInformation, which then replaces page elements
			// and moves namespaces in the same document.
			EditorMain.frame.xmlTree = this.makeEditor(EditorMain.image.doc);
			System.out.println("makeEditor:\t "+(System.nanoTime()-l));
			l=System.nanoTime();
			this.height = image.getHeight(null);
			this.width = image.getWidth(null);
			addInformation(EditorMain.image.doc);
			EditorMain.frame.xml.removeAll();
			EditorMain.frame.xml.add(EditorMain.frame.xmlTree);
			// indexOfTab returns -1 when no tab is named Tree, so only an existing one is removed
			// before the new tree is added.
			int pos = EditorMain.frame.rightBottom.indexOfTab("Tree");
			EditorMain.frame.levels.selectAll();
			if (pos >= 0) {
				EditorMain.frame.rightBottom.remove(pos);
			}
			System.out.println("MakeTree: "+id);
			// This lookup runs after addInformation has replaced page elements, and it finds the
			// replacement because addInformation marked its xml:id as an ID.
			EditorMain.frame.structureTree = this.makeTree(EditorMain.image.doc, EditorMain.image.doc.getElementById(id));
			EditorMain.frame.rightBottom.addTab("Tree", new JScrollPane(EditorMain.frame.structureTree));
			System.out.println("XML+structTree:\t "+(System.nanoTime()-l));
			l=System.nanoTime();
			l=System.nanoTime();
			System.out.println("scale:\t "+(System.nanoTime()-l));
			l=System.nanoTime();
			image = null;
			JScrollPane jsp = new JScrollPane(EditorMain.image);
			// The new panel replaces the first tab's content inside a fresh scroll pane.
			EditorMain.frame.tabs.setComponentAt(0, jsp);
			EditorMain.frame.repaint();
			System.out.println("allDone:\t "+(System.nanoTime()-l));
			l=System.nanoTime();

		}
		fd.setVisible(false);
		fd.dispose();
	}
	
	public void changeTagName(Document doc, String tag, String from, String to) {
		NodeList nl = doc.getElementsByTagName(from);
		for (int i=0;i<nl.getLength();i++) {
			if (nl.item(i) instanceof Element) {
				Element e = (Element)nl.item(i);
				// renameNode keeps the namespace URI the element already has, so only its
				// qualified name changes to the new name.
				doc.renameNode(e, e.getNamespaceURI(),to);
			}
		}
	}

	public JList makeEditor(Document doc) {
		DocumentTraversal dt = (DocumentTraversal) doc;

		// FILTER_REJECT in a TreeWalker skips a node together with its subtree. Rejecting gl:area
		// therefore also hides its gl:point children, and whitespace-only text nodes are left out.
		NodeFilter nf = new NodeFilter() {
			public short acceptNode(Node n) {
				if ((n.getNodeType() == Node.TEXT_NODE) && (n.getTextContent().trim().equals(""))) {
					return NodeFilter.FILTER_REJECT;
				} else
					if ((n.getNodeType() == Node.ELEMENT_NODE)) {
						if(n.getNodeName().equals("gl:area")) {
							return NodeFilter.FILTER_REJECT;
						} else 
							if (n.getNodeName().equals("gl:x-coord")) {
								return NodeFilter.FILTER_REJECT;
							} else 
								if (n.getNodeName().equals("gl:y-coord")) {
									return NodeFilter.FILTER_REJECT;
								}

					}
				return NodeFilter.FILTER_ACCEPT;
			}
		};

		// Start the traversal at the document root, show everything but
		// comments and let the NodeFilter nf decide on the rest.
		int whatToShow = ~NodeFilter.SHOW_COMMENT;
		long l = System.nanoTime();
		// Entity references are not expanded, and the walk starts at the document node, so the
		// whole document feeds the list model.
		TreeWalker tw = dt.createTreeWalker(doc,whatToShow, nf, false);
		System.out.println("createTW:\t "+(System.nanoTime()-l));
		l=System.nanoTime();
		JList tree = new JList(new DomTreeWalkerListModel(tw));
		System.out.println("JTree:\t "+(System.nanoTime()-l));
		l=System.nanoTime();
		
		System.out.println("expand:\t "+(System.nanoTime()-l));
		l=System.nanoTime();
		tree.setCellRenderer(new XMLEditorListRenderer());
		
		tree.addListSelectionListener(new XMLSelectionListener(tree));
		// On every mouse move, the node under the pointer is handed to the renderer as the hover
		// node, and the list is repainted so the highlight follows the pointer.
		tree.addMouseMotionListener(new MouseAdapter(){
			public void mouseMoved(MouseEvent me){
				Point p=new Point(me.getX(),me.getY());
				Node hover=(Node) tree.getModel().getElementAt(tree.locationToIndex(p));
				XMLEditorListRenderer rend = (XMLEditorListRenderer) tree.getCellRenderer();
				rend.setHover(hover);
				tree.repaint();
			}
		});

		System.out.println("renderer+Listener:\t "+(System.nanoTime()-l));
		l=System.nanoTime();
		return tree;
	}

	public JTree makeTree(Document doc, Node node) {
		DocumentTraversal dt = (DocumentTraversal) doc;

		NodeFilter nf = new NodeFilter() {
			public short acceptNode(Node n) {
				// Only body, page and gl:page elements, plus elements whose name matches one of
				// EditorMain.levels, are kept. Other elements are rejected with their subtrees, so
				// a level element inside a rejected element is not shown.
				if ((n.getNodeType() == Node.TEXT_NODE)) {
					return NodeFilter.FILTER_REJECT;
				} else
					if ((n.getNodeType() == Node.ELEMENT_NODE)) {
						if(n.getNodeName().equals("body") || n.getNodeName().equals("gl:page") || n.getNodeName().equals("page")) {
							return NodeFilter.FILTER_ACCEPT;
						} else {
							for (Level l : EditorMain.levels) {
								if (n.getNodeName().equals(l.getNodeName())) {
									return NodeFilter.FILTER_ACCEPT;
								}
							}
							return NodeFilter.FILTER_REJECT;
						}
					}
				return NodeFilter.FILTER_ACCEPT;
			}
		};

		// Start the traversal at the parent of the given node, show everything
		// but comments and let the NodeFilter nf decide on the rest.
		int whatToShow = ~NodeFilter.SHOW_COMMENT;
		// node must be non-null. Starting at its parent means matching siblings of the page appear
		// as well.
		TreeWalker tw = dt.createTreeWalker(node.getParentNode(),
				whatToShow, nf, false);

		JTree tree =  new JTree(new DomTreeWalkerModel(tw));
		tree.setCellRenderer(new DomTreeRenderer(tree));
		tree.addTreeSelectionListener(new XMLSelectionListener(tree));
		DomTreeWalkerModel dm = (DomTreeWalkerModel)tree.getModel();
		// Every node is expanded once when the tree is created.
		dm.expandAllNodes(tree);
		tree.setDragEnabled(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setDropMode(DropMode.USE_SELECTION);
		// Single selection, a drop mode based on the selection, and a move-only DropTarget let
		// TreeDragAndDrop handle rearranging nodes by drag and drop.
		tree.setDropTarget(new DropTarget(tree, DnDConstants.ACTION_MOVE, new TreeDragAndDrop(tree)));
		return tree;
	}

	public Node addPage(Document doc, File file, Vector<PolygonElement> elems){
		// Created without a namespace under the literal name gl:page, which
		// getElementsByTagName("gl:page") matches.
		Element page = doc.createElement("gl:page");

		// The id is kept in the field so actionPerformed can find this page with getElementById
		// when it builds the structure tree.
		this.id = "_"+XMLUtils.getID();
		page.setAttribute("xml:id", this.id);
		page.setIdAttribute("xml:id", true);
		EditorMain.image.pageElement = page;


		String hashtext = "";
		try{
           // The MD5 of the file's bytes is computed in 8192-byte chunks. Any failure is rethrown
           // unchecked and aborts the open.
           MessageDigest md = MessageDigest.getInstance("MD5");
           FileInputStream is = new FileInputStream(file);

			byte[] buffer = new byte[8192];
			int read = 0;
			while( (read = is.read(buffer)) > 0)
			{
				md.update(buffer, 0, read);
			}
			is.close();
			byte[] md5 = md.digest();
            // Signum 1 makes the digest a positive number. toString(16) drops leading zeros, so
            // the text is padded back to 32 hex digits: a digest whose first byte is 0x0a gives 31
            // digits and receives one "0".
            BigInteger bi = new BigInteger(1, md5);
            hashtext = bi.toString(16);
            while(hashtext.length() < 32 ){
              hashtext = "0"+hashtext;
            }
         }
         catch(Exception e)   {
           throw new RuntimeException(e);
         }


		Element e = doc.createElement("binaryObject");
		e.setTextContent(hashtext);
		page.appendChild(e);

		Element fileName = doc.createElement("fileName");
		fileName.setTextContent(file.getName());
		page.appendChild(fileName);
		Element width = doc.createElement("width");
		Element height = doc.createElement("height");
		// These are the image dimensions that actionPerformed stored before calling addPage.
		width.setTextContent(this.width+"");
		height.setTextContent(this.height+"");
		page.appendChild(width);
		page.appendChild(height);

		// Each polygon gets a panel with a fresh xml:id registered as an ID, a link back from the
		// PolygonElement to its element, and the next ordinal: 1, 2, 3 and so on after the reset
		// in actionPerformed.
		for(PolygonElement el : elems){
			Element panel = doc.createElement("panel");
			el.setXmlNode(panel);
			el.setOrdinal(++PolygonElement.maxOrd);
			panel.setAttribute("xml:id", "_" + XMLUtils.getID());
			panel.setIdAttribute("xml:id", true);
			page.appendChild(panel);

			Element area = doc.createElement("gl:area");
			panel.appendChild(area);
			
			// Only the first npoints entries of xpoints and ypoints are used, one gl:point with x
			// and y children per vertex.
			for(int i=0;i<el.npoints; i++){
				Element point = doc.createElement("gl:point");
				area.appendChild(point);
				Element xCoord = doc.createElement("gl:x-coord");
				xCoord.setTextContent(el.xpoints[i]+"");
				point.appendChild(xCoord);
				Element yCoord = doc.createElement("gl:y-coord");
				yCoord.setTextContent(el.ypoints[i]+"");
				point.appendChild(yCoord);
			}
		}
		XMLUtils.makeIDs(doc);
		// Needs a body element, which makeXML creates. The page becomes body's last child, after
		// castList.
		Node n = doc.getElementsByTagName("body").item(0);
		n.appendChild(page);
		return page;

	}

	/**
	 * Builds an empty TEI skeleton: a header with fileDesc holding titleStmt, publicationStmt and
	 * sourceDesc, then text, body and castList. The namespace declarations are plain attributes
	 * here, and addInformation later sets them in the xmlns namespace.
	 */
	public Document makeXML(File file, Vector<PolygonElement> elems) throws ParserConfigurationException{
		Document doc = null;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder  = dbf.newDocumentBuilder();
		doc = builder.newDocument();
		doc.setXmlStandalone(true);

		Element e = doc.createElement("TEI");
		e.setAttribute("version", "1.2.0");
		e.setAttribute("xmlns", "http://graphic_literature.dalremex.de/ns/01/");
		e.setAttribute("xmlns:gl", "http://graphic_literature.dalremex.de/ns/gl/01/");

		Element teiHeader = doc.createElement("teiHeader");
		Element el = doc.createElement("fileDesc");

		el.setAttribute("xml:id", "_" + XMLUtils.getID());

		Element e2 = doc.createElement("titleStmt");
		el.appendChild(e2);
		e2 = doc.createElement("publicationStmt");
		el.appendChild(e2);
		e2 = doc.createElement("sourceDesc");
		el.appendChild(e2);

		teiHeader.appendChild(el);
		e.appendChild(teiHeader);

		e2 = doc.createElement("text");
		e.appendChild(e2);
		Element body = doc.createElement("body");
		e2.appendChild(body);
		Element castList = doc.createElement("castList");
		body.appendChild(castList);

		doc.appendChild(e);
		return doc;
	}

	public static void main(String args[]) {
		String xmlFolder = "/Volumes/HybrideNarrativitaet/Annotations Graphic Novels. Full/";
		
		File folder = new File(xmlFolder);
		File[] listOfFiles = folder.listFiles();
		Arrays.sort(listOfFiles);
		OpenAction oa = new OpenAction();
		// Iterate over all the subfolders and XMLs within these, add info to XMLs
		for (int i = 0; i < listOfFiles.length; i++) 
		{
			// Each subfolder is visited in sorted order, except ones named "old" or "Partial
			// Annotations". Files inside are processed in the order listFiles returns them.
			if (listOfFiles[i].isDirectory() && !listOfFiles[i].getName().equals("old") && !listOfFiles[i].getName().equals("Partial Annotations")) 
			{				
				File[] listOfFiles2 = listOfFiles[i].listFiles();
				for(int j=0; j<listOfFiles2.length;j++)
				{
					if (listOfFiles2[j].isFile() && (listOfFiles2[j].getName().toLowerCase().endsWith(".xml")))
					{
						String fn = listOfFiles2[j].getAbsolutePath();
						System.out.println(fn);
						DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
						try 
						{
							dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
							Document doc = dBuilder.parse(fn);
							// The parsed file gets addInformation and is then written back over
							// itself as UTF-8, indented by two spaces.
							oa.addInformation(doc);
							try{
								TransformerFactory transformerFactory = TransformerFactory.newInstance();
								Transformer transformer = 
									transformerFactory.newTransformer();
								transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
								transformer.setOutputProperty(OutputKeys.INDENT,"yes");
								transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
								DOMSource source = new DOMSource(doc);
								StreamResult streamResult = new StreamResult(new File(fn));
								transformer.transform(source,streamResult);
							}catch(TransformerConfigurationException tce){
								tce.printStackTrace();
							}catch(TransformerException te){
								te.printStackTrace();
							}
						} 
						catch (Exception ex) 
						{
							ex.printStackTrace();
						}
					}
				}
			}			
		}
	}
}
