/*
 * Fixed endpoints held by each TopAndroidClient; authorize builds its sign-in URL by appending a
 * query string to getAuthUrl.
 */
package com.taobao.top.android;

/**
 * Server addresses of the platform: the REST API router, the TQL endpoint and the sign-in page.
 */
public class Env {

	public String getApiUrl() {
		return "https://gw.api.example/router/rest";
	}

	public String getTqlUrl() {
		return "https://gw.api.example/tql/2.0/json";
	}

	public String getAuthUrl() {
		return "http://oauth.example/authorize";
	}
}
