/*
 * Draws each ApplicationInfoToShow as a row with an icon, a name and a checkbox image that follows
 * isSelected. It keeps the list passed in, so the owner changes that list and calls
 * notifyDataSetChanged, while getCount, getItem and getView read it directly. Rows are reused
 * through a ViewHolder stored in the view's tag.
 */
package com.elririo.flashcolornero.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elririo.flashcolornero.R;
import com.elririo.flashcolornero.datamodelflash.ApplicationInfoToShow;

import java.util.ArrayList;

public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow> {

    ArrayList<ApplicationInfoToShow> appsList;
    Context context;
    PackageManager packageManager;

    /**
     * Holds a row's child views so a reused row skips findViewById.
     */
    private static class ViewHolder {
        ImageView appsIcon;
        TextView appsName;
        ImageView checkBox;
    }

    /**
     * textViewResourceId goes only to ArrayAdapter; getView inflates row_app_layout itself.
     */
    public ApplicationAdapter(Context context, int textViewResourceId, ArrayList<ApplicationInfoToShow> list) {
        super(context, textViewResourceId, list);

        this.appsList = list;
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * A null list counts as empty.
     */
    public int getCount() {
        return this.appsList != null ? this.appsList.size() : 0;
    }

    public ApplicationInfoToShow getItem(int position) {
        return this.appsList != null ? this.appsList.get(position) : null;
    }

    /**
     * The position is used as the id, so ids shift when rows are inserted ahead of others.
     */
    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder holder;
        // A new row is inflated and tagged with a fresh holder; a reused row gets its holder back
        // from the tag.
        if (rowView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.row_app_layout, null);
            holder = new ViewHolder();
            holder.appsName = (TextView) rowView.findViewById(R.id.row_app_layout_tv_name);
            holder.appsIcon = (ImageView) rowView.findViewById(R.id.row_app_layout_iv_icon);
            holder.checkBox = (ImageView) rowView.findViewById(R.id.row_app_layout_iv_cb);
            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        ApplicationInfoToShow applicationInfoToShow = this.appsList.get(position);
        holder.appsName.setText(applicationInfoToShow.getName());
        holder.appsIcon.setImageDrawable(applicationInfoToShow.getIcon());

        // Both branches set the image, so a reused row never keeps the previous row's check state.
        if(applicationInfoToShow.isSelected()){

            holder.checkBox.setImageResource(R.drawable.ic_check_box_white_24dp);

        } else{

            holder.checkBox.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
        }

        // The tint is applied on every bind, after the image is set, so it covers whichever box
        // image was chosen.
        holder.checkBox.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        return rowView;
    }
}
