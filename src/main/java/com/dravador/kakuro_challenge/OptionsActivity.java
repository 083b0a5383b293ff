/*
 * Shows a screen of on/off options stored in shared preferences, with a back button and a
 * privacy-policy button. onCreate builds every view in code and places each one as a fraction of a
 * 320x480 reference, scaled to the real display. Each check box is tagged with its option index
 * plus 3000; its change listener recovers the index from the tag and saves 1 or 0 under a key made
 * from a fixed prefix and that index. After all the boxes exist, a second loop reads the saved
 * values back and sets each box.
 */
package com.dravador.kakuro_challenge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OptionsActivity extends Activity {
    /**
     * Check box tags are option index plus 3000.
     */
    final int checkboxTagBase = 3000;
    /**
     * Only options 0 to 2 get labels in onCreate. Rows step down 130 reference units from 50, so a
     * fourth row would start at 440 of 480, below the top of the privacy button at 420, and it
     * would get no label.
     */
    public static int optionCount = 3;

    public OptionsActivity() {
    }

    public void closeWithoutAnimation() {
        super.finish();
        // Called after finish so the closing transition plays with no animation.
        overridePendingTransition(0, 0);
    }

    public void openPrivacyPolicy() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/privacy-policy/")));
    }

    public void checkboxOnClick(View paramView) {
        CheckBox checkBox = (CheckBox) paramView;
        // Recovers the option index from the tag set in onCreate, which is index + 3000, so tag
        // 3001 gives option 1.
        int i = (Integer) checkBox.getTag() - checkboxTagBase;
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores an int rather than a boolean. onCreate reads it back with a default of 0, so an
        // option that was never saved shows unchecked.
        editor.putInt("OPTION_KEY_PREFIX" + Integer.toString(i), checkBox.isChecked() ? 1 : 0);
        // apply writes the preference in the background and reports no result.
        editor.apply();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle paramBundle) {
        int i;
        CheckBox checkBox;
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_options);
        Display display = getWindowManager().getDefaultDisplay();
        int j = display.getWidth();
        int k = display.getHeight();
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        RelativeLayout relativeLayout = findViewById(R.id.mainLayout);
        Button button = new Button(this);
        // Values are in the 320x480 reference: on a 1080x1920 display this button is 1080*37/320 =
        // 124 px wide and 1920*37/480 = 148 px high.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(j * 37 / 320, k * 37 / 480);
        layoutParams.leftMargin = j * 7 / 320;
        layoutParams.topMargin = k * 8 / 480;
        button.setLayoutParams(layoutParams);
        button.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_back)}));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param1View) {
                OptionsActivity.this.closeWithoutAnimation();
            }
        });

        relativeLayout.addView(button);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");

        TextView textView = new TextView(this);
        textView.setText(R.string.options);
        layoutParams = new RelativeLayout.LayoutParams(j, k * 30 / 480);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = k * 15 / 480;
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(typeface);
        textView.setTextColor(Color.BLACK);
        // On a 1920 px tall display this is 45 * 4 / 42 * 18, about 77 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45.0F * k / 480.0F / 42.0F * 18.0F);
        relativeLayout.addView(textView);

        Button button1 = new Button(this);
        layoutParams = new RelativeLayout.LayoutParams(j * 70 / 100, k * 30 / 480);
        layoutParams.leftMargin = j * 15 / 100;
        layoutParams.topMargin = k * 420 / 480;
        button1.setLayoutParams(layoutParams);
        button1.setIncludeFontPadding(false);
        button1.setPadding(0, 0, 0, 0);
        button1.setText(R.string.privacy_policy);
        button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0F * k / 480.0F / 42.0F * 14.0F);
        button1.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.level_bgn_2)}));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param1View) {
                OptionsActivity.this.openPrivacyPolicy();
            }
        });
        relativeLayout.addView(button1);

        for (int i2 = 0; i2 < optionCount; i2++) {
            checkBox = new CheckBox(this);
            layoutParams = new RelativeLayout.LayoutParams(j * 280 / 320, k * 40 / 480);
            // The left margin is kept in i so the description below lines up with its check box.
            layoutParams.leftMargin = (i = j * 20 / 320);
            // Each option takes 130 reference units, with the box at 50 + 130n and its description
            // 40 units lower. So option 0 sits at 50 and 90, and option 2 at 310 and 350.
            layoutParams.topMargin = k * (50 + i2 * 130) / 480;
            checkBox.setLayoutParams(layoutParams);
            float f = 40.0F * k / 480.0F / 42.0F;
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, f * 14);
            checkBox.setTag(Integer.valueOf(i2 + checkboxTagBase));
            // Fires on every change of checked state, including the setChecked calls in the
            // restore loop, so restoring a checked box writes the same value back.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton param1CompoundButton, boolean param1Boolean) {
                    OptionsActivity.this.checkboxOnClick(param1CompoundButton);
                }
            });
            TextView textView2 = new TextView(this);
            layoutParams = new RelativeLayout.LayoutParams(j * 280 / 320, k * 40 / 480);
            layoutParams.leftMargin = i;
            layoutParams.topMargin = k * (90 + i2 * 130) / 480;
            textView2.setLayoutParams(layoutParams);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, f * 11);
            relativeLayout.addView(textView2);

            // Indices above 2 match no branch and keep empty labels.
            if (i2 != 0) {
                if (i2 != 1) {
                    if (i2 == 2) {
                        checkBox.setText(R.string.option_show_cheatsheet);
                        textView2.setText(R.string.option_show_cheatsheet_d);
                    }
                } else {
                    checkBox.setText(R.string.option_auto_update_memo);
                    textView2.setText(R.string.option_auto_update_memo_d);
                }
            } else {
                checkBox.setText(R.string.option_show_timer);
                textView2.setText(R.string.option_show_timer_d);
            }

            relativeLayout.addView(checkBox);
        }

        // Runs only after the first loop has added every box, because findViewWithTag can only
        // find a box that is already in the layout. The listeners are attached by this point.
        for (int i1 = 0; i1 < optionCount; i1++) {
            int j1 = sharedPreferences.getInt("OPTION_KEY_PREFIX" + Integer.toString(i1), 0);
            // The autoboxed tag i1 + 3000 equals the Integer that was set on the box.
            checkBox = relativeLayout.findViewWithTag(i1 + checkboxTagBase);
            checkBox.setChecked(j1 == 1);
        }
    }
}
