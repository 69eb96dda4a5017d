/*
 * A CallBack that turns the JSON of a 200 response into a fresh list of CityEntry and hands it to
 * SelectCityViewModel. When the listener is set, exactly one of onSuccess, onFailure or onError
 * runs for each result.
 */
package jp.welvovan.karte.viewmodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import jp.welvovan.karte.network.CallBack;

/**
 * Reads the answer of GET /api/v2/patient/facilities/cities/{prefecture} ({"data": [{"code", "name"}, ...]})
 * into the model's cities and tells its listener: onSuccess on 200, onFailure on another
 * status, onError when the body is not that JSON.
 */
public class SelectCityResponseHandler implements CallBack {

    private final SelectCityViewModel model;

    public SelectCityResponseHandler(SelectCityViewModel model) {
        this.model = model;
    }

    @Override
    public void onResult(int code, String message) {
        // Read once, so the same listener gets the outcome even if model.listener changes during
        // parsing.
        SelectCityViewModel.SelectCityListener listener = model.listener;
        if (code != 200) {
            if (listener != null) listener.onFailure();
            return;
        }
        try {
            // A missing data key, a non-array value or an item that is not an object throws
            // JSONException and ends in onError.
            JSONArray data = new JSONObject(message == null ? "" : message).getJSONArray("data");
            ArrayList<SelectCityViewModel.CityEntry> cities = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                SelectCityViewModel.CityEntry entry = new SelectCityViewModel.CityEntry();
                // optString never returns null, so a missing key gives a blank field rather than
                // null.
                entry.code = item.optString("code");
                entry.name = item.optString("name");
                cities.add(entry);
            }
            // Assigned only once every item has parsed, so a failure leaves the previous cities in
            // place.
            model.cities = cities;
        } catch (JSONException e) {
            if (listener != null) listener.onError(e);
            return;
        }
        if (listener != null) listener.onSuccess();
    }

    @Override
    public void onComplete() {
    }
}
