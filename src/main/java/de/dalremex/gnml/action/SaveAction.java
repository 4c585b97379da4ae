package de.dalremex.gnml.action;

import de.dalremex.gnml.EditorMain;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Writes the open document to the file it was saved to last, or to one the user picks.
 */
public class SaveAction implements ActionListener {

	boolean saveAs;

	public SaveAction(boolean saveAs) {
		this.saveAs = saveAs;
	}

	public void actionPerformed(ActionEvent ae) {
		if (EditorMain.image == null || EditorMain.image.doc == null) {
			return;
		}
		if (saveAs || EditorMain.image.outputFile == null) {
			FileDialog fd = new FileDialog(EditorMain.frame, "Save", FileDialog.SAVE);
			fd.setVisible(true);
			String name = fd.getFile();
			fd.dispose();
			if (name == null) {
				return;
			}
			if (!name.toLowerCase().endsWith("xml")) {
				name += ".xml";
			}
			EditorMain.image.outputFile = new File(fd.getDirectory(), name);
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// Not indented: the document keeps the whitespace it was read with. With the declaration
			// written the same for a new and an opened document, saving an opened file again gives
			// the same bytes.
			transformer.setOutputProperty(OutputKeys.STANDALONE, "no");
			transformer.transform(new DOMSource(EditorMain.image.doc), new StreamResult(EditorMain.image.outputFile));
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}
}
