/*
 * Stand-in for the Facebook SDK's GraphRequest: a graph of one node, the token's user. A GET of "me"
 * answers with the requested "fields" parameter (default "id,name") among the user's id and name;
 * any other request answers with no object. executeAsync answers later, on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	private final AccessToken token;
	private final String path;
	private Bundle parameters;
	private final HttpMethod method;
	private final Callback callback;
	private GraphJSONObjectCallback meCallback;

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
		this.token = token;
		this.path = path;
		this.parameters = parameters;
		this.method = method;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		GraphRequest r = new GraphRequest(token, "me", null, HttpMethod.GET, null);
		r.meCallback = callback;
		return r;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(() -> {
			JSONObject object = null;
			if (token != null && method == HttpMethod.GET && "me".equals(path)) {
				object = new JSONObject();
				String fields = parameters == null ? null : parameters.getString("fields");
				try {
					for (String f : (fields == null ? "id,name" : fields).split(","))
						if (f.equals("id"))
							object.put("id", token.userId);
						else if (f.equals("name"))
							object.put("name", token.name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			GraphResponse response = new GraphResponse();
			if (meCallback != null)
				meCallback.onCompleted(object, response);
			else if (callback != null)
				callback.onCompleted(response);
		});
	}
}
