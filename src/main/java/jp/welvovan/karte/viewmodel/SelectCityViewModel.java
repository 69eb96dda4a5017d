/*
 * Holds the city code and name pairs plus the selected prefecture and city codes for a city
 * picker. getCityNames flattens the entries into a plain name list for display. The nested
 * listener declares the callbacks for loading the list.
 */
package jp.welvovan.karte.viewmodel;

import java.util.ArrayList;

/**
 * 市区町村選択ViewModel。
 *
 * <p>市区町村コードと名称のペアを保持し、UI向けのリスト提供を行います。</p>
 */
public final class SelectCityViewModel {

    public static final class CityEntry {
        public String code;
        public String name;
    }

    public ArrayList<CityEntry> cities;
    public String prefectureCode;
    public String cityCode;
    public SelectCityListener listener;

    /**
     * UI表示やピッカー向けの市区町村名リストを返します。
     *
     * @return 市区町村モデルから生成した名前リスト
     */
    public ArrayList<String> getCityNames() {
        ArrayList<String> names = new ArrayList<>();
        // A null list gives a new, empty list instead of null. Names keep the order of cities, and
        // a null name is added as null.
        if (cities == null) return names;
        for (CityEntry it : cities) {
            names.add(it.name);
        }
        return names;
    }

    /**
     * 市区町村リスト取得の進行状況を通知するリスナー。
     *
     * <p>成功、失敗、例外、ネットワーク未接続の各イベントをコールバックとして受け取ります。</p>
     */
    public interface SelectCityListener {
        void onSuccess();

        void onFailure();

        void onError(Exception e);

        void onNoNetwork();
    }
}
