/*
 * Finds where template variables occur in a Word document, wraps each hit in a replacement element
 * and later applies those elements through one renderer. collectReplacements walks every paragraph
 * and tests each descriptor's name as a plain substring of the paragraph text, building a text,
 * image, bullet list or table element according to the descriptor's type. Table hits are then
 * folded into one element per table row, and the core, extended and custom document properties are
 * scanned for TEXT descriptors only. The list it returns is meant to go to applyReplacements,
 * which feeds each element to the shared renderer and then flushes it once.
 */
package nl.talrivel.word.templater.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.talrivel.word.templater.content.ContentType;
import nl.talrivel.word.templater.content.ParagraphTarget;
import nl.talrivel.word.templater.elements.BulletListElement;
import nl.talrivel.word.templater.elements.CorePropertiesElement;
import nl.talrivel.word.templater.elements.CustomPropertiesElement;
import nl.talrivel.word.templater.elements.Element;
import nl.talrivel.word.templater.elements.ExtendedPropertiesElement;
import nl.talrivel.word.templater.elements.ImageElement;
import nl.talrivel.word.templater.elements.TableReplacement;
import nl.talrivel.word.templater.elements.TableRowReplacement;
import nl.talrivel.word.templater.elements.TextElement;
import nl.talrivel.word.templater.render.TemplateRenderer;
import nl.talrivel.word.templater.tables.ElementList;
import nl.talrivel.word.templater.tables.RowCollector;
import nl.talrivel.word.templater.text.ElementDescriptor;
import nl.talrivel.word.templater.text.ParagraphUtils;
import nl.talrivel.word.templater.variable.Variables;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.ooxml.POIXMLProperties.CoreProperties;
import org.apache.poi.ooxml.POIXMLProperties.ExtendedProperties;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.CTProperties;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.CTProperty;

public final class ReplacementProcessor {

    /**
     * Built once in the constructor, so every applyReplacements call on this processor reuses the
     * same Variables, RowCollector and ElementList.
     */
    private TemplateRenderer renderer;

    public ReplacementProcessor(Variables variables) {
        renderer = new TemplateRenderer(
                variables,
                new RowCollector(),
                new ElementList()
        );
    }

    /**
     * The result holds the paragraph elements in paragraph order, then the merged row elements,
     * then the property elements; it is never null, only possibly empty.
     */
    public final List collectReplacements(XWPFDocument document, List variableDescriptors) {
        /* Collect the replacements for every paragraph, merge the table
         * replacements into one replacement per table row, and then add the
         * replacements found in the document properties.
         */
        ArrayList variableReplacements = new ArrayList();
        for (ParagraphTarget paragraphTarget : ParagraphUtils.getAllParagraphs(document)) {
            variableReplacements.addAll(collectParagraphReplacements(paragraphTarget, document, variableDescriptors));
        }

        // Runs before the property elements are added, so it only scans paragraph elements; the
        // row elements it creates land after all other paragraph elements.
        mergeTableRows(variableReplacements);
        variableReplacements.addAll(collectPropertyReplacements(document, variableDescriptors));

        return variableReplacements;
    }

    /**
     * One paragraph can yield several elements, one per matching descriptor, but a name that
     * appears twice in the same paragraph still yields a single element. Because matching is by
     * substring, a name such as "a" also matches text containing "ab".
     */
    private static List collectParagraphReplacements(ParagraphTarget paragraphTarget, XWPFDocument document, List variableDescriptors) {
        XWPFParagraph paragraph = paragraphTarget.paragraph;
        List variableReplacements = new ArrayList();

        String fullText = ParagraphUtils.getFullText(paragraph);

        // StringUtils.isEmpty is true for both null and "", so such paragraphs add nothing and the
        // descriptors are not scanned.
        if (StringUtils.isEmpty(fullText)) {
            return variableReplacements;
        }

        for (ElementDescriptor descriptor : (List<ElementDescriptor>) variableDescriptors) {
            // Descriptors whose type has no case below are matched but add nothing.
            if (StringUtils.contains(fullText, descriptor.name)) {
                switch (descriptor.type) {
                    case TEXT: {
                        variableReplacements.add(
                                new TextElement(
                                        descriptor,
                                        paragraph
                                )
                        );
                        break;
                    }
                    case IMAGE: {
                        variableReplacements.add(
                                new ImageElement(
                                        descriptor,
                                        paragraph,
                                        paragraphTarget.cell
                                )
                        );
                        break;
                    }
                    case BULLET_LIST: {
                        variableReplacements.add(
                                new BulletListElement(
                                        descriptor,
                                        paragraph,
                                        paragraphTarget.cell,
                                        document
                                )
                        );
                        break;
                    }
                    case TABLE: {
                        // The table element is built from the enclosing cell, so a TABLE name
                        // found in a paragraph outside any table is dropped.
                        if (paragraphTarget.cell != null) {
                            variableReplacements.add(
                                    new TableReplacement(
                                            descriptor,
                                            paragraphTarget.cell
                                    )
                            );

                        }
                        break;
                    }
                }
            }

        }

        return variableReplacements;
    }


    // Replaces the single table replacements by one combined replacement per table row.
    private static void mergeTableRows(ArrayList variableReplacements) {
        // Maps each row that holds a matched cell to its combined replacement, creating the
        // combined element the first time the row is seen.
        Map<XWPFTableRow, TableRowReplacement> rowReplacements = new HashMap<>();
        List tableReplacements = new ArrayList();

        // Example: table hits in two cells of row R1 and one cell of row R2 give two row elements,
        // one holding two tables and one holding one.
        for (Element replacement : (List<Element>) variableReplacements) {
            if (replacement instanceof TableReplacement) {
                TableReplacement tableReplacement = (TableReplacement) replacement;
                tableReplacements.add(tableReplacement);
                XWPFTableRow row = tableReplacement.source.getTableRow();
                TableRowReplacement rowReplacement;
                if (rowReplacements.containsKey(row)) {
                    rowReplacement = rowReplacements.get(row);
                } else {
                    rowReplacement = new TableRowReplacement();
                    rowReplacements.put(row, rowReplacement);
                }
                rowReplacement.addTable(tableReplacement);
            }
        }

        // Removal happens after the scan, because removing from the list inside the for-each above
        // would throw ConcurrentModificationException.
        for (Element obsoleteTableReplacement : (List<Element>) tableReplacements) {
            variableReplacements.remove(obsoleteTableReplacement);
        }

        // HashMap gives no fixed iteration order, so the row elements are appended in no
        // guaranteed order.
        variableReplacements.addAll(rowReplacements.values());
    }

    /**
     * Elements are passed to the renderer in list order, and flush runs once after all of them
     * rather than after each element.
     */
    public final void applyReplacements(List variableReplacements) {
        for (Element variableReplacement : (List<Element>) variableReplacements) {
            renderer.applyLookedUpVariable(variableReplacement);
        }
        renderer.flush();
    }

    /**
     * Core and extended properties give at most one element per descriptor each, while custom
     * properties give one element per matching pair of property and descriptor.
     */
    private Collection collectPropertyReplacements(XWPFDocument document, List variableDescriptors) {
        List replacements = new ArrayList();

        final POIXMLProperties properties = document.getProperties();
        replacements.addAll(collectCoreReplacements(properties.getCoreProperties(), variableDescriptors));
        replacements.addAll(collectExtendedReplacements(properties.getExtendedProperties(), variableDescriptors));

        final POIXMLProperties.CustomProperties customProperties = properties.getCustomProperties();
        final CTProperties underlyingProperties = customProperties.getUnderlyingProperties();
        // A custom property matches when either its name or its string value contains the
        // descriptor name; StringUtils.contains returns false for a null value, so a property
        // without a string value can still match by name.
        for (int i = 0; i < underlyingProperties.sizeOfPropertyArray(); i++) {
            final CTProperty property = underlyingProperties.getPropertyArray(i);
            for (ElementDescriptor variableDescriptor : (List<ElementDescriptor>) variableDescriptors) {
                if (ContentType.TEXT.equals(variableDescriptor.type)) {
                    final String name = property.getName();
                    if (StringUtils.contains(name, variableDescriptor.name)
                            || StringUtils.contains(property.getLpwstr(), variableDescriptor.name)) {
                        // The element receives the whole custom property set plus the matched
                        // property's name, which it can use to find that property again.
                        replacements.add(new CustomPropertiesElement(variableDescriptor, customProperties, name));
                    }
                }
            }
        }

        return replacements;
    }

    /**
     * Yields one element per TEXT descriptor found in any of the checked fields, even when several
     * fields contain it.
     */
    private Collection collectExtendedReplacements(ExtendedProperties extendedProperties, List variableDescriptors) {
        List replacements = new ArrayList();

        for (ElementDescriptor variableDescriptor : (List<ElementDescriptor>) variableDescriptors) {
            if (ContentType.TEXT.equals(variableDescriptor.type)
                    && hasExtendedMatch(extendedProperties, variableDescriptor)) {
                replacements.add(new ExtendedPropertiesElement(variableDescriptor, extendedProperties));
            }
        }

        return replacements;
    }

    /**
     * Tests seven extended fields in turn and stops at the first one containing the name; fields
     * that return null count as no match.
     */
    private static boolean hasExtendedMatch(ExtendedProperties extendedProperties, ElementDescriptor variableDescriptor) {
        if (StringUtils.contains(extendedProperties.getApplication(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(extendedProperties.getAppVersion(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(extendedProperties.getCompany(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(extendedProperties.getHyperlinkBase(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(extendedProperties.getManager(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(extendedProperties.getPresentationFormat(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(extendedProperties.getTemplate(), variableDescriptor.name)) {
            return true;
        }
        return false;
    }

    /**
     * Same scheme as the extended properties: a single element per matching TEXT descriptor, built
     * with the whole core property set.
     */
    private List collectCoreReplacements(CoreProperties coreProperties, List variableDescriptors) {
        List replacements = new ArrayList();

        for (ElementDescriptor variableDescriptor : (List<ElementDescriptor>) variableDescriptors) {
            if (ContentType.TEXT.equals(variableDescriptor.type)
                    && hasCoreMatch(coreProperties, variableDescriptor)) {
                replacements.add(new CorePropertiesElement(variableDescriptor, coreProperties));
            }
        }

        return replacements;
    }

    /**
     * Tests eleven core fields in turn and stops at the first hit; a null field counts as no
     * match.
     */
    private static boolean hasCoreMatch(CoreProperties coreProperties, ElementDescriptor variableDescriptor) {
        if (StringUtils.contains(coreProperties.getCategory(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(coreProperties.getContentStatus(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(coreProperties.getContentType(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(coreProperties.getCreator(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(coreProperties.getDescription(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(coreProperties.getIdentifier(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(coreProperties.getKeywords(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(coreProperties.getLastModifiedByUser(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(coreProperties.getRevision(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(coreProperties.getSubject(), variableDescriptor.name)) {
            return true;
        }
        if (StringUtils.contains(coreProperties.getTitle(), variableDescriptor.name)) {
            return true;
        }
        return false;
    }

}
