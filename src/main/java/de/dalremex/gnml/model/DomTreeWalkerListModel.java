/*
 * Presents a DOM subtree as a flat Swing list in document order by walking it with a TreeWalker.
 * The list is built lazily on the first getSize, getElementAt or indexOf call. Each visited node
 * gets a "content" user-data string, indented by three spaces per level below the root. revalidate
 * rebuilds the whole list, while refresh rebuilds only the rows of the enclosing gl:page element;
 * both notify listeners with a null event.
 */
package de.dalremex.gnml.model;

import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public class DomTreeWalkerListModel implements ListModel {
	/**
	 * traverse moves this walker's current node, so createData and refresh each set its position
	 * before walking.
	 */
	TreeWalker walker=null;

	/**
	 * Constructor for a TreeWalkerList Model
	 * @param walker
	 */
	public DomTreeWalkerListModel(TreeWalker walker) {

		this.walker = walker;
	}

public DomTreeWalkerListModel(Document document) {
		DocumentTraversal dt = (DocumentTraversal) document;
		// SHOW_ALL with no filter visits every node type, but only text and element nodes get
		// non-empty display text.
		this.walker = dt.createTreeWalker(document, NodeFilter.SHOW_ALL, null,
				false);
	}

	public DomTreeWalkerListModel(Element e) {
		DocumentTraversal dt = (DocumentTraversal) e.getOwnerDocument();
		this.walker = dt.createTreeWalker(e, NodeFilter.SHOW_ALL, null, false);
	}
	
	Vector<Node> data=null;
    int no =0;
	/**
	 * Adds the current node, then recurses into each child. Each recursive call ends back on its
	 * child, so nextSibling continues from there, and the final setCurrentNode returns the
	 * caller's position. Indents are "" for the root, three spaces for its children and six for
	 * grandchildren.
	 */
	private void traverse(final TreeWalker walker,Vector<Node> d,String indent) {
		Node parent = walker.getCurrentNode();
	     setUserData(parent,indent);
	     d.add(parent);
	    
		for (Node n = walker.firstChild(); n != null;n = walker.nextSibling()){
			traverse(walker,d,"   "+indent);
			
			
		}
		walker.setCurrentNode(parent);
	}

    public void revalidate() {
       createData();
	    
    }

    /**
     * For an element a with attribute x="1" at depth one, this stores "   <a x=\"1\">". Nodes of
     * any other type store an empty string with no indent.
     */
    private void setUserData(Node node,String indent) {
	    String text = "";
	    if(node.getNodeType()==Node.TEXT_NODE)
	     text = indent + node.getTextContent();
	    if(node.getNodeType()==Node.ELEMENT_NODE){
	    	 text = indent + "<" + node.getNodeName();
	    	 NamedNodeMap atts = node.getAttributes();
	    	 for(int i =0 ;i<atts.getLength();i++){
	    		 Node att = atts.item(i);
	    		 text+= " "+att.getNodeName()+"=";
	    		 text+="\""+att.getTextContent()+"\"";
	    	 }
	    	 text+=">";
	    	 
	     
	    }
	    
	     node.setUserData("content", text, null);
    }

    /**
     * The walk starts at the walker's root, so the full subtree is rebuilt wherever refresh last
     * left the walker.
     */
    private void createData(){
    	data =new Vector<Node>();
		walker
				.setCurrentNode(walker.getRoot());
		   traverse(walker,data,"");
		   for(ListDataListener l:listeners){
			   
			   l.contentsChanged(null);
		   }
    }
	
	/**
     * Rebuilds the entries of the "gl:page" element containing the given node,
     * or the whole list if no such page is found.
     * @param n
     */
    public void refresh(Node n) {
       System.out.println("Refresh"+n);
       Node myNode = n;
       int index = data.indexOf(myNode);
       System.out.println(index);
       System.out.println((myNode!=null));
       // n must not be null, because its name is read here.
       System.out.println(!myNode.getNodeName().equals("gl:page"));
      // Climbs parents until a gl:page is reached; with no such ancestor the climb passes the
      // document and ends at null.
      while(myNode!=null && !myNode.getNodeName().equals("gl:page")){
    	  System.out.println(myNode);
          myNode = myNode.getParentNode();
          index = data.indexOf(myNode);
      }
      System.out.println("refreshParent"+myNode);
      index = data.indexOf(myNode);
      // A page in the first row or missing from the list (index 0 or -1), or no page found, falls
      // back to a full rebuild.
      if(index>0 && myNode!=null){
    	  Vector<Node> temp = new Vector<Node>();
    	  walker.setCurrentNode(myNode);
    	  // The page keeps the indent it had, which is the start of its display text up to "<".
    	  String indent = (String) myNode.getUserData("content");
    	  // For content "      <gl:page>", the indent is six spaces, so the rebuilt rows keep
    	  // their depth.
    	  traverse(walker, temp, indent.substring(0, indent.indexOf('<')));
    	  data.remove(index);
    	  // Removes the old page row and every following row up to the next gl:page row or the
    	  // list end, treating them as the page's descendants.
    	  while(index<data.size() &&!data.get(index).getNodeName().equals("gl:page"))
    		  data.remove(index);
    	  // The fresh rows go in at the page's old position, leaving the rows before and after it
    	  // untouched.
    	  data.addAll(index, temp);
    	  for(ListDataListener l:listeners){
    		  l.contentsChanged(null);
    	  }
      }else
    	  createData();
    }

	Vector<ListDataListener> listeners = new Vector<ListDataListener>();
	/**
	 * Builds the list on first use and returns -1 for a node that is not listed.
	 */
	public int indexOf(Node n){
		if(data==null)
			createData();
		return data.indexOf(n);
	}
	
    /* (non-Javadoc)
     * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
     */
    public void addListDataListener(ListDataListener l) {
 	listeners.add(l);
    }

 
   /* (non-Javadoc)
     * @see javax.swing.ListModel#getElementAt(int)
     */
    public Object getElementAt(int index) {
    
    	if(data==null)
    		createData();
    	// An index past the end returns null instead of throwing, but a negative index still
    	// throws from Vector.get.
    	if(index>=data.size())
    		return null;
    	return data.get(index);
    }

	

	

    /* (non-Javadoc)
     * @see javax.swing.ListModel#getSize()
     */
    public int getSize() {
        if(data==null)
        	createData();
    	return data.size();
    }

	/* (non-Javadoc)
     * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
     */
    public void removeListDataListener(ListDataListener l) {
    	listeners.remove(l);
    }

 
}
