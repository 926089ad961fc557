/*
 * A mutable pair of integer coordinates, both starting at 0.
 */
package cnv.hf.widgets;

public class HFWidgetPoint {
	public int X;
	public int Y;
}
