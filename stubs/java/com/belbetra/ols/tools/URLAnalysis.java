// Stand-in for the ols SDK's URL query parser.
package com.belbetra.ols.tools;

import android.net.Uri;

public class URLAnalysis {
	private Uri uri;

	public void analysis(String url) {
		uri = url == null ? null : Uri.parse(url);
	}

	public String getParam(String name) {
		return uri == null || uri.isOpaque() ? null : uri.getQueryParameter(name);
	}
}
