// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.model;

import java.util.List;

/** Replacement for hellocharts (not served): the columns of a column chart, column i standing at x = i. */
public class ColumnChartData extends AbstractChartData {

	private final List<Column> columns;

	public ColumnChartData(List<Column> columns) {
		this.columns = columns;
	}

	public List<Column> getColumns() {
		return columns;
	}
}
