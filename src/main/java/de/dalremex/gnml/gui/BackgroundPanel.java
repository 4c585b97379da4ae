/*
 * Shows a page image scaled inside the editor and draws the page's polygon elements and an
 * optional traced path over it. It also selects elements, creates new ones from vertex arrays and
 * deletes them by keyboard. setPage rebuilds the elements from the page's XML children, finds the
 * image file and checks its MD5 against the page's binaryObject text before loading it. setImage
 * then builds a grayscale copy, runs Canny edge detection on a resized copy and hands the edges to
 * a Dijkstra search on the mouse adapter. Many methods go through EditorMain.image instead of
 * this, so they assume this panel is that instance; polys is sorted before lookup, selection and
 * drawing.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.detect.panel.CannyEdgeDetector;
import de.dalremex.gnml.detect.panel.Image2Bitmap;
import de.dalremex.gnml.elem.PolygonElement;
import de.dalremex.gnml.elem.RectangleElement;
import de.dalremex.gnml.forms.DocumentPanel;
import de.dalremex.gnml.forms.PagePanel;
import de.dalremex.gnml.model.DomTreeWalkerModel;
import de.dalremex.gnml.undo.MyUndoManager;
import de.dalremex.gnml.xml.DijkstraAlgorithm;
import de.dalremex.gnml.xml.XMLUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BackgroundPanel extends JPanel {

  /**
   * Tool modes for the panel: changeState shows the wand cursor only for WAND, and UNION is the
   * one mode that keeps activeElement.
   */
  public static enum State {
    SELECT, POLYGON, WAND, UNION
  }

  /**
   * When set, this paint fills the whole panel before the image is drawn.
   */
  private Paint painter;
  /**
   * Share of the free space placed left of (or above) the image, so 0.5 centres it; the setters
   * clamp it to 0..1.
   */
  private float alignmentX = 0.5f;
  private float alignmentY = 0.5f;
  private boolean isTransparentAdd = true;

  public Image image;
  /**
   * TYPE_BYTE_GRAY copy of the image built in setImage, which is also the source for edge
   * detection.
   */
  private BufferedImage grayscale;
  public Node pageElement;
  public Document doc = null;
  public BitSet[] bwImage = null;
  public Node selectedNode = null;
  /**
   * Prepended to the page's file name with no separator added, so a directory here needs its
   * trailing separator.
   */
  private String imageLocation = "";

  /**
   * Returns the loaded image, or null when the user cancels or refuses a file whose checksum does
   * not match. A non-null inputImage skips the file lookup and the checksum, and leaves bwImage
   * unchanged.
   */
  public Image setPage(Node page, Image inputImage) {
    EditorMain.setWaitCursor(true);
    EditorMain.image.pageElement = page;
    
    NodeList items = page.getChildNodes();
    
    PolygonElement.maxOrd = 0;
    
    EditorMain.image.removeAllElements();
    
    for (int i = 0; i < items.getLength(); i++) {
      if (items.item(i).getNodeType() == Node.ELEMENT_NODE) {
        PolygonElement.createElementForLabel(items.item(i));
      }
    }
    
    
    // Takes the text of the first fileName element anywhere below the page, since
    // getElementsByTagName searches all descendants.
    String filename = ((Element) page).getElementsByTagName("fileName").item(0).getTextContent();
    String openFilename = imageLocation +filename;
    
    System.out.println(openFilename);
    
    // load image
    File inputFile = null;
    if (inputImage == null) {
      inputFile = new File(openFilename);
      FileDialog fileDialog = null;
      // A missing file is reported and the user picks one; the chosen directory becomes
      // imageLocation for later pages.
      if (!inputFile.exists()) {
        JOptionPane.showMessageDialog(null, Messages.getString("MsgOpenSource")+" \""+filename+"\"");
        
        fileDialog= new FileDialog(EditorMain.frame, "Open Picture", FileDialog.LOAD);
        fileDialog.setVisible(true);
         openFilename = fileDialog.getDirectory() + File.separator + fileDialog.getFile();
         inputFile = new File(openFilename);
         
         EditorMain.image.setImageLocation(fileDialog.getDirectory());
      }
      boolean imgLoaded = false;
      // Each pass hashes the current file: a match loads it and ends the loop, and a mismatch lets
      // the user choose another file for the next pass.
      while (!imgLoaded) {
        // fileDialog is only dereferenced when the file is missing; a file that existed at first
        // returns true here, so the null dialog is never touched.
        if (!inputFile.exists() && fileDialog.getFile() == null) {
          EditorMain.setWaitCursor(false);
          return null;
        } else {
          inputFile = new File(openFilename);
          // MD5 checksum of the chosen file
          String output = "";
          // Reads in 8 KiB chunks until read returns no more bytes, feeding each chunk into the
          // digest.
          try (FileInputStream fis = new FileInputStream(inputFile)) {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            byte[] dataBytes = new byte[8 * 1024];
            int nread = 0;
            while ((nread = fis.read(dataBytes)) > 0) {
              md.update(dataBytes, 0, nread);
            }
            byte[] mdbytes = md.digest();
            // Signum 1 makes the digest a positive number; toString(16) drops leading zeros, so a
            // digest starting with byte 0x0A gives 31 digits and the loop below pads it to "0a…"
            // with 32.
            BigInteger number = new BigInteger(1, mdbytes);
            output = number.toString(16);

            while (output.length() < 32)
              output = "0" + output;
          } catch (Exception e) {
            // Any I/O or digest failure resets the wait cursor before it is rethrown unchecked.
            EditorMain.setWaitCursor(false);
            throw new RuntimeException(e);
          }
          Node picNode = EditorMain.image.pageElement;
          // The expected checksum is the text of the first binaryObject under the page, compared
          // exactly, so it must be 32 lowercase hex digits to ever match.
          String md5 =
              ((Element) ((Element) picNode).getElementsByTagName("binaryObject").item(0))
                  .getTextContent();
          if (!md5.equals(output)) {
            int resp =
                JOptionPane.showConfirmDialog(null, Messages.getString("MsgErrorIncompFile")+" (" + filename
                    + ")");
            // Only YES_OPTION lets the user pick another file; No, Cancel or closing the dialog
            // abort the load.
            if (resp != JOptionPane.YES_OPTION) {
              EditorMain.setWaitCursor(false);
              return null;
            } else {
              if (fileDialog != null)
                fileDialog.dispose();
              fileDialog =
                  new FileDialog(EditorMain.frame, "Open Picture", FileDialog.LOAD);
              fileDialog.setVisible(true);
              openFilename = fileDialog.getDirectory() + File.separator + fileDialog.getFile();
              inputFile = new File(openFilename);
            }
          } else {
            imgLoaded = true;
            // The colour image and the black-and-white bitmap both come from the same verified
            // path.
            inputImage = new ImageIcon(inputFile.getPath()).getImage();
            Image2Bitmap bitmapConverter = new Image2Bitmap();
            EditorMain.image.bwImage = bitmapConverter.run(inputFile.getPath());

          }
        }
        if (fileDialog != null)
          fileDialog.dispose();
      }
    }
    // setImage rebuilds grayscale and edge data; scaling to 1.0 first makes getPreferredSize
    // report the natural size for the fit below.
    EditorMain.image.setImage(inputImage);
    EditorMain.image.scaleImage(1.0f);
    
    Rectangle rect = EditorMain.frame.tabs.getVisibleRect();
    Dimension dim = EditorMain.image.getPreferredSize();
    
    // Fits the whole image into the visible tab area: for an 800x600 area and a 2000x1000 image,
    // 600/1000 = 0.6 and 800/2000 = 0.4, so 0.4 is used.
    float scale = Math.min(((float) rect.height)/dim.height,((float) rect.width)/dim.width);
    
    System.out.println(rect.height+","+dim.height+","+rect.width+","+dim.width+":"+scale);
    
    EditorMain.image.scaleImage(scale);
    
    EditorMain.setWaitCursor(false);
    return inputImage;
  }

  public String getImageLocation() {
    return imageLocation;
  }

  public void setImageLocation(String imageLocation) {
    this.imageLocation = imageLocation;
  }

    public UndoManager undoManager = new MyUndoManager();

  /**
   * @return the grayscale
   */
  public BufferedImage getGrayscale() {
    return grayscale;
  }
  
  public void resetOrdinals() {
    PolygonElement.maxOrd = 0;
    for (PolygonElement element : polys) {
      
    }
  }

  /**
   * Throws away the current list and recreates elements from the page's element children;
   * registering them in polys is left to PolygonElement.createElementForLabel, and restorePoly
   * then searches polys for the recreated element.
   */
  public void restorePolys() {
    PolygonElement.maxOrd = 0;
    polys = new Vector<PolygonElement>();
    NodeList items = EditorMain.image.pageElement.getChildNodes();
    for (int i = 0; i < items.getLength(); i++) {
      if (items.item(i).getNodeType() == Node.ELEMENT_NODE) {
        PolygonElement.createElementForLabel(items.item(i));
      }
    }
    
    repaint();
  }
  

  /**
   * Puts parent back at the document position given by path, then the optional transition node,
   * reattaches children and reassigns IDs before rebuilding all elements. pe itself is not reused:
   * its xml:id only finds the new element that is returned and selected, the last match winning.
   */
  public PolygonElement restorePoly(PolygonElement pe, Element parent, Vector<Boolean> path, 
                Node transition, Vector<Node> children) {
    PolygonElement ret = null;

    XMLUtils.insertAt(parent,doc,path);
    
    if(transition != null) {

      XMLUtils.insertAt(transition,doc,path);
    }
    
    for (Node n : children) parent.appendChild(n);
    
    XMLUtils.setIDs(EditorMain.image.doc);
    
    restorePolys();
    
    for (PolygonElement ce : polys) {
      String ceID = ((Element) ce.getXmlNode()).getAttribute("xml:id");
      if (ceID.equals(((Element) pe.getXmlNode()).getAttribute("xml:id"))) {
        ret = ce;
      }
    }
    
    EditorMain.frame.validateTrees(parent.getParentNode(),true);
    
    selectNode(ret.getXmlNode());
    
    EditorMain.image.repaint();
    
    return ret;
    
  }
  
  /**
   * Builds an element of the active level's class through its public no-argument constructor and
   * an XML element named by that level. It nests the XML element under the polygon containing the
   * first vertex, or under the page when none does, then registers and selects it. Reflection
   * failures are only printed.
   */
  public void addPoly(int xP[], int[] yP, String id) {
    
    // create new element
    Class polyClass= EditorMain.frame.levels.getActiveLevel().getPolygonClass();
    try { 
      Constructor ctor= polyClass.getConstructor();
      currentPanel = (PolygonElement) ctor.newInstance();
      if (EditorMain.frame.levels.isActive("panel")) {
        // Only the panel level numbers its elements; the pre-increment makes the first one 1.
        currentPanel.setOrdinal(++PolygonElement.maxOrd);
      }
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    
    // Insert XML - Node
    Document doc= EditorMain.image.pageElement.getOwnerDocument();
    Element panel= doc.createElement(EditorMain.frame.levels.getActiveLevel().getNodeName());
    currentPanel.setXmlNode(panel);

    String myID= id;
    // An empty id gets a generated one with a leading underscore; setIdAttribute lets
    // getElementById find the element.
    if(myID.equals("")) {
      myID= "_" + XMLUtils.getID();
    }
    panel.setAttribute("xml:id", myID);
    panel.setIdAttribute("xml:id",true);
    
    PolygonElement parentPoly = null;
    // The first vertex decides nesting; when several polygons contain it, the last one in list
    // order becomes the parent.
    java.awt.Point p2= new java.awt.Point(xP[0], yP[0]);
    for (PolygonElement poly : polys) {
      if (poly.contains(p2)) {
        parentPoly= poly;
      }
    }
    if (parentPoly == null) {
      EditorMain.image.pageElement.appendChild(panel);
      System.out.println(EditorMain.image.pageElement);
    } else {
      parentPoly.getXmlNode().appendChild(panel);
    }
    
    // Insert GL area node
    Element glArea= doc.createElement("gl:area");
    panel.appendChild(glArea);
    
    EditorMain.image.addElement(currentPanel);
    EditorMain.image.activeElement = currentPanel;
    
    // A single coordinate starts a polygon with one vertex, while longer arrays set every vertex
    // at once.
    if (xP.length == 1) {
      currentPanel.appendVertex(p2);
    } else {
      currentPanel.setVertices(xP, yP);
    }


    selectNode(currentPanel.getXmlNode());
    
    EditorMain.frame.validateTrees(panel,true);
    
  }

  public BitSet[] getBwImage() {
    return bwImage;
  }

  public void setBwImage(BitSet[] bwImage) {
    this.bwImage = bwImage;
  }

  /**
   * @return the image
   */
  public Image getImage() {
    return image;
  }

  public File outputFile = null;

  public PolygonElement currentPanel = null;
  
  /**
   * Linear search by XML node after sorting; returns null when no element belongs to node.
   */
  public PolygonElement getPoly(Node node) {
    Collections.sort(polys);
    for (PolygonElement el : polys) {
      if (el.getXmlNode().equals(node)) { return el; }
    }
    return null;
  }

  /**
   * Marks exactly the polygon whose XML node is node and makes it active. If none matches,
   * activeElement keeps its old value, except that a page leaves no polygon active. Body and page
   * nodes also replace the property panel on the right.
   */
  public void selectNode (Node node) {
    selectedNode = node;
    
    Collections.sort(polys);
    // The document root shows the file description form built from the first fileDesc element.
    if (node.getNodeName().equals("body")) {
      EditorMain.frame.rightTop.removeAll();
      JPanel p = new JPanel(new FlowLayout());
      p.add(new DocumentPanel((Element) EditorMain.image.doc.getElementsByTagName("fileDesc").item(0)));
      EditorMain.frame.rightTop.add(new JScrollPane(p));
      EditorMain.frame.rightTop.revalidate();
      EditorMain.frame.rightTop.repaint();
    } else if (node.getNodeName().equals("gl:page")){
      activeElement = null;
      EditorMain.frame.rightTop.removeAll();
      JPanel pagePanel = new JPanel(new FlowLayout());
      pagePanel.add(new PagePanel((Element) node));
      EditorMain.frame.rightTop.add(new JScrollPane(pagePanel));
      EditorMain.frame.rightTop.revalidate();
      EditorMain.frame.rightTop.repaint();
    }
    
    // Exactly the elements whose node equals node end up marked; the active level switches to that
    // element's node name.
    for(PolygonElement el : polys) {
      if (el.getXmlNode().equals(node)) {
        activeElement = el;
        EditorMain.frame.levels.setActive(el.nodeName);
        el.setMarked(true);
      } else {
        el.setMarked(false);
      }
    }
    
    repaint();
    
  }
  
  /**
   * Switching tools abandons any polygon being drawn. With triggeredByClick false the toolbar is
   * updated to show the new state.
   */
  public void changeState(State state, boolean triggeredByClick) {
    this.state = state;
    currentPanel = null;
    if (state != State.UNION) activeElement = null;
    if (state == State.WAND) {
      setCursor(EditorFrame.wandCursor);
    } else {
      setCursor(Cursor.getDefaultCursor());
    }
    if (!triggeredByClick) {
       EditorMain.frame.toolbar.selectState(state);
    }
  }

  /** current element state **/
  public State state = State.SELECT;

  /** current element */
  public Object activeElement;

  /** list of registered static elements. */
  Vector<PolygonElement> polys = new Vector<PolygonElement>();

  /** list of scribbled elements **/
  public Vector<Point> scribble;

  /**
   * Clears list of registered elements
   */
  public void removeAllElements() {
    polys.removeAllElements();

  }

  /**
   * Remove a static element
   * @param elem
   */
  public void removeElement(PolygonElement elem) {
      // restorePolys rebuilds the list from the page XML, so removal only lasts if the element's
      // XML node has been removed too.
      polys.remove(elem);
      restorePolys();
  }

  /**
   * Add a Collection of static elements
   * @param elems
   */
  public void addElements(Vector<PolygonElement> elems) {
    polys.addAll(elems);
  }

  /**
   * Add a static element
   * @param elem
   */
  public void addElement(PolygonElement elem) {
    polys.add(elem);
  }

  public BackgroundPanel() {
    super();
    setLayout(new BorderLayout());
  }

  /**
   * setImage reads EditorMain.image.getGrayscale(), so this constructor works only once
   * EditorMain.image refers to this panel.
   */
  public BackgroundPanel(Image image) {
    super();
    setImage(image);
    setLayout(new BorderLayout());
  }

  public BackgroundPanel(Image image, float alignmentX, float alignmentY) {
    super();
    setImage(image);
    setImageAlignmentX(alignmentX);
    setImageAlignmentY(alignmentY);
    setLayout(new BorderLayout());
  }

  public BackgroundPanel(Paint painter) {
    super();
    setPaint(painter);
    setLayout(new BorderLayout());
  }

  /**
   * Created on the first setImage call only; later calls just rebind it, so the mouse listeners
   * are never added twice.
   */
  BackgroundPanelAdapter bpa= null;
  
  public void setImage(Image image) {
    if(bpa == null) {
      bpa = new BackgroundPanelAdapter(this);
      addMouseListener(bpa);
      addMouseMotionListener(bpa);
    } else {
      bpa.setInvoker(this);
    }
    // Releases pixel resources held by the previous image before it is replaced.
    if (this.image != null) this.image.flush();
    this.image = null;
    this.image = image;
    // Drawing the colour image into a gray buffer converts it to grayscale.
    grayscale =
        new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_BYTE_GRAY);
    Graphics g = grayscale.getGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();

    // Canny
    CannyEdgeDetector detector = new CannyEdgeDetector();
    int w = image.getWidth(null);
    int h= image.getHeight(null);
    
    // Scales so the longer side becomes 2000 pixels: a 4000x3000 image gives 0.5 and 2000x1500, a
    // 1000x800 image gives 2.0 and 2000x1600.
    float scaleFactor = 2000.0f/Math.max(w,h);
    System.out.println("Detected Scale Factor: "+scaleFactor);    
    
    int newWidth= (int) (scaleFactor*w);
    int newHeight= (int) (scaleFactor*h);
    
    
    BufferedImage resized= new BufferedImage(newWidth,newHeight,EditorMain.image.getGrayscale().getType());
    
    
    g= resized.createGraphics();
    g.drawImage(EditorMain.image.getGrayscale(), 0, 0, newWidth, newHeight, 0, 0, image.getWidth(null), 
                image.getHeight(null), null);
    g.dispose();
        
    detector.setSourceImage(resized);
    detector.process();
    
    BufferedImage edges= detector.getEdgesImage();
    
    // The edge image and its scale factor are stored together, since edge coordinates differ from
    // image coordinates by that factor.
    EditorMain.detectedImage = edges;
    EditorMain.detectedFactor = scaleFactor;

    // Init of Dijkstra
    bpa.setDijkstra(new DijkstraAlgorithm(EditorMain.detectedImage));


    // Backspace deletes the active polygon or rectangle, otherwise the selected page when the
    // document has more than one. Registering again on a later setImage call replaces the binding
    // for the same keystroke.
    registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        if (BackgroundPanel.this.activeElement instanceof PolygonElement) {
          ((PolygonElement) BackgroundPanel.this.activeElement).remove(true);
        } else if (BackgroundPanel.this.activeElement instanceof RectangleElement) {          
          ((RectangleElement) BackgroundPanel.this.activeElement).remove();
        } else if (EditorMain.image.selectedNode != null && EditorMain.image.selectedNode.getNodeName().equals("gl:page")) {
          if (EditorMain.image.doc.getElementsByTagName("gl:page").getLength() <= 1) {
            JOptionPane.showMessageDialog(EditorMain.frame, "This document contains only this page. Therefore, this page cannot be deleted", "Operation not possible", JOptionPane.ERROR_MESSAGE);
          } else {
            Node parent = EditorMain.image.selectedNode.getParentNode();
            XMLUtils.removeXML(parent, EditorMain.image.selectedNode, true, true);
            EditorMain.frame.validateTrees(parent, false);
            ((DomTreeWalkerModel) EditorMain.frame.structureTree.getModel()).expandAllNodes(EditorMain.frame.structureTree);
            // After a page is deleted the first remaining page is loaded from scratch, so its file
            // is found and checked again.
            EditorMain.image.setPage(EditorMain.image.doc.getElementsByTagName("gl:page").item(0), null);
          }
        }
      }
    }, KeyStroke.getKeyStroke("BACK_SPACE"), JComponent.WHEN_IN_FOCUSED_WINDOW);

    // Escape drops the polygon being drawn without touching the XML already inserted for it.
    registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        System.out.println("ESC");
        currentPanel = null;
        repaint();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    repaint();
  }

  public void setPaint(Paint painter) {
    this.painter = painter;
    repaint();
  }

  public void setImageAlignmentX(float alignmentX) {
    // Clamps to 0..1, so 1.3 becomes 1.0 and -0.2 becomes 0.0.
    this.alignmentX = (alignmentX > 1.0f) ? 1.0f : (alignmentX < 0.0f ? 0.0f : alignmentX);
    repaint();
  }

  public void setImageAlignmentY(float alignmentY) {
    this.alignmentY = (alignmentY > 1.0f) ? 1.0f : (alignmentY < 0.0f ? 0.0f : alignmentY);
    repaint();
  }

  public void add(JComponent component) {
    add(component, null);
  }

  /**
   * With an image this ignores any value stored by setPreferredSize, so the +5 margin from
   * scaleImage reaches only setSize.
   */
  public Dimension getPreferredSize() {
    if(image == null) return super.getPreferredSize();
    return new Dimension(Math.round(image.getWidth(null)*factor),Math.round(image.getHeight(null)*factor));
  }
  
  public void add(JComponent component, Object constraints) {
    if (isTransparentAdd) {
      makeComponentTransparent(component);
    }
    super.add(component, constraints);
  }

  public void setTransparentAdd(boolean isTransparentAdd) {
    this.isTransparentAdd = isTransparentAdd;
  }

  /**
   * For a scroll pane the viewport and its view are made non-opaque too, so the background shows
   * through all layers.
   */
  private void makeComponentTransparent(JComponent component) {
    component.setOpaque(false);
    if (component instanceof JScrollPane) {
      JScrollPane scrollPane = (JScrollPane) component;
      JViewport viewport = scrollPane.getViewport();
      viewport.setOpaque(false);
      Component c = viewport.getView();
      if (c instanceof JComponent) {
        ((JComponent) c).setOpaque(false);
      }
    }
  }

  
  /**
   * Zoom factor from image pixels to screen pixels, read by painting, sizing and the drawing of
   * polygons and paths.
   */
  public float factor = 1.0f;

  /**
   * Points in image coordinates; paintComponent multiplies them by factor and adds the x and y
   * offsets.
   */
  public LinkedList<java.awt.Point> dijkstraPath;
  /**
   * Image offset inside the panel, recomputed by drawActual on each paint and reused for polygons
   * and the path.
   */
  float x;
  float y;

  /**
   * Zoom moves in steps of 0.1, and zooming out stops at 0.1.
   */
  public void zoomIn() {
    // No upper bound applies when zooming in.
    scaleImage(factor+0.1f);
  }
  
  public void zoomOut() {
    scaleImage(Math.max(0.1f, factor-0.1f));
  }
  
  public void scaleImage(float factor) {
    
    // The factor is stored even without an image, so getPreferredSize uses it once an image is
    // set.
    this.factor = factor;
    
    if(image == null) return;
    
    // The extra 5 pixels leave room for the shadow drawn 5 pixels down and right of the image.
    setPreferredSize(new Dimension(Math.round(image.getWidth(null)*factor)+5,Math.round(image.getHeight(null)*factor)+5));
    setSize(new Dimension(Math.round(image.getWidth(null)*factor)+5,Math.round(image.getHeight(null)*factor)+5));
    revalidate();
  }
  
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);

    if (painter != null) {
      Dimension d = getSize();
      Graphics2D g2 = (Graphics2D) g;
      g2.setPaint(painter);
      g2.fill(new Rectangle(0, 0, d.width, d.height));
    }

    if (image == null)
      return;
    
    drawActual(g);
    // drawActual must run first because it sets x and y; the child graphics is translated to the
    // image origin and clipped to the scaled image.
    Graphics polyGraphics = g.create((int) x,(int) y,(int)(image.getWidth(null)*factor),(int) (image.getHeight(null)*factor));
    drawPolys(polyGraphics);
    polyGraphics.dispose();

    g.setColor(Color.CYAN);
    
    
    
    // Joins consecutive path points with cyan lines after mapping each as point * factor + offset.
    if (dijkstraPath != null) {
      Iterator<java.awt.Point> i = dijkstraPath.iterator();
      java.awt.Point p = null;
      if(i.hasNext()) p = i.next();
      p = new java.awt.Point((int) (p.x*factor+x), (int) (p.y*factor+y));
      while (i.hasNext()) {
        java.awt.Point p2 = i.next();
        p2 = new java.awt.Point((int) (p2.x*factor+x), (int) (p2.y*factor+y));
        g.drawLine(p.x, p.y, p2.x, p2.y);
        p = p2;
      }
    }
    
  }

  private void drawPolys(Graphics g) {
    Graphics2D g2d= (Graphics2D)g;
    Collections.sort(polys);
    for (PolygonElement poly : polys) {
      poly.draw(g2d,factor);
    }
  }

  private void drawActual(Graphics g) {

    Dimension d = getSize();
    Insets insets = getInsets();
    int width = d.width - insets.left - insets.right;
    int height = d.height - insets.top - insets.bottom;
    
    // For a 1000-pixel-wide area, a 600-pixel image at factor 1 and alignment 0.5 gives x = 200;
    // an image wider than the area gives a negative offset.
    x = (width -image.getWidth(null)*factor)*alignmentX;
    y = (height-image.getHeight(null)*factor)*alignmentY;
    
    // draw shadow
    
    g.setColor(Color.gray);
    g.fillRect((int) x + insets.left + 5, (int) y + insets.top + 5, Math.round(image.getWidth(null)*factor),
               Math.round(image.getHeight(null)*factor));
    
    g.drawImage(image, (int) x + insets.left, (int) y + insets.top, Math.round(image.getWidth(null)*factor),
        Math.round(image.getHeight(null)*factor), this);
    g.drawRect((int) x + insets.left-1, (int) y + insets.top -1, Math.round(image.getWidth(null)*factor)+2,
        Math.round(image.getHeight(null)*factor)+2);
  }
}
