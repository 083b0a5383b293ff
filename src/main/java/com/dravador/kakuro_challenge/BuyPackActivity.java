/*
 * Shows one puzzle pack's name, description and icon with a buy button and a back button, and runs
 * the in-app purchase of that pack through the billing client. onCreate reads the pack from the
 * launching intent and checks a per-pack flag in shared preferences. If the flag is set, the
 * button shows the paid label and no billing connection is made. Otherwise the client connects,
 * querySkuDetails asks for the pack's product, and onSkuDetails stores it and puts its price on
 * the button. A click starts the billing flow; onPurchasesUpdated acknowledges a completed
 * purchase, and markPurchased saves the flag and moves on to the level list.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class BuyPackActivity extends Activity implements PurchasesUpdatedListener {
	
	/**
	 * Tag put on the buy button so onSkuDetails can find it again with findViewWithTag; the first
	 * view in the layout carrying this tag gets the price text.
	 */
	final int buyButtonTag = 3006;
	/**
	 * Built only when the pack is not yet purchased and stays null otherwise, which is why
	 * onDestroy checks it before ending the connection.
	 */
	private BillingClient billingClient;
	/**
	 * Product details for this pack, set by onSkuDetails; while null, a buy click launches
	 * nothing.
	 */
	private SkuDetails skuDetails;
	PackUtils.PackType pack;
	/**
	 * Mirrors the per-pack preference flag; read in onCreate and set by markPurchased.
	 */
	boolean purchased;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_pack);			
		
		// Sizes and positions below scale a 320 by 480 design grid to the real screen, with
		// integer division: v across becomes v * width / 320 and v down becomes v * height / 480.
		// On a 1080 by 1920 screen the header's top margin 15 * 1920 / 480 is 60 pixels.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
			
	    RelativeLayout layout = findViewById(R.id.mainLayout);  	

	    Typeface liteTypeface = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");
			
		// The pack comes in as the serializable extra chosenPack, the same key
		// goToLevelsIfPurchased uses to pass it on.
		pack = (PackUtils.PackType) getIntent().getSerializableExtra("chosenPack");
		
		// The flag key is the prefix followed by the pack id; any stored value other than 1,
		// including the default 0 when the key is absent, counts as not purchased.
		String key = "KEY_HAS_PURCHASED_PREFIX" + PackUtils.getPackId(pack);
		purchased = (getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).getInt(key, 0) == 1);
		
		TextView headerTV = new TextView(this);			
		headerTV.setText(PackUtils.getPackName(pack, this));		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, 30 * height / 480);
		lp.leftMargin = 0; 
		lp.topMargin = 15 * height / 480;
		headerTV.setLayoutParams(lp);	
		headerTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		headerTV.setTypeface(liteTypeface);
		headerTV.setTextColor(Color.BLACK);
		// Base text unit in pixels, computed in float. On a 1920 pixel tall screen it is 45 * 1920
		// / 480 / 42, about 4.29, so the 14-unit header text is about 60 pixels.
		float basicTextSize = 45f * height / 480 / 42;
		headerTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * basicTextSize);
		layout.addView(headerTV);
		
		TextView detailsTV = new TextView(this);			
		detailsTV.setText(R.string.details);		
		lp = new RelativeLayout.LayoutParams(80 * width / 320, 30 * height / 480);
		int leftMargin = 20 * width / 320;
		lp.leftMargin = leftMargin; 
		lp.topMargin = 70 * height / 480;
		detailsTV.setLayoutParams(lp);	
		detailsTV.setGravity(Gravity.START);					
		detailsTV.setTypeface(null, Typeface.BOLD);
		detailsTV.setTextColor(Color.BLACK);		
		detailsTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * basicTextSize);
		layout.addView(detailsTV);
		
		TextView descriptionTV = new TextView(this);			
		descriptionTV.setText(PackUtils.getPackDescription(pack, this));		
		lp = new RelativeLayout.LayoutParams(280 * width / 320, 250 * height / 480);
		lp.leftMargin = leftMargin; 
		lp.topMargin = 160 * height / 480;
		descriptionTV.setLayoutParams(lp);	
		descriptionTV.setGravity(Gravity.START);			
		descriptionTV.setTextColor(Color.BLACK);
		descriptionTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, 11 * basicTextSize);
		layout.addView(descriptionTV);
		
		Button buyButton = new Button(this);	
		lp = new RelativeLayout.LayoutParams(100 * width / 320, 30 * height / 480);
		lp.leftMargin = 200 * width / 320;
		lp.topMargin = 68 * height / 480;	
		buyButton.setLayoutParams(lp);
		buyButton.setText(R.string.buy);		
		buyButton.setIncludeFontPadding(false);
		// The buy label takes its size from a dimension resource, not from basicTextSize.
		buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_level_icon));
		buyButton.setTag(buyButtonTag);

		Drawable[] layers = new Drawable[1];
		layers[0] = ResourcesCompat.getDrawable(getResources(), R.drawable.level_bgn_1, null);
		Drawable buyPackButtonDrawable = new PressTintDrawable(layers);
		buyButton.setBackgroundDrawable(buyPackButtonDrawable);
		buyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBuyClicked(view);
			}
		});
		layout.addView(buyButton);

		Button backButton = new Button(this);	
		lp = new RelativeLayout.LayoutParams(37 * width / 320, 37 * height / 480);
		lp.leftMargin = 7 * width / 320 ;
		lp.topMargin = 8 * height / 480;	
		backButton.setLayoutParams(lp);
		Drawable[] layersb = new Drawable[1];
		layersb[0] = ResourcesCompat.getDrawable(getResources(), R.drawable.btn_back, null);
		Drawable backDrawable = new PressTintDrawable(layersb);
		backButton.setBackgroundDrawable(backDrawable);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackClicked(view);
			}
		});
		layout.addView(backButton);

		ImageView iconIV = new ImageView(this);
		lp = new RelativeLayout.LayoutParams(37 * width / 320, 37 * height / 480);
		lp.leftMargin = 276 * width / 320;
		lp.topMargin = 8 * height / 480;	
		iconIV.setLayoutParams(lp);
		int iconRes = PackUtils.getPackIconRes(pack);
		iconIV.setImageResource(iconRes);
		iconIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(iconIV);		

		// An already-bought pack skips billing entirely, so billingClient and skuDetails stay null
		// here.
		if (purchased){
			//not available for purchase
			buyButton.setText(R.string.paid);
		}
		else{
			// setListener(this) routes every purchase result to onPurchasesUpdated.
			billingClient = BillingClient.newBuilder(this)
				.enablePendingPurchases()
				.setListener(this)
				.build();

			// The connection is asynchronous; the product query starts from the setup callback, so
			// the price can only appear after setup finishes.
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					// response code 0 means OK
					if (billingResult.getResponseCode() == 0) {
						Log.d("DEBUG", "billing setup result is OK");
					}
					else {
						Log.d("DEBUG", "billing setup result is NOT OK");
						// showError raises the dialog only for a non-empty debug message.
						showError(billingResult.getDebugMessage());
					}

					// The product query is issued after either setup result.
					querySkuDetails();
				}
				@Override
				public void onBillingServiceDisconnected() {

				}
			});
		}
	}

	
	/**
	 * Accepts only an OK response with at least one entry. Only one product id was queried, so it
	 * takes the first entry as this pack's product and puts its localized price on the buy button.
	 * On any earlier return, skuDetails stays null and the button keeps its original label.
	 */
	private void onSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
		if (billingResult.getResponseCode() != 0) {
			Log.d("DEBUG", "error when getting sku details, " + billingResult.getDebugMessage());
			return;
		}
		if (skuDetailsList == null)
			return;
		if (skuDetailsList.size() < 1)
			return;

		skuDetails = skuDetailsList.get(0);
		// The fallback label is used only when the first list entry is null.
		String title = "Buy";
		if (skuDetails != null)
			title = skuDetails.getPrice();
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		Button buyButton = (Button) layout.findViewWithTag(buyButtonTag);		
		buyButton.setText(title);
	}


	// Logs once a purchase acknowledgement has completed.
	AcknowledgePurchaseResponseListener acknowledgeListener =
			billingResult -> Log.d("DEBUG", "Purchase acknowledged");

	
	private void onBuyClicked(View view) {	
		startPurchase();
	}

	private void onBackClicked(View view) {
		closeWithoutAnimation();
	}

	
	/**
	 * Ends the billing connection only when onCreate started one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("DEBUG", "buyPackActivity on destroy");
		if (billingClient != null) {
			billingClient.endConnection();
		}

	}



	// Called by the billing client when purchases are updated.
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// A list is processed only with an OK code; code 1 is a cancel and only logs, and every
		// other code goes to showError.
		if (billingResult.getResponseCode() == 0
				&& purchases != null) {
			for (Purchase purchase : purchases) {
				// purchase state 1 means purchased
				if (purchase.getPurchaseState() == 1) {
					String packKey = PackUtils.getPackKey(pack);
					// Only purchases whose product ids include this pack's key count, so updates
					// for other products are passed over.
					if (purchase.getSkus().contains(packKey)) {
						// An unacknowledged purchase is acknowledged with its token. The outcome
						// reaches only acknowledgeListener, and markPurchased runs at once without
						// waiting for it.
						if (!purchase.isAcknowledged()) {
							AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
									.build();
							billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
						}
						// markPurchased also opens the level list and finishes this activity.
						markPurchased();
					}
				}
			}
		} else if (billingResult.getResponseCode() == 1) {
			// Handle an error caused by a user cancelling the purchase flow.
			Log.d("DEBUG", "user canceled, msg = " + billingResult.getDebugMessage());

		} else {
			Log.d("DEBUG", "error purchasing = " + billingResult.getDebugMessage());
			showError(billingResult.getDebugMessage());

		}
	}

	/**
	 * The single OK button has no listener, so pressing it only dismisses the dialog.
	 */
	void showAlert(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton("OK", null);
		// create alert dialog
		Log.d("SS", "Showing alert dialog: " + message);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * overridePendingTransition(0, 0) right after finish turns off the exit animation.
	 */
	public void closeWithoutAnimation()
	{
		super.finish();
	    overridePendingTransition(0, 0);
	}

	
	/**
	 * Nothing is launched while skuDetails is still null, for example on a click before the price
	 * query has returned. An exception from launching the flow is shown as a long toast with its
	 * message. The flow's result arrives later in onPurchasesUpdated.
	 */
	public void startPurchase()
	{	
		// When purchased is true, billingClient was never built, so this early return also keeps
		// it from being used.
		if(purchased) {
			Toast.makeText(BuyPackActivity.this, "You have purchased already!!", Toast.LENGTH_LONG).show();			
			return;
		}

		try {
			if (skuDetails != null) {
				BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
						.setSkuDetails(skuDetails)
						.build();
				billingClient.launchBillingFlow(this, billingFlowParams);
			}
		}catch (Exception e){
			Toast.makeText(BuyPackActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Every message is logged, but only a non-empty one is shown to the user.
	 */
	void showError(String responseMessage)
	{
		Log.e("SS", "**** Error: " + responseMessage);		
										
		if(!responseMessage.equals(""))
			showAlert("Error: " + responseMessage);
					
	}
	
	/**
	 * Asks for one in-app product, the pack's key, and hands the answer to onSkuDetails.
	 * billingClient must already exist, which onCreate ensures only for unpurchased packs.
	 */
	public void querySkuDetails() {

		String packKey = PackUtils.getPackKey(pack);

		List<String> skuList = new ArrayList<> ();
		skuList.add(packKey);

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		// inapp is the billing library's type string for one-time products.
		params.setSkusList(skuList).setType("inapp");

		billingClient.querySkuDetailsAsync(params.build(),
				(billingResult, skuDetailsList) -> onSkuDetails(billingResult, skuDetailsList));
	}


	/**
	 * Writes 1 under the same key onCreate reads, then updates the in-memory flag. apply writes to
	 * disk in the background, but the shared preferences in memory change at once, so the next
	 * screen reading them sees the purchase.
	 */
	public void markPurchased()
	{
		//Mark as purchased in preference!
		SharedPreferences sharedPreferences = getSharedPreferences(
				"PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = sharedPreferences.edit();

		String key = "KEY_HAS_PURCHASED_PREFIX" + PackUtils.getPackId(pack);
		editor.putInt(key, 1);
		editor.apply();

		purchased = true;
		
		goToLevelsIfPurchased();
	}
	
	/**
	 * Opens ChooseLevelActivity for the same pack with animations off and finishes this activity,
	 * so going back from the levels skips the purchase screen. Does nothing while purchased is
	 * false.
	 */
	public void goToLevelsIfPurchased() {
		if(purchased) {
			Intent intent = new Intent(this, ChooseLevelActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("chosenPack", pack);
			startActivity(intent);	
			overridePendingTransition(0, 0);
			finish();
		}		
	}
}
