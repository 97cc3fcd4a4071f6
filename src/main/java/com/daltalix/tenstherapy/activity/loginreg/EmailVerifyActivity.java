/*
 * Runs the forgot-password email step. It sends a code to the typed address, shows a 60-second
 * resend countdown, and, once a send has been made, checks the entered code and opens
 * InputPwdActivity_ with that email. sendCode stores the address in email, and verifyCode reuses
 * that stored value rather than rereading the field, so a send must come before verification. The
 * submit button's enabled state follows the code field through bindTextWatcher.
 */
package com.daltalix.tenstherapy.activity.loginreg;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.base.TopBaseActivity;
import com.daltalix.tenstherapy.callback.ResultListener;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.util.ToastUtils;

// 忘记密码通过邮箱验证码重置密码
public class EmailVerifyActivity extends TopBaseActivity {

	EditText emailEdit;
	EditText codeEdit;
	TextView submitButton;
	TextView sendAgButton;
	private String email;
	/**
	 * Guards onSubmitClick. It is set only when a send returns a non-null result, and nothing here
	 * clears it again.
	 */
	private boolean codeSent = false;

	/**
	 * Disables resend for 60 s. Each 1 s tick shows the whole seconds left by truncating division,
	 * so 45300 ms remaining shows "45s". onFinish restores the label, the background and the
	 * enabled state.
	 */
	private void startCountDown() {
		sendAgButton.setEnabled(false);
		sendAgButton.setBackgroundResource(R.drawable.shape_reg_next_bg_off);
		new CountDownTimer(60000L, 1000L) {

			@Override
			public void onTick(long millisUntilFinished) {
				sendAgButton.setText(millisUntilFinished/1000L + "s");
			}

			@Override
			public void onFinish() {
				sendAgButton.setBackgroundResource(R.drawable.selector_reg_next_btn);
				sendAgButton.setText(R.string.emailverify_send_ag);
				sendAgButton.setEnabled(true);
			}
		}.start();
	}
	
	private void sendCode() {
		// email is overwritten on every send attempt, even one whose result turns out null.
		email = emailEdit.getText().toString().trim();
		// Writing the trimmed value back makes the field show exactly the address that is sent and
		// stored.
		emailEdit.setText(email);
		ServerApi.sendVerificationCode(email, 1, new ResultListener() {

			@Override
			public void onResult(Object result) {
				if(result != null) {
					ToastUtils.showToast(R.string.emailverify_hint_email_sended);
					codeSent = true;
					// Clearing the field fires the text watcher, so submit stays disabled until a
					// fresh code is typed.
					codeEdit.getText().clear();
					startCountDown();
				}
			}
		});
	}

	private void verifyCode() {
		String code = codeEdit.getText().toString().trim();
		// Writing back the trimmed code also runs the watcher; a whitespace-only entry becomes
		// empty and disables submit.
		codeEdit.setText(code);
		// Uses the email captured by the last sendCode call, not the current field text.
		ServerApi.checkVerificationCode(email, code, 1, new ResultListener() {
			@Override
			public void onResult(Object result) {
				InputPwdActivity_.builder(activity).putEmail(email).start();
				// Finishing removes this screen, so back from the password screen does not return
				// here.
				finish();
			}
		});
	}

	public boolean isBackEnabled() {
		return true;
	}

	@Override
	public void initTitleBar() {
		showBackButton();
		setTitleRes(R.string.forget_pwd);
	}

	public boolean isTitleShown() {
		return true;
	}

	@Override
	public boolean isEventBusEnabled() {
		return true;
	}
	
	void bindTextWatcher() {
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				// Any non-empty code enables submit; an empty field disables it and shows the off
				// background.
				int length = editable.length();
				if(length > 0) {
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.selector_reg_next_btn);
				} else {
					submitButton.setEnabled(false);
					submitButton.setBackgroundResource(R.drawable.shape_reg_next_bg_off);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
		});
	}

	void onSendClick() {
		sendCode();
	}

	void onSubmitClick() {
		// Without a prior send, email has not been captured, so only a hint toast is shown.
		if (!codeSent) {
			ToastUtils.showToast(R.string.emailverify_explain_3);
		} else {
			verifyCode();
		}
	}

}
