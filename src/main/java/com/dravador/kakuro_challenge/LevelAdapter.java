/*
 * Supplies the rows of a list of puzzle packs and builds each row in code rather than from a
 * layout file. getView creates a RelativeLayout that holds a rounded background, a number badge, a
 * title, a subtitle and a best-time text, all sized as fractions of the display, and marks the row
 * with tag 2 so later calls can reuse it. The child views are found again by their integer tags
 * and filled from the PuzzlePack at that position, and the background colour follows the pack's
 * state. When the list is empty the adapter still reports one row, which is built but left blank.
 */
package com.dravador.kakuro_challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Keeps the list object the caller passed rather than a copy, and casts each element to PuzzlePack
 * when a row is bound.
 */
public class LevelAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList levels;
    /**
     * Set as a side effect of each getView call that has data, so it holds the pack of the row
     * bound most recently, not necessarily a selected one.
     */
    PuzzlePack currentLevel = null;
    int lastPosition = 0;

    public Resources resources;

    LevelAdapter(Activity activity, ArrayList levels, Resources resources) {
        this.activity = activity;
        this.levels = levels;
        this.resources = resources;
    }

    public int getCount() {
        // An empty list still yields one row; getView then builds that row but skips filling it,
        // so every text in it stays empty.
        return (levels.size() <= 0) ? 1 : levels.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the pack, so callers must look the pack up in
        // the list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"RtlHardcoded"})
    public View getView(int position, View convertView, ViewGroup parent) {
        // findViewWithTag compares tags with equals, so these autoboxed ints match the tags set
        // below. They differ from each other and from the row tag 2, and that matters because
        // findViewWithTag checks the row itself before its children.
        final int bgTag = 107;
        final int numberTag = 108;
        final int titleTag = 100;
        final int subTitleTag = 103;
        final int timeTag = 106;
        View itemView;
        // Builds a fresh row when no view is offered for reuse, or when the offered view does not
        // carry tag 2, the marker of a row made here.
        if (convertView == null || (Integer) convertView.getTag() != 2) {
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int itemWidth = display.getWidth();
            // Row height is 12% of the display height. On a 1080x1920 display a row is 1080x230
            // px, which gives a corner radius of 46 px and a badge of min(129, 138) = 129 px.
            int itemHeight = display.getHeight() * 12 / 100;
            RelativeLayout rowLayout = new RelativeLayout(this.activity);
            itemView = rowLayout;
            rowLayout.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            GradientDrawable gradientDrawable = new GradientDrawable();
            int cornerRadius = itemHeight * 20 / 100;
            gradientDrawable.setCornerRadius(cornerRadius);
            View bgView = new View(this.activity);
            bgView.setTag(bgTag);
            // The background is inset 2% on the left and top and sized to 96% of the row, which
            // leaves a small gap between rows.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth * 96 / 100, itemHeight * 96 / 100);
            layoutParams.leftMargin = itemWidth * 2 / 100;
            layoutParams.topMargin = itemHeight * 2 / 100;
            bgView.setLayoutParams(layoutParams);
            bgView.setBackground(gradientDrawable);
            rowLayout.addView(bgView);

            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Arial Rounded Bold.ttf");
            int badgeSize = Math.min(itemWidth * 12 / 100, itemHeight * 60 / 100);
            GradientDrawable badgeDrawable = new GradientDrawable();
            // The corner radius is half the side of the square badge, so the badge draws as a
            // circle.
            badgeDrawable.setCornerRadius(badgeSize / 2);
            TextView numberView = new TextView(this.activity);
            numberView.setTag(numberTag);
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(badgeSize, badgeSize);
            layoutParams3.leftMargin = itemWidth * 5 / 100;
            layoutParams3.topMargin = cornerRadius;
            numberView.setLayoutParams(layoutParams3);
            numberView.setTypeface(typeface);
            // Badge text scales with the badge: a 129 px badge gives 129 / 42 * 23, about 70.6 px.
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, badgeSize / 42.0F * 23.0F);
            numberView.setTextColor(Color.WHITE);
            numberView.setBackground(badgeDrawable);
            numberView.setGravity(Gravity.CENTER);
            rowLayout.addView(numberView);
            TextView titleView = new TextView(this.activity);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(itemWidth * 50 / 100, itemHeight * 40 / 100);
            layoutParams2.leftMargin = itemWidth * 22 / 100;
            layoutParams2.topMargin = itemHeight * 5 / 100;
            titleView.setTag(titleTag);
            titleView.setLayoutParams(layoutParams2);
            titleView.setTypeface(null, Typeface.BOLD);
            // The title and subtitle sizes share one unit tied to row height. With a 230 px row
            // the unit is about 2.19, so the title is about 48 px and the subtitle about 39 px.
            float textUnit = 0.4F * itemHeight / 42.0F;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textUnit * 22.0F);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            titleView.setShadowLayer(1.5f, 1.0f, 1.0f, Color.LTGRAY);
            rowLayout.addView(titleView);

            TextView subTitleView = new TextView(this.activity);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(itemWidth * 50 / 100, itemHeight * 40 / 100);
            layoutParams1.leftMargin = itemWidth * 22 / 100;
            layoutParams1.topMargin = itemHeight * 50 / 100;
            subTitleView.setLayoutParams(layoutParams1);
            subTitleView.setTag(subTitleTag);
            subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textUnit * 18.0F);
            subTitleView.setTextColor(Color.GRAY);
            subTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            rowLayout.addView(subTitleView);
            TextView timeView = new TextView(this.activity);
            layoutParams1 = new RelativeLayout.LayoutParams(itemWidth * 20 / 100, itemHeight * 50 / 100);
            layoutParams1.leftMargin = itemWidth * 75 / 100;
            layoutParams1.topMargin = itemHeight * 25 / 100;
            timeView.setLayoutParams(layoutParams1);
            timeView.setGravity(Gravity.CENTER);
            timeView.setTag(timeTag);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.5F / 42.0F * 12.0F);
            timeView.setTextColor(Color.DKGRAY);
            rowLayout.addView(timeView);
            // This is the marker the reuse check above tests for. It is set last, so only a fully
            // built row carries it.
            rowLayout.setTag(Integer.valueOf(2));
        } else {
            itemView = convertView;
        }

        if (this.levels.size() > 0) {
            currentLevel = (PuzzlePack) levels.get(position);

            TextView titleView = itemView.findViewWithTag(titleTag);
            TextView subTitleView = itemView.findViewWithTag(subTitleTag);
            TextView timeView = itemView.findViewWithTag(timeTag);
            TextView numberView = itemView.findViewWithTag(numberTag);
            // Each row owns its own GradientDrawable instances, so recolouring them here changes
            // only this row.
            GradientDrawable gradientDrawable = (GradientDrawable) itemView.findViewWithTag(bgTag).getBackground();
            // State 2 gives green, 1 gives yellow, and any other value gives the light default.
            // All three use alpha 170.
            switch (currentLevel.state) {
                default:
                    gradientDrawable.setColor(Color.argb(170, 255, 248, 240));
                    break;
                case 2:
                    gradientDrawable.setColor(Color.argb(170, 170, 251, 170));
                    break;
                case 1:
                    gradientDrawable.setColor(Color.argb(170, 255, 243, 143));
                    break;
            }
            // order is shown one-based, so a pack with order 0 shows 1.
            numberView.setText("" + (currentLevel.order + 1));
            ((GradientDrawable) numberView.getBackground()).setColor(currentLevel.badgeColor);

            titleView.setText(currentLevel.title);
            subTitleView.setText(currentLevel.subtitle);
            timeView.setText(TimeFormatter.formatTime(currentLevel.bestTime));
        }
        return itemView;
    }
}
