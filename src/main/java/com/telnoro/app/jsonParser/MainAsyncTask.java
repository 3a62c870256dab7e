package com.telnoro.app.jsonParser;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts the name/value pairs form-encoded to the URL and hands the reply body to the listener on
 * the main thread, with the request's tag. A request that gets no reply, or a reply other than 200,
 * goes to onPostError.
 */
public class MainAsyncTask extends AsyncTask<String, Void, String> {
	Context context;
	String url;
	int tag;
	MainAsynListener<String> listener;
	boolean showProgress;
	List<NameValuePair> params;
	String progressMsg;
	ProgressDialog dialog;
	int errorCode = 0;

	public MainAsyncTask(Context context, String url, int tag, MainAsynListener<String> listener, int respType,
			boolean showProgress, List<NameValuePair> params, String progressMsg) {
		this.context = context;
		this.url = url;
		this.tag = tag;
		this.listener = listener;
		this.showProgress = showProgress;
		this.params = params;
		this.progressMsg = progressMsg;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			dialog = ProgressDialog.show(context, "", progressMsg, true, false);
		}
	}

	@Override
	protected String doInBackground(String... args) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			errorCode = response.getStatusLine().getStatusCode();
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			return errorCode == 200 ? body : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (result != null) {
			listener.onPostSuccess(result, tag, result.trim().startsWith("["));
		} else {
			listener.onPostError(errorCode, tag);
		}
	}
}
