/*
 * Shows an element's descendant elements as an editable two-column table of tag name and text
 * content, with one blank row at the end for adding a child. Rows come from
 * getElementsByTagName("*"), so they cover every depth in document order and are queried afresh on
 * each call. Each edit changes the DOM directly, then refreshes the whole table and revalidates
 * the main frame's trees.
 */
package de.dalremex.gnml.forms;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;

import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXTable;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NodeTable extends JXTable {

	/**
	 * The header labels are looked up once, when the class loads.
	 */
	private static String[] columns = new String[] { Messages.getString("Name"), Messages.getString("Value") };

	private Element node;

	public NodeTable(Element n) {
		super(new NodeTableModel(n));
		node = n;
	}

	private static class NodeTableModel extends AbstractTableModel {

		Element node;

		public NodeTableModel(Element n) {
			node = n;
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int column) {
			return columns[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Names are editable in every row, including the blank one; values are editable only
			// in existing rows.
			if (columnIndex == 0 || rowIndex < node.getElementsByTagName("*").getLength())
				return true;
			else
				return false;
		}

		@Override
		public int getRowCount() {
			// For <a><b><c/></b></a>, the rows are b, c and the blank row, three in all.
			return node.getElementsByTagName("*").getLength() + 1;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Object result = null;
			if (rowIndex == node.getElementsByTagName("*").getLength()) {
				return "";
			}
			switch (columnIndex) {
			case 0:
				result = node.getElementsByTagName("*").item(rowIndex).getNodeName();
				break;
			default:
				result = node.getElementsByTagName("*").item(rowIndex).getTextContent();
			}

			return result;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			System.out.println(aValue + "::" + rowIndex + "::" + columnIndex);
			if (rowIndex < node.getElementsByTagName("*").getLength()) {
				switch (columnIndex) {
				case 0:
					// Renames with a null namespace. A name that is no XML name, an empty one
					// included, changes nothing.
					try {
						node.getOwnerDocument().renameNode(node.getElementsByTagName("*").item(rowIndex), null,
								aValue + "");
					} catch (DOMException e) {
					}
					break;
				default:

					// setTextContent replaces all children of that element with one text node, so
					// nested elements listed in later rows disappear.
					node.getElementsByTagName("*").item(rowIndex).setTextContent(aValue + "");
					break;
				}
			} else {
				switch (columnIndex) {
				case 0:
					try {
						// A name typed into the blank row creates a direct child of the table's
						// element; an invalid name throws a DOMException and nothing is added.
						Node newNode = node.getOwnerDocument().createElement(aValue + "");
						node.appendChild(newNode);
					} catch (DOMException e) {
					}
					break;
				default:
					break;
				}
				System.out.println("Unexpected editing!");
			}
			fireTableDataChanged();
			EditorMain.frame.validateTrees(node, true);
		}

	}

}
