package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class WeatherApi {
	private final WeatherService api;

	public WeatherApi() {
		cod interceptor = new cod() {
			@Override
			public void a(cod.a requestFacade) {
				// Every request asks for a JSON response.
				requestFacade.a("Accept", "application/json");
			}
		};

		api = new cog.a()
				.a("http://api.openweathermap.org/data/2.5")
				.a(interceptor)
				.a(cog.c.FULL)
				.a_4()
				.a(WeatherService.class);
	}

	public crw<CurrentWeather> getCurrentWeather(double lon, double lat) {
		return api
				.getCurrentWeather(lon, lat)
				.a(new csp<CurrentWeatherResponse, crw<? extends CurrentWeatherResponse>>() {
					@Override
					public crw<? extends CurrentWeatherResponse> a(CurrentWeatherResponse response) {
						return response.toResult();
					}
				})
				.b(new csp<CurrentWeatherResponse, CurrentWeather>() {
					@Override
					public CurrentWeather a(CurrentWeatherResponse response) {
						// Uses the first condition only, and throws if the conditions list is
						// empty.
						return new CurrentWeather(
								response.cityName,
								response.timestamp,
								response.conditions.get(0).description,
								response.main.temp,
								response.main.tempMin,
								response.main.tempMax
						);
					}
				});
	}

	public crw<List<WeatherData>> getForecast(double lon, double lat) {
		return api
				.getForecast(lon, lat)
				.a(new csp<ForecastResponse, crw<? extends ForecastResponse>>() {
					@Override
					public crw<? extends ForecastResponse> a(ForecastResponse forecastResponse) {
						return forecastResponse.toResult();
					}
				})
				.b(new csp<ForecastResponse, List<WeatherData>>() {
					@Override
					public List<WeatherData> a(ForecastResponse response) {
						ArrayList<WeatherData> list = new ArrayList<WeatherData>();
						// One WeatherData per entry, in response order. Each carries the city
						// description and uses the entry's minimum as its temperature.
						for (ForecastResponse.ForecastEntry entry : response.list) {
							list.add(new WeatherData(
									response.city.description,
									entry.timestamp,
									entry.weather.get(0).description,
									entry.temperature.min,
									entry.temperature.max
							));
						}
						return list;
					}
				});
	}

	interface WeatherService {
		crw<ForecastResponse> getForecast(
				@cpm(a = "lon") double lon, @cpm(a = "lat") double lat
		);

		crw<CurrentWeatherResponse> getCurrentWeather(
				@cpm(a = "lon") double lon, @cpm(a = "lat") double lat
		);
	}

	class WeatherResponse {
		public crw toResult() {
			// Only a "cod" of 200 counts as success; any other value yields an HttpException.
			if (code == 200) {
				return crw.a(this);
			} else {
				return crw.a(new HttpException("There was a problem fetching the weather data."));
			}
		}

		/**
		 * Mapped from the JSON key "cod", as "name" and "dt" are mapped below.
		 */
		@chz(a = "cod")
		private int code;

		class WeatherCondition {
			public String description;
		}
	}

	class CurrentWeatherResponse extends WeatherResponse {
		@chz(a = "name")
		public String cityName;
		@chz(a = "dt")
		public long timestamp;
		public ArrayList<WeatherCondition> conditions;

		public MainStats main;

		class MainStats {
			public float temp;
			public float tempMin;
			public float tempMax;
		}
	}

	class ForecastResponse extends WeatherResponse {
		public ForecastCondition city;
		public ArrayList<ForecastEntry> list;

		class ForecastCondition {
			public String description;
		}

		class ForecastEntry {
			@chz(a = "dt")
			public long timestamp;
			public ArrayList<WeatherCondition> weather;
			public TemperatureRange temperature;
		}

		class TemperatureRange {
			public float min;
			public float max;
		}
	}
}
