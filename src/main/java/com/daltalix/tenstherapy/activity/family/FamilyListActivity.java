/*
 * Screen that lists the family members sharing the current user's parentId, read from the local
 * store. The current user's row is highlighted. In normal mode a tap makes that member the active
 * user; in edit mode a tap opens MyInfoActivity_ for that member. A footer row opens the same
 * screen to add a member. Both launches use request 1000, and RESULT_OK reloads the list in place.
 * On closing, a broadcast tells the main screen to reset its tabs if a member was selected.
 */
package com.daltalix.tenstherapy.activity.family;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.adapter.FamilyAdapter;
import com.daltalix.tenstherapy.activity.setting.MyInfoActivity_;
import com.daltalix.tenstherapy.base.TopBaseActivity;
import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.util.AppState;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class FamilyListActivity extends TopBaseActivity {
    ListView listView;

    private FamilyAdapter adapter;
    /**
     * Toggled by the title bar's right button; it decides whether a tap edits or selects.
     */
    private boolean isEditing;
    /**
     * The adapter holds this same list, so loadUsers clears and refills it in place rather than
     * replacing it.
     */
    private List<UserInfo> users = new ArrayList<>();
    /**
     * Set by any selection, even of the member who was already active.
     */
    private boolean hasChanged;

    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void initTitleBar() {
        setTitleRes(R.string.family_member);
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        setRightImageButton(R.mipmap.number_btn_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
    }

    void initList(){
        isEditing = false;
        // The adapter gets the list while it is still empty; loadUsers fills it before the first
        // layout.
        adapter = new FamilyAdapter(activity,users);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo user = (UserInfo)parent.getItemAtPosition(position);
                if(isEditing){
                    editUser(user);
                }else{
                    // No header views are added, so the list position is also the index into
                    // users.
                    selectUser(position);
                }
            }
        });
        loadUsers();
        // Highlights the first member whose id matches the active user; with no match, nothing is
        // highlighted.
        for(int i=0;i<users.size();i++){
            if(users.get(i).id==AppState.getInstance().getUser().id){
                adapter.setSelectedPosition(i);
                break;
            }
        }
        addFooter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1000:
                if(resultCode==RESULT_OK){
                    KLog.c("------------------------更新家庭成员列表");
                    // Only RESULT_OK reloads the list, then the adapter is told to redraw.
                    loadUsers();
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void editUser(UserInfo user){
        // The member's id goes to the info screen as the user to edit.
        MyInfoActivity_.createBuilder(activity).withEditUserId(user.id).startForResult(1000);
    }

    private void selectUser(int position){
        hasChanged = true;
        adapter.setSelectedPosition(position);
        // Makes the tapped member the active user at once, before the page closes.
        AppState.getInstance().switchUser(users.get(position));
    }

    private void addFooter(){
        // The footer has its own click listener, which starts the info screen with no edit id so
        // it adds a new member.
        View footView = LayoutInflater.from(activity).inflate(R.layout.item_family_list_footview,null);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyInfoActivity_.createBuilder(activity).startForResult(1000);
            }
        });
        listView.addFooterView(footView);
    }

    @Override
    public void onBackPressed() {
        // Back uses the same closing path as the left title button, so the reset broadcast is not
        // skipped.
        closePage();
    }

    // Tells the main screen to reload its tabs when the current user was switched.
    private void closePage(){
        if(hasChanged){
            // setPackage limits the broadcast to receivers in this app.
            sendBroadcast(new Intent("mainactivity.reset_tabhost").setPackage(getPackageName()));
        }
        finish();
    }

    private void toggleEditMode() {
        if (isEditing) {
            isEditing = false;
        } else {
            isEditing = true;
        }
        // The icon shows save while editing and edit otherwise; the adapter gets the same mode.
        setRightImage(isEditing?R.mipmap.number_btn_save:R.mipmap.number_btn_edit);
        adapter.setEditMode(isEditing);
    }

    private void loadUsers() {
        users.clear();
        // Members are those with the active user's parentId; a null result leaves the list empty.
        List<UserInfo> members = LocalDataStore.getInstance().getUsersByParent(AppState.getInstance().getUser().parentId);
        if(members!=null) users.addAll(members);
    }
}
