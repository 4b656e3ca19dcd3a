/*
 * Marks a paragraph where an image variable is placed, along with the table cell that holds it.
 */
package nl.talrivel.word.templater.elements;

import nl.talrivel.word.templater.text.ElementDescriptor;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;

/**
 * The cell is null for a paragraph outside a table.
 */
public final class ImageElement extends Element {

	public final XWPFParagraph paragraph;

	public final XWPFTableCell cell;

	/**
	 * For a paragraph in the body, where the cell is null.
	 */
	public ImageElement(final ElementDescriptor descriptor, final XWPFParagraph paragraph) {
		this(descriptor, paragraph, null);
	}

	public ImageElement(final ElementDescriptor descriptor, final XWPFParagraph paragraph, final XWPFTableCell cell) {
		super(descriptor);
		this.paragraph = paragraph;
		this.cell = cell;
	}
}
