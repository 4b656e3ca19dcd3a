/*
 * Tests condition blocks, row conditions and the condition evaluator on documents built in memory
 * with the Docs helpers. Each test builds a new document, runs one processor or the evaluator, and
 * checks the remaining paragraph texts, table count or collected rows.
 */
package nl.talrivel.word.templater;

import static nl.talrivel.word.templater.Docs.PATTERN;
import static nl.talrivel.word.templater.Docs.runs;
import static nl.talrivel.word.templater.Docs.text;
import static nl.talrivel.word.templater.Docs.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import nl.talrivel.word.templater.condition.ConditionEvaluator;
import nl.talrivel.word.templater.process.ConditionBlockProcessor;
import nl.talrivel.word.templater.process.RowConditionProcessor;
import nl.talrivel.word.templater.variable.Variables;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.junit.jupiter.api.Test;

class ConditionTest {

	/**
	 * Sets ${paid} to "yes" and ${vip} to "no".
	 */
	private static final Variables PAID = text(text(new Variables(), "${paid}", "yes"), "${vip}", "no");

	@Test
	void blocksInOneParagraphKeepTrueTextAndDropFalseText() {
		final XWPFDocument doc = new XWPFDocument();
		// The condition is true, so only its markers go and "Hello. Thank you." remains.
		runs(doc.createParagraph(), "Hello. <if ${paid} == yes>Thank you.</if>");
		// The condition is false, so everything up to the suffix goes, and the paragraph, now
		// blank, is removed.
		runs(doc.createParagraph(), "<if ${paid} != yes>Please pay.</if>");
		runs(doc.createParagraph(), "End");

		new ConditionBlockProcessor(PATTERN, PAID).processBody(doc);

		assertEquals(List.of("Hello. Thank you.", "End"), texts(doc.getParagraphs()));
	}

	@Test
	void blockOverParagraphsAndTableIsKeptOrRemovedWhole() {
		// Runs the same template once with a true condition and once with a false one.
		for (final String paid : List.of("yes", "no")) {
			final XWPFDocument doc = new XWPFDocument();
			runs(doc.createParagraph(), "Start");
			runs(doc.createParagraph(), "<if ${paid} == yes>");
			runs(doc.createParagraph(), "Inside");
			runs(doc.createTable(1, 1).getRow(0).getCell(0).getParagraphs().get(0), "Cell");
			runs(doc.createParagraph(), "</if>");
			runs(doc.createParagraph(), "End");

			new ConditionBlockProcessor(PATTERN, text(new Variables(), "${paid}", paid)).processBody(doc);

			final boolean kept = paid.equals("yes");
			assertEquals(kept ? List.of("Start", "Inside", "End") : List.of("Start", "End"), texts(doc.getParagraphs()));
			assertEquals(kept ? 1 : 0, doc.getTables().size());
		}
	}

	@Test
	void nestedFalseBlockGoesAndBlocksInCellsAreApplied() {
		final XWPFDocument doc = new XWPFDocument();
		// The outer condition is true and the inner one is false (vip is "no"), so " and VIP" is
		// dropped and "Paid." remains.
		runs(doc.createParagraph(), "<if ${paid} == yes>Paid<if ${vip} == yes> and VIP</if>.</if>");
		final XWPFTable table = doc.createTable(1, 1);
		final XWPFTableCell cell = table.getRow(0).getCell(0);
		runs(cell.getParagraphs().get(0), "<if ${vip} == yes>");
		runs(cell.addParagraph(), "Gold");
		runs(cell.addParagraph(), "</if>Member");
		final ConditionBlockProcessor processor = new ConditionBlockProcessor(PATTERN, PAID);

		processor.processBody(doc);
		processor.processTables(doc.getTables());

		assertEquals(List.of("Paid."), texts(doc.getParagraphs()));
		// The middle paragraph goes and "</if>" is stripped from the last one; the test expects an
		// empty first paragraph to remain in the cell.
		assertEquals(List.of("", "Member"), texts(cell.getParagraphs()));
	}

	@Test
	void rowConditionsClearTrueConditionsAndCollectRowsOfFalseOnes() {
		final XWPFDocument doc = new XWPFDocument();
		final XWPFTable table = doc.createTable(2, 1);
		// "yes" != "no" holds, so only the condition text is cleared and the row stays.
		runs(table.getRow(0).getCell(0).getParagraphs().get(0), "<row-if ${paid} != no/>Paid");
		runs(table.getRow(1).getCell(0).getParagraphs().get(0), "<row-if ${paid} == no/>Gold");
		final RowConditionProcessor processor = new RowConditionProcessor(PATTERN, text(new Variables(), "${paid}", "yes"));

		processor.processTables(doc.getTables());

		assertEquals("Paid", table.getRow(0).getCell(0).getText());
		// A row whose condition fails is collected rather than removed; removing it is left to the
		// caller.
		assertEquals(List.of(table.getRow(1)), processor.rowsToRemove);
	}

	@Test
	void evaluatorComparesTrimmedSidesAndReadsLoneOperands() {
		final ConditionEvaluator evaluator = new ConditionEvaluator(PATTERN);
		final Variables variables = text(new Variables(), "${a}", "x");

		// The prefix and ">" are stripped and ${a} becomes x, which leaves " x  ==  x ", whose
		// trimmed sides are equal.
		assertTrue(evaluator.evaluate("<if ${a}  ==  x >", variables));
		assertFalse(evaluator.evaluate("<if ${a} == y>", variables));
		assertTrue(evaluator.evaluate("<if ${a} != y>", variables));
		// The trailing ">" and then "/" are removed, which leaves " x != x", so the result is
		// false.
		assertFalse(evaluator.evaluate("<row-if ${a} != x/>", variables));
		assertTrue(evaluator.evaluate("<if ${a}>", variables));
		// Only blanks are left, so the trimmed operand is empty and the result is false.
		assertFalse(evaluator.evaluate("<if  >", variables));
		assertFalse(evaluator.evaluate("<if false>", variables));
		// An unknown placeholder stays as it stands, so "${missing}" is compared with an empty
		// right side.
		assertFalse(evaluator.evaluate("<if ${missing} == >", variables));
	}
}
