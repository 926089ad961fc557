/*
 * Loads OPEN_URL into a WebView with JavaScript enabled and a cmwebbrowsetojs bridge whose
 * messages reach mHandler on the main thread. The page client switches the loading text and the
 * error panel, while the button listener and the back key move through the page history or close.
 * Message 0 turns a named x/y into a CldPositionBean and hands it to CldQrScanShare.QRLocation
 * after setting the result code; the toast message shows its text.
 */
package com.belbetra.cm.ui.webbrowser;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.ui.scan.util.CldQrScanShare;
import com.belbetra.cm.util.share.CldPositionBean;
import com.belbetra.nv.h.R;

/**
 * Shows a web page (extras OPEN_URL, WEB_TITLE, PROGRESS_TEXT while loading) with back, forward,
 * reload and close buttons, and an error panel when the page cannot be loaded. The page may ask
 * the app, through the cmwebbrowsetojs bridge, to show a place on the map or a message. Closing
 * returns WEB_RESULTCODE as the result code.
 */
public class CldWebBrowser extends BaseActivity {
	/**
	 * Intent extra keys read in onCreate and close; WEB_RESULTCODE holds an int that defaults to
	 * RESULT_CANCELED.
	 */
	public static final String OPEN_URL = "open_url";
	public static final String WEB_TITLE = "web_title";
	public static final String PROGRESS_TEXT = "progress_text";
	public static final String WEB_RESULTCODE = "web_resultcode";

	private WebView webView;
	private View loading;
	private View errorLayout;

	/**
	 * Bound to the main looper, so requests from bridge calls, which WebView makes off the UI
	 * thread, are handled on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 carries the place in its bundle: a "name" string, plus "x" and "y" as
			// longs.
			if (msg.what == 0) {
				CldPositionBean pos = new CldPositionBean();
				pos.setName(msg.getData().getString("name"));
				pos.setType(3);
				pos.setX(msg.getData().getLong("x"));
				pos.setY(msg.getData().getLong("y"));
				// The result code is set before the hand-off, so it is already in place when this
				// activity finishes.
				setResult(getIntent().getIntExtra(WEB_RESULTCODE, RESULT_CANCELED));
				CldQrScanShare.QRLocation(CldWebBrowser.this, pos);
			} else if (msg.what == CldJavaScriptInterface.MSG_SHOW_TOAST) {
				// obj goes through String.valueOf, so a null obj shows as "null".
				Toast.makeText(CldWebBrowser.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webbrowser);
		((TextView) findViewById(R.id.webbrowse_tv_title)).setText(getIntent().getStringExtra(WEB_TITLE));
		loading = findViewById(R.id.webbrowse_tv_loading);
		((TextView) loading).setText(getIntent().getStringExtra(PROGRESS_TEXT));
		errorLayout = findViewById(R.id.webbrowse_layout_error);
		webView = (WebView) findViewById(R.id.wv);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach the interface object under the name cmwebbrowsetojs.
		webView.addJavascriptInterface(new CldJavaScriptInterface(this, mHandler), "cmwebbrowsetojs");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page start shows the loading text and hides any error panel left from an
				// earlier page.
				loading.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error panel stays up until the next page starts; onPageFinished hides only
				// the loading text.
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Back and forward do nothing when there is no history in that direction.
				if (id == R.id.webbrowse_btn_back && webView.canGoBack()) {
					webView.goBack();
				} else if (id == R.id.webbrowse_btn_forward && webView.canGoForward()) {
					webView.goForward();
				} else if (id == R.id.webbrowse_btn_update) {
					webView.reload();
				} else if (id == R.id.webbrowse_btn_exit) {
					close();
				}
			}
		};
		findViewById(R.id.webbrowse_btn_back).setOnClickListener(listener);
		findViewById(R.id.webbrowse_btn_forward).setOnClickListener(listener);
		findViewById(R.id.webbrowse_btn_update).setOnClickListener(listener);
		findViewById(R.id.webbrowse_btn_exit).setOnClickListener(listener);
		webView.loadUrl(getIntent().getStringExtra(OPEN_URL));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key walks the page history first and closes only at the first page;
			// returning true consumes the key.
			if (webView.canGoBack())
				webView.goBack();
			else
				close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void close() {
		// The same result code as the map hand-off: the WEB_RESULTCODE extra, or RESULT_CANCELED
		// when it is missing.
		setResult(getIntent().getIntExtra(WEB_RESULTCODE, RESULT_CANCELED));
		finish();
	}
}
