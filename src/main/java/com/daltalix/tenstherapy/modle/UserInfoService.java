/*
 * A UserInfo that also carries a list of further UserInfo entries.
 */
package com.daltalix.tenstherapy.modle;

import java.util.List;

public class UserInfoService extends UserInfo {
    public List<UserInfo> tolistpo;
}
