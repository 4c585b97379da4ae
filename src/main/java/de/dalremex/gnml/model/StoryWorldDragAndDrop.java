package de.dalremex.gnml.model;

import de.dalremex.gnml.model.StoryWorldsRenderer.HighlightState;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Drop target for the storyWorlds tree. Dragging over a row shows where the node would land, and
 * dropping moves the selected DOM node there.
 */
public class StoryWorldDragAndDrop extends DropTargetAdapter  {
	JTree tree;
	
	public StoryWorldDragAndDrop(JTree tree) {
		this.tree = tree;
	}
	
	
	/**
	 * Changes the look of the drop target while a
	 * node is dragged onto it.
	 */
	public void dragOver(DropTargetDragEvent e){
		// If no row is under the cursor, tp is null and no row bounds exist. The exception that
		// follows is caught below, so the previous highlight stays as it was.
		super.dragOver(e);
		try{
			//get selected path
			TreePath selectionPath = tree.getSelectionPath();
			//get location under cursor
			Point p = e.getLocation();
			
			//get path to the element under cursor
			TreePath tp = tree.getPathForLocation(p.x,p.y);
			//get bounds of the element
			Rectangle rect = tree.getRowBounds(tree.getRowForPath(tp));

			//get the renderer and find out where to put the highlighting line
			StoryWorldsRenderer rend = (StoryWorldsRenderer)tree.getCellRenderer();
			HighlightState state = null;
			// The row is split by integer division: top quarter, middle half, bottom quarter. For
			// a 18px row, height/4 is 4 and height/4*3 is 12, so offsets 0–3 mean top, 4–11 mean
			// element and 12–17 mean bottom.
			if(p.y < (rect.y + rect.height/4)){
				state = HighlightState.top;
			} else if (p.y < (rect.y + rect.height/4*3)) {
				state = HighlightState.element;
			} else {
				state = HighlightState.bottom;
			}

			// The highlight changes only while over a row, but the tree is repainted on every
			// event.
			if(tp != null && isDropAllowed(selectionPath, tp, state)){
				rend.setHighlight(tp.getLastPathComponent(), state);
			}
			tree.repaint();
		}
		catch(Exception ex){};
	}
	
	
	/**
	 * if the previous element sibling of xmlNode is a transition, return it
	 * else return null
	 */
	public static Node getTransition(Node xmlNode) {
		
		// find out if the previous sibling is a transition
		Node prev = xmlNode.getPreviousSibling();
		
		// get to be next Element (without detours over textNodes)
		while (prev != null && prev.getNodeType() != Node.ELEMENT_NODE) {
			prev = prev.getPreviousSibling();
		}
		
		// Whitespace text and other non-element nodes are skipped. Only the nearest preceding
		// element is tested, so a transition that sits behind another element is not found.
		if (prev != null && prev.getNodeName().equals("transition"))
			return prev;
		else
			return null;

	}
	
	/**
	 * Moves the selected node relative to the target: top inserts it before the target, element
	 * appends it as the target's last child, bottom inserts it after the target. Afterwards it
	 * clears the highlight and prints the storyWorlds element.
	 */
	public static void moveNode(TreePath selectionPath, TreePath targetPath, HighlightState state, StoryWorldsRenderer rend){
		// get selected Node
		Node selectedNode = (Node) selectionPath.getLastPathComponent();

		// get target node and its parent
		Node targetNode = (Node) targetPath.getLastPathComponent();
		// The parent is taken before the move, because the bottom branch appends to it when the
		// target has no next sibling.
		Node targetParent = targetNode.getParentNode();
		
        System.out.println(((Element)selectedNode).getAttribute("name"));
        System.out.println(((Element)targetNode).getAttribute("name"));
        // set selectedNode to the new target
		try {
			// The node is detached first and then inserted relative to the target.
			selectedNode.getParentNode().removeChild(selectedNode);
			
			if(state == HighlightState.top){
				System.out.println("TOP");
				targetParent.insertBefore(selectedNode, targetNode);
			} else if(state == HighlightState.element){
				System.out.println("ELEMENT");
				targetNode.appendChild(selectedNode);
			} else {
				// The next sibling may be a whitespace text node. Inserting before it still places
				// the node directly after the target.
				if(targetNode.getNextSibling() != null) {
					System.out.println("BOTTOM1");
					targetParent.insertBefore(selectedNode, targetNode.getNextSibling());
				} else {
					System.out.println("BOTTOM2");
					targetParent.appendChild(selectedNode);
					
				}
			}
				
		} catch (DOMException domException){ domException.printStackTrace();}
		
		// A null highlight matches no row in the renderer, so bottom here only fills the
		// parameter.
		rend.setHighlight(null, HighlightState.bottom);
		
		// print the resulting storyWorlds element
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT,"yes");
			// indent-amount is an Apache Xalan output property, which the JDK's built-in
			// transformer honours. Without it, INDENT adds line breaks but no spaces.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","2");
			
			// Only the first storyWorlds element in the document is printed.
			DOMSource source =
				new DOMSource(targetParent.getOwnerDocument().getElementsByTagName("storyWorlds").item(0));
			StreamResult streamResult = new StreamResult(System.out);
			transformer.transform(source, streamResult);

		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Moves the node and then tells the model that the storyWorlds element changed, so the tree
	 * rebuilds and re-expands.
	 */
	public void drop(DropTargetDropEvent dtde){
			/*
			 * remember the following:
			 * Drop target: where the selection will be put
			 * Selected node: the selection
			 */
			
			//get the renderer
			StoryWorldsRenderer rend = (StoryWorldsRenderer)tree.getCellRenderer();
			//get location of the drop
			Point dropLocation = dtde.getLocation();
			//where in the row does the location point to? 
			HighlightState state = null;
			
			TreePath selectionPath = tree.getSelectionPath();
			// The closest path is used, so a drop below the last row targets the nearest row.
			// dragOver highlights nothing there.
			TreePath targetPath = tree.getClosestPathForLocation(dropLocation.x, dropLocation.y);
			//get bounds of the element
			Rectangle rect = tree.getRowBounds(tree.getRowForPath(targetPath));

			if(dropLocation.y < (rect.y + rect.height/4)){
				state = HighlightState.top;
			} else if (dropLocation.y < (rect.y + rect.height/4*3)) {
				state = HighlightState.element;
			} else {
				state = HighlightState.bottom;
			}
			
			// A drop onto the node itself or below it is rejected.
			if(!isDropAllowed(selectionPath, targetPath, state)) {
				System.out.println("drop: reject");
				dtde.rejectDrop();
				dtde.dropComplete(false);	
				return;
			}
			dtde.acceptDrop(DnDConstants.ACTION_MOVE);
			moveNode(selectionPath, targetPath, state, rend);
			
			((DomTreeWalkerModel)tree.getModel()).changedNode(((Element)targetPath.getLastPathComponent()).getOwnerDocument().getElementsByTagName("storyWorlds").item(0));
			((DomTreeWalkerModel)tree.getModel()).expandAllNodes(tree);
			dtde.dropComplete(true);
	}


	/**
	 * Every target and position is accepted but the dragged node itself and its descendants, into
	 * which a node cannot move.
	 */
	private boolean isDropAllowed(TreePath sourcePath, TreePath targetPath, HighlightState state) {
		return !sourcePath.isDescendant(targetPath);
	}
	
}
