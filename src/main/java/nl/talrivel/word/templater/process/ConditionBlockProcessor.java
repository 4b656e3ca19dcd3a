/*
 * Finds and resolves conditional blocks in Word body content. processBody scans a body's elements
 * for the first block whose opening and closing markers balance, hands it to the block's own
 * process with the shared variables, and scans again until none is found. processTables walks
 * every cell of every table, descending into nested tables before running processBody on the cell.
 * Only paragraph elements are scanned, and marker positions come from each paragraph's plain text.
 */
package nl.talrivel.word.templater.process;

import java.util.List;

import nl.talrivel.word.templater.block.ConditionBlock;
import nl.talrivel.word.templater.core.VariablePattern;
import nl.talrivel.word.templater.text.RegexUtils;
import nl.talrivel.word.templater.variable.Variables;

import org.apache.poi.xwpf.usermodel.BodyElementType;
import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Processes condition blocks in document text
 */
public final class ConditionBlockProcessor {
    /**
     * Supplies the condition prefix and suffix; both serve as regular expressions when splitting
     * and counting, and as literal text in contains and indexOf.
     */
    private final VariablePattern pattern;
    private final Variables variables;

    public ConditionBlockProcessor(VariablePattern pattern, Variables variables) {
        this.pattern = pattern;
        this.variables = variables;
    }

    /**
     * Processes condition blocks in the body until none are left
     */
    public void processBody(IBody body) {
        ConditionBlock conditionBlock;
        // The element list is fetched again on every pass, because processing a block changes the
        // body, so each search restarts at the first element.
        while ((conditionBlock = this.findConditionBlock(body.getBodyElements())) != null)
            conditionBlock.process(body, this.variables);
    }

    public void processTables(List<XWPFTable> tables) {
        for (XWPFTable table : tables) {
            for (XWPFTableRow row : table.getRows()) {
                for (XWPFTableCell cell : row.getTableCells()) {
                    if (!cell.getTables().isEmpty())
                        this.processTables(cell.getTables());

                    this.processBody(cell);
                }
            }
        }
    }

    /**
     * Returns a block that starts at the first paragraph holding a prefix and ends at the
     * paragraph where prefix and suffix counts balance, or null when no block balances. Indexes
     * are positions in the full element list, with tables counted.
     */
    private ConditionBlock findConditionBlock(List<IBodyElement> elements) {
        ConditionBlock conditionBlock = new ConditionBlock(pattern);
        int depth = 0;
        boolean found = false;

        for (int i = 0; i < elements.size(); ++i) {
            if (elements.get(i).getElementType() == BodyElementType.PARAGRAPH) {
                XWPFParagraph paragraph = (XWPFParagraph) elements.get(i);
                String txt = paragraph.getText();
                // Splitting before and after each suffix match leaves every suffix as a part of
                // its own, so markers are counted in text order: with prefix P and suffix S, 'P a
                // P b S c S' gives parts 'P a P b ', 'S', ' c ', 'S' and depth 2, 1, 0.
                String[] split = txt.split(String.format("((?<=%1$s)|(?=%1$s))", this.pattern.getConditionSuffix()));

                for (String part : split) {
                    if (part.contains(pattern.getConditionPrefix())) {
                        int condPrefixCount = RegexUtils.indexesOfRegex(part, pattern.getConditionPrefix()).size();
                        depth += condPrefixCount;
                        if (!found) {
                            found = true;
                            conditionBlock.startIndex = i;
                            conditionBlock.start = paragraph;
                            // Only the first prefix sets the start, and the content is cut from
                            // the part holding it, so it never reaches past the next suffix.
                            conditionBlock.content = this.extractCondition(part);
                        }
                    }

                    if (part.contains(pattern.getConditionSuffix())) {
                        int suffixCount = RegexUtils.indexesOfRegex(part, pattern.getConditionSuffix()).size();
                        depth -= suffixCount;
                        if (depth == 0) {
                            conditionBlock.endIndex = i;
                            return conditionBlock;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Takes the text from the prefix through the first '>' that is not preceded by '/', so a '/>'
     * inside the condition does not end it; without such a '>' the condition runs to the end.
     */
    private String extractCondition(String paragraphText) {
        // The one caller passes a part known to contain the prefix, so off is never negative here.
        int off = paragraphText.indexOf(this.pattern.getConditionPrefix());
        List<Integer> from = RegexUtils.indexesOfRegex(paragraphText, ">");
        int to = paragraphText.length() - 1;

        for (Integer i : from) {
            if (i >= off && i > 0 && paragraphText.charAt(i - 1) != '/') {
                to = i;
                break;
            }
        }

        // Example: with the prefix at 2, a '>' at 5 right after a '/', and another at 9, to
        // becomes 9 and characters 2 through 9 are returned.
        return paragraphText.substring(off, to + 1);
    }

}
