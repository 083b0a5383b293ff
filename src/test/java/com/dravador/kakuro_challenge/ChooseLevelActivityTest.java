/*
 * Robolectric tests for the level list of a pack. Each test seeds the shared preferences, opens
 * ChooseLevelActivity with a chosenPack extra, and then checks one of three things: the rows its
 * levelAdapter builds, the intent started by a list click, or the log for an ad request.
 * Preferences are written before open because the assertions depend on what the activity reads
 * while it is set up.
 */
package com.dravador.kakuro_challenge;

import static com.dravador.kakuro_challenge.MainMenuActivityTest.prefs;
import static com.dravador.kakuro_challenge.MainMenuActivityTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChooseLevelActivityTest {
    /**
     * setup() runs create, start and resume, so the adapter and views exist when this returns;
     * MainGameActivityTest also calls it to inspect the level list after a win.
     */
    static ChooseLevelActivity open(PackUtils.PackType pack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseLevelActivity.class)
                .putExtra("chosenPack", pack);
        return Robolectric.buildActivity(ChooseLevelActivity.class, intent).setup().get();
    }

    /**
     * With no convertView and no parent the adapter builds a fresh row for the zero-based index,
     * so level 30 is the 31st row.
     */
    private static View row(ChooseLevelActivity activity, int level) {
        return activity.levelAdapter.getView(level, null, null);
    }

    /**
     * Throws ClassCastException if the view tagged 107 has a background that is not a
     * GradientDrawable.
     */
    private static int rowColor(View row) {
        return ((GradientDrawable) row.findViewWithTag(107).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void kakuroLevelsShowNumberTitleDifficultyTimeAndState() {
        // Keys join the pack prefix, the zero-based level index and the suffix name with no
        // separator: level 30 is marked finished with a best time of 75 seconds, and level 31 is
        // marked as being played.
        prefs().edit().putInt("kkr_1_30KEY_GAME_FINISHED_SUFFIX", 1).putInt("kkr_1_30KEY_GAME_BEST_TIME_SUFFIX", 75)
                .putInt("kkr_1_31KEY_GAME_PLAYING_SUFFIX", 1).apply();
        ChooseLevelActivity activity = open(PackUtils.PackType.kPackKkr1);

        assertEquals(50, activity.levelAdapter.getCount());
        View first = row(activity, 0);
        assertEquals("1", rowText(first, 108));
        assertEquals("Kakuro 1", rowText(first, 100));
        assertEquals(activity.getString(R.string.beginner), rowText(first, 103));
        // A level with no saved best time shows zero seconds as 00:00.
        assertEquals("00:00", rowText(first, 106));
        View finished = row(activity, 30);
        assertEquals(activity.getString(R.string.easy), rowText(finished, 103));
        // 75 seconds is 1 minute 15 seconds.
        assertEquals("01:15", rowText(finished, 106));
        // Finished, in-progress and untouched rows each get their own fill, all with alpha 170.
        assertEquals(Color.argb(170, 170, 251, 170), rowColor(finished));
        assertEquals(Color.argb(170, 255, 243, 143), rowColor(row(activity, 31)));
        assertEquals(Color.argb(170, 255, 248, 240), rowColor(first));
    }

    @Test
    public void dotKakuroLevelsShowTheirSize() {
        ChooseLevelActivity activity = open(PackUtils.PackType.kPackSkkr1);
        // The size text for this pack changes between rows 7 and 8 and reads 12 x 12 by row 24.
        assertEquals("10 x 10", rowText(row(activity, 7), 103));
        assertEquals("11 x 11", rowText(row(activity, 8), 103));
        assertEquals("12 x 12", rowText(row(activity, 24), 103));
    }

    @Test
    public void tappingARowOpensThatLevelAndBackCloses() {
        ChooseLevelActivity activity = open(PackUtils.PackType.kPackSkkrFree);
        ListView list = activity.findViewById(R.id.mainLayout).findViewWithTag(activity.listViewTag);
        // Position and id are both 4, and the started intent must carry that position as levelId
        // along with the same pack.
        list.performItemClick(null, 4, 4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainGameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("levelId", -1));
        assertEquals(PackUtils.PackType.kPackSkkrFree, intent.getSerializableExtra("chosenPack"));

        // the back button follows the header and the icon
        ((android.view.ViewGroup) activity.findViewById(R.id.mainLayout)).getChildAt(2).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * No ad service answers under Robolectric, so a logged onAdFailedToLoad line is taken as the
     * sign that an ad load was attempted.
     */
    private static boolean adRequested() {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("onAdFailedToLoad"));
    }

    @Test
    public void adsAfterTwoWinsOrFiveMinutesForPlayersWhoBoughtNothing() {
        // With the win counter at 1 and 299 seconds on the time counter, neither threshold is
        // reached, so no ad loads and the counter is left as it was.
        prefs().edit().putInt("KEY_KEY_AD_COUNTER", 1).putInt("KEY_AD_TIME_COUNTER", 299).apply();
        open(PackUtils.PackType.kPackKkrFree);
        assertFalse(adRequested());
        assertEquals(1, prefs().getInt("KEY_KEY_AD_COUNTER", -1));

        // At 300 seconds, which is five minutes, an ad is requested and both counters go back to
        // 0.
        prefs().edit().putInt("KEY_AD_TIME_COUNTER", 300).apply();
        open(PackUtils.PackType.kPackKkrFree);
        assertTrue(adRequested());
        assertEquals(0, prefs().getInt("KEY_KEY_AD_COUNTER", -1));
        assertEquals(0, prefs().getInt("KEY_AD_TIME_COUNTER", -1));
    }

    @Test
    public void buyersGetNoAdsAndTheirCountersReset() {
        // Any bought pack, here skkr_2, suppresses the ad even with the win counter at 2, and the
        // counter is still reset to 0.
        prefs().edit().putInt("KEY_KEY_AD_COUNTER", 2).putInt("KEY_HAS_PURCHASED_PREFIXskkr_2", 1).apply();
        open(PackUtils.PackType.kPackKkrFree);
        assertFalse(adRequested());
        assertEquals(0, prefs().getInt("KEY_KEY_AD_COUNTER", -1));
    }
}
