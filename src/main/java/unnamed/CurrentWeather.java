/*
 * A WeatherData that also carries humidity, fixed at construction. The constructor takes humidity
 * before temperature.
 */
package unnamed;

public class CurrentWeather extends WeatherData {
	private final float humidity;

	public CurrentWeather(String cityName, long timestamp, String text, float humidity, float temperature, float maxTemp) {
		super(cityName, timestamp, text, temperature, maxTemp);
		this.humidity = humidity;
	}

	public float getHumidity() {
		return humidity;
	}
}
