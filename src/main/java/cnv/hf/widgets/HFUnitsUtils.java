package cnv.hf.widgets;

public class HFUnitsUtils {

	/**
	 * Pixels to scaled pixels at the density HFModesManager holds (160 dpi = 1 px per sp).
	 */
	public static float px2sp(float px) {
		return px * 160f / HFModesManager.getXdpi();
	}
}
