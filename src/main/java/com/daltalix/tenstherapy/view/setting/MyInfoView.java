package com.daltalix.tenstherapy.view.setting;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltalix.tenstherapy.R;

/**
 * One row of a profile form: a title, then a value shown as text (dark for a value, light for a
 * placeholder or a fixed value), an input field or a round image. Fields are bound by MyInfoView_.
 */
public class MyInfoView extends LinearLayout {

    TextView tvTitle;
    TextView tvData;
    public EditText editText;
    public ImageView imageView;

    public MyInfoView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImg(int title, String url) {
        tvTitle.setText(title);
        imageView.setVisibility(VISIBLE);
        Glide.with(getContext()).load(url).placeholder(R.mipmap.head02).into(imageView);
    }

    public void setViews(int title, String value, boolean dark) {
        tvTitle.setText(title);
        tvData.setText(value);
        tvData.setTextColor(dark ? Color.BLACK : Color.GRAY);
    }

    public void setInputViews(int title, String value, boolean numeric) {
        setInputViewsHint(title, null, value);
        if (numeric) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public void setInputViewsHint(int title, String hint, String value) {
        tvTitle.setText(title);
        tvData.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        editText.setHint(hint);
        editText.setText(value);
    }

    public String getData() {
        return tvData.getText().toString();
    }

    public void setData(String value) {
        tvData.setText(value);
    }

    public void setDataDark(String value) {
        tvData.setText(value);
        tvData.setTextColor(Color.BLACK);
    }
}
