/*
 * Lets JavaScript in a web page show a short Android toast with the text it passes.
 */
package com.lormeren.lormeren;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface {

	private Context mContext;

	public WebAppInterface(Context c) {
		mContext = c;
	}

	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}
}
