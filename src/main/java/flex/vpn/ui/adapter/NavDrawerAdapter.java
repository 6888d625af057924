/*
 * Adapter for the navigation drawer list of ItemMenu entries. Each row shows the item title in the
 * given typeface and its icon. The row at selectedPosition is highlighted with a coral divider and
 * a half-transparent coral background. Colors are resolved once in the constructor, and row views
 * are reused through a tagged holder.
 */
package flex.vpn.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flex.vpn.R;
import flex.vpn.entity.ItemMenu;

import java.util.List;

public class NavDrawerAdapter extends BaseAdapter {

    private List<ItemMenu> items;
    Typeface typeface;
    /**
     * Index of the highlighted row, set from the constructor argument. This class does not change
     * it afterwards.
     */
    int selectedPosition = 0;
    int coralColor;
    int coralHalfColor;
    int transparentColor;
    private LayoutInflater inflater;

    public NavDrawerAdapter(Context context, List<ItemMenu> items, Typeface typeface, int selectedPosition) {
        this.items = items;
        this.typeface = typeface;
        this.selectedPosition = selectedPosition;
        coralColor = context.getResources().getColor(R.color.coral);
        coralHalfColor = context.getResources().getColor(R.color.coralHalfTransparent);
        transparentColor = context.getResources().getColor(R.color.transparent);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the ItemMenu.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        NavDrawerViewHolder holder;

        if (view != null) {
            // A reused row carries the holder set by setTag below.
            holder = (NavDrawerViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.item_nav_drawer, parent, false);
            holder = new NavDrawerViewHolder();
            holder.title = view.findViewById(R.id.itemTitle);
            holder.icon = view.findViewById(R.id.itemIcon);
            holder.divider = view.findViewById(R.id.itemDivider);
            holder.container = view.findViewById(R.id.itemContainer);
            view.setTag(holder);
        }

        try {
            // An error binding the title or icon is printed and skipped, so the highlight below is
            // still applied.
            holder.title.setText(items.get(position).getTitle());
            holder.title.setTypeface(typeface);
            holder.icon.setImageResource(items.get(position).getIcon());
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            // Both branches set the divider and container colors. A reused view may come from the
            // highlighted row.
            if (position == selectedPosition){
                holder.divider.setBackgroundColor(coralColor);
                holder.container.setBackgroundColor(coralHalfColor);
            }else {
                holder.divider.setBackgroundColor(transparentColor);
                holder.container.setBackgroundColor(transparentColor);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return view;
    }



    /**
     * Caches the four views of a drawer row.
     */
    static class NavDrawerViewHolder {
        TextView title;
        ImageView icon;
        View divider;
        LinearLayout container;
    }
}
