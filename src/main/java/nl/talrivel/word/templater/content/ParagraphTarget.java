/*
 * Holds a Word paragraph and, when built with the two-argument constructor, the table cell that
 * contains it; otherwise the cell stays null.
 */
package nl.talrivel.word.templater.content;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;

public final class ParagraphTarget {

	public XWPFParagraph paragraph;

	public XWPFTableCell cell;

	public ParagraphTarget(final XWPFParagraph paragraph) {
		this.paragraph = paragraph;
	}

	public ParagraphTarget(final XWPFParagraph paragraph, final XWPFTableCell cell) {
		this.paragraph = paragraph;
		this.cell = cell;
	}
}
