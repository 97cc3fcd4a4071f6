/*
 * Selectable language row whose label comes from the LanguageItemView styleable. Its child layout
 * is inflated into the row on the first onFinishInflate, and only after that can setSelected and
 * setView reach the bound views.
 */
package com.daltalix.tenstherapy.view.language;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalix.tenstherapy.R;

public class LanguageItemView extends LinearLayout {

    private final String languageName;

    public LanguageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LanguageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LanguageItemView,
                defStyleAttr, 0);
        // Index 0 is the first attribute of the styleable. It may be null, in which case fillText
        // leaves the layout's own text in place.
        languageName = array.getString(0);
        array.recycle();
    }

    TextView languageText;
    ImageView selectIcon;
    private boolean inflated = false;

    private void bindViews() {
        languageText = findViewById(R.id.tvLanguage);
        selectIcon = findViewById(R.id.imgSelect);
    }

    private void fillText(){
        if (!TextUtils.isEmpty(languageName)){
            languageText.setText(languageName);
        }
    }

    @Override
    protected void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.tens_view_language_item, this);
            bindViews();
            fillText();
        }
        super.onFinishInflate();
    }

    /**
     * Only toggles the check icon and does not call super, so the view's own selected state stays
     * unchanged. INVISIBLE keeps the icon's space, so the row does not shift.
     */
    @Override
    public void setSelected(boolean selected) {
        selectIcon.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    public void setView(String tag) {
        languageText.setText(tag);
    }
}
