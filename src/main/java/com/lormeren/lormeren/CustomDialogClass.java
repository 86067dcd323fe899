/*
 * A confirmation dialog without a title bar, bound to the activity passed in: its yes button
 * finishes that activity, and a click on either button then closes the dialog.
 */
package com.lormeren.lormeren;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class CustomDialogClass extends Dialog implements View.OnClickListener {

	private Activity activity;

	public CustomDialogClass(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title window feature has to be requested before setContentView, or Android
		// rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		findViewById(R.id.btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_yes) {
			activity.finish();
		}
		// This runs for both buttons, so the no button only closes the dialog.
		dismiss();
	}
}
