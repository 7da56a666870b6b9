package net.milenix.control.mediaslider;

/**
 * Number helpers of the controls of this package.
 */
class Utils {

	/**
	 * Returns value, held within [min, max].
	 */
	static double clamp(double min, double value, double max) {
		if (value < min) return min;
		if (value > max) return max;
		return value;
	}

	/**
	 * Returns the one of less and more that is nearer to value; more when both are as near.
	 */
	static double nearest(double less, double value, double more) {
		// Ties go to more: with less 0, value 5 and more 10, the result is 10.
		return value - less < more - value ? less : more;
	}
}
