/*
 * Adapter for a list of SettingsServerLevel rows. Each row shows a base or pro server icon chosen
 * from the level's status string, on a transparent background. Row views are reused through a
 * holder stored in each view's tag.
 */
package flex.vpn.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flex.vpn.R;
import flex.vpn.entity.SettingsServerLevel;

import java.util.List;

public class SettingsLevelAdapter extends BaseAdapter {

    /**
     * The caller's list object itself, read directly by getCount and getView.
     */
    List<SettingsServerLevel> levels;
    int transparentColor;
    LayoutInflater mInflater;

    public SettingsLevelAdapter(Context context, List<SettingsServerLevel> list) {
        this.levels = list;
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

        final SettingsLevelViewHolder holder;

        if (convertView != null) {
            // A reused row carries the holder set by setTag below.
            holder = (SettingsLevelViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_settings_level_by_default, parent, false);
            holder = new SettingsLevelViewHolder();
            holder.status = convertView.findViewById(R.id.itemStatus);
            holder.container = convertView.findViewById(R.id.llItemContainer);
            convertView.setTag(holder);
        }
        try {
            SettingsServerLevel level = levels.get(position);

            // Both branches set the same transparent color, so the opened state does not change
            // the background.
            if (level.isListOpened()) {
                holder.container.setBackgroundColor(transparentColor);
            } else {
                holder.container.setBackgroundColor(transparentColor);
            }

           // The match is exact and case-sensitive. Only "BASE" gets the base icon, any other
           // string gets the pro icon, and a null status throws and is caught below.
           if (level.getStatus().equals("BASE")){
               holder.status.setImageResource(R.drawable.ic_base_server);
          }else {
               holder.status.setImageResource(R.drawable.ic_pro_server);
          }
        }catch (Exception ex){
        }

        return convertView;
    }

    /**
     * Caches the status icon and container of a row.
     */
    static class SettingsLevelViewHolder{
        ImageView status;
        LinearLayout container;
    }
}
