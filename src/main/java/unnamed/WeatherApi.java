/*
 * Wraps a REST weather service in two RxJava calls, one for current conditions and one for a daily
 * forecast at a longitude and latitude. Retrofit builds WeatherService from its annotations, and
 * Gson fills the response classes by field name or SerializedName key. Each call passes the
 * response through toResult, which turns a non-200 "cod" into an error, then maps it into
 * CurrentWeather or a list of WeatherData. No request is made until the returned Observable is
 * subscribed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

import com.google.gson.annotations.SerializedName;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;
import rx.Observable;
import rx.functions.Func1;

public class WeatherApi {
	private final WeatherService api;

	public WeatherApi() {
		// Adds the JSON Accept header to every request the adapter makes.
		RequestInterceptor interceptor = new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade requestFacade) {
				requestFacade.addHeader("Accept", "application/json");
			}
		};

		// The "weather.endpoint" system property points the API at another server.
		String endpoint = System.getProperty("weather.endpoint", "http://api.openweathermap.org/data/2.5");
		// FULL logging writes request and response headers and bodies to the log.
		api = new RestAdapter.Builder()
				.setEndpoint(endpoint)
				.setRequestInterceptor(interceptor)
				.setLogLevel(RestAdapter.LogLevel.FULL)
				.build()
				.create(WeatherService.class);
	}

	/**
	 * Longitude comes first, then latitude, in the same order as the query parameters.
	 */
	public Observable<CurrentWeather> getCurrentWeather(double lon, double lat) {
		return api
				.getCurrentWeather(lon, lat)
				.flatMap(new Func1<CurrentWeatherResponse, Observable<? extends CurrentWeatherResponse>>() {
					@Override
					public Observable<? extends CurrentWeatherResponse> call(CurrentWeatherResponse response) {
						return response.toResult();
					}
				})
				.map(new Func1<CurrentWeatherResponse, CurrentWeather>() {
					@Override
					public CurrentWeather call(CurrentWeatherResponse response) {
						// Only the first condition's description is used, and arguments follow
						// CurrentWeather's order with humidity before temperature; tempMin is not
						// passed on.
						return new CurrentWeather(
								response.cityName,
								response.timestamp,
								response.conditions.get(0).description,
								response.main.humidity,
								response.main.temp,
								response.main.tempMax
						);
					}
				});
	}

	public Observable<List<WeatherData>> getForecast(double lon, double lat) {
		return api
				.getForecast(lon, lat)
				.flatMap(new Func1<ForecastResponse, Observable<? extends ForecastResponse>>() {
					@Override
					public Observable<? extends ForecastResponse> call(ForecastResponse forecastResponse) {
						return forecastResponse.toResult();
					}
				})
				.map(new Func1<ForecastResponse, List<WeatherData>>() {
					@Override
					public List<WeatherData> call(ForecastResponse response) {
						ArrayList<WeatherData> list = new ArrayList<WeatherData>();
						// One WeatherData per entry, in response order. Each carries the city
						// name and uses the entry's minimum as its temperature.
						for (ForecastResponse.ForecastEntry entry : response.list) {
							list.add(new WeatherData(
									response.city.name,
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

	/**
	 * Paths are appended to the endpoint with lon and lat as query parameters, so lon=2.35 and
	 * lat=48.85 request /weather?lon=2.35&lat=48.85.
	 */
	interface WeatherService {
		@GET("/forecast/daily")
		Observable<ForecastResponse> getForecast(
				@Query("lon") double lon, @Query("lat") double lat
		);

		@GET("/weather")
		Observable<CurrentWeatherResponse> getCurrentWeather(
				@Query("lon") double lon, @Query("lat") double lat
		);
	}

	class WeatherResponse {
		/**
		 * The Observable is raw; the flatMap callers fix its element type.
		 */
		public Observable toResult() {
			if (code == 200) {
				return Observable.just(this);
			} else {
				return Observable.error(new HttpException("There was a problem fetching the weather data."));
			}
		}

		/**
		 * Gson fills this from the "cod" key; 200 is the only value toResult accepts.
		 */
		@SerializedName("cod")
		private int code;

		/**
		 * Shared by both response subclasses for the "weather" array entries.
		 */
		class WeatherCondition {
			public String description;
		}
	}

	class CurrentWeatherResponse extends WeatherResponse {
		@SerializedName("name")
		public String cityName;
		@SerializedName("dt")
		public long timestamp;
		@SerializedName("weather")
		public ArrayList<WeatherCondition> conditions;

		public MainStats main;

		class MainStats {
			public float temp;
			public float humidity;
			@SerializedName("temp_min")
			public float tempMin;
			@SerializedName("temp_max")
			public float tempMax;
		}
	}

	class ForecastResponse extends WeatherResponse {
		public City city;
		public ArrayList<ForecastEntry> list;

		class City {
			public String name;
		}

		class ForecastEntry {
			@SerializedName("dt")
			public long timestamp;
			public ArrayList<WeatherCondition> weather;
			/**
			 * Each forecast entry's "temp" object holds its min and max values.
			 */
			@SerializedName("temp")
			public TemperatureRange temperature;
		}

		class TemperatureRange {
			public float min;
			public float max;
		}
	}
}
