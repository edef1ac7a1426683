/*
 * Decides which of two storage cards, the system default card or a second card (both read through
 * SdcardUtil), serves paths, sizes and states, and labels each card as inside or outside by
 * whether the system card is removable. The choice is an int stored in the default
 * SharedPreferences and kept in a static field after its first read. isSystemSdcard drives every
 * getter that takes a Context: it uses the stored choice while that card's mapbar directory is
 * usable, and otherwise falls back to isAutoChooseSdcard, which picks a card from the mapbar
 * directories it finds and stores the result.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

public class SdcardExtendUtil {
    private static final String SDCARD_STATE_KEY = "sdcard_state_key";

    public static final int CHOOSE_INSIDE = 0;
    public static final int CHOOSE_OUTSIDE = 1;
    /**
     * -1 means not loaded yet. getCacheChooseState also returns -1 when nothing is stored, so in
     * that case the field stays -1 and each call reads the preferences again.
     */
    private static int mIsChooseState = -1;

    public final static String SDCARD_MAPBAR_FOLDER = "sdcard_mapbar_folder";
    public static String version = null;

    /**
     * Loads the stored choice once and then serves the static copy. setCacheChooseState writes
     * only the preference, so a value already held here is not updated by later writes.
     */
    public static int getCurrentChooseState(Context context) {
        if (mIsChooseState == -1) {
            mIsChooseState = getCacheChooseState(context);
        }
        return mIsChooseState;
    }

    public static int readSharedInt32(Context context, String key,
                                      int defValue) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt(key, defValue);
    }

    public static void saveSharedInt32(Context context, String key, int content) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, content);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    public static int getCacheChooseState(Context context) {
        return readSharedInt32(context, SDCARD_STATE_KEY, -1);
    }

    public static void setCacheChooseState(Context context, int state) {
        // Any state other than 0 or 1, such as -1, is replaced by the same default
        // getDefaultChooseState gives: inside when the system card is not removable, otherwise
        // outside.
        if (state != CHOOSE_INSIDE && state != CHOOSE_OUTSIDE) {
            boolean isInternal = systemSdcardIsInternal();
            if (isInternal) {
                saveSharedInt32(context, SDCARD_STATE_KEY, CHOOSE_INSIDE);
            } else {
                saveSharedInt32(context, SDCARD_STATE_KEY, CHOOSE_OUTSIDE);
            }
        } else {
            saveSharedInt32(context, SDCARD_STATE_KEY, state);
        }
    }

    public static int getDefaultChooseState() {
        if (systemSdcardIsInternal()) {
            return CHOOSE_INSIDE;
        }
        return CHOOSE_OUTSIDE;
    }

    // 存在第二张卡且两张卡容量不同时视为双卡
    public static boolean isExsitsApp2sd() {
        if (!SdcardUtil.isExsitsSdcard2()) {
            return false;
        }
        // Equal total sizes make this return false, so a second card of the same size as the first
        // counts as single-card mode.
        if (getSdcardSizeIn() == getSdcardSizeOut())
            return false;

        return true;
    }

    /**
     * Builds a two-line description of the card paths. In single-card mode the one card is listed
     * as inside or outside according to whether it is removable, and the other is reported as not
     * existing.
     */
    public static String getSdcardInfo() {
        String info = "";
        if (isExsitsApp2sd()) {
            info = "双卡状态";
            if (systemSdcardIsInternal()) {
                info += "\n";
                info += "内卡路径：" + SdcardUtil.getSdcardPath();
                info += "\n";
                info += "外卡路径：" + SdcardUtil.getSdcard2Path();
            } else {
                info += "\n";
                info += "内卡路径：" + SdcardUtil.getSdcard2Path();
                info += "\n";
                info += "外卡路径：" + SdcardUtil.getSdcardPath();
            }
        } else {
            info = "单卡状态";
            if (systemSdcardIsInternal()) {
                info += "\n";
                info += "内卡路径：" + SdcardUtil.getSdcardPath();
                info += "\n";
                info += "外卡路径：不存在";
            } else {
                info += "\n";
                info += "内卡路径：不存在";
                info += "\n";
                info += "外卡路径：" + SdcardUtil.getSdcardPath();
            }
        }
        return info;
    }

    // 返回true表示使用系统默认的sdcard，false表示使用第二张卡
    private static boolean isSystemSdcard(Context context) {
        if (!isExsitsApp2sd()) {
            return true;
        }
        if (getCurrentChooseState(context) == CHOOSE_INSIDE
                && isFileExists(SdcardUtil.getSdcardMapbarPathNoSlash())) {
            return true;
        } else if (getCurrentChooseState(context) == CHOOSE_OUTSIDE
                && isFileExists(SdcardUtil.getSdcard2MapbarPathNoSlash())) {
            return false;
        } else {
            return isAutoChooseSdcard(context);
        }
    }

    private static boolean systemSdcardIsInternal() {
        if (SdcardUtil.isSdcardStorageRemovable())
            return false;
        else
            return true;
    }

    /**
     * Runs the auto choice, so it also writes the stored state, and turns system or second card
     * into an inside or outside label. Example: the auto choice picks the second card and the
     * system card is removable, so the result is the inside label.
     */
    public static String isAutoIsInternalSdcard(Context context) {
        boolean isSystem = isAutoChooseSdcard(context);
        if (isSystem) {
            if (systemSdcardIsInternal())
                return "内卡";
            else
                return "外卡";
        } else {
            if (systemSdcardIsInternal()) {
                return "外卡";
            } else {
                return "内卡";
            }
        }
    }

    // 根据已有的mapbar目录自动选择存储卡，并记录选择结果
    private static boolean isAutoChooseSdcard(Context context) {
        // Tests for a second card directly rather than through isExsitsApp2sd. With no second card
        // nothing is stored and the system card is used.
        if (!SdcardUtil.isExsitsSdcard2()) {
            return true;
        }
        // The second card wins whenever its mapbar directory is usable, even if the system card
        // has one too.
        if (isFileExists(SdcardUtil.getSdcard2MapbarPathNoSlash())) {
            setCacheChooseState(context, CHOOSE_OUTSIDE);
            return false;
        } else if (isFileExists(SdcardUtil.getSdcardMapbarPathNoSlash())) {
            setCacheChooseState(context, CHOOSE_INSIDE);
            return true;
        } else {
            // When neither card has a usable mapbar directory, the second card is chosen and
            // stored.
            setCacheChooseState(context, CHOOSE_OUTSIDE);
            return false;
        }

    }

    private static boolean isFileExists(String path) {
        File f = new File(path);
        // The path counts only if it is an existing directory that is both readable and writable.
        // A plain file at the path is treated as absent.
        if (f == null || !f.exists() || !f.isDirectory() || !f.canRead()
                || !f.canWrite()) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isExsitsSdcard(Context context) {
        if (isSystemSdcard(context)) {
            return SdcardUtil.isExsitsSdcard();
        } else {
            return SdcardUtil.isExsitsSdcard2();
        }
    }

    public static String readSharedString(Context context, String key,
                                          String defValue) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString(key, defValue);
    }

    public static void saveSharedString(Context context, String key,
                                        String content) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, content);
        editor.commit();
    }

    public static String getSdcardMapbarPath(Context context) {
        // A directory at this fixed path, when present, is returned before any stored folder or
        // card choice is consulted.
        String testPath = "/storage/sdcard0/mcarnavi/";
        if (testPath != null && new File(testPath).exists()) {
            return testPath;
        }
        String path = readSharedString(context, SDCARD_MAPBAR_FOLDER, null);
        if (path != null && new File(path).exists()) {
            return path;
        }
        // A saved folder that no longer exists is cleared, since storing null removes the key. The
        // path then comes from the chosen card.
        saveSharedString(context, SDCARD_MAPBAR_FOLDER, null);
        if (isSystemSdcard(context))
            return SdcardUtil.getSdcardMapbarPath();
        else
            return SdcardUtil.getSdcard2MapbarPath();

    }

    public static String getSdcardMapbarPathNoSlash(Context context) {
        if (isSystemSdcard(context))
            return SdcardUtil.getSdcardMapbarPathNoSlash();
        else
            return SdcardUtil.getSdcard2MapbarPathNoSlash();
    }

    public static String getSdcardPath(Context context) {
        if (isSystemSdcard(context))
            return SdcardUtil.getSdcardPath();
        else
            return SdcardUtil.getSdcard2Path();
    }

    public static String getSdcardPathNoSlash(Context context) {
        if (isSystemSdcard(context))
            return SdcardUtil.getSdcardPathNoSlash();
        else
            return SdcardUtil.getSdcard2PathNoSlash();
    }

    public static String getExternalStorageState(Context context) {
        if (isSystemSdcard(context))
            return SdcardUtil.getSdcardState();
        else
            return SdcardUtil.getSdcard2State();
    }

    /**
     * Like the other Context getters, each call runs isSystemSdcard again and can trigger an auto
     * choice that rewrites the stored state.
     */
    public static long getSdcardSize(Context context) {
        if (isSystemSdcard(context))
            return SdcardUtil.getSdcardSize();
        else
            return SdcardUtil.getSdcard2Size();
    }

    /**
     * The In and Out getters ignore the stored choice. They map cards only by removability: if the
     * system card is not removable, it is inside and the second card is outside.
     */
    public static long getSdcardSizeIn() {
        if (systemSdcardIsInternal()) {
            return SdcardUtil.getSdcardSize();
        } else {
            return SdcardUtil.getSdcard2Size();
        }
    }

    public static long getSdcardSizeOut() {
        if (systemSdcardIsInternal()) {
            return SdcardUtil.getSdcard2Size();
        } else {
            return SdcardUtil.getSdcardSize();
        }
    }

    public static String getSdcardMapbarPathIn() {
        if (systemSdcardIsInternal()) {
            return SdcardUtil.getSdcardMapbarPath();
        } else {
            return SdcardUtil.getSdcard2MapbarPath();
        }
    }

    public static String getSdcardMapbarPathOut() {
        if (systemSdcardIsInternal()) {
            return SdcardUtil.getSdcard2MapbarPath();
        } else {
            return SdcardUtil.getSdcardMapbarPath();
        }
    }

    public static long getSdcardAvailableSizeIn() {
        if (systemSdcardIsInternal()) {
            return SdcardUtil.getSdcardAvailableSize();
        } else {
            return SdcardUtil.getSdcard2AvailableSize();
        }
    }

    public static long getSdcardAvailableSizeOut() {
        if (systemSdcardIsInternal()) {
            return SdcardUtil.getSdcard2AvailableSize();
        } else {
            return SdcardUtil.getSdcardAvailableSize();
        }
    }

    public static long getSdcardAvailableSize(Context context) {
        if (isSystemSdcard(context))
            return SdcardUtil.getSdcardAvailableSize();
        else
            return SdcardUtil.getSdcard2AvailableSize();
    }

}
