/*
 * Builds the main menu in code: a title, a version label, help and options buttons, and a list of
 * nine puzzle packs shown through PuzzlePackAdapter. packs and packItems are filled in the same
 * order, so one list position indexes both arrays; selection, pricing, purchase and progress
 * updates all depend on this. Solved counts are summed from per-level SharedPreferences entries. A
 * BillingClient connection loads prices and the owned in-app purchases, and writes a purchased
 * flag per paid pack to preferences. onResume refreshes the counts and, once billing is ready, the
 * purchases, so returning from a level or purchase screen updates the list.
 */
package com.dravador.kakuro_challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainMenuActivity extends Activity implements PurchasesUpdatedListener {
    private BillingClient billingClient;

    /**
     * Tag attached to the pack ListView.
     */
    final int listTag = 1000;

    /**
     * Pack order shown in the menu; index i here matches index i in packItems and finishedCounts.
     */
    PackUtils.PackType[] packs;
    ArrayList<PuzzlePack> packItems;
    /**
     * Filled by loadFinishedCounts with one entry per packs element, so applyFinishedCounts can
     * read it by pack index.
     */
    ArrayList<Integer> finishedCounts;
    PuzzlePackAdapter adapter;

    /**
     * index is a list position. Free packs stay open even after handlePurchases clears their
     * paid flag.
     */
    public void selectPack(int index) {
        Log.d("DEBUG", "select pack " + index);
        PuzzlePack pack = packItems.get(index);
        // A pack opens its level list if it is owned (free) or paid; otherwise it opens the
        // purchase screen. Both screens receive the PackType through the "chosenPack" extra.
        Intent intent = (pack.owned || pack.paid == true) ?
                new Intent(this, ChooseLevelActivity.class) :
                new Intent(this, BuyPackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("chosenPack", packs[index]);
        startActivity(intent);
    }

    /**
     * Only logs; the acknowledgement result is not otherwise checked.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = billingResult -> Log.d("DEBUG", "Purchase acknowledged");

    /**
     * Callback for querySkuDetailsAsync. Any non-OK code or a null list leaves prices unchanged.
     */
    private void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d("DEBUG", "error when getting sku details, " + billingResult.getDebugMessage());
            return;
        }

        if(skuDetailsList == null) return;

        // process returned skuDetailsList
        Iterator<SkuDetails> iterator = skuDetailsList.iterator();
        while(iterator.hasNext()) {
            SkuDetails skuDetails = iterator.next();
            String sku = skuDetails.getSku();

            // Compares each returned SKU with every pack's key and copies the localized price
            // string into each matching pack. The bound on both lengths keeps packs and packItems
            // indexing in range.
            for(int i = 0; i < packs.length && i < packItems.size(); i++) {
                PackUtils.PackType type = packs[i];

                if(sku.equals(PackUtils.getPackKey(type))) {
                    PuzzlePack pack = packItems.get(i);
                    pack.priceText = skuDetails.getPrice();
                }
            }
        }

        // Redraws the list so the new prices show.
        adapter.notifyDataSetChanged();
    }

    private void onHelpClick(View v) {
        openHelp();
    }

    private void onOptionsClick(View v) {
        openOptions();
    }

    private void onPackClick(AdapterView parent, View view, int pos, long id) {
        selectPack(pos);
    }

    /**
     * Must follow loadFinishedCounts, which supplies one count per element of packs.
     */
    private void applyFinishedCounts() {
        for (int i = 0; i < packs.length; i++) {
            PuzzlePack pack = packItems.get(i);
            pack.solvedCount = finishedCounts.get(i);
        }
        adapter.notifyDataSetChanged();
    }

    private void loadFinishedCounts() {
        // Cleared first so repeated calls from onResume don't append a second set of counts.
        finishedCounts.clear();

        SharedPreferences prefs = this.getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        for(PackUtils.PackType type : packs) {
            int finishedCount = 0;

            // A pack's solved count is the sum of its per-level stored values, each read as 0 when
            // absent. For a pack with 3 levels stored as 1, 0, 1, the count is 2.
            final int levelCount = PackUtils.getPackLevelCount(type);
            for(int i = 0; i < levelCount; i++) {
                finishedCount += prefs.getInt(PackUtils.getPackId(type) + "_" + i + "KEY_GAME_FINISHED_SUFFIX", 0);
            }

            finishedCounts.add(finishedCount);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.d("DEBUG", "onPurchasesUpdated...");

        // Cancelled or failed purchase flows, and OK results with no list, change nothing.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            handlePurchases(list);
        }
    }

    /**
     * Called from onBillingSetupFinished even when setup was not OK.
     */
    public void queryProducts() {
        List<String> skuList = new ArrayList<> ();
        // Iterates every PackType, not just the ones in packs. Types whose key is empty are
        // skipped so only real product IDs are queried.
        PackUtils.PackType[] types = PackUtils.PackType.values();
        for(PackUtils.PackType type : types) {
            String key = PackUtils.getPackKey(type);
            if(!key.isEmpty()) {
                skuList.add(key);
            }
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP);
        // Prices come back asynchronously through onSkuDetailsResponse.
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, list) -> onSkuDetailsResponse(billingResult, list));

        // Reads the locally cached purchases synchronously, so ownership is refreshed straight
        // away while prices are still loading.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        handlePurchases(purchases);
    }

    /**
     * Rebuilds ownership from scratch on every call: stored flags and paid states are cleared
     * first, then set again only for purchases in the PURCHASED state, so a purchase missing from
     * the list leaves its pack unpaid.
     */
    public void handlePurchases(List<Purchase> purchases) {
        if(purchases == null) return;

        SharedPreferences prefs = this.getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // reset stored purchase flags of paid packs
        for(PackUtils.PackType type : PackUtils.PackType.values()) {
            if(!PackUtils.isFreePack(type)) {
                // Only paid packs have a stored flag; free packs are never written here.
                editor.putInt("KEY_HAS_PURCHASED_PREFIX" + PackUtils.getPackId(type), 0);
            }
        }

        // reset
        {
            Iterator<PuzzlePack> iters = packItems.iterator();
            while(iters.hasNext()) {
                PuzzlePack pack = iters.next();
                // Clears paid on every item, including free ones; free packs stay open through
                // their owned flag.
                pack.paid = false;
            }
        }

        for(int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);

            // determine purchase type and use
            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Log.d("DEBUG", "purchased sku = "
                        + purchase.getSkus().toString()
                        + ", acknowledged = "
                        + purchase.isAcknowledged());

                // acknowledge the purchase
                if(!purchase.isAcknowledged()) {
                    // Unacknowledged purchases are acknowledged here through acknowledgeListener.
                    AcknowledgePurchaseParams acknowledgeParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
                }

                // A purchase can list several SKUs; every pack whose key appears in it is marked
                // paid and gets a stored flag of 1. For example, a purchase containing kPackKkr2's
                // key sets packItems[3].paid and that pack's flag.
                for(int j = 0; j < packs.length && j < packItems.size(); j++) {
                    PackUtils.PackType type = packs[j];

                    PuzzlePack pack = null;
                    boolean processed = false;

                    if(purchase.getSkus().contains(PackUtils.getPackKey(type))) {
                        pack = packItems.get(j);
                        pack.paid = true;
                        processed = true;
                    }

                    if(processed) {
                        pack.paid = true;
                        editor.putInt("KEY_HAS_PURCHASED_PREFIX" + PackUtils.getPackId(type), 1);
                    }
                }
            }
        }

        // apply writes asynchronously, after all the resets and sets have been collected in one
        // editor.
        editor.apply();

        adapter.notifyDataSetChanged();
    }

    public void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void openOptions() {
        Intent intent = new Intent(this, OptionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        SharedPreferences prefs = this.getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Runs once per install, keyed on FIRST_LAUNCH_KEY_2. It writes defaults for all
        // OptionsActivity.optionCount options: option 0 gets 0 and every other option gets 1.
        boolean firstLaunch = prefs.getInt("FIRST_LAUNCH_KEY_2", 0) == 0;
        if(firstLaunch) {
            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt("FIRST_LAUNCH_KEY_2", 1);

            for(int i = 0; i < OptionsActivity.optionCount; i++) {
                int defaultValue = i == 0 ? 0 : 1;
                editor.putInt("OPTION_KEY_PREFIX" + i, defaultValue);
            }

            editor.apply();
        }

        // Must exist before loadFinishedCounts runs later in this method.
        finishedCounts = new ArrayList<>();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });


        // Layout is scaled from a 320x480 reference screen, as in the other screens.
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        RelativeLayout mainLayout = findViewById(R.id.mainLayout);
        Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");

        TextView titleTextView = new TextView(this);
        titleTextView.setText(R.string.app_name);
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(200 * screenWidth / 320, 25 * screenHeight / 480);
        layoutParams.leftMargin = 10 * screenWidth /320;
        layoutParams.topMargin = 10 * screenHeight / 480;
        titleTextView.setLayoutParams(layoutParams);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTypeface(tfBold);
        titleTextView.setTextColor(Color.BLACK);
        // On a 960 px tall screen this gives 45*2/42*14 = 30 px.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45f * screenHeight /480f /42f * 14f);
        titleTextView.setShadowLayer(0.01f, 2, 2, Color.LTGRAY);
        mainLayout.addView(titleTextView);

        TextView versionTextView = new TextView(this);
        layoutParams = new RelativeLayout.LayoutParams(65 * screenWidth / 320, 10 * screenHeight / 480);
        layoutParams.leftMargin = 135 * screenWidth /320;
        layoutParams.topMargin = 40 * screenHeight / 480;
        versionTextView.setLayoutParams(layoutParams);
        versionTextView.setGravity(Gravity.RIGHT);
        versionTextView.setTextColor(Color.BLACK);
        versionTextView.setText("");
        versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10f * screenHeight /480f /42f * 30f);
        // On NameNotFoundException the label keeps the empty text set above.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            versionTextView.setText("ver " + versionName);
        }
        catch(PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        mainLayout.addView(versionTextView);

        // btnSize uses the smaller scaled axis so the buttons stay square.
        int btnSize = Math.min(40 * screenWidth / 320, 40 * screenHeight / 480);

        Button helpButton = new Button(this);
        layoutParams = new RelativeLayout.LayoutParams(btnSize, btnSize);
        // Right-aligns the help button with a small margin. The options button is placed one
        // button width further left with twice the margin, so the two sit side by side.
        layoutParams.leftMargin = screenWidth - btnSize - 10 * screenWidth /480;
        layoutParams.topMargin = 10 * screenHeight / 480;
        helpButton.setLayoutParams(layoutParams);
        helpButton.setTypeface(tfBold);
        helpButton.setTextColor(Color.BLACK);
        helpButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[] {
                ResourcesCompat.getDrawable(getResources(), R.drawable.btn_help_norm, null)
        }));
        helpButton.setOnClickListener(v -> onHelpClick(v));
        mainLayout.addView(helpButton);

        Button optionsButton = new Button(this);
        layoutParams = new RelativeLayout.LayoutParams(btnSize, btnSize);
        layoutParams.leftMargin = screenWidth - btnSize * 2 - 20 * screenWidth/ 480;
        layoutParams.topMargin = 10 * screenHeight / 480;
        optionsButton.setLayoutParams(layoutParams);
        optionsButton.setTypeface(tfBold);
        optionsButton.setTextColor(Color.BLACK);
        optionsButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[] {
                ResourcesCompat.getDrawable(getResources(), R.drawable.btn_options, null)
        }));
        optionsButton.setOnClickListener(v -> onOptionsClick(v));
        mainLayout.addView(optionsButton);

        packItems = new ArrayList<>();

        // This order defines list positions: the two free packs come first, then the three kakuro
        // and four sukrokuro packs.
        packs = new PackUtils.PackType[] {
                PackUtils.PackType.kPackKkrFree,
                PackUtils.PackType.kPackSkkrFree,
                PackUtils.PackType.kPackKkr1,
                PackUtils.PackType.kPackKkr2,
                PackUtils.PackType.kPackKkr3,
                PackUtils.PackType.kPackSkkr1,
                PackUtils.PackType.kPackSkkr2,
                PackUtils.PackType.kPackSkkr3,
                PackUtils.PackType.kPackSkkr4
        };

        for(PackUtils.PackType type : packs) {
            PuzzlePack pack = new PuzzlePack();
            pack.title = PackUtils.getPackName(type, this);
            pack.imageRes = PackUtils.getPackIconRes(type);
            pack.solvedCount = 0;
            pack.puzzleCount = PackUtils.getPackLevelCount(type);
            // Free packs start both owned and paid. Paid packs start locked until handlePurchases
            // finds a purchase for them.
            pack.owned = PackUtils.isFreePack(type);
            pack.paid = PackUtils.isFreePack(type);

            packItems.add(pack);
        }

        int listTop = 60 * screenHeight / 480;

        adapter = new PuzzlePackAdapter(this, packItems, getResources());

        ListView packList = new ListView(this);
        packList.setAdapter(adapter);
        packList.setTag(listTag);

        // Fills the rest of the screen below the header strip that ends at listTop.
        layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight - listTop);
        layoutParams.topMargin = listTop;
        layoutParams.leftMargin = 0;
        packList.setLayoutParams(layoutParams);
        packList.setOnItemClickListener(
                (parent, view, pos, id) -> onPackClick(parent, view, pos, id));

        mainLayout.addView(packList);

        loadFinishedCounts();
        applyFinishedCounts();

        // billing
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Connects asynchronously. Prices and purchases are loaded only after setup finishes, so
        // the list first shows stored progress with paid packs locked.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.d("DEBUG", "billing setup result is OK");
                } else {
                    Log.d("DEBUG", "billing setup result is NOT OK");
                }

                queryProducts();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the billing connection opened in onCreate.
        billingClient.endConnection();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads progress each time the menu returns to the foreground. Purchases are re-read
        // only once billing is ready; before that, queryProducts covers them after setup.
        loadFinishedCounts();
        if(billingClient.isReady()) {
            handlePurchases(billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
        }
        applyFinishedCounts();
    }
}
