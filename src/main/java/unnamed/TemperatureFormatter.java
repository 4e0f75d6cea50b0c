/*
 * Rounds to the nearest whole degree and appends a degree sign.
 */
package unnamed;

public class TemperatureFormatter {
	public static String format(float temp) {
		return String.valueOf(Math.round(temp)) + "°";
	}
}
