/*
 * Shows the end-of-puzzle result in a fixed-size window and reports the player's choice back to
 * the activity that started it. onCreate reads three extras: a message shown as the solve time,
 * whether to add a new-record label, and whether to offer a Next button. Back returns RESULT_OK
 * with next_level false, Next returns RESULT_OK with next_level true, and both then finish. The
 * content is 90% of the display width by one third of its height, and every position is a fraction
 * of that size.
 */
package com.dravador.kakuro_challenge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WinDialogActivity extends Activity {
    public WinDialogActivity() {
    }

    @Override // android.app.Activity
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The no-title feature must be requested before setContentView or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        final boolean hasNextLevel;
        // A missing extra yields null for the message and false for both flags, so by default
        // neither the record label nor the Next button is shown.
        String msg = intent.getStringExtra("extra_msg");
        boolean isNewRecord = intent.getBooleanExtra("new_record", false);
        hasNextLevel = intent.getBooleanExtra("has_next_level", false);
        RelativeLayout layout = new RelativeLayout(this);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // i and j are the dialog width and height; on a 1080x1920 display they are 972 and 640 px.
        int i = display.getWidth() * 9 / 10;
        int j = display.getHeight() / 3;
        final RelativeLayout.LayoutParams modalLayoutParam = new RelativeLayout.LayoutParams(i, j);
        ImageView backgroundImage = new ImageView(this);
        backgroundImage.setImageResource(R.drawable.background);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background image is stretched to fill the whole dialog, ignoring its aspect ratio.
        backgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.addView(backgroundImage);
        TextView textView = new TextView(this);
        textView.setText(getString(R.string.congratulations));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Centred horizontally, 10% of the dialog height from the top, which is 64 px for a 640 px
        // dialog.
        layoutParams.topMargin = j * 10 / 100;
        textView.setLayoutParams(layoutParams);
        textView.setTypeface(typeface);
        textView.setTextColor(Color.rgb(255, 69, 0));
        textView.setShadowLayer(0.01f, 2.0f, 2.0f, Color.LTGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_win_title));

        layout.addView(textView);
        TextView totalTimeTitle = new TextView(this);
        totalTimeTitle.setText(getString(R.string.solved_in));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = i / 10;
        // The label and the time share this top margin k, 40% of the height (256 px for a 640 px
        // dialog), so they sit on one line. The time starts at 70% of the width.
        int k = j * 40 / 100;
        layoutParams.topMargin = k;
        totalTimeTitle.setLayoutParams(layoutParams);
        totalTimeTitle.setTextColor(Color.BLACK);
        totalTimeTitle.setGravity(Gravity.END);
        totalTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_option_item_large));
        layout.addView(totalTimeTitle);

        TextView totalTime = new TextView(this);
        totalTime.setText(msg);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = i * 7 / 10;
        layoutParams.topMargin = k;
        totalTime.setLayoutParams(layoutParams);
        totalTime.setTextColor(Color.BLACK);
        totalTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_option_item_large));
        layout.addView(totalTime);

        if (isNewRecord) {
            TextView textView5 = new TextView(this);
            textView5.setText(getString(R.string.new_record));
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Placed at 65% of the width and 25% of the height, between the title and the time
            // row; for a 972x640 dialog that is left 631, top 160.
            layoutParams.leftMargin = i * 13 / 20;
            layoutParams.topMargin = j * 25 / 100;
            textView5.setLayoutParams(layoutParams);
            textView5.setTextColor(Color.rgb(238, 26, 26));
            textView5.setTypeface(null, Typeface.BOLD);
            textView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_diff));
            layout.addView(textView5);
        }

        // Both listeners put next_level into the result intent, so the receiver can tell Back from
        // Next by that one flag.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View param1View) {
                Intent intent = new Intent();
                intent.putExtra("next_level", false);
                WinDialogActivity.this.setResult(RESULT_OK, intent);
                WinDialogActivity.this.finish();
            }
        };

        // Buttons sit 65% down and measure a quarter of the width by a fifth of the height. For
        // 972x640 that is 243x128 px at top 416, with Back at left 145 and Next at left 583.
        int i2 = j * 65 / 100;
        Button button = new Button(this);
        layoutParams = new RelativeLayout.LayoutParams(i / 4, j / 5);
        layoutParams.topMargin = i2;
        layoutParams.leftMargin = i * 15 / 100;
        button.setLayoutParams(layoutParams);
        button.setText(getString(R.string.back));
        button.setOnClickListener(onClickListener);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_diff));
        layout.addView(button);

        if (hasNextLevel) {
            View.OnClickListener onClickListener2 = new View.OnClickListener() {
                @Override
                public void onClick(View param1View) {
                    Intent intent = new Intent();
                    intent.putExtra("next_level", true);
                    WinDialogActivity.this.setResult(RESULT_OK, intent);
                    WinDialogActivity.this.finish();
                }
            };
            Button button7 = new Button(this);
            layoutParams = new RelativeLayout.LayoutParams(i / 4, j / 5);
            layoutParams.topMargin = i2;
            layoutParams.leftMargin = i * 60 / 100;
            button7.setLayoutParams(layoutParams);
            button7.setText(getString(R.string.next));
            button7.setOnClickListener(onClickListener2);
            button7.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_diff));
            layout.addView(button7);
        }

        // The layout is added with the width and height computed above rather than filling the
        // window.
        setContentView(layout, modalLayoutParam);
        // A tap outside the window does not close it, so the buttons shown here are the ways to
        // finish with a result.
        setFinishOnTouchOutside(false);
    }
}
