/*
 * Shows a list of Devices, with each row holding the device's name and a button. A tap on the
 * button is passed to the BtnClickListener given at construction, along with the row's position.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag, so findViewById runs
 * only when a row is first inflated.
 */
package jp.welvovan.karte.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import jp.welvovan.karte.R;
import jp.welvovan.karte.models.Devices;

public class DevicesListAdapter extends ArrayAdapter<Devices> {

    public DevicesListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Stays null when the two-argument constructor is used, and then button taps are ignored.
     */
    private BtnClickListener mClickListener = null;

    public DevicesListAdapter(Context context, int resource, List<Devices> objects, BtnClickListener listener) {
        super(context, resource, objects);
        mClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means there is no recycled row to reuse, so a new one is inflated and
        // its holder is stored as the tag.
        if(convertView == null) {
            // Viewを生成
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_devices_list_view, parent, false);

            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Devices device = this.getItem(position);

        // A null name skips setText, so the row keeps whatever text it already had.
        if(device.getName() != null) {
            viewHolder.name.setText(device.getName());
        }

        // The listener is set again on every bind so that the position it captures matches the
        // item now shown in a recycled row.
        viewHolder.btDeviceRelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener != null)
                    mClickListener.onBtnClick(position);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        Button btDeviceRelation;

        public ViewHolder(View v) {
            name = v.findViewById(R.id.txt_name);
            btDeviceRelation = v.findViewById(R.id.btn_device_relation);
        }
    }

    public interface BtnClickListener {
        void onBtnClick(int index);
    }
}
