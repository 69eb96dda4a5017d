/*
 * Gathers clinic registration input in public fields and turns it into a JSON request body.
 * Callers set the fields and then call buildRequestJson. The nested listener declares success,
 * error, no-network and finish callbacks for whoever sends the request; nothing in this class
 * calls them.
 */
package jp.welvovan.karte.viewmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * クリニック登録 ViewModel。
 *
 * <p>入力された地域コード・施設コード・病院名を集約し、{@code JSONObject}形式に変換します。</p>
 */
public final class RegisterClinicViewModel {

    public String prefectureCode;           // 都道府県コード
    public String cityCode;                 // 市区町村コード
    public String welvovanFacilityCode;        // Welby施設コード
    public String dcfFacilityCode;          // DCF施設コード
    public String hospitalName = "";        // 病院名
    public RegisterClinicListener listener;

    public JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            // Each null field is written as an empty string, so every key is present in the body.
            // For example, a null cityCode gives "area_city_code": "".
            json.put("area_prefecture_code", prefectureCode != null ? prefectureCode : "");
            json.put("area_city_code", cityCode != null ? cityCode : "");
            json.put("dcf_facility_code", dcfFacilityCode != null ? dcfFacilityCode : "");
            json.put("welvovan_facility_code", welvovanFacilityCode != null ? welvovanFacilityCode : "");
            json.put("hospital_name", hospitalName != null ? hospitalName : "");
            // The version string is a fixed literal that is sent with every request.
            json.put("version", "2.11.1");
        } catch (JSONException e) {
            // A failed put is only printed, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 登録処理結果を受け取るリスナー。
     */
    public interface RegisterClinicListener {
        void onSuccess();

        void onError(Exception e);

        void onNoNetwork();

        void onFinish();
    }
}
