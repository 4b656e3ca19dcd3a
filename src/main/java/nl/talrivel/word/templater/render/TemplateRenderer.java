/*
 * Central dispatcher that applies a variable to a template element. Properties elements go to the
 * properties replacer, and all others go to the renderer for their descriptor's content type. The
 * table and bullet-list renderers hold this object so that nested content comes back through
 * applyVariable. flush does the deferred work once the elements have been applied.
 */
package nl.talrivel.word.templater.render;

import nl.talrivel.word.templater.elements.Element;
import nl.talrivel.word.templater.elements.PropertiesElement;
import nl.talrivel.word.templater.tables.ElementList;
import nl.talrivel.word.templater.tables.RowCollector;
import nl.talrivel.word.templater.variable.Variable;
import nl.talrivel.word.templater.variable.Variables;

public final class TemplateRenderer {

	private Variables variables;

	private TextRenderer textRenderer;

	private ImageRenderer imageRenderer;

	private TableRenderer tableRenderer;

	private BulletListRenderer bulletListRenderer;

	private PropertiesReplacer propertiesReplacer;

	/**
	 * The row collector and element list are handed on to the table and bullet-list renderers,
	 * which share them with the rest of the program.
	 */
	public TemplateRenderer(final Variables variables, final RowCollector rowCollector, final ElementList elementList) {
		this.textRenderer = new TextRenderer();
		this.imageRenderer = new ImageRenderer();
		this.tableRenderer = new TableRenderer(this, rowCollector);
		this.bulletListRenderer = new BulletListRenderer(this, elementList);
		this.propertiesReplacer = new PropertiesReplacer();
		this.variables = variables;
	}

	/**
	 * The class check comes first, so a properties element is never routed by its content type; a
	 * type missing from the switch is ignored.
	 */
	public final void applyVariable(final Element e, final Variable v) {
		if (e instanceof PropertiesElement) {
			propertiesReplacer.replaceProperties((PropertiesElement) e, v);

		} else {
			switch (e.descriptor().type) {
				case TEXT:
					textRenderer.renderText(e, v);
					break;
				case IMAGE:
					imageRenderer.replaceImages(e, v);
					break;
				case TABLE:
					tableRenderer.renderTable(e, v);
					break;
				case BULLET_LIST:
					bulletListRenderer.renderBulletList(e, v);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Looks the variable up by the element's descriptor and applies it as applyVariable would.
	 */
	public final void applyLookedUpVariable(final Element element) {
		applyVariable(element, variables.getVariable(element.descriptor()));
	}
	
	/**
	 * Tables are flushed first, then every registered bullet-list template is cleared.
	 */
	public final void flush() {
		tableRenderer.flush();
		bulletListRenderer.clearTemplates();
	}
}
