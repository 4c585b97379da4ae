package de.dalremex.gnml.model;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.model.DomTreeRenderer.HighlightState;
import de.dalremex.gnml.undo.MoveXML;
import de.dalremex.gnml.xml.XMLUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;

/**
 * Drop target for the document tree. It moves nodes, keeps each panel together with its preceding
 * transition, and records an undo edit for each move.
 */
public class TreeDragAndDrop extends DropTargetAdapter  {
	JTree tree;
	
	public TreeDragAndDrop(JTree tree) {
		this.tree = tree;
	}
	
	
	/**
	 * Changes the look of the drop target while a
	 * node is dragged onto it.
	 */
	public void dragOver(DropTargetDragEvent e){
		// Besides highlighting, every drag-over event re-expands all tree nodes.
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
			DomTreeRenderer rend = (DomTreeRenderer)tree.getCellRenderer();
			// This is the same quarter split as in drop. For a 20px row, offsets 0–4 mean top,
			// 5–14 mean element and 15–19 mean bottom.
			HighlightState state = null;
			if(p.y < (rect.y + rect.height/4)){
				state = HighlightState.top;
			} else if (p.y < (rect.y + rect.height/4*3)) {
				state = HighlightState.element;
			} else {
				state = HighlightState.bottom;
			}

			if(tp != null && isDropAllowed(selectionPath, tp, state)){
				rend.setHighlight(tp.getLastPathComponent(), state);
			}
			tree.repaint();
			((DomTreeWalkerModel)tree.getModel()).expandAllNodes(tree);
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
		
		if (prev != null && prev.getNodeName().equals("transition"))
			return prev;
		else
			return null;

	}
	
	/**
	 * Order matters. The source path is recorded before any DOM change, missing transitions are
	 * created next, and the move follows. Then the undo edit is added and the trees are
	 * revalidated below the common ancestor.
	 */
	public static void moveNode(TreePath selectionPath, TreePath targetPath, HighlightState state, DomTreeRenderer rend){
		// get selected Node
		Node selectedNode = (Node) selectionPath.getLastPathComponent();

		// remember the position of the source node (for the undomanager)
		Vector<Boolean> sourceRoot = XMLUtils.getPathToRoot(selectedNode);
		
		// get target node and its parent
		Node targetNode = (Node) targetPath.getLastPathComponent();
		Node targetParent = targetNode.getParentNode();
        
        System.out.println("Sel: "+selectionPath);
    	System.out.println("TG: "+targetPath);
        
    	// set of Nodes that are affected by this event: the ancestor of Node A and Node B is the ancestor
    	// of all Selection and Target Tree Nodes from the first level below the CA
        Node commonAncestor = ((Node)selectionPath.getPathComponent(0));
    	// align the pathways from root to end (the panels)

    	// find out the grade of alignment
        int align = 0;
        // This counts the leading path components that both paths share. For selection [root,
        // body, page1, panel3] and target [root, body, page2], align becomes 2 and the common
        // ancestor is body.
        while(align < selectionPath.getPathCount() && 
        		align < targetPath.getPathCount() && 
        		selectionPath.getPathComponent(align).equals(targetPath.getPathComponent(align))) {
        	align++;
        }
        // Both paths come from the same tree and start at its root, so align is at least 1 here.
        commonAncestor = ((Node)selectionPath.getPathComponent(align-1));
        
        
    	Node transition = null;
    	Node transition2 = null;
    	
    	// A moved panel takes its transition, its preceding element sibling, along with it. A
    	// missing transition is created in place first, so the pair can move as a unit and the
    	// undo edit receives it.
    	if (selectedNode.getNodeName().equals("panel")) {
    		transition = getTransition(selectedNode);
    		if (transition == null) {
    			// there is no transition yet for this panel. Create one for this panel!
    			transition = EditorMain.image.doc.createElement("transition");
    			selectedNode.getParentNode().insertBefore(transition, selectedNode);
    		}
    	}
    	// The target panel gets a transition too, so a top drop lands before the target's
    	// transition rather than between the transition and its panel.
    	if (targetNode.getNodeName().equals("panel")) {
    		transition2 = getTransition(targetNode);
    		if (transition2 == null) {
    			transition2 = EditorMain.image.doc.createElement("transition");
    			targetNode.getParentNode().insertBefore(transition2, targetNode);
    		}
    	}
        
        // set selectedNode to the new target
		Vector<Boolean> targetRoot = null;
		
		// The source transition is inserted after the node, directly before it, so it ends up in
		// front of its panel again.
		if(state == HighlightState.top){
			// should we use a transition?
			if (transition2 != null) {
				// The path is taken before the insert, so it points at the node that will follow
				// the moved one.
				targetRoot = XMLUtils.getPathToRoot(transition2);
				targetParent.insertBefore(selectedNode, transition2);
				EditorMain.log.logp(Level.INFO, "TreeDragAndDrop", "moveNode", "inserted "+selectedNode.getLocalName()+" before "+transition2);
			} else {
				// no transition for us
		        targetRoot = XMLUtils.getPathToRoot(targetNode);
				targetParent.insertBefore(selectedNode, targetNode);
				EditorMain.log.logp(Level.INFO, "TreeDragAndDrop", "moveNode", "inserted "+selectedNode.getLocalName()+" before "+targetNode);
			}
			// insert the transition for the source Node
			if (transition != null) {
				targetParent.insertBefore(transition, selectedNode);
			}
		} else if(state == HighlightState.element){
			// If the target has children, the recorded path ends at its current last child plus
			// true. An empty target gives its own path plus false.
			Node last = targetNode.getLastChild();
			if(last == null) {
		        targetRoot = XMLUtils.getPathToRoot(targetNode);
		        targetRoot.add(false);
			} else {
		        targetRoot = XMLUtils.getPathToRoot(last);
		        targetRoot.add(true);
			}
	        // insert the transition for the source Node
			if (transition != null)
				targetNode.appendChild(transition);
			// Because the transition is appended first, it sits directly before the panel.
			targetNode.appendChild(selectedNode);
			EditorMain.log.logp(Level.INFO, "TreeDragAndDrop", "moveNode", "appended "+selectedNode.getLocalName()+" to "+targetNode);
		} else {
			// The next sibling may be a whitespace text node, and its path is what gets recorded.
			if(targetNode.getNextSibling() != null) {
				targetRoot = XMLUtils.getPathToRoot(targetNode.getNextSibling());
				targetParent.insertBefore(selectedNode, targetNode.getNextSibling());
					// insert the transition for the source Node
				if (transition != null)
					targetParent.insertBefore(transition, selectedNode);
				EditorMain.log.logp(Level.INFO, "TreeDragAndDrop", "moveNode", "inserted "+selectedNode.getLocalName()+" before "+targetNode.getNextSibling());
			} else {
				// Here the target has no next sibling, so it is the parent's last child.
				Node last = targetParent.getLastChild();
				if (last == null) {
			        targetRoot = XMLUtils.getPathToRoot(targetParent);
			        targetRoot.add(false);
				} else {
			        targetRoot = XMLUtils.getPathToRoot(last);
			        targetRoot.add(true);
				}
		        // insert the transition for the source Node
				if (transition != null)
					targetParent.appendChild(transition);
				targetParent.appendChild(selectedNode);
				EditorMain.log.logp(Level.INFO, "TreeDragAndDrop", "moveNode", "appended "+selectedNode.getLocalName()+" before "+targetParent);
			}
		}
		
		// transition is null for non-panel nodes.
		EditorMain.image.undoManager.addEdit(new MoveXML(sourceRoot, targetRoot, selectedNode, transition));
		
		rend.setHighlight(null, HighlightState.bottom);
        
		System.out.println("CA: "+commonAncestor);
		
		// Everything the move changed lies below the common ancestor, so only that subtree is
		// revalidated.
		EditorMain.frame.validateTrees(commonAncestor, true);
		EditorMain.image.restorePolys();
	}
	
	public void drop(DropTargetDropEvent dtde){
			/*
			 * remember the following:
			 * Drop target: where the selection will be put
			 * Selected node: the selection
			 */
			
			//get the renderer
			DomTreeRenderer rend = (DomTreeRenderer)tree.getCellRenderer();
			//get location of the drop
			Point dropLocation = dtde.getLocation();
			//where in the row does the location point to? 
			HighlightState state = null;
			
			TreePath selectionPath = tree.getSelectionPath();
			// The closest path is used, so a drop below the last row targets the nearest row.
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
			
			if(!isDropAllowed(selectionPath, targetPath, state)) {
				System.out.println("drop: reject");
				dtde.rejectDrop();
				dtde.dropComplete(false);	
				return;
			}
			dtde.acceptDrop(DnDConstants.ACTION_MOVE);
			moveNode(selectionPath, targetPath, state, rend);
			dtde.dropComplete(true);
	}


	/**
	 * While this is true, isDropAllowed accepts everything but a drop onto the dragged node or its
	 * descendants, and the rules below are never reached.
	 */
	boolean allowAll = true;
	/**
	 * When allowAll is false: a page on a panel or subpanel is rejected. Body is rejected. A
	 * non-page on a page's margin is rejected, but dropped onto a page it is accepted. A page on a
	 * page's margin is accepted. Any other non-page on a margin is accepted.
	 */
	private boolean isDropAllowed(TreePath sourcePath, TreePath targetPath, HighlightState state) {
		
		Object[] source = sourcePath.getPath();
		Object[] target = targetPath.getPath();
		
		// A node cannot move into itself or below itself.
		if (sourcePath.isDescendant(targetPath))
			return false;
		if (allowAll) return true;
		
		if (source.equals(target))
			return false;
		// page or panel dropped on a panel?
		if (((Node)target[target.length-1]).getNodeName().equals("panel") ||
					((Node)target[target.length-1]).getNodeName().equals("gl:subpanel")) {
			// yes.. only allow the drop if the the source is no page
			if (!((Node)source[source.length-1]).getNodeName().equals("gl:page"))
				return true;
			else
				return false;
		// dropped on the body, or a non-page element dropped on the margin of a page?
		} else if (((Node)target[target.length-1]).getNodeName().equals("body") || 
						(((Node)target[target.length-1]).getNodeName().equals("gl:page") && (!((Node)source[source.length-1]).getNodeName().equals("gl:page")) && (state != HighlightState.element))) {
			return false;
		// Element dropped on a page?
		} else if (((Node)target[target.length-1]).getNodeName().equals("gl:page") && (!((Node)source[source.length-1]).getNodeName().equals("gl:page")) && (state == HighlightState.element)) {
				return true;
		// page dropped on the margin?
		} else if (((Node)target[target.length-1]).getNodeName().equals("gl:page") && ((Node)source[source.length-1]).getNodeName().equals("gl:page") && ((state == HighlightState.top)||(state == HighlightState.bottom))) {
				return true;
		// anything but a page on the margin?
		} else
			if ((state != HighlightState.element) && (!((Node)source[source.length-1]).getNodeName().equals("gl:page"))) return true;
		return false;
	}
	
}
