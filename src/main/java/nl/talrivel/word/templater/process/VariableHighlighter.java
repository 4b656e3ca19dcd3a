/*
 * Marks template variables by wrapping each match of prefix, non-blank text and suffix in '==',
 * run by run, in every paragraph the wrapper returns. Matching stays inside a single run, so a
 * variable whose text is split over several runs is left unchanged.
 */
package nl.talrivel.word.templater.process;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.talrivel.word.templater.core.Docx;
import nl.talrivel.word.templater.core.VariablePattern;
import nl.talrivel.word.templater.text.RunUtils;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * Utility class for highlighting variables text
 */
public final class VariableHighlighter {
    private final VariablePattern pattern;
    private Pattern regex;

    public VariableHighlighter(VariablePattern variablePattern) {
        this.pattern = variablePattern;
        // Prefix and suffix go into the pattern unquoted, so they are read as regex syntax; group
        // 1 is the whole variable.
        this.regex = Pattern.compile("(" + this.pattern.getPrefix() + "(\\S*)" + this.pattern.getSuffix() + ")");
    }

    public final void highlightVariables(Docx wrapper) {
        for (XWPFParagraph paragraph : wrapper.getParagraphs()) {
            for (XWPFRun run : paragraph.getRuns().toArray(new XWPFRun[0])) {
                String text = run.text();
                Matcher matcher = this.regex.matcher(text);

                int count = 0;
                while (matcher.find()) {
                    ++count;
                }

                if (count > 0) {
                    // The count only decides whether to rewrite; replaceAll resets the matcher
                    // first. Example: 'Hi X', where X matches a variable, becomes 'Hi ==X=='.
                    String replace = matcher.replaceAll("==$1==");
                    RunUtils.setRunText(run, replace);
                }
            }
        }

    }
}
