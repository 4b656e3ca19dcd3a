/*
 * Collects a document's paragraphs and edits their text at run level. getAllParagraphs walks body
 * paragraphs, then headers and footers with their table cells, then body table cells, recursing
 * into nested tables. It wraps each paragraph in a ParagraphTarget, with the owning cell attached
 * when there is one. Replacement first edits text box runs through a ParagraphRunMap built by
 * getRunMap from selectTextBoxRuns, then edits the paragraph's own runs, using mapRunsContaining
 * to locate a search text split over several runs. Other helpers insert a copied paragraph after a
 * given one, delete a character range across runs, and remove blank or run-less paragraphs, with
 * RunUtils writing the run text.
 */
package nl.talrivel.word.templater.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import nl.talrivel.word.templater.content.ParagraphTarget;
import nl.talrivel.word.templater.runs.ParagraphRunMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlCursor.TokenType;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;

public final class ParagraphUtils {

	private ParagraphUtils() {
	}

	/**
	 * Builds the paragraph text followed by the text of each text box run from getRunMap; those
	 * runs wrap parsed copies of the XML, so reading them leaves the paragraph unchanged.
	 */
	public static String getFullText(final XWPFParagraph paragraph) {
		final StringBuilder textBuilder = new StringBuilder(paragraph.getText());
		final ParagraphRunMap runMap = getRunMap(paragraph);
		if (runMap.getRuns().size() > 0) {
			for (final XWPFRun run : runMap.getRuns()) {
				textBuilder.append(run.toString());
			}
		}
		return textBuilder.toString();
	}

	/**
	 * Cell paragraphs are reached only through collectCellParagraphs, so body table paragraphs
	 * come last, after every header and footer.
	 */
	public static List<ParagraphTarget> getAllParagraphs(final XWPFDocument doc) {
		final List<ParagraphTarget> allParagraphs = new ArrayList<>();
		allParagraphs.addAll(wrapParagraphs(doc.getParagraphs()));
		for (final XWPFHeader header : doc.getHeaderList()) {
			allParagraphs.addAll(wrapParagraphs(header.getParagraphs()));
			collectCellParagraphs(allParagraphs, header.getTables());
		}
		for (final XWPFFooter footer : doc.getFooterList()) {
			allParagraphs.addAll(wrapParagraphs(footer.getParagraphs()));
			collectCellParagraphs(allParagraphs, footer.getTables());
		}
		collectCellParagraphs(allParagraphs, doc.getTables());
		return allParagraphs;
	}

	/**
	 * Used for paragraphs outside tables, so no cell is passed to ParagraphTarget.
	 */
	private static List<ParagraphTarget> wrapParagraphs(final List<XWPFParagraph> paragraphs) {
		return paragraphs.stream()
			.map(ParagraphTarget::new)
			.collect(Collectors.toList());
	}

	/**
	 * Depth first: in each cell, the paragraphs of its nested tables are added before the cell's
	 * own paragraphs, and each paragraph is paired with the cell that directly holds it.
	 */
	private static void collectCellParagraphs(final List<ParagraphTarget> target, final List<XWPFTable> tables) {
		for (final XWPFTable table : tables) {
			for (final XWPFTableRow row : table.getRows()) {
				for (final XWPFTableCell cell : row.getTableCells()) {
					if (!cell.getTables().isEmpty()) {
						collectCellParagraphs(target, cell.getTables());
					}
					target.addAll(cell.getParagraphs().stream()
						.map(p -> new ParagraphTarget(p, cell))
						.collect(Collectors.toList()));
				}
			}
		}
	}

	public static void replaceFirst(final XWPFParagraph paragraph, final String findText, final String replaceText) {
		replaceText(paragraph, findText, replaceText, true);
	}

	public static void replaceAll(final XWPFParagraph paragraph, final String findText, final String replaceText) {
		replaceText(paragraph, findText, replaceText, false);
	}

	/**
	 * Works in two passes: text box runs through a run map, then the paragraph's own runs, either
	 * within one run or spread over several. A first replacement in a text box ends the work.
	 */
	private static void replaceText(final XWPFParagraph paragraph, final String findText, final String replaceText,
			final boolean replaceFirst) {

		// The runs here wrap parsed copies of the text box XML, so edits reach the document
		// through runMap.applyChanges, which is called on both exits of this loop.
		final ParagraphRunMap runMap = getRunMap(paragraph);
		for (final XWPFRun xwpfRun : runMap.getRuns().toArray(new XWPFRun[0])) {
			final String runText = xwpfRun.toString();
			// E.g. run text "a{x}b{x}" with "{x}" to "1" gives "a1b{x}" for replaceFirst and
			// "a1b1" otherwise.
			if (StringUtils.contains(runText, findText)) {
				String replaced;
				if (replaceFirst) {
					replaced = StringUtils.replaceOnce(runText, findText, replaceText);
				} else {
					replaced = StringUtils.replace(runText, findText, replaceText);
				}
				RunUtils.setRunText(xwpfRun, replaced);
				if (replaceFirst) {
					runMap.applyChanges();
					return;
				}
			}
		}
		runMap.applyChanges();

		final XWPFRun[] runs = paragraph.getRuns().toArray(new XWPFRun[0]);
		// An empty map means no match in the own runs; the multi-run loop below then does nothing
		// and only removeEmptyRuns runs.
		final Map<XWPFRun, String> runFragmentMap = mapRunsContaining(runs, findText);
		// the search text lies within a single run
		if (runFragmentMap.size() == 1) {
			// All runs are scanned again, not only the mapped one, so replaceAll changes every run
			// holding the text, while replaceFirst stops at the first.
			for (final XWPFRun xwpfRun : runs) {
				final String runText = xwpfRun.text();
				if (StringUtils.contains(runText, findText)) {
					String replaced;
					if (replaceFirst) {
						replaced = StringUtils.replaceOnce(runText, findText, replaceText);
					} else {
						replaced = StringUtils.replace(runText, findText, replaceText);
					}
					RunUtils.setRunText(xwpfRun, replaced);
					if (replaceFirst) {
						break;
					}
				}
			}
			// Runs emptied by an empty replacement are dropped, and the paragraph too if no runs
			// remain.
			RunUtils.removeEmptyRuns(paragraph);
			return;
		}
		// Text spans multiple runs
		boolean first = true;
		// Entries are visited in document order.
		for (final Map.Entry<XWPFRun, String> e : runFragmentMap.entrySet()) {
			final XWPFRun xwpfRun = e.getKey();
			final String runText = xwpfRun.text();
			// Only the first run receives the replacement, in place of the fragment that ends it;
			// the later fragments begin their runs and are blanked, so a split match yields one
			// copy of the replacement. Only one match is replaced here, even for replaceAll.
			final String replaced;
			if (first) {
				first = false;
				// E.g. "{name}" split as "Hi {na" and "me}!" with replacement "Bob": the first run
				// becomes "Hi Bob" and the second "!", giving "Hi Bob!".
				replaced = StringUtils.removeEnd(runText, e.getValue()) + replaceText;
			} else {
				replaced = StringUtils.removeStart(runText, e.getValue());
			}
			RunUtils.setRunText(xwpfRun, replaced);
		}
		RunUtils.removeEmptyRuns(paragraph);
	}

	/**
	 * Scans runs in order: a run holding the whole text wins alone; before anything is found a run
	 * may end with the start of the text; after that each next run must be wholly the text's next
	 * piece or begin with its end. A chain that breaks off is dropped, and one that never reaches
	 * the end of the text gives an empty map.
	 */
	private static Map<XWPFRun, String> mapRunsContaining(final XWPFRun[] runs, final String findText) {
		final Map<XWPFRun, String> runFragmentMap = new LinkedHashMap<>();
		// found is the concatenation of the fragments mapped so far, i.e. the matched prefix of
		// findText.
		String found = "";
		for (final XWPFRun xwpfRun : runs) {
			final String runText = xwpfRun.text();
			String fragment = null;
			if (runText.contains(findText)) {
				// The whole run text is stored, so the map has one entry and replaceText takes its
				// single-run branch.
				fragment = runText;
				runFragmentMap.clear();
				runFragmentMap.put(xwpfRun, fragment);
				return runFragmentMap;
			} else if (runFragmentMap.isEmpty()) {
				// Only a suffix of the run that is a prefix of findText can start a chain; null
				// leaves the map empty.
				fragment = leadingOverlap(runText, findText);
			} else if (findText.startsWith(found + runText)) {
				// A middle run must be wholly the next piece, e.g. "am" after "{n" for "{name}";
				// its fragment is the full run text, which replaceText then blanks.
				fragment = runText;
			} else if (findText.substring(found.length()).equals(trailingOverlap(runText, findText))) {
				fragment = findText.substring(found.length());
			} else {
				// The chain broke, so matching restarts and this run may begin a new one.
				runFragmentMap.clear();
				found = "";
				fragment = leadingOverlap(runText, findText);
			}
			if (fragment != null) {
				runFragmentMap.put(xwpfRun, fragment);
				found += fragment;
				if (found.equals(findText)) {
					return runFragmentMap;
				}
			}
		}
		// The runs ran out before found equalled findText, so a partial chain at the paragraph's
		// end is dropped.
		runFragmentMap.clear();
		return runFragmentMap;
	}

	/**
	 * Returns the longest prefix of runText that is a suffix of findText, trying the longest
	 * first; null when none exists, including for an empty run.
	 */
	private static String trailingOverlap(final String runText, final String findText) {
		int trailingStringLength = 0;
		for (int i = runText.length(); i > 0; i--) {
			final String referenceSubString = runText.substring(0, i);
			if (findText.endsWith(referenceSubString)) {
				trailingStringLength = i;
				break;
			}
		}
		if (trailingStringLength > 0) {
			return runText.substring(0, trailingStringLength);
		}
		return null;
	}

	/**
	 * Returns the longest suffix of runText that is a prefix of findText, trying the longest
	 * first, e.g. "Hi {na" with "{name}" gives "{na"; null when none exists or the run is empty.
	 */
	private static String leadingOverlap(final String runText, final String findText) {
		if (runText.equals(findText)) {
			return runText;
		}
		if (runText.contains(findText)) {
			return findText;
		}
		final int runTextLength = runText.length();
		int initialStringLength = 0;
		for (int i = 0; i < runTextLength; i++) {
			final String referenceSubString = runText.substring(i);
			if (findText.startsWith(referenceSubString)) {
				initialStringLength = runTextLength - i;
				break;
			}
		}
		if (initialStringLength > 0) {
			return runText.substring(runTextLength - initialStringLength);
		}
		return null;
	}

	/**
	 * Each text box run is reparsed from its XML text into a new CTR, wrapped in an XWPFRun whose
	 * parent is the paragraph, and keyed by its source node; a parse failure becomes an unchecked
	 * RuntimeException.
	 */
	public static ParagraphRunMap getRunMap(final XWPFParagraph paragraph) {
		final ParagraphRunMap runMap = new ParagraphRunMap();
		try {
			final List<XmlObject> txtBoxRuns = selectTextBoxRuns(paragraph);
			for (final XmlObject txtBoxRun : txtBoxRuns) {
				final CTR ctr = CTR.Factory.parse(txtBoxRun.xmlText());
				final XWPFRun xwpfRun = new XWPFRun(ctr, paragraph);
				runMap.runsByXmlObject.put(txtBoxRun, xwpfRun);
			}
		} catch (final XmlException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return runMap;
	}

	/**
	 * Selects runs of paragraphs inside text box content of any drawing below this paragraph; the
	 * cursor is disposed once all selections are read.
	 */
	public static List<XmlObject> selectTextBoxRuns(final XWPFParagraph p) {
		final List<XmlObject> ret = new ArrayList<>();
		final CTP ctp = p.getCTP();
		final XmlCursor cursor = ctp.newCursor();
		final String selectPath = "declare namespace w='http://schemas.openxmlformats.org/wordprocessingml/2006/main' " +
				".//w:drawing/*/w:txbxContent/w:p/w:r";
		cursor.selectPath(selectPath);

		while (cursor.hasNextSelection()) {
			cursor.toNextSelection();
			final XmlObject obj = cursor.getObject();
			ret.add(obj);
		}
		cursor.dispose();
		return ret;
	}

	/**
	 * Adds a paragraph directly after this one and copies its properties and runs; returns null,
	 * without copying, when the body inserts nothing.
	 */
	public static XWPFParagraph insertParagraphBelow(final XWPFParagraph paragraph) {
		final XWPFParagraph newParagraph = insertNewParagraphAtEnd(paragraph);
		if (newParagraph != null) {
			copyParagraph(newParagraph, paragraph);
		}
		return newParagraph;
	}

	public static XWPFParagraph insertNewParagraphAtEnd(final XWPFParagraph paragraph) {
		final XmlCursor cursor = paragraph.getCTP().newCursor();
		// From the paragraph's end token the cursor moves to the next start or end token, the next
		// sibling or the parent's end, where the new paragraph is placed.
		cursor.toEndToken();
		while (cursor.hasNextToken()) {
			final TokenType tok = cursor.toNextToken();
			if (tok == TokenType.START || tok == TokenType.END) {
				break;
			}
		}
		final XWPFParagraph newParagraph = paragraph.getBody().insertNewParagraph(cursor);
		cursor.dispose();
		return newParagraph;
	}

	public static void copyParagraph(final XWPFParagraph target, final XWPFParagraph source) {
		// Properties are copied only when the source has them; each source run then becomes a new
		// target run, in order.
		if (source.getCTP().isSetPPr()) {
			final CTPPr paragraphProperties = target.getCTP().addNewPPr();
			paragraphProperties.set(source.getCTP().getPPr());
		}
		for (final XWPFRun run : source.getRuns()) {
			final XWPFRun targetRun = target.createRun();
			copyRun(targetRun, run);
		}
	}

	private static void copyRun(final XWPFRun target, final XWPFRun source) {
		final CTRPr runProperties = target.getCTR().addNewRPr();
		runProperties.set(source.getCTR().getRPr());
		// Overwrites the whole run XML with the source's, so the target ends with the source's
		// text as well as its properties.
		target.getCTR().set(source.getCTR());
	}

	/**
	 * Removes characters from start up to, not including, end, counted over the joined run texts;
	 * e.g. runs "abc" and "def" with 2 and 4 become "ab" and "ef".
	 */
	public static void deleteRange(final XWPFParagraph paragraph, final int start, final int end) {
		int pos = 0;
		final List<Integer> delRun = new ArrayList<>();
		for (int r = 0; r < paragraph.getRuns().size(); r++) {
			final XWPFRun run = paragraph.getRuns().get(r);
			final String text = run.toString();
			final int textLength = text.length();
			if (start <= pos + textLength && end >= pos) {
				int spos = 0;
				int epos = textLength;
				if (start > pos) {
					spos = start - pos;
				}
				if (end < pos + textLength) {
					epos = end - pos;
					if (epos > textLength) {
						epos = textLength;
					}
				}
				final String newText = text.substring(0, spos) + text.substring(epos);
				if (StringUtils.isEmpty(newText)) {
					delRun.add(r);
				}
				RunUtils.setRunText(run, newText);
				pos += textLength;
			} else {
				pos += textLength;
			}
		}
		// Runs are removed from the highest index down so the lower stored indexes stay valid.
		for (int i = delRun.size() - 1; i >= 0; i--) {
			paragraph.removeRun(delRun.get(i));
		}
	}

	public static void removeIfBlankText(final XWPFParagraph paragraph) {
		// Only newlines and spaces are stripped, so a paragraph holding tabs or other whitespace
		// is kept.
		final boolean blank = StringUtils.isEmpty(
			paragraph.getParagraphText().replaceAll("\n", "").replaceAll(" ", ""));
		if (blank) {
			final XWPFDocument doc = paragraph.getDocument();
			// The paragraph is removed from the document body by its position there.
			final int pos = doc.getPosOfParagraph(paragraph);
			doc.removeBodyElement(pos);
		}
	}

	public static void removeIfNoRuns(final XWPFParagraph paragraph) {
		if (paragraph.getRuns().isEmpty()) {
			final XWPFDocument doc = paragraph.getDocument();
			final int pos = doc.getPosOfParagraph(paragraph);
			doc.removeBodyElement(pos);
		}
	}

}
