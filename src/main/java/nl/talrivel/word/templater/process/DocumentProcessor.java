package nl.talrivel.word.templater.process;

import java.util.List;

import nl.talrivel.licensing.WordtTemplaterLicense;
import nl.talrivel.word.templater.render.TemplateRenderer;
import nl.talrivel.word.templater.render.VariableListBuilder;
import nl.talrivel.word.templater.variable.Variables;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Coordinate document processing
 */
public final class DocumentProcessor {
    private TemplateRenderer replacer;
    private Variables variables;
    private VariableListBuilder sourceLister;


    public DocumentProcessor(Variables variables) {
        this.replacer = new TemplateRenderer(variables);
        this.variables = variables;
        this.sourceLister = new VariableListBuilder();
    }



    /**
     * The license check runs before anything else, so an unlicensed call changes nothing.
     */
    public final void process(XWPFDocument xwpfDoc) {

        // Check license
        WordtTemplaterLicense.getInstance().check();

        List varList = VariableListBuilder.build(this.variables);

        // Rendering returns a new list that replaces the built one, and complete must receive that
        // result.
        varList = replacer.render(xwpfDoc, varList);

        replacer.complete(varList);

    }

}
