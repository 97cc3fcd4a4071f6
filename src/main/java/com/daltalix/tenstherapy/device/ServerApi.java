/*
 * Static wrappers around ApiService endpoints. Each method checks its input locally; on the first
 * failed check it shows a toast and returns without a request or a callback. Otherwise it
 * subscribes through ApiClient.subscribeWithLoading with a path string and turns the ResultList
 * reply into a listener call. Success is judged by result.msg == 1 in every method except login,
 * which tests for a non-null first item. checkVerificationCode, resetPassword and updateUserInfo
 * call back only on success. Several methods also write local state: login replaces the user
 * table, saveTherapy re-saves the record, loadCountries replaces the country table, and
 * registration and password reset store the email.
 */
package com.daltalix.tenstherapy.device;

import android.text.TextUtils;

import com.android.volley.bean.ResultList;
import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.api.ApiService;
import com.daltalix.tenstherapy.callback.ConnectionListener;
import com.daltalix.tenstherapy.callback.ResultListener;
import com.daltalix.tenstherapy.modle.TherapyInfo;
import com.daltalix.tenstherapy.modle.UpdateInfo;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.modle.UserInfoService;
import com.daltalix.tenstherapy.net.ApiClient;
import com.daltalix.tenstherapy.net.EventBusHelper;
import com.daltalix.tenstherapy.net.ResultCallback;
import com.daltalix.tenstherapy.util.AppState;
import com.daltalix.tenstherapy.util.DensityUtil;
import com.daltalix.tenstherapy.util.SpUtils;
import com.daltalix.tenstherapy.util.ToastUtils;

import java.util.List;

/*
 * 服务器请求
 *
 */
public class ServerApi {

    /**
     * 获取理疗记录
     */
    public static void getPhysiotherapy(int pageNo, int pageSize, final ResultListener callback) {
        // Requests one page of the logged-in user's records, with pageNo and pageSize passed
        // through unchanged.
        ApiClient
                .subscribeWithLoading(true, ApiClient.getInstance().createService(ApiService.class).getPhysiotherapy(AppState.getInstance().getUser().id, pageNo, pageSize, AppState.getInstance().getLanguage()),
                        "/internaPhysiotherapyInfo/getPhysiotherapy",
                        new ResultCallback<ResultList<?>>() {
                            @Override
                            public void onResult(String url, ResultList<?> resultList) {
                                // On success the caller receives getSingleItem as is; on refusal
                                // or failure it receives null, with no toast.
                                if (resultList.msg == 1) {
                                    callback.onResult(resultList.getSingleItem());
                                } else {
                                    callback.onResult(null);
                                }
                            }

                            @Override
                            public void onFailure(String url, String msg) {
                                // callback is used without a null check in this method, so it is
                                // required.
                                callback.onResult(null);
                            }
                        });
    }

    /**
     * 删除用户
     */
    public static void deleteUser(long userId, final ResultListener callback) {
        // callback may be null here; both failure paths show a toast and pass null.
        ApiClient
                .subscribeWithLoading(true, ApiClient.getInstance().createService(ApiService.class).deleteUser(userId, AppState.getInstance().getLanguage()),
                        "/user/delUser",
                        new ResultCallback<ResultList<?>>() {
                            @Override
                            public void onResult(String url, ResultList<?> resultList) {
                                if (resultList.msg == 1) {
                                    if (callback != null) callback.onResult("");
                                } else {
                                    ToastUtils.showToast(resultList.msgbox);
                                    if (callback != null) callback.onResult(null);
                                }
                            }

                            @Override
                            public void onFailure(String url, String msg) {
                                ToastUtils.showToast(msg);
                                if (callback != null) callback.onResult(null);
                            }
                        });
    }

    /**
     * 创建账户(注册)
     */
    public static void registerUser(final UserInfo user, final ResultListener callback) {
        // The checks run in order: empty mailbox, mailbox format, empty nickname, nickname longer
        // than 50 characters, then sex 0. For example, a 51-character nickname stops at the fourth
        // check and sends nothing.
        if (TextUtils.isEmpty(user.mailbox)) {
            ToastUtils.showToast(R.string.input_hint_user_info_complete);
        } else if (!DensityUtil.isEmail(user.mailbox)) {
            ToastUtils.showToast(R.string.emailverify_hint_email_barbarism);
        } else if (TextUtils.isEmpty(user.nickName)) {
            ToastUtils.showToast(R.string.input_hint_nick_null);
        } else if (user.nickName.length() > 50) {
            ToastUtils.showToast(R.string.input_hint_nick_to_more);
        } else if (user.sex == 0) {
            ToastUtils.showToast(R.string.input_hint_user_info_complete);
        } else {
            ApiClient
                    .subscribeWithLoading(true,
                            ApiClient.getInstance().createService(ApiService.class)
                                    .registerUser(user.nickName, user.sex,
                                            user.age, user.mailbox, user.passWord, user.headPortrait, AppState.getInstance().getLanguage()),
                            "/user/registerUser",
                            new ResultCallback<ResultList<?>>() {
                                @Override
                                public void onResult(String url, ResultList<?> result) {
                                    // After registration succeeds, the mailbox is stored and login
                                    // runs with userId 0, so it validates and uses mailbox and
                                    // password. The caller's callback therefore receives login's
                                    // result, not the registration reply.
                                    if (result.msg == 1) {
                                        //注册成功保存邮箱，然后登录
                                        SpUtils.putString(AppState.getInstance().appContext, "login_emial", user.mailbox);
                                        // Passes false for showLoading on this follow-up request.
                                        login(false, 0, user.mailbox, user.passWord, callback);
                                    } else {
                                        // A refusal passes null without showing result.msgbox,
                                        // unlike most other methods.
                                        callback.onResult(null);
                                    }
                                }

                                @Override
                                public void onFailure(String url, String msg) {
                                    callback.onResult(null);
                                    ToastUtils.showToast(msg);
                                }
                            });
        }
    }

    /**
     * 发送验证码
     */
    public static void sendVerificationCode(String email, int type, final ResultListener callback) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast(R.string.emailverify_hint_email_null);
        } else if (!DensityUtil.isEmail(email)) {
            ToastUtils.showToast(R.string.emailverify_hint_email_barbarism);
        } else {

            // type is passed to the server unchanged and is not interpreted here.
            ApiClient
                    .subscribeWithLoading(true,
                            ApiClient.getInstance().createService(ApiService.class)
                                    .sendCode(email, type, AppState.getInstance().getLanguage()),
                            "/internaCodeInfo/sendCode",

                            new ResultCallback<ResultList<?>>() {
                                @Override
                                public void onResult(String url, ResultList<?> result) {
                                    if (result.msg == 1) {
                                        callback.onResult("");
                                    } else {
                                        callback.onResult(null);
                                        ToastUtils.showToast(result.msgbox);
                                    }
                                }

                                @Override
                                public void onFailure(String url, String msg) {
                                    callback.onResult(null);
                                    ToastUtils.showToast(msg);
                                }
                            });
        }
    }

    /**
     * 检查验证码
     */
    public static void checkVerificationCode(String email, String code, int type, final ResultListener callback) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast(R.string.emailverify_hint_email_null);
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(R.string.emailverify_hint_code_null);
        } else {
            ApiClient
                    .subscribeWithLoading(true,
                            ApiClient.getInstance().createService(ApiService.class)
                                    .checkCode(email, type, code, AppState.getInstance().getLanguage()),
                            "/internaCodeInfo/checkCode",
                            new ResultCallback<ResultList<?>>() {
                                @Override
                                public void onResult(String url, ResultList<?> result) {
                                    // The empty event is posted on both the reply and the failure
                                    // path, before msg is checked.
                                    EventBusHelper.postEmptyEvent();
                                    // Only success reaches callback; refusal and failure show a
                                    // toast only, so the caller hears nothing in those cases.
                                    if (result.msg == 1) {
                                        callback.onResult("");
                                    } else {
                                        ToastUtils.showToast(result.msgbox);
                                    }
                                }

                                @Override
                                public void onFailure(String url, String msg) {
                                    EventBusHelper.postEmptyEvent();
                                    ToastUtils.showToast(msg);
                                }
                            });
        }
    }

    /**
     * 校验两次输入的密码一致后提交
     */
    public static void resetPassword(final String email, final String repeatPassword, final String password, final ResultListener callback) {
        // An empty email returns silently, with no toast and no callback.
        if (TextUtils.isEmpty(email)) {
            return;
        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repeatPassword)) {
            ToastUtils.showToast(R.string.pwd_input_hint_1);
            return;
        } else if (!TextUtils.equals(password, repeatPassword)) {
            // A mismatch shows a toast and falls out of the if-chain, so no request is made.
            ToastUtils.showToast(R.string.input_hint_pwd_diff);
        } else {
            ApiClient
                    .subscribeWithLoading(true,
                            ApiClient.getInstance().createService(ApiService.class)
                                    .resetPassword(email, repeatPassword, password, AppState.getInstance().getLanguage()),
                            "/user/registerUser",
                            new ResultCallback<ResultList<?>>() {
                                @Override
                                public void onResult(String url, ResultList<?> result) {
                                    if (result.msg == 1) {
                                        //成功后保存邮箱
                                        SpUtils.putString(AppState.getInstance().appContext, "login_emial", email);
                                        // On success the caller receives the new password, not "",
                                        // after the email has been stored.
                                        callback.onResult(password);
                                    } else {
                                        ToastUtils.showToast(result.msgbox);
                                    }
                                }

                                @Override
                                public void onFailure(String url, String msg) {
                                    ToastUtils.showToast(msg);
                                }
                            });
        }
    }


    /**
     * 从服务器上加载国家列表
     */
    public static void loadCountries(boolean forceRefresh) {
        // 本地没有国家列表或强制刷新时才请求
        if (forceRefresh || LocalDataStore.getInstance().getCountries().size() <= 0) {
            // Requests only when forceRefresh is set or the local country table is empty.
            ApiClient
                    .subscribeWithLoading(true,
                            ApiClient.getInstance().createService(ApiService.class)
                                    .getCountries(),
                            "/country/getCountry",
                            new ResultCallback<ResultList<?>>() {
                                @Override
                                public void onResult(String url, ResultList<?> result) {
                                    if (result.msg == 1) {
                                        // The raw list is handed to replaceCountries, which
                                        // iterates it as CountryInfo objects.
                                        List countries = result.getSingleItem();
                                        // 保存国家列表到数据库
                                        LocalDataStore.getInstance().replaceCountries(countries);
                                    }
                                }

                                // A failure is ignored, so the existing country table stays as it
                                // was.
                                @Override
                                public void onFailure(String url, String msg) {
                                }
                            });
        }
    }

    /**
     * 账户登录,获取数据
     */
    public static void login(boolean showLoading, final long userId, String mailbox, String passWord, final ResultListener callback) {
        // userId 0 means a login with credentials, and those inputs are validated. Any other id
        // skips validation and logs in by id, ignoring mailbox and passWord.
        if (userId == 0) {
            if (TextUtils.isEmpty(mailbox)) {
                ToastUtils.showToast(R.string.emailverify_hint_email_null);
                return;
            } else if (!DensityUtil.isEmail(mailbox)) {
                ToastUtils.showToast(R.string.emailverify_hint_email_barbarism);
                return;
            } else if (TextUtils.isEmpty(passWord)) {
                ToastUtils.showToast(R.string.pwd_input_hint_1);
                return;
            }
        }

        ApiService api = ApiClient.getInstance().createService(ApiService.class);
        ApiClient
                .subscribeWithLoading(showLoading, userId == 0
                                ? api.loginUser(mailbox, passWord, AppState.getInstance().getLanguage())
                                : api.loginUserById(userId, AppState.getInstance().getLanguage()),
                        "/user/loginUserInfo",
                        new ResultCallback<ResultList<?>>() {
                            @Override
                            public void onResult(String url, ResultList<?> result) {
                                // Success is a non-null first item cast to UserInfoService; msg is
                                // not checked.
                                UserInfoService userService = (UserInfoService) result.getFirstItem();
                                if (userService != null) {
                                    // 清空本地用户表并保存子账户
                                    LocalDataStore.getInstance().clearUsers();
                                    if (userService.tolistpo != null) { // 子账户关联到主账户
                                        for (UserInfo subUser : userService.tolistpo) {
                                            // Each sub-account gets the main account's id as
                                            // parentId, so getUsersByParent with that id finds
                                            // them.
                                            subUser.parentId = userService.id;
                                            LocalDataStore.getInstance().saveUser(subUser);
                                        }
                                    }
                                    // 保存登录的主账户
                                    AppState.getInstance().login(userService);
                                    // Called only after the local user table and AppState have
                                    // been updated.
                                    callback.onResult("");

                                } else {
                                    ToastUtils.showToast(result.msgbox);
                                    callback.onResult(null);
                                }
                            }

                            @Override
                            public void onFailure(String url, String msg) {
                                ToastUtils.showToast(msg);
                                callback.onResult(null);
                            }
                        });
    }

    /**
     * 保存治疗数据
     */
    public static void saveTherapy(boolean showLoading, final TherapyInfo therapy, final ConnectionListener callback) {
        // Sends the record's timing and the five length fields, together with its userId.
        ApiClient
                .subscribeWithLoading(showLoading,
                        ApiClient.getInstance().createService(ApiService.class)
                                .savePhysiotherapy(therapy.userId, therapy.startTime, therapy.endTime,
                                        therapy.comprehensiveLength, therapy.acupunctureLength, therapy.beatLength,
                                        therapy.scrapingLength, therapy.massageLength, AppState.getInstance().getLanguage()),
                        "/internaPhysiotherapyInfo/savePhysiotherapy",
                        new ResultCallback<ResultList<?>>() {
                            @Override
                            public void onResult(String url, ResultList<?> result) {
                                // The empty event is posted on both the reply and the failure
                                // path, before msg is checked.
                                EventBusHelper.postEmptyEvent();
                                // When msg is not 1, neither onClose nor onMessage is called.
                                if (result.msg == 1) {
                                    // 标记为已上传
                                    therapy.id = 1L;
                                    LocalDataStore.getInstance().saveTherapyInfo(therapy);
                                    // 上传成功
                                    if (callback != null) callback.onClose();
                                }
                            }

                            @Override
                            public void onFailure(String url, String msg) {
                                EventBusHelper.postEmptyEvent();
                                // A failed request passes its message to onMessage; callback may
                                // be null.
                                if (callback != null) callback.onMessage(msg);
                            }
                        });
    }

    /**
     * 保存用户信息-修改
     */
    public static void updateUserInfo(final UserInfo user, final ResultListener callback) {
        // Checks run in order: empty nickname, nickname over 50 characters, then age 0. Sex is not
        // checked here, unlike registerUser and addUser.
        if (TextUtils.isEmpty(user.nickName)) {
            ToastUtils.showToast(R.string.input_hint_nick_null);
        } else if (user.nickName.length() > 50) {
            ToastUtils.showToast(R.string.input_hint_nick_to_more);
        } else if (user.age == 0) {
            ToastUtils.showToast(R.string.input_hint_user_info_complete);
        } else {
            ApiService api = ApiClient.getInstance().createService(ApiService.class);
            // country 0 selects the endpoint that omits country, so 0 is treated as no country
            // chosen.
            ApiClient.subscribeWithLoading(true, user.country == 0
                            ? api.updateUserInfoWithoutCountry(user.id, user.age, user.nickName, user.headPortrait, AppState.getInstance().getLanguage())
                            : api.updateUserInfo(user.id, user.age, user.nickName, user.country, user.headPortrait, AppState.getInstance().getLanguage()),
                    "/internaCodeInfo/updateUserInfo",
                    new ResultCallback<ResultList<?>>() {
                        @Override
                        public void onResult(String url, ResultList<?> result) {
                            // Only success calls back; refusal and failure show a toast only.
                            if (result.msg == 1) {
                                callback.onResult("");
                            } else {
                                ToastUtils.showToast(result.msgbox);
                            }
                        }

                        @Override
                        public void onFailure(String url, String msg) {
                            ToastUtils.showToast(msg);
                        }
                    });
        }
    }

    /**
     * 检查最新版本(检查更新)
     */
    public static void checkVersion(final boolean showErrors) {
        // showErrors only decides whether errors are toasted. An update is reported through the event
        // bus, and only when an item is present.
        ApiClient.subscribeWithLoading(true,
                ApiClient.getInstance().createService(ApiService.class)
                        .getVersion(),
                "/version/getVersion",
                new ResultCallback<ResultList<?>>() {
                    @Override
                    public void onResult(String url, ResultList<?> result) {
                        if (result.msg == 1) {
                            // The first item is cast to UpdateInfo and posted on the event bus.
                            // With msg 1 and no item nothing happens, and no toast is shown even
                            // when showErrors is set.
                            UpdateInfo info = (UpdateInfo) result.getFirstItem();
                            if (info != null) {
                                EventBusHelper.postEvent(info);
                            }
                        } else if (showErrors) {
                            ToastUtils.showToast(result.msgbox);
                        }
                    }

                    @Override
                    public void onFailure(String url, String msg) {
                        // A failed request is silent unless showErrors is true.
                        if (showErrors) {
                            ToastUtils.showToast(msg);
                        }
                    }
                });

    }


    //添加用户账号
    public static void addUser(UserInfo user, final ResultListener callback) {
        // Same checks as registration, except that no mailbox is needed.
        if (TextUtils.isEmpty(user.nickName)) {
            ToastUtils.showToast(R.string.input_hint_user_info_complete);
        } else if (user.nickName.length() > 50) {
            ToastUtils.showToast(R.string.input_hint_nick_to_more);
        } else if (user.sex == 0) {
            ToastUtils.showToast(R.string.input_hint_user_info_complete);
        } else {
            ApiClient.subscribeWithLoading(true,
                    ApiClient.getInstance().createService(ApiService.class)
                            .addUser(user.parentId, user.age, user.country, user.headPortrait, user.nickName, "" + user.sex, AppState.getInstance().getLanguage()),
                    "/user/addUser",
                    new ResultCallback<ResultList<?>>() {
                        @Override
                        public void onResult(String url, ResultList<?> result) {
                            if (result.msg == 1) {
                                // Success passes the new user's id, read from the first item cast
                                // to UserInfo.
                                UserInfo info = (UserInfo) result.getFirstItem();
                                if (callback != null) callback.onResult(info.id);
                            } else {
                                ToastUtils.showToast(result.msgbox);
                                if (callback != null) callback.onResult(null);
                            }
                        }

                        @Override
                        public void onFailure(String url, String msg) {
                            ToastUtils.showToast(msg);
                            if (callback != null) callback.onResult(null);
                        }
                    });
        }
    }


}
