/*
 * Request description in which only url and request come from the constructors. With no setters,
 * method and type always keep their defaults, and request stays null with the one-argument
 * constructor.
 */
package com.rennovex.car.entity.other;

/**
 * 一次 HTTP 请求的参数：默认 POST，内容类型 text/json
 */
public class HttpInfo {

	private String method = "POST";
	private String url;
	private String type = "text/json; charset=UTF-8";
	private String request;

	public HttpInfo(String url) {
		this.url = url;
	}

	public HttpInfo(String url, String request) {
		this.url = url;
		this.request = request;
	}

	public String getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public String getRequest() {
		return request;
	}
}
