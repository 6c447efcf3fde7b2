package com.norvitro.micfimedplus;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One item per file of a record folder: its picture, scaled down, and its name. The picked item
 * gets a coloured background.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

    private final Context context;
    private final String[] names;
    private final String[] paths;
    private int selectIndex = -1;

    public HorizontalListViewAdapter(Context context, String[] names, String[] paths) {
        this.context = context;
        this.names = names;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public Object getItem(int position) {
        return paths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = LayoutInflater.from(context).inflate(R.layout.horizontal_list_item, parent, false);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths[position], options);
        options.inSampleSize = Math.max(1, options.outWidth / 160);
        options.inJustDecodeBounds = false;
        ((ImageView) item.findViewById(R.id.itemimage)).setImageBitmap(BitmapFactory.decodeFile(paths[position], options));
        ((TextView) item.findViewById(R.id.itemname)).setText(names[position]);
        item.setBackgroundColor(position == selectIndex ? Color.rgb(255, 183, 77) : Color.TRANSPARENT);
        return item;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
