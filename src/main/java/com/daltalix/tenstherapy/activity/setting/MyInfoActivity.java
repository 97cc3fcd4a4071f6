/*
 * Edits or creates a family member profile and syncs it with the server and the local store.
 * populateViews loads the member by editUserId, or starts from an empty UserInfo, and adds
 * generated row views for head picture, email, gender, name, age and country. Edits collect into
 * the shared userInfo field: the avatar URL comes from the upload callback, the country id from
 * the wheel popup, and the name and age when the soft keyboard hides. saveInfo then either creates
 * the member (editUserId 0) or updates it, saves it locally, returns RESULT_OK and closes. A
 * confirmed delete removes the member on the server and then locally.
 */
package com.daltalix.tenstherapy.activity.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.activity.photo.PhotoActicity;
import com.daltalix.tenstherapy.base.TopBaseActivity;
import com.daltalix.tenstherapy.callback.ResultListener;
import com.daltalix.tenstherapy.callback.StateListener;
import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.device.UploadHelper;
import com.daltalix.tenstherapy.modle.UpImgInfo;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.CountryUtils;
import com.daltalix.tenstherapy.view.dialog.MessageDialog;
import com.daltalix.tenstherapy.view.dialog.PhotoPopup;
import com.daltalix.tenstherapy.view.dialog.WheelPopup;
import com.daltalix.tenstherapy.view.setting.MyInfoGenderView;
import com.daltalix.tenstherapy.view.setting.MyInfoGenderView_;
import com.daltalix.tenstherapy.view.setting.MyInfoView;
import com.daltalix.tenstherapy.view.setting.MyInfoView_;
import com.socks.library.KLog;

import java.io.File;
import java.util.List;

public class MyInfoActivity extends TopBaseActivity implements StateListener, WheelPopup.ConfirmListener {

    /**
     * Filled from the intent extra by MyInfoActivity_ before populateViews runs; it stays 0 when
     * the extra is absent.
     */
    long editUserId; // 有userId表示是编辑，否则是新增

    RelativeLayout headRow, emailRow/*邮箱*/, ageRow/*年龄*/, nickRow, genderRow, countryRow;
    TextView submitButton, deleteButton/*删除*/;
    /**
     * Built in populateViews and added into the matching row layouts; they are null until binding
     * has completed.
     */
    private MyInfoView headView, nickView/*昵称*/, ageView, countryView;
    private MyInfoGenderView genderView;
    /**
     * The single record that all edit paths write into and that create and update send; it is
     * never null after populateViews.
     */
    private UserInfo userInfo;
    private WheelPopup countryDialog;
    private PhotoPopup photoDialog;
    private List<String> countryNames;

    /**
     * Uploads the chosen image file and stores only the first returned URL in
     * userInfo.headPortrait. A null result, unparsable JSON or an empty data list leaves the old
     * picture in place.
     */
    private void uploadHeadPortrait(String filePath) {
        UploadHelper util = new UploadHelper(activity, new ResultListener() {
            @Override
            public void onResult(Object obj) {
                KLog.a("================uploadHead " + obj);
                if (obj != null) {
                    String resultData = (String) obj;
                    Gson gson = new Gson();
                    UpImgInfo data;
                    try {
                        data = gson.fromJson(resultData, UpImgInfo.class);
                    } catch (JsonSyntaxException e) {
                        return;
                    }
                    if (data != null && data.data != null && data.data.size() > 0) {
                        userInfo.headPortrait = data.data.get(0).url;
                        // The image load is posted with runOnUiThread so it runs on the main
                        // thread whatever thread delivered the upload result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(activity).load(userInfo.headPortrait).placeholder(R.mipmap.head02).into(headView.imageView);
                            }
                        });
                    }
                }
            }
        });
        util.getParams().put("file", new File(filePath)); // 上传文件
        // A new member still has id 0, so the file is sent without a userId. The returned URL is
        // kept in userInfo and reaches the server later through addUser.
        if (userInfo.id > 0) {
            util.getParams().put("userId", userInfo.id); // 成员ID
        }
        util.startUpload(getString(R.string.server_url) + "physiotherapyInstrument/user/allHeadPortrait");
    }

    private void showDeleteConfirm() {
        new MessageDialog(activity).setTitle(null)
                .setContent(R.string.family_member_del)
                .setRightText(R.string.ok)
                .setOnRightClick(new MessageDialog.ClickCallback() {
                    @Override
                    public void onClick() {
                        deleteUser();
                    }
                })
                .show();
    }

    // 新增
    private void createUser() {
        // Gender is read from the view at save time, unlike name and age, which are captured when
        // the keyboard hides.
        userInfo.sex = genderView.getData();
        // A new member is attached to the parentId of the logged-in user from AppState.
        userInfo.parentId = AppState.getInstance().getUser().parentId; // 设置主用户
        ServerApi.addUser(userInfo, new ResultListener() {
            @Override
            public void onResult(Object obj) {
                // A null result leaves the screen open. Otherwise the result is taken as the new
                // Long id, so the local copy is saved with its server id.
                if (obj != null) {
                    userInfo.id = (Long) obj;
                    LocalDataStore.getInstance().saveUser(userInfo);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    // 更新信息
    private void updateUser() {
        userInfo.sex = genderView.getData();
        ServerApi.updateUserInfo(userInfo, new ResultListener() {
            @Override
            public void onResult(Object obj) {
                // The result object is not inspected here; the local copy is saved and the screen
                // closes with RESULT_OK on any callback.
                LocalDataStore.getInstance().saveUser(userInfo);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    // 删除用户
    private void deleteUser() {
        ServerApi.deleteUser(editUserId, new ResultListener() {
            @Override
            public void onResult(Object obj) {
                // Local deletion and closing happen only on a non-null server result, so a failed
                // delete leaves both the local store and the screen as they were.
                if (obj != null) {
                    LocalDataStore.getInstance().deleteUserById(editUserId);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public void onConfirm(String value, int wheelType) {
        KLog.c(value);
        switch (wheelType) {
            // 12 is the wheel type that showCountryPicker sets. The displayed name is kept in the
            // view, and userInfo gets the id that CountryUtils maps it to.
            case 12:
                countryView.setData(value);
                userInfo.country = CountryUtils.getCountryId(value);
                break;
        }
        // Dismisses for every wheel type, including ones this switch ignores.
        countryDialog.dismiss();
    }


    @Override
    public void onStateChanged(boolean active) {
        KLog.a("----------------键盘" + active);
        // active is true while the keyboard is shown and false when it hides.
        if (active) {// 显示键盘
            nickView.editText.setCursorVisible(true);// 再次点击显示光标
        } else { // 隐藏键盘
            nickView.editText.setCursorVisible(false);
            // Name and age are copied into userInfo only on this hide event; saveInfo sends
            // userInfo, not the edit fields directly.
            String nickName = nickView.editText.getText().toString();
            String ageStr = ageView.editText.getText().toString();
            // An empty age field is stored as 0; text such as "42" becomes 42.
            if (ageStr.equals("")) {
                userInfo.age = 0;
            } else {
                userInfo.age = Integer.parseInt(ageStr);
            }
            // 保存 nick & age
            userInfo.nickName = nickName;
        }
    }

    @Override
    public void initTitleBar() {
        showBackButton();
        setTitle(getString(R.string.setting_myinfo));
        // Registers this activity as the StateListener whose onStateChanged receives the keyboard
        // show and hide events.
        setKeyboardListener(this);
    }

    public boolean showTitleBar() {
        return true;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public boolean needsKeyboardListener() {
        return true;
    }

    void populateViews() {
        // A non-zero id loads the stored member. If the store has no entry, the null check below
        // falls back to a blank record, so the screen then edits an empty profile.
        if (editUserId != 0) { // 编辑信息
            userInfo = LocalDataStore.getInstance().getUser(editUserId);
        } else { // 添加成员
            setTitle(getString(R.string.members_add));
            deleteButton.setVisibility(View.GONE); // 隐藏删除按钮
            submitButton.setBackgroundResource(R.drawable.selector_reg_next_btn);
        }
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        // Cached for showCountryPicker, which returns early when this list is null or empty.
        countryNames = CountryUtils.getCountryNames();
        /** display */
        headView = MyInfoView_.build(this);
        headView.setImg(R.string.family_member_head, userInfo.headPortrait);
        headRow.addView(headView);
        // A member with a mailbox gets the email row, the documents title, no delete button and
        // the alternative submit background. Members without one have the email row hidden.
        if (!TextUtils.isEmpty(userInfo.mailbox)) {
            setTitleRes(R.string.setting_documents); // 设置标题
            MyInfoView emailView = MyInfoView_.build(this);
            emailView.setViews(R.string.email, userInfo.mailbox, false);
            emailRow.addView(emailView);
            deleteButton.setVisibility(View.GONE); // 隐藏删除按钮
            submitButton.setBackgroundResource(R.drawable.selector_reg_next_btn);
        } else {
            emailRow.setVisibility(View.GONE);
        }
        genderView = MyInfoGenderView_.build(this);
        genderView.setViews(R.string.gender, userInfo.sex);
        // When editing, gender is shown but disabled; only a new member can set it.
        if (editUserId != 0) { // 编辑信息不让改性别
            genderView.setEnable(false);
        }
        genderRow.addView(genderView);
        nickView = MyInfoView_.build(this);
        nickView.setInputViews(R.string.name, userInfo.nickName, false);
        nickRow.addView(nickView);
        ageView = MyInfoView_.build(this);
        // The int age is shown as text, so a new member's field starts as "0".
        ageView.setInputViews(R.string.age, userInfo.age + "", true);
        ageRow.addView(ageView);
        countryView = MyInfoView_.build(this);
        // The stored country id is turned back into its display name; the same name is later used
        // as the wheel's preselected value.
        countryView.setViews(R.string.country, CountryUtils.getCountryName(userInfo.country), true);
        countryRow.addView(countryView);
    }

    void showPhotoDialog() {
        // Created lazily and reused on later taps.
        if (photoDialog == null) {
            photoDialog = new PhotoPopup(this);
        }
        photoDialog.show(getRootContainer());
    }


    // 地区
    void showCountryPicker() {
        if (countryNames == null || countryNames.size() == 0) {
            return;
        }
        if (countryDialog == null) {
            countryDialog = new WheelPopup(this, this);
        }
        countryDialog.setWheelType(12);
        // Opens the wheel at the currently displayed country name. Type 12 tells onConfirm to
        // treat the choice as a country.
        countryDialog.showCharWheel(countryNames, countryView.getData());
        countryDialog.show(getRootContainer());
    }


    // 保存信息
    void saveInfo() {
        // The same id that decided the screen layout in populateViews decides between adding and
        // updating.
        if (editUserId == 0) {//新增
            createUser();
        } else { // 编辑
            updateUser(); // 更新信息
        }
    }

    // 删除成员
    void confirmDelete() {
        showDeleteConfirm();
    }

    public boolean showRightMenu() {
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 666 carries a file path in the "resultName" extra. The file is uploaded
            // only when the intent, the bundle and the path are all present.
            case 666:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String pictureUrl = bundle.getString("resultName");
                        if (pictureUrl != null) {
                            KLog.c(pictureUrl);
                            uploadHeadPortrait(pictureUrl); // 更新头像
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open popup is closed first, so a back press only leaves the screen when neither popup
        // is showing.
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        } else if (countryDialog != null && countryDialog.isShowing()) {
            countryDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // For request 1, a grant of the first permission opens the photo screen in "photo"
                // mode; a denial or an empty result (for example, a cancelled request) shows a
                // short toast instead.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoActicity.start(this, "photo"); // 拍照
                } else {
                    Toast.makeText(this, "权限申请失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
