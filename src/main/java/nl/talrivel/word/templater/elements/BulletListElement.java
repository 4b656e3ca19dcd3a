package nl.talrivel.word.templater.elements;

import nl.talrivel.word.templater.text.ElementDescriptor;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;

/**
 * The paragraph is the template that each list item is copied from; the cell is null for a
 * paragraph outside a table.
 */
public final class BulletListElement extends Element {

	public final XWPFParagraph paragraph;

	public final XWPFTableCell cell;

	/**
	 * Used only when cell is null.
	 */
	public final XWPFDocument parent;

	public BulletListElement(final ElementDescriptor descriptor, final XWPFParagraph paragraph, final XWPFTableCell cell,
			final XWPFDocument parent) {
		super(descriptor);
		this.paragraph = paragraph;
		this.cell = cell;
		this.parent = parent;
	}

	/**
	 * Looks up the template paragraph's position at call time and removes it from the cell if
	 * there is one, otherwise from the document body.
	 */
	public final void clearTemplate() {
		if (cell != null) {
			cell.removeParagraph(cell.getParagraphs().indexOf(paragraph));
		} else {
			parent.removeBodyElement(parent.getPosOfParagraph(paragraph));
		}
	}
}
