package nl.talrivel.word.templater.elements;

import java.util.ArrayList;
import java.util.List;

import nl.talrivel.word.templater.text.ElementDescriptor;

import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * The table replacements of one template row; it is described by the first of them, whose key
 * names the table variable.
 */
public final class TableRowReplacement extends Element {

	private final List<TableReplacement> tables = new ArrayList<>();

	public XWPFTableRow row;

	public TableRowReplacement() {
		super(null);
	}

	public final void addTable(final TableReplacement table) {
		tables.add(table);
		// row follows the last table added, so all tables added are expected to share one row.
		row = table.source.getTableRow();
	}

	@Override
	public ElementDescriptor descriptor() {
		// addTable must have been called at least once before this.
		return tables.get(0).descriptor();
	}
}
