/*
 * A properties element for a variable held in the document's extended properties; it carries POI's
 * extended properties object.
 */
package nl.talrivel.word.templater.elements;

import nl.talrivel.word.templater.text.ElementDescriptor;

import org.apache.poi.ooxml.POIXMLProperties.ExtendedProperties;

public final class ExtendedPropertiesElement extends PropertiesElement {

	public final ExtendedProperties properties;

	public ExtendedPropertiesElement(final ElementDescriptor descriptor, final ExtendedProperties properties) {
		super(descriptor);
		this.properties = properties;
	}
}
