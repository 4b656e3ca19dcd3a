package nl.talrivel.word.templater.tables;

import java.util.Iterator;
import java.util.List;

import nl.talrivel.word.templater.core.VariablePattern;
import nl.talrivel.word.templater.text.ParagraphUtils;
import nl.talrivel.word.templater.text.RegexUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import nl.talrivel.word.templater.runs.ParagraphRunMap;

public final class PatternReplacer {

	/**
	 * Merges variables split over runs: first through the run map, then always on the paragraph's
	 * own runs.
	 */
	public final void replaceInParagraph(XWPFParagraph paragraph, VariablePattern variablePattern) {
		ParagraphRunMap runMap = ParagraphUtils.getRunMap(paragraph);
		List textBoxRuns = runMap.getRuns();
		replaceInRuns(textBoxRuns, variablePattern);
		runMap.applyChanges();

		replaceInRuns(paragraph.getRuns(), variablePattern);
	}

	/**
	 * searchTextRunIndex is -1 while no prefix is open. Otherwise it is the run that will receive
	 * the merged variable text.
	 */
	private void replaceInRuns(List runs, VariablePattern variablePattern) {
		if (runs == null || runs.isEmpty() || runs.size() == 1) {
			// Nothing to do when there is only one run or no runs at all.
			return;
		}
		
		StringBuffer theStringToAdd = new StringBuffer();
		String searchTextSuffix = "";
		int searchTextRunIndex = -1;
		// Merge a variable that is split over several runs into the run holding its prefix
		for (int runIndex = 0; runIndex < runs.size(); runIndex++) {
			XWPFRun nextRun = (XWPFRun) runs.get(runIndex);

			final String nextRunText = nextRun.getText(0);
			if (nextRunText == null) {
				// next run contains no text
				continue;
			}
			// While a prefix is open, a run without the suffix is appended whole, and its text
			// stays in place until a suffix is found.
			if (searchTextRunIndex != -1) {
				// Now searching for the following suffix
				final List<Integer> indexesOfRegex = RegexUtils.indexesOfRegex(nextRunText,  variablePattern.getSuffix());
				if (indexesOfRegex.isEmpty()) {
					// suffix not found, keep the text and also look for a new prefix in this run
					theStringToAdd = new StringBuffer(theStringToAdd).append(nextRunText);
				} else {
					// Now encountering the suffix, erase the text in runs with searchTextRunIndex and the next runs up to runIndex *inclusive*
					String prefixText =  nextRunText.substring(0, indexesOfRegex.get(0) + 1 /* include the suffix character */);
					String mergedText = new StringBuffer(theStringToAdd).append(prefixText).toString();

					XWPFRun fromRun = (XWPFRun) runs.get(searchTextRunIndex);
					String orgText = fromRun.getText(0);
					// The trailing partial variable is removed from the receiving run, then the
					// full merged text is appended.
					fromRun.setText(new StringBuffer(StringUtils.removeEnd(orgText, searchTextSuffix)).append(mergedText).toString(), 0);
					for (int i = searchTextRunIndex + 1; i < runIndex; i++) {
						XWPFRun runToErase = (XWPFRun) runs.get(i);
						runToErase.setText("", 0);
					}
					XWPFRun toRun = (XWPFRun) runs.get(runIndex);
					final String theRemainingOfTheSearchString = toRun.getText(0);
					toRun.setText(theRemainingOfTheSearchString.substring(indexesOfRegex.get(0) + 1), 0);
					// Together with the loop increment, scanning restarts at the run after the
					// receiving run.
					runIndex = searchTextRunIndex;
					searchTextRunIndex = -1;
					theStringToAdd = new StringBuffer(); 
					continue;
				}
			}

			// Only the first char of the prefix is searched, or two chars if it starts with a
			// backslash, so a partial prefix at the end of a run still counts.
			List<Integer> indexesOfRegex = RegexUtils.indexesOfRegex(nextRunText, escapedPrefixChar(variablePattern.getPrefix()));
			if (indexesOfRegex.isEmpty()) {
				// search text not found, continue with next run
				continue;
			}
			// The last prefix occurrence is taken. The variable is treated as open only if no
			// suffix follows it in the same run.
			int prefixIndex = indexesOfRegex.get(indexesOfRegex.size() - 1);
			String textFromPrefix = nextRunText.substring(prefixIndex);
			if (prefixIndex != -1 && RegexUtils.indexesOfRegex(textFromPrefix, variablePattern.getSuffix()).isEmpty()) {
				searchTextRunIndex = runIndex;
				searchTextSuffix = textFromPrefix;
				theStringToAdd = new StringBuffer(textFromPrefix); // keep on adding the last chars of the nextRunText which equals (part of) the searchText. More needs to follow...
				continue;
			}
		}
	}

	public void replaceInTables(List tables, VariablePattern variablePattern) {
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
							replaceInTables(cell.getTables(), variablePattern);
						}
						replaceInParagraph(paragraph, variablePattern);
					}
				}
			}
		}

	}

	/**
	 * The result is used as a regex. A leading backslash keeps its escaped char, so "\\{" gives
	 * "\\{" and "[[" gives "[". An empty prefix throws StringIndexOutOfBoundsException.
	 */
	private static String escapedPrefixChar(String prefix) {
		// prefix as String, get the first character(s) of the pattern to find the opening pattern.
		// If the first character is '\' then use this character plus the next character
		String searchPrefixStr = null;
		if (prefix.length() == 1) {
			// Prefix exists of 1 character only and this is the character to look for
			searchPrefixStr = prefix;
		} else if (prefix.startsWith("\\")  && prefix.length() > 1) {
			// return two character string
			searchPrefixStr = prefix.substring(0, 2);
		} else {
			// return the first character
			searchPrefixStr = prefix.substring(0, 1);
		}
		return searchPrefixStr;
	}

}
