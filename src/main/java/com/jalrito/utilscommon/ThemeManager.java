/*
 * Keeps the theme index and the per-theme colour tables in static fields, so the single instance
 * returned by init is only an accessor over shared state. init must run before any colour or style
 * getter, since it loads the saved index and the colour arrays. Every lookup indexes a parallel
 * array with themeIndex. applyLocale separately turns the saved language code into the default
 * locale and the given context's resource configuration.
 */
package com.jalrito.utilscommon;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.prefs.AppSettings;

import java.util.Locale;

public class ThemeManager {
    private static AppSettings preferences;
    private static int themeIndex;
    private static int[] primaryColors, accentColors, primaryDarkColors;
    /**
     * Styles looked up with the same themeIndex as the colour arrays. A saved index at or beyond
     * 16 throws ArrayIndexOutOfBoundsException on lookup.
     */
    private static int[] themeStyles = new int[]{
            R.style.AppTheme, R.style.AppThemeTwo, R.style.AppThemeThree,
            R.style.AppThemeFour, R.style.AppThemeFive, R.style.AppThemeSix,
            R.style.AppThemeSeven, R.style.AppThemeEight, R.style.AppThemeNine,
            R.style.AppThemeTen, R.style.AppThemeEleven, R.style.AppThemeTwelve,
            R.style.AppThemeThirteen, R.style.AppThemeFourteen, R.style.AppThemeFifteen,
            R.style.AppThemeSixteen
    };

    private static final ThemeManager instance = new ThemeManager();
    /**
     * The system's locale, kept before applyLocale first overwrites the default; "auto" uses it.
     */
    private static final Locale systemLocale = Locale.getDefault();

    /**
     * Each call overwrites all the static state, so the last context passed wins. It returns the
     * shared instance, not a new one.
     */
    public static ThemeManager init(Context context) {
        preferences = new AppSettings(context);
        themeIndex = preferences.getCurrentTheme();
        primaryColors = context.getResources().getIntArray(R.array.theme_primary);
        accentColors = context.getResources().getIntArray(R.array.theme_accent);
        primaryDarkColors = context.getResources().getIntArray(R.array.theme_primary_dark);
        context.getResources().getIntArray(R.array.theme_accent_dark);
        return instance;
    }

    public int getThemeStyle() {
        return themeStyles[themeIndex];
    }

    public int getPrimaryDarkColor() {
        return primaryDarkColors[themeIndex];
    }

    public int getAccentColor() {
        return accentColors[themeIndex];
    }

    /**
     * Has 23 entries. Entry i names the language whose code is entry i of getLanguageCodes.
     */
    public CharSequence[] getLanguageNames(Context context) {
        return new CharSequence[] {
                context.getResources().getString(R.string.automatic),
                context.getResources().getString(R.string.indonesian),
                context.getResources().getString(R.string.malay),
                context.getResources().getString(R.string.czech),
                context.getResources().getString(R.string.danish),
                context.getResources().getString(R.string.deutsch),
                context.getResources().getString(R.string.english),
                context.getResources().getString(R.string.spanish),
                context.getResources().getString(R.string.french),
                context.getResources().getString(R.string.italian),
                context.getResources().getString(R.string.korean),
                context.getResources().getString(R.string.norsk),
                context.getResources().getString(R.string.polish),
                context.getResources().getString(R.string.portuguese),
                context.getResources().getString(R.string.turkish),
                context.getResources().getString(R.string.vietnam),
                context.getResources().getString(R.string.russian),
                context.getResources().getString(R.string.japanese),
                context.getResources().getString(R.string.traditional_chinese),
                context.getResources().getString(R.string.simplified_chinese),
                context.getResources().getString(R.string.greek),
                context.getResources().getString(R.string.thai),
                context.getResources().getString(R.string.bulgarian)
        };
    }

    /**
     * "auto" follows the system locale. The two Chinese codes use resource-qualifier form and are
     * mapped to fixed locales in applyLocale.
     */
    public CharSequence[] getLanguageCodes() {
        return new CharSequence[] {
                "auto", "in", "ms", "cs", "da", "de", "en", "es", "fr", "it", "ko", "no",
                "pl", "pt", "tr", "vi", "ru", "ja", "zh-rTW", "zh-rCN", "el", "th", "bg"
        };
    }

    /**
     * Reads the index back from preferences after saving it, so themeIndex matches what
     * AppSettings returns.
     */
    public void setThemeIndex(int index) {
        preferences.setCurrentTheme(index);
        themeIndex = preferences.getCurrentTheme();
    }

    /**
     * Uses its own AppSettings on the given context rather than the static one set by init.
     */
    public void applyLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        AppSettings preferences = new AppSettings(context);
        Locale locale;
        // Codes are compared ignoring case. "en" maps to Locale.ENGLISH and "auto" to the locale
        // captured at class load. Any other code becomes a bare language locale; for example, "de"
        // gives new Locale("de").
        if ("zh-rTW".equalsIgnoreCase(preferences.getLanguage())) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if ("zh-rCN".equalsIgnoreCase(preferences.getLanguage())) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("en".equalsIgnoreCase(preferences.getLanguage())) {
            locale = Locale.ENGLISH;
        } else if ("auto".equalsIgnoreCase(preferences.getLanguage())){
            locale = systemLocale;
        }  else {
            locale = new Locale(preferences.getLanguage());
        }
        // Sets both the JVM default and the resources configuration. From API 17, setLocale is
        // used; older versions assign the public locale field instead.
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // The change reaches only this context's resources, which is why BaseActivity and
        // MainApplication each call this on their own context.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public static int[] getPrimaryColorArray() {
        return primaryColors;
    }

    public int getPrimaryColor() {
        return primaryColors[themeIndex];
    }

    /**
     * Linear search in which the first theme with an equal primary colour wins. With no match it
     * returns the current index, so passing the result to setThemeIndex keeps the current theme.
     */
    public int indexOfTheme(int color) {
        for (int i = 0; i < primaryColors.length; i++) {
            if (color == primaryColors[i]) return i;
        }
        return themeIndex;
    }

}
