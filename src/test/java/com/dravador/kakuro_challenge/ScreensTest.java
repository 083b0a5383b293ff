/*
 * Opens single screens in Robolectric with chosen extras and drives them through clicks and
 * callbacks. Results are read back from views, from shared preferences through the
 * MainMenuActivityTest helpers, and from the intents the shadow activity records. The tests cover
 * the option checkboxes and privacy link, stepping through help pages per game kind, the buy
 * screen's text, billing alert and purchase handling, and the win dialog's text, title size and
 * result.
 */
package com.dravador.kakuro_challenge;

import static com.dravador.kakuro_challenge.MainMenuActivityTest.OK;
import static com.dravador.kakuro_challenge.MainMenuActivityTest.prefs;
import static com.dravador.kakuro_challenge.MainMenuActivityTest.purchase;
import static com.dravador.kakuro_challenge.MainMenuActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Builds the activity from an explicit intent carrying the given extras and runs setup(),
     * which takes it through create, start and resume before returning it; null means no extras.
     */
    static <T extends Activity> T open(Class<T> type, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RelativeLayout layout(Activity activity) {
        return activity.findViewById(R.id.mainLayout);
    }

    @Test
    public void optionsShowStoreAndOpenThePrivacyPolicy() {
        // The values are stored before the screen opens so the checkboxes start from them: 0
        // leaves the timer unchecked and 1 checks memo.
        prefs().edit().putInt("OPTION_KEY_PREFIX0", 0).putInt("OPTION_KEY_PREFIX1", 1).apply();
        OptionsActivity activity = open(OptionsActivity.class, null);
        CheckBox timer = layout(activity).findViewWithTag(3000);
        CheckBox memo = layout(activity).findViewWithTag(3001);
        assertEquals(activity.getString(R.string.option_show_timer), timer.getText().toString());
        assertFalse(timer.isChecked());
        assertTrue(memo.isChecked());

        // Each click flips its box and writes the new state back under the same key, so 0 becomes
        // 1 and 1 becomes 0.
        timer.performClick();
        memo.performClick();
        assertEquals(1, prefs().getInt("OPTION_KEY_PREFIX0", -1));
        assertEquals(0, prefs().getInt("OPTION_KEY_PREFIX1", -1));

        activity.openPrivacyPolicy();
        // Robolectric does not launch the browser; the shadow keeps the started intent so the test
        // can inspect it.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getData().toString().startsWith("http"));
    }

    @Test
    public void helpPagesStepByKindOfGame() {
        HelpActivity all = open(HelpActivity.class, null);
        // With no type extra, every page is listed: the 2 classic pages and the 4 dot pages.
        assertEquals(6, all.helpPages.size());
        Button prev = layout(all).findViewWithTag(all.prevButtonTag);
        Button next = layout(all).findViewWithTag(all.nextButtonTag);
        TextView desc = layout(all).findViewWithTag(all.descTag);
        assertEquals(all.getString(R.string.help_kkr_1), desc.getText().toString());
        assertEquals(android.view.View.INVISIBLE, prev.getVisibility());
        // Six clicks from page 0 would pass the last page. The index stopping at 5 shows that the
        // activity clamps it, even though performClick still fires on a hidden button.
        for (int i = 0; i < 6; i++) {
            next.performClick();
        }
        assertEquals(5, all.currentIndex);
        // Pages run classic first and dot last, so index 5 is the fourth dot page and one step
        // back is the third.
        assertEquals(all.getString(R.string.help_skkr_4), desc.getText().toString());
        assertEquals(android.view.View.INVISIBLE, next.getVisibility());
        prev.performClick();
        assertEquals(all.getString(R.string.help_skkr_3), desc.getText().toString());

        // The type extra limits the pages to one kind and starts from that kind's first page.
        Intent dot = new Intent().putExtra("type", PackUtils.GameKind.kSukrokuro);
        HelpActivity dotHelp = open(HelpActivity.class, dot);
        assertEquals(4, dotHelp.helpPages.size());
        assertEquals(dotHelp.getString(R.string.help_skkr_1),
                ((TextView) layout(dotHelp).findViewWithTag(dotHelp.descTag)).getText().toString());
        Intent kakuro = new Intent().putExtra("type", PackUtils.GameKind.kNormal);
        assertEquals(2, open(HelpActivity.class, kakuro).helpPages.size());
    }

    private static Intent pack(PackUtils.PackType type) {
        return new Intent().putExtra("chosenPack", type);
    }

    @Test
    public void buyScreenShowsThePackAndBillingErrors() {
        BuyPackActivity activity = open(BuyPackActivity.class, pack(PackUtils.PackType.kPackSkkr3));
        // The gathered layout texts are searched, so the pack's name and content may appear in any
        // view.
        String shown = texts(layout(activity));
        assertTrue(shown.contains(activity.getString(R.string.pack_skkr_3)));
        assertTrue(shown.contains(activity.getString(R.string.pack_skkr_3_content)));
        assertEquals(activity.getString(R.string.buy),
                ((Button) layout(activity).findViewWithTag(activity.buyButtonTag)).getText().toString());
        // These child indexes tie the test to the order in which the activity adds its views: 5 is
        // the pack image and 4 is the control that closes the screen.
        assertTrue(((ImageView) layout(activity).getChildAt(5)).getDrawable() != null);

        // no Play Store here: billing reports the service unavailable, shown in an alert
        Dialog alert = ShadowDialog.getLatestDialog();
        // The shadow's latest dialog must be the appcompat alert, and the platform message view
        // holds its text.
        assertTrue(alert instanceof androidx.appcompat.app.AlertDialog);
        assertTrue(alert.isShowing());
        TextView message = alert.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Error: "));

        layout(activity).getChildAt(4).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseOfThePackMarksItBoughtAndOpensItsLevels() throws Exception {
        BuyPackActivity activity = open(BuyPackActivity.class, pack(PackUtils.PackType.kPackKkr2));
        // A purchase of another product leaves this pack unmarked: kkr_beginner_1 does not unlock
        // kPackKkr2.
        activity.onPurchasesUpdated(OK, Collections.singletonList(purchase("kkr_beginner_1")));
        assertEquals(0, prefs().getInt("KEY_HAS_PURCHASED_PREFIXkkr_2", 0));

        // kkr_median_1 is the product for kPackKkr2. Its purchase sets the stored flag to 1, opens
        // ChooseLevelActivity on the same pack and closes the buy screen.
        activity.onPurchasesUpdated(OK, Collections.singletonList(purchase("kkr_median_1")));
        assertEquals(1, prefs().getInt("KEY_HAS_PURCHASED_PREFIXkkr_2", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseLevelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PackUtils.PackType.kPackKkr2, next.getSerializableExtra("chosenPack"));
        assertTrue(activity.isFinishing());

        // A new instance reads the stored flag, so within this test its button shows the paid
        // label instead of buy.
        BuyPackActivity again = open(BuyPackActivity.class, pack(PackUtils.PackType.kPackKkr2));
        assertEquals(again.getString(R.string.paid),
                ((Button) layout(again).findViewWithTag(again.buyButtonTag)).getText().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void winDialogShowsTimeAndRecordAndItsButtonReturns() {
        // extra_msg is the time text, shown as given; new_record adds the record line.
        Intent extras = new Intent().putExtra("extra_msg", "02:05").putExtra("new_record", true);
        WinDialogActivity activity = open(WinDialogActivity.class, extras);
        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.contains("02:05"));
        assertTrue(shown.contains(activity.getString(R.string.new_record)));
        assertTrue(shown.contains(activity.getString(R.string.congratulations)));
        // the dimension is already in pixels: it is not scaled by the density a second time
        java.util.ArrayList<android.view.View> title = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(title, activity.getString(R.string.congratulations),
                android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(activity.getResources().getDimension(R.dimen.font_win_title), ((TextView) title.get(0)).getTextSize(), 0.5f);

        Button back = null;
        // The last Button among the touchable views is taken as the return button.
        for (android.view.View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button) back = (Button) v;
        }
        back.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of true makes a missing extra fail, so the result must carry next_level set
        // to false.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("next_level", true));
        assertTrue(activity.isFinishing());
    }
}
