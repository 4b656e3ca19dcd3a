/*
 * Evaluates row conditions placed in table cells. processTables visits every cell of every table,
 * nested tables first, and for each cell takes the first paragraph holding both the row condition
 * prefix and suffix. A true condition is cleared through its block; a false one adds the cell's
 * row to rowsToRemove, so rows are only collected here and must be deleted by whoever reads the
 * list. A row is added once per failing cell, so it can appear more than once.
 */
package nl.talrivel.word.templater.process;

import java.util.ArrayList;
import java.util.List;

import nl.talrivel.word.templater.block.ConditionBlock;
import nl.talrivel.word.templater.condition.ConditionEvaluator;
import nl.talrivel.word.templater.core.VariablePattern;
import nl.talrivel.word.templater.text.RegexUtils;
import nl.talrivel.word.templater.variable.Variables;

import org.apache.poi.xwpf.usermodel.BodyElementType;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Processes table row conditions.
 */
public final class RowConditionProcessor {
    private final VariablePattern pattern;
    private final Variables variables;
    /**
     * Built once from the same pattern and reused for every cell.
     */
    private final ConditionEvaluator conditionEvaluator;
    /**
     * Grows across calls; nothing in this class removes entries.
     */
    public ArrayList<XWPFTableRow> rowsToRemove = new ArrayList<>();

    public RowConditionProcessor(VariablePattern pattern, Variables variables) {
        this.pattern = pattern;
        this.variables = variables;
        this.conditionEvaluator = new ConditionEvaluator(pattern);
    }


    public void processTables(List<XWPFTable> tables) {
        for (XWPFTable table : tables) {
            for (XWPFTableRow row : table.getRows()) {
                for (XWPFTableCell cell : row.getTableCells()) {
                    if (!cell.getTables().isEmpty())
                        this.processTables(cell.getTables());

                    this.processCell(cell);
                }
            }
        }
    }

    private void processCell(XWPFTableCell cell) {
        List<IBodyElement> bodyElements = cell.getBodyElements();

        ConditionBlock rowCondition = findRowCondition(bodyElements);

        if (rowCondition != null) {
            if (rowCondition.evaluate(this.conditionEvaluator, this.variables)) {
                rowCondition.clearCondition();
            } else {
                this.rowsToRemove.add(cell.getTableRow());
            }

        }
    }


    private ConditionBlock findRowCondition(List<IBodyElement> bodyElements) {
        // Start and end are the same paragraph, since a row condition is only looked for inside
        // one paragraph.
        ConditionBlock conditionBlock = new ConditionBlock(null);

        for (int i = 0; i < bodyElements.size(); ++i) {
            if (bodyElements.get(i).getElementType() == BodyElementType.PARAGRAPH) {
                XWPFParagraph paragraph = (XWPFParagraph) bodyElements.get(i);
                String text = paragraph.getText();

                if (text.contains(this.pattern.getRowConditionPrefix()) && text.contains(this.pattern.getRowConditionSuffix())) {
                    conditionBlock.startIndex = i;
                    conditionBlock.start = paragraph;
                    conditionBlock.content = this.extractRowCondition(text);
                    conditionBlock.endIndex = i;
                    return conditionBlock;
                }
            }
        }

        return null;
    }

    private String extractRowCondition(String paragraphText) {
        int off = paragraphText.indexOf(pattern.getRowConditionPrefix());
        List<Integer> indexesOfRegex = RegexUtils.indexesOfRegex(paragraphText, ">");
        int to = -1;

        for (Integer index : indexesOfRegex) {
            // Unlike the body condition, a '>' right after '/' still ends this one. Example:
            // prefix at 4 and '>' at 2 and 11 give to 11 and characters 4 through 11.
            if (index >= off && index > 0) {
                to = index;
                break;
            }
        }

        return paragraphText.substring(off, to + 1);
    }

}
