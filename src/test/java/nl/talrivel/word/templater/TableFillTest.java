package nl.talrivel.word.templater;

import static nl.talrivel.word.templater.Docs.fill;
import static nl.talrivel.word.templater.Docs.reload;
import static nl.talrivel.word.templater.Docs.runs;
import static nl.talrivel.word.templater.Docs.text;
import static nl.talrivel.word.templater.Docs.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import nl.talrivel.word.templater.content.ContentType;
import nl.talrivel.word.templater.text.ElementDescriptor;
import nl.talrivel.word.templater.variable.BulletListVariable;
import nl.talrivel.word.templater.variable.ImageType;
import nl.talrivel.word.templater.variable.ImageVariable;
import nl.talrivel.word.templater.variable.TableVariable;
import nl.talrivel.word.templater.variable.TextVariable;
import nl.talrivel.word.templater.variable.Variables;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.junit.jupiter.api.Test;

class TableFillTest {

	private static final List<ElementDescriptor> ITEM_AND_QTY = List.of(
			new ElementDescriptor("${item}", ContentType.TEXT), new ElementDescriptor("${qty}", ContentType.TEXT));

	private static XWPFDocument orderTable() {
		final XWPFDocument doc = new XWPFDocument();
		final XWPFTable table = doc.createTable(2, 2);
		runs(table.getRow(0).getCell(0).getParagraphs().get(0), "Item");
		runs(table.getRow(0).getCell(1).getParagraphs().get(0), "Qty");
		runs(table.getRow(1).getCell(0).getParagraphs().get(0), "${item}");
		runs(table.getRow(1).getCell(1).getParagraphs().get(0), "${qty}");
		return doc;
	}

	private static List<List<String>> cellTexts(final XWPFTable table) {
		return table.getRows().stream()
			.map(row -> row.getTableCells().stream().map(XWPFTableCell::getText).collect(Collectors.toList()))
			.collect(Collectors.toList());
	}

	@Test
	void tableVariableFillsOneRowPerDataRowAndRemovesTheTemplateRow() throws IOException {
		XWPFDocument doc = orderTable();
		final Variables variables = new Variables();
		variables.getTableVariables().add(new TableVariable(ITEM_AND_QTY, List.of(
				text(text(new Variables(), "${item}", "Pen"), "${qty}", "2"),
				text(text(new Variables(), "${item}", "Ink"), "${qty}", "5"))));

		fill(doc, variables);

		doc = reload(doc);
		assertEquals(List.of(List.of("Item", "Qty"), List.of("Pen", "2"), List.of("Ink", "5")), cellTexts(doc.getTables().get(0)));
	}

	@Test
	void imageAndBulletListKeysFillTheirCells() throws IOException {
		XWPFDocument doc = new XWPFDocument();
		final XWPFTable table = doc.createTable(1, 2);
		runs(table.getRow(0).getCell(0).getParagraphs().get(0), "${photo}");
		runs(table.getRow(0).getCell(1).getParagraphs().get(0), "${tags}");
		final Variables row = new Variables();
		row.getImageVariables().put("${photo}", new ImageVariable("${photo}", new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), ImageType.PNG));
		row.getBulletListVariables().put("${tags}", new BulletListVariable("${tags}",
				List.of(new TextVariable("${tags}", "red"), new TextVariable("${tags}", "blue"))));
		final Variables variables = new Variables();
		variables.getTableVariables().add(new TableVariable(List.of(
				new ElementDescriptor("${tags}", ContentType.BULLET_LIST), new ElementDescriptor("${photo}", ContentType.IMAGE)),
				List.of(row, row)));

		fill(doc, variables);

		doc = reload(doc);
		final XWPFTable filled = doc.getTables().get(0);
		assertEquals(2, filled.getRows().size());
		for (int i = 0; i < 2; i++) {
			assertEquals(1, filled.getRow(i).getCell(0).getParagraphs().get(0).getRuns().get(0).getEmbeddedPictures().size());
			assertEquals(List.of("red", "blue"), texts(filled.getRow(i).getCell(1).getParagraphs()));
		}
	}

	@Test
	void tableVariableWithoutDataRowsOnlyRemovesTheTemplateRow() throws IOException {
		XWPFDocument doc = orderTable();
		final Variables variables = new Variables();
		variables.getTableVariables().add(new TableVariable(ITEM_AND_QTY, List.of()));

		fill(doc, variables);

		doc = reload(doc);
		assertEquals(List.of(List.of("Item", "Qty")), cellTexts(doc.getTables().get(0)));
	}
}
