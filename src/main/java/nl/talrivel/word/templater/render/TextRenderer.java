package nl.talrivel.word.templater.render;

import nl.talrivel.word.templater.elements.Element;
import nl.talrivel.word.templater.elements.TextElement;
import nl.talrivel.word.templater.text.ParagraphUtils;
import nl.talrivel.word.templater.variable.TextVariable;
import nl.talrivel.word.templater.variable.Variable;

public final class TextRenderer {

	/**
	 * Does nothing unless the element is a TextElement and the variable is a TextVariable.
	 */
	public final void renderText(final Element e, final Variable v) {
		if (!(e instanceof TextElement)) {
			return;
		}
		if (!(v instanceof TextVariable)) {
			return;
		}
		// Every occurrence of the placeholder in the paragraph is replaced by the value.
		ParagraphUtils.replaceAll(((TextElement) e).paragraph, e.descriptor().name, ((TextVariable) v).getValue());
	}
}
