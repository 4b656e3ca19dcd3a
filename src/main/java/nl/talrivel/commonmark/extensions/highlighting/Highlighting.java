/*
 * A commonmark custom node for highlighted text whose children are the inlines between the
 * markers; both delimiters are "==".
 */
package nl.talrivel.commonmark.extensions.highlighting;

import org.commonmark.node.CustomNode;
import org.commonmark.node.Delimited;

/**
 * Text marked as "==highlighted==".
 */
public final class Highlighting extends CustomNode implements Delimited {

	private static final String DELIMITER = "==";

	@Override
	public String getOpeningDelimiter() {
		return DELIMITER;
	}

	@Override
	public String getClosingDelimiter() {
		return DELIMITER;
	}
}
