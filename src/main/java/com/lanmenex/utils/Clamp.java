package com.lanmenex.utils;

/**
 * Keeps a number inside a range.
 */
public class Clamp {

	/**
	 * Returns min when v is below it, max when v is above it, else v; NaN stays NaN.
	 */
	public static double clamp(double v, double min, double max) {
		// For example, clamp(12, 0, 10) is 10 and clamp(-3, 0, 10) is 0.
		return v < min ? min : v > max ? max : v;
	}
}
