/*
 * A text value and the placeholder key, such as "${name}", that it replaces wherever that key
 * appears.
 */
package nl.talrivel.word.templater.variable;

public final class TextVariable implements Variable {

	private final String key;

	private final String value;

	public TextVariable(final String key, final String value) {
		this.key = key;
		this.value = value;
	}

	public final String getKey() {
		return key;
	}

	public final String getValue() {
		return value;
	}
}
