/*
 * Wraps a POI document and lists its paragraphs by unwrapping each entry that
 * ParagraphUtils.getAllParagraphs returns for it.
 */
package nl.talrivel.word.templater.core;

import java.util.List;
import java.util.stream.Collectors;

import nl.talrivel.word.templater.text.ParagraphUtils;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

public final class Docx {

	private final XWPFDocument xwpfDocument;

	public Docx(final XWPFDocument xwpfDocument) {
		this.xwpfDocument = xwpfDocument;
	}

	public final XWPFDocument getXwpfDocument() {
		return xwpfDocument;
	}

	/**
	 * The same paragraphs, in the same order, as ParagraphUtils.getAllParagraphs.
	 */
	public final List<XWPFParagraph> getParagraphs() {
		// A new list is built on each call, so changes to it do not reach the document's own
		// lists.
		return ParagraphUtils.getAllParagraphs(xwpfDocument).stream()
			.map(target -> target.paragraph)
			.collect(Collectors.toList());
	}
}
