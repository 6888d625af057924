/*
 * Binds the three views of a FilterListAdapter row to the holder's fields, by id.
 */
package flex.vpn.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import flex.vpn.R;

public class FilterListAdapter$FilterListViewHolder_ViewBinding implements Unbinder {

    @Override
    public void unbind() {
    }

    /**
     * findRequiredViewAsType throws if a view is missing or has another type. unbind leaves the
     * fields as they are.
     */
    public FilterListAdapter$FilterListViewHolder_ViewBinding(FilterListAdapter.FilterListViewHolder target, View source) {
        super();

        target.cbSelected = Utils.findRequiredViewAsType(source, R.id.app_selected, "field 'cbSelected'", CheckBox.class);
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'ivIcon'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'tvName'", TextView.class);
    }
}
