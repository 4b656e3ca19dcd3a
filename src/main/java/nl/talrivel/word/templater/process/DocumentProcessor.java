package nl.talrivel.word.templater.process;

import java.util.List;

import nl.talrivel.licensing.WordtTemplaterLicense;
import nl.talrivel.word.templater.collect.ReplacementProcessor;
import nl.talrivel.word.templater.collect.VariableListBuilder;
import nl.talrivel.word.templater.variable.Variables;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Coordinate document processing
 */
public final class DocumentProcessor {
    private ReplacementProcessor replacer;
    private Variables variables;


    public DocumentProcessor(Variables variables) {
        this.replacer = new ReplacementProcessor(variables);
        this.variables = variables;
    }



    /**
     * The license check runs before anything else, so an unlicensed call changes nothing.
     */
    public final void process(XWPFDocument document) {

        // Check license
        WordtTemplaterLicense.getInstance().check();

        List varList = VariableListBuilder.describeVariables(this.variables);

        // Collecting returns a new list that replaces the built one, and applyReplacements must
        // receive that result.
        varList = replacer.collectReplacements(document, varList);

        replacer.applyReplacements(varList);

    }

}
