/*
 * Loads the .docx named by the first argument, turns each later "name=value" argument into a text
 * variable keyed "${name}", and writes the filled document to the file named by the second
 * argument. The document passes through a fixed sequence. The pattern replacer runs over body
 * paragraphs and tables. Condition blocks are resolved in the body and then in tables. Rows whose
 * row condition fails are removed here. Variables are filled in, and markdown is converted last. A
 * processing error ends the program before anything is written.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nl.talrivel.word.templater.core.Docx;
import nl.talrivel.word.templater.core.VariablePattern;
import nl.talrivel.word.templater.process.ConditionBlockProcessor;
import nl.talrivel.word.templater.process.DocumentProcessor;
import nl.talrivel.word.templater.process.MarkdownConverter;
import nl.talrivel.word.templater.process.RowConditionProcessor;
import nl.talrivel.word.templater.tables.PatternReplacer;
import nl.talrivel.word.templater.variable.TextVariable;
import nl.talrivel.word.templater.variable.Variables;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Fills a template: FillTemplate template.docx filled.docx name=value ... sets ${name} to value.
 */
public final class FillTemplate {

    public static void main(String[] args) throws IOException {
        XWPFDocument document;
        // The stream is closed as soon as the document has been read; the document lives in memory
        // from here on.
        try (InputStream in = new FileInputStream(args[0])) {
            document = new XWPFDocument(in);
        }
        Variables variables = new Variables();
        // Starts at 2 because arguments 0 and 1 are the input and output paths.
        for (int i = 2; i < args.length; i++) {
            // For "paid=yes" the key is "${paid}" and the value "yes"; "a=b=c" gives key "${a}"
            // and value "b=c". An argument without "=" becomes a key with an empty value, and a
            // repeated name replaces the earlier value.
            String key = "${" + StringUtils.substringBefore(args[i], "=") + "}";
            variables.getTextVariables().put(key, new TextVariable(key, StringUtils.substringAfter(args[i], "=")));
        }
        // The variable prefix and suffix are escaped because $, { and } are regex metacharacters.
        VariablePattern pattern = new VariablePattern("\\$\\{", "\\}", "<if", "</if>", "<row-if", "/>");

        PatternReplacer replacer = new PatternReplacer();
        for (XWPFParagraph paragraph : document.getParagraphs()) {
            replacer.replaceInParagraph(paragraph, pattern);
        }
        // Tables are handled separately because getParagraphs yields only body-level paragraphs,
        // not those inside table cells.
        replacer.replaceInTables(document.getTables(), pattern);

        ConditionBlockProcessor conditions = new ConditionBlockProcessor(pattern, variables);
        conditions.processBody(document);
        conditions.processTables(document.getTables());
        RowConditionProcessor rowConditions = new RowConditionProcessor(pattern, variables);
        rowConditions.processTables(document.getTables());
        // Rows are removed only after processTables has finished, so the tables are not changed
        // while they are being walked; a row that is no longer found is skipped.
        for (XWPFTableRow row : rowConditions.rowsToRemove) {
            int pos = row.getTable().getRows().indexOf(row);
            if (pos >= 0) {
                row.getTable().removeRow(pos);
            }
        }

        // An IllegalArgumentException prints its message and exits with status 1, so no output
        // file is created.
        try {
            new DocumentProcessor(variables).process(document);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        MarkdownConverter.convertMarkdown(new Docx(document));

        try (OutputStream out = new FileOutputStream(args[1])) {
            document.write(out);
        }
    }
}
