/*
 * Form for adding a new family member, or for editing one when userId is not zero. Birthday,
 * height and gender are chosen on one shared WheelPopup. The wheel type set before each show (10,
 * 11 or 16) tells onConfirm which field of the user to update. The head portrait is picked through
 * PhotoPopup, returns through onActivityResult with code 666 and is uploaded; the returned URL is
 * stored on the user. saveUser sends an update or an add to the server, saves the user locally and
 * finishes with RESULT_OK, which the family list uses to reload.
 */
package com.daltalix.tenstherapy.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.base.TopBaseActivity;
import com.daltalix.tenstherapy.callback.ResultListener;
import com.daltalix.tenstherapy.callback.StateListener;
import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.device.ServerApi;
import com.daltalix.tenstherapy.device.UploadHelper;
import com.daltalix.tenstherapy.model.Segment;
import com.daltalix.tenstherapy.modle.UpImgInfo;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.DateUtils;
import com.daltalix.tenstherapy.view.dialog.PhotoPopup;
import com.daltalix.tenstherapy.view.dialog.WheelPopup;
import com.daltalix.tenstherapy.view.setting.MyInfoView;
import com.daltalix.tenstherapy.view.setting.MyInfoView_;
import com.socks.library.KLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FamilyAddActivity extends TopBaseActivity implements StateListener, WheelPopup.ConfirmListener{

    @Override
    public void onConfirm(String result, int type) {
        // The type is the value given to setWheelType before the popup was shown, so it decides
        // which field the text is written to.
        KLog.c(result);
        switch (type){
            case 10:
                user.birthday = result;
                birthdayView.setDataDark(user.birthday);
                break;
            case 11:
                // Height text such as "170.5" becomes 170.5f; text that is not a number throws
                // NumberFormatException.
                user.height = Float.parseFloat(result);
                heightView.setDataDark(result);
                break;
            case 16:
                // Sex is stored as index plus one, so the first option gives 1; 0 stays free to
                // mean unset, as initViews checks. Text not in the list gives indexOf -1, which
                // stores 0.
                user.sex = genderOptions.indexOf(result)+1;
                genderView.setDataDark(result);
                break;
        }
        // The picker is dismissed for every type, including types that match no case.
        picker.dismiss();
    }

    @Override
    public void onStateChanged(boolean open) {
        // The name field shows a cursor only while the soft keyboard is open, as reported by the
        // keyboard listener set in initTitleBar.
        if(open){
            nameView.editText.setCursorVisible(true);
        }else{
            nameView.editText.setCursorVisible(false);
        }
    }

    public boolean hasBackButton() {
        return true;
    }

    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public boolean needsKeyboardListener() {
        return true;
    }

    /**
     * These five containers are assigned by the subclass's view lookup before initViews adds the
     * MyInfoView rows into them.
     */
    RelativeLayout birthdayLayout;
    RelativeLayout nameLayout;
    RelativeLayout genderLayout;
    RelativeLayout headLayout;
    RelativeLayout heightLayout;

    /**
     * 0 means a new member; the subclass sets it from the "edit_user_id" intent extra.
     */
    long userId;

    private MyInfoView birthdayView;
    private MyInfoView nameView;
    private MyInfoView genderView;
    private MyInfoView headView;
    private MyInfoView heightView;
    /**
     * One popup serves all three wheels and is created on first use; the type set before each show
     * decides what onConfirm updates.
     */
    private WheelPopup picker;
    private List<String> genderOptions;
    private UserInfo user;
    private PhotoPopup headDialog;

    @Override
    public void initTitleBar() {
        setKeyboardListener(this);
        setTitleRes(R.string.family_member_add);
        // Editing replaces the add title set just before it.
        if(userId!=0) setTitle("Family member");
        showBackButton();
    }

    // Saves only when the head portrait is empty or already uploaded.
    void saveUser(){
        // A head portrait that is neither empty nor an uploaded http URL makes the whole save do
        // nothing, with no message.
        if(TextUtils.isEmpty(user.headPortrait)||user.headPortrait.startsWith("http")){
            user.nickName = nameView.editText.getText().toString();
            // Copying the current user's parentId puts the member in the same family; the list
            // screen loads members by that id.
            user.parentId = AppState.getInstance().getUser().parentId;
            if(userId!=0){
                // Edit path: the local copy is saved and RESULT_OK returned whatever the server
                // result is.
                ServerApi.updateUserInfo(user, new ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        LocalDataStore.getInstance().saveUser(user);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }else{
                // Add path: a non-null result is the new id, cast to Long. A null result leaves
                // the screen open and saves nothing.
                ServerApi.addUser(user, new ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        if(result!=null) {
                            user.parentId = AppState.getInstance().getUser().parentId;
                            user.id = (Long) result;
                            LocalDataStore.getInstance().saveUser(user);
                            // The new id goes back under the "id" extra.
                            setResult(RESULT_OK, new Intent().putExtra("id", user.id));
                            finish();
                        }
                    }
                });
            }
        }
    }

    void showHeadPicker(){
        if(headDialog==null) headDialog = new PhotoPopup(this);
        headDialog.show(getRootContainer());
    }

    void showBirthdayPicker(){
        if(picker==null) picker = new WheelPopup(this,this);
        String data = birthdayView.getData();
        String birthday =null;
        // The placeholder text means no birthday has been chosen, so the wheel starts at
        // 1990-01-01.
        if(TextUtils.equals(getString(R.string.family_member_select),data)){
            birthday="1990-01-01";
        }else{
            birthday =data;
        }
        // Dates can range from 1900-01-01 to the current time.
        picker.showDateWheel(birthday, 105, DateUtils.parseDate("1900-01-01"),System.currentTimeMillis());
        picker.setWheelType(10);
        picker.show(getRootContainer());
    }

    void showGenderPicker(){
        // Returns early if initViews has not yet loaded the gender options.
        if(genderOptions==null||genderOptions.size()==0) return;
        if(picker==null) picker = new WheelPopup(this,this);
        picker.setWheelType(16);
        String data = genderView.getData();
        String gender = null;
        // With no gender chosen yet, the wheel starts on the first option.
        if(TextUtils.equals(getString(R.string.family_member_select),data)){
            gender = genderOptions.get(0);
        }else{
            gender = data;
        }
        picker.showCharWheel(genderOptions, gender);
        picker.show(getRootContainer());
    }

    void showHeightPicker(){
        if(picker==null) picker = new WheelPopup(this,this);
        picker.setWheelType(11);
        Segment firstWheel = new Segment(100,300,170,".");
        Segment secondWheel = new Segment(0,9,0,"cm");
        String data = heightView.getData();
        String height = null;
        if(TextUtils.equals(getString(R.string.family_member_select),data)){
            // The default "170.0" has the same form as the ""+user.height text used when a height
            // is already set.
            height = "170.0";
        }else{
            height = data;
        }
        picker.showDigitalWheel(height,firstWheel,secondWheel,null);
        picker.show(getRootContainer());
    }

    void initViews(){
        if(userId!=0){
            // If the id is not found locally, the form falls back to a blank user, but userId
            // stays non-zero, so saving takes the update path.
            user = LocalDataStore.getInstance().getUser(userId);
        }
        if(user==null) user = new UserInfo();

        genderOptions = Arrays.asList(getResources().getStringArray(R.array.gender_state));

        headView = MyInfoView_.build(this);
        // An empty string is passed when there is no portrait.
        headView.setImg(R.string.family_member_head, TextUtils.isEmpty(user.headPortrait)?"":user.headPortrait);
        nameView = MyInfoView_.build(this);
        nameView.setInputViewsHint(R.string.name,getString(R.string.input_name),user.nickName);

        birthdayView = MyInfoView_.build(this);
        if(TextUtils.isEmpty(user.birthday)){
            birthdayView.setViews(R.string.birthdate,getString(R.string.family_member_select),false);
        }else{
            birthdayView.setViews(R.string.birthdate,user.birthday,true);
        }
        genderView = MyInfoView_.build(this);
        if(user.sex==0){
            genderView.setViews(R.string.gender,getString(R.string.family_member_select),false);
        }else{
            // Sex 1 selects option index 0. Once a gender is set, its row is disabled, so its
            // click no longer opens the picker.
            genderView.setViews(R.string.gender,genderOptions.get(user.sex-1),false);
            genderLayout.setEnabled(false);
        }
        heightView = MyInfoView_.build(this);
        // A height of 0 means unset and shows the placeholder.
        if(user.height==0){
            heightView.setViews(R.string.height_2,getString(R.string.family_member_select),false);
        }else{
            heightView.setViews(R.string.height_2,""+user.height,true);
        }

        // The rows are attached last, so the containers must already be found; the subclass calls
        // initViews only after its lookups.
        headLayout.addView(headView);
        nameLayout.addView(nameView);
        birthdayLayout.addView(birthdayView);
        genderLayout.addView(genderView);
        heightLayout.addView(heightView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 666 carries the chosen image path in the "resultName" extra; a missing intent,
        // bundle or path does nothing.
        switch (requestCode){
            case 666:
                if (data != null) {
                    Bundle extra = data.getExtras();
                    if (extra != null) {
                        String photoPath = extra.getString("resultName");
                        if (photoPath != null) {
                            KLog.c(photoPath);
                            uploadHeadPortrait(photoPath);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Posts the file under the "file" key to the server's head-portrait path. Only a JSON reply
     * that parses to UpImgInfo with at least one entry is used; a bad reply is dropped without a
     * message.
     */
    private void uploadHeadPortrait(String filePath) {
        UploadHelper uploadHelper = new UploadHelper(activity, new ResultListener() {
            @Override
            public void onResult(Object result) {
                KLog.a("================uploadHead "+result);
                if (result != null){
                    String json = (String) result;
                    UpImgInfo upImgInfo;
                    try {
                        upImgInfo = new Gson().fromJson(json, UpImgInfo.class);
                    } catch (JsonSyntaxException e) {
                        return;
                    }
                    if(upImgInfo != null&&upImgInfo.data != null&&upImgInfo.data.size()>0){
                        // An http URL here lets saveUser's portrait check pass.
                        user.headPortrait = upImgInfo.data.get(0).url;
                        // The image load touches a view, so it is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(activity).load(user.headPortrait).placeholder(R.mipmap.head02).into(
                                        headView.imageView);
                            }
                        });
                    }
                }
            }
        });
        uploadHelper.getParams().put("file", new File(filePath));
        uploadHelper.startUpload(getString(R.string.server_url) + "physiotherapyInstrument/user/allHeadPortrait");
    }

    @Override
    public void onBackPressed() {
        // Back closes an open photo popup first, then an open wheel picker, and leaves the screen
        // only when neither is showing.
        if(headDialog!=null&&headDialog.isShowing()) {
            headDialog.dismiss();
        }else if(picker!=null&&picker.isShowing()){
            picker.dismiss();
        }else{
            super.onBackPressed();
        }
    }
}
