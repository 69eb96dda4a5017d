/*
 * Holds the views of one album cell: the container, cover image, name and count. Nothing is bound
 * from data here; the fields are found by id once and are filled in by the code that holds the
 * binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import jp.welvovan.karte.R;

/**
 * Binding of layout adapter_album_select (root tagged "layout/adapter_album_select_0"): an album: its first photo, its name and how many photos it holds.
 */
public class AdapterAlbumSelectBinding extends ViewsBinding {
    @NonNull public final LinearLayout cell;
    @NonNull public final ImageView cover;
    @NonNull public final TextView name;
    @NonNull public final TextView count;

    public AdapterAlbumSelectBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The superclass is given only the component and the root, with no observable-field count.
        super(bindingComponent, root);
        // Each field is a single findViewById call on the root; an id absent from the layout
        // leaves its field null.
        this.cell = root.findViewById(R.id.cell);
        this.cover = root.findViewById(R.id.cover);
        this.name = root.findViewById(R.id.name);
        this.count = root.findViewById(R.id.count);
    }

    @NonNull
    public static AdapterAlbumSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.adapter_album_select, parent, attachToParent);
    }
}
