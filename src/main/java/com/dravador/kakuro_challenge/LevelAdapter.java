package com.dravador.kakuro_challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter for PuzzlePack rows. Each row's views are built in code and then recycled.
 */
public class LevelAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList levels;
    PuzzlePack currentLevel = null;
    int lastPosition = 0;

    public Resources resources;

    LevelAdapter(Activity paramActivity, ArrayList paramArrayList, Resources paramResources) {
        activity = paramActivity;
        levels = paramArrayList;
        resources = paramResources;
    }

    public int getCount() {
        // An empty list still reports one row. getView leaves that row's texts unfilled.
        return (levels.size() <= 0) ? 1 : levels.size();
    }

    /**
     * Returns the position, not the PuzzlePack.
     */
    public Object getItem(int paramInt) {
        return paramInt;
    }

    public long getItemId(int paramInt) {
        return paramInt;
    }

    @SuppressLint({"RtlHardcoded"})
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        // Children are found with findViewWithTag, which also checks the row itself. The row's tag
        // 2 must therefore differ from all of these.
        final int bgTag = 107;
        final int numberTag = 108;
        final int titleTag = 100;
        final int subTitleTag = 103;
        final int timeTag = 106;
        View itemView;
        // Reuses only rows built here, which are the views tagged 2. That tag is set last in this
        // branch.
        if (paramView == null || (Integer) paramView.getTag() != 2) {
            Display display = ((WindowManager) activity.getSystemService("window")).getDefaultDisplay();
            activity.getResources();
            int itemWidth = display.getWidth();
            // Row height is 12% of the screen, so 230 px on a 1920 px screen.
            int itemHeight = display.getHeight() * 12 / 100;
            RelativeLayout relativeLayout1 = new RelativeLayout(this.activity);
            itemView = relativeLayout1;
            relativeLayout1.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            GradientDrawable gradientDrawable = new GradientDrawable();
            // This radius also serves as the number badge's top margin.
            int cornerRadius = itemHeight * 20 / 100;
            gradientDrawable.setCornerRadius(cornerRadius);
            View view = new View(this.activity);
            view.setTag(bgTag);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth * 96 / 100, itemHeight * 96 / 100);
            layoutParams.leftMargin = itemWidth * 2 / 100;
            layoutParams.topMargin = itemHeight * 2 / 100;
            view.setLayoutParams(layoutParams);
            view.setBackground(gradientDrawable);
            relativeLayout1.addView(view);

            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Arial Rounded Bold.ttf");
            // Badge diameter is the smaller of 12% of the width and 60% of the height. Half of it
            // as the radius makes a circle. On 1080x230 that is min(129,138)=129, with radius 64
            // after integer division.
            int i = Math.min(itemWidth * 12 / 100, itemHeight * 60 / 100);
            GradientDrawable gradientDrawable1 = new GradientDrawable();
            gradientDrawable1.setCornerRadius((float) (i / 2));
            TextView textView2 = new TextView(this.activity);
            textView2.setTag(numberTag);
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(i, i);
            layoutParams3.leftMargin = itemWidth * 5 / 100;
            layoutParams3.topMargin = cornerRadius;
            textView2.setLayoutParams(layoutParams3);
            textView2.setTypeface(typeface);
            textView2.setTextSize(0, i / 42.0F * 23.0F);
            textView2.setTextColor(Color.WHITE);
            textView2.setBackground(gradientDrawable1);
            textView2.setGravity(17);
            relativeLayout1.addView(textView2);
            TextView textView3 = new TextView(this.activity);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(itemWidth * 50 / 100, itemHeight * 40 / 100);
            layoutParams2.leftMargin = itemWidth * 22 / 100;
            layoutParams2.topMargin = itemHeight * 5 / 100;
            textView3.setTag(titleTag);
            textView3.setLayoutParams(layoutParams2);
            textView3.setTypeface(null, Typeface.BOLD);
            float textUnit = 0.4F * itemHeight / 42.0F;
            textView3.setTextSize(0, textUnit * 22.0F);
            textView3.setTextColor(Color.BLACK);
            // 19 is CENTER_VERTICAL (16) plus LEFT (3).
            textView3.setGravity(19);
            textView3.setShadowLayer(1.5f, 1.0f, 1.0f, Color.LTGRAY);
            relativeLayout1.addView(textView3);

            TextView textView1 = new TextView(this.activity);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(itemWidth * 50 / 100, itemHeight * 40 / 100);
            layoutParams1.leftMargin = itemWidth * 22 / 100;
            layoutParams1.topMargin = itemHeight * 50 / 100;
            textView1.setLayoutParams(layoutParams1);
            textView1.setTag(subTitleTag);
            textView1.setTextSize(0, textUnit * 18.0F);
            textView1.setTextColor(Color.GRAY);
            textView1.setGravity(19);
            relativeLayout1.addView(textView1);
            TextView textView4 = new TextView(this.activity);
            layoutParams1 = new RelativeLayout.LayoutParams(itemWidth * 20 / 100, itemHeight * 50 / 100);
            layoutParams1.leftMargin = itemWidth * 75 / 100;
            layoutParams1.topMargin = itemHeight * 25 / 100;
            textView4.setLayoutParams(layoutParams1);
            textView4.setGravity(17);
            textView4.setTag(timeTag);
            textView4.setTextSize(0, itemHeight * 0.5F / 42.0F * 12.0F);
            textView4.setTextColor(Color.DKGRAY);
            relativeLayout1.addView(textView4);
            relativeLayout1.setTag(Integer.valueOf(2));
        } else {
            itemView = paramView;
        }

        if (this.levels.size() > 0) {
            // position indexes levels directly. This is reached only when the list is non-empty,
            // so the extra row never reads it.
            currentLevel = (PuzzlePack) levels.get(paramInt);

            TextView textView1 = itemView.findViewWithTag(titleTag);
            TextView textView2 = itemView.findViewWithTag(subTitleTag);
            TextView textView = itemView.findViewWithTag(timeTag);
            TextView timeBg = (TextView) itemView.findViewWithTag(numberTag);
            // Each row built above owns its own GradientDrawable, so setColor recolors only this
            // row.
            GradientDrawable gradientDrawable = (GradientDrawable) itemView.findViewWithTag(bgTag).getBackground();
            // Values 1 and 2 get their own colors, and every other value uses the default.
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
            // order is shown 1-based.
            timeBg.setText("" + (currentLevel.order + 1));
            ((GradientDrawable) timeBg.getBackground()).setColor(currentLevel.badgeColor);

            textView1.setText(currentLevel.title);
            textView2.setText(currentLevel.subtitle);
            textView.setText(TimeFormatter.formatTime(currentLevel.bestTime));
        }
        return itemView;
    }
}
