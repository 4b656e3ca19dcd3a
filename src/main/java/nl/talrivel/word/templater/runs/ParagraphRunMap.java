package nl.talrivel.word.templater.runs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlObject;

/**
 * Detached copies of a paragraph's text box runs, keyed by the run XML they were read from, in
 * document order.
 */
public final class ParagraphRunMap {

	/**
	 * Insertion order keeps the runs in document order.
	 */
	public final Map<XmlObject, XWPFRun> runsByXmlObject = new LinkedHashMap<>();

	public final List<XWPFRun> getRuns() {
		// A new list, so changes to it do not alter the map.
		return new ArrayList<>(runsByXmlObject.values());
	}

	/**
	 * Writes each detached run back over the run XML it was read from.
	 */
	public final void applyChanges() {
		for (final Map.Entry<XmlObject, XWPFRun> entry : runsByXmlObject.entrySet()) {
			// Until this runs, edits to the detached runs do not reach the document.
			entry.getKey().set(entry.getValue().getCTR());
		}
	}
}
