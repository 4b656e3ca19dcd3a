package nl.talrivel.word.templater.render;

import java.util.ArrayList;

import nl.talrivel.word.templater.elements.BulletListElement;
import nl.talrivel.word.templater.elements.Element;
import nl.talrivel.word.templater.elements.ImageElement;
import nl.talrivel.word.templater.elements.TableRowReplacement;
import nl.talrivel.word.templater.elements.TextElement;
import nl.talrivel.word.templater.tables.RowCollector;
import nl.talrivel.word.templater.text.ElementDescriptor;
import nl.talrivel.word.templater.text.ParagraphUtils;
import nl.talrivel.word.templater.variable.TableVariable;
import nl.talrivel.word.templater.variable.Variable;
import nl.talrivel.word.templater.variable.Variables;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Expands a template row once for each row of a table variable.
 */
public final class TableRenderer {

	private final TemplateRenderer renderer;

	private final RowCollector rowCollector;

	public TableRenderer(final TemplateRenderer renderer, final RowCollector rowCollector) {
		this.renderer = renderer;
		this.rowCollector = rowCollector;
	}

	/**
	 * Does nothing unless the element is a TableRowReplacement and the variable is a TableVariable.
	 * Each data row fills its own copy of the template row, inserted before the template row,
	 * which flush removes.
	 */
	public final void renderTable(final Element e, final Variable v) {
		if (!(e instanceof TableRowReplacement)) {
			return;
		}
		if (!(v instanceof TableVariable)) {
			return;
		}
		final XWPFTableRow template = ((TableRowReplacement) e).row;
		final TableVariable variable = (TableVariable) v;
		// A table variable with no rows adds no copies, yet the template is still collected, so
		// the table loses that row.
		for (final Variables row : variable.getRows()) {
			// Each copy is inserted at the template's index, which pushes the template down, so
			// the copies keep data order above it.
			final XWPFTableRow copy = copyRow(template);
			for (final XWPFTableCell cell : copy.getTableCells()) {
				for (final ElementDescriptor key : variable.getKeys()) {
					// a bullet list replaces its paragraph by its items, so each key walks the cell anew
					for (final XWPFParagraph paragraph : new ArrayList<>(cell.getParagraphs())) {
						// A plain substring test on the placeholder name across the paragraph's
						// full text.
						if (ParagraphUtils.getFullText(paragraph).contains(key.name)) {
							renderer.applyVariable(createElement(key, paragraph, cell), row.getVariable(key));
						}
					}
				}
			}
		}
		// The template is removed only in flush.
		rowCollector.addRow(template);
	}

	private static Element createElement(final ElementDescriptor key, final XWPFParagraph paragraph, final XWPFTableCell cell) {
		// TEXT and every other type give a TextElement.
		switch (key.type) {
			case IMAGE:
				return new ImageElement(key, paragraph, cell);
			case BULLET_LIST:
				return new BulletListElement(key, paragraph, cell, paragraph.getDocument());
			default:
				return new TextElement(key, paragraph);
		}
	}

	/**
	 * Builds the copy through the table, row and cell, so that POI's view of the table stays in
	 * step with its XML.
	 */
	private static XWPFTableRow copyRow(final XWPFTableRow template) {
		final XWPFTable table = template.getTable();
		// Inserted at the template's own index, so the copy lands directly above it.
		final XWPFTableRow copy = table.insertNewTableRow(table.getRows().indexOf(template));
		if (template.getCtRow().isSetTrPr()) {
			// Row properties are copied only when the template has them.
			copy.getCtRow().setTrPr(template.getCtRow().getTrPr());
		}
		for (final XWPFTableCell templateCell : template.getTableCells()) {
			final XWPFTableCell cell = copy.addNewTableCell();
			if (templateCell.getCTTc().isSetTcPr()) {
				cell.getCTTc().setTcPr(templateCell.getCTTc().getTcPr());
			}
			for (final XWPFParagraph paragraph : templateCell.getParagraphs()) {
				// Each paragraph is added to the cell first and then filled as a copy of the
				// template paragraph.
				ParagraphUtils.copyParagraph(cell.addParagraph(), paragraph);
			}
			// the empty paragraph that a new cell starts with
			cell.removeParagraph(0);
		}
		return copy;
	}

	/**
	 * Removes the collected template rows; a row collected twice is removed once.
	 */
	public final void flush() {
		// A row already removed has index -1 and is skipped.
		for (final Object row : rowCollector.rows) {
			final XWPFTable table = ((XWPFTableRow) row).getTable();
			final int pos = table.getRows().indexOf(row);
			if (pos >= 0) {
				table.removeRow(pos);
			}
		}
	}
}
