/*
 * Login screen that prefills the saved email, logs in with the typed credentials, and opens
 * registration or password recovery. A non-null login result opens TherapyActivity_ and closes
 * this screen. When a new intent arrives, the saved email and any resetPwd value are written into
 * the fields.
 */
package com.daltalix.tenstherapy.activity.loginreg;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.daltalix.tenstherapy.activity.monitor.therapy.TherapyActivity_;
import com.daltalix.tenstherapy.base.StateBarTranActivity;
import com.daltalix.tenstherapy.callback.ResultListener;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.util.SpUtils;

public class LoginActivity extends StateBarTranActivity {

	EditText emailEdit;
	EditText pwdEdit;

	LinearLayout modeLayout;
	String resetPwd;

	void initViews() {
		bindTitleBar(null, modeLayout);
		// Uses the same "login_emial" key that onNewIntent reads.
		emailEdit.setText(SpUtils.getString(activity, "login_emial"));
	}
	
	@Override
	public boolean isEventBusEnabled() {
		return true;
	}

	void onLoginClick() {
		ServerApi.login(true, 0L, emailEdit.getText().toString().trim(), pwdEdit.getText().toString().trim(), new ResultListener() {
			@Override
			public void onResult(Object result) {
				if (result != null) {
					TherapyActivity_.builder(activity).start();
					// Finishing keeps back navigation from returning to the login screen.
					finish();
				}
			}
		});
	}

	@Override
	public boolean needsKeyboardListener() {
		return true;
	}

	void onRegisterClick() {
		InputPwdActivity_.builder(this).start();
	}

	void onForgetClick() {
		EmailVerifyActivity_.builder(this).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Must come before resetPwd is read: the subclass's setIntent reloads it from the new
		// extras. If the key is absent, the earlier value remains.
		setIntent(intent);
		String savedEmail = SpUtils.getString(activity, "login_emial");
		// Only a non-empty saved email overwrites what the user sees.
		if (!TextUtils.isEmpty(savedEmail)) {
			emailEdit.setText(savedEmail);
		}
		if (!TextUtils.isEmpty(resetPwd)) {
			pwdEdit.setText(resetPwd);
		}
	}

}
