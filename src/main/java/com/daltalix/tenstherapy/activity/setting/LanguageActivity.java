/*
 * Lets the user choose one of three interface languages and shows the saved choice as selected.
 * Tapping an entry clears all three items, marks the tapped one and, only when its code differs
 * from the stored one, saves that code through AppSettings and posts a refresh string on the
 * default EventBus. LanguageActivity_ fills the three view fields, wires their taps to the select
 * methods and then calls selectSavedLanguage, so none of these methods can run before binding.
 */
package com.daltalix.tenstherapy.activity.setting;

import android.text.TextUtils;

import com.daltalix.tenstherapy.R;
import com.daltalix.tenstherapy.base.TopBaseActivity;
import com.daltalix.tenstherapy.util.AppSettings;
import com.daltalix.tenstherapy.view.language.LanguageItemView;

import de.greenrobot.event.EventBus;

public class LanguageActivity extends TopBaseActivity {

    LanguageItemView chineseItem, englishItem, portugueseItem; // 中文, 英语, 葡萄牙

    @Override
    public void initTitleBar() {
        showBackButton();
        setTitleRes(R.string.language);
    }

    public boolean showTitleBar() {
        return false;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    // 取消选择
    private void clearSelection() {
        chineseItem.setSelected(false);
        englishItem.setSelected(false);
        portugueseItem.setSelected(false);
    }

    // 加载保存的语言
    void selectSavedLanguage() {
        // When the stored code matches none of the three literals (for example, nothing has been
        // saved yet), no item is marked.
        String language = AppSettings.getLanguage();
        if (TextUtils.equals(language, "en_US")) {
            englishItem.setSelected(true);
        } else if (TextUtils.equals(language, "zh_CN")) {
            chineseItem.setSelected(true);
        } else if (TextUtils.equals(language, "pt_rPT")) {
            portugueseItem.setSelected(true);
        }
    }

    void selectChinese() {
        clearSelection();
        chineseItem.setSelected(true);
        // Comparing before saving means tapping the language that is already active only updates
        // the highlight and posts no refresh event.
        if (!TextUtils.equals("zh_CN", AppSettings.getLanguage())) {
            AppSettings.setLanguage("zh_CN");
            notifyLanguageChanged();
        }
    }

    void selectEnglish() {
        clearSelection();
        englishItem.setSelected(true);
        if (!TextUtils.equals("en_US", AppSettings.getLanguage())) {
            AppSettings.setLanguage("en_US");
            notifyLanguageChanged();
        }
    }

    void selectPortuguese() {
        clearSelection();
        portugueseItem.setSelected(true);
        if (!TextUtils.equals("pt_rPT", AppSettings.getLanguage())) {
            AppSettings.setLanguage("pt_rPT");
            notifyLanguageChanged();
        }
    }

    private void notifyLanguageChanged() {
        // The event is the String itself, so any subscriber must match this exact text.
        EventBus.getDefault().post("event_refresh_language");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
