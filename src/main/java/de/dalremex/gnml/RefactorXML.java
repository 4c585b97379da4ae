/*
 * Reads comic annotation XML files and finds each page's image name in a fileName element under
 * page, falling back to gl:page. main points xmlFolder at each listed title folder and calls
 * runAll, which passes every XML file to checkDimensions; printCounts, readCSV and run are
 * separate entry points that each parse on their own. run checks the image's MD5 against the XML's
 * binaryObject, then renames image and XML to the scheme newName builds from oldPrefix and
 * newPrefix.
 */
package de.dalremex.gnml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RefactorXML {

	/**
	 * Title folder names that main joins to the corpus root unchanged, so each must match a
	 * directory name exactly.
	 */
	String[] gns = { "RASL", "Richard_Starks_Parker_Slayground", "Richard_Starks_Parker_The_Score", "Shortcomings", "Signal_to_Noise",
			"Sin_City_The_Hard_Goodbye", "Skim", "Stitches_A_Memoir", "Swallow_Me_Whole", "Tantrum", "The_Ballad_of_Doctor_Richardson",
			"The_Book_of_Genesis", "The_Books_of_Magic",
			"The_Borden_Tragedy_A_Memoir_of_the_Infamous_Double_Murder_at_Fall_River_Mass_1892_A_Treasury_of_Victorian_Murder",
			"The_Boulevard_of_Broken_Dreams", "The_Complete_Essex_County", "The_Cowboy_Wally_Show", "The_Diary_of_a_Teenage_Girl",
			"The_Dreamer", "The_Jew_of_New_York", "The_Metamorphosis", "The_Motherless_Oven", "The_Photographer", "The_Property",
			"The_Rocketeer", "The_Tragical_Comedy_or_Comical_Tragedy_of_Mr_Punch", "Too_Cool_To_Be_Forgotten", 
			"Top_10_The_Forty-Niners", "Tricked", "Unterzakhn", "Why_I_Hate_Saturn" };

	/**
	 * Must end with a separator, since file names are appended to it directly.
	 */
	String xmlFolder = "/Volumes/HybrideNarrativitaet/ComicsCorpusSelection/Pedro_and_Me_Friendship_Loss_and_What_I_Learned/";
	/**
	 * Copied once at construction, so main reassigning xmlFolder leaves this at the first folder;
	 * run resolves image paths against it.
	 */
	String imgFolder = xmlFolder;

	String oldPrefix = "V for Vendetta ";
	String newPrefix = "VforVendetta__";
	
	/**
	 * Sorts the listing so files are checked in name order, and stops the folder at the first file
	 * whose check returns false. A missing folder makes listFiles return null and the sort throw.
	 */
	public void runAll(){
		File folder = new File(xmlFolder);
		File[] listOfFiles = folder.listFiles();
		Arrays.sort(listOfFiles);
		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile() && listOfFiles[i].getName().toLowerCase().endsWith(".xml")) {
				String fn = listOfFiles[i].getName();
				if (!checkDimensions(xmlFolder, fn)){
					return;
				}
			}
			
		}
	}
	
	/**
	 * Prints one semicolon-terminated row: folder minus the xmlFolder prefix, file name, then the
	 * counts of seven element names, e.g. "Title/;p1.xml;6;5;1;3;0;2;0;". Tag names match as
	 * written, prefix included; a parse failure leaves the row unfinished, without a line end.
	 */
	public void printCounts(String folder,String xml){
		try {
			System.out.print(folder.substring(xmlFolder.length())+";");
			System.out.print(xml+";");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(folder + xml);
		
			NodeList nodes = doc.getElementsByTagName("panel");
			
			System.out.print(nodes.getLength()+";");
		
			nodes = doc.getElementsByTagName("balloon");
			System.out.print(nodes.getLength()+";");
			nodes = doc.getElementsByTagName("caption");
			System.out.print(nodes.getLength()+";");
			nodes = doc.getElementsByTagName("gl:character");
			System.out.print(nodes.getLength()+";");
			nodes = doc.getElementsByTagName("gl:diegeticText");
			System.out.print(nodes.getLength()+";");
			nodes = doc.getElementsByTagName("gl:object");
			System.out.print(nodes.getLength()+";");
			nodes = doc.getElementsByTagName("gl:onomatopoeia");
			System.out.print(nodes.getLength()+";");
			
			System.out.println();
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cuts oldPrefix's length from the front and four characters from the end, left-pads the rest
	 * to five with zeros, and prepends newPrefix. Example: "V for Vendetta 12.xml" leaves "12",
	 * padded to "00012", giving "VforVendetta__00012". Longer remainders stay unpadded; names
	 * shorter than prefix plus four throw.
	 */
	public String newName(String s) {
		String n = s.substring(oldPrefix.length(), s.length() - 4);
		int padding = (5 - n.length());
		for (int i = 0; i < padding; i++) {
			n = "0" + n;
		}
		return newPrefix + n;
	}

	Hashtable<String, String> map = new Hashtable<String, String>();

	/**
	 * A line with fewer than two columns, or a column under four characters, throws a runtime
	 * exception that none of the catches handle, though finally still closes the reader. A
	 * repeated key keeps the last line's value.
	 */
	public void readCSV() {
		String csvFile = "/Users/someuser/Documents/Uni/Nachwuchsgruppe/Bechdeltest/wm.csv";
		BufferedReader br = null;
		String line = "";
		String cvsSplitBy = ";";
		try {
			br = new BufferedReader(new FileReader(csvFile));
			while ((line = br.readLine()) != null) {
				String[] columns = line.split(cvsSplitBy);
				// both columns lose their 4-character file extension
				map.put(columns[0].substring(0, columns[0].length() - 4), columns[1].substring(0, columns[1].length() - 4));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println(map);
	}
	
	/**
	 * True only when no plain page carries a fileName and the first gl:page has fileName, width
	 * and height. A plain page with a fileName gives false, as do parse errors; a missing element
	 * in the gl:page branch throws out of the method.
	 */
	public boolean checkDimensions(String folder, String xml){
		try {
			System.out.println("Checking: "+folder+xml);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(folder + xml);
			// item(0) is null without a page element; the resulting NullPointerException on the
			// next step is what moves control to the gl:page branch.
			Element page = (Element) doc.getElementsByTagName("page").item(0);

			String img = "";
			try {
				img = page.getElementsByTagName("fileName").item(0).getTextContent();
			} catch (Exception ex) {
				page = (Element) doc.getElementsByTagName("gl:page").item(0);
				img = page.getElementsByTagName("fileName").item(0).getTextContent();
				String width = page.getElementsByTagName("width").item(0).getTextContent();
				String height = page.getElementsByTagName("height").item(0).getTextContent();
				System.out.println("Found w: "+width+"; h: "+height);			
				return true;
			}		
			System.out.println("Could not find dimensions!");
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	// verify the page image by MD5, then rename image and XML to the new naming scheme
	public void run(String folder, String xml) {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(folder + xml);

			Element page = (Element) doc.getElementsByTagName("page").item(0);

			String img = "";
			try {
				img = page.getElementsByTagName("fileName").item(0).getTextContent();
			} catch (Exception ex) {
				page = (Element) doc.getElementsByTagName("gl:page").item(0);
				img = page.getElementsByTagName("fileName").item(0).getTextContent();
			}

			// calculate MD5
			String output = "";

			// The image is read from imgFolder, not from folder; any failure opening or hashing it
			// prints a message and returns with nothing renamed.
			try (FileInputStream is = new FileInputStream(new File(imgFolder + img))) {
				MessageDigest md = MessageDigest.getInstance("MD5");

				byte[] buffer = new byte[8192];
				int read = 0;
				while ((read = is.read(buffer)) > 0) {
					md.update(buffer, 0, read);
				}
				byte[] md5 = md.digest();
				// Signum 1 keeps the 16 digest bytes non-negative; toString(16) drops leading
				// zeros, so a digest starting with byte 0x0a gives 31 digits and the loop pads it
				// back to 32.
				BigInteger bi = new BigInteger(1, md5);
				output = bi.toString(16);
				while (output.length() < 32)// 40 for SHA-1, 32 for MD5
					output = "0" + output;
			} catch (Exception e) {
				System.err.println("No  img found with required name in folder: " + imgFolder + img);
				return;
			}			
			// The stored value must be lowercase hex without surrounding whitespace to equal
			// toString's output; a page without binaryObject throws out of run.
			String md5 = ((Element) (page.getElementsByTagName("binaryObject").item(0))).getTextContent();
			if (!md5.equals(output)){
				System.err.println("No matching img found in folder: " + imgFolder + img);
				return;
			}
			
			System.out.println(xml);
			System.out.println(imgFolder + img);
			System.out.println(imgFolder + newName(xml) + ".png");
			File f1 = new File(imgFolder + img);
			f1.renameTo(new File(imgFolder + newName(xml) + ".png"));

			page.getElementsByTagName("fileName").item(0).setTextContent(newName(xml) + ".png");
			f1 = new File(folder + xml);
			try {
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				DOMSource source = new DOMSource(doc);
				StreamResult streamResult = new StreamResult(f1);
				// The updated document overwrites the original XML file first; the rename below
				// then moves that rewritten file.
				transformer.transform(source, streamResult);
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			}
			// newName always works on the original name, so image and XML share the number: "V for
			// Vendetta 3.xml" becomes VforVendetta__00003.xml beside VforVendetta__00003.png.
			f1.renameTo(new File(folder + newName(xml) + ".xml"));

			System.out.println(img);
			System.out.println(newName(xml));

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A false check ends only that folder's scan; the next title still runs.
	 */
	public static void main(String[] args) {
		RefactorXML refactor = new RefactorXML();
		for (String s : refactor.gns) {
			
			refactor.xmlFolder = "/Volumes/HybrideNarrativitaet/ComicsCorpusSelection/" + s + "/";
			
			refactor.runAll();
		}
	}
}
