/*
 * Run-level helpers for ParagraphUtils. setRunText clears a run's text, break, carriage return and
 * tab elements and writes new text, with newlines becoming breaks and tabs becoming tab elements.
 * removeEmptyRuns drops runs without text and then the paragraph if it has no runs left. appendRun
 * and insertRun create runs that carry another run's properties.
 */
package nl.talrivel.word.templater.text;

import java.util.List;

import org.apache.poi.xwpf.usermodel.IRunBody;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;

public final class RunUtils {

	private RunUtils() {
	}

	public static void setRunText(final XWPFRun run, String replaceText) {
		// first remove all texts, breaks, carriage returns and tabs in the run
		final CTR ctr = run.getCTR();
		final int sizeT = ctr.getTList().size();
		for (int i = 0; i < sizeT; i++) {
			// Removing index 0 repeatedly, or from the end as for breaks, stays valid while the
			// lists shrink.
			ctr.removeT(0);
		}
		final int sizeBr = ctr.getBrList().size();
		for (int i = sizeBr - 1; i >= 0; i--) {
			ctr.removeBr(i);
		}
		final int sizeCr = ctr.getCrList().size();
		for (int i = 0; i < sizeCr; i++) {
			ctr.removeCr(0);
		}
		final int sizeTab = ctr.getTabList().size();
		for (int i = 0; i < sizeTab; i++) {
			ctr.removeTab(0);
		}

		// drop soft hyphens
		replaceText = replaceText.replaceAll("\u00AD", "");
		// E.g. "a\tb\nc" is written as text a, tab, text b, break, text c.
		setTextWithBreaks(run, replaceText);
	}

	/*
	 * Paragraphs that contain text box runs are left untouched.
	 */
	public static void removeEmptyRuns(final XWPFParagraph paragraph) {

		final List<XmlObject> txtBoxRuns = ParagraphUtils.selectTextBoxRuns(paragraph);
		if (txtBoxRuns.size() > 0) {
			return;
		}
		// The runs are copied to an array because removeRun changes the paragraph's run list.
		for (final XWPFRun run : paragraph.getRuns().toArray(new XWPFRun[0])) {
			final String text = run.toString();
			if (text == null || text.length() == 0) {
				removeRun(run);
			}
		}
		ParagraphUtils.removeIfNoRuns(paragraph);
	}

	private static void removeRun(final XWPFRun run) {
		final IRunBody parent = run.getParent();
		// Runs whose parent is not a paragraph are left in place.
		if (parent instanceof XWPFParagraph) {
			final XWPFParagraph xwpfParagraph = (XWPFParagraph) parent;
			final int position = xwpfParagraph.getRuns().indexOf(run);
			xwpfParagraph.removeRun(position);
		}
	}

	public static XWPFRun appendRun(final XWPFParagraph paragraph, final XWPFRun run) {
		final XWPFRun newRun = paragraph.createRun();
		copyRunProperties(run, newRun);
		return newRun;
	}

	public static XWPFRun insertRun(final XWPFParagraph paragraph, final XWPFRun run, final int index) {
		final XWPFRun newRun = paragraph.insertNewRun(index);
		copyRunProperties(run, newRun);
		return newRun;
	}

	private static void copyRunProperties(final XWPFRun source, final XWPFRun target) {
		// Reuses the target's properties element or adds one, then overwrites it only when the
		// source has properties.
		final CTRPr runProperties = target.getCTR().isSetRPr()
			? target.getCTR().getRPr()
			: target.getCTR().addNewRPr();
		if (source.getCTR().isSetRPr()) {
			runProperties.set(source.getCTR().getRPr());
		}
	}

	private static void setTextWithBreaks(final XWPFRun run, final String replaceText) {
		// The -1 limit keeps trailing empty pieces, so "x\n" still ends with a break.
		final String[] lines = replaceText.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			setTextWithTabs(run, lines[i]);
			if (i != lines.length - 1) {
				run.addBreak();
			}
		}
	}

	private static void setTextWithTabs(final XWPFRun run, final String replaceText) {
		final String[] parts = replaceText.split("\t", -1);
		for (int j = 0; j < parts.length; j++) {
			// Each setText call here adds a new text element, keeping the pieces in order around
			// the tabs.
			run.setText(parts[j]);
			if (j != parts.length - 1) {
				run.addTab();
			}
		}
	}

}
