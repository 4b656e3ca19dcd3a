/*
 * Supplies one shared CommonMark parser with notification, insert and highlighting extensions, and
 * flattens a parsed node tree back into plain text.
 */
package nl.talrivel.word.templater.markdown;

import fr.brouillard.oss.commonmark.ext.notifications.NotificationsExtension;

import java.util.ArrayList;

import nl.talrivel.commonmark.extensions.highlighting.HighlightingExtension;

import org.commonmark.Extension;
import org.commonmark.ext.ins.InsExtension;
import org.commonmark.node.Delimited;
import org.commonmark.node.Node;
import org.commonmark.node.Paragraph;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;

public final class MarkdownUtils {

	/**
	 * Built on the first getParser call and reused by every later call.
	 */
	private static Parser parser;

	public static Parser getParser() {
		if (parser != null) {
			return parser;
		}
		final var extensions = new ArrayList<Extension>();
		extensions.add(NotificationsExtension.create());
		extensions.add(InsExtension.create());
		extensions.add(HighlightingExtension.create());
		parser = Parser.builder().extensions(extensions).build();
		return parser;
	}

	/**
	 * Walks only the direct children, recursing into paragraphs and delimited nodes; other node
	 * types add nothing, so links, code spans and their contents are dropped.
	 */
	public static String extractText(final Node node) {
		final var sb = new StringBuilder();
		var child = node.getFirstChild();

		while (child != null) {
			// node types not handled below are skipped
			var next = child.getNext();
			if (child instanceof Paragraph) {
				sb.append(extractText(child));
			} else if (child instanceof Delimited) {
				final var delimited = (Delimited) child;
				// Delimited nodes are re-wrapped in their own delimiters, so emphasis parsed from
				// "_a_" comes back as "_a_" rather than "a".
				sb.append(delimited.getOpeningDelimiter() + extractText(child) + delimited.getClosingDelimiter());
			} else if (child instanceof Text) {
				sb.append(((Text) child).getLiteral());
			} else if (child instanceof SoftLineBreak) {
				// A soft line break inside a paragraph becomes the platform line separator.
				sb.append(System.lineSeparator());
			}
			child = next;
		}
		return sb.toString();
	}
}
