package nl.talrivel.word.templater.tables;

import java.util.Iterator;
import java.util.List;

import nl.talrivel.word.templater.runs.ParagraphRunMap;
import nl.talrivel.word.templater.text.ParagraphUtils;
import nl.talrivel.word.templater.text.RegexUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public final class TextReplacer {
	
	/**
	 * Walks every cell paragraph of every table and descends into nested tables. Nested tables are
	 * visited once per paragraph of the cell that holds them.
	 */
	public void replaceInTables(List tables, String searchText) {
		for (Iterator<XWPFTable> tablesIt = tables.iterator(); tablesIt.hasNext();) {
			XWPFTable table = tablesIt.next();
			List rows = table.getRows();
			for (Iterator<XWPFTableRow> rowsIt = rows.iterator(); rowsIt.hasNext();) {
				XWPFTableRow row = rowsIt.next();
				List cells = row.getTableCells();
				for (Iterator cellsIt = cells.iterator(); cellsIt.hasNext(); ) {
					XWPFTableCell cell = (XWPFTableCell) cellsIt.next();
					List paragraphs = cell.getParagraphs();
					for (Iterator paraIt = paragraphs.iterator(); paraIt.hasNext(); ) {
						XWPFParagraph paragraph = (XWPFParagraph) paraIt.next();
						if (!cell.getTables().isEmpty()) {
							replaceInTables(cell.getTables(), searchText);
						}
						replaceInParagraph(paragraph, searchText);
					}
				}
			}
		}
	}

	/**
	 * Runs are first merged through the run map, then again on the paragraph's own runs, but only
	 * if the full text still contains the search text.
	 */
	public final void replaceInParagraph(XWPFParagraph paragraph, String searchText) {
		ParagraphRunMap runMap = ParagraphUtils.getRunMap(paragraph);

		List textBoxRuns = runMap.getRuns();
		replaceInRuns(textBoxRuns, searchText);
		runMap.applyChanges();

		final String paraString = ParagraphUtils.getFullText(paragraph);
		if (paraString.contains(searchText)) {
			List<XWPFRun> runs = paragraph.getRuns();
			replaceInRuns(runs, searchText);
		}
	}

	/**
	 * Joins a search text that spans several runs into one run, so that a later plain replacement
	 * can find it. Other runs keep their formatting, and the text moved out of them is cut away.
	 */
	private static void replaceInRuns(List runs, String searchText) {
		if (runs == null || runs.isEmpty() || runs.size() == 1) {
			// Nothing to do when there is only one run or no runs at all.
			return;
		}

		// If any single run already contains the whole search text, nothing is merged, even if
		// other occurrences are split.
		final boolean foundCompleteSearchText = runs.stream().anyMatch((run) -> ((XWPFRun)run).toString().contains(searchText));
		if (foundCompleteSearchText) {
			// Nothing to do
			return;
		}
		Integer searchTextRunIndex = null;
		String searchTextSuffix = "";
		int searchTextCharIndex = 0;
		// Merge a search text that is split over several runs into the first of these runs
		for (int runIndex = 0; runIndex < runs.size(); runIndex++) {
			XWPFRun nextRun = (XWPFRun) runs.get(runIndex);

			final String nextRunText = nextRun.toString();
			if (nextRunText == null) {
				// next run contains no text
				continue;
			}
			// searchTextCharIndex is the next char still needed. An empty searchText throws
			// StringIndexOutOfBoundsException here.
			final char searchChar = searchText.charAt(searchTextCharIndex);
			final List<Integer> indexesOfChar = RegexUtils.indexesOfChar(nextRunText, searchChar);
			if (indexesOfChar.isEmpty() && searchTextCharIndex == 0) {
				// search text not found, continue with next run
				continue;
			}
			// An open match goes on only at the start of this run
			int nextRunTextSearchCharIndex = 0;
			// For a fresh match, the last occurrence of the first char is used. Only a run ending
			// in a search-text prefix can continue into the next run.
			if (searchTextCharIndex == 0) {
				// this run contains (another) search text, find the latest occurrence of this search text
				nextRunTextSearchCharIndex = indexesOfChar.get(indexesOfChar.size() - 1);
			}

			StringBuffer theStringToAdd = new StringBuffer();
			if (nextRunTextSearchCharIndex != -1) {
				final String nextRunTextEndingWithSearchChar = nextRunText.substring(nextRunTextSearchCharIndex);
				final int startSearchTextCharIndex = searchTextCharIndex;
				for (; searchTextCharIndex < searchText.length(); searchTextCharIndex++) {
					final int nextRunTextSearchCharEndingWithSearchCharOffset = searchTextCharIndex - startSearchTextCharIndex;
					if (nextRunTextEndingWithSearchChar.length() <= nextRunTextSearchCharEndingWithSearchCharOffset) {
						// nextRunTextEndingWithSearchChar does not start with searchTextSuffix
						break;
					}
					final char c = searchText.charAt(searchTextCharIndex);
					if (nextRunTextEndingWithSearchChar.charAt(nextRunTextSearchCharEndingWithSearchCharOffset) != c) {
						// nextRunTextEndingWithSearchChar does not start with searchTextSuffix
						break;
					}
					theStringToAdd.append(c); // keep on adding the last chars of the nextRunText which equals (part of) the searchText
				}
				// A match that stops inside this run does not go on in the next run, so it is
				// dropped; this run is then looked at anew if it broke off an open match.
				if (searchTextCharIndex < searchText.length() && theStringToAdd.length() < nextRunTextEndingWithSearchChar.length()) {
					if (startSearchTextCharIndex > 0) {
						runIndex--;
					}
					searchTextRunIndex = null;
					searchTextCharIndex = 0;
					continue;
				}
				// The first partial match fixes the run that will receive the merged text.
				// searchTextSuffix is the part of that run to strip before appending the whole
				// search text.
				if (searchTextRunIndex == null) {
					searchTextSuffix = theStringToAdd.toString();
					searchTextRunIndex = runIndex;
				}
			}
			// Example: searchText "abc" over runs "xab" and "cy". Run 0 becomes "xabc" and run 1
			// becomes "y".
			if (searchTextRunIndex != null && searchTextCharIndex == searchText.length()) {
				// found complete searchText, now erase the text in runs with searchTextRunIndex and the next runs up to runIndex *inclusive*
				// replace the prefix of the (next) run with searchTextRunIndex by the text preceding the remaining part of the searchText
				// replace the text of the run with searchTextRunIndex + 1 by the text following the remaining part of the searchText.
				XWPFRun fromRun = (XWPFRun) runs.get(searchTextRunIndex);
				String orgText = fromRun.toString();
				fromRun.setText(new StringBuffer(StringUtils.removeEnd(orgText, searchTextSuffix)).append(searchText).toString(), 0);
				for (int i = searchTextRunIndex + 1; i < runIndex; i++) {
					XWPFRun runToErase = (XWPFRun) runs.get(i);
					runToErase.setText("", 0);
				}
				XWPFRun toRun = (XWPFRun) runs.get(runIndex);
				final String theRemainingOfTheSearchString = toRun.toString();
				// The matched chars at the start of this run are dropped.
				int idx = theRemainingOfTheSearchString.indexOf(theStringToAdd.toString());
				toRun.setText(theRemainingOfTheSearchString.substring(idx + theStringToAdd.length()), 0);

				// The scan resumes after the receiving run, because the loop increment runs next.
				// Runs already emptied are then skipped for lack of a match.
				runIndex = searchTextRunIndex;
				searchTextRunIndex = null;
				searchTextCharIndex = 0;
			}

		}
	}

}
