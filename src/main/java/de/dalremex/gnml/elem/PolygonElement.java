/*
 * Keeps an AWT Polygon in step with the gl:area of an XML DOM node, whose gl:point children each
 * hold a gl:x-coord and a gl:y-coord. The Node constructor reads those coordinates, builds child
 * elements for other tags through createElementForLabel and registers itself with
 * EditorMain.image. The vertex edits moveChild, remove(int), addVertex, appendVertex and
 * setVertices change both the int arrays and the DOM, then refresh the trees and repaint. Marking
 * builds one RectangleElement handle per vertex in verticeRects and loads a property panel by
 * reflection. draw paints the scaled fill and handles, and compareTo orders elements by zIndex and
 * then by first vertex.
 */
package de.dalremex.gnml.elem;

import com.seisw.util.geom.PolyDefault;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Level;
import de.dalremex.gnml.Utils;
import de.dalremex.gnml.detect.panel.PolygonSimplification;
import de.dalremex.gnml.gui.LevelList;
import de.dalremex.gnml.model.XMLSelectionListener;
import de.dalremex.gnml.undo.AddVertex;
import de.dalremex.gnml.undo.ChangeType;
import de.dalremex.gnml.xml.XMLUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Vertex coordinates live in the inherited xpoints, ypoints and npoints; only the first npoints
 * entries count, because the arrays can be longer.
 */
public class PolygonElement extends Polygon implements Comparable<PolygonElement> {
    private static final long serialVersionUID = 1L;

    /**
     * Only a starting value, because draw replaces it on every call with the level's colour at
     * half opacity.
     */
    protected Color color = new Color(1.0f, 0, 0, 0.5f);

    /**
     * First sort key in compareTo; a lower value sorts earlier.
     */
    int zIndex = 0;

    /**
     * While true, draw paints the vertex handles held in verticeRects.
     */
    boolean marked = false;

    /**
     * The code casts this node to Element everywhere, so it must be an Element with one gl:area
     * whose gl:point children follow the vertex order.
     */
    protected Node xmlNode;

    /**
     * draw skips the element unless the level list has this node name selected.
     */
    public String nodeName = "panel";

    /**
     * Passed to Utils.getColorForLevel in draw to choose the fill colour.
     */
    public String level = "PanelTool";

    boolean showOrdinal = true;
    int ordinal = 0;
    /**
     * A static counter shared by all instances; each "panel" element made by createElementForLabel
     * takes the next value, so the third panel gets ordinal 3.
     */
    public static int maxOrd = 0;

    public void setOrdinal(int o) {
        ordinal = o;
    }

    /**
     * Rebuilds the element as a new type chosen in a dialog and swaps it into the DOM in place of
     * the old node.
     */
    public void changeType() {
        LevelList ll = new LevelList(true);
        int ans = JOptionPane.showConfirmDialog(EditorMain.frame,
                ll, "Select new Type",
                JOptionPane.OK_CANCEL_OPTION);
        // Cancelling or closing the dialog leaves the node and the polygon untouched.
        if (ans == JOptionPane.OK_OPTION) {
            LevelList.ListEntry entry = ll.getModel()
                    .getElementAt(ll.getSelectedIndex());
            Level l = entry.getValue();
            String newName = l.getLevelName();

            Element panel = EditorMain.image.pageElement.getOwnerDocument().createElement(
                    l.getNodeName());
            // The deep clone leaves the old node's gl:area in place, so the old node stays whole
            // for the undo edit that gets it below.
            Node area = ((Element) xmlNode).getElementsByTagName("gl:area").item(0).cloneNode(true);
            panel.appendChild(area);

            // Text content carries over only when both the current class and the target tool are
            // one of the four text types; any other change keeps only the area.
            if ((this instanceof BalloonElement || this instanceof CaptionElement
                    || this instanceof DiegeticTextElement || this instanceof OnomatopoeiaElement)
                    && (newName.equals("BalloonTool") || newName.equals("CaptionTool")
                            || newName.equals("OnomatopoeiaTool") || newName.equals("DiegeticTextTool"))) {
                // Only the first p descendant is copied.
                NodeList ps = ((Element) xmlNode).getElementsByTagName("p");
                if (ps.getLength() > 0) {
                    Node p = ps.item(0).cloneNode(true);
                    panel.appendChild(p);
                }

                // handle the speaker attribute
                if (this instanceof BalloonElement && newName.equals("CaptionTool")) {
                    // A balloon's speaker in "who" becomes a caption's "narrator", and the next
                    // branch maps it the other way.
                    panel.setAttribute("narrator", ((Element) xmlNode).getAttribute("who"));
                }
                if (this instanceof CaptionElement && newName.equals("BalloonTool")) {
                    panel.setAttribute("who", ((Element) xmlNode).getAttribute("narrator"));
                }
            }

            // replaceChild keeps the new element at the old node's position among its siblings.
            xmlNode.getParentNode().replaceChild(panel, xmlNode);

            // record the type change for undo
            EditorMain.image.undoManager.addEdit(
                    new ChangeType(panel.getParentNode(), panel, xmlNode));

            // Reassigned only after ChangeType has received the old node, so the undo edit keeps
            // both nodes.
            xmlNode = panel;
            XMLSelectionListener.selectNode(panel);
            EditorMain.image.restorePolys();
            EditorMain.frame.validateTrees(xmlNode.getParentNode(), true);
            EditorMain.image.repaint();
        }
    }

    /**
     * Builds the polygon object for a DOM node by matching its name against each Level's node name
     * and calling that level's polygon class through its Node constructor.
     */
    public static PolygonElement createElementForLabel(Node node) {
        String label = node.getNodeName();
        PolygonElement ret = null;

        // find right class for the element
        for (Level l : EditorMain.levels) {
            if (label.equals(l.getNodeName())) {
                // Only the first matching level is tried, because of the break below, even when
                // its constructor fails.
                @SuppressWarnings("rawtypes")
                Class cl = l.getPolygonClass();
                try {
                    @SuppressWarnings("unchecked")
                    Constructor ctor = cl.getConstructor(Node.class);

                    // Any reflection failure is printed and leaves ret null; a node name with no
                    // matching level also returns null. InvocationTargetException wraps an
                    // exception thrown inside the subclass constructor.
                    ret = (PolygonElement) ctor.newInstance(node);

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
                break;
            }
        }

        // Numbering happens only for "panel" nodes that were built successfully, so a failed build
        // does not use up a number.
        if (label.equals("panel") && ret != null) {
            ret.setOrdinal(++maxOrd);
        }

        return ret;
    }

    /**
     * Reads the vertices from this node's gl:area and turns each other element child into its own
     * element.
     */
    public PolygonElement(Node node) {

        xmlNode = node;

        //add the vertices to the polygon
        NodeList children = node.getChildNodes();

        // Only direct children are examined here; the gl:x-coord and gl:y-coord lookups below
        // search every descendant of the area.
        for (int i = 0; i < children.getLength(); i++) {
            Node item = children.item(i);
            if (item.getNodeType() == Node.ELEMENT_NODE) {

                if (item.getNodeName().equals("gl:area")) {
                    NodeList xcoord = ((Element) item).getElementsByTagName("gl:x-coord");
                    NodeList ycoord = ((Element) item).getElementsByTagName("gl:y-coord");
                    // The x and y lists are paired by index, so every x needs a y at the same
                    // position; text such as "12.6" becomes 13 after rounding, and text that is
                    // not a number throws NumberFormatException.
                    for (int j = 0; j < xcoord.getLength(); j++) {
                        addPoint(
                                Math.round(Float.parseFloat(xcoord.item(j).getTextContent())),
                                Math.round(Float.parseFloat(ycoord.item(j).getTextContent())));
                    }
                } else {
                    // The returned element is not kept here; a PolygonElement made through this
                    // constructor reaches the image by the addElement call below.
                    createElementForLabel(item);
                }
            }
        }

        // Runs after all vertices have been read, so the image never gets a partly filled polygon
        // from this constructor.
        EditorMain.image.addElement(this);

    }

    /**
     * @return the xmlNode
     */
    public Node getXmlNode() {
        return xmlNode;
    }

    /**
     * @param xmlNode the xmlNode to set
     */
    public void setXmlNode(Node xmlNode) {
        this.xmlNode = xmlNode;
    }

    public boolean isMarked() {
        return marked;
    }

    /**
     * Depends on RectangleElement's equals, since Vector.contains compares with it.
     */
    public boolean containsRect(RectangleElement rect) {
        return verticeRects.contains(rect);
    }

    /**
     * Rebuilds the handles from the current vertices each time the element is marked; the property
     * panel is swapped only when the element goes from unmarked to marked.
     */
    public void setMarked(boolean marked) {
        // Read before the assignment, so it records whether the element was previously unmarked.
        boolean reload = !this.marked;
        this.marked = marked;
        if (marked) {
            verticeRects = new Vector<RectangleElement>();
            for (int i = 0; i < npoints; i++) {
                RectangleElement rect = new RectangleElement(xpoints[i], ypoints[i], this, i);
                verticeRects.add(rect);
            }

            // selection change actually happens here
            if (reload) {
                EditorMain.frame.rightTop.removeAll();
                EditorMain.frame.rightTop.revalidate();
                JPanel p = new JPanel(new FlowLayout());

                JPanel panel = null;
                // The panel class comes from the level that is active in the level list, not from
                // this element's own level, and it must have a constructor taking an Element.
                Class cl = EditorMain.frame.levels.getActiveLevel().getPanelClass();
                System.out.println(cl);
                try {
                    @SuppressWarnings("unchecked")
                    Constructor<?> ctor = cl.getConstructor(Element.class);
                    panel = (JPanel) ctor.newInstance(xmlNode);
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
                p.add(panel);

                EditorMain.frame.rightTop.add(new JScrollPane(p));

                EditorMain.frame.rightTop.revalidate();
            }
        } else {
            // Unmarking drops every handle, so notifyRects finds nothing until the element is
            // marked again.
            verticeRects = new Vector<RectangleElement>();
        }
    }

    /**
     * This constructor and the one below set no xmlNode and do not register with the image, so
     * setXmlNode must come before any method that edits the DOM.
     */
    public PolygonElement(int[] xp, int[] yp, int n) {
        super(xp, yp, n);
    }

    public PolygonElement() {
        super();
    }

    public int getzIndex() {
        return zIndex;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Handle i stands for vertex i; every vertex change rebuilds the handles or adds to them, and
     * draw reads them by index.
     */
    Vector<RectangleElement> verticeRects = new Vector<RectangleElement>();

    /**
     * Collects the vertices of a single closed path made of straight segments.
     */
    static double[][] getPoints(PathIterator pi) {
        List<double[]> pointList = new ArrayList<double[]>();
        // Six slots, because currentSegment may fill in up to three points; only the first pair is
        // kept.
        double[] coords = new double[6];
        int numSubPaths = 0;
        while (!pi.isDone()) {
            switch (pi.currentSegment(coords)) {
            // A Polygon outline gives one MOVETO, a LINETO for each further vertex and one CLOSE,
            // so a square comes back as four points.
            case PathIterator.SEG_MOVETO:
                pointList.add(Arrays.copyOf(coords, 2));
                numSubPaths++;
                break;
            case PathIterator.SEG_LINETO:
                pointList.add(Arrays.copyOf(coords, 2));
                break;
            case PathIterator.SEG_CLOSE:
                if (numSubPaths > 1)
                    throw new IllegalArgumentException("Path contains multiple subpaths");
                // Returns at the first CLOSE, so any segments after it are never read.
                return pointList.toArray(new double[pointList.size()][]);
            default:
                throw new IllegalArgumentException("Path contains curves");
            }
            pi.next();
        }
        throw new IllegalArgumentException("Unclosed path");
    }

    /**
     * Hit-tests p against every handle, marks the one that contains it and unmarks the rest; if
     * several contain p the last one wins, and null means no hit.
     */
    public RectangleElement notifyRects(Point p) {
        RectangleElement ret = null;
        for (RectangleElement re : verticeRects) {
            if (re.contains(p)) {
                re.setMarked(true);
                ret = re;
                // Sets the flag directly, without setMarked, so neither the handles nor the
                // property panel get rebuilt.
                marked = true;
            } else {
                re.setMarked(false);
            }
        }
        return ret;
    }

    /**
     * Tells whether (x, y) lies alongside the segment from (x1, y1) to (x2, y2) by checking the
     * cosine helper's value for both endpoints, with a and b swapped in the second call.
     */
    private boolean isBetween(int x, int y, int x1, int y1, int x2, int y2) {
        float a = PolygonSimplification.computeDistance(x, y, x1, y1);
        float b = PolygonSimplification.computeDistance(x, y, x2, y2);
        float c = PolygonSimplification.computeDistance(x1, y1, x2, y2);
        if (PolygonSimplification.computeCosineBeta(a, b, c) < 0)
            return false;
        if (PolygonSimplification.computeCosineBeta(b, a, c) < 0)
            return false;
        return true;
    }

    /**
     * Deletes vertex index; removing the only vertex removes the whole element instead. For
     * example, with 4 vertices and index 1, npoints becomes 3 and vertices 2 and 3 move down to 1
     * and 2.
     */
    public void remove(int index) {
        npoints--;
        if (npoints == 0) {
            remove(false);
        } else {
            for (int i = index; i < npoints; i++) {
                xpoints[i] = xpoints[i + 1];
                ypoints[i] = ypoints[i + 1];
            }
            verticeRects.clear();
            for (int i = 0; i < npoints; i++) {
                RectangleElement rect = new RectangleElement(xpoints[i], ypoints[i], this, i);
                verticeRects.add(rect);
            }

            // Uses the index-th gl:point in document order, so it depends on the DOM order
            // matching the vertex order.
            Node toRemove = ((Element) xmlNode).getElementsByTagName("gl:point").item(index);
            Node parent = toRemove.getParentNode();
            toRemove.getParentNode().removeChild(toRemove);
            EditorMain.frame.validateTrees(parent, true);
            EditorMain.image.activeElement = this;
            EditorMain.image.repaint();
        }
    }

    /**
     * Remove node from xml as well
     */
    public void remove(boolean externalTrigger) {
        // Taken before removeXML so the tree refresh below still has the parent.
        Node parent = xmlNode.getParentNode();
        XMLUtils.removeXML(parent, xmlNode, externalTrigger, false);
        EditorMain.image.removeElement(this);
        EditorMain.image.activeElement = null;
        EditorMain.frame.validateTrees(parent, false);
        EditorMain.image.repaint();

    }

    /**
     * Splices ring 2 into ring 1 at the closest point: the ring 2 vertex nearest to a ring 1 edge.
     * The output has n1 + n2 + 1 entries, because ring 2 is walked from minP all the way back to
     * minP. For example, with n1 = 4, n2 = 3, minA = 1 and minP = 2, the output is P1[0], P1[1],
     * P2[2], P2[0], P2[1], P2[2], P1[2], P1[3].
     */
    public int[][] union(int[] xP1, int[] yP1, int[] xP2, int[] yP2) {

        for (int i = 0; i < xP1.length; i++)
            System.out.println(xP1[i] + "::" + yP1[i]);
        System.out.println("***************");
        for (int i = 0; i < xP2.length; i++)
            System.out.println(xP2[i] + "::" + yP2[i]);
        System.out.println("***************");

        int[][] ret = new int[2][];
        float minDist = Float.MAX_VALUE;
        int minA = -1;
        int minP = -1;
        // find minimal (edge,point) distance to join the polygons
        for (int i = 0; i < xP1.length; i++) {
            for (int j = 0; j < xP2.length; j++) {
                float dist = PolygonSimplification.computeDistance(xP2[j], yP2[j],
                        xP1[i], yP1[i], xP1[(i + 1) % xP1.length], yP1[(i + 1) % yP1.length]);
                // The strict comparison keeps the first pair found when distances tie.
                if (dist < minDist) {
                    minDist = dist;
                    minA = i;
                    minP = j;
                }
            }
        }

        System.out.println(minA);
        System.out.println("***************");
        System.out.println(minP);
        System.out.println("***************");

        // union
        ret[0] = new int[xP1.length + xP2.length + 1];
        ret[1] = new int[xP1.length + xP2.length + 1];

        for (int i = 0; i < xP1.length; i++) {
            // Vertices up to and including minA keep their index; later vertices move up by n2 + 1
            // to make room for the spliced ring.
            if (i < minA) {
                ret[0][i] = xP1[i];
                ret[1][i] = yP1[i];
            } else if (i <= minA) {
                ret[0][i] = xP1[i];
                ret[1][i] = yP1[i];
                for (int j = 0; j < xP2.length + 1; j++) {
                    ret[0][i + 1 + j] = xP2[(j + minP) % xP2.length];
                    ret[1][i + 1 + j] = yP2[(j + minP) % xP2.length];
                }
            } else {
                ret[0][i + xP2.length + 1] = xP1[i];
                ret[1][i + xP2.length + 1] = yP1[i];
            }
        }

        for (int i = 0; i < ret[0].length; i++)
            System.out.println(ret[0][i] + "::" + ret[1][i]);

        return ret;
    }

    /**
     * Subtracts p2 from this polygon's area, chains the closed outlines that are left into one
     * ring with union, splices p2's own vertices into that ring, then writes the result back
     * through setVertices.
     */
    public void add(PolygonElement p2) {
        p2.printNode();
        printNode();

        Area a1 = new Area(this);
        Area a2 = new Area(p2);
        a1.subtract(a2);
        PathIterator iterator = a1.getPathIterator(null);
        float[] floats = new float[6]; // The PathIterator interface works with floats
        int[][] ret = new int[2][]; // Array with length 2, containing two arrays of int
        ret[0] = new int[0];
        ret[1] = new int[0];
        Vector<Integer> xPV = new Vector<Integer>();
        Vector<Integer> yPV = new Vector<Integer>();
        while (!iterator.isDone()) {
            int type = iterator.currentSegment(floats);
            // Coordinates are cut to ints, so 12.9 becomes 12; on a CLOSE segment these values are
            // not used.
            int x = (int) floats[0];
            int y = (int) floats[1];
            if (type == PathIterator.SEG_CLOSE) {
                int[] xP = new int[xPV.size()];
                int[] yP = new int[xPV.size()];
                for (int i = 0; i < xPV.size(); i++) {
                    xP[i] = xPV.get(i);
                    yP[i] = yPV.get(i);
                }
                // The first closed outline becomes the ring, and each later one is spliced into
                // it.
                if (ret[0].length > 0)
                    ret = union(ret[0], ret[1], xP, yP);
                else {
                    ret[0] = xP;
                    ret[1] = yP;
                }
                xPV = new Vector<Integer>();
                yPV = new Vector<Integer>();
            } else {
                xPV.add(x);
                yPV.add(y);
                System.out.println("adding x = " + x + ", y = " + y);
            }
            iterator.next();
        }
        // Only p2's vertices count; its arrays may be longer than npoints.
        ret = union(ret[0], ret[1], Arrays.copyOf(p2.xpoints, p2.npoints), Arrays.copyOf(p2.ypoints, p2.npoints));
        setVertices(ret[0], ret[1]);
        EditorMain.image.selectNode(xmlNode);
        EditorMain.frame.revalidate();
    }

    /**
     * The pivot is the point in [start, end) with the smallest x, with the lowest y breaking ties.
     * Every other point gets its slope and distance relative to the pivot before Arrays.sort of
     * that range, which needs these Point objects to be Comparable.
     */
    public void simple_polygon(de.dalremex.gnml.detect.panel.Point[] P, int start, int end) {
        // find point with smallest x, use lowest y as tiebreaker
        double xmin = Double.MAX_VALUE, ymin = Double.MAX_VALUE;
        int imin = Integer.MAX_VALUE;
        for (int i = start; i < end; i++)
            if (P[i].x < xmin || (P[i].x == xmin && P[i].y < ymin)) {
                xmin = P[i].x;
                ymin = P[i].y;
                imin = i;
            }
        System.out.println(xmin + "!!" + ymin);
        for (int i = start; i < end; i++)
            if (i == imin) {
                // The most negative slope, so the pivot sorts first.
                P[i].slope = -Double.MAX_VALUE;
                P[i].distance = 0;
            } else {
                // For a pivot at (1, 2) and a point at (4, 8), dx is 3 and dy is 6, giving slope
                // 2.0 and distance √45 ≈ 6.708.
                double dx = P[i].x - xmin, dy = P[i].y - ymin;
                // avoid division by zero for points on the same vertical line
                if (dx != 0)
                    P[i].slope = dy / dx;
                else
                    P[i].slope = Double.MAX_VALUE;
                P[i].distance = Math.sqrt(dx * dx + dy * dy);
            }

        // Sorts only the range [start, end), though the printout below lists the whole array.
        Arrays.sort(P, start, end);
        for (de.dalremex.gnml.detect.panel.Point p : P)
            System.out.println(p.x + "::" + p.y);
    }

    /**
     * Copies only the first npoints vertices into the PolyDefault from com.seisw.util.geom.
     */
    public PolyDefault toSimple() {
        PolyDefault ret = new PolyDefault();
        for (int i = 0; i < npoints; i++)
            ret.add(xpoints[i], ypoints[i]);
        return ret;
    }

    /**
     * Resetting npoints lets addPoint write over the existing arrays. Doubles are cut to ints, and
     * the XML and handles stay as they were.
     */
    public void fromSimple(PolyDefault simple) {
        npoints = 0;
        int n = simple.getNumPoints();
        for (int i = 0; i < n; i++) {
            addPoint((int) simple.getX(i), (int) simple.getY(i));
            System.out.println(simple.getX(i) + "::" + simple.getY(i));
        }
    }

    /**
     * Move single vertex of the polygon
     * 
     * @param index
     * @param p
     * @return
     */
    public RectangleElement moveChild(int index, Point p) {
        xpoints[index] = (int) (p.x / EditorMain.image.factor);
        ypoints[index] = (int) (p.y / EditorMain.image.factor);
        // The cached bounds no longer hold for the moved vertex.
        invalidate();

        // index must be below npoints and match the position of a gl:point in the document.
        Element glPoint = (Element) ((Element) xmlNode).getElementsByTagName("gl:point").item(
                index);

        Element glX = (Element) glPoint.getElementsByTagName("gl:x-coord").item(0);
        Element glY = (Element) glPoint.getElementsByTagName("gl:y-coord").item(0);

        glX.setTextContent(xpoints[index] + "");
        glY.setTextContent(ypoints[index] + "");

        EditorMain.frame.validateTrees(xmlNode, false);

        // The returned handle keeps its old coordinates here; draw moves every handle onto the
        // scaled vertices on each paint.
        return verticeRects.get(index);
    }

    /**
     * Set the vertices of this polygon
     * 
     * @param xP
     * @param yP
     */
    public void setVertices(int[] xP, int[] yP) {
        xpoints = xP;
        ypoints = yP;
        npoints = xP.length;
        invalidate();

        // rewrite the gl area node
        Element glArea = (Element) ((Element) xmlNode).getElementsByTagName("gl:area").item(0);

        // remove old vertices
        while (glArea.hasChildNodes()) {
            glArea.removeChild(glArea.getFirstChild());
        }
        printNode();
        Document doc = xmlNode.getOwnerDocument();
        // add new vertices
        for (int i = 0; i < npoints; i++) {
            Element glPoint = doc.createElement("gl:point");
            glArea.appendChild(glPoint);

            Element xCoord = doc.createElement("gl:x-coord");
            xCoord.setTextContent(xP[i] + "");
            glPoint.appendChild(xCoord);

            Element yCoord = doc.createElement("gl:y-coord");
            yCoord.setTextContent(yP[i] + "");
            glPoint.appendChild(yCoord);

            glArea.appendChild(glPoint);
        }

        printNode();

        // Refreshes the trees from the document root, not only from this node.
        EditorMain.frame.validateTrees(doc, true);

        // update the vertex rectangles
        verticeRects.clear();
        for (int i = 0; i < npoints; i++) {
            RectangleElement rect = new RectangleElement(xpoints[i], ypoints[i], this, i);
            verticeRects.add(rect);
        }
        // Rebuilds the handles again and, if the element was unmarked, loads its property panel.
        setMarked(true);

        EditorMain.image.repaint();
    }

    /**
     * Prints the node as XML to standard output through the DOM Load and Save serializer.
     */
    private void printNode() {
        Document document = xmlNode.getOwnerDocument();
        DOMImplementationLS domImplLS = (DOMImplementationLS) document.getImplementation();
        LSSerializer serializer = domImplLS.createLSSerializer();
        String str = serializer.writeToString(xmlNode);
        System.out.println(str);
    }

    /**
     * Add a new vertex to the polygon
     * 
     * @param minpos 
     * @param p
     */
    public void addVertex(int minpos, Point p) {
        // addPoint grows the arrays and appends; the loop then shifts entries right so slot minpos
        // is free. With 3 vertices and minpos 1, entries 2 and 1 move to 3 and 2.
        addPoint(p.x, p.y);
        for (int i = npoints - 1; i > minpos; i--) {
            xpoints[i] = xpoints[i - 1];
            ypoints[i] = ypoints[i - 1];
        }
        xpoints[minpos] = p.x;
        ypoints[minpos] = p.y;

        Element glArea = (Element) ((Element) xmlNode).getElementsByTagName("gl:area").item(0);
        Document doc = xmlNode.getOwnerDocument();
        Element glPoint = doc.createElement("gl:point");
        // npoints has already grown by one, so this holds only past the end; with minpos equal to
        // the old count, item(minpos) is null, and insertBefore with a null reference node
        // appends.
        if (minpos == npoints) {
            glArea.appendChild(glPoint);
        } else {
            // Inserting before the point at minpos keeps the document order in step with the
            // vertex order. Only gl:point children count, not the whitespace between them.
            glArea.insertBefore(glPoint, glArea.getElementsByTagName("gl:point").item(minpos));

        }
        Element xCoord = doc.createElement("gl:x-coord");
        xCoord.setTextContent(p.x + "");
        glPoint.appendChild(xCoord);

        Element yCoord = doc.createElement("gl:y-coord");
        yCoord.setTextContent(p.y + "");
        glPoint.appendChild(yCoord);

        EditorMain.frame.validateTrees(xmlNode, true);

        verticeRects.clear();
        for (int i = 0; i < npoints; i++) {
            RectangleElement rect = new RectangleElement(xpoints[i], ypoints[i], this, i);
            verticeRects.add(rect);
        }
        EditorMain.image.repaint();
    }

    /**
     * Add a new vertex to the polygon
     * 
     * @param p
     */
    public void appendVertex(Point p) {
        addPoint(p.x, p.y);

        Element glArea = (Element) ((Element) xmlNode).getElementsByTagName("gl:area").item(0);
        Document doc = xmlNode.getOwnerDocument();
        Element glPoint = doc.createElement("gl:point");
        glArea.appendChild(glPoint);
        Element xCoord = doc.createElement("gl:x-coord");
        xCoord.setTextContent(p.x + "");
        glPoint.appendChild(xCoord);

        Element yCoord = doc.createElement("gl:y-coord");
        yCoord.setTextContent(p.y + "");
        glPoint.appendChild(yCoord);

        EditorMain.frame.validateTrees(doc, true);

        int i = npoints - 1;
        verticeRects.add(new RectangleElement(xpoints[i], ypoints[i], this, i));
        EditorMain.image.repaint();
    }

    /**
     * Insert a new vertex at the nearest edge of the polygon
     * 
     * @param p
     */
    public void addVertex(Point p) {
        float mindist = Float.MAX_VALUE;
        // If no edge passes isBetween, p goes in at the front of the vertex list.
        int minpos = 0;
        for (int i = 0; i < npoints; i++) {
            int next = (i + 1) % npoints;

            float dist = PolygonSimplification.computeDistance(p.x, p.y, xpoints[i], ypoints[i],
                    xpoints[next], ypoints[next]);

            if (dist < mindist && isBetween(p.x, p.y, xpoints[i], ypoints[i], xpoints[next],
                    ypoints[next])) {
                mindist = dist;
                minpos = i + 1;
            }
        }
        EditorMain.log.logp(java.util.logging.Level.INFO, "PolygonElement", "addVertex",
                "add Point at (" + p.x + "," + p.y + ") as " + minpos + "-th point");

        addPoint(p.x, p.y);
        for (int i = npoints - 1; i > minpos; i--) {
            xpoints[i] = xpoints[i - 1];
            ypoints[i] = ypoints[i - 1];
        }
        xpoints[minpos] = p.x;
        ypoints[minpos] = p.y;

        Element glArea = (Element) ((Element) xmlNode).getElementsByTagName("gl:area").item(0);
        Document doc = xmlNode.getOwnerDocument();
        Element glPoint = doc.createElement("gl:point");
        // As in the other overload, an index one past the old end gets a null reference node, and
        // insertBefore then appends.
        if (minpos == npoints) {
            glArea.appendChild(glPoint);
        } else {

            glArea.insertBefore(glPoint,
                    glArea.getElementsByTagName("gl:point").item(minpos));

        }
        Element xCoord = doc.createElement("gl:x-coord");
        xCoord.setTextContent(p.x + "");
        glPoint.appendChild(xCoord);

        Element yCoord = doc.createElement("gl:y-coord");
        yCoord.setTextContent(p.y + "");
        glPoint.appendChild(yCoord);

        EditorMain.frame.validateTrees(xmlNode, true);

        verticeRects.clear();
        for (int i = 0; i < npoints; i++) {
            RectangleElement rect = new RectangleElement(xpoints[i], ypoints[i], this, i);
            verticeRects.add(rect);
        }
        // The undo edit finds the element by its xml:id and stores the insert position and point.
        EditorMain.image.undoManager
                .addEdit(new AddVertex(((Element) xmlNode).getAttribute("xml:id"), p, minpos));
        EditorMain.image.repaint();
    }

    /**
     * Fills the polygon scaled by factor, outlines it when it is the image's current panel, draws
     * the handles when marked and writes the node's document index near the middle.
     */
    public void draw(Graphics2D g2d, double factor) {
        if (!EditorMain.frame.levels.isSelected(this.nodeName))
            return;
        Color c = Utils.getColorForLevel(level);
        // The level colour is applied on each paint at 50% opacity, so setColor has no effect past
        // the next paint.
        color = new Color(c.getRed() / 255f,
                c.getGreen() / 255f,
                c.getBlue() / 255f, 0.5f);

        AffineTransform at = new AffineTransform();
        at.scale(factor, factor);
        Shape shape = at.createTransformedShape(this);

        g2d.setColor(getColor());
        g2d.fill(shape);
        if (this.equals(EditorMain.image.currentPanel)) {
            g2d.setColor(Color.magenta);
            g2d.draw(shape);
        }
        if (marked) {
            g2d.setColor(Color.black);
            // The transformed shape gives screen-space vertices in vertex order, so vertex i lines
            // up with handle i as long as the handles were built for the current vertices.
            double[][] vertices = PolygonElement.getPoints(shape.getPathIterator(null));
            for (int i = 0; i < vertices.length; i++) {
                RectangleElement rect = verticeRects.get(i);
                rect.setX((int) vertices[i][0]);
                rect.setY((int) vertices[i][1]);

                rect.draw(g2d);
            }
        }

        if (showOrdinal) {
            Rectangle box = shape.getBounds();
            g2d.setColor(Color.white);
            g2d.setFont(new Font("TimesRoman", Font.BOLD, 64));
            // The shift of 32 pixels left and down is half the 64-point font size, to centre the
            // label roughly.
            g2d.drawString(XMLUtils.indexOfNode(xmlNode) + "",
                    box.x + (int) box.getWidth() / 2 - 32,
                    box.y + (int) box.getHeight() / 2 + 32);
        }
    }

    @Override
    public int compareTo(PolygonElement other) {
        if (this == other)
            return 0;
        int ret = 0;
        ret = this.zIndex - other.zIndex;
        if (ret == 0)
            ret = this.xpoints[0] - other.xpoints[0];
        if (ret == 0)
            ret = this.ypoints[0] - other.ypoints[0];
        return ret;
    }
}
