/*
 * Shows and edits the storyWorlds element of EditorMain.image.doc as a tree, creating that element
 * first if it is missing. A filtered DOM TreeWalker feeds a DomTreeWalkerModel, so the tree reads
 * the shared document directly. A right-click menu adds, renames or deletes nodes, and two buttons
 * merge the selected nodes or import storyWorld entries from another file. After each change the
 * model is told that the storyWorlds element changed and all nodes are expanded again.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.model.DomTreeWalkerModel;
import de.dalremex.gnml.model.StoryWorldDragAndDrop;
import de.dalremex.gnml.model.StoryWorldsRenderer;
import de.dalremex.gnml.xml.XMLUtils;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public class StoryWorldsPanel extends JPanel {

	/**
	 * Root of the displayed tree and the target of imports; set once in the constructor.
	 */
	Element storyWorlds;
	
	/**
	 * Scans every element with the given tag name in the shared document and returns true at the
	 * first one whose storyWorld attribute equals id.
	 */
	private boolean inUse(String id, String tagName){
		NodeList nl = EditorMain.image.doc.getElementsByTagName(tagName);

		for (int i=0; i <nl.getLength(); i++){
			Node panel = nl.item(i);
			if (panel.getNodeType()==Node.ELEMENT_NODE){
				String id2 = ((Element)panel).getAttribute("storyWorld"); //$NON-NLS-1$
				if (id2.equals(id))
					return true;
			}
		}
		return false;
	}
	
	private void traverseTree(TreeModel tm)
	{
		
		Object root = tm.getRoot();
		
		System.out.println(root);
		
		tm.getChildCount(root); 
	}
	
	/**
	 * Rewrites the storyWorld attribute from oldName to newName on every element of el's owner
	 * document; el only selects the document. The cast holds because getElementsByTagName("*")
	 * yields only elements, in document order.
	 */
	public void replaceID(Element el, String oldName, String newName)
	{
			Document doc = el.getOwnerDocument();
			NodeList nl = doc.getElementsByTagName("*"); //$NON-NLS-1$
			
			for (int i=0; i< nl.getLength();i++)
			{
				Element node = (Element) nl.item(i);
				if (node.getAttribute("storyWorld").equals(oldName)) //$NON-NLS-1$
					node.setAttribute("storyWorld", newName); //$NON-NLS-1$
			
				
			}
	}
	
	public StoryWorldsPanel()
	{
		// Requires a DOM implementation with the traversal module and a non-null document, which
		// SettingsPanel checks before creating this panel.
		DocumentTraversal traversal = (DocumentTraversal) EditorMain.image.doc;

		// In a TreeWalker, FILTER_REJECT skips a node's whole subtree. Text nodes and any element
		// other than storyWorlds or storyWorld are therefore hidden together with everything
		// beneath them. Other node types that whatToShow admits are accepted.
		NodeFilter filter = new NodeFilter() {
		  public short acceptNode(Node n) {
			  
			  if (n.getNodeType()==Node.TEXT_NODE)
				  return NodeFilter.FILTER_REJECT;
			  else if (n.getNodeType()==Node.ELEMENT_NODE)
			  {
				  if (!n.getNodeName().equals("storyWorlds") && !n.getNodeName().equals("storyWorld")) //$NON-NLS-1$ //$NON-NLS-2$
					  return NodeFilter.FILTER_REJECT;
				  
				  return NodeFilter.FILTER_ACCEPT;
			  }

			  return NodeFilter.FILTER_ACCEPT;
		  }
		};

		// Bit mask passed to createTreeWalker; only node types whose bit is set ever reach the
		// filter.
		int whatToShow = 0xFFFFFF7F;

		// Only the first storyWorlds element in the document is used.
		storyWorlds = (Element) EditorMain.image.doc.getElementsByTagName("storyWorlds").item(0); //$NON-NLS-1$

		if (storyWorlds == null)
		{
			// The new element becomes the first child of the first body element; with an empty
			// body, insertBefore with a null reference appends it. A body element must exist.
			storyWorlds = EditorMain.image.doc.createElement("storyWorlds"); //$NON-NLS-1$
			EditorMain.image.doc.getElementsByTagName("body") //$NON-NLS-1$
					.item(0).insertBefore(storyWorlds, EditorMain.image.doc.getElementsByTagName("body").item(0).getFirstChild()); //$NON-NLS-1$
		}
		
		// The walker is rooted at storyWorlds and does not expand entity references.
		TreeWalker walker = traversal.createTreeWalker(storyWorlds, whatToShow,
		  filter, false);

		// Build a tree that uses this model
		JTree tree = new JTree(new DomTreeWalkerModel(walker));
		StoryWorldsRenderer rend = new StoryWorldsRenderer(tree);    
		tree.setCellRenderer(rend);
	
		((DomTreeWalkerModel) tree.getModel()).expandAllNodes(tree);
		
		traverseTree(tree.getModel());

		// Several unrelated nodes may be selected at once; this is what the merge button works on.
		// Drops are handled by StoryWorldDragAndDrop as move operations.
		tree.setDragEnabled(true);
	    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);


	      tree.setDropMode(DropMode.USE_SELECTION);
	      tree.setDropTarget(new DropTarget(tree,
	            DnDConstants.ACTION_MOVE, new StoryWorldDragAndDrop(tree)));

	      // Only mouseClicked acts. Each right click builds a fresh popup whose three listeners
	      // capture the node nearest the pointer.
	      tree.addMouseListener(new MouseListener(){

				@Override
				public void mouseClicked(MouseEvent e) {
					if (SwingUtilities.isRightMouseButton(e))
					{						        
						JPopupMenu popupMenu = new JPopupMenu();
						JMenuItem plus = new JMenuItem(Messages.getString("Add")); //$NON-NLS-1$
						JMenuItem change = new JMenuItem(Messages.getString("Change")); //$NON-NLS-1$
						JMenuItem minus = new JMenuItem(Messages.getString("Delete")); //$NON-NLS-1$
						
						popupMenu.add(plus);
						popupMenu.add(change);

						popupMenu.add(minus);
						
				       // The closest row is chosen even when the click falls below the last row,
				       // and it is selected so the user sees which node the menu targets.
				       int row = tree.getClosestRowForLocation(e.getX(),
		                       e.getY());
				       tree.setSelectionRow(row);

				       final Element n =(Element) (tree
				                    .getClosestPathForLocation(e.getX(), e.getY())).getLastPathComponent(); 
						
				       plus.addActionListener(	new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent ae) {

							// The new storyWorld gets the name "new node" and a fresh xml:id
							// registered as an ID attribute. It is appended as the last child of
							// the clicked node, which may be the storyWorlds root.
							Element storyWorld = n.getOwnerDocument().createElement("storyWorld"); //$NON-NLS-1$
							storyWorld.setAttribute("name", "new node"); //$NON-NLS-1$ //$NON-NLS-2$
							storyWorld.setAttribute("xml:id", XMLUtils.getID()); //$NON-NLS-1$
							storyWorld.setIdAttribute("xml:id", true); //$NON-NLS-1$

							n.appendChild(storyWorld);
							
							((DomTreeWalkerModel) tree.getModel()).changedNode(
									n.getOwnerDocument()
											.getElementsByTagName("storyWorlds").item(0)); //$NON-NLS-1$
							
							((DomTreeWalkerModel) tree.getModel()).expandAllNodes(tree);

						}
				     
				     });
				       
				       change.addActionListener(	new ActionListener() {

						// The model is refreshed even when the dialog was cancelled.
						@Override
						public void actionPerformed(ActionEvent ae) {
							
							String name = JOptionPane.showInputDialog("Change value: ", n.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$
							// a cancelled dialog leaves the name unchanged
							if (name != null)
								n.setAttribute("name", name); //$NON-NLS-1$
							((DomTreeWalkerModel) tree.getModel()).changedNode(
									n.getOwnerDocument()
											.getElementsByTagName("storyWorlds").item(0)); //$NON-NLS-1$
							((DomTreeWalkerModel) tree.getModel()).expandAllNodes(tree);							
						}
				     
				     });
				      
				
				       minus.addActionListener(new ActionListener(){

						@Override
						public void actionPerformed(ActionEvent ae) {

							// Removing n removes its whole subtree, so the ids of n and of every
							// storyWorld below it are checked.
							Vector <String> ids = new Vector<String>();
							
							ids.add(n.getAttribute("xml:id")); //$NON-NLS-1$
							
							// get all ids that are used
							NodeList children = n.getElementsByTagName("storyWorld"); //$NON-NLS-1$
							
							for (int i=0; i < children.getLength();i++)
								ids.add(((Element)children.item(i)).getAttribute("xml:id")); //$NON-NLS-1$
							
							
							// are one of the IDs in use?
						    for (String id: ids)
						    {
						    	// One reference from a panel, gl:subpanel or gl:page element
						    	// aborts the delete with an error dialog before anything is
						    	// removed.
						    	if (inUse(id,"panel")) //$NON-NLS-1$
						    	{
									JOptionPane.showMessageDialog(EditorMain.frame, Messages.getString("CannotDeleteStoryWorld"), Messages.getString("CannotDelete"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
									return;
						    	}
						    	if (inUse(id,"gl:subpanel")) //$NON-NLS-1$
						    	{
									JOptionPane.showMessageDialog(EditorMain.frame, Messages.getString("CannotDeleteStoryWorld"), Messages.getString("CannotDelete"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
									return;
						    	}
						    	if (inUse(id,"gl:page")) //$NON-NLS-1$
						    	{
									JOptionPane.showMessageDialog(EditorMain.frame, Messages.getString("CannotDeleteStoryWorld"), Messages.getString("CannotDelete"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
									return;
						    	}
						    
						    }
							
							// After removal n is detached but still owned by the document, so
							// getOwnerDocument can still locate the storyWorlds element for the
							// refresh.
							n.getParentNode().removeChild(n);
							((DomTreeWalkerModel) tree.getModel()).changedNode(
									n.getOwnerDocument()
											.getElementsByTagName("storyWorlds").item(0)); //$NON-NLS-1$
							((DomTreeWalkerModel) tree.getModel()).expandAllNodes(tree);

						}
				       	 
				       });
				       				       

						popupMenu.show(e.getComponent(), e.getX(), e.getY());
				   
					}
				}

				@Override
				public void mousePressed(MouseEvent e) {
				}

				@Override
				public void mouseReleased(MouseEvent e) {
				}

				@Override
				public void mouseEntered(MouseEvent e) {
				}

				@Override
				public void mouseExited(MouseEvent e) {
				}
	    	  
	      });
	      
	      JPanel buttonPanel = new JPanel();
	      buttonPanel.setLayout(new GridLayout(1,2));
	      
	      JButton merge = new JButton(Messages.getString("Merge")); //$NON-NLS-1$
	      
	      JButton imp = new JButton("Import"); //$NON-NLS-1$
	      
	      // Folds every selected node into the first path returned by getSelectionPaths. For paths
	      // A (xml:id a1) then B (xml:id b2), each storyWorld="b2" in the document becomes "a1"
	      // and B is then removed through XMLUtils.removeXML.
	      merge.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					TreePath [] tp = tree.getSelectionPaths();
					Element oldElement =null; 
					// Nothing selected, nothing to merge.
					if (tp == null)
						return;
					
					for (TreePath path: tp)
					{
						if (oldElement == null)
							oldElement = (Element) path.getLastPathComponent();
						else
						{
							Element newElement = (Element) path.getLastPathComponent();
							
							String oldID = oldElement.getAttribute("xml:id"); //$NON-NLS-1$
							String newID = newElement.getAttribute("xml:id"); //$NON-NLS-1$
							
							// replace all IDs in the document; a node without xml:id has no references
							if (!newID.isEmpty())
								replaceID(oldElement, newID, oldID);
							
							XMLUtils.removeXML(newElement.getParentNode(), newElement, true, false);
							
							
						}
					}
					
					((DomTreeWalkerModel) tree.getModel()).changedNode(
							storyWorlds.getOwnerDocument()
									.getElementsByTagName("storyWorlds").item(0)); //$NON-NLS-1$
					((DomTreeWalkerModel) tree.getModel()).expandAllNodes(tree);
				}
	    	  
	      });
	      
	      // Asks for a file and parses it with external entities disabled. It then deep-imports
	      // every child node of that file's first storyWorlds element, whitespace text included,
	      // into this panel's storyWorlds element.
	      imp.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					FileDialog fd = new FileDialog (EditorMain.frame, "Open", FileDialog.LOAD);	 //$NON-NLS-1$
					fd.setVisible (true);
					// getFile returns null when the dialog is cancelled.
					if (fd.getFile() == null)
						return;
					String openFilename = fd.getDirectory()+File.separator+fd.getFile();

		 	        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			        DocumentBuilder dBuilder;
					try {
						// do not resolve external entities of the imported file
						dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
						dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
						dbFactory.setExpandEntityReferences(false);
						dBuilder = dbFactory.newDocumentBuilder();
						Document doc = dBuilder.parse(openFilename);
						Element sw= (Element) doc.getElementsByTagName("storyWorlds").item(0); //$NON-NLS-1$
						
						NodeList children = sw.getChildNodes();
						
						for (int i=0; i< children.getLength(); i++)
						{
							// importNode copies the node and leaves the source document untouched,
							// so the loop can index the other file's child list without it
							// shrinking.
							Node newChild = children.item(i);
							// import node
							newChild =	EditorMain.image.doc.importNode(newChild, true);
							storyWorlds.appendChild(newChild);
						}
					    
						
					} catch (Exception ex) {
						// A parse failure, or a file without a storyWorlds element, ends here and is
						// shown; the tree is refreshed either way.
						ex.printStackTrace();
						JOptionPane.showMessageDialog(EditorMain.frame, ex.toString(), "Import", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
					}
				    
					((DomTreeWalkerModel) tree.getModel()).changedNode(
							storyWorlds.getOwnerDocument()
									.getElementsByTagName("storyWorlds").item(0)); //$NON-NLS-1$
					((DomTreeWalkerModel) tree.getModel()).expandAllNodes(tree);
					
				}
	    	  
	      });
	      
	      // The tree fills the center, and the merge and import buttons share one row at the
	      // bottom.
	      setLayout(new BorderLayout());
	      add(new JScrollPane(tree),BorderLayout.CENTER);
	      
	      buttonPanel.add(merge);
	      buttonPanel.add(imp);
	      add(buttonPanel,BorderLayout.SOUTH);
	      
	      
	}

	
	
	
}
