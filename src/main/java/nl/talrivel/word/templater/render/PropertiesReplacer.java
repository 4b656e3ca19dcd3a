/*
 * Substitutes a text variable's key with its value inside document metadata: core properties,
 * extended properties, or one named custom property. Which group is touched depends on the
 * element's class. Each field is rewritten only if it contains the key, and StringUtils.replace
 * swaps every occurrence. Other variable kinds leave the metadata unchanged.
 */
package nl.talrivel.word.templater.render;

import nl.talrivel.word.templater.elements.CorePropertiesElement;
import nl.talrivel.word.templater.elements.CustomPropertiesElement;
import nl.talrivel.word.templater.elements.ExtendedPropertiesElement;
import nl.talrivel.word.templater.elements.PropertiesElement;
import nl.talrivel.word.templater.variable.TextVariable;
import nl.talrivel.word.templater.variable.Variable;

import org.apache.commons.lang3.StringUtils;

public final class PropertiesReplacer {

	/**
	 * Handles one element and one variable per call; a key present in several fields is replaced
	 * in each of them.
	 */
	public final void replaceProperties(final PropertiesElement element, final Variable v) {
		// Images and lists have no meaning in metadata, so only text variables apply.
		if (!(v instanceof TextVariable)) {
			return;
		}

		final var variable = (TextVariable) v;
		final var key = variable.getKey();
		final var value = variable.getValue();
		// StringUtils.contains is false for a null field, so unset core properties stay unset
		// rather than being created.
		if (element instanceof CorePropertiesElement) {
			final var corePropertyElement = (CorePropertiesElement) element;
			final var props = corePropertyElement.properties;
			// Example: category "Report for {{client}}" with key "{{client}}" and value "North"
			// becomes "Report for North".
			if (StringUtils.contains(props.getCategory(), key)) {
				props.setCategory(StringUtils.replace(props.getCategory(), key, value));
			}
			if (StringUtils.contains(props.getContentStatus(), key)) {
				props.setContentStatus(StringUtils.replace(props.getContentStatus(), key, value));
			}
			if (StringUtils.contains(props.getContentType(), key)) {
				props.setContentType(StringUtils.replace(props.getContentType(), key, value));
			}
			if (StringUtils.contains(props.getCreator(), key)) {
				props.setCreator(StringUtils.replace(props.getCreator(), key, value));
			}
			if (StringUtils.contains(props.getDescription(), key)) {
				props.setDescription(StringUtils.replace(props.getDescription(), key, value));
			}
			if (StringUtils.contains(props.getIdentifier(), key)) {
				props.setIdentifier(StringUtils.replace(props.getIdentifier(), key, value));
			}
			if (StringUtils.contains(props.getKeywords(), key)) {
				props.setKeywords(StringUtils.replace(props.getKeywords(), key, value));
			}
			if (StringUtils.contains(props.getLastModifiedByUser(), key)) {
				props.setLastModifiedByUser(StringUtils.replace(props.getLastModifiedByUser(), key, value));
			}
			if (StringUtils.contains(props.getRevision(), key)) {
				props.setRevision(StringUtils.replace(props.getRevision(), key, value));
			}
			if (StringUtils.contains(props.getSubject(), key)) {
				// The subject is read with getSubject but written back through setSubjectProperty.
				props.setSubjectProperty(StringUtils.replace(props.getSubject(), key, value));
			}
			if (StringUtils.contains(props.getTitle(), key)) {
				props.setTitle(StringUtils.replace(props.getTitle(), key, value));
			}
		} else if (element instanceof ExtendedPropertiesElement) {
			final var extendedPropertyElement = (ExtendedPropertiesElement) element;
			final var props = extendedPropertyElement.properties;
			if (StringUtils.contains(props.getApplication(), key)) {
				props.setApplication(StringUtils.replace(props.getApplication(), key, value));
			}
			if (StringUtils.contains(props.getAppVersion(), key)) {
				props.setAppVersion(StringUtils.replace(props.getAppVersion(), key, value));
			}
			if (StringUtils.contains(props.getCompany(), key)) {
				props.setCompany(StringUtils.replace(props.getCompany(), key, value));
			}
			if (StringUtils.contains(props.getHyperlinkBase(), key)) {
				props.setHyperlinkBase(StringUtils.replace(props.getHyperlinkBase(), key, value));
			}
			if (StringUtils.contains(props.getManager(), key)) {
				props.setManager(StringUtils.replace(props.getManager(), key, value));
			}
			if (StringUtils.contains(props.getPresentationFormat(), key)) {
				props.setPresentationFormat(StringUtils.replace(props.getPresentationFormat(), key, value));
			}
			if (StringUtils.contains(props.getTemplate(), key)) {
				props.setTemplate(StringUtils.replace(props.getTemplate(), key, value));
			}

		} else if (element instanceof CustomPropertiesElement) {
			final var customPropertyElement = (CustomPropertiesElement) element;
			final var props = customPropertyElement.properties;

			final var customPropertyName = customPropertyElement.name;
			final var underlyingProperties = props.getUnderlyingProperties();
			// Scans by index because the match is removed by its position in the underlying array.
			for (var i = 0; i < underlyingProperties.sizeOfPropertyArray(); i++) {
				final var variablePropertyBefore = underlyingProperties.getPropertyArray(i);
				final var name = variablePropertyBefore.getName();
				if (name.equals(customPropertyName)) {
					final var lpwstrBefore = variablePropertyBefore.getLpwstr();
					// The old entry is removed and a new one added, since both its name and its
					// string value may change; name "ref" with value "Order {{id}}", key "{{id}}"
					// and value "42" is re-added as "ref" holding "Order 42".
					underlyingProperties.removeProperty(i);
					props.addProperty(StringUtils.replace(name, key, value), StringUtils.replace(lpwstrBefore, key, value));
					// Stops at the first match; continuing would use indices that shifted after
					// the removal.
					break;
				}
			}
		}
	}
}
