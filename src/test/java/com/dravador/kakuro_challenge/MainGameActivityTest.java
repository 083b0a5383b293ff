/*
 * Drives MainGameActivity the way a player would. The tests open a level with pack and level
 * extras, tap cells at screen points computed from the board geometry, press digit buttons found
 * by tag, and click menu items. Views are found by integer tags, either a per-kind base plus the
 * row-major cell index or a single fixed tag field, so the helpers depend on the activity's tag
 * fields and on cellSize, cellGap, boardLeft and boardTop. Results are checked in the views, in
 * the cells array and in the shared preferences the activity writes during play. GameRulesTest and
 * ChooseLevelActivityTest reuse several of these helpers.
 */
package com.dravador.kakuro_challenge;

import static com.dravador.kakuro_challenge.MainMenuActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainGameActivityTest {
    static final PackUtils.PackType KAKURO = PackUtils.PackType.kPackKkrFree;
    static final PackUtils.PackType DOTS = PackUtils.PackType.kPackSkkrFree;

    /**
     * Returns the controller instead of the activity so a test can drive the lifecycle further, as
     * the menu test does with pause, stop and destroy.
     */
    static ActivityController<MainGameActivity> start(PackUtils.PackType pack, int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainGameActivity.class)
                .putExtra("chosenPack", pack).putExtra("levelId", level);
        return Robolectric.buildActivity(MainGameActivity.class, intent).setup();
    }

    static MainGameActivity open(PackUtils.PackType pack, int level) {
        return start(pack, level).get();
    }

    static RelativeLayout layout(MainGameActivity game) {
        return game.findViewById(R.id.mainLayout);
    }

    static ZoomableViewGroup board(MainGameActivity game) {
        return layout(game).findViewWithTag(game.boardTag);
    }

    /**
     * The tag is base + y * columns + x; with 9 columns, cell (2, 1) is base + 11.
     */
    static View cellView(MainGameActivity game, int base, int x, int y) {
        return board(game).findViewWithTag(base + y * game.columns + x);
    }

    static String value(MainGameActivity game, int x, int y) {
        return ((TextView) cellView(game, game.cellValueTagBase, x, y)).getText().toString();
    }

    static String memo(MainGameActivity game, int x, int y) {
        return ((TextView) cellView(game, game.candidateTagBase, x, y)).getText().toString();
    }

    static String text(MainGameActivity game, int tag) {
        return ((TextView) layout(game).findViewWithTag(tag)).getText().toString();
    }

    /**
     * Throws ClassCastException if the cell background is not a plain ColorDrawable.
     */
    static int background(MainGameActivity game, int x, int y) {
        return ((ColorDrawable) cellView(game, game.cellBackgroundTagBase, x, y).getBackground()).getColor();
    }

    /** The first white cell in reading order, as {x, y}. */
    static int[] firstWhite(MainGameActivity game) {
        for (int y = 0; y < game.rows; y++) {
            for (int x = 0; x < game.columns; x++) {
                if (game.cells[y][x].isInput) {
                    return new int[] {x, y};
                }
            }
        }
        throw new AssertionError("no white cell");
    }

    /**
     * Gives the centre of column x: one gap before the first cell, then a pitch of cellSize +
     * cellGap per column, plus half a cell. With boardLeft 0, a gap of 2 and a size of 40, column
     * 3 is at 2 + 126 + 20 = 148. The formula takes no pan offset into account, so after a drag it
     * gives a screen position, not the place of that cell.
     */
    static float screenX(MainGameActivity game, int x) {
        return game.boardLeft + game.cellGap + (game.cellSize + game.cellGap) * x + game.cellSize / 2f;
    }

    static float screenY(MainGameActivity game, int y) {
        return game.boardTop + game.cellGap + (game.cellSize + game.cellGap) * y + game.cellSize / 2f;
    }

    /**
     * Both time stamps and the meta state are 0, and the event goes through the board's
     * dispatchTouchEvent so the board's own touch handling runs.
     */
    static void touch(MainGameActivity game, int action, float x, float y) {
        board(game).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A down and an up at the same point, with no move in between, count as a tap.
     */
    static void tap(MainGameActivity game, int x, int y) {
        touch(game, MotionEvent.ACTION_DOWN, screenX(game, x), screenY(game, y));
        touch(game, MotionEvent.ACTION_UP, screenX(game, x), screenY(game, y));
    }

    /**
     * Digit d has the tag digitButtonTagBase + d - 1, so digit 1 sits at the base itself; a digit
     * above maxDigit finds no button and the click fails with a NullPointerException.
     */
    static void press(MainGameActivity game, int digit) {
        ((Button) layout(game).findViewWithTag(game.digitButtonTagBase + digit - 1)).performClick();
    }

    /** Types the solution into every white cell but the first. */
    static void fillAllButFirst(MainGameActivity game) {
        // Writes the solutions through fillCell without tapping, and leaves the first white cell
        // so the last digit can be entered by tap and press.
        int[] first = firstWhite(game);
        for (int y = 0; y < game.rows; y++) {
            for (int x = 0; x < game.columns; x++) {
                if (game.cells[y][x].isInput && (x != first[0] || y != first[1])) {
                    game.fillCell(x, y, game.cells[y][x].solution);
                }
            }
        }
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * After the positive button is clicked, the main looper is idled so that work posted by the
     * click runs before the test checks.
     */
    static void confirm() {
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void kakuroBoardShowsCluesAndTypedDigits() {
        MainGameActivity game = open(KAKURO, 0);
        assertEquals(9, game.rows);
        for (int y = 0; y < game.rows; y++) {
            for (int x = 0; x < game.columns; x++) {
                CellState cell = game.cells[y][x];
                if (cell.sumDown > 0) {
                    assertEquals("" + cell.sumDown, ((TextView) cellView(game, game.sumDownTagBase, x, y)).getText().toString());
                }
                if (cell.sumAcross > 0) {
                    assertEquals("" + cell.sumAcross, ((TextView) cellView(game, game.sumAcrossTagBase, x, y)).getText().toString());
                }
            }
        }
        // There is no tag for a tenth button, so Kakuro shows exactly nine digit buttons.
        assertNull(layout(game).findViewWithTag(game.digitButtonTagBase + 9));

        int[] c = firstWhite(game);
        tap(game, c[0], c[1]);
        // The tapped cell becomes the selected cell and turns yellow.
        assertEquals(Color.YELLOW, background(game, c[0], c[1]));
        CellState cell = game.cells[c[1]][c[0]];
        // the cheat line lists the combinations of the cell's across run, among them the solution's
        int[] solution = new int[cell.acrossLength];
        for (int k = 0; k < cell.acrossLength; k++) {
            solution[k] = game.cells[c[1]][c[0] + k].solution;
        }
        java.util.Arrays.sort(solution);
        // For example, an across run solved as 7 and 1 sorts to [1, 7] and becomes "17". Padding
        // both strings with spaces stops "17" from matching inside a longer entry such as "179".
        String combo = java.util.Arrays.toString(solution).replaceAll("\\D", "");
        assertTrue((" " + text(game, game.rowComboTextTag) + " ").contains(" " + combo + " "));
        press(game, cell.solution);
        assertEquals("" + cell.solution, value(game, c[0], c[1]));
        String saved = prefs().getString("kkr_free_0KEY_BOARD_NORMAL_NUMBERS_SUFFIX", "");
        // The saved board string holds one character per cell in row-major order with a width of
        // 9, each digit stored as '0' plus its value; the char is widened to int for the
        // comparison.
        assertEquals('0' + cell.solution, saved.charAt(c[1] * 9 + c[0]));

        // the clear button follows the level and timer texts and the undo, redo and memo buttons
        layout(game).getChildAt(5).performClick();
        // The cell must be empty both on screen and in the model.
        assertEquals("", value(game, c[0], c[1]));
        assertEquals(0, cell.value);
    }

    @Test
    public void dotKakuroShowsDotsAndHighlightsRowAndColumn() {
        MainGameActivity game = open(DOTS, 5);
        // This dot level has 12 rows and uses digits up to 8, so there is no button for a ninth
        // digit.
        assertEquals(12, game.rows);
        assertEquals(8, game.maxDigit);
        assertNull(layout(game).findViewWithTag(game.digitButtonTagBase + 8));

        String line = game.readAsset("skkr_full.txt").split("\n")[5];
        int dots = line.split(";")[1].split(":").length;
        int shown = 0;
        for (int i = 0; i < board(game).getChildCount(); i++) {
            Object tag = board(game).getChildAt(i).getTag();
            if (board(game).getChildAt(i) instanceof ImageView && (Integer) tag >= game.diagonalDownTagBase
                    && (Integer) tag < game.zoomButtonTagBase) {
                shown++;
            }
        }
        assertEquals(dots, shown);

        int[] c = firstWhite(game);
        tap(game, c[0], c[1]);
        // Every other white cell in the selected cell's row and column must show this highlight.
        int highlight = Color.rgb(255, 255, 195);
        for (int x = 0; x < game.columns; x++) {
            if (x != c[0] && game.cells[c[1]][x].isInput) {
                assertEquals(highlight, background(game, x, c[1]));
            }
        }
        for (int y = 0; y < game.rows; y++) {
            if (y != c[1] && game.cells[y][c[0]].isInput) {
                assertEquals(highlight, background(game, c[0], y));
            }
        }
    }

    @Test
    public void memoModeTogglesCandidatesAndTappingFillsTheOnlyOne() {
        // Turns on option 1 before the game is opened.
        prefs().edit().putInt("OPTION_KEY_PREFIX1", 1).apply();
        MainGameActivity game = open(KAKURO, 1);
        int[] c = firstWhite(game);
        tap(game, c[0], c[1]);
        ((Button) layout(game).findViewWithTag(game.memoTag)).performClick();
        // In memo mode a digit toggles a candidate, and each candidate is shown followed by a
        // space; pressing 5 a second time removes it again.
        press(game, 2);
        press(game, 5);
        assertEquals("2 5 ", memo(game, c[0], c[1]));
        press(game, 5);
        assertEquals("2 ", memo(game, c[0], c[1]));
        // Tapping the already selected cell when it has the single candidate 2 turns that
        // candidate into the value, empties the memo and leaves memo mode on.
        tap(game, c[0], c[1]);
        assertEquals("2", value(game, c[0], c[1]));
        assertEquals("", memo(game, c[0], c[1]));
        assertTrue(game.memoMode);

        // the next cell of the across run had 2 as a candidate: placing 2 removes it there
        tap(game, c[0] + 1, c[1]);
        press(game, 2);
        press(game, 3);
        ((Button) layout(game).findViewWithTag(game.memoTag)).performClick();
        tap(game, c[0], c[1]);
        game.clearCell(c[0], c[1]);
        press(game, 2);
        assertEquals("3 ", memo(game, c[0] + 1, c[1]));
    }

    @Test
    public void undoAndRedoStepThroughTheHistory() {
        MainGameActivity game = open(KAKURO, 2);
        int[] c = firstWhite(game);
        tap(game, c[0], c[1]);
        // Each digit adds a history entry, so the states are empty, 3 and 4 at indices 0, 1 and 2.
        press(game, 3);
        press(game, 4);
        Button undo = layout(game).findViewWithTag(game.undoTag);
        Button redo = layout(game).findViewWithTag(game.redoTag);
        undo.performClick();
        assertEquals("3", value(game, c[0], c[1]));
        // A further undo at index 0 changes nothing, and the third redo below likewise stops at
        // index 2.
        undo.performClick();
        undo.performClick();
        assertEquals("", value(game, c[0], c[1]));
        assertEquals(0, game.historyIndex);
        redo.performClick();
        redo.performClick();
        redo.performClick();
        assertEquals("4", value(game, c[0], c[1]));
        assertEquals(2, game.historyIndex);

        undo.performClick();
        // Typing after an undo drops the undone entry, so the history becomes empty, 3, 7 with
        // size 3 and there is nothing left to redo.
        press(game, 7);
        redo.performClick();
        assertEquals("7", value(game, c[0], c[1]));
        assertEquals(3, game.history.size());
    }

    @Test
    public void zoomAndPanMoveTheBoardUnlessLocked() {
        MainGameActivity game = open(KAKURO, 3);
        int size = game.cellSize;
        Button zoomOut = layout(game).findViewWithTag(game.zoomButtonTagBase);
        Button zoomIn = layout(game).findViewWithTag(game.zoomButtonTagBase + 1);
        // Zoom out is hidden at the start, and a single zoom in hides zoom in, so the board has
        // two zoom steps.
        assertEquals(View.INVISIBLE, zoomOut.getVisibility());
        zoomIn.performClick();
        assertTrue(game.cellSize > size);
        assertEquals(View.INVISIBLE, zoomIn.getVisibility());
        assertEquals(View.VISIBLE, zoomOut.getVisibility());
        zoomOut.performClick();
        assertEquals(size, game.cellSize);

        // drag the board one cell to the right: the old place of a cell now shows its left neighbour
        int[] c = firstWhite(game);
        float pitch = game.cellSize + game.cellGap;
        // The drag starts at (1, 1), inside the board.
        touch(game, MotionEvent.ACTION_DOWN, 1, 1);
        touch(game, MotionEvent.ACTION_MOVE, 1 + pitch, 1);
        touch(game, MotionEvent.ACTION_UP, 1 + pitch, 1);
        // After the drag, the screen position of column c + 1 holds column c.
        tap(game, c[0] + 1, c[1]);
        assertEquals(c[0], game.selectedCol);

        CheckBox lock = layout(game).findViewWithTag(game.lockCheckboxTag);
        // With the lock on, a three-cell drag leaves the board where it was, still one pitch to
        // the right, so the point of column c + 2 selects c + 1.
        lock.performClick();
        touch(game, MotionEvent.ACTION_DOWN, 1, 1);
        touch(game, MotionEvent.ACTION_MOVE, 1 + 3 * pitch, 1);
        tap(game, c[0] + 2, c[1]);
        assertEquals(c[0] + 1, game.selectedCol);
    }

    @Test
    public void menuChecksHintsRestartsAndQuits() {
        ActivityController<MainGameActivity> controller = start(KAKURO, 4);
        MainGameActivity game = controller.get();
        int[] c = firstWhite(game);
        CellState cell = game.cells[c[1]][c[0]];
        // Writes a wrong digit into the first white cell.
        game.fillCell(c[0], c[1], cell.solution % 9 + 1);

        // The menu button is the last child added to the layout.
        layout(game).getChildAt(layout(game).getChildCount() - 1).performClick();
        assertEquals(View.VISIBLE, layout(game).findViewWithTag(game.menuListTag).getVisibility());
        game.onMenuItemClick(MainGameActivity.MenuItem.kMenuCheck.ordinal());
        assertEquals(View.INVISIBLE, layout(game).findViewWithTag(game.menuListTag).getVisibility());
        // Check paints the wrong value red and reports 1 mistake.
        assertEquals(Color.RED, ((TextView) cellView(game, game.cellValueTagBase, c[0], c[1])).getCurrentTextColor());
        assertTrue(shadowOf(latestAlert()).getMessage().toString().endsWith(" 1 " + game.getString(R.string.Mistakes)));

        // The menu is reopened before each item because choosing an item hides it.
        game.toggleMenu();
        game.onMenuItemClick(MainGameActivity.MenuItem.kMenuHint.ordinal());
        // Hint asks for confirmation first; once confirmed it selects a cell other than the wrong
        // one and fills in its solution.
        confirm();
        CellState hinted = game.cells[game.selectedRow][game.selectedCol];
        assertEquals(hinted.solution, hinted.value);
        assertNotEquals(cell, hinted);
        // in memo mode too, a hint writes the solution into the cell
        game.memoOnClick(layout(game).findViewWithTag(game.memoTag));
        game.toggleMenu();
        game.onMenuItemClick(MainGameActivity.MenuItem.kMenuHint.ordinal());
        confirm();
        CellState memoHinted = game.cells[game.selectedRow][game.selectedCol];
        assertEquals(memoHinted.solution, memoHinted.value);

        game.toggleMenu();
        game.onMenuItemClick(MainGameActivity.MenuItem.kMenuRestart.ordinal());
        // Restart, once confirmed, empties every cell both in the model and on screen.
        confirm();
        assertEquals(0, cell.value);
        assertEquals(0, hinted.value);
        assertEquals("", value(game, c[0], c[1]));
        // the cleared board is saved: reopened, the level stays empty
        assertEquals(0, open(KAKURO, 4).cells[game.selectedRow][game.selectedCol].value);

        game.toggleMenu();
        game.onMenuItemClick(MainGameActivity.MenuItem.kMenuQuit.ordinal());
        assertTrue(game.isFinishing());
        // the closed game's clock is stopped
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> game.gameTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }

    @Test
    public void optionsAndHelpOpenFromTheMenu() {
        MainGameActivity game = open(DOTS, 0);
        // The first game of the dot kind opens help by itself with kSukrokuro as its type.
        Intent help = shadowOf(game).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(PackUtils.GameKind.kSukrokuro, help.getSerializableExtra("type"));
        game.onMenuItemClick(MainGameActivity.MenuItem.kMenuOptions.ordinal());
        assertEquals(OptionsActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        game.toggleMenu();
        game.onMenuItemClick(MainGameActivity.MenuItem.kMenuHelp.ordinal());
        assertEquals(HelpActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // help opens by itself only the first time a kind of game is played
        assertNull(shadowOf(open(DOTS, 1)).getNextStartedActivity());
    }

    @Test
    public void optionsHideTimerAndCheatSheetAndTimeResumes() {
        // Options 0 and 2 are set to 0, and level 5 is given a saved time of 65 seconds.
        prefs().edit().putInt("OPTION_KEY_PREFIX0", 0).putInt("OPTION_KEY_PREFIX2", 0)
                .putInt("kkr_free_5KEY_GAME_TIME_SUFFIX", 65).apply();
        MainGameActivity game = open(KAKURO, 5);
        // The timer view is hidden, but its text is still kept current, as the assertion below
        // shows.
        assertEquals(View.INVISIBLE, layout(game).findViewWithTag(game.timerTag).getVisibility());
        // the clock runs on while the test does, from the saved time on
        assertTrue(game.elapsedSeconds >= 65);
        assertEquals("Time: " + TimeFormatter.formatTime(game.elapsedSeconds), text(game, game.timerTag));
        assertEquals(View.INVISIBLE, layout(game).findViewWithTag(game.rowComboTextTag).getVisibility());
        assertEquals(View.INVISIBLE, layout(game).findViewWithTag(game.cheatColTitleTag).getVisibility());
    }

    @Test
    public void savedValuesAndCandidatesAreRestored() {
        MainGameActivity game = open(DOTS, 10);
        int[] c = firstWhite(game);
        tap(game, c[0], c[1]);
        // Enters 4 as a value in the first cell, then 1 and 6 as candidates in the next cell.
        press(game, 4);
        tap(game, c[0] + 1, c[1]);
        game.memoOnClick(layout(game).findViewWithTag(game.memoTag));
        press(game, 1);
        press(game, 6);

        // A second activity is opened while the first one is still running, so both entries must
        // already have been saved to preferences.
        MainGameActivity again = open(DOTS, 10);
        assertEquals("4", value(again, c[0], c[1]));
        assertEquals("1 6 ", memo(again, c[0] + 1, c[1]));
    }

    @Test
    public void solvingTheLastCellWinsAndIsRecorded() {
        MainGameActivity game = open(KAKURO, 19);
        // The time is set before the board is filled so the win reports it.
        game.elapsedSeconds = 125;
        fillAllButFirst(game);
        // Consumes the help screen that opens on the first Kakuro game; the null that follows
        // shows that filling all but one cell did not start the win screen.
        assertEquals(HelpActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(game).getNextStartedActivity());
        int[] c = firstWhite(game);
        tap(game, c[0], c[1]);
        press(game, game.cells[c[1]][c[0]].solution);

        Intent win = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(WinDialogActivity.class.getName(), win.getComponent().getClassName());
        // 125 seconds shows as 02:05, and with no earlier best time this counts as a new record.
        assertEquals("02:05", win.getStringExtra("extra_msg"));
        assertTrue(win.getBooleanExtra("new_record", false));
        // Winning sets finished to 1, stores the best time of 125 seconds, clears the playing flag
        // and raises the ad counter to 1.
        assertEquals(1, prefs().getInt("kkr_free_19KEY_GAME_FINISHED_SUFFIX", 0));
        assertEquals(125, prefs().getInt("kkr_free_19KEY_GAME_BEST_TIME_SUFFIX", 0));
        assertEquals(0, prefs().getInt("kkr_free_19KEY_GAME_PLAYING_SUFFIX", 1));
        assertEquals(1, prefs().getInt("KEY_KEY_AD_COUNTER", 0));

        // A result with next_level false closes the game.
        shadowOf(game).receiveResult(win, Activity.RESULT_OK, new Intent().putExtra("next_level", false));
        assertTrue(game.isFinishing());

        ChooseLevelActivity levels = ChooseLevelActivityTest.open(KAKURO);
        // The level list reads the win back as state 2, with the best time for level 19.
        assertEquals(2, levels.levelItems.get(19).state);
        assertEquals("02:05", TimeFormatter.formatTime(levels.levelItems.get(19).bestTime));
    }
}
