/*
 * Feeds an adapter view one grid cell per RecordBean, read from the list given to the constructor.
 * getView inflates item_record only when no recycled cell arrives. It caches the icon and the two
 * TextViews in a ViewHolder stored as the view's tag, then rebinds the cached views with the bean
 * at that position.
 */
package lvbu.wang.francemobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.bean.RecordBean;

/**
 * Cells of the record grid: icon, value and explanation of each statistic.
 */
public class RecordAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied, so the caller's later edits to the list are what this adapter
     * shows.
     */
    private final List<RecordBean> list;

    public RecordAdapter(Context context, List<RecordBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in for the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Without a recycled cell it inflates one and tags it, so the else branch can always cast
        // the tag back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_record, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.img_icon);
            holder.value = convertView.findViewById(R.id.tv_value);
            holder.explain = convertView.findViewById(R.id.tv_explain);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecordBean bean = list.get(position);
        // getImgSrc goes to setImageResource, so it must be a drawable resource id.
        holder.icon.setImageResource(bean.getImgSrc());
        holder.value.setText(bean.getValue());
        holder.explain.setText(bean.getExplain());
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView value;
        TextView explain;
    }
}
