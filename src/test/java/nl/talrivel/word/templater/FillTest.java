package nl.talrivel.word.templater;

import static nl.talrivel.word.templater.Docs.fill;
import static nl.talrivel.word.templater.Docs.reload;
import static nl.talrivel.word.templater.Docs.runTexts;
import static nl.talrivel.word.templater.Docs.runs;
import static nl.talrivel.word.templater.Docs.text;
import static nl.talrivel.word.templater.Docs.textBox;
import static nl.talrivel.word.templater.Docs.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import nl.talrivel.word.templater.collect.VariableListBuilder;
import nl.talrivel.word.templater.process.DocumentProcessor;
import nl.talrivel.word.templater.text.ElementDescriptor;
import nl.talrivel.word.templater.text.ParagraphUtils;
import nl.talrivel.word.templater.variable.BulletListVariable;
import nl.talrivel.word.templater.variable.ImageType;
import nl.talrivel.word.templater.variable.ImageVariable;
import nl.talrivel.word.templater.variable.TextVariable;
import nl.talrivel.word.templater.variable.Variables;

import org.apache.poi.wp.usermodel.HeaderFooterType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlException;
import org.junit.jupiter.api.Test;

class FillTest {

	@Test
	void processRefusesWithoutLicenceAndLeavesTheDocument() {
		final XWPFDocument doc = new XWPFDocument();
		runs(doc.createParagraph(), "Dear ${name}");
		final DocumentProcessor processor = new DocumentProcessor(text(new Variables(), "${name}", "Ann"));

		assertThrows(IllegalArgumentException.class, () -> processor.process(doc));
		assertEquals("Dear ${name}", doc.getParagraphs().get(0).getText());
	}

	@Test
	void textVariablesFillBodyHeaderFooterAndCell() throws IOException {
		XWPFDocument doc = new XWPFDocument();
		runs(doc.createParagraph(), "Dear ${na", "me},");
		runs(doc.createParagraph(), "Lines: ${lines}");
		runs(doc.createHeader(HeaderFooterType.DEFAULT).createParagraph(), "Head ${name}");
		runs(doc.createFooter(HeaderFooterType.DEFAULT).createParagraph(), "Foot ${name}");
		runs(doc.createTable(1, 1).getRow(0).getCell(0).getParagraphs().get(0), "Cell ${name}");
		doc = reload(doc);

		fill(doc, text(text(new Variables(), "${name}", "Ann"), "${lines}", "one\ntwo"));

		doc = reload(doc);
		assertEquals(List.of("Dear Ann,", "Lines: one\ntwo"), texts(doc.getParagraphs()));
		assertEquals(1, doc.getParagraphs().get(1).getRuns().get(0).getCTR().sizeOfBrArray());
		assertEquals("Head Ann", doc.getHeaderList().get(0).getText().trim());
		assertEquals("Foot Ann", doc.getFooterList().get(0).getText().trim());
		assertEquals("Cell Ann", doc.getTables().get(0).getRow(0).getCell(0).getText());
	}

	@Test
	void splitVariableIsReplacedWhereItStandsAndOtherTextStays() {
		final XWPFDocument doc = new XWPFDocument();
		runs(doc.createParagraph(), "Cost $", "5 for ${name}");
		runs(doc.createParagraph(), "Cost $", "5 and ${na", "me}");
		runs(doc.createParagraph(), "Pay $5 or $", "{name}");

		fill(doc, text(new Variables(), "${name}", "Ann"));

		assertEquals(List.of("Cost $5 for Ann", "Cost $5 and Ann", "Pay $5 or Ann"), texts(doc.getParagraphs()));
	}

	@Test
	void textBoxVariableIsFilledInTheBoxAlone() throws IOException, XmlException {
		XWPFDocument doc = new XWPFDocument();
		textBox(runs(doc.createParagraph(), "Before "), "Box ${name}");
		doc = reload(doc);

		fill(doc, text(new Variables(), "${name}", "Ann"));

		final XWPFParagraph paragraph = reload(doc).getParagraphs().get(0);
		assertEquals(List.of("Before ", ""), runTexts(paragraph));
		assertEquals("Box Ann", ParagraphUtils.getRunMap(paragraph).getRuns().get(0).text());
	}

	@Test
	void replaceFirstChangesTheFirstOccurrenceOnly() throws XmlException {
		final XWPFParagraph paragraph = runs(new XWPFDocument().createParagraph(), "a ${x}", " b ${x}");
		final XWPFParagraph boxed = textBox(new XWPFDocument().createParagraph(), "${x} and ${x}");

		ParagraphUtils.replaceFirst(paragraph, "${x}", "X");
		ParagraphUtils.replaceFirst(boxed, "${x}", "X");

		assertEquals(List.of("a X", " b ${x}"), runTexts(paragraph));
		assertEquals("X and ${x}", ParagraphUtils.getRunMap(boxed).getRuns().get(0).text());
	}

	@Test
	void imageVariablePutsPictureAndScalesWideOne() throws IOException {
		XWPFDocument doc = new XWPFDocument();
		runs(doc.createParagraph(), "Logo: ${logo}");
		runs(doc.createParagraph(), "${wide}");
		final Variables variables = new Variables();
		variables.getImageVariables().put("${logo}", new ImageVariable("${logo}", new BufferedImage(30, 15, BufferedImage.TYPE_INT_RGB), ImageType.PNG));
		variables.getImageVariables().put("${wide}", new ImageVariable("${wide}", new BufferedImage(3000, 1500, BufferedImage.TYPE_INT_RGB), ImageType.PNG));

		fill(doc, variables);

		doc = reload(doc);
		assertEquals("Logo: ", doc.getParagraphs().get(0).getText());
		assertEquals(182880L, extentWidth(doc.getParagraphs().get(0).getRuns().get(0)));
		assertEquals(5913120L, extentWidth(doc.getParagraphs().get(1).getRuns().get(0)));
		assertEquals(2, doc.getAllPictures().size());
	}

	private static long extentWidth(final XWPFRun run) {
		return ((Number) run.getCTR().getDrawingArray(0).getInlineArray(0).getExtent().getCx()).longValue();
	}

	@Test
	void bulletListGivesParagraphPerItemAndNestedItems() throws IOException {
		XWPFDocument doc = new XWPFDocument();
		runs(doc.createParagraph(), "Before");
		runs(doc.createParagraph(), "- ${items}");
		runs(doc.createParagraph(), "After");
		final BulletListVariable inner = new BulletListVariable("${items}",
				List.of(new TextVariable("${items}", "b1"), new TextVariable("${items}", "b2")));
		final Variables variables = new Variables();
		variables.getBulletListVariables().put("${items}", new BulletListVariable("${items}",
				List.of(new TextVariable("${items}", "a"), inner, new TextVariable("${items}", "c"))));

		fill(doc, variables);

		doc = reload(doc);
		assertEquals(List.of("Before", "- a", "- b1", "- b2", "- c", "After"), texts(doc.getParagraphs()));
		// a copy of a paragraph without properties stays valid
		assertTrue(doc.getParagraphs().get(1).getCTP().validate());
	}

	@Test
	void corePropertyExtendedPropertyAndCustomPropertyAreFilled() throws IOException {
		XWPFDocument doc = new XWPFDocument();
		doc.getProperties().getCoreProperties().setTitle("Offer for ${name}");
		doc.getProperties().getExtendedProperties().setCompany("${name} Ltd");
		doc.getProperties().getCustomProperties().addProperty("client", "${name}");

		fill(doc, text(new Variables(), "${name}", "Ann"));

		doc = reload(doc);
		assertEquals("Offer for Ann", doc.getProperties().getCoreProperties().getTitle());
		assertEquals("Ann Ltd", doc.getProperties().getExtendedProperties().getCompany());
		assertEquals("Ann", doc.getProperties().getCustomProperties().getProperty("client").getLpwstr());
	}

	@Test
	void paragraphVariablesAreTheTextVariablesHoldingParagraphMarks() {
		final Variables variables = text(text(new Variables(), "${a}", "one^ptwo"), "${b}", "plain");

		final List<ElementDescriptor> found = VariableListBuilder.findParagraphVariables(variables);

		assertEquals(List.of("${a}"), found.stream().map(descriptor -> descriptor.name).collect(Collectors.toList()));
	}
}
