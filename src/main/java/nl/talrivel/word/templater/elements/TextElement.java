/*
 * Marks a paragraph in which a text variable's placeholder is replaced by its value.
 */
package nl.talrivel.word.templater.elements;

import nl.talrivel.word.templater.text.ElementDescriptor;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;

public final class TextElement extends Element {

	public final XWPFParagraph paragraph;

	public TextElement(final ElementDescriptor descriptor, final XWPFParagraph paragraph) {
		super(descriptor);
		this.paragraph = paragraph;
	}
}
