/*
 * Rewrites one Word paragraph from the commonmark tree parsed from its own text. Emphasis, strong
 * emphasis, Ins and Highlighting nodes are located by their source text with delimiters, and that
 * span becomes a run with the bare text set italic, bold, underlined or highlighted yellow; a
 * warning notification is handled the same way with a '!! ' lead. A bullet list becomes separate
 * paragraphs tied to a newly registered bullet numbering. Matching works on paragraph.getText(),
 * so each edit changes the text later nodes are matched against.
 */
package nl.talrivel.word.templater.process;

import fr.brouillard.oss.commonmark.ext.notifications.Notification;
import fr.brouillard.oss.commonmark.ext.notifications.NotificationBlock;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.talrivel.commonmark.extensions.highlighting.Highlighting;
import nl.talrivel.word.templater.markdown.MarkdownUtils;
import nl.talrivel.word.templater.text.ParagraphUtils;
import nl.talrivel.word.templater.text.RunUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFAbstractNum;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.commonmark.ext.ins.Ins;
import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.BulletList;
import org.commonmark.node.CustomBlock;
import org.commonmark.node.CustomNode;
import org.commonmark.node.Delimited;
import org.commonmark.node.Emphasis;
import org.commonmark.node.Node;
import org.commonmark.node.StrongEmphasis;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAbstractNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFonts;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLevelText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STNumberFormat;

/**
 * Converts markdown in a paragraph into Word styles
 */
public final class MarkdownVisitor extends AbstractVisitor {
    /**
     * The paragraph being edited; after a bullet list it becomes the paragraph below the list, so
     * later nodes are matched against that paragraph.
     */
    private XWPFParagraph paragraph;

    public MarkdownVisitor(XWPFParagraph paragraph) {
        this.paragraph = paragraph;
    }

    /**
     * Registers a new one-level bullet numbering definition, adds one paragraph per list item
     * linked to it, then cuts the list text out of the surrounding paragraphs.
     */
    public final void visit(BulletList list) {
        XWPFDocument document = this.paragraph.getDocument();
        STNumberFormat.Enum format = STNumberFormat.BULLET;
        XWPFNumbering numbering = document.createNumbering();

        CTAbstractNum ctAbstractNum = CTAbstractNum.Factory.newInstance();
        CTLvl ctLvl = ctAbstractNum.addNewLvl();
        ctLvl.setIlvl(BigInteger.ZERO);
        ctLvl.addNewStart().setVal(BigInteger.ONE);
        ctLvl.addNewNumFmt().setVal(format);
        CTLevelText lvlText = ctLvl.addNewLvlText();
        if (format == STNumberFormat.BULLET) {
            lvlText.setVal("\uf0b7");
            ctLvl.addNewRPr();
            CTFonts font = ctLvl.getRPr().addNewRFonts();
            font.setAscii("Symbol");
            font.setHAnsi("Symbol");
        } else {
            lvlText.setVal("%1.");
        }

        ctLvl.addNewPPr();
        CTInd ctInd = ctLvl.getPPr().addNewInd();
        ctInd.setHanging(BigInteger.valueOf(360L));
        ctInd.setLeft(BigInteger.valueOf(720L));

        XWPFAbstractNum abstractNum = new XWPFAbstractNum(ctAbstractNum, numbering);
        // find the first unused abstract numbering id
        BigInteger id = BigInteger.ZERO;
        // Example: with abstract ids 0 and 1 already present, the loop stops at 2.
        while (numbering.getAbstractNum(id) != null) {
            id = id.add(BigInteger.ONE);
        }
        abstractNum.getAbstractNum().setAbstractNumId(id);


        BigInteger abstractNumId = numbering.addAbstractNum(abstractNum);
        BigInteger numId = numbering.addNum(abstractNumId);

        String paragraphText = this.paragraph.getText();
        // last runs from the start of the text through the last match of the last item (greedy),
        // first from the earliest match of the first item to the end; findGroup yields an empty
        // string when there is no match.
        String last = findGroup("(.*" + bulletItemPattern(list, list.getLastChild()) + ")", paragraphText);
        String first = findGroup(".*?(" + bulletItemPattern(list, list.getFirstChild()) + ".*)", paragraphText);

        // next is created before the items; each item paragraph is chained from the previous one,
        // starting at the original, so items keep list order.
        XWPFParagraph next = ParagraphUtils.insertParagraphBelow(this.paragraph);
        XWPFParagraph current = this.paragraph;

        for (Node child = list.getFirstChild(); child != null; child = child.getNext()) {
            current = ParagraphUtils.insertNewParagraphAtEnd(current);
            current.setNumID(numId);
            XWPFRun run = current.createRun();
            run.setText(MarkdownUtils.extractText(child));
        }

        // Removing first cuts the list and everything after it from the original; removing last
        // cuts everything through the last item from next.
        ParagraphUtils.replaceAll(this.paragraph, first, "");
        ParagraphUtils.replaceAll(next, last, "");
        this.paragraph = next;
    }

    @Override
    public final void visit(Emphasis emphasis) {
        this.formatNode(emphasis, (run) -> {
            run.setItalic(true);
        });
        // Children are visited after this node's span is rewritten, so a nested span is searched
        // in text that no longer holds the outer delimiters.
        super.visit(emphasis);
    }

    @Override
    public final void visit(StrongEmphasis strongEmphasis) {
        this.formatNode(strongEmphasis, (run) -> {
            run.setBold(true);
        });
        super.visit(strongEmphasis);
    }

    @Override
    public final void visit(CustomNode customNode) {
        if (customNode instanceof Ins) {
            this.formatNode(customNode, (run) -> {
                run.setUnderline(UnderlinePatterns.SINGLE);
            });
        }

        if (customNode instanceof Highlighting) {
            this.formatNode(customNode, (run) -> {
                run.setTextHighlightColor("yellow");
            });
        }

        super.visit(customNode);
    }

    @Override
    public final void visit(CustomBlock customBlock) {
        if (customBlock instanceof NotificationBlock) {
            NotificationBlock notification = (NotificationBlock) customBlock;
            if (notification.getType().equals(Notification.WARNING)) {

                String content = MarkdownUtils.extractText(notification);
                // The warning is searched as '!! ' plus its text and rewritten to the text alone,
                // highlighted; the return keeps its children from being visited.
                String text = "!! " + content;

                this.formatNodeText(customBlock, text, (run) -> {
                    run.setTextHighlightColor("yellow");
                });
                return;
            }

        }
        // Other custom blocks, and notifications of other types, only have their children visited.
        super.visit(customBlock);

    }

    /**
     * The search string is the node's source form, so delimiters '**' and text 'hi' give '**hi**';
     * for a node that is not Delimited it stays empty.
     */
    private void formatNode(Node node, RunEditor formatter) {
        String text = MarkdownUtils.extractText(node);
        String replaced = "";
        if (node instanceof Delimited) {
            Delimited delimited = (Delimited) node;
            replaced = delimited.getOpeningDelimiter() + text + delimited.getClosingDelimiter();
        }

        this.formatNodeText(node, replaced, formatter);
    }

    /**
     * Formats the first occurrence of replaced in the paragraph text; if it is absent, the
     * paragraph is left as it is.
     */
    private void formatNodeText(Node node, String replaced, RunEditor formatter) {
        String paragraphText = this.paragraph.getText();
        String text = MarkdownUtils.extractText(node);
        int off = paragraphText.indexOf(replaced);
        if (off < 0) {
            return;
        }
        // replaced marks the span to cut, while text is what the formatted run receives.
        this.formatRuns(off, off + replaced.length(), text, replaced, formatter);
    }

    /**
     * Replaces paragraph characters from off up to to with one run holding text, formatted by
     * formatter, splitting runs where the span starts and ends. offset is where the current run
     * starts and grows by each run's length before editing, so off and to stay in the original
     * text's positions.
     */
    private void formatRuns(int off, int to, String text, String replaced, RunEditor formatter) {
        int offset = 0;

        for (int i = 0; i < this.paragraph.getRuns().size(); ++i) {
            XWPFRun currentRun = this.paragraph.getRuns().get(i);
            String currentText = currentRun.toString();
            int currentTextLength = currentText.length();
            if (off <= offset + currentTextLength && to > offset) {
                int index1 = 0;
                int index2 = currentTextLength;
                if (off > offset) {
                    index1 = off - offset;
                }

                if (to < offset + currentTextLength) {
                    index2 = to - offset;
                    if (index2 > currentTextLength) {
                        index2 = currentTextLength;
                    }
                }

                String part1 = currentText.substring(0, index1);
                String part2 = currentText.substring(index1, index2);
                String part3 = currentText.substring(index2);
                // Text after the span goes in front of the next run, so the formatted run can then
                // be inserted between part1 and it.
                if (!StringUtils.isEmpty(part3)) {
                    XWPFRun part3Run;
                    if (this.paragraph.getRuns().size() > i + 1) {
                        part3Run = this.paragraph.getRuns().get(i + 1);
                    } else {
                        part3Run = RunUtils.appendRun(this.paragraph, currentRun);
                    }

                    RunUtils.setRunText(part3Run, part3 + part3Run.toString());
                }

                // Example: runs 'a *b' and 'c* d' with replaced '*bc*' (off 2, to 6): the first
                // run keeps 'a ' because the span goes on; in the second, 'c*' ends the span, ' d'
                // moves to a following run, the run is emptied, and a new run 'bc' is inserted
                // before ' d' and formatted.
                if (!StringUtils.isEmpty(part2)) {
                    if (offset + currentTextLength >= to) {
                        XWPFRun newRun = currentRun;
                        // A run holding exactly the source span is reused instead of split.
                        if (!currentText.equals(replaced)) {
                            RunUtils.setRunText(currentRun, part1);
                            // ++i steps past the inserted run so the loop does not visit it.
                            newRun = RunUtils.insertRun(this.paragraph, currentRun, ++i);
                        }

                        RunUtils.setRunText(newRun, text);
                        formatter.editRun(newRun);
                    } else {
                        RunUtils.setRunText(currentRun, part1);
                    }
                }

                offset += currentTextLength;
            } else {
                offset += currentTextLength;
            }
        }

    }

    /**
     * Example: marker '-' and item text 'milk' give the quoted '-', a lazy gap, then the quoted
     * 'milk'.
     */
    private static String bulletItemPattern(BulletList list, Node item) {
        String text = MarkdownUtils.extractText(item);
        return Pattern.quote(String.valueOf(list.getBulletMarker())) + ".*?" + Pattern.quote(text);
    }

    private static String findGroup(String regex, String value) {
        // With DOTALL, ".*" also crosses line breaks inside the paragraph.
        Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(value);
        // Returns the first capture group, or an empty string when nothing matches.
        return matcher.find() ? matcher.group(1) : "";
    }
}
