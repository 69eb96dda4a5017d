/*
 * Shows one tutorial page, chosen by the "fragments_order" integer argument. Indices 0 to 5 select
 * a drawable through getImage and a title/description pair through getDescribe. Each helper
 * returns a one-entry map for a known index and null for any other. On null, the inflated
 * tutorial_main views keep their layout defaults.
 */
package jp.welvovan.karte.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.welvovan.karte.R;

public class TutorialFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // TODO: キーをクラス化
        Integer fragment_order = getArguments().getInt("fragments_order");

        View v = inflater.inflate(R.layout.tutorial_main, container, false);

        TextView txt_title = v.findViewById(R.id.tvTitle);
        ImageView img_tutorial = v.findViewById(R.id.iVTutorial);
        TextView txt_describe = v.findViewById(R.id.tvDescribe);

        HashMap<Integer, Integer> fg_map = getImage(fragment_order);
        HashMap<String, String> fg_str = getDescribe(fragment_order);

        if (fg_map != null) {
            // getImage stores the drawable under key 0, so this reads the only entry.
            img_tutorial.setImageResource(fg_map.get(0));
        }

        if (fg_str != null) {
            // Each description map holds exactly one entry, so the loop runs once: the key becomes
            // the title and the value becomes the description. For example, page 2 sets the title
            // "使い方3".
            for (Map.Entry<String, String> mapEntry : fg_str.entrySet()) {

                txt_title.setText(mapEntry.getKey());
                txt_describe.setText(mapEntry.getValue());
            }
        }

        return v;
    }

    /**
     * Wraps the page's drawable in a map under key 0. For example, page 3 maps to aa_4, one
     * drawable past the index.
     */
    private HashMap<Integer, Integer> getImage(int page) {
        // 表示する画像を設定
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

        switch (page) {

            case 0:
                map.put(0, R.drawable.aa_1);
                break;
            case 1:
                map.put(0, R.drawable.aa_2);
                break;
            case 2:
                map.put(0, R.drawable.aa_3);
                break;
            case 3:
                map.put(0, R.drawable.aa_4);
                break;
            case 4:
                map.put(0, R.drawable.aa_5);
                break;
            case 5:
                map.put(0, R.drawable.aa_6);
                break;

            // Any index outside 0 to 5 yields null, which makes onCreateView leave the image
            // unset.
            default:
                map = null;
                break;
        }

        return map;
    }

    /**
     * Returns a map whose single key is the page title and whose value is its description text.
     * Every page currently shares the same description.
     */
    private HashMap<String, String> getDescribe(int page) {

        // TODO: 使い方を外部から注入
        // 表示する説明を設定
        HashMap<String, String> map = new HashMap<String, String>();

        switch (page) {

            case 0:

                map.put("使い方1", "説明を記入します。");
                break;
            case 1:

                map.put("使い方2", "説明を記入します。");
                break;
            case 2:

                map.put("使い方3", "説明を記入します。");
                break;
            case 3:

                map.put("使い方4", "説明を記入します。");
                break;
            case 4:

                map.put("使い方5", "説明を記入します。");
                break;
            case 5:
                map.put("使い方6", "説明を記入します。");

                break;

            // Null here makes onCreateView skip both text views for out-of-range pages.
            default:
                map = null;
                break;
        }

        return map;
    }

}
