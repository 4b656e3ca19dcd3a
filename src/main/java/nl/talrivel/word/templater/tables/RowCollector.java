/*
 * Gathers table rows into a public list in insertion order, keeping duplicates.
 */
package nl.talrivel.word.templater.tables;

import java.util.ArrayList;

import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public final class RowCollector {

	public final ArrayList rows = new ArrayList();
	
	public RowCollector() {
		
	}

	public final void addRow(XWPFTableRow row) {
		this.rows.add(row);
	}

}
