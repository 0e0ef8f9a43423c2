/*
 * Demo screen that runs one kind of GalHttpRequest, chosen by the "type" intent extra, and shows
 * what comes back. onCreate reads the type, creates a Handler on the main thread, binds the views
 * and then calls startRequest. The synchronous cases block on a new Thread and post their result
 * back through the handler. The asynchronous cases hand the request a callback or listener
 * instead. An unknown type closes the activity.
 */
package com.obronex.demo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galhttprequest.GalHttpRequest;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class RequestActivity extends Activity {

	/**
	 * Values for the "type" extra: 1 to 3 run a blocking request on a worker thread, and 4 to 8
	 * use the library's asynchronous calls.
	 */
	public static class RequestType {
		public static final int SYNC_REQUESTIS = 1;
		public static final int SYNC_REQUESTSTRING = 2;
		public static final int SYNC_REQUESTBITMAP = 3;
		public static final int ASYN_REQUESTIS = 4;
		public static final int ASYN_REQUESTSTRING = 5;
		public static final int ASYN_REQUESTBITMAP = 6;
		public static final int ASYN_EASYPARAMS = 7;
		public static final int ASYN_EASYPOST = 8;
	}

	static final String PATH_STRING = "http://demo.example/";
	static final String PATH_INPUTSTREAM = "http://demo.example/";
	static final String PATH_BITMAP = "http://images.example/avatar/180/1";
	static final String PATH_WITHPARAMS = "http://demo.example/";
	static final String PATH_POSTCONTENT = "http://demo.example/";

	TextView title;
	EditText textView;
	ImageView imageView;

	/**
	 * Created in onCreate on the main thread, so the Runnables the worker threads post run there
	 * and may touch views.
	 */
	Handler handler;

	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra falls back to SYNC_REQUESTIS, which is 1.
		type = getIntent().getIntExtra("type", RequestType.SYNC_REQUESTIS);

		handler = new Handler();

		// The views must be bound first, because startRequest reads all three fields at once.
		setupViews();
		startRequest(type);
	}

	private void setupViews() {
		setContentView(R.layout.activity_request);
		title = (TextView) findViewById(R.id.requestcontent);
		textView = (EditText) findViewById(R.id.textView);
		imageView = (ImageView) findViewById(R.id.imageView);
	}

	private void startRequest(int type) {
		// Hide both result views; each case then shows only the one it fills.
		textView.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		switch (type) {
		case RequestType.SYNC_REQUESTIS: {
			title.setText("同步请求InputStream");
			final GalHttpRequest request = GalHttpRequest.requestWithURL(this, PATH_INPUTSTREAM);
			// startSynchronous blocks, so it runs off the main thread, and only the view update is
			// posted back.
			new Thread() {
				public void run() {
					final InputStream is = request.startSynchronous();
					handler.post(new Runnable() {
						public void run() {
							textView.setVisibility(View.VISIBLE);
							// The text view is shown even when the stream is null, and in that
							// case it keeps its previous text.
							if (is != null) {
								textView.setText(is.toString());
							}
						}
					});
				}
			}.start();
			break;
		}

		case RequestType.SYNC_REQUESTSTRING: {
			title.setText("同步请求String");
			final GalHttpRequest request = GalHttpRequest.requestWithURL(this, PATH_STRING);
			new Thread() {
				public void run() {
					final String string = request.startSyncRequestString();
					handler.post(new Runnable() {
						public void run() {
							textView.setText(string);
							textView.setVisibility(View.VISIBLE);
						}
					});
				}
			}.start();
			break;
		}

		case RequestType.SYNC_REQUESTBITMAP: {
			title.setText("同步请求Bitmap");
			// The same builder can take a header, here Accept-Language, to send with the request.
			final GalHttpRequest request = GalHttpRequest.requestWithURL(this, PATH_BITMAP, new BasicHeader("Accept-Language", "zh-cn,zh;q=0.5"));
			new Thread() {
				public void run() {
					final Bitmap bitmap = request.startSyncRequestBitmap();
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bitmap);
							imageView.setVisibility(View.VISIBLE);
						}
					});
				}
			}.start();
			break;
		}

		case RequestType.ASYN_REQUESTIS: {
			title.setText("异步请求InputStream");
			GalHttpRequest request = GalHttpRequest.requestWithURL(this, PATH_INPUTSTREAM);
			// The listener gets loadFinished with a stream and a from-cache flag, or loadFailed
			// with the response and any cached stream. Both post their view update through the
			// handler.
			request.setListener(new GalHttpRequest.GalHttpRequestListener() {
				@Override
				public void loadFinished(final InputStream is, boolean fromcache) {
					handler.post(new Runnable() {
						public void run() {
							textView.setText(is.toString());
							textView.setVisibility(View.VISIBLE);
						}
					});
				}

				@Override
				public void loadFailed(final HttpResponse respone, InputStream cacheInputStream) {
					handler.post(new Runnable() {
						public void run() {
							textView.setText(respone.toString());
							textView.setVisibility(View.VISIBLE);
						}
					});
				}
			});
			request.startAsynchronous();
			break;
		}

		case RequestType.ASYN_REQUESTSTRING: {
			title.setText("异步请求String");
			GalHttpRequest request = GalHttpRequest.requestWithURL(this, PATH_POSTCONTENT);
			// Unlike the synchronous cases, this callback sets the views directly, without going
			// through the handler.
			request.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
				@Override
				public void textLoaded(String text) {
					textView.setText(text);
					textView.setVisibility(View.VISIBLE);
				}
			});
			break;
		}

		case RequestType.ASYN_REQUESTBITMAP: {
			title.setText("异步请求Bitmap");
			GalHttpRequest request = GalHttpRequest.requestWithURL(this, PATH_BITMAP);
			request.startAsynRequestBitmap(new GalHttpRequest.GalHttpLoadImageCallBack() {
				@Override
				public void imageLoaded(Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
				}
			});
			break;
		}

		case RequestType.ASYN_EASYPARAMS: {
			title.setText("组装http参数");
			// A BasicNameValuePair, here p=51, is passed to the builder as a request parameter.
			GalHttpRequest request = GalHttpRequest.requestWithURL(this, PATH_WITHPARAMS, new BasicNameValuePair("p", "51"));
			request.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
				@Override
				public void textLoaded(String text) {
					textView.setText(text);
					textView.setVisibility(View.VISIBLE);
				}
			});
			break;
		}

		case RequestType.ASYN_EASYPOST: {
			title.setText("异步post 数据给服务器");
			GalHttpRequest request = GalHttpRequest.requestWithURL(this, PATH_POSTCONTENT);
			// Adds the POST field name=demo_user. The callback below ignores the reply and always
			// shows a fixed message.
			request.setPostValueForKey("name", "demo_user");
			request.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
				@Override
				public void textLoaded(String text) {
					textView.setText("在这里post应该是无效的，因为当前url不支持post");
					textView.setVisibility(View.VISIBLE);
				}
			});
			break;
		}

		// Any value outside 1 to 8, such as 0 or 9, closes the activity without making a request.
		default:
			finish();
			break;
		}

	}

}
