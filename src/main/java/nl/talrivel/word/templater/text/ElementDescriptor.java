package nl.talrivel.word.templater.text;

import java.util.ArrayList;
import java.util.List;

import nl.talrivel.word.templater.content.ContentType;

/**
 * Names a variable by its placeholder as it stands in the document; a TABLE descriptor carries
 * the key of its table variable that it stands for.
 */
public final class ElementDescriptor {

	/**
	 * The placeholder with its delimiters, such as "${name}".
	 */
	public final String name;

	public final ContentType type;

	/**
	 * Empty until filled by addKey.
	 */
	public final List<ElementDescriptor> keys = new ArrayList<>();

	public ElementDescriptor(final String name, final ContentType type) {
		this.name = name;
		this.type = type;
	}

	public final void addKey(final ElementDescriptor key) {
		keys.add(key);
	}
}
