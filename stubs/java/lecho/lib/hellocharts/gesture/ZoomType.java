// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.gesture;

/** Replacement for hellocharts (not served): the zoom direction of a chart; the charts zoom and scroll horizontally. */
public enum ZoomType {
	HORIZONTAL
}
