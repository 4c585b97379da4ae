/*
 * Lists every level from EditorMain.levels, in that order, and keeps two states over them: one
 * active entry, drawn with a green background, and a set of selected indices. validateSelection
 * copies that set into the JList selection. Level node names map to list positions so callers can
 * query or change these states by name. Unless the list is built in simple mode, clicks edit both
 * states. run rebuilds the frame's top-right panel with the active level's editor panel for the
 * node given by setNode, so setNode must be called first.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Level;
import de.dalremex.gnml.Messages;
import de.dalremex.gnml.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LevelList extends JList<LevelList.ListEntry> implements Runnable{

	private ListEntry activeEntry;

	/**
	 * Kept separately from the JList's own selection model; changes here show only after
	 * validateSelection copies them over.
	 */
	private HashSet<Integer> selected;

	private Hashtable<String, Integer> nameToIndex;

	public HashSet<Integer> getSelected() {
		return selected;
	}

	public void addSelected(int i) {
		selected.add(i);
	}

	public void deselect(int i) {
		selected.remove(i);
	}

	public boolean isSelected(int i) {
		return selected.contains(i);
	}

	/**
	 * An unknown name maps to null, and this set of boxed ints reports false for null.
	 */
	public boolean isSelected(String nodeName) {
		return selected.contains(nameToIndex.get(nodeName));
	}

	public void validateSelection() {
		int[] indices = new int[selected.size()];
		int pos = 0;
		for (Integer i : selected) {
			indices[pos++] = i;
		}
		// The array follows the HashSet's order, which does not matter: {0, 2} selects rows 0 and
		// 2, and every row not in the set is deselected.
		setSelectedIndices(indices);
	}

	final DefaultListModel<ListEntry> dlm = new DefaultListModel<LevelList.ListEntry>();

	public void selectAll() {
		int size = dlm.getSize();

		for (int i = 0; i < size; i++) {
			selected.add(i);
		}
		validateSelection();
		repaint();

	}
	
	
	Node xmlNode;

	public boolean isActive(String nodeName) {
		System.out.println(nodeName);
		System.out.println(activeEntry.getValue().getNodeName());
		// ListEntry does not override equals, so this checks that the named entry is the very same
		// object as the active one.
		return activeEntry.equals(dlm.getElementAt(nameToIndex.get(nodeName)));
	}
	
	public Level getActiveLevel(){
		return activeEntry.getValue();
	}

	/**
	 * nodeName must be a known level name. The old entry is cleared before the new one is marked,
	 * so only one entry stays active.
	 */
	public void setActive(String nodeName) {
		int index = nameToIndex.get(nodeName);
		activeEntry.setActive(false);
		activeEntry = dlm.get(index);
		activeEntry.setActive(true);
		selected.add(index);
		validateSelection();
	}

	public LevelList(boolean simple) {
		super();
		init(simple);
	}

	public void init(boolean simple) {
		nameToIndex = new Hashtable<String, Integer>();
		selected = new HashSet<Integer>();
		int i = 0;

		for (Level l : EditorMain.levels) {
			ListEntry e = new ListEntry(l);
			nameToIndex.put(l.getNodeName(), i);
			// The first level starts active, so activeEntry is set whenever EditorMain.levels is
			// non-empty.
			if (i == 0) {
				e.setActive(true);
				activeEntry = e;
			}
			dlm.addElement(e);
			i++;
		}

		setModel(dlm);
		setCellRenderer(new ListEntryCellRenderer<ListEntry>());

		// Simple lists keep JList's default selection mode and get no click handling.
		if (!simple) {
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					LevelList list = (LevelList) evt.getSource();

					// Get index of the clicked item and its entry
					int index = list.locationToIndex(evt.getPoint());
					ListEntry item = dlm.getElementAt(index);
					// A double click moves the active mark to the clicked entry and adds that
					// entry to the selection.
					if (evt.getClickCount() == 2) {
						activeEntry.setActive(false);
						item.setActive(true);
						activeEntry = item;
						list.addSelected(index);
						list.repaint();
					} else {
						if (list.isSelected(index)) {
							// A selected active entry stays selected and any other selected entry
							// is deselected, so single clicks toggle every entry except the active
							// one.
							if (item.isActive) {
								list.addSelected(index);
							} else {
								list.deselect(index);
							}
						} else {
							list.addSelected(index);
						}
						EditorMain.image.repaint();
					}
					// Runs after either branch and overwrites the selection JList made for this
					// click with the set above.
					list.validateSelection();

				}
			});
		}
	}

	public LevelList() {
		super();
		init(false);
	}

	public class ListEntry {
		private Level value;

		private boolean isActive = false;

		public boolean isActive() {
			return isActive;
		}

		public void setActive(boolean isActive) {
			this.isActive = isActive;
		}

		public ListEntry(Level value) {
			this.value = value;
		}

		public Level getValue() {
			return value;
		}

		public ImageIcon getIcon() {
			return (Utils.getIconFor(value.getLevelName(), 22));
		}

		public String toString() {
			return Messages.getString(value.getLevelName());

		}
	}

	class ListEntryCellRenderer<V> extends JLabel implements ListCellRenderer<V> {
		private JLabel label;

		public ListEntryCellRenderer() {
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			ListEntry entry = (ListEntry) value;
			setText(value.toString());
			setIcon(entry.getIcon());
			// The active colour takes precedence over selection colouring.
			if (entry.isActive) {
				setBackground(new Color(0, 128, 0));
				setForeground(list.getSelectionForeground());
			} else if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			// JLabel is not opaque by default, so without this the background colour would not be
			// painted.
			setOpaque(true);
			
			return this;
		}
	}

	public void setNode(Node x) {
		xmlNode = x;
	}

	@Override
	public void run() {
		// The old panel is removed first so that rightTop holds only the newly built one.
		EditorMain.frame.rightTop.removeAll();
		EditorMain.frame.rightTop.revalidate();
		JPanel p = new JPanel(new FlowLayout());
		JPanel panel = null;
		Class cl = getActiveLevel().getPanelClass();
		try {
			Constructor<?> ctor;
			// The panel class needs a public constructor taking an Element; xmlNode from setNode
			// is passed as that argument.
			ctor = cl.getConstructor(Element.class);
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
}
