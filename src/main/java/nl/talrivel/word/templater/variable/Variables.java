package nl.talrivel.word.templater.variable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.talrivel.word.templater.text.ElementDescriptor;

/**
 * The maps are keyed by the placeholder as it stands in the document, such as "${name}".
 */
public final class Variables {

	/**
	 * Insertion order is the order in which ConditionEvaluator substitutes the keys.
	 */
	private final Map<String, TextVariable> textVariables = new LinkedHashMap<>();

	private final Map<String, ImageVariable> imageVariables = new LinkedHashMap<>();

	private final Map<String, BulletListVariable> bulletListVariables = new LinkedHashMap<>();

	/**
	 * Tables have no key of their own and are found through their column keys.
	 */
	private final List<TableVariable> tableVariables = new ArrayList<>();

	/**
	 * The returned maps and list are live, so callers fill them directly.
	 */
	public final Map<String, TextVariable> getTextVariables() {
		return textVariables;
	}

	public final Map<String, ImageVariable> getImageVariables() {
		return imageVariables;
	}

	public final Map<String, BulletListVariable> getBulletListVariables() {
		return bulletListVariables;
	}

	public final List<TableVariable> getTableVariables() {
		return tableVariables;
	}

	/**
	 * A TABLE descriptor gives the table variable that has a key of its name; null when nothing
	 * matches.
	 */
	public final Variable getVariable(final ElementDescriptor descriptor) {
		switch (descriptor.type) {
			case TEXT:
				return textVariables.get(descriptor.name);
			case IMAGE:
				return imageVariables.get(descriptor.name);
			case BULLET_LIST:
				return bulletListVariables.get(descriptor.name);
			case TABLE:
				// The first table with a matching key name wins.
				for (final TableVariable table : tableVariables) {
					for (final ElementDescriptor key : table.getKeys()) {
						if (key.name.equals(descriptor.name)) {
							return table;
						}
					}
				}
				return null;
			default:
				return null;
		}
	}
}
