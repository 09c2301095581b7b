// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.model;

/**
 * Replacement for hellocharts (not served): how a line draws its points.
 * JSTYLE: the line's point bitmap (setJstyleBitMap), or a dot without one.
 * BITMAP: the zone bitmap picked by the point's y against the line's heart range (setHeartRange).
 * JSTYLE_PLUS: the zone bitmap picked by the point's range state (PointValue.setRangeState).
 */
public enum ValueShape {
	JSTYLE, BITMAP, JSTYLE_PLUS
}
