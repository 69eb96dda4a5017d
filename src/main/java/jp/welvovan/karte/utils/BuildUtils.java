/*
 * Reads the app's own package name, version name and version code from the PackageManager, and
 * builds page and API URLs from string resources. The three package lookups catch any exception
 * and return null or 0 instead of throwing. Each URL builder reads the karte_production resource,
 * or its literal variant, and joins it to a fixed path, a second resource or a caller-supplied
 * part by plain concatenation. Whether a slash appears between the parts therefore depends only on
 * the resource text.
 */
package jp.welvovan.karte.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import androidx.annotation.NonNull;

import jp.welvovan.karte.R;

/**
 * アプリに埋め込まれておりソースコード上では取得できない情報を取得する際に用いられるユーティリティ
 */

public class BuildUtils {
    /**
     * パッケージ名を取得.
     *
     * @return パッケージ名
     */
    public static String getPackageName(Context context) {
        // Stays null if the lookup below throws, so callers must be ready for a null name.
        String name = null;
        try {
            // Flags 0 requests no optional PackageInfo sections; any exception here, including
            // NameNotFoundException, falls into the empty catch.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = packageInfo.packageName;
        } catch (Exception e1) {
            ;
        }

        return name;
    }

    /**
     * バージョン名を取得.
     *
     * @return バージョン名
     */
    public static String getVersionName(Context context) {
        String version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e1) {
            ;
        }
        return version;
    }

    /**
     * バージョンコードを取得.
     *
     * @return バージョンコード
     */
    public static int getVersionCode(Context context) {
        // 0 is returned when the lookup fails, so callers cannot tell a failed lookup from a real
        // code of 0.
        int version_code = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version_code = packageInfo.versionCode;
        } catch (Exception e1) {
            ;
        }
        return version_code;
    }


    @NonNull
    public static String getDomain(Context context) {
        return context.getString(R.string.karte_production);
    }

    @NonNull
    public static String getDomainLiteral(Context context) {
        return context.getString(R.string.karte_literal_production);
    }

    /**
     * 共有URL.
     *
     * @return 共有URL
     */
    @NonNull
    public static String getShareUrl(Context context) {
        return context.getString(R.string.welvovan_share_production);
    }

    /**
     * ウェルビーアカウントurl.
     *
     * @return url
     */
    @NonNull
    public static String getAccountWelvovanUrl(Context context) {
        return context.getString(R.string.karte_account_welvovan_production);
    }

    /**
     * カルテで見るurl.
     *
     * @return url
     */
    @NonNull
    public static String getExplanationKarteUrl(Context context) {
        // The two resources are joined with no separator, so any slash between them must already
        // be in one of the resource strings.
        return String.format("%s%s", context.getString(R.string.karte_production),
                context.getString(R.string.karte_url_patient));
    }

    /**
     * welvovan connect url.
     *
     * @return url
     */
    @NonNull
    public static String getWelvovanConnectUrl(Context context) {
        return context.getString(R.string.welvovan_connect_production);
    }

    /**
     * バージョン情報URL.
     *
     * @return バージョン情報URL
     */
    @NonNull
    public static String getVersionCheckUrl(Context context) {
        // For a domain resource "X" this yields "X/android-version.json", so the resource should
        // not end with a slash.
        return String.format("%s/android-version.json", context.getString(R.string.karte_production));
    }

    /**
     * バージョン情報ページURL.
     *
     * @return バージョン情報ページURL
     */
    @NonNull
    public static String getUpdateMessageUrl(Context context) {
        return String.format("%s/android-version.html", context.getString(R.string.karte_production));
    }

    /**
     * ユーザー設定ページURL
     *
     * @return ユーザー設定ページURL
     */
    @NonNull
    public static String getSettingUrl(Context context, String senario) {
        // senario is placed after the "#" fragment marker; for senario "abc" the result is
        // "<domain>/user/#/abc", and a null senario is formatted as the text "null".
        return String.format("%s/user/#/%s", context.getString(R.string.karte_production), senario);
    }

    /**
     * 各種APIのエンドポイントをつなげて返す.
     *
     * @return endpoint url file path
     */
    public static final String getApiURL(Context context, int url) {
        // url is a string resource id, not a URL; an unknown id makes getString throw, and the
        // resource text is appended directly after the domain.
        String method = BuildUtils.getDomain(context);
        String nameOfApi = context.getString(url);
        return String.format("%s%s", method, nameOfApi);
    }
}
