/*
 * Builds a paged facility search request from the address, classification and keyword fields and
 * posts it asynchronously. Results are appended to clinics, and the outcome is reported through
 * the listener. search first resolves an access token from the database, then reports the subject
 * name, then checks connectivity. Only after that does it start an HttpRequestTask whose callback
 * parses the response. The callback also updates the shared state totalCount, hasNextPage and
 * page, so callers should read those fields only after a listener callback.
 */
package jp.welvovan.karte.viewmodel;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;


import java.util.ArrayList;

import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.utils.NetworkUtils;

import jp.welvovan.karte.db.DatabaseAccessTokenNullException;
import jp.welvovan.karte.network.CallBack;
import jp.welvovan.karte.network.HttpRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医療機関検索ViewModel。
 *
 * <p>指定された都道府県・市区町村と診療科コードを組み合わせて検索条件を構築し、
 * サーバーへリクエストを送信します。レスポンスから診療所リストを生成し、呼び出し元へ通知します。</p>
 */
public final class SelectClinicViewModel {

    /**
     * 診療科コードに対応する診療科名を返します。見つからない場合は空文字を返します。
     */
    public String findSubjectName(String code) {
        // Scans the pairs in list order and returns the name of the first pair whose code equals
        // the argument. With [("01","A"),("02","B")], code "02" returns "B" and "99" returns "". A
        // null code matches nothing.
        for (Pair<String, String> p : subjectNames) {
            if (p.first.equals(code)) return p.second;
        }
        return "";
    }

    /**
     * Each code is sent wrapped in an object under the key "0".
     */
    public String prefectureCode;
    public String cityCode;

    public String subjectCode;
    public ArrayList<Pair<String, String>> subjectNames;

    /**
     * Sent as classification1_code, and also the key used to look up the subject name reported by
     * search.
     */
    public String classificationCode = "01";
    /**
     * The 1-based page number placed in the request; search advances it after a successful
     * response.
     */
    public int page = 1;

    public String facilityCode;
    /**
     * search appends to this list and never clears it, so successive pages accumulate here.
     */
    public ArrayList<ClinicEntry> clinics;

    public SelectClinicListener listener;

    /**
     * search clears this at the start and recomputes it from the response page data.
     */
    public boolean hasNextPage;
    public String keyword = "";
    public int totalCount = 0;

    /**
     * Produces {"data":{keyword, subject, address codes}, "page":{"page":n,"size":50}}. With page
     * 2, the page part is {"page":2,"size":50}.
     */
    public JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject subject = new JSONObject();
            subject.put("classification1_code", classificationCode);

            JSONObject addressPrefectureCode = new JSONObject();
            addressPrefectureCode.put("0", prefectureCode);

            JSONObject addressCityCode = new JSONObject();
            addressCityCode.put("0", cityCode);

            JSONObject data = new JSONObject();
            data.put("keyword", keyword);
            data.put("subject", subject);
            data.put("address_prefecture_code", addressPrefectureCode);
            data.put("address_city_code", addressCityCode);

            JSONObject pageJson = new JSONObject();
            pageJson.put("page", page);
            // The page size is fixed at 50 rows per request.
            pageJson.put("size", 50);

            json.put("data", data);
            json.put("page", pageJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 施設検索を実行します。
     *
     * <p>結果はコールバック経由で通知され、取得した施設は {@code clinics} に追加されます。</p>
     *
     * @param context リクエスト送信に利用するコンテキスト
     */
    public void search(final Context context) {
        // Cleared first so that only this call's outcome decides the value.
        hasNextPage = false;
        String accessToken;

        DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
        // The access token is looked up for the facility id stored in the local database.
        int welvovanFacilityId = helper.getWelvovanFacilityId();

        try {
            accessToken = helper.getAccessToken(welvovanFacilityId);
        } catch (DatabaseAccessTokenNullException e) {
            // If no token is stored, the error is reported and no request is sent.
            if (listener != null) {
                listener.onError(e);
                hasNextPage = true;
            }
            return;
        }

        try {
            // HttpRequestTask invokes this callback once the request finishes; onComplete does
            // nothing.
            CallBack callback = new CallBack() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onResult(int httpStatus, String data) {
                    try {
                        // A 200 response with a null or empty body skips parsing but still reaches
                        // onSuccess.
                        if (httpStatus == 200) {
                            if (data != null) {
                                if (data.length() > 0) {
                                    JSONObject response = new JSONObject(data);

                                    JSONArray jsonArray = response.getJSONArray("data");
                                    JSONObject pageJson = response.getJSONObject("page");
                                    // getInt throws JSONException if "total" is missing, which is
                                    // caught below and reported through onError.
                                    totalCount = pageJson.getInt("total");

                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        ClinicEntry value = new ClinicEntry();
                                        // optString gives "" for a missing key, so absent fields
                                        // become empty strings instead of failing.
                                        value.facilityId = jsonObject.optString("id");
                                        value.name = jsonObject.optString("name");

                                        ArrayList<String> subjectNames = new ArrayList<String>();
                                        if (jsonObject.has("subjects")) {
                                            JSONArray subjectsArray = jsonObject.getJSONArray("subjects");
                                            for (int j = 0; j < subjectsArray.length(); ++j) {
                                                String subjectName = subjectsArray.getJSONObject(j).optString("name");
                                                // Empty names are dropped before joining. For
                                                // example, ["Internal","","Surgery"] becomes
                                                // "Internal,Surgery".
                                                if (!TextUtils.isEmpty(subjectName)) {
                                                    subjectNames.add(subjectName);
                                                }
                                            }
                                        }
                                        value.subjectNames = TextUtils.join(",", subjectNames);
                                        value.address = jsonObject.optString("address");
                                        value.dcfFacilityCode = jsonObject.optString("dcf_facility_code");

                                        clinics.add(value);
                                    }
                                    int offset = pageJson.getInt("offset");
                                    int count = pageJson.getInt("count");
                                    // True while rows remain past this page. With offset 0, count
                                    // 50 and total 120, 50 < 120 gives true. With offset 100,
                                    // count 20 and total 120, 120 < 120 gives false.
                                    hasNextPage = (offset + count) < totalCount ? true : false;
                                }
                            }
                            if (listener != null) {
                                // The page number is advanced before onSuccess, so the next search
                                // requests the following page.
                                page++;
                                listener.onSuccess();
                            }
                        } else {
                            // Any status other than 200 is reported as onHttpError, without
                            // parsing the body.
                            if (listener != null) {
                                hasNextPage = true;
                                listener.onHttpError();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            hasNextPage = true;
                            listener.onError(e);
                        }
                    }
                }
            };

            String selectedCode = classificationCode;
            if (listener != null) {
                // The subject name is reported before the connectivity check, so the UI gets it
                // even when offline.
                listener.onSubjectNameLoaded(findSubjectName(selectedCode));
            }

            // When offline, onNoNetwork is called and no request is made.
            if (!NetworkUtils.isNetworkConnect(context)) {
                if (listener != null) {
                    hasNextPage = true;
                    listener.onNoNetwork();
                }
            } else {
                // The access token is appended directly to the endpoint path.
                String params = "https://clinic-api.example/api/v2/patient/facilities/search".concat(accessToken);
                HttpRequestTask task = new HttpRequestTask(
                        context.getApplicationContext(),
                        callback,
                        buildRequestJson(),
                        "POST");
                // Runs on the shared thread pool, so search returns before the response arrives
                // and clinics is updated.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        } catch (Exception e) {
            // Any exception while preparing or starting the request is reported through onError.
            if (listener != null) {
                hasNextPage = true;
                listener.onError(e);
            }
        }

    }

    /**
     * 単一診療所の情報を保持するデータクラス。
     */
    public static final class ClinicEntry {
        public String name;
        public String address;
        public String subjectNames;
        public String facilityId;
        public String dcfFacilityCode;
    }

    /**
     * 施設検索の状態を通知するリスナー。
     *
     * <p>成功・HTTPエラー・例外・ネットワーク未接続などをUIへ伝達します。</p>
     */
    public interface SelectClinicListener {
        void onSuccess();

        void onHttpError();

        void onError(Exception e);

        void onNoNetwork();

        void onSubjectNameLoaded(String subjectName);

        void onComplete();
    }
}
