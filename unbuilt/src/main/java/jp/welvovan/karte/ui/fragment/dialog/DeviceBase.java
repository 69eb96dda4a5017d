/*
 * Renders device measurement records as list rows inside a dialog: each inner adapter overrides
 * getView to inflate its own row layout, build or reuse a view holder kept in the view's tag, and
 * copy one item's values into that holder's TextViews. Four adapters read items as string maps
 * with fixed keys per device kind, and one reads DataHRJoint objects and picks the layout from
 * getDataType. Holders are shared between adapters wherever the layouts use the same view ids. The
 * glucose-timing adapter also turns okButton on or off on every bind, so that field is state that
 * subclasses and this adapter share.
 */
package jp.welvovan.karte.ui.fragment.dialog;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.welvovan.karte.R;
import jp.welvovan.karte.utils.DateFormatUtils;

import renbero.HRJoint.BloodPressureDataHRJoint;
import renbero.HRJoint.DataHRJoint;
import renbero.HRJoint.GlucoseMeterDataHRJoint;
import renbero.HRJoint.PedometerDataHRJoint;
import renbero.HRJoint.WScaleDataHRJoint;

/**
 * Base dialog for listing device records. It holds one adapter per device kind and the holders
 * those adapters use. okButton must be assigned before DevicesArklayRecordAdapter binds rows.
 */
public class DeviceBase extends  DialogFragment {

    /**
     * DevicesArklayRecordAdapter.getView calls setEnabled on this field for every row it binds, so
     * a null value there throws NullPointerException on the first row.
     */
    Button okButton = null;

    /**
     * Shared by DevicesRecordAdapter and DevicesRenberoRecordAdapter; both inflate
     * item_renbero_blood_list_view.
     */
    class ViewHolderBloodPressure {
        TextView time;
        TextView high;
        TextView low;
        TextView pulse;

        /**
         * Each view is looked up once per inflated row, and later binds reuse the holder through
         * the view's tag. An id missing from the inflated layout leaves that field null.
         */
        public ViewHolderBloodPressure(View v) {
            time = v.findViewById(R.id.txt_time);
            high = v.findViewById(R.id.txt_high);
            low = v.findViewById(R.id.txt_low);
            pulse = v.findViewById(R.id.txt_pulse);
        }
    }


    // デバイスレコード取得用
    class DevicesRecordAdapter extends ArrayAdapter<HashMap<String, String>> {

        // TODO: デバイスごとのレイアウト設定
        public DevicesRecordAdapter(Context context, int textViewResourceId) {
            // Starts the adapter with no items, so getView runs only after items are added through
            // ArrayAdapter.
            super(context, textViewResourceId);
        }

        /**
         * The resource id goes to ArrayAdapter, but the overridden getView never uses it and
         * always inflates item_renbero_blood_list_view instead.
         */
        public DevicesRecordAdapter(Context context, int resource, List<HashMap<String, String>> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderBloodPressure holder;

            if (convertView != null) {
                // A recycled row already carries the holder set when it was inflated, so the view
                // lookups are skipped. The cast expects the view to have come from this adapter's
                // own layout.
                holder = (ViewHolderBloodPressure) convertView.getTag();
            } else {
                // Inflating with the parent but attachToRoot false gives the row its layout params
                // from the list, while the list itself attaches the view.
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(
                        R.layout.item_renbero_blood_list_view, parent, false);

                holder = new ViewHolderBloodPressure(convertView);
                convertView.setTag(holder);
            }



            // A key that is missing from the map leaves its TextView untouched, so a recycled row
            // keeps the text from the item it last showed.
            HashMap<String, String> devices = getItem(position);
            // Only the keys timestamp, systolicVal, diastolicVal and pulse are read. Other keys
            // are ignored, and values are shown as stored.
            for (Map.Entry<String, String> data : devices.entrySet()) {
                if (data.getKey().equals("timestamp")) {

                    holder.time.setText(data.getValue()); // 測定日時
                }
                if (data.getKey().equals("systolicVal")) {

                    holder.high.setText(data.getValue()); // 最高
                }
                if (data.getKey().equals("diastolicVal")) {

                    holder.low.setText(data.getValue()); // 最低
                }
                if (data.getKey().equals("pulse")) {

                    holder.pulse.setText(data.getValue());  // 脈
                }
            }

            // The same view is returned whether it was reused or freshly inflated, now filled for
            // this position.
            return convertView;
        }
    }

    /**
     * Holds the three summary views of item_bloodpressur_multi_list_view. Unlike the other
     * holders, it uses ids of its own.
     */
    class ViewHolderBloodPressureMulti {
        TextView time;
        TextView fromto;
        TextView count;

        public ViewHolderBloodPressureMulti(View v) {
            time = v.findViewById(R.id.time_poroc);
            fromto = v.findViewById(R.id.time_from_to);
            count = v.findViewById(R.id.record_count);
        }
    }

    /**
     * Summary rows for a multi-record fetch. Each item map carries time, from, to and count.
     */
    class DevicesMultiRecordAdapter extends ArrayAdapter<HashMap<String, String>> {

        public DevicesMultiRecordAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public DevicesMultiRecordAdapter(Context context, int resource, List<HashMap<String, String>> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderBloodPressureMulti holder;

            if (convertView != null) {
                holder = (ViewHolderBloodPressureMulti) convertView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(
                        R.layout.item_bloodpressur_multi_list_view, parent, false);

                holder = new ViewHolderBloodPressureMulti(convertView);
                convertView.setTag(holder);
            }

            HashMap<String, String> devices = getItem(position);


            // A fresh buffer for each bind means text from the row this view showed before never
            // carries over into the range.
            StringBuffer fromto = new StringBuffer();

            // HashMap iteration order is not defined, so "to" may be seen before "from". Inserting
            // "from" at the front keeps the result as from〜to. For example, to="10:00" then
            // from="9:00" gives "9:00〜10:00".
            for (Map.Entry<String, String> data : devices.entrySet()) {
                if (data.getKey().equals("time")) {
                    holder.time.setText("記録日時：" + data.getValue()); // 記録日時
                }
                if (data.getKey().equals("from")) {

                    if (fromto.length() > 0) {

                        fromto.insert(0, data.getValue() + "〜");
                    } else {
                        fromto.append(data.getValue() + "〜");
                    }
                }
                if (data.getKey().equals("to")) {

                    // "to" is always appended at the end. If the map has only "to", the text is
                    // just that value with no separator, so to="10:00" alone shows "10:00".
                    fromto.append(data.getValue());
                }
                if (data.getKey().equals("count")) {

                    // For example, count="5" shows "5件 取得しました".
                    holder.count.setText(data.getValue() + "件 取得しました");
                }
            }

            // The range is set only after the loop because it is complete only once both keys have
            // been seen. A map with neither key sets an empty string.
            holder.fromto.setText(fromto.toString());

            return convertView;
        }
    }

    // デバイスレコード取得用
    class DevicesArklayRecordAdapter extends ArrayAdapter<HashMap<String, String>> {

        // TODO: デバイスごとのレイアウト設定
        public DevicesArklayRecordAdapter(Context context, int textViewResourceId) {
            // Starts the adapter empty, so rows appear as items are added.
            super(context, textViewResourceId);
        }

        public DevicesArklayRecordAdapter(Context context, int resource, List<HashMap<String, String>> objects) {
            super(context, resource, objects);
        }

        /**
         * Each item map must contain record_date, blood_sugar and record_timing, with the values
         * as strings.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The inflater is fetched on every call, even when a recycled view makes it unneeded.
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolderGlucose holder;

            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_renbero_glucose_list_view, parent, false);

                holder = new ViewHolderGlucose(convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolderGlucose) convertView.getTag();
            }

            HashMap<String, String> devices = getItem(position);

            holder.time.setText(devices.get("record_date")); // 測定日時
            holder.glucose.setText(devices.get("blood_sugar")); // 血糖値
            // 測定タイミング
            String flagStr = devices.get("record_timing");
            // The button is enabled only when no row's timing is "0", meaning not set.
            boolean allSet = true;
            // Every bind rescans the whole list, so the button state depends on all items and not
            // just the row being drawn. With 20 items, drawing 20 rows makes 400 lookups.
            for (int i = 0; i < getCount(); i++) {
                if ("0".equals(getItem(i).get("record_timing"))) {
                    allSet = false;
                }
            }
            // The last row bound sets the final state, and the rescan makes every row compute the
            // same answer unless this row's own code is "0".
            okButton.setEnabled(allSet);

            // Timing codes 1–8 map to meal and sleep slots, from before breakfast through night.
            if (flagStr.equals("0")) {
                holder.flag.setText("未設定");
                // A "0" row was already counted in the rescan, so the button is off either way.
                // The toast is shown each time such a row is bound again, for example on scroll.
                okButton.setEnabled(false);
                Toast.makeText(getContext(), "測定タイミングを設定してください", Toast.LENGTH_LONG).show();
            } else if (flagStr.equals("1")) {
                holder.flag.setText("朝食前");

            } else if (flagStr.equals("2")) {
                holder.flag.setText("朝食後");

            } else if (flagStr.equals("3")) {
                holder.flag.setText("昼食前");

            } else if (flagStr.equals("4")) {
                holder.flag.setText("昼食後");

            } else if (flagStr.equals("5")) {
                holder.flag.setText("夕食前");

            } else if (flagStr.equals("6")) {
                holder.flag.setText("夕食後");

            } else if (flagStr.equals("7")) {
                holder.flag.setText("就寝前");

            } else if (flagStr.equals("8")) {
                holder.flag.setText("夜間");
            }

            // The chain has no else, so a code outside "0" to "8" leaves the flag text as the
            // recycled view last had it.
            return convertView;
        }
    }


    // テルモデバイスレコード取得用
    class DevicesRenberoRecordAdapter extends ArrayAdapter<DataHRJoint> {
        public DevicesRenberoRecordAdapter(Context context, int textViewResourceId) {
            // Starts empty. Items are DataHRJoint objects, and their getDataType picks the row
            // layout.
            super(context, textViewResourceId);
        }

        public DevicesRenberoRecordAdapter(Context context, int resource, List<DataHRJoint> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A type other than 0 to 3 matches no branch, so convertView is returned unchanged,
            // which is null when the list supplied none.
            DataHRJoint data = getItem(position);
            // The cast below assumes type 0 is always a BloodPressureDataHRJoint. A recycled
            // convertView is expected to carry the same holder type.
            if (data.getDataType() == 0) {
                //​血圧計
                ViewHolderBloodPressure holder;
                // Each branch fetches its own inflater and inflates only when there is no view to
                // reuse.
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.item_renbero_blood_list_view, parent, false);

                    holder = new ViewHolderBloodPressure(convertView);
                    convertView.setTag(holder);
                }
                else {
                    holder = (ViewHolderBloodPressure) convertView.getTag();
                }

                BloodPressureDataHRJoint bloodPressureData = (BloodPressureDataHRJoint)data;

                // The record's date is turned into millis with getTime, and
                // DateFormatUtils.getDisplayDate formats them for display.
                holder.time.setText(DateFormatUtils.getDisplayDate(bloodPressureData.getDate().getTime())); // 測定日時
                // Numbers are wrapped in String.valueOf because TextView.setText with an int
                // argument would treat it as a string resource id.
                holder.high.setText(String.valueOf(bloodPressureData.getSystolicPressure())); // 最高
                holder.low.setText(String.valueOf(bloodPressureData.getDiastolicPressure())); // 最低
                holder.pulse.setText(String.valueOf(bloodPressureData.getPulseRate()));  // 脈
            }
            else if (data.getDataType() == 1) {
                //​トランスポート型血糖値測定器
                ViewHolderGlucose holder;
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.item_renbero_glucose_list_view, parent, false);

                    holder = new ViewHolderGlucose(convertView);
                    convertView.setTag(holder);
                }
                else {
                    holder = (ViewHolderGlucose) convertView.getTag();
                }

                // The cast relies on type 1 objects being GlucoseMeterDataHRJoint, just as type 0
                // relies on the blood pressure class.
                GlucoseMeterDataHRJoint glucoseMeterData = (GlucoseMeterDataHRJoint)data;

                holder.time.setText(DateFormatUtils.getDisplayDate(glucoseMeterData.getDate().getTime())); // 測定日時
                // The glucose value is shown as its plain string form, with no unit or rounding
                // added here.
                holder.glucose.setText(String.valueOf(glucoseMeterData.getBloodGlucose())); // 血糖値
                // Shows "はい" only when the flag marks a post-meal reading, otherwise " - ".
                holder.flag.setText(GlucoseMeterDataHRJoint.isPostprandial(glucoseMeterData.getFlag())? "はい": " - ");
            }
            else if (data.getDataType() == 2) {
                //​トランスポート型活動量測定器
                ViewHolderPedometer holder;
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.item_renbero_pedometer_list_view, parent, false);

                    holder = new ViewHolderPedometer(convertView);
                    convertView.setTag(holder);
                }
                else {
                    holder = (ViewHolderPedometer) convertView.getTag();
                }

                // Type 2 objects are cast to PedometerDataHRJoint, whose layout has step, calorie
                // and exercise-time views.
                PedometerDataHRJoint pedometerData = (PedometerDataHRJoint)data;

                holder.time.setText(DateFormatUtils.getDisplayDate(pedometerData.getDate().getTime())); // 測定日時
                holder.step.setText(String.valueOf(pedometerData.getStep())); // 歩数
                // The calorie value is divided by 1000 before it is shown.
                holder.calorie.setText(String.valueOf(pedometerData.getCalorie()/1000)); // 消費熱量
                // The ModintMin value is shown unchanged. Only the calorie value is scaled.
                holder.modintmin.setText(String.valueOf(pedometerData.getModintMin())); // 運動時間
            }
            else if (data.getDataType() == 3) {
                //​トランスポート型体重体組成計
                ViewHolderWeight holder;
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.item_renbero_weight_list_view, parent, false);

                    holder = new ViewHolderWeight(convertView);
                    convertView.setTag(holder);
                }
                else {
                    holder = (ViewHolderWeight) convertView.getTag();
                }

                // Type 3 objects are cast to WScaleDataHRJoint, and only time, weight and BMI are
                // shown.
                WScaleDataHRJoint wscaleData = (WScaleDataHRJoint)data;

                holder.time.setText(DateFormatUtils.getDisplayDate(wscaleData.getDate().getTime())); // 測定日時
                // Weight and BMI are shown as their plain string forms, with no rounding or unit
                // added here.
                holder.weight.setText(String.valueOf(wscaleData.getWeight())); // 体重
                holder.bmi.setText(String.valueOf(wscaleData.getBmi())); // BMI
            }

            return convertView;
        }

        /**
         * Same view ids as ViewHolderWeightScale, but this one is used only by the Renbero
         * weight-scale row.
         */
        private class ViewHolderWeight {
            TextView time;
            TextView weight;
            TextView bmi;

            /**
             * Looks up the weight row views once, for layouts inflated from
             * item_renbero_weight_list_view by the type 3 branch.
             */
            public ViewHolderWeight(View v) {
                time = v.findViewById(R.id.txt_time);
                weight = v.findViewById(R.id.txt_weight);
                bmi = v.findViewById(R.id.txt_bmi);
            }
        }

        private class ViewHolderPedometer {
            TextView time;
            TextView step;
            TextView calorie;
            TextView modintmin;

            /**
             * Binds the four pedometer views once per inflated item_renbero_pedometer_list_view
             * row.
             */
            public ViewHolderPedometer(View v) {
                time = v.findViewById(R.id.txt_time);
                step = v.findViewById(R.id.txt_step);
                calorie = v.findViewById(R.id.txt_calorie);
                modintmin = v.findViewById(R.id.txt_modintmin);
            }
        }
    }

    /**
     * Used by both DevicesArklayRecordAdapter and the Renbero glucose row. Both inflate
     * item_renbero_glucose_list_view.
     */
    class ViewHolderGlucose {
        TextView time;
        TextView glucose;
        TextView flag;

        /**
         * Both layouts that use this holder must define txt_time, txt_glucose and txt_flag, or a
         * field here stays null.
         */
        public ViewHolderGlucose(View v) {
            time = v.findViewById(R.id.txt_time);
            glucose = v.findViewById(R.id.txt_glucose);
            flag = v.findViewById(R.id.txt_flag);
        }
    }

    /**
     * Holder for rows of item_aandd_weight_list_view, built only by
     * DevicesRecordWeightScaleAdapter.
     */
    class ViewHolderWeightScale {
        TextView time;
        TextView weight;
        TextView bmi;

        public ViewHolderWeightScale(View v) {
            time = v.findViewById(R.id.txt_time);
            weight = v.findViewById(R.id.txt_weight);
            bmi = v.findViewById(R.id.txt_bmi);
        }
    }

    // 体重計デバイスレコード取得用
    class DevicesRecordWeightScaleAdapter extends ArrayAdapter<HashMap<String, String>> {

        public DevicesRecordWeightScaleAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public DevicesRecordWeightScaleAdapter(Context context, int resource, List<HashMap<String, String>> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderWeightScale holder;

            // Inflation and holder creation happen only for a new row. A recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(
                        R.layout.item_aandd_weight_list_view, parent, false);

                holder = new ViewHolderWeightScale(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolderWeightScale) convertView.getTag();
            }

            HashMap<String, String> devices = getItem(position);
            // Only the timestamp and weight keys are read. Other keys in the map are skipped, and
            // values are shown as stored.
            for (Map.Entry<String, String> data : devices.entrySet()) {
                if (data.getKey().equals("timestamp")) {

                    holder.time.setText(data.getValue()); // 測定日時
                }
                if (data.getKey().equals("weight")) {

                    holder.weight.setText(data.getValue()); // 体重
                }
            }

            // Returns the filled row. A key missing from the map leaves the matching text as the
            // recycled view last showed it.
            return convertView;
        }
    }

}
