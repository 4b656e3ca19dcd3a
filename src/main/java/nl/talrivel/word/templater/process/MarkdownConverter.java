/*
 * Parses the plain text of each paragraph from ParagraphUtils.getAllParagraphs as markdown and
 * lets a MarkdownVisitor bound to that paragraph restyle it. Any exception while parsing or
 * visiting is rethrown as a RuntimeException carrying the paragraph text, which stops the
 * conversion at that paragraph.
 */
package nl.talrivel.word.templater.process;

import nl.talrivel.word.templater.content.ParagraphTarget;
import nl.talrivel.word.templater.core.Docx;
import nl.talrivel.word.templater.markdown.MarkdownUtils;
import nl.talrivel.word.templater.text.ParagraphUtils;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.commonmark.node.Node;
import org.commonmark.parser.Parser;

/**
 * Converts markdown in document paragraphs to Word styles
 */
public final class MarkdownConverter {


    public static void convertMarkdown(Docx wrapper) {

        Parser parser = MarkdownUtils.getParser();

        XWPFDocument document = wrapper.getXwpfDocument();

        for (ParagraphTarget target : ParagraphUtils.getAllParagraphs(document)) {
            XWPFParagraph paragraph = target.paragraph;
            String text = paragraph.getText();

            try {
                Node node = parser.parse(text);

                // A new visitor per paragraph, because a visitor holds, and may switch, the
                // paragraph it edits.
                MarkdownVisitor markdownVisitor = new MarkdownVisitor(paragraph);
                node.accept(markdownVisitor);
            } catch (Exception e) {
                throw new RuntimeException("Unexpected exception near paragraph '" + text + "': " + e.getMessage(), e);
            }

        }

    }

}
