/*
 * Runs a TQL query string as a POST. decorateBaseRequest signs the query with the client's app
 * key, app secret and the access token for userId. It also builds protocol headers from the
 * client's context and takes the TQL url from the client's environment. Unlike the API request it
 * never sets attachments, so these stay null unless setAttachments was called. execute times the
 * base call and, in a finally block, logs a track record in the same nine-field layout the API
 * request uses, whatever the outcome.
 */
package com.taobao.top.android.api;

import android.text.TextUtils;

import com.taobao.top.android.NetworkUtils;
import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.TrackConstants;
import com.taobao.top.android.tool.track.TopTracker;

import java.io.IOException;
import java.util.HashMap;

public class TopTqlRequest extends Request {

    public static final String TQL_QL = "ql";

    public static final String TQL_SEPERATOR = "top_tql_seperator";

    public static final String DEFAULT_SEPERATOR = "true";

    private String tql;

    private Long userId;


    /**
     * TextUtils.isEmpty rejects both null and "" for ql; userId may be null and is then passed as
     * is to getAccessToken.
     */
    public TopTqlRequest(TopAndroidClient client, String ql, Long userId, Callback callback, Object requestFlag) {
        if (client == null) {
            throw new IllegalArgumentException("client must not null");
        }
        if (TextUtils.isEmpty(ql)) {
            throw new IllegalArgumentException("tql must not empty.");
        }

        this.client = client;
        this.tql = ql;
        this.userId = userId;
        this.callback = callback;
        this.requestFlag = requestFlag;
    }


    @Override
    public Request decorateBaseRequest() {
        try {
            // Key and secret are passed as separate values here, whereas the API request passes
            // the client object.
            this.parameters = ProtocolUtils.generateApiParams(this.tql, this.client.getAppKey(), this.client.getAppSecret(), this.client.getAccessToken(this.userId));
        } catch (IOException e) {
            // Wrapped unchecked so it reaches the catch in the base execute and becomes an error
            // Response.
            throw new RuntimeException(e);
        }
        this.headers = ProtocolUtils.getProtocolParams(this.client.getContext(), this.client);
        this.url = this.client.getEnv().getTqlUrl();
        // Forced on every call, overriding any setHttpMethod value, as are url, parameters and
        // headers.
        this.httpMethod = HttpMethod.POST;

        return this;
    }


    public String getTql() {
        return tql;
    }


    public void setTql(String tql) {
        this.tql = tql;
    }


    public Long getUserId() {
        return userId;
    }


    public void setUserId(Long userId) {
        this.userId = userId;
    }


    @Override
    public Response execute() {
        // Keeps headers.get in the finally block from failing when parameter building throws
        // before headers is assigned.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        long start = System.currentTimeMillis();

        boolean isOk = false;
        Response response = null;
        try {
            response = super.execute();
            // Only reached when super.execute returns normally, which it does for network and
            // parse errors too; so isOk is false only for exceptions escaping it, such as from an
            // inline callback.
            isOk = true;
            return response;
        } finally {
            long cost = System.currentTimeMillis() - start;
            // The "method" field is whatever getParameters().get("method") returns and can be a
            // null element; missing header values and a null userId become the text "null".
            TopTracker.logTrack(new String[] {String.valueOf(TrackConstants.TRACKER_TYPE_API),
                                String.valueOf(headers.get("client-sysName")), String.valueOf(headers.get("client-sysVersion")),
                                String.valueOf(NetworkUtils.getNetworkName(client.getContext())).toLowerCase(),
                                getParameters() == null ? "null" : getParameters().get("method"),
                                (!isOk || response == null  ||  response.getRequestError() == null || response.getRequestError().getApiError() == null) ? "null" : response.getRequestError().getApiError().toString(),
                                String.valueOf(cost), String.valueOf(userId), String.valueOf(headers.get("client-version"))});
        }

    }

}
