/*
 * Response holder with an integer code, a message text and a list of entries that each carry one
 * URL.
 */
package com.daltalix.tenstherapy.modle;

import java.util.List;

public class UpImgInfo {

    public int msg;
    public String msgbox;
    public List<Data> data;

    public class Data {

        public String url;

    }
}
