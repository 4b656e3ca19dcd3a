package nl.talrivel.word.templater;

import static nl.talrivel.word.templater.Docs.PATTERN;
import static nl.talrivel.word.templater.Docs.reload;
import static nl.talrivel.word.templater.Docs.runTexts;
import static nl.talrivel.word.templater.Docs.runs;
import static nl.talrivel.word.templater.Docs.textBox;
import static nl.talrivel.word.templater.Docs.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigInteger;
import java.util.List;

import nl.talrivel.word.templater.core.Docx;
import nl.talrivel.word.templater.process.MarkdownConverter;
import nl.talrivel.word.templater.process.VariableHighlighter;

import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlException;
import org.junit.jupiter.api.Test;

class MarkdownTest {

	private static XWPFRun run(final XWPFParagraph paragraph, final String text) {
		return paragraph.getRuns().stream().filter(run -> run.toString().equals(text)).findFirst().orElseThrow();
	}

	@Test
	void markdownBecomesRunFormatting() {
		final XWPFDocument doc = new XWPFDocument();
		runs(doc.createParagraph(), "Say **bold**, *italic*, ++under++ and ==marked== now");

		MarkdownConverter.convertMarkdown(new Docx(doc));

		final XWPFParagraph paragraph = doc.getParagraphs().get(0);
		assertEquals("Say bold, italic, under and marked now", paragraph.getText());
		assertTrue(run(paragraph, "bold").isBold());
		assertTrue(run(paragraph, "italic").isItalic());
		assertEquals(UnderlinePatterns.SINGLE, run(paragraph, "under").getUnderline());
		assertTrue(run(paragraph, "marked").isHighlighted());
		assertFalse(run(paragraph, " now").isHighlighted());
		// runs split off a run without properties stay valid
		assertTrue(paragraph.getCTP().validate());
	}

	@Test
	void markdownWhoseSourceIsNotFoundLeavesTheParagraph() {
		final XWPFDocument doc = new XWPFDocument();
		runs(doc.createParagraph(), "Say **5 \\* 3** now");

		MarkdownConverter.convertMarkdown(new Docx(doc));

		assertEquals(List.of("Say **5 \\* 3** now"), texts(doc.getParagraphs()));
	}

	@Test
	void warningNotificationBecomesHighlightedText() {
		final XWPFDocument doc = new XWPFDocument();
		runs(doc.createParagraph(), "!! Check this");

		MarkdownConverter.convertMarkdown(new Docx(doc));

		assertTrue(run(doc.getParagraphs().get(0), "Check this").isHighlighted());
	}

	@Test
	void markdownBulletListGivesOneBulletedParagraphPerItem() {
		final XWPFDocument doc = new XWPFDocument();
		final XWPFRun list = doc.createParagraph().createRun();
		list.setText("- one");
		list.addBreak();
		list.setText("- two");

		MarkdownConverter.convertMarkdown(new Docx(doc));

		assertEquals(List.of("one", "two"), texts(doc.getParagraphs()));
		final XWPFNumbering numbering = doc.getNumbering();
		for (final XWPFParagraph item : doc.getParagraphs()) {
			final BigInteger abstractNumId = numbering.getAbstractNumID(item.getNumID());
			assertEquals(BigInteger.ZERO, numbering.getAbstractNum(abstractNumId).getCTAbstractNum().getLvlArray(0).getIlvl());
		}
	}

	@Test
	void highlightedVariablesEndInYellowRuns() throws IOException, XmlException {
		XWPFDocument doc = new XWPFDocument();
		runs(doc.createParagraph(), "Dear ${name},");
		runs(doc.createParagraph(), "No variable here");
		textBox(runs(doc.createParagraph(), "Box: "), "${name}");
		doc = reload(doc);
		final Docx docx = new Docx(doc);

		new VariableHighlighter(PATTERN).highlightVariables(docx);
		MarkdownConverter.convertMarkdown(docx);

		assertEquals(List.of("Dear ${name},", "No variable here"), texts(doc.getParagraphs().subList(0, 2)));
		assertEquals(List.of("Box: ", ""), runTexts(doc.getParagraphs().get(2)));
		assertEquals("yellow", run(doc.getParagraphs().get(0), "${name}").getCTR().getRPr().getHighlightArray(0).getVal().toString());
		assertFalse(run(doc.getParagraphs().get(1), "No variable here").isHighlighted());
	}
}
