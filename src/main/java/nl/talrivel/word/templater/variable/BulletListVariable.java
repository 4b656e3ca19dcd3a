package nl.talrivel.word.templater.variable;

import java.util.List;

/**
 * Each item is a text, image or nested bullet list variable.
 */
public final class BulletListVariable implements Variable {

	private final String key;

	/**
	 * The items, in the order they are listed.
	 */
	private final List<Variable> variables;

	public BulletListVariable(final String key, final List<Variable> variables) {
		this.key = key;
		this.variables = variables;
	}

	public final List<Variable> getVariables() {
		return variables;
	}
}
