/*
 * Shows a list of Ads, where each item's type decides what its row displays. Type 1 decodes the
 * item's image bytes into the ImageView, and type 2 puts its text in the TextView. In both cases,
 * tapping opens the item's URL through an ACTION_VIEW intent started from mContext. Any other type
 * returns the inflated layout with no content and no click handler.
 */
package jp.welvovan.karte.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.welvovan.karte.R;
import jp.welvovan.karte.models.Ads;
import jp.welvovan.karte.utils.ImageUtils;

public class AdListAdapter extends ArrayAdapter<Ads> {
    /**
     * The constructor's context, kept so that the click handlers can start the intent that opens a
     * URL.
     */
    Context mContext;

    public AdListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
    }
    public AdListAdapter(Context context, int resource, List<Ads> objects) {
        super(context, resource, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not used, so a new row is inflated on every call, and the holder set as
        // its tag is never read back.
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.item_ads_list_view, parent, false);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);

        // The URL is read once here and captured by the click handlers; it is parsed only when a
        // tap happens.
        final Ads ad = this.getItem(position);

        final int type = ad.getType();
        final String url = ad.getUrl();


        switch (type){
            // 画像広告
            case 1:
                Bitmap bm = ImageUtils.getBitmapFromByte(ad.getImageBytes());
                // If the bytes do not decode to a bitmap, the ImageView keeps its layout state and
                // gets no click handler, so tapping it does nothing.
                if(bm != null) {
                    holder.ivAd.setImageBitmap(bm);
                    holder.ivAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri intentUri = Uri.parse(url);
                            mContext.startActivity(new Intent(
                                    Intent.ACTION_VIEW, intentUri));
                        }
                    });
                }
                break;
            // テキスト広告
            case 2:
                holder.tvAd.setText(ad.getText());
                holder.tvAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri intentUri = Uri.parse(url);
                        mContext.startActivity(new Intent(
                                Intent.ACTION_VIEW, intentUri));
                    }
                });
                break;
            // For unknown types nothing is bound, and the row is returned as inflated.
            default:
                break;
        }

        return v;
    }

    private static class ViewHolder {
        TextView tvAd;
        ImageView ivAd;
        public ViewHolder(View v) {
            tvAd = v.findViewById(R.id.txt_ad);
            ivAd = v.findViewById(R.id.iv_ad);
        }
    }
}
