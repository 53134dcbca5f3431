/*
 * Weather for the current city, read-only. Every value, including pm25 and temperature, is kept as
 * display text rather than a number.
 */
package com.lantebex.app.entity;

import java.io.Serializable;

/**
 * 天气
 */
public class WeatherResp implements Serializable {

	private static final long serialVersionUID = 697740660880218864L;
	private String currentCity;
	private String pm25;
	private String temperature;
	private String weather;
	private String wind;

	public String getCurrentCity() {
		return currentCity;
	}
	public String getPm25() {
		return pm25;
	}
	public String getTemperature() {
		return temperature;
	}
	public String getWeather() {
		return weather;
	}
	public String getWind() {
		return wind;
	}
}
