/*
 * Registers a delimiter processor for runs of '=' on a commonmark parser builder, with a minimum
 * run length of two. When an opener and closer pair up, each node between them is moved under a
 * new Highlighting node, which is then inserted right after the opener. A run of exactly two on
 * each side yields a highlight, and a longer run still uses only two of its characters.
 */
package nl.talrivel.commonmark.extensions.highlighting;

import org.commonmark.Extension;
import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;
import org.commonmark.parser.delimiter.DelimiterProcessor;
import org.commonmark.parser.delimiter.DelimiterRun;

/**
 * Parses "==text==" into a Highlighting node.
 */
public final class HighlightingExtension implements Parser.ParserExtension {

	/**
	 * Instances are obtained through create, which returns one as a commonmark Extension.
	 */
	private HighlightingExtension() {
	}

	public static Extension create() {
		return new HighlightingExtension();
	}

	@Override
	public void extend(final Parser.Builder parserBuilder) {
		parserBuilder.customDelimiterProcessor(new DelimiterProcessor() {

			@Override
			public char getOpeningCharacter() {
				return '=';
			}

			@Override
			public char getClosingCharacter() {
				return '=';
			}

			@Override
			public int getMinLength() {
				return 2;
			}

			@Override
			public int getDelimiterUse(final DelimiterRun opener, final DelimiterRun closer) {
				// exactly two delimiters are used, however many there are
				return opener.length() >= 2 && closer.length() >= 2 ? 2 : 0;
			}

			@Override
			public void process(final Text opener, final Text closer, final int delimiterUse) {
				final Node highlighting = new Highlighting();
				Node node = opener.getNext();
				// The walk stops at the closer, so an unclosed run takes nothing.
				while (node != null && node != closer) {
					// The next sibling is read first because appendChild unlinks the node from its
					// current siblings, which would end the walk.
					final Node next = node.getNext();
					highlighting.appendChild(node);
					node = next;
				}
				opener.insertAfter(highlighting);
			}
		});
	}
}
