/*
 * Supplies the rows of a menu list. Each row is a fixed-size RelativeLayout built in code, holding
 * a title TextView and an icon ImageView that are found again by integer tags. Each row is filled
 * from the PuzzlePack at its index. The row size comes from the row_height and row_width entries
 * of the metric map passed in at construction. An empty list still reports one row, which is
 * returned unfilled.
 */
package com.dravador.kakuro_challenge;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuAdapter  extends BaseAdapter{

    private Activity activity;
    private ArrayList items;

    /**
     * Overwritten on every filled getView call with the pack just bound, so it follows the most
     * recently drawn row, not a user selection.
     */
    PuzzlePack currentItem=null;
    int rowIndex=0;
    int rowHeight=0;
    int rowWidth=0;

    /**
     * Tags are autoboxed Integers; findViewWithTag matches them with equals to find the child
     * views again in a reused row.
     */
    final int titleTagId=100;
    final int imageTagId=101;

    public MenuAdapter(Activity a, ArrayList itemsList, HashMap<String, Integer> metric)
    {
        activity=a;
        items=itemsList;
        // Both keys must be in the map; a missing one yields null, and unboxing it throws
        // NullPointerException.
        rowHeight=metric.get("row_height");
        rowWidth=metric.get("row_width");
    }
    public int getCount() {
        // Reports one row for an empty list, so getView has to skip binding in that case.
        if(items.size()<=0)
            return 1;
        return items.size();
    }
    /**
     * Returns the position itself, not the pack at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        View view=convertView;
        if(view==null)
        {
            RelativeLayout layout=new RelativeLayout(activity);
            view=layout;
            // size of the row
            layout.setLayoutParams(new AbsListView.LayoutParams(rowWidth, rowHeight));

            TextView titleView=new TextView(activity);
            RelativeLayout.LayoutParams titleLayout= new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight);
            // The title starts at 35 percent of the width, right of the icon, which begins at 10
            // percent and is at most 20 percent wide.
            titleLayout.leftMargin=rowWidth*35/100;
            titleLayout.topMargin=0;
            titleView.setTag(titleTagId);
            titleView.setLayoutParams(titleLayout);
            // Text size scales with the row height: a 42-pixel row gives 18 px and an 84-pixel row
            // gives 36 px.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)rowHeight/42 * 18);
            titleView.setTextColor(Color.WHITE);
            titleView.setGravity(Gravity.CENTER);
            layout.addView(titleView);

            ImageView iv1=new ImageView(activity);
            // The icon is square and capped by both width and height; width 500 and height 100
            // give min(100, 94)=94, so the top margin is (100-94)/2=3.
            int iconSize=Math.min(rowWidth*20/100,  rowHeight*94/100);
            RelativeLayout.LayoutParams layout1= new RelativeLayout.LayoutParams(iconSize, iconSize);
            layout1.leftMargin=rowWidth*10/100;
            layout1.topMargin=(rowHeight-iconSize)/2;
            iv1.setLayoutParams(layout1);
            iv1.setTag(imageTagId);
            layout.addView(iv1);
        }

        // With an empty list the single reported row is returned with no title or image.
        if(items.size()>0)
        {
            currentItem=(PuzzlePack) items.get(index);

            TextView titleView=view.findViewWithTag(titleTagId);

            titleView.setText(currentItem.title);

            // Clearing the drawable for -1 keeps a reused row from showing the previous pack's
            // icon.
            if(currentItem.imageRes!=-1)
                ((ImageView)view.findViewWithTag(imageTagId)).setImageResource(currentItem.imageRes);
            else
                ((ImageView)view.findViewWithTag(imageTagId)).setImageDrawable(null);

        }
        return view;
    }
}
