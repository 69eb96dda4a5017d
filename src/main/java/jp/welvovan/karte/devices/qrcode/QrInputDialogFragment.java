/*
 * Shows the result of a scanned QR measurement in a full-screen dialog and records it in the local
 * database, with the "QR_CAT" argument choosing one of three branches: blood pressure, CAVI or
 * specimen. For CAVI and specimen, the record is inserted while the dialog is built. For blood
 * pressure, the screen only displays the values, and insertion waits for the send button.
 * onCreateDialog fills the public fields (database, userId, qrValues, category, dialog,
 * deviceCallback) that the shared click listener later reads, so clicks depend on that method
 * having run. Sending either hands the category's sync message to ConnectionReceiver or, when
 * offline, reports failure through the hosting activity's HttpDeviceInterface.
 */
package jp.welvovan.karte.devices.qrcode;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import util.WindowUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.welvovan.karte.KarteApplication;
import jp.welvovan.karte.R;
import jp.welvovan.karte.constants.Constants;
import jp.welvovan.karte.interfaces.HttpDeviceInterface;
import jp.welvovan.karte.models.Cavi;
import jp.welvovan.karte.network.record.CommonNetwork;
import jp.welvovan.karte.services.ConnectionReceiver;
import jp.welvovan.karte.utils.JsonUtils;
import jp.welvovan.karte.utils.NetworkUtils;

import util.DateFormatter;
import util.HexUtil;
import util.LogoutHelper;
import util.ToastHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.welvovan.karte.db.DatabaseHelper;

public class QrInputDialogFragment extends DialogFragment {

    /**
     * Built in onCreateDialog and dismissed by both buttons; the click listener reaches it through
     * this field.
     */
    public Dialog dialog;
    /**
     * Set by casting the hosting activity at the end of onCreateDialog, so the host must implement
     * HttpDeviceInterface; the offline send path calls onFailed on it.
     */
    public HttpDeviceInterface deviceCallback;
    public DatabaseHelper database;
    /**
     * Read from the database when the dialog is created; the specimen insert and the blood
     * pressure inserts on send both use this value.
     */
    public int userId;
    /**
     * QR key/value pairs taken from the arguments bundle; which keys are read depends entirely on
     * the category branch.
     */
    public HashMap<String, String> qrValues;
    /**
     * Selects the layout, the parsing branch and the sync message name; the code handles exactly
     * "blood_pressures", "cavis" and "specimens".
     */
    public String category;

    public interface QrInputDialogFragmentInterface {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        database = DatabaseHelper.getInstance(getActivity());
        userId = database.getUserId();
        // Both values arrive as serializables in the arguments bundle; without arguments they keep
        // their previous values.
        if (getArguments() != null) {
            qrValues = (HashMap<String, String>) getArguments().getSerializable("fukuda_qr_value");
            category = (String) getArguments().getSerializable("QR_CAT");
        }

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Each category has its own layout, and every one of them must contain closeButton and
        // sendButton because those are looked up unconditionally below.
        switch (category) {
            case "blood_pressures":
                dialog.setContentView(R.layout.dialog_qr_result);
                break;
            case "cavis":
                dialog.setContentView(R.layout.dialog_qr_cavi_result);
                break;
            case "specimens":
                dialog.setContentView(R.layout.dialog_qr_specimen_result);
                break;
        }
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        // The window helper runs first; the layout is then forced to fill the screen in both
        // directions.
        WindowUtils.configureWindow(0, window);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View closeButton = dialog.findViewById(R.id.closeButton);
        // Both buttons share one listener, which dispatches on the clicked view's id.
        closeButton.setOnClickListener(clickListener);

        View sendButton = dialog.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(clickListener);

        // For cavi, the record is inserted on the first creation of the dialog only; the send
        // button only triggers the sync.
        if (this.category.equals("cavis")) {
            if (this.qrValues != null) {
                // QR 結果画面の表示・既存のCaviデータへInsert を行うため、構造体へ各値を格納する。
                Cavi caviObj = new Cavi();

                // 日時
                String timestamp = qrValues.get("検査日時");
                TextView timestampView = dialog.findViewById(R.id.timestampView);
                // The full timestamp is formatted only for display; the stored date is derived
                // separately from its first eight characters.
                timestampView.setText(HexUtil.formatTimestamp(timestamp));
                // 先頭8桁の日付を yyyy-MM-dd 形式に変換する
                StringBuilder r = new StringBuilder(timestamp.substring(0, 8));
                // The later position is inserted first so the earlier index stays valid, and the
                // timestamp needs at least eight characters: "12345678" becomes "123456-78" and
                // then "1234-56-78".
                r.insert(6, "-");
                r.insert(4, "-");
                caviObj.setDate(r.toString());

                // 右CAVI 値
                String rightCavi = qrValues.get("R-CAVI");
                // R-CAVI は数値が取得できる場合のみ表示する
                TextView rightCaviVal = dialog.findViewById(R.id.caviRightVal);
                // A value is shown and stored only when it is non-empty and has no "*"; otherwise
                // the TextView keeps its layout text and the Cavi field stays unset. The formatted
                // string must parse as a float.
                if (rightCavi != null && rightCavi.length() > 0 && !rightCavi.contains("*")) {
                    rightCavi = HexUtil.formatValue(rightCavi);
                    rightCaviVal.setText(rightCavi);
                    caviObj.setCaviR(Float.valueOf(rightCavi));
                }
                // 左CAVI 値
                String leftCavi = qrValues.get("L-CAVI");
                // L-CAVI は数値が取得できる場合のみ表示する
                TextView leftCaviVal = dialog.findViewById(R.id.caviLeftVal);
                // Same rule as the right side: an asterisked or empty L-CAVI leaves both the view
                // and the Cavi field untouched.
                if (leftCavi != null && leftCavi.length() > 0 && !leftCavi.contains("*")) {
                    leftCavi = HexUtil.formatValue(leftCavi);
                    leftCaviVal.setText(leftCavi);
                    caviObj.setCaviL(Float.valueOf(leftCavi));
                }
                // 右ABI
                String rightAbi = qrValues.get("R-ABI");
                // R-ABI は数値が取得できる場合のみ表示する
                TextView rightAbiVal = dialog.findViewById(R.id.abiRightVal);
                // ABI values follow the same asterisk and empty checks before being formatted and
                // parsed as floats.
                if (rightAbi != null && rightAbi.length() > 0 && !rightAbi.contains("*")) {
                    rightAbi = HexUtil.formatValue(rightAbi);
                    rightAbiVal.setText(rightAbi);
                    caviObj.setCaviAbiR(Float.valueOf(rightAbi));
                }
                // 左ABI
                String leftAbi = qrValues.get("L-ABI");
                // L-ABI は数値が取得できる場合のみ表示する
                TextView leftAbiVal = dialog.findViewById(R.id.abiLeftVal);
                if (leftAbi != null && leftAbi.length() > 0 && !leftAbi.contains("*")) {
                    leftAbi = HexUtil.formatValue(leftAbi);
                    leftAbiVal.setText(leftAbi);
                    caviObj.setCaviAbiL(Float.valueOf(leftAbi));
                }
                // 右CAVI血管年齢所見
                String rightCaviRAgeText = qrValues.get("R-CAVI血管年齢所見");
                TextView rightCaviAgeTextView = dialog.findViewById(R.id.caviRightRAgeText);
                // Age finding texts are copied as they are, with no asterisk check, because they
                // are stored as strings rather than parsed.
                if (rightCaviRAgeText != null && rightCaviRAgeText.length() > 0) {
                    rightCaviAgeTextView.setText(rightCaviRAgeText);
                    caviObj.setCaviRAgeText(rightCaviRAgeText);
                }
                // 左CAVI血管年齢所見
                String leftCaviLAgeText = qrValues.get("L-CAVI血管年齢所見");
                TextView leftCaviAgeTextView = dialog.findViewById(R.id.caviLeftLAgeText);
                if (leftCaviLAgeText != null && leftCaviLAgeText.length() > 0) {
                    leftCaviAgeTextView.setText(leftCaviLAgeText);
                    caviObj.setCaviLAgeText(leftCaviLAgeText);
                }
                // データ保存
                // 共通の登録処理を呼び出すために、構造体をJSONObject 形式へ変換
                if (savedInstanceState == null) {
                FragmentActivity activity = getActivity();
                // The populated Cavi is serialized through the shared JSON helper so it can go
                // through the common insertRecord path as a JSON string.
                JSONObject insertObj = JsonUtils.getCaviJsonObject(caviObj);
                System.out.print(insertObj.toString());
                DatabaseHelper db = DatabaseHelper.getInstance(activity);
                int userId = db.getUserId();
                // The returned row id becomes the key that links this row to its raw QR values in
                // the persisted map.
                long rowId = db.insertRecord(userId, "tb_cavi", insertObj.toString());
                // Loads the persisted map from row id to raw QR JSON; a null result is treated as
                // an empty map so the first entry can still be saved.
                HashMap<Integer, String> map = LogoutHelper.loadQrDataMap(activity);
                if (map == null) {
                    map = new HashMap<>();
                }
                // A row id already present keeps its stored JSON; only a new id gets the raw
                // values written and the map saved back.
                if (!map.containsKey((int) rowId)) {
                    JSONObject queueObj = new JSONObject();
                    try {
                        for (Map.Entry<String, String> entry : this.qrValues.entrySet()) {
                            // Empty values are stored as a single space, so every QR key appears
                            // in the queued JSON with a non-empty string.
                            if (entry.getValue().isEmpty()) {
                                queueObj.put(entry.getKey(), " ");
                            } else {
                                queueObj.put(entry.getKey(), entry.getValue());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    map.put((int) rowId, queueObj.toString());
                    LogoutHelper.saveQrDataMap(activity, map);
                }
                }
            } else {
                // Without QR values nothing is displayed or inserted, and the dialog still opens
                // with its layout defaults.
                System.out.print("failed to received QR data");
            }
        } else if (this.category.equals("blood_pressures")) {
            if (this.qrValues != null) {
                // This branch only fills the views; the blood pressure rows are built from
                // qrValues again when send is clicked.
                String timeString = this.qrValues.get("timestamp");
                TextView timestampView = dialog.findViewById(R.id.timestampView);
                timestampView.setText(timeString);

                String systolicVal = this.qrValues.get("systolicVal");
                TextView systolicView = dialog.findViewById(R.id.systolicVal);
                // Asterisked or empty readings leave the view as laid out; valid ones get "mmHg"
                // appended, for example "128" becomes "128mmHg".
                if(null != systolicVal && systolicVal.length() > 0 && !systolicVal.contains("*")){
                    systolicView.setText(systolicVal.concat("mmHg"));
                }

                String diastolicVal = this.qrValues.get("diastolicVal");
                TextView diastolicView = dialog.findViewById(R.id.diastolicVal);
                if(null != diastolicVal && diastolicVal.length() > 0 && !diastolicVal.contains("*")){
                    diastolicView.setText(diastolicVal.concat("mmHg"));
                }

                String pulse = this.qrValues.get("pulse");
                TextView pulseView = dialog.findViewById(R.id.pulse);
                if(null != pulse && pulse.length() > 0 && !pulse.contains("*")){
                    pulseView.setText(pulse.concat("bpm"));
                }

                String ihb = this.qrValues.get("ihb");
                TextView ihbView = dialog.findViewById(R.id.ihb);
                int ibhStatus;
                try {
                    // parseInt throws NumberFormatException for null as well as for non-numeric
                    // text, so a missing "ihb" also ends up as -1.
                    ibhStatus = Integer.parseInt(ihb);
                } catch (NumberFormatException e) {
                    ibhStatus = -1;
                }

                String sign;
                // 0 shows the regular heartbeat text and 1 the irregular one; -1 and every other
                // number show the measurement-unable text.
                switch (ibhStatus) {
                    case 0:
                        sign = KarteApplication.getInstance().getString(R.string.regular_heart_beat);
                        break;
                    case 1:
                        sign = KarteApplication.getInstance().getString(R.string.irregular_heart_beat);
                        break;
                    case -1:
                        sign = KarteApplication.getInstance().getString(R.string.measurement_unable);
                        break;
                    default:
                        sign = KarteApplication.getInstance().getString(R.string.measurement_unable);
                        break;
                }
                ihbView.setText(sign);
            } else {
                System.out.print("failed to received QR data");
            }
        } else if (this.category.equals("specimens")) {

            if (this.qrValues != null) {

                this.qrValues.toString();
                // Maps each item key to its display name and unit; it supplies the label and
                // suffix of every generated row below.
                HashMap<String, String[]> itemUnits = getItemUnits();
                itemUnits.toString();

                // Collects each item's typed value under its item key; the specimen JSON is later
                // built from it, with missing keys becoming JSON null.
                HashMap<String, Object> datas = new HashMap<String, Object>();

                String dateStr = qrValues.get("date4Dis");
                TextView timestampView = dialog.findViewById(R.id.timestampView);
                timestampView.setText(dateStr);

                // qrLL receives the generated rows. baseLL and its children serve as templates
                // whose layout params and text colors are copied onto every row.
                LinearLayout ll = dialog.findViewById(R.id.qrLL);
                LinearLayout baseLL = dialog.findViewById(R.id.baseLL);
                TextView itemStr = dialog.findViewById(R.id.itemStr);
                View space = dialog.findViewById(R.id.space);
                TextView valStr = dialog.findViewById(R.id.systolicVal);


                String mapFileName = "akasaka_map.csv";
                // A "format" of "3" selects the alternate CSV asset; any other value keeps the
                // default mapping file.
                if(this.qrValues.get("format").equals("3")){
                    mapFileName = "arklay_map.csv";
                }
                ArrayList<String[]> map = null;
                String inputStr;
                AssetManager assetManager = getActivity().getResources().getAssets();
                try {
                    InputStream inputStream = assetManager.open(mapFileName);
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    map = new ArrayList<>();
                    while ((inputStr = reader.readLine()) != null) {
                        // The -1 limit keeps trailing empty fields, so a row such as "key,string,"
                        // still yields three cells and item[2] can be indexed.
                        String[] line = inputStr.split(",", -1);
                        map.add(line);
                    }
                    reader.close();
                } catch (IOException e) {
                    // When reading the asset fails, the mapping is left as null rather than
                    // partially filled.
                    map = null;
                }

                //data-0 から マッピング結果の値を取得
                HashMap<String, String> formatSet = this.qrValues;
                int mapCount = map.size();
                // The loop is capped at the CSV row count and at the QR entry count minus three,
                // which matches the three non-data keys this branch reads (format, date4Dis,
                // date4Record). For example, 25 CSV rows and 13 QR entries give 10 iterations,
                // over data-0 to data-9.
                if (mapCount > formatSet.size()-3) {
                    mapCount = formatSet.size()-3;
                } else {
                    mapCount = map.size();
                }
                for (int i = 0; i < mapCount; i++) {

                    String strI = String.valueOf(i);
                    // CSV row i is paired with QR key "data-i", so row order in the asset decides
                    // which item each value belongs to.
                    String valueStr = this.qrValues.get("data-" + strI);

                    // An empty QR value skips the item entirely, so it is neither displayed nor
                    // put into datas, and it becomes JSON null later.
                    if (valueStr.length() > 0 ) {

//                検査項目ごとの処理

                        String[] item = map.get(i);

                        // Column layout of a mapping row: [0] item key, [1] value type, [2] unit
                        // argument. A row with an empty key is skipped below.
                        String units4Arg = item[2];
                        String itemNo = item[0];
                        if (itemNo.length() > 0 ) {

//                尿定性は記号を数値へ変換する
                            if (itemNo.equals("urine_protein_quality")) {
                                // The qualitative symbols map to codes: "-" to 1, "±" to 2, "1+"
                                // to 3, "2+" to 4, "3+" to 5, and anything else to 1. The code
                                // replaces the symbol in the displayed row too.
                                if (!valueStr.equals("-")) {
                                    if (valueStr.equals("±")) {
                                        valueStr = "2";
                                    } else if (valueStr.equals("1+")) {
                                        valueStr = "3";
                                    } else if (valueStr.equals("2+")) {
                                        valueStr = "4";
                                    } else if (valueStr.equals("3+")) {
                                        valueStr = "5";
                                    } else {
                                        valueStr = "1";
                                    }
                                } else {
                                    valueStr = "1";
                                }
                            }

                            // 値の型
                            String vTypeAndItemStr = item[1];
                            // The type column decides the stored Java type: "integer" parses with
                            // Integer.valueOf and "number" with Float.valueOf. Any other type word
                            // stores nothing, but the row is still displayed.
                            if (vTypeAndItemStr.equals("integer")) {
                                datas.put(itemNo, Integer.valueOf(valueStr));
                            } else if (vTypeAndItemStr.equals("number")) {
                                datas.put(itemNo, Float.valueOf(valueStr));
                            } else if (vTypeAndItemStr.equals("string")) {
                                datas.put(itemNo, valueStr);
                            }


                            // The item key must exist in getItemUnits; the unit is appended
                            // directly to the value, so an empty unit shows the bare value.
                            String[] itemUnitStr = itemUnits.get(itemNo);
                            String name = itemUnitStr[0];
                            String units = itemUnitStr[1];

                            // Each item gets a new LinearLayout with baseLL's params, holding a
                            // name label, a spacer and a value label that copy the template views'
                            // params, colors and an 18dip text size.
                            LinearLayout template = new LinearLayout(getActivity());
                            template.setLayoutParams(baseLL.getLayoutParams());
                            ll.addView(template);

                            TextView template2 = new TextView(getActivity());
                            template2.setLayoutParams(itemStr.getLayoutParams());
                            template2.setTextColor(itemStr.getTextColors());
                            template2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
                            template2.setText(name);
                            template.addView(template2);

                            View template2_sp = new View(getActivity());
                            template2_sp.setLayoutParams(space.getLayoutParams());
                            template.addView(template2_sp);

                            TextView template3 = new TextView(getActivity());
                            template3.setLayoutParams(valStr.getLayoutParams());
                            template3.setTextColor(valStr.getTextColors());
                            template3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
                            template3.setText(valueStr + units);
                            template.addView(template3);

                        }
                    }
                }
                // INVISIBLE hides the template row but keeps its space, unlike GONE.
                baseLL.setVisibility(View.INVISIBLE);


                String dateStr4Record = this.qrValues.get("date4Record");
                int userIdOfDb = DatabaseHelper.getInstance(getActivity()).getUserId();
                JSONObject results = new JSONObject();
                Date date = null;
                try {
                    // date4Record must match yyyy-MM-dd. If parsing fails, the stack trace is
                    // printed and date stays null when passed to the formatter.
                    date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateStr4Record);
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
                String dateTimeStr = DateFormatter.toDateTimeString(date);

                try {
                    JSONObject specimen = new JSONObject();
                    JSONObject record_data = new JSONObject();
                    // Resulting shape: record_date, device_sid and recorded_at at the top level,
                    // with the item values nested under record_data.specimen.
                    results.put("record_date", dateStr4Record);
                    results.put("device_sid", "ark");
                    results.put("recorded_at", dateTimeStr);
                    // Each of the same 25 keys as getItemUnits is written, with JSONObject.NULL
                    // when datas lacks it, so the server always receives the full key set. An item
                    // key outside this list is displayed but never stored.
                    if( datas.get("casual_blood_sugar") == null ){
                        specimen.put("casual_blood_sugar", JSONObject.NULL);
                    }else{
                        specimen.put("casual_blood_sugar", datas.get("casual_blood_sugar"));
                    }
                    if( datas.get("hba1c") == null ){
                        specimen.put("hba1c", JSONObject.NULL);
                    }else{
                        specimen.put("hba1c", datas.get("hba1c"));
                    }
                    if( datas.get("glycoalbumin") == null ){
                        specimen.put("glycoalbumin", JSONObject.NULL);
                    }else{
                        specimen.put("glycoalbumin", datas.get("glycoalbumin"));
                    }
                    if( datas.get("cholesterol_total") == null ){
                        specimen.put("cholesterol_total", JSONObject.NULL);
                    }else{
                        specimen.put("cholesterol_total", datas.get("cholesterol_total"));
                    }
                    if( datas.get("cholesterol_hdl") == null ){
                        specimen.put("cholesterol_hdl", JSONObject.NULL);
                    }else{
                        specimen.put("cholesterol_hdl", datas.get("cholesterol_hdl"));
                    }
                    if( datas.get("cholesterol_ldl") == null ){
                        specimen.put("cholesterol_ldl", JSONObject.NULL);
                    }else{
                        specimen.put("cholesterol_ldl", datas.get("cholesterol_ldl"));
                    }
                    if( datas.get("cholesterol_ldl_f") == null ){
                        specimen.put("cholesterol_ldl_f", JSONObject.NULL);
                    }else{
                        specimen.put("cholesterol_ldl_f", datas.get("cholesterol_ldl_f"));
                    }
                    if( datas.get("neutral_fat") == null ){
                        specimen.put("neutral_fat", JSONObject.NULL);
                    }else{
                        specimen.put("neutral_fat", datas.get("neutral_fat"));
                    }
                    if( datas.get("ast") == null ){
                        specimen.put("ast", JSONObject.NULL);
                    }else{
                        specimen.put("ast", datas.get("ast"));
                    }
                    if( datas.get("alt") == null ){
                        specimen.put("alt", JSONObject.NULL);
                    }else{
                        specimen.put("alt", datas.get("alt"));
                    }
                    if( datas.get("bun") == null ){
                        specimen.put("bun", JSONObject.NULL);
                    }else{
                        specimen.put("bun", datas.get("bun"));
                    }
                    if( datas.get("serum_creatinine") == null ){
                        specimen.put("serum_creatinine", JSONObject.NULL);
                    }else{
                        specimen.put("serum_creatinine", datas.get("serum_creatinine"));
                    }
                    if( datas.get("egfr") == null ){
                        specimen.put("egfr", JSONObject.NULL);
                    }else{
                        specimen.put("egfr", datas.get("egfr"));
                    }
                    if( datas.get("albuminuria_index") == null ){
                        specimen.put("albuminuria_index", JSONObject.NULL);
                    }else{
                        specimen.put("albuminuria_index", datas.get("albuminuria_index"));
                    }
                    if( datas.get("urinary_sugar") == null ){
                        specimen.put("urinary_sugar", JSONObject.NULL);
                    }else{
                        specimen.put("urinary_sugar", datas.get("urinary_sugar"));
                    }
                    if( datas.get("urine_protein_quality") == null ){
                        specimen.put("urine_protein_quality", JSONObject.NULL);
                    }else{
                        specimen.put("urine_protein_quality", datas.get("urine_protein_quality"));
                    }
                    if( datas.get("urine_protein_quantity") == null ){
                        specimen.put("urine_protein_quantity", JSONObject.NULL);
                    }else{
                        specimen.put("urine_protein_quantity", datas.get("urine_protein_quantity"));
                    }
                    if( datas.get("urine_creatinine") == null ){
                        specimen.put("urine_creatinine", JSONObject.NULL);
                    }else{
                        specimen.put("urine_creatinine", datas.get("urine_creatinine"));
                    }
                    if( datas.get("uric_acid") == null ){
                        specimen.put("uric_acid", JSONObject.NULL);
                    }else{
                        specimen.put("uric_acid", datas.get("uric_acid"));
                    }
                    if( datas.get("urine_ketone_body") == null ){
                        specimen.put("urine_ketone_body", JSONObject.NULL);
                    }else{
                        specimen.put("urine_ketone_body", datas.get("urine_ketone_body"));
                    }
                    if( datas.get("gamma_gtp") == null ){
                        specimen.put("gamma_gtp", JSONObject.NULL);
                    }else{
                        specimen.put("gamma_gtp", datas.get("gamma_gtp"));
                    }
                    if( datas.get("nephropathy") == null ){
                        specimen.put("nephropathy", JSONObject.NULL);
                    }else{
                        specimen.put("nephropathy", datas.get("nephropathy"));
                    }
                    if( datas.get("blood_amylase") == null ){
                        specimen.put("blood_amylase", JSONObject.NULL);
                    }else{
                        specimen.put("blood_amylase", datas.get("blood_amylase"));
                    }
                    if( datas.get("bapwv") == null ){
                        specimen.put("bapwv", JSONObject.NULL);
                    }else{
                        specimen.put("bapwv", datas.get("bapwv"));
                    }
                    if( datas.get("abi") == null ){
                        specimen.put("abi", JSONObject.NULL);
                    }else{
                        specimen.put("abi", datas.get("abi"));
                    }

                    // specimen is nested into record_data and attached to results only after every
                    // item is set.
                    record_data.put("specimen", specimen);
                    results.put("record_data", record_data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject resultObj = results;
                resultObj.toString();
                JSONArray records = new JSONArray();

                // Only the first creation of the dialog inserts the specimen row, using whatever the
                // JSON held when any exception above stopped it.
                if (savedInstanceState == null) {
                    database.insertRecord(this.userId, "tb_specimens", resultObj.toString());
                }

            } else {
                System.out.print("failed to received QR data");
            }
        }
        // The cast runs after the whole build, so a host that does not implement
        // HttpDeviceInterface fails at creation time, not at send.
        deviceCallback = (HttpDeviceInterface) getActivity();
        return dialog;
    }


    /**
     * The dialog's close and send buttons both use this one listener, which branches on the view
     * id and reads the fields set during onCreateDialog.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sendButton:
                    // Only blood pressure is inserted at send time; CAVI and specimen rows were
                    // already written when the dialog was created.
                    if (category.equals("blood_pressures")) {
                        // These readings are parsed strictly here, so they must be numeric
                        // strings, whereas the display path tolerated asterisked values.
                        Integer systolicVal = Integer.valueOf(qrValues.get("systolicVal"));
                        Integer diastolicVal = Integer.valueOf(qrValues.get("diastolicVal"));
                        String time = qrValues.get("time");
                        Integer pulse = Integer.valueOf(qrValues.get("pulse"));
                        String ihb = qrValues.get("ihb");
                        Integer ihbVal = null;
                        // "ihb" is optional here; when absent, ihbVal stays null and is passed as
                        // such to the JSON builder.
                        if (ihb != null) {
                            ihbVal = Integer.valueOf(ihb);
                        }
                        String morning = "1";  // morning データは朝のデータ0:00～11:59 を表す
                        String evening = "2";  // evening データは12:00～23:59 を表す
                        // The first two characters of "time" give the hour: "07:30" yields 7 and
                        // timing "1", while "13:05" yields 13 and timing "2".
                        int hour = Integer.valueOf(time.substring(0, 2));

                        String timing = (hour >= 0 && hour < 12) ? morning : evening;
                        Integer applicationVersion = Constants.UNSET_VALUE;

                        // The single reading is wrapped in a one-element array, and that array is
                        // shared by both records built below.
                        JSONObject bloodObject = QrRecordJson.bloodPressure(timing, time, systolicVal, diastolicVal, pulse, ihbVal);
                        String dateOfRecord = qrValues.get("record_date_manu");
                        String deviceSid = qrValues.get("device_sid");
                        JSONArray subObject = new JSONArray();
                        subObject.put(bloodObject);

                        String rawData = qrValues.get("raw_data");
                        JSONArray rawDataArray = new JSONArray();
                        rawDataArray.put(rawData);

                        // Two records come from the same reading: one carries the raw QR string as
                        // a one-element array and the other does not. Each gets the current time
                        // and goes into its own table.
                        JSONObject resultObject = QrRecordJson.withRawData(dateOfRecord, subObject, deviceSid, DateFormatter.now(), rawDataArray, userId);
                        JSONObject vitalObject = QrRecordJson.vital(dateOfRecord, subObject, deviceSid, DateFormatter.now(), userId);

                        database.insertRecord(userId, "tb_blood_pressure_qr_welbyconn", resultObject.toString());
                        database.insertRecord(userId, "tb_blood_pressure_qr_vital", vitalObject.toString());
                    }
                    // When online, the category's message name is passed straight to a new
                    // ConnectionReceiver's onReceive in this call, which selects what gets synced.
                    if (NetworkUtils.isNetworkConnect(getActivity())) {
                        // INTENT を生成し、onReceive メソッドを呼び出す
                        Intent senderIntent = new Intent();
                        switch (category) {
                            case "blood_pressures":
                                senderIntent.putExtra("MESSAGE", "BLOOD_PRESSURE_QR_WELBYCONN");
                                break;
                            case "cavis":
                                senderIntent.putExtra("MESSAGE", "CAVI");
                                break;
                            case "specimens":
                                senderIntent.putExtra("MESSAGE", "SPECIMENS");
                                break;
                        }
                        ConnectionReceiver connectionReceiver = new ConnectionReceiver();
                        connectionReceiver.onReceive(getActivity(), senderIntent);
                    } else {
                        // When offline, the sync counter is set to 1, a network error toast is
                        // shown on the activity's content view, and the host is notified. The
                        // inserted rows stay in the database.
                        CommonNetwork.syncCount = 1;
                        View rootView = requireActivity().findViewById(android.R.id.content);
                        if (rootView != null) {
                            ToastHelper.showNetworkErrorToast(rootView);
                        }
                        deviceCallback.onFailed();
                    }
                    // The dialog closes after either path, whether or not a sync was started.
                    dialog.dismiss();
                    break;
                // Close only dismisses. Any CAVI or specimen row inserted at creation remains in
                // the database, unsent.
                case R.id.closeButton:
                    dialog.dismiss();
                    break;
            }
        }
    };


    /**
     * Builds a new map on each call from item key to {display name, unit}; an empty unit means the
     * value is shown without a suffix.
     */
    public static HashMap<String, String[]> getItemUnits() {
        HashMap<String, String[]> itemUnitsMap = new HashMap<>();
        itemUnitsMap.put("casual_blood_sugar", new String[]{"随時血糖値", "mg/dL"});
        itemUnitsMap.put("hba1c", new String[]{"HbA1c", "%"});
        itemUnitsMap.put("glycoalbumin", new String[]{"グリコアルブミン[GA]", "%"});
        itemUnitsMap.put("cholesterol_total", new String[]{"総コレステロール", "mg/dL"});
        itemUnitsMap.put("cholesterol_hdl", new String[]{"HDLコレステロール", "mg/dL"});
        itemUnitsMap.put("cholesterol_ldl", new String[]{"LDLコレステロール[実測]", "mg/dL"});
        itemUnitsMap.put("cholesterol_ldl_f", new String[]{"LDLコレステロール[計算]", "mg/dL"});
        itemUnitsMap.put("neutral_fat", new String[]{"中性脂肪", "mg/dL"});
        itemUnitsMap.put("ast", new String[]{"AST", "IU/L"});
        itemUnitsMap.put("alt", new String[]{"ALT", "IU/L"});
        itemUnitsMap.put("bun", new String[]{"尿素窒素(BUN)", "mg/dL"});
        itemUnitsMap.put("serum_creatinine", new String[]{"血清クレアチニン", "mg/dL"});
        itemUnitsMap.put("egfr", new String[]{"eGFR", "mL/分/1.73m2"});
        itemUnitsMap.put("albuminuria_index", new String[]{"尿アルブミン指数", "mg/gCr"});
        itemUnitsMap.put("urinary_sugar", new String[]{"尿糖", ""});
        itemUnitsMap.put("urine_protein_quality", new String[]{"尿蛋白：定性", ""});
        itemUnitsMap.put("urine_protein_quantity", new String[]{"尿蛋白：定量", "mg/dL"});
        itemUnitsMap.put("urine_creatinine", new String[]{"尿中クレアチニン", "mg/dL"});
        itemUnitsMap.put("uric_acid", new String[]{"尿酸", "mg/dL"});
        itemUnitsMap.put("urine_ketone_body", new String[]{"尿ケトン体", ""});
        itemUnitsMap.put("gamma_gtp", new String[]{"γ-GTP", "IU/L"});
        itemUnitsMap.put("nephropathy", new String[]{"腎症", "IU/L"});
        itemUnitsMap.put("blood_amylase", new String[]{"血中アミラーゼ", "IU/L"});
        itemUnitsMap.put("bapwv", new String[]{"baPWV", "cm/sec"});
        itemUnitsMap.put("abi", new String[]{"ABI", ""});
        return itemUnitsMap;
    }

    /**
     * Only delegates to the superclass; the fields and the dialog reference are not cleared here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only delegates to the superclass; no sync or database work is tied to stopping.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
