/*
 * Checks game rules that live in MainGameActivity. The tests cover the search for digit
 * combinations, the run lengths and clues stored on each white cell, saving and reloading the
 * board strings, the mistake count of the check menu item, and the time format. Each test opens a
 * real free Kakuro level through MainGameActivityTest.open and then calls the activity's methods
 * directly or reads its cells array.
 */
package com.dravador.kakuro_challenge;

import static com.dravador.kakuro_challenge.MainGameActivityTest.KAKURO;
import static com.dravador.kakuro_challenge.MainGameActivityTest.firstWhite;
import static com.dravador.kakuro_challenge.MainGameActivityTest.latestAlert;
import static com.dravador.kakuro_challenge.MainGameActivityTest.open;
import static com.dravador.kakuro_challenge.MainMenuActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private static ArrayList<Integer> digits(Integer... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * Sorts each combination in place because the digits inside a combination may come back in any
     * order; the order of the combinations themselves is still compared as returned.
     */
    private static List<List<Integer>> sorted(ArrayList<ArrayList<Integer>> combos) {
        List<List<Integer>> out = new ArrayList<>();
        for (ArrayList<Integer> combo : combos) {
            Collections.sort(combo);
            out.add(combo);
        }
        return out;
    }

    @Test
    public void combinationsOfDistinctDigitsWithForcedOnes() {
        // Judging by the cases below, combinations(pool, count, sum, required) returns every set
        // of count distinct digits from pool that adds up to sum and contains each required digit.
        MainGameActivity game = open(KAKURO, 6);
        ArrayList<Integer> all = digits(1, 2, 3, 4, 5, 6, 7, 8, 9);
        // Two distinct digits make 4 only as 1+3, because 2+2 repeats a digit.
        assertEquals(List.of(List.of(1, 3)), sorted(game.combinations(all, 2, 4, digits())));
        assertEquals(List.of(List.of(1, 2, 4)), sorted(game.combinations(all, 3, 7, digits())));
        // 5+5 is left out for the same reason.
        assertEquals(List.of(List.of(1, 9), List.of(2, 8), List.of(3, 7), List.of(4, 6)),
                sorted(game.combinations(all, 2, 10, digits())));
        assertEquals(List.of(List.of(3, 7)), sorted(game.combinations(all, 2, 10, digits(3))));
        assertEquals(List.of(List.of(1, 2, 7), List.of(1, 3, 6), List.of(1, 4, 5)),
                sorted(game.combinations(all, 3, 10, digits(1))));
        // 18 from two digits would need 9+9.
        assertTrue(game.combinations(all, 2, 18, digits()).isEmpty());
        // The smallest sum of three distinct digits is 1+2+3 = 6, which is more than 5.
        assertTrue(game.combinations(all, 3, 5, digits()).isEmpty());
        // With the pool capped at 7, the largest pair is 6+7 = 13, which is short of 16.
        assertTrue(game.combinations(digits(1, 2, 3, 4, 5, 6, 7), 2, 16, digits()).isEmpty());
        // Requiring 5 in a pair that sums to 10 would force 5+5.
        assertTrue(game.combinations(all, 2, 10, digits(5)).isEmpty());
    }

    @Test
    public void spansGiveEachWhiteCellItsRunLengthsAndClues() {
        MainGameActivity game = open(KAKURO, 7);
        for (int y = 0; y < game.rows; y++) {
            for (int x = 0; x < game.columns; x++) {
                CellState cell = game.cells[y][x];
                if (!cell.isInput) {
                    continue;
                }
                // The leftward and upward walks have no bound check, so they rely on each run of
                // white cells being preceded by a non-input clue cell, which keeps left-1 and
                // top-1 at 0 or above. The rightward and downward walks stop at the board edge
                // instead.
                int left = x;
                while (game.cells[y][left - 1].isInput) left--;
                int right = x;
                while (right + 1 < game.columns && game.cells[y][right + 1].isInput) right++;
                int top = y;
                while (game.cells[top - 1][x].isInput) top--;
                int bottom = y;
                while (bottom + 1 < game.rows && game.cells[bottom + 1][x].isInput) bottom++;
                // For example, a run spanning columns 2 to 4 has length 3; rowSpan holds the
                // length of the down run.
                assertEquals(right - left + 1, cell.acrossLength);
                assertEquals(game.cells[y][left - 1].sumAcross, cell.acrossClue);
                assertEquals(bottom - top + 1, cell.rowSpan);
                assertEquals(game.cells[top - 1][x].sumDown, cell.downClue);
            }
        }
    }

    @Test
    public void recordedStateLoadsBack() {
        MainGameActivity game = open(KAKURO, 8);
        int[] c = firstWhite(game);
        CellState cell = game.cells[c[1]][c[0]];
        // Uses the cell to the right of the first white cell, so that cell is taken to be white as
        // well.
        CellState next = game.cells[c[1]][c[0] + 1];
        cell.value = 7;
        next.candidates.addAll(List.of(9, 2, 4));
        // recordState adds an entry to history, and the entry must end with the memo string that
        // was saved to the level's preference key.
        game.recordState(false);
        String saved = game.history.lastElement();
        assertTrue(saved.endsWith(prefs().getString("kkr_free_8KEY_BOARD_MEMO_NUMBERS_SUFFIX", "?")));

        // The cells are wiped in memory first, so the values checked afterwards can only come from
        // loadBoard.
        cell.value = 0;
        next.candidates.clear();
        game.loadBoard(prefs().getString("kkr_free_8KEY_BOARD_NORMAL_NUMBERS_SUFFIX", ""),
                prefs().getString("kkr_free_8KEY_BOARD_MEMO_NUMBERS_SUFFIX", ""));
        assertEquals(7, cell.value);
        // The TreeSet compares the candidates as a sorted set, so the order they were added in (9,
        // 2, 4) does not matter.
        assertEquals(List.of(2, 4, 9), new ArrayList<>(new java.util.TreeSet<>(next.candidates)));
        // The restored candidates must stay as candidates and not become the cell's value.
        assertEquals(0, game.cells[c[1]][c[0] + 1].value);
    }

    @Test
    public void checkCountsOnlyWrongFilledCells() {
        MainGameActivity game = open(KAKURO, 9);
        int wrong = 0;
        int right = 0;
        for (int y = 0; y < game.rows; y++) {
            for (int x = 0; x < game.columns; x++) {
                CellState cell = game.cells[y][x];
                if (cell.isInput && wrong < 2) {
                    // solution % 9 + 1 always gives a digit from 1 to 9 that differs from the
                    // solution: 9 becomes 1 and 4 becomes 5. The first two white cells get a wrong
                    // digit, the next three the right one, and the rest stay empty.
                    game.fillCell(x, y, cell.solution % 9 + 1);
                    wrong++;
                } else if (cell.isInput && right < 3) {
                    game.fillCell(x, y, cell.solution);
                    right++;
                }
            }
        }
        game.onMenuItemClick(MainGameActivity.MenuItem.kMenuCheck.ordinal());
        // The message reports 2, so neither correct cells nor empty cells count as mistakes.
        assertEquals(game.getString(R.string.There_are) + " 2 " + game.getString(R.string.Mistakes),
                shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void timeIsMinutesAndSecondsBelowAnHour() {
        // Below an hour the time shows as two-digit minutes and seconds; 3725 seconds is 1 h 2 min
        // 5 s, so the output is 1:02:05 with the hours unpadded.
        assertEquals("00:00", TimeFormatter.formatTime(0));
        assertEquals("59:59", TimeFormatter.formatTime(3599));
        assertEquals("1:00:00", TimeFormatter.formatTime(3600));
        assertEquals("1:02:05", TimeFormatter.formatTime(3725));
    }
}
