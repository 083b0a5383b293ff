/*
 * Lists every level of the chosen pack and opens the game for a tapped level. Each row has a
 * title, a difficulty or grid-size subtitle, a colored badge, a best time and a play state.
 * onCreate reads the pack, checks whether any non-free pack was bought, and builds the header,
 * icon, back button and a list bound to levelItems through LevelAdapter. onResume rebuilds the
 * items from shared preferences every time, so progress saved by the game shows on return. It then
 * checks two stored counters to decide whether to load and show an interstitial ad.
 */
package com.dravador.kakuro_challenge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;

public class ChooseLevelActivity extends Activity {
	
	final int listViewTag = 1000;
	
	PackUtils.PackType pack;
	/**
	 * loadLevels clears and refills this same list object instead of replacing it, then notifies
	 * levelAdapter, which was given this list in onCreate.
	 */
	ArrayList<PuzzlePack> levelItems;	
    LevelAdapter levelAdapter;
	/**
	 * Maps badge index 0 to 4 to fixed colors, for example 0 to rgb(0, 128, 0); any other index,
	 * negatives included, gives black.
	 */
	private int getLevelColor(int sizeIndex){
		int color = Color.BLACK;
		switch(sizeIndex) {
			case 0 : {
				color = Color.rgb(0, 128, 0);				
				break;
			}
			case 1 : {
				color = Color.rgb(27, 85, 129);			
				break;
			}
			case 2 : {
				color = Color.rgb(127, 91, 52);				
			 	break;
			}
			case 3 : {
				color = Color.rgb(232, 140, 135);	
			 	break;
			}
			case 4 : {
				color = Color.rgb(170, 93, 66);	
			 	break;
			}
			default : {
				color = Color.BLACK;			
			}		
		}
		
		return color;
	}
	
	/**
	 * Builds one item per level in level order, so a list position equals the level id that
	 * openLevel passes to the game. Normal packs take subtitle and color from each level's
	 * difficulty; other kinds take them from the puzzle size.
	 */
	private void loadLevels() { 
		levelItems.clear();
		
		//read progress from preferences
		SharedPreferences sharedPreferences = getSharedPreferences(
				"PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		
		PackUtils.GameKind gameKind = PackUtils.getGameKind(pack);
		int numLevels = PackUtils.getPackLevelCount(pack);
			
		for(int levelId = 0; levelId < numLevels; levelId++) {
			PuzzlePack pi = new PuzzlePack();
			pi.order = levelId;
			pi.title = PackUtils.getGameTitle(gameKind, this) + " " + (levelId + 1);
			
			int difficulty;
			if(gameKind == PackUtils.GameKind.kNormal) { 
				//text extraction:
				difficulty = PackUtils.getLevelDifficulty(pack, levelId);
				pi.subtitle = PackUtils.getDifficultyName(difficulty, this);
				
				//color
				pi.badgeColor = getLevelColor(difficulty);	
			}
			else {
				int puzzleSize = PackUtils.getPuzzleSize(pack,levelId);
				// The subtitle shows one less than puzzleSize on each side, and the badge index is
				// puzzleSize minus 11. A size of 12 shows as 11 x 11 with color index 1, rgb(27,
				// 85, 129); sizes below 11 or above 15 get black.
				pi.subtitle = (puzzleSize - 1) + " x " + (puzzleSize - 1);
				
				//color
				pi.badgeColor = getLevelColor(puzzleSize - 11);
			}
			
			String packId = PackUtils.getPackId(pack);
			// Progress keys are the pack id, an underscore, the level id and a suffix; for level 3
			// of pack id X the best time is read from X_3KEY_GAME_BEST_TIME_SUFFIX.
			String preferenceKeyPrefix = packId + "_" +levelId;
			int bestTime = sharedPreferences.getInt(preferenceKeyPrefix + "KEY_GAME_BEST_TIME_SUFFIX", 0);
			int levelFinished = sharedPreferences.getInt(preferenceKeyPrefix + "KEY_GAME_FINISHED_SUFFIX", 0);
			int levelPlaying = sharedPreferences.getInt(preferenceKeyPrefix + "KEY_GAME_PLAYING_SUFFIX", 0);
			
			// A missing best time reads as 0. In the state chosen below, finished (2) takes
			// precedence over playing (1), and a level with neither flag at 1 gets 0.
			pi.bestTime = bestTime;
			
			//which state?			
			if(levelFinished==1)
				pi.state = 2;
			else if(levelPlaying==1)
				pi.state = 1;
			else
				pi.state = 0;
			
			levelItems.add(pi);
		}
		
		// Without this notification the list would keep showing the rows from before the refill.
		levelAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_level);
		
		pack = (PackUtils.PackType) getIntent().getSerializableExtra("chosenPack");
		
		SharedPreferences pref = getSharedPreferences(
				"PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

		// Any non-free pack whose purchase flag is 1 sets hasPurchasedAny, which turns ads off in
		// onResume. It is computed only here, so it reflects purchases as of this activity's
		// creation.
		hasPurchasedAny = false;
		for(PackUtils.PackType p : PackUtils.PackType.values()) {
			if(PackUtils.isFreePack(p))
				continue;
			
			String keyPurchase = "KEY_HAS_PURCHASED_PREFIX" + PackUtils.getPackId(p);
			int hasPurchased = pref.getInt(keyPurchase, 0);
			if(hasPurchased==1)
				hasPurchasedAny = true;						
		}
		
		
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		RelativeLayout layout = findViewById(R.id.mainLayout);		
		Typeface liteTypeface = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");

		TextView headerTV = new TextView(this);			
		headerTV.setText(PackUtils.getPackName(pack, this));	
		
		// The header spans 220/320 of the width starting at 50/320, which keeps it clear of the
		// back button on the left (7 to 44) and the icon on the right (276 to 313).
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(220 * width / 320, 25 * height / 480);
		lp.leftMargin = 50 * width / 320; 
		lp.topMargin = 10 * height / 480;
		headerTV.setLayoutParams(lp);	
		headerTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);	
		headerTV.setTypeface(liteTypeface);
		headerTV.setTextColor(Color.BLACK);
		// Same base text unit as the purchase screen: 45/42 pixels per 480th of screen height.
		float basicTextSize = 45f * height / 480 / 42;
		headerTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * basicTextSize);
		headerTV.setShadowLayer(0.01f, 2.0f, 2.0f, Color.LTGRAY);
		layout.addView(headerTV);

		ImageView iconIV = new ImageView(this);
		lp = new RelativeLayout.LayoutParams(37 * width / 320, 37 * height / 480);
		lp.leftMargin = 276 * width / 320;
		lp.topMargin = 8 * height / 480;	
		iconIV.setLayoutParams(lp);
		int iconRes = PackUtils.getPackIconRes(pack);
		iconIV.setImageResource(iconRes);
		layout.addView(iconIV);
		
		Button backButton = new Button(this);	
		lp = new RelativeLayout.LayoutParams(37 * width / 320, 37 * height / 480);
		lp.leftMargin = 7 * width / 320 ;
		lp.topMargin = 8 * height / 480;	
		backButton.setLayoutParams(lp);			
		Drawable[] layersb = new Drawable[1];
		layersb[0] = getResources().getDrawable(R.drawable.btn_back);
		Drawable backDrawable = new PressTintDrawable(layersb);
		backButton.setBackgroundDrawable(backDrawable);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {	
				closeWithoutAnimation();
			}
		});
		layout.addView(backButton);

		levelItems = new ArrayList<PuzzlePack>();

		// The list starts 60/480 of the height down and fills the rest; on a 1920 pixel tall
		// screen that is a margin of 240 and a list 1680 tall.
		int topMargin = 60 * height / 480;
		
		levelAdapter = new LevelAdapter(this, levelItems, getResources());
		ListView lv = new ListView(this);
		lv.setAdapter(levelAdapter);
		lv.setTag(listViewTag);		
		lv.setDivider(null);
		lv.setDividerHeight(0);	
		
		RelativeLayout.LayoutParams lpl = 
				new RelativeLayout.LayoutParams(width, height - topMargin);
		lpl.topMargin = topMargin;
		lpl.leftMargin = 0;		
		lv.setLayoutParams(lpl);


		// The position goes straight through as the level id, which depends on loadLevels adding
		// items in level order.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {					
				//open level	
				openLevel(position);							
			}
		}); 

		layout.addView(lv);		
	} 
	
	
	public void closeWithoutAnimation()
	{
		super.finish();
	    overridePendingTransition(0, 0);
	}
	
	/**
	 * This activity stays underneath the game, and its onResume refreshes the rows when the player
	 * comes back.
	 */
	public void openLevel(int levelId) {	
        Intent intent = new Intent(this, MainGameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("chosenPack", pack);
        intent.putExtra("levelId", levelId);
        startActivity(intent);
	}
	
	/**
	 * Holds a loaded ad until it is shown; it is cleared once shown or when loading fails, so
	 * showInterstitialAd logs instead of showing the same ad twice.
	 */
	private InterstitialAd interstitialAd;
	boolean hasPurchasedAny;
	public void showInterstitialAd() {
		if (interstitialAd != null) {
			interstitialAd.show(this);			
		}
		else{
			Log.d("DEBUG", "cannot show ads in ChooseLevelActivity");
		}
	}

	/**
	 * Refreshes the levels, then reads two counters. With no purchase, an ad is loaded once the
	 * first counter reaches 2 or the second reaches 60 * 5 = 300. For example, 1 and 299 give no
	 * ad, while 2 and 0 do. Both counters are reset to 0 as soon as the load is requested, not
	 * when the ad shows. With a purchase, they are simply reset.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		loadLevels();

		SharedPreferences sharedPreferences = getSharedPreferences(
				"PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		int adCounter = sharedPreferences.getInt("KEY_KEY_AD_COUNTER", 0);
		int adTimeCounter = sharedPreferences.getInt("KEY_AD_TIME_COUNTER", 0);
		Log.d("DEBUG", "adCounter = " + adCounter + ", " + hasPurchasedAny);
		Log.d("DEBUG", "adTimeCounter = " + adTimeCounter);
		if(!hasPurchasedAny && (adCounter >= 2 || adTimeCounter >= 60 * 5)) {
			AdRequest adRequest = new AdRequest.Builder().build();

			InterstitialAd.load(this, getString(R.string.admob_interstitial_ad_unit_id), adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd adAdmob) {
							interstitialAd = adAdmob;
							Log.i("DEBUG", "onAdLoaded");
							interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdDismissedFullScreenContent() {
									// Called when ad is dismissed.
									Log.d("DEBUG", "The ad was dismissed.");
								}

								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									// Called when ad fails to show.
									Log.d("DEBUG", "The ad failed to show.");
								}

								@Override
								public void onAdShowedFullScreenContent() {
									// Called when ad is shown.
									// Make sure to set your reference to null so you don't
									// show it a second time.
									interstitialAd = null;
									Log.d("DEBUG", "The ad was shown.");
								}
							});

							// The ad is shown straight from the load callback, as soon as it is
							// ready.
							showInterstitialAd();
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							// Handle the error
							Log.i("DEBUG", "onAdFailedToLoad: " + loadAdError.getMessage());
							interstitialAd = null;
						}
					});

			//write
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("KEY_KEY_AD_COUNTER", 0);
			editor.putInt("KEY_AD_TIME_COUNTER", 0);

			editor.apply();
		}
		else {
			if(hasPurchasedAny) {
				//write
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("KEY_KEY_AD_COUNTER", 0);
				editor.putInt("KEY_AD_TIME_COUNTER", 0);

				editor.apply();
			}
		}
		
		
		
	}

	
}
