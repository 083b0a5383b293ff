/*
 * Tests the pack menu: the list rows, navigation to the level and buy screens, the default options
 * written on first start, and the billing callbacks. Billing is exercised without a store
 * connection, by passing hand-built BillingResult, SkuDetails and Purchase objects to the
 * activity's callbacks; the private onSkuDetailsResponse is reached through reflection. The prefs
 * and rowText helpers are shared with the other test classes.
 */
package com.dravador.kakuro_challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    /**
     * Response code 0 is the billing library's OK code.
     */
    static final BillingResult OK = BillingResult.newBuilder().setResponseCode(0).build();

    /**
     * The activities and the tests in this package use this preferences file to seed and check
     * saved state.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
    }

    /**
     * Builds the purchase from JSON with purchaseState 0, acknowledged false and a token derived
     * from the sku.
     */
    static Purchase purchase(String sku) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"token-" + sku
                + "\",\"acknowledged\":false}", "signature");
    }

    static String rowText(View row, int tag) {
        return ((TextView) row.findViewWithTag(tag)).getText().toString();
    }

    private MainMenuActivity start() {
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    private View row(MainMenuActivity activity, int index) {
        return activity.adapter.getView(index, null, null);
    }

    @Test
    public void listsTheNinePacksWithCountsPricesAndVersion() {
        // Marks level 3 of the free Kakuro pack as finished.
        prefs().edit().putInt("kkr_free_3KEY_GAME_FINISHED_SUFFIX", 1).apply();
        MainMenuActivity activity = start();

        ListView list = activity.findViewById(R.id.mainLayout).findViewWithTag(activity.listTag);
        assertEquals(9, list.getAdapter().getCount());
        String[] names = {"pack_kkr_free", "pack_skkr_free", "pack_kkr_1", "pack_kkr_2", "pack_kkr_3",
                "pack_skkr_1", "pack_skkr_2", "pack_skkr_3", "pack_skkr_4"};
        int[] counts = {20, 15, 50, 50, 50, 25, 25, 25, 25};
        for (int i = 0; i < 9; i++) {
            int id = activity.getResources().getIdentifier(names[i], "string", activity.getPackageName());
            assertEquals(activity.getString(id), rowText(row(activity, i), 100));
            // Only the first row, the free Kakuro pack, counts the finished level.
            assertEquals(counts[i] + " puzzles, " + (i == 0 ? 1 : 0) + " solved", rowText(row(activity, i), 103));
            // The two free packs show no price, and the others show Buy until prices arrive.
            assertEquals(i < 2 ? "" : "Buy", rowText(row(activity, i), 106));
        }
        // Searches the text of every view in the layout tree.
        assertTrue(texts(activity.findViewById(R.id.mainLayout)).contains("ver 1.0"));
    }

    @Test
    public void freePackOpensLevelsAndUnboughtPackOpensBuyScreen() {
        MainMenuActivity activity = start();
        // Index 1 is a free pack, so it opens the level list; index 4 has not been bought, so it
        // opens the buy screen.
        activity.selectPack(1);
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseLevelActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PackUtils.PackType.kPackSkkrFree, intent.getSerializableExtra("chosenPack"));
        activity.selectPack(4);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyPackActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PackUtils.PackType.kPackKkr3, intent.getSerializableExtra("chosenPack"));
    }

    @Test
    public void helpAndOptionsButtonsOpenTheirScreens() {
        MainMenuActivity activity = start();
        RelativeLayout layout = activity.findViewById(R.id.mainLayout);
        // the help button is added before the options button, both right after the two texts
        ((Button) layout.getChildAt(2)).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((Button) layout.getChildAt(3)).performClick();
        assertEquals(OptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchSeedsTheOptions() {
        start();
        // The first start writes the defaults 0, 1 and 1 for the three options.
        assertEquals(0, prefs().getInt("OPTION_KEY_PREFIX0", -1));
        assertEquals(1, prefs().getInt("OPTION_KEY_PREFIX1", -1));
        assertEquals(1, prefs().getInt("OPTION_KEY_PREFIX2", -1));
    }

    @Test
    public void billingPricesAndPurchasesMarkPacks() throws Exception {
        MainMenuActivity activity = start();
        Method onSku = MainMenuActivity.class.getDeclaredMethod("onSkuDetailsResponse", BillingResult.class, List.class);
        onSku.setAccessible(true);
        // The price for kkr_median_1 appears on row 3.
        onSku.invoke(activity, OK, Collections.singletonList(
                new SkuDetails("{\"productId\":\"kkr_median_1\",\"type\":\"inapp\",\"price\":\"$1.99\"}")));
        assertEquals("$1.99", rowText(row(activity, 3), 106));

        // skkr_4 is flagged as bought before the update, and the log is cleared so the
        // acknowledgement line below can only come from this call.
        prefs().edit().putInt("KEY_HAS_PURCHASED_PREFIXskkr_4", 1).apply();
        ShadowLog.clear();
        activity.onPurchasesUpdated(OK, Collections.singletonList(purchase("kkr_beginner_1")));

        assertEquals(activity.getString(R.string.paid), rowText(row(activity, 2), 106));
        assertEquals(1, prefs().getInt("KEY_HAS_PURCHASED_PREFIXkkr_1", 0));
        // The skkr_4 flag, which is not in the purchase list, is set back to 0.
        assertEquals(0, prefs().getInt("KEY_HAS_PURCHASED_PREFIXskkr_4", 1));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("Purchase acknowledged")));
        // The bought pack now opens its levels, while index 3 still leads to the buy screen.
        activity.selectPack(2);
        assertEquals(ChooseLevelActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.selectPack(3);
        assertEquals(BuyPackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedOrCancelledPurchaseChangesNothing() throws Exception {
        MainMenuActivity activity = start();
        // Response code 1 is the billing library's user-cancelled code, so the purchase in the
        // list is ignored.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(1).build(),
                Collections.singletonList(purchase("kkr_beginner_1")));
        assertEquals("Buy", rowText(row(activity, 2), 106));
        assertEquals(0, prefs().getInt("KEY_HAS_PURCHASED_PREFIXkkr_1", 0));
    }

    /**
     * Collects texts depth first, one per line; Button is a TextView subclass, so button labels
     * are included.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
