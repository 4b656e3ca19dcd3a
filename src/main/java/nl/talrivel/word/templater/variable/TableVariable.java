package nl.talrivel.word.templater.variable;

import java.util.List;

import nl.talrivel.word.templater.text.ElementDescriptor;

/**
 * The keys name the columns by placeholder and content type; each row holds one value per key.
 */
public final class TableVariable implements Variable {

	/**
	 * Variables.getVariable finds this table when any key's name matches the descriptor.
	 */
	private final List<ElementDescriptor> keys;

	private final List<Variables> rows;

	public TableVariable(final List<ElementDescriptor> keys, final List<Variables> rows) {
		this.keys = keys;
		this.rows = rows;
	}

	public final List<ElementDescriptor> getKeys() {
		return keys;
	}

	public final List<Variables> getRows() {
		return rows;
	}
}
