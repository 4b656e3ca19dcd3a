/*
 * Flattens tables into an accumulator: the given tables first, then, table by table and cell by
 * cell, the tables nested in each cell, to any depth.
 */
package nl.talrivel.word.templater.text;

import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public final class TableUtils {

	private TableUtils() {
	}

	public static void collectNestedTables(final List<XWPFTable> accumulator, final List<XWPFTable> tables) {
		// Each level is added before any of its nested tables.
		accumulator.addAll(tables);
		for (final XWPFTable table : tables) {
			for (final XWPFTableRow row : table.getRows()) {
				for (final XWPFTableCell cell : row.getTableCells()) {
					if (!cell.getTables().isEmpty()) {
						collectNestedTables(accumulator, cell.getTables());
					}
				}
			}
		}
	}

}
