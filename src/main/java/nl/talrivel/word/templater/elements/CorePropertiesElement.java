/*
 * A properties element for a variable held in the document's core properties; it carries POI's
 * core properties object.
 */
package nl.talrivel.word.templater.elements;

import nl.talrivel.word.templater.text.ElementDescriptor;

import org.apache.poi.ooxml.POIXMLProperties.CoreProperties;

public final class CorePropertiesElement extends PropertiesElement {

	public final CoreProperties properties;

	public CorePropertiesElement(final ElementDescriptor descriptor, final CoreProperties properties) {
		super(descriptor);
		this.properties = properties;
	}
}
