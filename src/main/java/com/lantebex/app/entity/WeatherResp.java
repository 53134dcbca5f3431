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
	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
	}
	public String getPm25() {
		return pm25;
	}
	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	public String getWind() {
		return wind;
	}
	public void setWind(String wind) {
		this.wind = wind;
	}
}
