/*
 * Calls a TOP API described by TopParameters. At execute time, decorateBaseRequest builds the
 * signed parameters using the client and the access token for userId. It also builds protocol
 * headers from the client's context, takes attachments from topParameters, forces POST and uses
 * the environment's API url. execute wraps the base call with a timer and, in a finally block,
 * logs one track record per call whether it succeeds, fails or throws.
 */
package com.taobao.top.android.api;

import com.taobao.top.android.NetworkUtils;
import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.TopParameters;
import com.taobao.top.android.TrackConstants;
import com.taobao.top.android.tool.track.TopTracker;

import java.io.IOException;
import java.util.HashMap;

public class TopApiRequest extends Request {

	private TopParameters topParameters;

	private Long userId;

	/**
	 * Uses the protected no-argument super constructor, so there is no url check; the url is
	 * filled in by decorateBaseRequest.
	 */
	public TopApiRequest(TopAndroidClient client, TopParameters topParameters,
			Long userId, Callback callback, Object requestFlag) {
		if (topParameters == null) {
			throw new IllegalArgumentException("params must not null.");
		}

		if (client == null) {
			throw new IllegalArgumentException("client must not null.");
		}
		this.client = client;
		this.topParameters = topParameters;
		this.userId = userId;
		this.callback = callback;
		this.requestFlag = requestFlag;
	}

	@Override
	public Request decorateBaseRequest() {
		try {
			// An IOException from building the parameters or fetching the token is rethrown
			// unchecked; the base execute catches it and returns an error Response.
			this.parameters = ProtocolUtils.generateApiParams(
					this.topParameters, this.client.getAccessToken(this.userId),
					this.client);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		this.headers = ProtocolUtils.getProtocolParams(
				this.client.getContext(), this.client);
		this.attachments = this.topParameters.getAttachments();
		// Overwrites any value set through the setters; url, parameters, headers, attachments and
		// method are all rebuilt on every execute.
		this.httpMethod = HttpMethod.POST;
		this.url = this.client.getEnv().getApiUrl();

		return this;
	}

	public TopParameters getTopParameters() {
		return topParameters;
	}

	public void setTopParameters(TopParameters topParameters) {
		this.topParameters = topParameters;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Override
	public Response execute() {
		// Ensures the finally block can call headers.get even if decorateBaseRequest fails before
		// assigning headers; in that case those record fields read "null".
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		long start = System.currentTimeMillis();

		boolean isOk = false;
		Response response = null;
		try {
			response = super.execute();
			// Stays false only when something escapes super.execute, such as an exception from an
			// inline callback; the record is still logged and the exception still propagates.
			isOk = true;
			return response;
		}finally{
			long cost = System.currentTimeMillis() - start;
			// Fields in order: type "4", OS name, OS version, lower-cased network name, the
			// "method" parameter, API error text or "null", elapsed milliseconds (start 1000, end
			// 1250 gives "250"), userId, client version.
			TopTracker.logTrack(new String[] {String.valueOf(TrackConstants.TRACKER_TYPE_API),
			        String.valueOf(headers.get("client-sysName")),
			        String.valueOf(headers.get("client-sysVersion")),
			        String.valueOf(NetworkUtils.getNetworkName(client.getContext())).toLowerCase(),
			        getParameters() == null ? "null" : getParameters().get("method"),
			        (!isOk || response == null ||  response.getRequestError() == null || response.getRequestError().getApiError() == null) ? "null" : response.getRequestError().getApiError().toString(),           
			        String.valueOf(cost),
			        String.valueOf(userId),
			        String.valueOf(headers.get("client-version"))});
		}
		
	}

}
