/*
 * Feeds a RecyclerView with two kinds of row, chosen by position. Position 0 is inflated from the
 * header layout and shows the app name. Every later position uses the item layout with a title and
 * an icon. The count is titles plus one, so icons needs at least as many entries as titles.
 */
package info.garriren.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The drawer's rows: a header with the app's name at position 0, then TITLES[i] with ICONS[i] at
 * position i + 1.
 */
public class DrawerMenuAdapter extends RecyclerView.Adapter<DrawerMenuAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final String[] titles;
    private final int[] icons;
    private final String appName;
    private final Context context;

    public DrawerMenuAdapter(String[] titles, int[] icons, String appName, Context context) {
        this.titles = titles;
        this.icons = icons;
        this.appName = appName;
        this.context = context;
    }

    /**
     * Holds only the row view; the child views are found with findViewById on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.drawer_header : R.layout.drawer_item;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions after the header are shifted back by one; position 3 shows titles[2] and
        // icons[2].
        if (position == 0) {
            ((TextView) holder.itemView.findViewById(R.id.name)).setText(appName);
        } else {
            ((TextView) holder.itemView.findViewById(R.id.rowText)).setText(titles[position - 1]);
            ((ImageView) holder.itemView.findViewById(R.id.rowIcon)).setImageResource(icons[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        return titles.length + 1;
    }
}
