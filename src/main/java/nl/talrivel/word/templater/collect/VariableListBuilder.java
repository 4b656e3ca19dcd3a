/*
 * Turns a Variables set into the descriptors that the replacement collector matches against
 * document text. describeVariables emits, in this order, one descriptor per text variable, image
 * variable, table key and bullet list variable, each tagged with the content type of its group.
 * findParagraphVariables picks out the text variables whose value holds the "^p" marker, returning
 * them as TEXT descriptors.
 */
package nl.talrivel.word.templater.collect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.talrivel.word.templater.content.ContentType;
import nl.talrivel.word.templater.text.ElementDescriptor;
import nl.talrivel.word.templater.variable.BulletListVariable;
import nl.talrivel.word.templater.variable.ImageVariable;
import nl.talrivel.word.templater.variable.TableVariable;
import nl.talrivel.word.templater.variable.TextVariable;
import nl.talrivel.word.templater.variable.Variables;

public final class VariableListBuilder {


    /**
     * The result follows the groups in this order, and within each group it follows the iteration
     * order of the map or collection it reads.
     */
    public static List describeVariables(Variables variables) {
        List variableDescriptors = new ArrayList();

        for (Map.Entry<String, TextVariable> variableEntry : variables.getTextVariables().entrySet()) {
            ElementDescriptor descriptor = new ElementDescriptor(variableEntry.getKey(), ContentType.TEXT);
            variableDescriptors.add(descriptor);
        }

        for (Map.Entry<String, ImageVariable> variableEntry : variables.getImageVariables().entrySet()) {
            ElementDescriptor descriptor = new ElementDescriptor(variableEntry.getKey(), ContentType.IMAGE);
            variableDescriptors.add(descriptor);
        }
        for (TableVariable variable : variables.getTableVariables()) {
            // Each table key becomes its own TABLE descriptor carrying its own name and the key
            // itself, so a table variable with three keys gives three descriptors.
            for (ElementDescriptor key : variable.getKeys()) {
                ElementDescriptor tableDescriptor = new ElementDescriptor(key.name, ContentType.TABLE);
                tableDescriptor.addKey(key);
                variableDescriptors.add(tableDescriptor);
            }
        }

        for (Map.Entry<String, BulletListVariable> variableEntry : variables.getBulletListVariables().entrySet()) {
            ElementDescriptor descriptor = new ElementDescriptor(variableEntry.getKey(), ContentType.BULLET_LIST);
            variableDescriptors.add(descriptor);
        }

        return variableDescriptors;
    }

    /**
     * Only text variables are checked; a value without "^p" adds nothing, so the result may be
     * empty.
     */
    public static List findParagraphVariables(Variables variables) {
        List paragraphVariables = new ArrayList();

        for (Map.Entry<String, TextVariable> variableEntry : variables.getTextVariables().entrySet()) {
            TextVariable variable = variableEntry.getValue();
            // "^p" marks a paragraph break inside the text value
            if (variable.getValue().contains("^p")) {
                ElementDescriptor descriptor = new ElementDescriptor(variableEntry.getKey(), ContentType.TEXT);
                paragraphVariables.add(descriptor);
            }
        }

        return paragraphVariables;
    }
}
