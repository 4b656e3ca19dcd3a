/*
 * Expands a bullet-list placeholder paragraph into one copied paragraph per list item, then
 * removes the placeholder. Each copy is wrapped in a text, image or nested bullet-list element and
 * handed back to the TemplateRenderer, so nested lists come back through renderBulletList.
 * clearTemplates later sweeps every element in the shared registry.
 */
package nl.talrivel.word.templater.render;

import nl.talrivel.word.templater.content.ContentType;
import nl.talrivel.word.templater.elements.BulletListElement;
import nl.talrivel.word.templater.elements.Element;
import nl.talrivel.word.templater.elements.ImageElement;
import nl.talrivel.word.templater.elements.TextElement;
import nl.talrivel.word.templater.tables.ElementList;
import nl.talrivel.word.templater.text.ElementDescriptor;
import nl.talrivel.word.templater.text.ParagraphUtils;
import nl.talrivel.word.templater.variable.BulletListVariable;
import nl.talrivel.word.templater.variable.ImageVariable;
import nl.talrivel.word.templater.variable.TextVariable;
import nl.talrivel.word.templater.variable.Variable;

public final class BulletListRenderer {

	private final TemplateRenderer renderer;

	/**
	 * Registry whose items clearTemplates treats as bullet-list elements.
	 */
	private final ElementList registry;

	public BulletListRenderer(final TemplateRenderer renderer, final ElementList registry) {
		this.renderer = renderer;
		this.registry = registry;
	}

	/**
	 * Does nothing unless the element is a bullet-list element and the variable a bullet-list
	 * variable.
	 */
	public final void renderBulletList(final Element e, final Variable v) {
		if (!(e instanceof BulletListElement)) {
			return;
		}
		if (!(v instanceof BulletListVariable)) {
			return;
		}
		final BulletListElement element = (BulletListElement) e;
		final BulletListVariable variable = (BulletListVariable) v;

		final var template = element.paragraph;
		for (var i = 0; i < variable.getVariables().size(); i++) {
			// each item is inserted right before the template paragraph, so items keep their order
			var cursor = template.getCTP().newCursor();
			var target = template.getBody().insertNewParagraph(cursor);
			// The new paragraph takes on the template's content and formatting before the item's
			// value is applied to it.
			ParagraphUtils.copyParagraph(target, template);
			var item = variable.getVariables().get(i);

			var descriptor = element.descriptor();
			Element child = null;
			if (item instanceof TextVariable) {
				child = new TextElement(new ElementDescriptor(descriptor.name, ContentType.TEXT), target);
			} else if (item instanceof ImageVariable) {
				child = new ImageElement(new ElementDescriptor(descriptor.name, ContentType.IMAGE), target);
			} else if (item instanceof BulletListVariable) {
				// A nested list keeps the outer element's cell and parent, so it renders in the
				// same place.
				child = new BulletListElement(new ElementDescriptor(descriptor.name, ContentType.BULLET_LIST), target, element.cell,
						element.parent);
			}

			// Dispatches on the child's content type; a child left null here belongs to an item
			// that is not text, image or list.
			renderer.applyVariable(child, item);
		}
		// Only after every item has been inserted is the template paragraph cleared, since each
		// insertion is positioned relative to it.
		element.clearTemplate();
	}

	/**
	 * Items that are not bullet-list elements, or that fail to clear, are skipped by the catch, so
	 * one bad item never stops the loop.
	 */
	public final void clearTemplates() {
		for (var element : registry.items) {
			try {
				((BulletListElement) element).clearTemplate();
			} catch (Exception e) {
				// a failing element is skipped
			}
		}
	}

}
