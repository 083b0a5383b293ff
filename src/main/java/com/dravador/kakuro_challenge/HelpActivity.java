/*
 * Shows a paged help screen of picture-and-text rule pages, built entirely in code on top of the
 * layout's mainLayout container. onCreate creates the close button, title, image, description and
 * arrow buttons. Positions and sizes are scaled from a 320x480 reference screen. It then builds a
 * list of pages, trims that list by the game kind passed in the "type" extra, and renders page 0.
 * next and previous move currentIndex within the list, and updatePage finds the views again by
 * their integer tags and redraws them.
 */
package com.dravador.kakuro_challenge;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends Activity {
    /**
     * Each map holds a "desc" string resource id and an "image" drawable id. The list is filled
     * once in onCreate and then trimmed according to the game kind.
     */
    List<Map<String, Integer>> helpPages;
    /**
     * Stays within 0..helpPages.size()-1, because next and previous refuse to step past either
     * end.
     */
    int currentIndex = 0;

    /**
     * setTag boxes these ints into Integers, and findViewWithTag compares tags with equals, so the
     * same constants find the views that onCreate added.
     */
    final int prevButtonTag = 100;
    final int nextButtonTag = 101;
    final int imageTag = 102;
    final int descTag = 103;

    /**
     * Finishes the activity and passes 0, 0 so the screen closes without a transition animation.
     */
    public void exitHelp() {
        super.finish();
        overridePendingTransition(0, 0);
    }
    /**
     * Needs the tagged views from onCreate to exist already; called before they are added,
     * findViewWithTag would return null and the setters would throw.
     */
    public void updatePage() {
        RelativeLayout mainLayout = findViewById(R.id.mainLayout);
        TextView descView = mainLayout.findViewWithTag(descTag);
        ImageView imageView = mainLayout.findViewWithTag(imageTag);
        Button prevButton = mainLayout.findViewWithTag(prevButtonTag);
        Button nextButton = mainLayout.findViewWithTag(nextButtonTag);

        Map<String, Integer> page = helpPages.get(currentIndex);

        descView.setText(page.get("desc"));
        imageView.setImageResource(page.get("image"));
        // INVISIBLE keeps each arrow's space in the layout. When only one page is left, index 0
        // meets both conditions and both arrows hide.
        prevButton.setVisibility(currentIndex <= 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setVisibility(currentIndex >= helpPages.size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }
    public void next(View view) {
        // Stops at the last page, so a stray click can't push currentIndex past the list and make
        // get() throw.
        if(currentIndex == helpPages.size() - 1)
            return;
        currentIndex++;
        updatePage();
    }
    public void previous(View view) {
        if(currentIndex == 0)
            return;
        currentIndex--;
        updatePage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        helpPages = new ArrayList<>();

        // getSerializableExtra returns null when the extra is absent. MainMenuActivity.openHelp
        // sends no "type", so neither trimming branch below runs and all six pages stay.
        PackUtils.GameKind type = (PackUtils.GameKind) getIntent().getSerializableExtra("type");

        // Every size and margin below is a fraction of a 320x480 reference screen. On a 640x960
        // display, for example, a 37-unit width becomes 74 px.
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        RelativeLayout mainLayout = findViewById(R.id.mainLayout);

        Button closeButton = new Button(this);
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(37 * screenWidth / 320, 37 * screenHeight / 480);
        layoutParams.leftMargin = 7 * screenWidth / 320;
        layoutParams.topMargin = 8 * screenHeight / 480;
        closeButton.setLayoutParams(layoutParams);
        closeButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[] {
                getResources().getDrawable(R.drawable.btn_back)
        }));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitHelp();
            }
        });
        mainLayout.addView(closeButton);

        Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");
        TextView helpTitle = new TextView(this);
        helpTitle.setText(R.string.rules);
        layoutParams = new RelativeLayout.LayoutParams(screenWidth, 30 * screenHeight / 480);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 15 * screenHeight / 480;
        helpTitle.setLayoutParams(layoutParams);
        helpTitle.setGravity(Gravity.CENTER);
        helpTitle.setTypeface(tfBold);
        helpTitle.setTextColor(Color.BLACK);
        // Scales the text size with screen height: at 480 px it is 45/42*18 ≈ 19.3 px, and at 960
        // px it doubles to about 38.6 px.
        helpTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45f * screenHeight /480f /42f * 18f);
        mainLayout.addView(helpTitle);

        ImageView helpImage = new ImageView(this);
        // Only a placeholder; updatePage overwrites it with page 0's image at the end of onCreate.
        helpImage.setImageResource(R.drawable.kkr_help_1);
        layoutParams = new RelativeLayout.LayoutParams(300 * screenWidth / 320, 268 * screenHeight / 480);
        layoutParams.leftMargin = 10 * screenWidth / 320;
        layoutParams.topMargin = 66 * screenHeight / 480;
        helpImage.setLayoutParams(layoutParams);
        helpImage.setTag(imageTag);
        helpImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainLayout.addView(helpImage);

        TextView helpText = new TextView(this);
        helpText.setText("");
        layoutParams = new RelativeLayout.LayoutParams(280 * screenWidth / 320, 65 * screenHeight / 480);
        layoutParams.leftMargin = 20 * screenWidth / 320;
        layoutParams.topMargin = 339 * screenHeight / 480;
        helpText.setLayoutParams(layoutParams);
        helpText.setTag(descTag);
        helpText.setTypeface(null, Typeface.BOLD);
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45f * screenHeight /480f /42f * 12f);
        helpText.setTextColor(Color.BLACK);

        mainLayout.addView(helpText);

        // Taking the smaller axis keeps the arrows square on screens that aren't 2:3. On 720x1280,
        // for example, this gives min(112, 133) = 112.
        int btnSize = Math.min(50 * screenWidth / 320, 50 * screenHeight / 480);

        Button nextButton = new Button(this);
        nextButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[] {
                getResources().getDrawable(R.drawable.btn_next)
        }));
        layoutParams = new RelativeLayout.LayoutParams(btnSize, btnSize);
        layoutParams.leftMargin = 250 * screenWidth / 320;
        layoutParams.topMargin = 414 * screenHeight / 480;
        nextButton.setLayoutParams(layoutParams);
        nextButton.setTag(nextButtonTag);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next(v);
            }
        });
        mainLayout.addView(nextButton);

        Button prevButton = new Button(this);
        prevButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[] {
                getResources().getDrawable(R.drawable.btn_prev)
        }));
        layoutParams = new RelativeLayout.LayoutParams(btnSize, btnSize);
        layoutParams.leftMargin = 20 * screenWidth / 320;
        layoutParams.topMargin = 414 * screenHeight / 480;
        prevButton.setLayoutParams(layoutParams);
        prevButton.setTag(prevButtonTag);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previous(v);
            }
        });
        mainLayout.addView(prevButton);

        // Builds six pages in a fixed order: two kakuro pages at indices 0–1, then four sukrokuro
        // pages at 2–5. The defaults before the switch are always overwritten, since i only ranges
        // over 0–5.
        for(int i = 0; i < 6; i++) {
            int imageId = R.drawable.kkr_help_1;
            int descId = R.string.help_kkr_1;

            switch (i) {
                case 0:
                    imageId = R.drawable.kkr_help_1;
                    descId = R.string.help_kkr_1;
                    break;
                case 1:
                    imageId = R.drawable.kkr_help_2;
                    descId = R.string.help_kkr_2;
                    break;
                case 2:
                    imageId = R.drawable.skkr_help_1;
                    descId = R.string.help_skkr_1;
                    break;
                case 3:
                    imageId = R.drawable.skkr_help_2;
                    descId = R.string.help_skkr_2;
                    break;
                case 4:
                    imageId = R.drawable.skkr_help_3;
                    descId = R.string.help_skkr_3;
                    break;
                case 5:
                    imageId = R.drawable.skkr_help_4;
                    descId = R.string.help_skkr_4;
                    break;
            }

            Map<String, Integer> page = new HashMap<>();
            page.put("desc", descId);
            page.put("image", imageId);
            helpPages.add(page);
        }
        // After each remove the later pages shift down. For kNormal, removing index 2 four times
        // deletes the four sukrokuro pages and leaves the kakuro pair. For kSukrokuro, removing
        // index 0 twice leaves only the former pages 2–5.
        if(type == PackUtils.GameKind.kNormal) {
            for(int i = 0; i < 4; i++)
                helpPages.remove(2);
        }
        else if(type == PackUtils.GameKind.kSukrokuro) {
            for(int i = 0; i < 2; i++)
                helpPages.remove(0);
        }

        // Resets to the first page after trimming, since the list size has changed, and renders
        // it.
        currentIndex = 0;
        updatePage();
    }

}
