/*
 * Shows the readings from one scanned QR code in a full-screen dialog, stores them as a pending
 * sync record, and lets the user start sending them. The arguments carry a map of string values
 * and a category: "cavis", "blood_pressures" or "specimens". onCreateDialog picks that category's
 * layout, and setView sends control to the matching builder, which fills the views from the map.
 * Unless the dialog is being restored, the builder also writes one JSON record through
 * DatabaseHelper.insertSync. The OK button then has a ConnectionReceiver send that category when
 * the network is up, or reports failure to the host activity, which must implement
 * HttpDeviceInterface; either way the activity finishes.
 */
package jp.welvovan.karte.devices.qrcode;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.welvovan.karte.R;
import jp.welvovan.karte.constants.Constants;
import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.interfaces.HttpDeviceInterface;
import jp.welvovan.karte.models.Cavi;
import jp.welvovan.karte.network.record.CommonNetwork;
import jp.welvovan.karte.otherdb.UpdateBloodPressure;
import jp.welvovan.karte.services.ConnectionReceiver;
import jp.welvovan.karte.utils.DateFormatUtils;
import jp.welvovan.karte.utils.FormatUtils;
import jp.welvovan.karte.utils.JsonUtils;
import jp.welvovan.karte.utils.NetworkUtils;
import jp.welvovan.karte.utils.PreferenceUtils;
import jp.welvovan.karte.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FukudaRecordDialogFragment extends DialogFragment {
    /**
     * Raw QR values keyed by field name, read from the "fukuda_qr_value" argument in
     * onCreateDialog. The keys depend on the category: "date4Dis", "format", "date4Record" and
     * "data-N" for specimens; "timestamp", "systolicVal", "diastolicVal", "pulse", "time" and
     * "record_date_manu" for blood pressure; Japanese field labels for CAVI. It stays null if the
     * fragment has no arguments, and each builder then only prints a message.
     */
    public HashMap<String, String> mQRCodeAL;

    private Dialog dialog;
    private HttpDeviceInterface hdCallback;
    private DatabaseHelper mDb;
    private int mUserId;
    /**
     * Category string that selects the layout, the view builder and the MESSAGE extra sent on OK.
     * It must be non-null by the time onCreateDialog reaches its switch, because a switch on a
     * null String throws NullPointerException.
     */
    public String type;
    /**
     * True when the dialog is rebuilt from saved state, for example after a configuration change.
     * The three builders check it so that each scan inserts its sync record only once.
     */
    private boolean mRestored;

    /**
     * This is an instance method, so callers need some existing fragment to obtain a new one. The
     * bundle keys written here must match the keys onCreateDialog reads back. The category is
     * stored with putSerializable and read back with getSerializable plus a cast.
     */
    public FukudaRecordDialogFragment newInstance(HashMap<String, String> arrayList, String type) {
        FukudaRecordDialogFragment fukudaRecordDialogFragment = new FukudaRecordDialogFragment();
        Bundle b = new Bundle();
        b.putSerializable("fukuda_qr_value", arrayList);
        b.putSerializable("QR_CAT", type);
        fukudaRecordDialogFragment.setArguments(b);
        return fukudaRecordDialogFragment;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mUserId is the user that saveArk and saveBloobPressorAandDBP attach their sync rows to.
        // The CAVI path looks the user up again through its own DatabaseHelper.
        mDb = new DatabaseHelper(getActivity());
        mUserId = mDb.getUserId();
        // A non-null savedInstanceState means the framework is recreating the dialog, so the
        // insert steps further down are skipped.
        mRestored = savedInstanceState != null;

        // get data
        if(getArguments() != null){
            // The cast is unchecked: the caller must have stored a HashMap<String, String> under
            // this key.
            mQRCodeAL = (HashMap<String, String>)getArguments().getSerializable("fukuda_qr_value");
            type = (String)getArguments().getSerializable("QR_CAT");
        }

        // set layout
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Each category has its own layout. Every layout must contain btn_cancel, btn_ok and the
        // view ids its builder looks up, because findViewById runs against whichever layout was
        // set here.
        switch (type) {
            case "cavis":
                dialog.setContentView(R.layout.dialog_record_fukuda);
                break;
            case "blood_pressures":
                dialog.setContentView(R.layout.dialog_record_qr_ad);
                break;
            case "specimens":
                dialog.setContentView(R.layout.dialog_record_qr_ark);
                break;
        }

        dialog.setCancelable(true);
        // A ColorDrawable with color 0 is fully transparent, so only the layout's own background
        // shows. MATCH_PARENT on both axes makes the dialog fill the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Both buttons share one listener, which branches on the clicked view's id.
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(clickListener);

        // The builders run here, so the sync record is already stored before either button can be
        // pressed.
        setView(dialog);

        // The cast throws ClassCastException if the host activity does not implement
        // HttpDeviceInterface. The callback is used only in the offline branch of the OK handler.
        hdCallback = (HttpDeviceInterface)getActivity();

        return dialog;
    }

    // check datatype
    private void setView(Dialog dialog) {
        if (type.equals("cavis")) {
            setViewCAVI(dialog);
        } else if(type.equals("blood_pressures")) {
            setViewBloodPressures(dialog);
        } else if(type.equals("specimens")) {
            setViewSpecimens(dialog);
        }
    }


    /**
     * Lays out one row per specimen value and collects typed values for the API. Row i of the CSV
     * asset describes QR entry "data-i": column 0 is the API key, column 1 the data type
     * ("integer", "number" or "string"), and column 2 is read but not used.
     */
    private void setViewSpecimens(Dialog dialog) {
        if(mQRCodeAL != null) {
            Log.d("Debug mQRCodeAL", mQRCodeAL.toString());
            Log.d("Debug specimenFields()", specimenFields().toString());

            HashMap<String, Object> specimenFieldVal = new HashMap<>();

            String date4Dis = mQRCodeAL.get("date4Dis");
            TextView viewDate = dialog.findViewById(R.id.tv_date);
            viewDate.setText(date4Dis);

            // scroll, innerLinearLayout, labelView, spaceView, valueView
            LinearLayout scroll = dialog.findViewById(R.id.scroll_outer);
            LinearLayout innerScroll = dialog.findViewById(R.id.scroll_inner);
            TextView sampleTextViewLabel = dialog.findViewById(R.id.label_qr);
            View spaceView = dialog.findViewById(R.id.space_qr);
            TextView sampleTextView = dialog.findViewById(R.id.sys);

            // choose the csv map by format
            String format = mQRCodeAL.get("format");
            ArrayList<String[]> akasakaCsv;
            if (format.equals("3")) {
                akasakaCsv = arkCsvParse(getActivity(), "arklay_map.csv");
            } else {
                akasakaCsv = arkCsvParse(getActivity(), "akasaka_map.csv");
            }


            // The map holds three non-data keys (date4Dis, format, date4Record), so size()-3 is
            // the count of data-N entries. The loop stops at whichever is shorter, the data
            // entries or the CSV rows. With 20 data entries (size 23) and 25 CSV rows, maxIdx is
            // 20; with a 15-row CSV it is 15.
            int maxIdx = 0;
            if (akasakaCsv.size() > mQRCodeAL.size()-3) {
                maxIdx = mQRCodeAL.size()-3;
            } else {
                maxIdx = akasakaCsv.size();
            }

            for (int i=0; i < maxIdx; i++) {
                Log.d("Debug idx", String.valueOf(i));
                String value = mQRCodeAL.get("data-" + String.valueOf(i));

                // Empty QR slots create no row and no API value, so their keys end up null in the
                // JSON.
                if (value.length() > 0) {

                    String[] csvTargetLine = akasakaCsv.get(i);
                    // This local variable hides the type field inside the loop, so within this
                    // block type means CSV column 2, not the category.
                    String type = csvTargetLine[2];
                    String key4API = csvTargetLine[0];

                    // A CSV row with an empty key column is a slot with nothing to map, and its
                    // value is ignored.
                    if(key4API.length() > 0) {

                        // The qualitative urine protein symbol is replaced by a numeric code: "-"
                        // gives 1, "±" gives 2, "1+" gives 3, "2+" gives 4 and "3+" gives 5. Any
                        // other text also gives 1. Because value itself is overwritten, the row
                        // below shows the code, for example "2", rather than the symbol.
                        if (key4API.equals("urine_protein_quality")) {
                            String qualityCode = "1";
                            if (value.equals("-")) {
                                qualityCode = "1";
                            } else if (value.equals("±")) {
                                qualityCode = "2";
                            } else if (value.equals("1+")) {
                                qualityCode = "3";
                            } else if (value.equals("2+")) {
                                qualityCode = "4";
                            } else if (value.equals("3+")) {
                                qualityCode = "5";
                            }
                            value = qualityCode;
                        }

                        // set hash for api
                        String dataType = csvTargetLine[1];
                        // Integer.valueOf and Float.valueOf throw NumberFormatException on
                        // non-numeric text. A row whose type is none of the three names is still
                        // displayed but is left out of specimenFieldVal.
                        if (dataType.equals("integer")) {
                            specimenFieldVal.put(key4API, Integer.valueOf(value));
                        } else if(dataType.equals("number")) {
                            specimenFieldVal.put(key4API, Float.valueOf(value));
                        } else if(dataType.equals("string")) {
                            specimenFieldVal.put(key4API, value);
                        }

                        // Every non-empty key in the CSV must be a key of specimenFields.
                        // Otherwise params4dis is null and reading its label fails.
                        String[] params4dis = specimenFields().get(key4API);
                        String label = params4dis[0];
                        String unit = params4dis[1];

                        // Each row copies layout parameters and text colors from the template
                        // views in the layout (scroll_inner, label_qr, space_qr, sys) and is
                        // appended to scroll_outer. For hba1c with value 6.5 the value text reads
                        // "6.5%".
                        LinearLayout innerL = new LinearLayout(getActivity());
                        innerL.setLayoutParams(innerScroll.getLayoutParams());
                        scroll.addView(innerL);

                        TextView labelText = new TextView(getActivity());
                        labelText.setLayoutParams(sampleTextViewLabel.getLayoutParams());
                        labelText.setTextColor(sampleTextViewLabel.getTextColors());
                        labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        labelText.setText(label);
                        innerL.addView(labelText);
                        View space = new View(getActivity());
                        space.setLayoutParams(spaceView.getLayoutParams());
                        innerL.addView(space);
                        TextView valueText = new TextView(getActivity());
                        valueText.setLayoutParams(sampleTextView.getLayoutParams());
                        valueText.setTextColor(sampleTextView.getTextColors());
                        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        valueText.setText(value+unit);
                        innerL.addView(valueText);

                    }

                }
            }

            // INVISIBLE hides the template row but keeps the space it takes in the layout.
            innerScroll.setVisibility(View.INVISIBLE);

            // The specimen record goes into the sync table while the dialog is first built, before
            // the user presses anything, and not again when the dialog is restored. Cancel only
            // dismisses the dialog, and OK only triggers the send. The blood pressure and CAVI
            // paths do the same.
            if (!mRestored) {
                saveArk(mQRCodeAL.get("date4Record"), specimenFieldVal);
            }

        } else {
            // Reached only when the dialog was built without arguments, so nothing is displayed or
            // saved.
            System.out.print("failed to received QR data");
        }
    }

    /**
     * Builds a new map on each call; it is called on every loop pass. Each of the 25 API keys maps
     * to a display label and a unit. An empty unit means the value is shown with no suffix. These
     * are the same 25 keys that getSpecimensJsonObject writes.
     */
    private static HashMap<String, String[]> specimenFields() {
        HashMap<String, String[]> list = new HashMap<>();

        String[] cat1 = {"随時血糖値", "mg/dL"};
        list.put("casual_blood_sugar", cat1);

        String[] cat2 = {"HbA1c", "%"};
        list.put("hba1c", cat2);

        String[] cat3 = {"グリコアルブミン[GA]", "%"};
        list.put("glycoalbumin", cat3);

        String[] cat4 = {"総コレステロール", "mg/dL"};
        list.put("cholesterol_total", cat4);

        String[] cat5 = {"HDLコレステロール", "mg/dL"};
        list.put("cholesterol_hdl", cat5);

        String[] cat6 = {"LDLコレステロール[実測]", "mg/dL"};
        list.put("cholesterol_ldl", cat6);

        String[] cat7 = {"LDLコレステロール[計算]", "mg/dL"};
        list.put("cholesterol_ldl_f", cat7);

        String[] cat8 = {"中性脂肪", "mg/dL"};
        list.put("neutral_fat", cat8);

        String[] cat9 = {"AST", "IU/L"};
        list.put("ast", cat9);

        String[] cat10 = {"ALT", "IU/L"};
        list.put("alt", cat10);

        String[] cat11 = {"尿素窒素(BUN)", "mg/dL"};
        list.put("bun", cat11);

        String[] cat12 = {"血清クレアチニン", "mg/dL"};
        list.put("serum_creatinine", cat12);

        String[] cat13 = {"eGFR", "mL/分/1.73m2"};
        list.put("egfr", cat13);

        String[] cat14 = {"尿アルブミン指数", "mg/gCr"};
        list.put("albuminuria_index", cat14);

        String[] cat15 = {"尿糖", ""};
        list.put("urinary_sugar", cat15);

        String[] cat16 = {"尿蛋白：定性", ""};
        list.put("urine_protein_quality", cat16);

        String[] cat17 = {"尿蛋白：定量", "mg/dL"};
        list.put("urine_protein_quantity", cat17);

        String[] cat18 = {"尿中クレアチニン", "mg/dL"};
        list.put("urine_creatinine", cat18);

        String[] cat19 = {"尿酸", "mg/dL"};
        list.put("uric_acid", cat19);

        String[] cat20 = {"尿ケトン体", ""};
        list.put("urine_ketone_body", cat20);

        String[] cat21 = {"γ-GTP", "IU/L"};
        list.put("gamma_gtp", cat21);

        String[] cat22 = {"腎症", "IU/L"};
        list.put("nephropathy", cat22);

        String[] cat23 = {"血中アミラーゼ", "IU/L"};
        list.put("blood_amylase", cat23);

        String[] cat24 = {"baPWV", "cm/sec"};
        list.put("bapwv", cat24);

        String[] cat25 = {"ABI", ""};
        list.put("abi", cat25);

        return list;
    }


    /**
     * Reads the whole asset into a raw list with one String[] per line. The -1 limit on split
     * keeps trailing empty fields, so "abi,number," yields three fields, the last one empty, and
     * column indexes stay aligned. The method returns null if the asset cannot be opened or read.
     */
    public static ArrayList arkCsvParse(Context context, String targetCSV) {
        AssetManager as = context.getResources().getAssets();
        ArrayList csvArray = new ArrayList();
        try {
            InputStream is = as.open(targetCSV);
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            BufferedReader bufferReader = new BufferedReader(inputStreamReader);
            String line;
            ArrayList ar = new ArrayList();
            while((line = bufferReader.readLine()) != null) {
                String[] data = line.split(",", -1);
                ar.add(data);
            }
            bufferReader.close();
            csvArray = ar;
        } catch (IOException e) {
            csvArray = null;
        }

        return csvArray;
    }

    /**
     * Builds {record_date, device_sid, record_data: {specimen: {...}}} with all 25 specimen keys
     * present. A missing value is written as JSONObject.NULL because org.json's put with a plain
     * null removes the key instead of storing a JSON null. A JSONException is printed and the
     * partly filled object is still returned.
     */
    private static JSONObject getSpecimensJsonObject(String recordDate, String deviceSid, HashMap<String, Object> specimenFieldVal) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObjSpecimen = new JSONObject();
            JSONObject jObjRecordData = new JSONObject();

            jsonObj.put("record_date", recordDate);
            jsonObj.put("device_sid", deviceSid);

            String cat1 = "casual_blood_sugar";
            if (specimenFieldVal.get(cat1) == null) {
                jObjSpecimen.put(cat1, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat1, specimenFieldVal.get(cat1));
            }

            String cat2 = "hba1c";
            if (specimenFieldVal.get(cat2) == null) {
                jObjSpecimen.put(cat2, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat2, specimenFieldVal.get(cat2));
            }

            String cat3 = "glycoalbumin";
            if (specimenFieldVal.get(cat3) == null) {
                jObjSpecimen.put(cat3, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat3, specimenFieldVal.get(cat3));
            }


            String cat4 = "cholesterol_total";
            if (specimenFieldVal.get(cat4) == null) {
                jObjSpecimen.put(cat4, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat4, specimenFieldVal.get(cat4));
            }

            String cat5 = "cholesterol_hdl";
            if (specimenFieldVal.get(cat5) == null) {
                jObjSpecimen.put(cat5, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat5, specimenFieldVal.get(cat5));
            }


            String cat6 = "cholesterol_ldl";
            if (specimenFieldVal.get(cat6) == null) {
                jObjSpecimen.put(cat6, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat6, specimenFieldVal.get(cat6));
            }


            String cat7 = "cholesterol_ldl_f";
            if (specimenFieldVal.get(cat7) == null) {
                jObjSpecimen.put(cat7, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat7, specimenFieldVal.get(cat7));
            }


            String cat8 = "neutral_fat";
            if (specimenFieldVal.get(cat8) == null) {
                jObjSpecimen.put(cat8, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat8, specimenFieldVal.get(cat8));
            }


            String cat9 = "ast";
            if (specimenFieldVal.get(cat9) == null) {
                jObjSpecimen.put(cat9, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat9, specimenFieldVal.get(cat9));
            }


            String cat10 = "alt";
            if (specimenFieldVal.get(cat10) == null) {
                jObjSpecimen.put(cat10, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat10, specimenFieldVal.get(cat10));
            }


            String cat11 = "bun";
            if (specimenFieldVal.get(cat11) == null) {
                jObjSpecimen.put(cat11, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat11, specimenFieldVal.get(cat11));
            }


            String cat12 = "serum_creatinine";
            if (specimenFieldVal.get(cat12) == null) {
                jObjSpecimen.put(cat12, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat12, specimenFieldVal.get(cat12));
            }


            String cat13 = "egfr";
            if (specimenFieldVal.get(cat13) == null) {
                jObjSpecimen.put(cat13, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat13, specimenFieldVal.get(cat13));
            }


            String cat14 = "albuminuria_index";
            if (specimenFieldVal.get(cat14) == null) {
                jObjSpecimen.put(cat14, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat14, specimenFieldVal.get(cat14));
            }


            String cat15 = "urinary_sugar";
            if (specimenFieldVal.get(cat15) == null) {
                jObjSpecimen.put(cat15, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat15, specimenFieldVal.get(cat15));
            }


            String cat16 = "urine_protein_quality";
            if (specimenFieldVal.get(cat16) == null) {
                jObjSpecimen.put(cat16, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat16, specimenFieldVal.get(cat16));
            }


            String cat17 = "urine_protein_quantity";
            if (specimenFieldVal.get(cat17) == null) {
                jObjSpecimen.put(cat17, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat17, specimenFieldVal.get(cat17));
            }


            String cat18 = "urine_creatinine";
            if (specimenFieldVal.get(cat18) == null) {
                jObjSpecimen.put(cat18, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat18, specimenFieldVal.get(cat18));
            }


            String cat19 = "uric_acid";
            if (specimenFieldVal.get(cat19) == null) {
                jObjSpecimen.put(cat19, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat19, specimenFieldVal.get(cat19));
            }


            String cat20 = "urine_ketone_body";
            if (specimenFieldVal.get(cat20) == null) {
                jObjSpecimen.put(cat20, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat20, specimenFieldVal.get(cat20));
            }


            String cat21 = "gamma_gtp";
            if (specimenFieldVal.get(cat21) == null) {
                jObjSpecimen.put(cat21, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat21, specimenFieldVal.get(cat21));
            }


            String cat22 = "nephropathy";
            if (specimenFieldVal.get(cat22) == null) {
                jObjSpecimen.put(cat22, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat22, specimenFieldVal.get(cat22));
            }


            String cat23 = "blood_amylase";
            if (specimenFieldVal.get(cat23) == null) {
                jObjSpecimen.put(cat23, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat23, specimenFieldVal.get(cat23));
            }


            String cat24 = "bapwv";
            if (specimenFieldVal.get(cat24) == null) {
                jObjSpecimen.put(cat24, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat24, specimenFieldVal.get(cat24));
            }


            String cat25 = "abi";
            if (specimenFieldVal.get(cat25) == null) {
                jObjSpecimen.put(cat25, JSONObject.NULL);
            } else {
                jObjSpecimen.put(cat25, specimenFieldVal.get(cat25));
            }

            // The specimen object is nested under record_data only after all keys are in place. An
            // exception thrown earlier leaves record_data out of the result.
            jObjRecordData.put("specimen", jObjSpecimen);
            jsonObj.put("record_data", jObjRecordData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObj;
    }

    /**
     * Stores the specimen JSON in tb_specimens under device_sid "ark" for the user read in
     * onCreateDialog. The record date is the date4Record value, not the date4Dis value used for
     * display.
     */
    private void saveArk(String date, HashMap<String, Object> specimenFieldVal) {
        DatabaseHelper dh = new DatabaseHelper(getActivity());
        int user_id = dh.getUserId();
        String recordDate = date;
        String deviceSid = "ark";
        JSONObject jsonParams = getSpecimensJsonObject(recordDate, deviceSid, specimenFieldVal);
        Log.d("Debug jsonParams", jsonParams.toString());
        JSONArray jAry = new JSONArray();
        mDb.insertSync(this.mUserId, "tb_specimens", jsonParams.toString());
    }


    /**
     * Displays the systolic, diastolic and pulse readings with their units, for example "128"
     * becomes "128mmHg". A value that is missing, empty or contains "*" leaves that view at its
     * layout default. The date text is shown exactly as it appears in the timestamp entry.
     */
    private void setViewBloodPressures(Dialog dialog) {
        if(mQRCodeAL != null){
            String srcDateStr = mQRCodeAL.get("timestamp");
            TextView viewDate = dialog.findViewById(R.id.tv_date);
            viewDate.setText(srcDateStr);

            String sys = mQRCodeAL.get("systolicVal");
            TextView viewSys = dialog.findViewById(R.id.sys);

            if (sys != null && sys.length() > 0 && !sys.contains("*")) {
                sys = sys + "mmHg";
                viewSys.setText(sys);
            }

            String dia = mQRCodeAL.get("diastolicVal");
            TextView viewDia = dialog.findViewById(R.id.dia);

            if (dia != null && dia.length() > 0 && !dia.contains("*")) {
                dia = dia + "mmHg";
                viewDia.setText(dia);
            }

            String pul = mQRCodeAL.get("pulse");
            TextView viewPul = dialog.findViewById(R.id.pul);

            if (pul != null && pul.length() > 0 && !pul.contains("*")) {
                pul = pul + "bpm";
                viewPul.setText(pul);
            }

            if (!mRestored) {
                saveBloobPressorAandDBP(mQRCodeAL);
            }

        } else {
            System.out.print("failed to received QR data");
        }
    }

    /**
     * Takes the first two characters of time as the hour: "07:30" gives 7, class "1" (morning);
     * "18:05" gives 18, class "2" (evening). The time must start with a two-digit hour, otherwise
     * substring or Integer.valueOf throws.
     */
    private String getPressureClass(String time) {
        String pClass = "1";
        int hour = Integer.valueOf(time.substring(0, 2));
        if(hour >= 0 && hour < 12) {
            pClass = "1"; // morning
        } else {
            pClass = "2"; // evening
        }
        return pClass;
    }

    /**
     * Examples: "128" gives 128; "", "***" and null give null. Other non-numeric text throws
     * NumberFormatException.
     */
    private static Integer readingOrNull(String value) {
        return value != null && value.length() > 0 && !value.contains("*") ? Integer.valueOf(value) : null;
    }

    private void saveBloobPressorAandDBP(HashMap<String, String> aanddBP) {
        // The day is read from the mQRCodeAL field while the readings come from the parameter;
        // setViewBloodPressures passes that same map, so both refer to one scan.
        String day = mQRCodeAL.get("record_date_manu");
        JSONArray jAry = new JSONArray();
        // systolicVal, diastolicVal and pulse are integer strings; one that is empty or holds "*",
        // as the display above allows, is sent as null. The date comes from record_date_manu and
        // the time from the separate time entry.
        Integer high = readingOrNull(aanddBP.get("systolicVal"));
        Integer low = readingOrNull(aanddBP.get("diastolicVal"));
        String time = aanddBP.get("time");
        Integer pulse = readingOrNull(aanddBP.get("pulse"));

        // Builds the single reading entry: the morning/evening class from the time, the fixed
        // DEVICE_STP_INDEX_NONE constant, and the three readings.
        JSONObject jsonObject = UpdateBloodPressure.getJsonObject(
                getPressureClass(time),
                Constants.DEVICE_STP_INDEX_NONE,
                time,
                high,
                low,
                pulse
        );
        jAry.put(jsonObject);

        // Wraps the one-entry array with the day, the device name "a&d" and the result of
        // DateFormatUtils.getDateTimeTZ(), then stores it in tb_blood_pressure for mUserId.
        JSONObject jObj = JsonUtils.getBloodPressureJsonObject(day, jAry, "a&d", DateFormatUtils.getDateTimeTZ());
        System.out.print(jObj.toString());
        this.mDb.insertSync(this.mUserId, "tb_blood_pressure", jObj.toString());
    }

    /**
     * Fills each CAVI view and the matching Cavi field together. A numeric reading is set only
     * when it is present, non-empty and free of "*"; it has its left zeros trimmed by
     * FormatUtils.trimLeftZero and is parsed with Float.valueOf, which throws on non-numeric text.
     * The two vessel-age findings are free text and skip the "*" check. The save runs last so that
     * it sees every field set above.
     */
    private void setViewCAVI(Dialog dialog) {
        if(mQRCodeAL != null){
            // value
            Cavi cavi = new Cavi();

            // 検査日時
            String srcDateStr = mQRCodeAL.get("検査日時");
            TextView viewDate = dialog.findViewById(R.id.tv_date);
            // The same source date goes through two converters: changeDateFormat for the displayed
            // text and changeDateFormat1 for the value stored in the Cavi.
            viewDate.setText(FormatUtils.changeDateFormat(srcDateStr));
            cavi.setDate(FormatUtils.changeDateFormat1(srcDateStr));

            // R-CAVI
            String rCavi = mQRCodeAL.get("R-CAVI");
            TextView viewRCAVI = dialog.findViewById(R.id.r_cavi);
            if (rCavi != null && rCavi.length() > 0 && !rCavi.contains("*")) {
                rCavi = FormatUtils.trimLeftZero(rCavi);
                viewRCAVI.setText(rCavi);
                cavi.setCaviR(Float.valueOf(rCavi));
            }

            // L-CAVI
            String lCavi = mQRCodeAL.get("L-CAVI");
            TextView viewLCAVI = dialog.findViewById(R.id.l_cavi);
            if (lCavi != null && lCavi.length() > 0 && !lCavi.contains("*")) {
                lCavi = FormatUtils.trimLeftZero(lCavi);
                viewLCAVI.setText(lCavi);
                cavi.setCaviL(Float.valueOf(lCavi));
            }

            // R-ABI
            String rAbi = mQRCodeAL.get("R-ABI");
            TextView viewRABI = dialog.findViewById(R.id.r_abi);

            if (rAbi != null && rAbi.length() > 0 && !rAbi.contains("*")) {
                rAbi = FormatUtils.trimLeftZero(rAbi);
                viewRABI.setText(rAbi);
                cavi.setCaviAbiR(Float.valueOf(rAbi));
            }

            // L-ABI
            String lAbi = mQRCodeAL.get("L-ABI");
            TextView viewLABI = dialog.findViewById(R.id.l_abi);

            if (lAbi != null && lAbi.length() > 0 && !lAbi.contains("*")) {
                lAbi = FormatUtils.trimLeftZero(lAbi);
                viewLABI.setText(lAbi);
                cavi.setCaviAbiL(Float.valueOf(lAbi));
            }

            // R-CAVI血管年齢所見
            String rAge = mQRCodeAL.get("R-CAVI血管年齢所見");
            TextView viewRAGE = dialog.findViewById(R.id.r_age);

            if (rAge != null && rAge.length() > 0) {
                viewRAGE.setText(rAge);
                cavi.setCaviRAgeText(rAge);
            }

            // L-CAVI血管年齢所見
            String lAge = mQRCodeAL.get("L-CAVI血管年齢所見");
            TextView viewLAGE = dialog.findViewById(R.id.l_age);

            if (lAge != null && lAge.length() > 0) {
                viewLAGE.setText(lAge);
                cavi.setCaviLAgeText(lAge);
            }

            // 保存
            if (!mRestored) {
                saveFukudaDataBeforePost(getActivity(), cavi);
            }

        } else {
            System.out.print("failed to received QR data");
        }
    }

    /**
     * Reads the dialog and type fields only when a click happens, so they must already be set by
     * onCreateDialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            switch(v.getId()){

                case R.id.btn_cancel:
                    // Cancel only closes the dialog; the record saved while the dialog was built
                    // stays in the sync table.
                    dialog.dismiss();
                    break;
                case R.id.btn_ok:
                    // data send
                    if(NetworkUtils.isNetworkConnect(getActivity())) {
                        Intent msgIntent = new Intent();

                        switch (type) {
                            case "cavis":
                                msgIntent.putExtra("MESSAGE", "CAVI");
                                break;

                            case "blood_pressures":
                                msgIntent.putExtra("MESSAGE", "BLOOD_PRESSURE");
                                break;

                            case "specimens":
                                Log.d("Debug", "ConnectionReceiver.MSG_SPECIMENS");
                                msgIntent.putExtra("MESSAGE", "SPECIMENS");
                                break;
                        }

                        ConnectionReceiver connectionReceiver = new ConnectionReceiver();
                        connectionReceiver.onReceive(getActivity(), msgIntent);
                    } else {
                        // When offline, the error count is set to 1, the user is told the data
                        // will be sent later, and the host activity is notified through onFailed.
                        CommonNetwork.mErrorCount = 1;
                        ToastUtils.offlineButWillSendAfter(getActivity());
                        hdCallback.onFailed();
                    }
                    // Both the online and the offline branch close the dialog and finish the host
                    // activity, so one scan leads to exactly one confirmation.
                    dialog.dismiss();
                    getActivity().finish();
                    break;

            }

        }

    };

    /**
     * Inserts the CAVI JSON into tb_cavi for the user found through a new DatabaseHelper. It then
     * keeps a copy of every raw QR field, keyed by the returned record id cast to int, in the
     * "cavi_raw_value" preference map. Empty raw values are stored as a single space. An id that
     * already has an entry is left unchanged. The returned id is not used by setViewCAVI.
     */
    private long saveFukudaDataBeforePost(Context context, Cavi cavi) {
        JSONObject jsonObject = JsonUtils.getCaviJsonObject(cavi);
        System.out.print(jsonObject.toString());
        DatabaseHelper dh = new DatabaseHelper(context);
        int user_id = dh.getUserId();
        long recordId = dh.insertSync(user_id, "tb_cavi", jsonObject.toString());

        // save cavi raw value
        HashMap<Integer, String> mHashMap = PreferenceUtils.getHashMap(context, "cavi_raw_value");
        // The preference map may not exist yet, in which case a new one is started.
        if(mHashMap == null) mHashMap = new HashMap<>();
        if (!mHashMap.containsKey((int)recordId)) {
            JSONObject json = new JSONObject();
            try {
                for (Map.Entry<String, String> entry : mQRCodeAL.entrySet()) {
                    if(entry.getValue().isEmpty()) {
                        json.put(entry.getKey(), " ");
                    } else {
                        json.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mHashMap.put((int)recordId, json.toString());
            PreferenceUtils.setHashMap(context, "cavi_raw_value", mHashMap);
        }

        return recordId;
    }

}
