/*
 * Indeterminate, cancelable, centered progress dialog whose content is a layout looked up by name.
 */
package com.privelix.sdk_webview_lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;

public class SimpleProgressDialog  extends ProgressDialog{

	public SimpleProgressDialog(Context context) {
		super(context);		
		setIndeterminate(true);
		setCancelable(true);
		getWindow().setGravity(Gravity.CENTER);		
	}

	@Override
	public void show() {
		super.show();
		// Set after super.show(), since ProgressDialog builds its own content during show.
		setContentView(MyCommonUtil.getResourceLayout(getContext(), "simple_progress"));
	}
	
}
