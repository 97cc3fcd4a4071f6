/*
 * Final registration step. It collects nickname, age, sex and an optional avatar into userInfo and
 * submits it through ServerApi.registerUser, opening TherapyActivity_ on a non-null result. The
 * avatar arrives in onActivityResult under request code 666 as a file path in the "resultName"
 * extra. It is uploaded through UploadHelper, and the first URL in the parsed UpImgInfo reply
 * becomes headPortrait and the shown image. userInfo is dereferenced without a null check
 * throughout, so it must be assigned before initDefaults or any sex or submit action runs.
 */
package com.daltalix.tenstherapy.activity.loginreg;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.monitor.therapy.TherapyActivity_;
import com.daltalix.tenstherapy.base.TopBaseActivity;
import com.daltalix.tenstherapy.callback.ResultListener;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.device.UploadHelper;
import com.daltalix.tenstherapy.modle.UpImgInfo;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.util.NumberInputFilter;
import com.daltalix.tenstherapy.util.ToastUtils;
import com.daltalix.tenstherapy.view.dialog.PhotoPopup;
import com.daltalix.tenstherapy.view.other.CircleImageView;
import com.socks.library.KLog;

import java.io.File;

public class RegInfoActivity extends TopBaseActivity {

	CircleImageView avatar;
	EditText nickEdit;
	EditText ageEdit;
	ImageView maleIcon;
	ImageView femaleIcon;
	UserInfo userInfo;
	private PhotoPopup picker;
	/**
	 * Holds the last uploaded URL so the posted Runnable can load it.
	 */
	private String avatarUrl;
	
	private void uploadAvatar(String path) {
		UploadHelper helper = new UploadHelper(activity, new ResultListener() {
			@Override
			public void onResult(Object result) {
				KLog.a("================uploadHead " + result);
				if (result != null) {
					String json = (String) result;
					Gson gson = new Gson();
					UpImgInfo upImgInfo;
					// Malformed JSON ends the callback without changes, leaving the avatar and
					// headPortrait as they were.
					try {
						upImgInfo = gson.fromJson(json, UpImgInfo.class);
					} catch (JsonSyntaxException e) {
						return;
					}
					if (upImgInfo != null) {
						// A missing or empty data list leaves the avatar and headPortrait unchanged.
						if (upImgInfo.data != null && upImgInfo.data.size() > 0) {
							avatarUrl = upImgInfo.data.get(0).url;
							userInfo.headPortrait = avatarUrl;
							// Posted with runOnUiThread so the image view is touched on the main
							// thread, whatever thread delivers the callback.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Glide.with(activity).load(avatarUrl).placeholder(R.mipmap.head02).into(avatar);
								}
							});
						}
					}
				}
			}
		});
		// The "file" parameter carries the picked image; the upload URL joins the server_url
		// resource with the upload path.
		helper.getParams().put("file", new File(path));
		helper.startUpload(getString(R.string.server_url) + "physiotherapyInstrument/user/allHeadPortrait");
	}

	@Override
	public void initTitleBar() {
		showBackButton();
		setTitleRes(R.string.register);
	}

	public boolean isTitleShown() {
		return false;
	}

	@Override
	public boolean isEventBusEnabled() {
		return true;
	}

	void initDefaults() {
		// Defaults sex to 1 with the male icon highlighted, so the sex-0 check in submitInfo
		// passes once this has run.
		userInfo.sex = 1;
		maleIcon.setImageResource(R.mipmap.btn_01_h);
		femaleIcon.setImageResource(R.mipmap.btn_01);
		// The age field gets a NumberInputFilter built with 120.
		InputFilter[] filters = { new NumberInputFilter(120) };
		ageEdit.setFilters(filters);
	}

	void showAvatarPicker() {
		// The popup is created once and reused on later taps.
		if(picker == null) {
			picker = new PhotoPopup(this);
		}
		picker.show(getRootContainer());
	}

	void selectMale() {
		userInfo.sex = 1;
		maleIcon.setImageResource(R.mipmap.btn_01_h);
		femaleIcon.setImageResource(R.mipmap.btn_01);
	}

	void selectFemale() {
		// 2 marks female and 1 male; the two icons swap their highlighted resource.
		userInfo.sex = 2;
		femaleIcon.setImageResource(R.mipmap.btn_01_h);
		maleIcon.setImageResource(R.mipmap.btn_01);
	}

	void submitInfo() {
		String nickname = nickEdit.getText().toString();
		String ageText = ageEdit.getText().toString();
		// The first failing check wins: empty nickname, over 50 characters, empty age, age over 3
		// characters, then unset sex; the last three share one message. For example, age "1000" is
		// rejected by length before any parsing.
		if (TextUtils.isEmpty(nickname)) {
			ToastUtils.showToast(R.string.input_hint_nick_null);
		} else if (nickname.length() > 50) {
			ToastUtils.showToast(R.string.input_hint_nick_to_more);
		} else if (TextUtils.isEmpty(ageText)) {
			ToastUtils.showToast(R.string.input_hint_user_info_complete);
		} else if (ageText.length() > 3) {
			ToastUtils.showToast(R.string.input_hint_user_info_complete);
		} else if (userInfo.sex == 0) {
			ToastUtils.showToast(R.string.input_hint_user_info_complete);
		} else {
			// nickName and age are written into userInfo only after every check has passed.
			userInfo.nickName = nickname;
			userInfo.age = Integer.parseInt(ageText);
			ServerApi.registerUser(userInfo, new ResultListener() {
				@Override
				public void onResult(Object result) {
					if (result != null) {
						TherapyActivity_.builder(activity).start();
					}
				}
			});
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only request code 666 is handled. A null intent, null extras or a missing
			// "resultName" each skip the upload.
			case 666:
				if (data != null) {
					Bundle args = data.getExtras();
					if (args != null) {
						String resultName = args.getString("resultName");
						if (resultName != null) {
							KLog.c(resultName);
							uploadAvatar(resultName);
						}
					}
				}
				break;
			default:
				break;
		}
	}

}
