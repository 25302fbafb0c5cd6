package com.sydato.android.util;

import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtil {
    /**
     * Full name in the order of the default locale: family name first for Chinese, Japanese and
     * Korean. Missing parts are left out; both missing gives "".
     */
    public static String getName(String firstName, String lastName) {
        String language = Locale.getDefault().getLanguage();
        boolean familyFirst = "zh".equals(language) || "ja".equals(language) || "ko".equals(language);
        String first = familyFirst ? lastName : firstName;
        String second = familyFirst ? firstName : lastName;
        if (TextUtils.isEmpty(first)) {
            return second == null ? "" : second;
        }
        return TextUtils.isEmpty(second) ? first : first + " " + second;
    }
}
