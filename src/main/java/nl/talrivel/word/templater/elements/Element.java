package nl.talrivel.word.templater.elements;

import nl.talrivel.word.templater.text.ElementDescriptor;

/**
 * A place in the document where one variable is filled in.
 */
public abstract class Element {

	/**
	 * May be null when a subclass overrides descriptor(), as TableRowReplacement does.
	 */
	private final ElementDescriptor descriptor;

	protected Element(final ElementDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public ElementDescriptor descriptor() {
		return descriptor;
	}
}
