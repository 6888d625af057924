/*
 * Adapter for a ListView or spinner that draws one row per DashboardServerLevel. Each row shows an
 * optional pro icon, the level text in App.fontLight, and an active or inactive status badge. The
 * row background depends on whether the spinner is open, the row's position and its status. Row
 * views are reused through a holder stored in each view's tag.
 */
package flex.vpn.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flex.vpn.App;
import flex.vpn.R;
import flex.vpn.entity.DashboardServerLevel;

import java.util.List;

public class DashboardLevelAdapter extends BaseAdapter {

    /**
     * The caller's list object itself; getCount and getView read it directly.
     */
    List<DashboardServerLevel> levels;
    int transparentColor;
    LayoutInflater mInflater;

    public DashboardLevelAdapter(Context context, List<DashboardServerLevel> list) {
        this.levels = list;
        // The transparent color is resolved once and reused for rows that get no drawable
        // background.
        transparentColor = context.getResources().getColor(R.color.transparent);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return levels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the level object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final DashboardLevelViewHolder holder;

        if (convertView != null) {
            // A reused row carries the holder set by setTag below, so no lookups by id repeat.
            holder = (DashboardLevelViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_dashboard_server_level, parent, false);
            holder = new DashboardLevelViewHolder();
            holder.name = convertView.findViewById(R.id.itemName);
            holder.status = convertView.findViewById(R.id.itemStatus);
            holder.icon = convertView.findViewById(R.id.ivProIcon);
            holder.container = convertView.findViewById(R.id.llItemContainer);
            convertView.setTag(holder);
        }
        try {
            DashboardServerLevel level = levels.get(position);

            // -1 means no icon. Any other value is passed to setImageResource as a drawable id.
            if (level.getProIcon()!=-1) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(level.getProIcon());
            }else {
                holder.icon.setVisibility(View.GONE);
            }

            // When the text is null, the name view is left as it was.
            if (level.getText()!=null){
                holder.name.setText(level.getText());
                try {
                    // A failure setting the typeface is ignored, and the text stays in the view's
                    // current font.
                    holder.name.setTypeface(App.fontLight);
                } catch (Exception ex) {
                }
            }

            if (level.isSpinnerOpened()) {
                // While the spinner is open, position 0 uses the base level backgrounds and
                // position 1 the pro level backgrounds. Other positions are not changed here.
                switch (position) {
                    case 0:
                        if (level.getStatus()) {
                            holder.container.setBackgroundResource(R.drawable.bkg_base_level_active);
                        }else {
                           holder.container.setBackgroundColor(transparentColor);
                        }
                        break;
                    case 1:
                        if (level.getStatus()) {
                            holder.container.setBackgroundResource(R.drawable.bkg_pro_level_active);
                        }else {
                            holder.container.setBackgroundResource(R.drawable.bkg_pro_level_inactive);
                        }
                        break;
                }
            } else {
                // A closed spinner always draws the row on a transparent background.
                holder.container.setBackgroundColor(transparentColor);
            }

            if (level.getStatus()){
                holder.status.setText(R.string.active);
                holder.status.setBackgroundResource(R.drawable.ic_server_level_active);
            }else {
                holder.status.setText(R.string.inactive);
                holder.status.setBackgroundResource(R.drawable.ic_server_level_default);
            }
        }catch (Exception ex){
        }

        return convertView;
    }

    /**
     * Caches the four views of a row so getView can rebind a reused view.
     */
    static class DashboardLevelViewHolder{
        TextView name;
        TextView status;
        ImageView icon;
        LinearLayout container;
    }
}
