/*
 * Each constructor adds its tree or list to static registries shared by every instance, and a
 * selection in any registered component pushes the selected DOM node into all of them through
 * selectNode. Trees find the node's path through their DomTreeWalkerModel and scroll it into view,
 * while lists select the node as a value. A list selection also highlights the node in the editor
 * image.
 */
package de.dalremex.gnml.model;

import de.dalremex.gnml.EditorMain;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;

/**
 * This listener keeps the selection of all registered trees and lists synchronized.
 */
public class StoryWorldSelectionListener implements TreeSelectionListener, ListSelectionListener {
	public static Vector<JTree> trees = new Vector<JTree>();
	public static Vector<JList> lists = new Vector<JList>();
	
	public StoryWorldSelectionListener(JTree t) {
        trees.add(t);
	}
	
	public StoryWorldSelectionListener(JList t) {
        lists.add(t);
	}
	
	/**
	 * Every registered component, the one that fired the event included, is set to the node, so
	 * each tree's model must be a DomTreeWalkerModel.
	 */
	public static void selectNode(Node node) {
		for (JTree t : trees) {
			DomTreeWalkerModel model = (DomTreeWalkerModel) t.getModel();
			TreePath modelPath = model.getPath(node);
	        t.setSelectionPath(modelPath);
	        t.scrollPathToVisible(modelPath);
		}	
		for (JList t : lists) {
			t.setSelectedValue(node, true);;
		}	
	}
	
    @Override
	public void valueChanged(TreeSelectionEvent e) {
    	TreePath tp = e.getPath();
    	
		// get selected TreeNode
        Node selectedNode = (Node) tp.getLastPathComponent();
        
        // A path that left the selection is no selection.
        if (selectedNode != null && e.isAddedPath()) 
        	selectNode(selectedNode);
    }

	@Override
	public void valueChanged(ListSelectionEvent e) {
		
		JList source = (JList)e.getSource();
		
		
		// getSelectedValue gives the first selected value, or null when the selection was cleared;
		// that case changes nothing.
		Node selectedNode = (Node) source.getSelectedValue();
        
        if (selectedNode != null) {
        	selectNode(selectedNode);
        	
    		// highlight the node in the image
    		EditorMain.image.selectNode(selectedNode);
        }
	}
}
