/*
 * Holds the fetched prefecture code and name pairs and flattens them into a name list for a
 * picker. The nested listener declares success, failure, error and no-network callbacks for
 * loading that list.
 */
package jp.welvovan.karte.viewmodel;

import java.util.ArrayList;

/**
 * 都道府県選択ViewModel。
 *
 * <p>取得した都道府県エントリを保持し、UI向けに名称リストを生成するユーティリティを提供します。</p>
 */
public final class SelectPrefectureViewModel {

    public static final class PrefectureEntry {
        public String code;
        public String name;
    }

    public ArrayList<PrefectureEntry> prefectures;
    public SelectPrefectureListener listener;

    /**
     * UI表示用に都道府県名のリストを構築して返します。
     *
     * @return モデルに保持している都道府県名のリスト
     */
    public ArrayList<String> getPrefectureNames() {
        ArrayList<String> names = new ArrayList<>();
        // A null list gives a new, empty list. Otherwise the names keep the order of prefectures,
        // including any null names.
        if (prefectures == null) return names;
        for (PrefectureEntry it : prefectures) {
            names.add(it.name);
        }
        return names;
    }

    /**
     * 都道府県リスト取得のイベントを通知するリスナー。
     */
    public interface SelectPrefectureListener {
        void onSuccess();

        void onFailure();

        void onError(Exception e);

        void onNoNetwork();
    }
}
