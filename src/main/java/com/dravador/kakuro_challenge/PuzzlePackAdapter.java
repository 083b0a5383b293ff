/*
 * Builds the rows of a pack list in code. Each row is a RelativeLayout as wide as the screen and
 * 12 percent of the screen height, with title, count and price texts and two stacked image views,
 * all found again by integer tags. getView builds a new row when none is given or the given row
 * lacks tag 2. It then fills the row from the PuzzlePack at that position: the title, a price text
 * chosen by owned and paid, a puzzles-and-solved line, and the pack image. An empty list still
 * reports one row, which is returned unfilled.
 */
package com.dravador.kakuro_challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PuzzlePackAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList items;

    /**
     * These autoboxed Integer tags are matched with equals by findViewWithTag, and none equals the
     * row tag 2.
     */
    final private int titleTagId=100;
    final private int imageTagId=101;
    final private int iconTagId=102;
    final private int countTagId=103;
    final private int priceTagId=106;

    public  Resources resources;

    /**
     * Overwritten with the pack just bound on each filled getView call, not a user selection.
     */
    PuzzlePack selectedPack=null;
    int position=0;
    PuzzlePackAdapter(Activity a, ArrayList itemsList, Resources resourcesValue)
    {
        activity=a;
        items=itemsList;
        resources=resourcesValue;
    }
    public int getCount() {
        // One row is reported for an empty list; getView then skips binding.
        if(items.size()<=0)
            return 1;
        return items.size();
    }
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("RtlHardcoded")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=convertView;
        // only rows built here carry the tag 2 and can be reused
        if(view==null || (int)view.getTag()!=2)
        {
            // The screen size is read again for each new row; a 1080 by 1920 display gives rows
            // 1080 wide and 1920*12/100=230 high.
            WindowManager wm=(WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            Display d=wm.getDefaultDisplay();
            int width=d.getWidth();
            int height=d.getHeight()*12/100;
            RelativeLayout layout=new RelativeLayout(activity);
            view=layout;
            layout.setLayoutParams(new AbsListView.LayoutParams(width, height));

            TextView titleView=new TextView(activity);
            RelativeLayout.LayoutParams titleLayout= new RelativeLayout.LayoutParams(width*50/100, height*40/100);
            titleLayout.leftMargin=width*22/100;
            titleLayout.topMargin=height*2/100;
            titleView.setTag(titleTagId);
            titleView.setLayoutParams(titleLayout);
            // scale is 0.4 per 42 px of row height; a 230-pixel row gives about 2.19, so the title
            // is about 48 px and the count text about 39 px.
            float scale=0.4f*height/42f;
            titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22*scale);
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setTextColor(Color.BLACK);
            titleView.setShadowLayer(1.5f, 1, 1, Color.LTGRAY);
            layout.addView(titleView);

            TextView countView=new TextView(activity);
            RelativeLayout.LayoutParams countLayout= new RelativeLayout.LayoutParams(width*50/100, height*40/100);
            countLayout.leftMargin=width*22/100;
            countLayout.topMargin=height*50/100;
            countView.setLayoutParams(countLayout);
            countView.setTag(countTagId);
            // Overwritten when a pack is bound, so this text shows only on the unfilled row of an
            // empty list, as does the price text below.
            countView.setText("100 puzzles");
            countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*scale);
            countView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            countView.setTextColor(Color.GRAY);
            layout.addView(countView);

            TextView priceView=new TextView(activity);
            RelativeLayout.LayoutParams priceLayout= new RelativeLayout.LayoutParams(width*20/100, height*50/100);
            priceLayout.leftMargin=width*75/100;
            priceLayout.topMargin=height*25/100;
            priceView.setLayoutParams(priceLayout);
            priceView.setTag(priceTagId);
            priceView.setText("$0.99");
            priceView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            // The price size is height*0.5/42*12; a 230-pixel row gives about 32.9 px.
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*0.5f/42f*12);
            priceView.setTextColor(Color.DKGRAY);
            layout.addView(priceView);

            ImageView iv1=new ImageView(activity);
            // The icon is square and limited by 20 percent of width and 80 percent of height; 1080
            // by 230 gives min(216, 184)=184, so the top margin is 23.
            int iconSize=Math.min(width*20/100,  height*80/100);
            RelativeLayout.LayoutParams layout1= new RelativeLayout.LayoutParams(iconSize, iconSize);
            layout1.leftMargin=width*2/100;
            layout1.topMargin=(height-iconSize)/2;
            iv1.setLayoutParams(layout1);
            iv1.setTag(iconTagId);
            layout.addView(iv1);

            // Same size and position as the first image view and added after it, so it is drawn on
            // top.
            ImageView iv2=new ImageView(activity);
            RelativeLayout.LayoutParams layout2= new RelativeLayout.LayoutParams(iconSize, iconSize);
            layout2.leftMargin=layout1.leftMargin;
            layout2.topMargin=layout1.topMargin;
            iv2.setLayoutParams(layout2);
            iv2.setTag(imageTagId);
            layout.addView(iv2);

            layout.setTag(2);
        }

        if(items.size()>0)
        {
            selectedPack=(PuzzlePack) items.get( position );

            TextView titleView=view.findViewWithTag(titleTagId);
            TextView countView=view.findViewWithTag(countTagId);
            TextView priceView=view.findViewWithTag(priceTagId);

            titleView.setText(selectedPack.title);

            // owned takes precedence over paid: an owned pack shows nothing, a paid one that is
            // not owned shows the paid string, and any other shows priceText, which starts as Buy.
            if(selectedPack.owned)
                priceView.setText("");
            else if(selectedPack.paid)
                priceView.setText(activity.getString(R.string.paid));
            else
                priceView.setText(selectedPack.priceText);

            // With puzzleCount 50 and solvedCount 3, this builds 50, a space, the puzzles string,
            // a comma and space, 3, a space, and the solved string.
            countView.setText(selectedPack.puzzleCount+" "+activity.getString(R.string.puzzles)+", "+selectedPack.solvedCount+" "+activity.getString(R.string.solved));

            // With imageRes -1 the image is cleared, so a reused row does not keep the image of the
            // pack it showed before.
            if(selectedPack.imageRes!=-1)
                ((ImageView)view.findViewWithTag(imageTagId)).setImageResource(selectedPack.imageRes);
            else
                ((ImageView)view.findViewWithTag(imageTagId)).setImageDrawable(null);


        }
        return view;
    }
}
