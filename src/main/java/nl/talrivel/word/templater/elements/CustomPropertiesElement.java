package nl.talrivel.word.templater.elements;

import nl.talrivel.word.templater.text.ElementDescriptor;

import org.apache.poi.ooxml.POIXMLProperties.CustomProperties;

/**
 * The name is that of the custom property the descriptor matched.
 */
public final class CustomPropertiesElement extends PropertiesElement {

	public final CustomProperties properties;

	/**
	 * Names the one custom property to fill. Core and extended elements need no name.
	 */
	public final String name;

	public CustomPropertiesElement(final ElementDescriptor descriptor, final CustomProperties properties, final String name) {
		super(descriptor);
		this.properties = properties;
		this.name = name;
	}
}
