/*
 * Declares the Retrofit description of a remote HTTP service: every method is a POST to a relative
 * path, resolved against the base URL of whichever Retrofit instance creates the implementation,
 * and every argument travels as a URL query parameter rather than in a request body. Each method
 * returns an RxJava Observable of ResultList wrapping a model type, so the Retrofit instance needs
 * an RxJava call adapter registered, and the caller runs the request through that Observable.
 * Every method except getVersion and getCountries also sends a language query parameter.
 * updateUserInfo and updateUserInfoWithoutCountry share one path, as do loginUser and
 * loginUserById.
 */
package com.daltalix.tenstherapy.api;

import com.android.volley.bean.ResultList;
import com.daltalix.tenstherapy.modle.CountryInfo;
import com.daltalix.tenstherapy.modle.TherapyInfo;
import com.daltalix.tenstherapy.modle.UpdateInfo;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.modle.UserInfoService;

import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {
    

    /**
     * 检查版本的更新
     */
    @POST("physiotherapyInstrument/version/getVersion")
    Observable<ResultList<UpdateInfo>>getVersion();
    

    /**
     * 根据用户ID，获取理疗记录列表
     */
    @POST("physiotherapyInstrument/internaPhysiotherapyInfo/getPhysiotherapy")
    Observable<ResultList<TherapyInfo>>getPhysiotherapy(@Query("userId") long userId,@Query("pageNum") int pageNum,@Query("pageSize") int pageSize, @Query("language") String language);

    /**
     * 添加小孩子
     *         "parentId", 1111111" 用户id
     *         "age", 1111111" 年龄
     *         "country", 1111111" 国家
     *         "headPortrait", 1111111" 头像
     *         "nickName", 1111111" 昵称
     *         "sex", 1111111" 性别
     */
    @POST("physiotherapyInstrument/user/addUser")
    Observable<ResultList<UserInfo>>addUser(@Query("parentId") long parentId, @Query("age") int age,@Query("country") long  country, @Query("headPortrait") String headPortrait,@Query("nickName") String nickName,@Query("sex") String  sex, @Query("language") String language);

    /**
     * 更新用户信息
     *         "userId", 1111111" 用户id
     *         "age", 1111111" 年龄
     *         "country", 1111111" 国家
     *         "headPortrait", 1111111" 头像
     *         "nickName", 1111111" 昵称
     */
    @POST("physiotherapyInstrument/internaCodeInfo/updateUserInfo")
    Observable<ResultList<Object>> updateUserInfo(@Query("userId") long userId, @Query("age") int age,@Query("nickName") String  nickName, @Query("country") long country,@Query("headPortrait") String headPortrait, @Query("language") String language);
    /**
     * 更新用户信息
     *         "userId", 1111111" 用户id
     *         "age", 1111111" 年龄
     *         "nickName", 1111111" 昵称
     *         "headPortrait", 1111111" 头像
     */
    @POST("physiotherapyInstrument/internaCodeInfo/updateUserInfo")
    Observable<ResultList<Object>> updateUserInfoWithoutCountry(@Query("userId") long userId, @Query("age") int age, @Query("nickName") String  nickName,@Query("headPortrait") String headPortrait, @Query("language") String language);

    /**
     * 保存用户理疗记录
     *         "userId", 1111111" 用户id
     *         "startTime", 1111111" 开始时间戳
     *         "endTime", 1111111" 结束时间戳
     *         "comprehensiveLength", 1111111" 综合理疗时长
     *         "acupunctureLength", 1111111" 针灸理疗时长
     *         "beatLength", 1111111"敲击理疗时长
     *         "scrapingLength", 1111111" 刮痧理疗时长
     *         "massageLength", 1111111" 按摩理疗时长
     */
    @POST("physiotherapyInstrument/internaPhysiotherapyInfo/savePhysiotherapy")
    Observable<ResultList<TherapyInfo>>savePhysiotherapy( @Query("userId") long userId, @Query("startTime") long startTime,@Query("endTime") long endTime,@Query("comprehensiveLength") long comprehensiveLength, @Query("acupunctureLength") long acupunctureLength,@Query("beatLength") long beatLength, @Query("scrapingLength") long scrapingLength,@Query("massageLength") long massageLength, @Query("language") String language);
    /**
     * 删除用户
     */
    @POST("physiotherapyInstrument/user/delUser")
    Observable<ResultList<Object>> deleteUser(@Query("userId") long userId, @Query("language") String language);
    /**
     * 注册用户
     *         "nickName", 1111111" 用户昵称
     *         "sex", 1111111" 性别
     *         "age", 1111111" 年龄
     *         "mailbox", 1111111" 邮箱
     *         "password", 1111111" 密码
     *         "headPortrait", 1111111" 头像
     */
    @POST("physiotherapyInstrument/user/registerUser")
    Observable<ResultList<UserInfo>>registerUser(@Query("nickName") String nickName, @Query("sex") int sex,@Query("age") int  age, @Query("mailbox") String mailbox,@Query("password") String password,@Query("headPortrait") String  headPortrait, @Query("language") String language);

    /**
     * 发送验证码
     *         "mailBox", 1111111" 邮箱
     *         "type", 1111111" 类型
     */
    @POST("physiotherapyInstrument/internaCodeInfo/sendCode")
    Observable<ResultList<Object>>sendCode(@Query("mailBox") String mailBox, @Query("type") int type, @Query("language") String language);

    /**
     * 验证验证码
     *         "mailBox", 1111111" 邮箱
     *         "type", 1111111" 类型
     *         "code", 1111111" 验证码
     */
    @POST("physiotherapyInstrument/internaCodeInfo/checkCode")
    Observable<ResultList<Object>>checkCode(@Query("mailBox") String mailBox, @Query("type") int type, @Query("code") String code, @Query("language") String language);
    /**
     * 登录用户
     *         "mailBox", 1111111" 邮箱
     *         "password", 1111111" 密码
     */
    @POST("physiotherapyInstrument/user/loginUserInfo")
    Observable<ResultList<UserInfoService>>loginUser(@Query("mailBox") String mailBox, @Query("password") String password, @Query("language") String language);

    /**
     * 重置密码
     *         "mailBox", 1111111" 邮箱
     *         "repeatPassword", 1111111" 重复密码
     *         "password", 1111111" 密码
     */
    @POST("physiotherapyInstrument/internaCodeInfo/resetPassword")
    Observable<ResultList<Object>>resetPassword(@Query("mailBox") String mailBox, @Query("repeatPassword") String repeatPassword, @Query("password") String password, @Query("language") String language);

    /**
     * 获取国家数据
     */
    @POST("physiotherapyInstrument/country/getCountry")
    Observable<ResultList<CountryInfo>>getCountries();

    /**
     * 根据用户ID登录用户
     *         "userid",这个是long类型的值
     */
    @POST("physiotherapyInstrument/user/loginUserInfo")
    Observable<ResultList<UserInfoService>>loginUserById(@Query("userid") long userid, @Query("language") String language);
}
