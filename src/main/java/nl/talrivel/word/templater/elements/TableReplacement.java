package nl.talrivel.word.templater.elements;

import nl.talrivel.word.templater.text.ElementDescriptor;

import org.apache.poi.xwpf.usermodel.XWPFTableCell;

/**
 * A key of a table variable found in a table cell.
 */
public final class TableReplacement extends Element {

	/**
	 * The cell that holds the key. Its row is the template row.
	 */
	public final XWPFTableCell source;

	public TableReplacement(final ElementDescriptor descriptor, final XWPFTableCell source) {
		super(descriptor);
		this.source = source;
	}
}
