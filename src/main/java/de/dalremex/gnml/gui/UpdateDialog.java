/*
 * Builds a modal dialog that lists every version element of the given XML document and lets the
 * user pick one to update to. Each version becomes an HTML combo entry, styled grey for minor
 * versions and bold otherwise. Its first url and its description, turned into a bulleted HTML
 * list, go into parallel vectors at the same index. Changing the selection swaps the description
 * label's text. Update passes the selected URL to EditorMain.update and hides the dialog, while
 * Cancel only hides it.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateDialog extends JDialog{

	private static final long serialVersionUID = 5273592333158869598L;
	
	public UpdateDialog(Document doc){
		// The title always carries the literal 0.6, the same name that decides below which entry
		// starts selected.
		setTitle(Messages.getString("ShowAllVersions")+"(Version: "+"0.6"+")");
		setLocationRelativeTo(null);
		NodeList vList = doc.getElementsByTagName("version");
		Vector<String> versions = new Vector<String>();
		final Vector<String> URLS = new Vector<String>();
		final Vector<String> desc = new Vector<String>();
		// Stays 0 when no version is named 0.6, so the first entry is then preselected.
		int index = 0;
		final JLabel center = new JLabel("");
		// versions, URLS and desc each gain one entry per version element, in document order, so a
		// single index addresses all three.
		for (int i=0;i<vList.getLength();i++){
			String name = "<html><body>";
			Element v = (Element)vList.item(i);
			if (v.getAttribute("type").equals("minor"))
				name += "<div style=\"color:#999999\">(minor version) ";
			else
				name += "<div style=\"font-weight:bold\">";
			name += v.getAttribute("name")+"</div></body></html>";
			versions.add(name);
			NodeList children = v.getElementsByTagName("url");
			// Only the first url child of the version is kept.
			URLS.add(children.item(0).getTextContent());
			children = v.getElementsByTagName("description");
			String dText = "";
			for (int j=0;j<children.getLength();j++){
				Element d = (Element) children.item(j);
				// The description in the current language wins; an "en" one is taken only while
				// none has been found.
				if (d.getAttribute("lang").equals(Messages.lang) || (dText.isEmpty() && d.getAttribute("lang").equals("en"))){
					dText = d.getTextContent();
				}
			}
			// Each newline-separated line becomes one bullet; StringTokenizer drops empty tokens,
			// so "a\n\nb" yields two bullets and an empty description yields an empty list.
			StringTokenizer st = new StringTokenizer(dText, "\n");
			dText = "<html><body style=\"width:540px\"><ul>";
			while (st.hasMoreTokens()){
				dText += "<li>" + st.nextToken()+"</li>";
			}
			desc.add(dText+"</ul></body></html>");
			// desc.get(i) is this version's just-added description, because desc grew by exactly
			// one entry per iteration.
			if (v.getAttribute("name").equals("0.6")){
				 index = i;
				 center.setText(desc.get(i));
			}
		}
		final JComboBox<String> versionCombo = new JComboBox<String>(versions);
		// Selecting before the listener is attached fires no handler, which is why the label text
		// was set directly inside the loop.
		versionCombo.setSelectedIndex(index);
		
		// The scroll pane below shows 600x480 of the label, whose text wraps at a fixed width
		// and whose height grows with it. Only vertical scrolling is possible because the
		// horizontal bar is disabled.
		Dimension dim = new Dimension(600, 480);
	    center.setMinimumSize(dim);
	    center.setMaximumSize(dim);
		
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton update = new JButton("Update!");
		JButton cancel = new JButton(Messages.getString("Cancel"));
		buttons.add(cancel);
		buttons.add(update);
		cancel.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		
		});
		
		update.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// The combo index matches URLS because both were filled in the same order.
				int index = versionCombo.getSelectedIndex();
				EditorMain.update(URLS.get(index));
				setVisible(false);
			}
			
		});
		
		versionCombo.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
		        JComboBox cb = (JComboBox)e.getSource();
		        int index = cb.getSelectedIndex();
		        center.setText(desc.get(index));
		    }
		});
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(versionCombo, BorderLayout.NORTH);
		JScrollPane jsp = new JScrollPane(center);
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setPreferredSize(dim);
		getContentPane().add(jsp, BorderLayout.CENTER);
		getContentPane().add(buttons,BorderLayout.SOUTH);
		// pack sizes the dialog from the scroll pane's 600x480 preferred size plus the combo and
		// the button row.
		pack();
		setModal(true);
		// The dialog is modal, so this call blocks the constructor's caller until Update or Cancel
		// hides it.
		setVisible(true);
	}
}
