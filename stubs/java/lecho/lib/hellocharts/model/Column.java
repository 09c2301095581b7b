// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.model;

import java.util.List;

/** Replacement for hellocharts (not served): a column of a column chart, its bars side by side. */
public class Column {

	private final List<ColumnValue> values;
	private boolean hasLabelsOnlyForSelected;

	public Column(List<ColumnValue> values) {
		this.values = values;
	}

	/** Shows the values of this column while it is touched. */
	public Column setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
		this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
		return this;
	}

	public List<ColumnValue> getValues() {
		return values;
	}

	public boolean hasLabelsOnlyForSelected() {
		return hasLabelsOnlyForSelected;
	}
}
