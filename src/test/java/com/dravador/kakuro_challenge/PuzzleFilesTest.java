/*
 * Checks the puzzle asset files against PackUtils. A pack's puzzle count is the offset of its
 * first line in its kind's file, and getPuzzleSize gives the grid side for a pack and level. Each
 * line is split on ';' into the cell grid, a dot list for dot puzzles, and a digit string.
 * checkRuns then walks every row and column to match run sums with their clues, and checkDots
 * checks a dot grid's rows, columns and dot list.
 */
package com.dravador.kakuro_challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The two puzzle files hold every level of every pack, on the line and in the size the game reads. */
public class PuzzleFilesTest {
    /**
     * Paths are relative to the working directory, so the test must run from the module root;
     * getSaveFileName picks the file for the kind.
     */
    private static List<String> lines(PackUtils.GameKind kind) throws Exception {
        return Files.readAllLines(Paths.get("src/main/assets", PackUtils.getSaveFileName(kind)));
    }

    @Test
    public void packsFollowEachOtherInTheirKindsFile() throws Exception {
        // Keeps a running line count per game kind, indexed by ordinal. The totals must equal the
        // file line counts asserted below, which ties ordinal 0 to kNormal and 1 to kSukrokuro.
        // The loop follows enum order, so packs of one kind must be declared in file order.
        int[] next = new int[2];
        for (PackUtils.PackType pack : PackUtils.PackType.values()) {
            int kind = PackUtils.getGameKind(pack).ordinal();
            // A pack's puzzle count must equal the levels of the packs of its kind before it,
            // which makes it the index of its first line: the first pack starts at 0, and one
            // after a 50-level pack starts at 50.
            assertEquals(pack.name(), next[kind], PackUtils.getPackPuzzleCount(pack));
            next[kind] += PackUtils.getPackLevelCount(pack);
        }
        assertEquals(170, next[0]);
        assertEquals(115, next[1]);
        assertEquals(170, lines(PackUtils.GameKind.kNormal).size());
        assertEquals(115, lines(PackUtils.GameKind.kSukrokuro).size());
    }

    @Test
    public void puzzleSizesByPackAndLevel() {
        assertEquals(9, PackUtils.getPuzzleSize(PackUtils.PackType.kPackKkr3, 49));
        // Pairs of level and expected side are taken on both sides of each size change: levels 7
        // and 8 step from 11 to 12, and 15 and 16 step from 12 to 13.
        int[][] skkr1 = {{0, 11}, {7, 11}, {8, 12}, {15, 12}, {16, 13}, {24, 13}};
        for (int[] c : skkr1) {
            assertEquals(c[1], PackUtils.getPuzzleSize(PackUtils.PackType.kPackSkkr1, c[0]));
        }
        // In the free pack the steps fall between levels 4 and 5 and between 9 and 10.
        int[][] free = {{4, 11}, {5, 12}, {9, 12}, {10, 13}};
        for (int[] c : free) {
            assertEquals(c[1], PackUtils.getPuzzleSize(PackUtils.PackType.kPackSkkrFree, c[0]));
        }
        assertEquals(11, PackUtils.getPuzzleSize(PackUtils.PackType.kPackSkkr2, 24));
        assertEquals(12, PackUtils.getPuzzleSize(PackUtils.PackType.kPackSkkr3, 0));
        assertEquals(13, PackUtils.getPuzzleSize(PackUtils.PackType.kPackSkkr4, 0));
    }

    @Test
    public void everyLineParsesAndItsSumsAndDotsMatchItsDigits() throws Exception {
        for (PackUtils.PackType pack : PackUtils.PackType.values()) {
            PackUtils.GameKind kind = PackUtils.getGameKind(pack);
            List<String> lines = lines(kind);
            for (int level = 0; level < PackUtils.getPackLevelCount(pack); level++) {
                String where = pack + " level " + level;
                int n = PackUtils.getPuzzleSize(pack, level);
                // The pack's first line plus the level picks the line; trim drops surrounding
                // whitespace, such as a carriage return, before the split.
                String[] parts = lines.get(PackUtils.getPackPuzzleCount(pack) + level).trim().split(";");
                boolean dots = kind == PackUtils.GameKind.kSukrokuro;
                // Classic lines have cells and digits only; dot lines put the dot list between
                // them, so the digits are part 2 there.
                assertEquals(where, dots ? 3 : 2, parts.length);
                String[] cells = parts[0].split(" ");
                String digits = parts[dots ? 2 : 1];
                assertEquals(where, n * n, cells.length);
                assertEquals(where, n * n, digits.length());
                // Sets the largest digit allowed: 9 for classic grids, and for dot grids 7 at side
                // 11, 8 at side 12 and 9 otherwise.
                int max = !dots ? 9 : n == 11 ? 7 : n == 12 ? 8 : 9;
                // Rows are walked first (dx 1), then columns (dx 0); dy is passed but only dx
                // chooses the direction.
                checkRuns(where, n, cells, digits, max, 1, 0);
                checkRuns(where, n, cells, digits, max, 0, 1);
                if (dots) {
                    checkDots(where, n, cells, digits, parts[1], max);
                }
            }
        }
    }

    /** Walks every run along (dx, dy): its clue stands before it, its digits differ and add up to it. */
    private static void checkRuns(String where, int n, String[] cells, String digits, int max, int dx, int dy) {
        for (int line = 0; line < n; line++) {
            int clue = -1;
            Set<Character> run = new HashSet<>();
            int sum = 0;
            int length = 0;
            // k runs one past the end so that a run reaching the grid edge is closed and checked
            // at k == n. At that point index is never read, because every use is guarded by k < n.
            for (int k = 0; k <= n; k++) {
                int index = dx == 1 ? line * n + k : k * n + line;
                boolean white = k < n && cells[index].equals(".");
                if (white) {
                    char digit = digits.charAt(index);
                    assertTrue(where, digit >= '1' && digit <= '0' + max);
                    // Set.add returns false on a second equal digit, which fails the run.
                    assertTrue(where + " repeats " + digit, run.add(digit));
                    sum += digit - '0';
                    length++;
                    continue;
                }
                if (length > 0) {
                    // A single white cell between black cells is rejected. A run with no clue
                    // before it keeps clue -1, which no positive sum can match.
                    assertTrue(where + " short run", length >= 2);
                    assertEquals(where, clue, sum);
                }
                run.clear();
                sum = 0;
                length = 0;
                clue = -1;
                // A clue cell holds both clues split by a backslash, the column clue on the left
                // and the row clue on the right: for 16\7 a row walk reads 7 and a column walk
                // reads 16. The -1 limit keeps an empty side, which then becomes -1.
                if (k < n && cells[index].contains("\\")) {
                    String side = cells[index].split("\\\\", -1)[dx == 1 ? 1 : 0];
                    clue = side.isEmpty() ? -1 : Integer.parseInt(side);
                    // Clue cells must carry '0' in the digit string.
                    assertEquals(where, '0', digits.charAt(index));
                }
            }
        }
    }

    /** Every row and column of the playing area holds 1..max once; dots mark exactly the consecutive pairs. */
    private static void checkDots(String where, int n, String[] cells, String digits, String dots, int max) {
        // Both loops start at 1, leaving out the first row and column.
        for (int line = 1; line < n; line++) {
            int rowDigits = 0;
            int columnDigits = 0;
            for (int k = 1; k < n; k++) {
                // Each white cell sets bit d for its digit d; operator precedence makes this 1 <<
                // (d - '0').
                rowDigits |= cells[line * n + k].equals(".") ? 1 << digits.charAt(line * n + k) - '0' : 0;
                columnDigits |= cells[k * n + line].equals(".") ? 1 << digits.charAt(k * n + line) - '0' : 0;
            }
            // (1 << max + 1) - 2 has bits 1..max set: for max 7 it is 256 - 2 = 254, so every
            // digit 1..7 must appear and no larger one.
            assertEquals(where, (1 << max + 1) - 2, rowDigits);
            assertEquals(where, (1 << max + 1) - 2, columnDigits);
        }
        List<String> expected = new ArrayList<>();
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int here = y * n + x;
                // A horizontal pair at 0-based (x, y) is written 1-based as x, y and the
                // neighbour's column. Cells (2,0) and (3,0) holding 4 and 5 give 3,1,4, while a
                // vertical pair repeats its own column, as in 3,1,3.
                if (x + 1 < n && consecutive(cells, digits, here, here + 1)) {
                    expected.add((x + 1) + "," + (y + 1) + "," + (x + 2));
                }
                if (y + 1 < n && consecutive(cells, digits, here, here + n)) {
                    expected.add((x + 1) + "," + (y + 1) + "," + (x + 1));
                }
            }
        }
        // The lists are compared as sets, so the order of dots in the file does not matter.
        assertEquals(where, new HashSet<>(expected), new HashSet<>(List.of(dots.split(":"))));
    }

    private static boolean consecutive(String[] cells, String digits, int a, int b) {
        // Subtracting the chars gives the digit difference, since '1'..'9' have consecutive codes.
        return cells[a].equals(".") && cells[b].equals(".") && Math.abs(digits.charAt(a) - digits.charAt(b)) == 1;
    }
}
