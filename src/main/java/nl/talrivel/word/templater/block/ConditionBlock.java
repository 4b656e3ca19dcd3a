package nl.talrivel.word.templater.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.talrivel.word.templater.condition.ConditionEvaluator;
import nl.talrivel.word.templater.core.VariablePattern;
import nl.talrivel.word.templater.text.ParagraphUtils;
import nl.talrivel.word.templater.text.RegexUtils;
import nl.talrivel.word.templater.variable.Variables;

import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;

/**
 * A condition and the text up to the condition suffix that balances it; start and end are the
 * body element indexes of the paragraphs that hold the two.
 */
public final class ConditionBlock {
    /**
     * startIndex and endIndex index body.getBodyElements(), and content is the condition text such
     * as "<if ${paid} == yes>".
     */
    private final VariablePattern pattern;
    public int startIndex;
    public XWPFParagraph start;
    public String content;
    public int endIndex;

    public ConditionBlock(VariablePattern pattern) {
        this.pattern = pattern;
    }

    public boolean evaluate(ConditionEvaluator evaluator, Variables variables) {
        return evaluator.evaluate(this.content, variables);
    }

    /**
     * Removes only the first occurrence of the condition text in the start paragraph.
     */
    public void clearCondition() {
        int off = this.start.getText().indexOf(this.content);
        ParagraphUtils.deleteRange(this.start, off, off + this.content.length());
    }

    /**
     * When true only the condition and its suffix are removed; when false everything from the
     * condition through its suffix goes. Paragraphs left blank are removed.
     */
    public void process(IBody body, Variables variables) {
        List<IBodyElement> elements = body.getBodyElements();
        // The element at endIndex must be a paragraph.
        XWPFParagraph end = (XWPFParagraph) elements.get(this.endIndex);
        int off = this.start.getText().indexOf(this.content);
        Matcher suffix = Pattern.compile(this.pattern.getConditionSuffix()).matcher(end.getText());
        // Searching from the balancing offset skips the suffixes of nested blocks that come before
        // it.
        suffix.find(this.findBalancingSuffix(elements, off));

        if (this.evaluate(new ConditionEvaluator(this.pattern), variables)) {
            // The suffix goes first, so the condition's offset stays valid in a one-paragraph block.
            ParagraphUtils.deleteRange(end, suffix.start(), suffix.end());
            ParagraphUtils.deleteRange(this.start, off, off + this.content.length());
        } else if (this.start == end) {
            // "Hello. <if ${paid} != yes>Please pay.</if>" becomes "Hello. ".
            ParagraphUtils.deleteRange(this.start, off, suffix.end());
        } else {
            // The end paragraph goes first, then the elements in between, then the tail of the
            // start paragraph. start and end are held by reference, so shifting indexes does not
            // matter.
            ParagraphUtils.deleteRange(end, 0, suffix.end());
            // The sublist is copied because removing elements changes the live list under it.
            for (IBodyElement element : new ArrayList<>(elements.subList(this.startIndex + 1, this.endIndex))) {
                removeElement(body, element);
            }
            ParagraphUtils.deleteRange(this.start, off, this.start.getText().length());
        }
        // A paragraph that held only a marker is left blank and goes here.
        ParagraphUtils.removeIfBlankText(end);
        ParagraphUtils.removeIfBlankText(this.start);
    }

    /**
     * Counts prefixes and suffixes in text order from the condition on, as the processor found
     * them, and returns the offset in the end paragraph of the suffix that brings the depth to
     * zero.
     */
    private int findBalancingSuffix(List<IBodyElement> elements, int off) {
        // For "<if a>Paid<if b> and VIP</if>.</if>" the depth runs 1, 2, 1, 0, so the offset of
        // the second "</if>" is returned. Returns -1 if the depth never reaches zero.
        int depth = 0;
        for (int i = this.startIndex; i <= this.endIndex; ++i) {
            // Tables are skipped, so markers inside a table in the block are not counted.
            if (!(elements.get(i) instanceof XWPFParagraph)) {
                continue;
            }
            String text = ((XWPFParagraph) elements.get(i)).getText();
            int from = i == this.startIndex ? off : 0;
            TreeMap<Integer, Integer> steps = new TreeMap<>();
            for (Integer index : RegexUtils.indexesOfRegex(text, this.pattern.getConditionPrefix())) {
                steps.put(index, 1);
            }
            for (Integer index : RegexUtils.indexesOfRegex(text, this.pattern.getConditionSuffix())) {
                steps.put(index, -1);
            }
            // In the start paragraph, markers before the condition are ignored.
            for (Map.Entry<Integer, Integer> step : steps.tailMap(from).entrySet()) {
                depth += step.getValue();
                if (depth == 0) {
                    return step.getKey();
                }
            }
        }
        return -1;
    }

    /**
     * Only document and table cell bodies are handled. Other bodies are left unchanged. Each index
     * is looked up again because earlier removals shift positions.
     */
    private static void removeElement(IBody body, IBodyElement element) {
        if (body instanceof XWPFDocument) {
            XWPFDocument document = (XWPFDocument) body;
            document.removeBodyElement(document.getBodyElements().indexOf(element));
        } else if (body instanceof XWPFTableCell) {
            XWPFTableCell cell = (XWPFTableCell) body;
            if (element instanceof XWPFTable) {
                cell.removeTable(cell.getTables().indexOf(element));
            } else {
                cell.removeParagraph(cell.getParagraphs().indexOf(element));
            }
        }
    }
}
