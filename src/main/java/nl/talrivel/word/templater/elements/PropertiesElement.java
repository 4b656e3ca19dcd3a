package nl.talrivel.word.templater.elements;

import nl.talrivel.word.templater.text.ElementDescriptor;

/**
 * A text variable found in the document properties rather than in a paragraph.
 */
public abstract class PropertiesElement extends Element {

	/**
	 * Common base of the core, extended and custom property elements.
	 */
	protected PropertiesElement(final ElementDescriptor descriptor) {
		super(descriptor);
	}
}
