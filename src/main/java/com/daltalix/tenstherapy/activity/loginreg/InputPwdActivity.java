/*
 * Password-entry step shared by registration and password reset. When an email extra is present,
 * the email field is locked and the title switches to the reset wording; otherwise the user types
 * an email and registers. onSubmit trims and validates the three fields. It then either resets the
 * password and returns to LoginActivity_ with the returned value, or requests a verification code
 * and hands a partly filled UserInfo to RegInfoActivity_.
 */
package com.daltalix.tenstherapy.activity.loginreg;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.base.TopBaseActivity;
import com.daltalix.tenstherapy.callback.ResultListener;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.util.DensityUtil;
import com.daltalix.tenstherapy.util.ToastUtils;

// 注册或找回密码时输入密码
public class InputPwdActivity extends TopBaseActivity {

	EditText emailEdit;
	EditText pwdEdit;
	EditText pwdAgEdit;
	TextView submitButton;
	String email;
	private UserInfo userInfo = new UserInfo();
	/**
	 * True only when lockEmail found a non-empty email; it selects the reset branch in onSubmit.
	 */
	private boolean emailLocked = false;
	
	public boolean isBackEnabled() {
		return true;
	}

	@Override
	public void initTitleBar() {
		showBackButton();
		setTitleRes(R.string.register);
		// The second setTitleRes call overrides the first, so a non-empty email extra yields the
		// forget-password title.
		if (!TextUtils.isEmpty(email)) {
			setTitleRes(R.string.forget_pwd);
		}
	}

	public boolean isTitleShown() {
		return true;
	}

	@Override
	public boolean isEventBusEnabled() {
		return true;
	}
	
	void lockEmail() {
		if (!TextUtils.isEmpty(email)) {
			emailLocked = true;
			emailEdit.setEnabled(false);
			emailEdit.setFocusable(false);
			// The field is disabled and unfocusable, so onSubmit rereads the same injected
			// address.
			emailEdit.setText(email);
		}
	}

	void onSubmit() {
		String pwd = pwdEdit.getText().toString().trim();
		String pwdAgain = pwdAgEdit.getText().toString().trim();
		email = emailEdit.getText().toString().trim();
		pwdEdit.setText(pwd);
		pwdAgEdit.setText(pwdAgain);
		emailEdit.setText(email);

		// Checks run in order and only the first failure is shown. For example, matching passwords
		// "abc12" pass the equality check but have length 5 and hit the under-6 message. Lengths 6
		// through 18 inclusive are accepted.
		if (!DensityUtil.isEmail(email)) {
			ToastUtils.showToast(R.string.emailverify_hint_email_barbarism);
		} else if (!TextUtils.equals(pwd, pwdAgain)) {
			ToastUtils.showToast(R.string.input_hint_pwd_diff);
		} else if (pwd.length() < 6 || pwdAgain.length() < 6) {
			ToastUtils.showToast(R.string.pwd_input_hint_pwd_1);
		} else if (pwd.length() > 18 || pwdAgain.length() > 18){
			ToastUtils.showToast(R.string.pwd_input_hint_pwd_2);
		}else {
			if (emailLocked) {
				ServerApi.resetPassword(email, pwdAgain, pwd, new ResultListener() {
					@Override
					public void onResult(Object result) {
						if (result != null) {
							String newPassword = (String) result;
							// A non-null result is cast to String and passed to the login screen
							// as resetPwd.
							LoginActivity_.builder(activity).putResetPwd(newPassword).start();
						}
					}
				});
			} else {
				// The field already holds the trimmed email written back above.
				userInfo.mailbox = emailEdit.getText().toString();
				userInfo.passWord = pwd;
				// The second argument is 0 here and 1 in EmailVerifyActivity's send.
				ServerApi.sendVerificationCode(userInfo.mailbox, 0, new ResultListener() {
					@Override
					public void onResult(Object result) {
						if (result != null) {
							RegInfoActivity_.builder(activity).withRegUser(userInfo).start();
						}
					}
				});
			}
		}
	}

}
