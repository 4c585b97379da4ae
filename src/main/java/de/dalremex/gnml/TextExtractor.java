/*
 * Builds a LaTeX proofreading document per annotation folder: extractOneFolder copies document.tex
 * from the working directory into quickCheck/out.tex, adds a section for the folder and, through
 * extract, a subsection per XML file holding each panel's balloon, caption, diegetic and
 * onomatopoeia paragraphs in box environments, then runs pdflatex and deletes out.tex, out.log and
 * out.aux. Every text passes through check, which escapes LaTeX specials and wraps words the spell
 * checker marks in \boldred. extract writes to the output field, which extractOneFolder opens and
 * closes around those calls.
 */
package de.dalremex.gnml;

import io.github.geniot.jortho.SpellChecker;
import io.github.geniot.jortho.SpellCheckerOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.text.Highlighter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TextExtractor {
	
	/**
	 * Registers the dictionary once, then builds a document for each direct subfolder; an
	 * IOException in one folder is printed and the next folder still runs.
	 */
	public void extractAllFolders(String folderName){
		File folder = new File(folderName);		
		File[] listOfFiles = folder.listFiles();

		final ClassLoader cl = getClass().getClassLoader();		
		final URL url = cl.getResource("/");
		System.out.println(url);
		SpellChecker.registerDictionaries(url,"en");
		SpellCheckerOptions sco = SpellChecker.getOptions();
        sco.setCaseSensitive(false);
        // All-caps words are checked too, and with the lowercasing in check, capitalisation does
        // not decide whether a word is marked.
        sco.setIgnoreAllCapsWords(false);
        sco.setIgnoreCapitalization(true);
		
		for (int i=0;i<listOfFiles.length;i++){
			if (listOfFiles[i].isDirectory()){
				try {
					extractOneFolder(listOfFiles[i].getAbsolutePath()+File.separator);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void extractOneFolder(String folderName) throws IOException{
		final ClassLoader cl = getClass().getClassLoader();		
		final URL url = cl.getResource("/");
		System.out.println(url);
		SpellChecker.registerDictionaries(url,"en");
		SpellCheckerOptions sco = SpellChecker.getOptions();
        sco.setCaseSensitive(false);
        sco.setIgnoreAllCapsWords(false);
        sco.setIgnoreCapitalization(true);
		// The dictionary loads in the background; texts checked before it is there stay unmarked.
		while (!SpellChecker.isDictionaryLoaded()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
			
		
		// Relative path: the preamble comes from the JVM's working directory, not from folderName.
		File f1 = new File("document.tex");
			
		File outFolder = new File(folderName + "quickCheck/");
		if (!outFolder.exists()){
			outFolder.mkdirs();
		}
		
		File f2 = new File(folderName + "quickCheck/out.tex");
		System.out.println(f2.getAbsolutePath());

		InputStream in = new FileInputStream(f1);
		output = new FileOutputStream(f2);
		try {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				output.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		in.close();

		// Written without line breaks, so begin, section and the first subsection share a line;
		// the section title is the escaped folder name.
		output.write(("\\begin{document}").getBytes());
		File folder = new File(folderName);
		output.write(("\\section{" + title(folder.getName()) +  "}").getBytes());
		File[] listOfFiles = folder.listFiles();

		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile() && listOfFiles[i].getName().toLowerCase().endsWith(".xml")) {
				String fn = listOfFiles[i].getName();				
				extract(folderName, fn, fn.substring(0, fn.length() - 4));
			}
		}		

		output.write(("\\end{document}").getBytes());
		output.close();
		
		//execute latex
		// Nonstop mode: on a LaTeX error pdflatex goes on instead of waiting for input.
		String[] opt = { "/usr/local/texlive/2015/bin/x86_64-darwin/pdflatex", "-interaction=nonstopmode", "out.tex" };
		// pdflatex runs inside quickCheck so its outputs land next to out.tex; stderr is merged
		// into stdout and echoed line by line, and reading to end of stream waits until pdflatex
		// closes its output before the cleanup below.
		ProcessBuilder builder = new ProcessBuilder();
		builder.directory(new File(folderName+"quickCheck/"));
		builder.command(Arrays.asList(opt));
		builder.redirectErrorStream(true);
		Process process;
		try {
			process = builder.start();
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String s = "";
			while ((s = stdInput.readLine()) != null) {
				System.out.println(s);
			}
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
			
		File outTex = new File(folderName+"quickCheck/out.tex");
		// A failed delete is only reported on stderr, which main sends to err.txt.
		if (!outTex.delete()){
			System.err.println("Failed to delete " + folderName + "out.tex");
		}		
		File outLog = new File(folderName+"quickCheck/out.log");
		if (!outLog.delete()){
			System.err.println("Failed to delete " + folderName + "out.log");
		}
		
		File outAux = new File(folderName+"quickCheck/out.aux");
		if (!outAux.delete()){
			System.err.println("Failed to delete " + folderName + "out.aux");
		}
	}		

	/**
	 * Escapes LaTeX specials. The backslash goes first so the backslashes added by later
	 * replacements are not escaped again. Example: "a_b" becomes "a\_b". The escape commands end
	 * in "{}", so a following letter or space stays, and the spell checker never marks them.
	 */
	public String check(String s){
		
		s = s.replace("´", "'");
		
		s = s.replace("\\", "\\textbackslash");

		s = s.replace("_", "\\_");
		s = s.replace("&", "\\&");
		s = s.replace("%", "\\%");
		s = s.replace("$", "\\$");
		s = s.replace("#", "\\#");
		s = s.replace("{", "\\{");
		s = s.replace("}", "\\}");
		// Braces are added only now, after { and } were escaped, so they are not turned into \{\}.
		s = s.replace("\\textbackslash", "\\textbackslash{}");
		s = s.replace("~", "\\textasciitilde{}");
		s = s.replace("^", "\\textasciicircum{}");
		// Runs after the tilde replacement, so this ~ stays a LaTeX tie; each line break becomes a
		// tie plus a forced line break.
		s = s.replace("\n","~\\\\");

		String ret = s;

		try {			
			
			// mark misspelled words found by the spell checker in bold red
			JTextArea jta = new JTextArea(s);	
			// The spell checker sees a lowercased copy; its highlight offsets are applied to ret,
			// which keeps the original case.
			jta.setText(s.toLowerCase());
	        SpellChecker.register(jta);        
            SpellChecker.enableAutoSpell(jta, true );
			JFrame f = new JFrame();
			f.getContentPane().add(jta);
			f.setVisible(true);						
			
			// added counts the characters inserted so far: "\boldred{" and "}" add 10 per marked
			// word and shift later offsets. Example: "xyz abc" with both words marked becomes
			// "\boldred{xyz} abc" with added at 10, so the second word's 4 to 7 maps to 14 to 17.
			// This relies on each highlight lying after those already wrapped.
			int added = 0;
			Highlighter high = jta.getHighlighter();
			Highlighter.Highlight[] hs = high.getHighlights();
			for (Highlighter.Highlight h : hs){
				int st = h.getStartOffset();
				int e = h.getEndOffset();
				// A word directly after a backslash is the name of an escape command.
				if (st <= ret.length() && e <= ret.length() && (st == 0 || ret.charAt(st + added - 1) != '\\')){
					String tmp = ret;
					ret = tmp.substring(0,st+added);
					ret += "\\boldred{";
					ret += tmp.substring(st+added,e+added);
					ret += "}";
					ret += tmp.substring(e+added); 
					added += 10;
				}
			}
			f.dispose();
		} catch (Exception ex) {
			// On failure the markup added so far is kept and returned.
			ex.printStackTrace();
		}		
		return ret;
	}

	/**
	 * A folder or file name set as text in a title, with its LaTeX specials escaped.
	 */
	private static String title(String name) {
		// The replacement "\\\\$0" puts one backslash before the matched character, e.g. "A_B"
		// becomes "A\_B"; a backslash already in the name passes through unchanged.
		return name.replaceAll("[_&%$#{}]", "\\\\$0").replace("^", "\\textasciicircum{}").replace("~", "\\textasciitilde{}");
	}

	/**
	 * Opened and closed by extractOneFolder; until then it is null, so extract called on its own
	 * fails at its first write with a NullPointerException.
	 */
	OutputStream output = null;

	/**
	 * Only direct children of each panel are examined, in document order, while p elements are
	 * collected at any depth below a matched child. Names are compared as written, so gl: must be
	 * the literal prefix.
	 */
	public void extract(String folder, String xml, String out) {
		try {
			output.write(("\\subsection{"+title(xml)+"}\n").getBytes());							
			System.out.println("Extracting: "+folder+xml);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			File outFolder = new File(folder + "quickCheck/");
			if (!outFolder.exists()){
				outFolder.mkdirs();
			}

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// As a file, not a URI, so a "%" in its name is read as it stands.
			Document doc = dBuilder.parse(new File(folder + xml));
			NodeList panels = doc.getElementsByTagName("panel");

			for (int j = 0; j < panels.getLength(); j++) {
				Element panel = (Element) panels.item(j);
				// A panel without children starts with null; the do-while still runs once,
				// instanceof is false for null, and the loop ends.
				Node child = panel.getFirstChild();

				do {
					if (child instanceof Element) {
						Element cEl = (Element) child;

						if (cEl.getNodeName().equals("balloon")) {
							String who = cEl.getAttribute("who");

							NodeList texts = (cEl.getElementsByTagName("p"));

							for (int k = 0; k < texts.getLength(); k++) {
								Element text = (Element) texts.item(k);
								String content = text.getTextContent();
								// Each p becomes its own balloonBox with the speaker as first
								// argument; the speaker goes through check too, so a misspelled
								// name is marked.
								output.write("\\begin{balloonBox}{".getBytes());
								output.write((check(who)+"}").getBytes("UTF-8"));
								output.write(check(content).getBytes("UTF-8"));
								output.write("\\end{balloonBox}".getBytes("UTF-8"));

							}
						} else if (cEl.getNodeName().equals("caption")) {

							NodeList texts = (cEl.getElementsByTagName("p"));

							for (int k = 0; k < texts.getLength(); k++) {
								Element text = (Element) texts.item(k);
								if (text != null) {
									String content = text.getTextContent();									
									output.write(("\\begin{captionBox}").getBytes("UTF-8"));
									output.write(check(content).getBytes("UTF-8"));
									output.write(("\\end{captionBox}").getBytes("UTF-8"));
								}
							}
						} else if (cEl.getNodeName().equals("gl:diegeticText")) {

							NodeList texts = cEl.getElementsByTagName("p");

							for (int k = 0; k < texts.getLength(); k++) {
								Element text = (Element) texts.item(k);
								if (text != null) {
									String content = text.getTextContent();
									
									output.write(("\\begin{diegeticBox}").getBytes("UTF-8"));
									output.write((check(content)).getBytes("UTF-8"));
									output.write(("\\end{diegeticBox}").getBytes("UTF-8"));
								}
							}
						} else if (cEl.getNodeName().equals("gl:onomatopoeia")) {

							NodeList texts = (cEl.getElementsByTagName("p"));

							for (int k = 0; k < texts.getLength(); k++) {
								Element text = (Element) texts.item(k);
								if (text != null) {
									String content = text.getTextContent();
									output.write(("\\begin{onomaBox}").getBytes("UTF-8"));
									output.write((check(content)).getBytes("UTF-8"));
									output.write(("\\end{onomaBox}").getBytes("UTF-8"));
								}
							}
						}
					}

					if (child != null) {
						child = child.getNextSibling();
					}

				} while (child != null);
			}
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

	public static void main(String[] args) {		
		File file = new File("err.txt");
		try {

			FileOutputStream fos = new FileOutputStream(file);
			PrintStream ps = new PrintStream(fos);
			// From here stack traces and delete failures go to err.txt in the working directory,
			// which is truncated on each run; standard output stays on the console.
			System.setErr(ps);
			TextExtractor extractor = new TextExtractor();
			String folder = "/Volumes/HybrideNarrativitaet/Annotations Graphic Novels. Full//A_Contract_With_God/";
			extractor.extractOneFolder(folder);
			fos.close();
			// Ends the JVM, where the event thread and the spell checker's threads may still run.
			System.exit(0);
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}		
	}

}
