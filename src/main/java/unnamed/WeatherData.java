/*
 * Immutable record of one weather reading, holding city, timestamp, description, temperature and
 * maximum temperature, all set once in the constructor and read through getters. WeatherApi builds
 * plain instances for forecasts, and CurrentWeather adds humidity.
 */
package unnamed;

public class WeatherData {
	private final long timestamp;
	private final float temperature;
	private final String description;
	private final String cityName;
	private final float maxTemperature;

	/**
	 * Description comes before both temperatures in the parameter list.
	 */
	public WeatherData(String cityName, long timestamp, String description, float temperature, float maxTemperature) {
		this.cityName = cityName;
		this.timestamp = timestamp;
		this.temperature = temperature;
		this.maxTemperature = maxTemperature;
		this.description = description;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getCityName() {
		return cityName;
	}

	public float getTemperature() {
		return temperature;
	}

	public String getDescription() {
		return description;
	}

	public float getMaxTemperature() {
		return maxTemperature;
	}
}
