package nl.talrivel.word.templater;

import static nl.talrivel.word.templater.Docs.PATTERN;
import static nl.talrivel.word.templater.Docs.runTexts;
import static nl.talrivel.word.templater.Docs.runs;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import nl.talrivel.word.templater.tables.PatternReplacer;
import nl.talrivel.word.templater.tables.TextReplacer;
import nl.talrivel.word.templater.text.ParagraphUtils;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.xmlbeans.XmlException;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;

class MergeTest {

	@Test
	void patternReplacerMergesVariableSplitOverTwoRuns() {
		final XWPFParagraph paragraph = runs(new XWPFDocument().createParagraph(), "Dear ${na", "me}, welcome");

		new PatternReplacer().replaceInParagraph(paragraph, PATTERN);

		assertEquals(List.of("Dear ${name}", ", welcome"), runTexts(paragraph));
	}

	@Test
	void patternReplacerMergesThreeRunsAndNestedTableCells() {
		final XWPFDocument doc = new XWPFDocument();
		final XWPFTableCell cell = doc.createTable(1, 1).getRow(0).getCell(0);
		final XWPFTable inner = new XWPFTable(cell.getCTTc().addNewTbl(), cell, 1, 1);
		cell.insertTable(0, inner);
		final XWPFParagraph nested = runs(inner.getRow(0).getCell(0).getParagraphs().get(0), "${", "na", "me} x");

		new PatternReplacer().replaceInTables(doc.getTables(), PATTERN);

		assertEquals(List.of("${name}", "", " x"), runTexts(nested));
	}

	@Test
	void patternReplacerMergesVariableSplitOverTextBoxRuns() throws XmlException {
		final XWPFParagraph paragraph = new XWPFDocument().createParagraph();
		paragraph.getCTP().addNewR().set(CTR.Factory.parse("<w:r xmlns:w='http://schemas.openxmlformats.org/wordprocessingml/2006/main'"
				+ " xmlns:wp='http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing'><w:drawing><wp:anchor><w:txbxContent>"
				+ "<w:p><w:r><w:t>${na</w:t></w:r><w:r><w:t>me}</w:t></w:r></w:p></w:txbxContent></wp:anchor></w:drawing></w:r>"));

		new PatternReplacer().replaceInParagraph(paragraph, PATTERN);

		assertEquals(List.of("${name}", ""), ParagraphUtils.getRunMap(paragraph).getRuns().stream().map(XWPFRun::toString).collect(Collectors.toList()));
	}

	@Test
	void textReplacerJoinsSearchTextSplitOverRuns() {
		final XWPFParagraph paragraph = runs(new XWPFDocument().createParagraph(), "Dear ${na", "me}!");

		new TextReplacer().replaceInParagraph(paragraph, "${name}");

		assertEquals(List.of("Dear ${name}", "!"), runTexts(paragraph));
	}

	@Test
	void textReplacerLeavesParagraphWhereOneRunHoldsTheWholeText() {
		final XWPFParagraph paragraph = runs(new XWPFDocument().createParagraph(), "Hi ${name} and ${na", "me}");

		new TextReplacer().replaceInParagraph(paragraph, "${name}");

		assertEquals(List.of("Hi ${name} and ${na", "me}"), runTexts(paragraph));
	}

	@Test
	void textReplacerJoinsOnlyRunsThatMeetAtTheSearchText() {
		final XWPFParagraph brokenOff = runs(new XWPFDocument().createParagraph(), "Pay $5 ", "and ${", "name}");
		final XWPFParagraph startedAnew = runs(new XWPFDocument().createParagraph(), "Hi ${", "x ${na", "me}");

		new TextReplacer().replaceInParagraph(brokenOff, "${name}");
		new TextReplacer().replaceInParagraph(startedAnew, "${name}");

		assertEquals(List.of("Pay $5 ", "and ${name}", ""), runTexts(brokenOff));
		assertEquals(List.of("Hi ${", "x ${name}", ""), runTexts(startedAnew));
	}
}
