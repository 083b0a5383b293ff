/*
 * Runs one level of a kakuro-style puzzle. onCreate reads the level's line from a bundled asset
 * into a grid of CellState and restores any saved progress. It then works out each input cell's
 * run lengths and clues and builds every control and board view in code, finding them again later
 * by integer tag. Taps on the ZoomableViewGroup select a cell, and the digit buttons go through
 * fillCell, which toggles a pencil mark or writes a value, prunes marks in the cell's lines,
 * refreshes the sum combinations shown for the selection, records the board and checks for a win.
 * Each record is a "values,candidates" string kept in a history of at most 100 for undo and redo,
 * and it is also written to SharedPreferences under a pack-and-level key for restoreGame to read
 * on the next launch. A Timer posts a tick to the UI thread each second to advance and save the
 * elapsed time unless paused is set.
 */
package com.dravador.kakuro_challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Implements TouchDownListener so the board view can report taps; onCreate registers this activity
 * with setListener. Nearly all state lives in package-visible fields shared by the handlers below,
 * which all run on the UI thread, including timer ticks posted through runOnUiThread.
 */
public class MainGameActivity extends  Activity implements ZoomableViewGroup.TouchDownListener {

	/**
	 * Tags are boxed Integers that findViewWithTag matches by equals, searching the whole subtree
	 * it is called on, so every tag in use must be distinct across the screen. Digit buttons take
	 * tags 10 to 18: the button for 5 has tag 14, and its click handler turns 14 back into 14 - 10
	 * + 1 = 5.
	 */
	final int digitButtonTagBase = 10; //number buttons: tag = digitButtonTagBase + (digit - 1)
	final int boardTag = 30; //the game board
	final int overlayTag = 50; //the solid rect behind the game board

	//one time tag
	final int lockCheckboxTag = 100;

	// groups: actual starting tag = base + index of cell
	final int cellValueTagBase = 2000; //for digits in cell
	/**
	 * Per-cell tags add the row-major index j * columns + i to a base. On a 10-column board the
	 * cell in row 2, column 3 has index 23, so its value view is 2023, its background 4023 and its
	 * mark text 5023. The bases are at least 1000 apart, so boards under 1000 cells keep the
	 * ranges separate.
	 */
	final int cellBackgroundTagBase = 4000; //for white/yellow background
	final int candidateTagBase = 5000; //for showing grey number
	final int sumDownTagBase = 6000; //for showing sum on bottom half
	final int sumAcrossTagBase = 7000;  //sum on top half
	final int lineTagBase = 8000; //  "\" for kakuro
	final int diagonalDownTagBase = 9000; //  "o" for sukrokuro
	final int diagonalAcrossTagBase = 10000; //  "o" for sukrokuro
	/**
	 * Zoom out gets 40000 and zoom in 40001; zoomInOut tells which was pressed from this offset.
	 */
	final int zoomButtonTagBase = 40000;

	/**
	 * Single-view tags start at 20001, above the highest per-cell tag a board under 1000 cells can
	 * reach (10000 plus its index).
	 */
	final int undoTag = 20001;
	final int redoTag = 20002;
	final int memoTag = 20005;
	final int timerTag = 20007;

	final int menuListTag = 20008;
	final int menuOverlayTag = 20009;
	final int rowComboTextTag = 20010;
	final int colComboTextTag = 20011;
	final int cheatRowTitleTag = 20012;
	final int cheatColTitleTag = 20013;

	// Session
	CellState cells[][];
    /**
     * Results of the last updateCandidates call for the selected cell's horizontal and vertical
     * run; each inner list holds distinct digits that add up to that run's clue.
     */
    ArrayList<ArrayList<Integer>> rowCombos, colCombos;
	/**
	 * Whole seconds spent on this level, loaded in onCreate and saved on every tick, so the count
	 * carries over between sessions until the level is won.
	 */
	int elapsedSeconds;
	int levelId; // start from 0
	/**
	 * Selected cell, or -1 in both while nothing is selected; fillCell and clearCell then do
	 * nothing because isOutOfBounds rejects -1.
	 */
	int selectedCol;
	int selectedRow;
	/**
	 * Decides how many digit buttons are created and which digits updateCandidates offers to the
	 * combination search.
	 */
	int maxDigit; // highest digit allowed: 9, 8 or 7
	/**
	 * Both dimensions come from the same PackUtils.getPuzzleSize call, so the board is square.
	 */
	int rows;
	int columns;
	PackUtils.PackType packType;
	boolean memoMode;
	int zoomIndex; //1 to 3
    /**
     * Scale factors read at zoomIndex - 1; layoutBoard uses 1 when zoomIndex is outside 1 to
     * zoomLevels.length.
     */
    float[] zoomLevels;

	// the following is only for drawing
	float baseCellSize; // unscaled size
    int cellSize;  // current scaled size

    int boardHeight; //does not change
    /**
     * Size of the board view: the full screen width by boardHeight.
     */
    PointF canvasSize;
    /**
     * Pixel offsets of the grid inside the board view, used both to place cells in layoutBoard and
     * to map touches back to cells in onTouchDown.
     */
    int boardLeft;
    int boardTop;
    int cellGap; // depends on screen width

	int innerCellSize; // cellSize minus border
    /**
     * Cancelled in onDestroy, or by its own tick once finished is set.
     */
    Timer gameTimer;
    /**
     * Set while the menu is open and by onPause. Ticks do nothing while it is true, and onResume
     * recomputes it from the menu's visibility.
     */
    boolean paused;
    /**
     * Each record is "values,candidates" as built by recordState. historyIndex points at the
     * record that matches the board on screen, and the records after it are redo steps until the
     * next recordState drops them.
     */
    Vector<String> history;
    int historyIndex; // 0 to size()-1
    PackUtils.GameKind gameKind;
    /**
     * When true, tapping the cell that is already selected writes its single pencil mark as the
     * value.
     */
    boolean tapToFillEnabled;

	/**
	 * Seconds counted since the last onStop; onStop adds them to a stored total and resets this to
	 * zero.
	 */
	int sessionSeconds;
	/**
	 * onResume overwrites these three from stored options whose index is below
	 * OptionsActivity.optionCount, and an option that was never saved reads as off.
	 */
	boolean showTimer = false;
	boolean autoRemoveCandidates = true;
	boolean showSums = true;
	/**
	 * Set by checkWin; the next timer tick then cancels the timer.
	 */
	boolean finished;

	/**
	 * Moves one record back or forward and makes it the current board. Callers check the bounds
	 * first: undo needs historyIndex of at least 1, and redo needs a record after the current one.
	 * If the record does not split into exactly two parts, the index still moves but the board is
	 * left as it is.
	 */
	private void stepHistory(boolean undo) {
		if (undo) {
			--historyIndex;
		} else {
			++historyIndex;
		}
		String[] ss = history.elementAt(historyIndex).split(",");
		if (ss.length != 2) {
			return;
		}
		// loadBoard changes only the CellState grid; refreshBoardText below brings the text views
		// in line with it.
		loadBoard(ss[0], ss[1]);
		// the board undone or redone to is the saved one too
		SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit();
		// Keys are the pack id, an underscore and the level, followed by a fixed suffix, the same
		// scheme used in recordState, restoreGame, checkWin and the timer.
		String levelKey = PackUtils.getPackId(packType) + "_" +  levelId;
		editor.putString(levelKey + "KEY_BOARD_NORMAL_NUMBERS_SUFFIX", ss[0]);
		editor.putString(levelKey + "KEY_BOARD_MEMO_NUMBERS_SUFFIX", ss[1]);
		editor.apply();
        refreshBoardText();    // ... in view
        // Recomputes the combinations for the selected cell, since the digits in its runs may have
        // changed.
        if (selectedCol >= 0 && selectedRow >= 0) {// not -1, -1
        	updateCandidates(selectedCol, selectedRow, true);
        }
	}
	/**
	 * Redraws the value and pencil-mark text of every input cell from the grid. Resetting the
	 * value colour also clears any red that checkAnswers left.
	 */
	private void refreshBoardText() {
		RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);
		ZoomableViewGroup movingLayout = (ZoomableViewGroup) layout.findViewWithTag(boardTag);

		TextView tv;
		CellState cs;
		for (int j = 0; j < rows; ++j) {
			for (int i = 0; i < columns; ++i) {
				cs = cells[j][i];
				if (cs.isInput) {
					int value = cs.value;
					tv = (TextView) movingLayout.findViewWithTag(cellValueTagBase + j * columns + i);
					tv.setText(value == 0 ? "" : "" + value);
					tv.setTextColor(getResources().getColor(R.color.normal_number));

					tv = (TextView) movingLayout.findViewWithTag(candidateTagBase + j * columns + i);
					tv.setText(candidatesToString(cs.candidates));
				}
			}
		}
	}
	/**
	 * Empties every input cell and makes the cleared board the only history record, at index 0,
	 * and the saved state.
	 */
	private void clearBoard() {
		RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);
		ZoomableViewGroup movingLayout = (ZoomableViewGroup) layout.findViewWithTag(boardTag);

		CellState cs;
		for (int i = 0; i < columns; ++i) {
			for (int j = 0; j < rows; ++j) {
				cs = cells[j][i];
				if (cs.isInput) {
					if (cs.value != 0) {
						cs.value = 0;
						TextView tv = (TextView) movingLayout.findViewWithTag(cellValueTagBase + j * columns + i);
						tv.setText("");
					}
					if (cs.candidates.size() > 0) {
						cs.candidates.clear();
						TextView tv = (TextView) movingLayout.findViewWithTag(candidateTagBase + j * columns + i);
						tv.setText("");
					}
				}
			}
		}
		// the first record may hold a resumed board: it is replaced by the cleared one
		historyIndex = -1;
		history.removeAllElements();
		recordState(false);
	}

	/**
	 * Builds the pop-up menu once: a list of MenuItem rows, a half-transparent full-screen
	 * backdrop behind it, and the button that opens it. The list and the backdrop start invisible,
	 * and toggleMenu shows and hides them together.
	 */
	private void setupMenu() {
		ArrayList<PuzzlePack> arrayOfMenu = new ArrayList<>();

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		Display display = this.getWindowManager().getDefaultDisplay();

		// Rows are created in enum order, so a list position maps straight back through
		// MenuItem.values()[position] in onMenuItemClick; reordering the enum reorders the menu.
		for (MenuItem s: MenuItem.values()) {
			// PuzzlePack is used here only as the row model handed to MenuAdapter, holding a
			// title, an icon and an order.
			PuzzlePack puzzlePack = new PuzzlePack();
			puzzlePack.sortOrderCount = s.ordinal();
			puzzlePack.imageRes = R.drawable.btn_home;

			switch (s) {
				case kMenuCheck:
					puzzlePack.title = getString(R.string.menu_check);
					puzzlePack.imageRes = R.drawable.btn_check;
					break;
				case kMenuHint:
					puzzlePack.title  = getString(R.string.menu_hint);
					puzzlePack.imageRes = R.drawable.btn_hint;
					break;
				case kMenuRestart:
					puzzlePack.title = getString(R.string.menu_restart);
					puzzlePack.imageRes = R.drawable.btn_restart;
					break;
				case kMenuOptions:
					puzzlePack.title = getString(R.string.menu_options);
					puzzlePack.imageRes = R.drawable.btn_options_bw;
					break;
				case kMenuHelp:
					puzzlePack.title = getString(R.string.menu_help);
					puzzlePack.imageRes = R.drawable.btn_help;
					break;
				case kMenuQuit:
					puzzlePack.title = getString(R.string.menu_quit);
					puzzlePack.imageRes = R.drawable.btn_home;
					break;
				default:
					puzzlePack.title = "";
					break;
			}
			arrayOfMenu.add(puzzlePack);
		}

		menuItems = arrayOfMenu;

		// Icon height scales from a 320x480 reference and takes the smaller ratio so icons fit
		// both ways: a 768x1024 screen gives min(84, 74) = 74 px.
		int iconHeight = Math.min(display.getWidth() * 35 / 320, display.getHeight() * 35 / 480);

		HashMap<String, Integer> sizeMap = new HashMap<>();
		// Row size passed to MenuAdapter: 80% of the screen width and 7% of its height.
		sizeMap.put("row_width", display.getWidth() * 80 /100);
		sizeMap.put("row_height", display.getHeight() * 7 /100);
		// Create the adapter to convert the array to views
		menuAdapter = new MenuAdapter(this, menuItems, sizeMap);

		// Attach the adapter to a ListView
		ListView listView = new ListView(this);
		//params: width, height
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                display.getWidth() * 80 /100,
                display.getHeight() * 42 /100);

		// The list spans 80% by 42% of the screen and starts 10% in from the left and 25% down.
		listParams.topMargin =  display.getHeight() * 25 /100;
		listParams.leftMargin = display.getWidth() * 10 /100;
		listView.setLayoutParams(listParams);
		listView.setAdapter(menuAdapter);
		listView.setTag(menuListTag);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
									final View view,
									int position,
									long id) {
				onMenuItemClick(position);
			}
		});

		listView.setBackgroundColor(Color.DKGRAY);
		listView.setVisibility(View.INVISIBLE);
		layout.addView(listView);

		// Full-screen backdrop. Clicking it closes the menu, and making it clickable lets it take
		// the touches aimed at the views beneath it.
		View view = new View(this);
        //params: width, height
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                display.getWidth(),
                display.getHeight());
        viewParams.leftMargin = 0;
        viewParams.topMargin = 0;

        view.setTag(menuOverlayTag);
        view.setLayoutParams(viewParams);
        view.setBackgroundColor(Color.parseColor("#80000000"));
        view.setVisibility(View.INVISIBLE);
        view.setClickable(true); //to receive touches
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        layout.addView(view);

		// The menu button is twice as wide as it is tall and, like most controls here, is placed
		// as a fraction of a 768x1024 reference layout.
		Button btn = new Button(this);
		//params: width, height
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				iconHeight * 2,
				iconHeight);

		btnParams.leftMargin = display.getWidth() * 525 / 768;
		btnParams.topMargin = display.getHeight() * 920 /1024;
		btn.setLayoutParams(btnParams);
		btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] {
				this.getResources().getDrawable(R.drawable.btn_menu) } ));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
		layout.addView(btn);

		// The list and its backdrop must draw above the board and controls. From Lollipop on,
		// elevation does this, with the list highest. Older versions move both views to the end of
		// the layout's child order instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view.setElevation(10f);
			listView.setElevation(11f);
		} else{
			view.bringToFront();
			listView.bringToFront();
			layout.requestLayout();
			layout.invalidate();
		}
	}
	/**
	 * OK wipes every input cell through clearBoard; Cancel does nothing.
	 */
	private void showRestartDialog() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(getString(R.string.Restart_qn));
		alert.setMessage(getString(R.string.Restart_msg));
		alert.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearBoard();
			}
		});
		alert.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	/**
	 * Counts input cells whose value is set but differs from the solution and colours them red;
	 * empty cells are not counted. The red stays until the cell is filled again or
	 * refreshBoardText runs.
	 */
	private void checkAnswers() {
		RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);
		ZoomableViewGroup movingLayout = (ZoomableViewGroup) layout.findViewWithTag(boardTag);
		TextView tv;
		int mistakeCount = 0;
		CellState cs;
		for (int j = 0; j < rows; ++j) {
			for (int i = 0; i < columns; ++i) {
				cs = cells[j][i];
				if (cs.isInput) {
					if (cs.solution != cs.value && cs.value != 0) {
						++mistakeCount;
						tv = (TextView) movingLayout.findViewWithTag(cellValueTagBase + j * columns + i);
						tv.setTextColor(Color.RED);
					}
				}
			}
		}

		// The message joins the There_are text, the count and the Mistakes text, separated by
		// spaces.
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(R.string.check);
		alert.setMessage(getString(R.string.There_are) + " " + mistakeCount + " " + getString(R.string.Mistakes));
		alert.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alert.show();
	}

	/**
	 * Goes back one record; with fewer than two records there is nothing to go back to.
	 */
	private void undo() {
		if (history.size() < 2) {
			return;
		}
		// historyIndex must be at least 1 so that stepping back lands on 0 or above. Index 0 is
		// the start state recorded in onCreate, or the board that a restart cleared.
		if (historyIndex <= 0 || historyIndex > history.size() -1) {
			return;
		}
		stepHistory(true);
	}
	/**
	 * Goes forward one record. This is possible only while records after historyIndex survive,
	 * that is after an undo and before any new move.
	 */
	private void redo() {
		if (historyIndex +1 >= history.size()) return;
		stepHistory(false);
	}
	/**
	 * Called by the lock checkbox: a checked box turns off panning of the board view.
	 */
	public void toggleBoardMovement(View v) {
		CheckBox checkBox = (CheckBox) v;
		RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);
		ZoomableViewGroup movingLayout = (ZoomableViewGroup) layout.findViewWithTag(boardTag);
		movingLayout.panEnabled = !checkBox.isChecked();
	}
	/**
	 * Options and help open without a transition animation, and onResume rereads the options when
	 * this activity comes back to the front.
	 */
	private void openOptions() {
		final Intent intent = new Intent(this, OptionsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	private void openHelp() {
		final Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("type",  gameKind);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	/**
	 * Closes the activity with no exit animation; the board was already saved by the last
	 * recordState.
	 */
	private void quitGame() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Fills one empty input cell with its solution digit. The scan starts at a random cell and
	 * walks row by row, wrapping from the last column to the next row and from the last row to the
	 * first, so a 5x5 board moves from (4, 4) on to (0, 0). If there is no empty input cell, it
	 * gives up after one full round and changes nothing.
	 */
	private void hint() {
		Log.d("DEBUG", "hint...");
		int tempX = randomInt(0, columns -1);
		int tempY = randomInt(0, rows -1);
		int scanned = 0;
		CellState cs;
		boolean success = true;
		// scan from a random cell for the next empty input cell
		while (true) {
			cs = cells[tempY][tempX];
			if (cs.isInput && cs.value == 0) break;
			++scanned;
			++tempX;
			tempX %= columns;
			if (tempX == 0) ++tempY;
			tempY %= rows;
			if (scanned > columns * rows) {
				success = false;
				break;
			}
		}
		if (success) {
			// Fills the cell with its solution digit and moves the selection there. Memo mode is
			// switched off around the call, as for a tap, so the value gets written.
			boolean memoWasOn = memoMode;
			memoMode = false;
			fillCell(tempX, tempY, cs.solution);
			memoMode = memoWasOn;
			// updateHighlight runs before the selection fields change because it needs the old
			// position to restore that cell's colour.
			updateHighlight(tempX, tempY, selectedCol, selectedRow);
			this.selectedCol = tempX;
			this.selectedRow = tempY;
		}
	}
	private void showHintDialog() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(getString(R.string.hint_question));
		alert.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				hint();
			}
		});
		alert.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}
	/**
	 * Returns a value from min to max inclusive, so randomInt(0, 9) gives 0 to 9. A new Random is
	 * created on each call.
	 */
	public static int randomInt (final int min, final int max) {
		return new Random().nextInt((max - min) + 1) + min;
	}
	
	/**
	 * Turns the grid into two strings and appends them as a new history record. Values give one
	 * character per cell in row-major order, so they must be single digits. Marks give each cell's
	 * digits in ascending order followed by "_", with the final "_" removed: three cells where
	 * only the first holds {5, 2} give "25__". With createFlag true, as for the start record,
	 * nothing is written to preferences.
	 */
	public void recordState(boolean createFlag) {
		StringBuilder builder = new StringBuilder();
		StringBuilder candidateBuilder = new StringBuilder();
		CellState cs;
		for (int j = 0; j < rows; ++j) {
			for (int i = 0; i < columns; ++i) {
				cs = cells[j][i];
				builder.append(cs.value);
				for (int k = 1; k <= 9; ++k) {
					if (cs.candidates.contains(k)) {
						candidateBuilder.append(k);
					}
				}
				candidateBuilder.append("_");
			}
		}
		// Drops the separator after the last cell; loadBoard splits with limit -1, so empty pieces
		// keep their places.
		candidateBuilder.setLength(candidateBuilder.length() - 1);
		String currentValues = builder.toString(); 
		String currentCandidates =  candidateBuilder.toString(); 
		if (!createFlag) {
			SharedPreferences sharedPref = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            String levelKey = PackUtils.getPackId(packType) + "_" +  levelId;
            // The playing flag tells restoreGame on a later launch to load these strings.
            editor.putInt(levelKey + "KEY_GAME_PLAYING_SUFFIX", 1);
            editor.putString(levelKey + "KEY_BOARD_NORMAL_NUMBERS_SUFFIX", currentValues);
            editor.putString(levelKey + "KEY_BOARD_MEMO_NUMBERS_SUFFIX", currentCandidates);
            editor.apply();
		}
		// A new move discards every record after the current one, so redo is no longer possible.
		while (historyIndex + 1 < history.size()) {
			// drop the redo records
			history.removeElementAt(history.size() -1);

		}
		history.add(currentValues + "," + currentCandidates);
		++historyIndex;
		// Keeps at most 100 records by dropping the oldest, and shifts historyIndex so it still
		// points at the same record.
		while (history.size() > 100) {
			--historyIndex;
			history.removeElementAt(0);
		}
	}
    /**
     * Shows or hides the menu list and its backdrop together, and pauses the timer while they are
     * visible.
     */
    public void toggleMenu() {
        RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);
        ListView list = (ListView) layout.findViewWithTag(menuListTag);
        View backOverlay = layout.findViewWithTag(menuOverlayTag);

        int v = (list.getVisibility() == View.INVISIBLE) ? View.VISIBLE : View.INVISIBLE;
        paused = (v == View.VISIBLE);
        list.setVisibility(v);
        backOverlay.setVisibility(v);
    }
	/**
	 * Removes the digit just placed at (x, y) from pencil marks elsewhere in its lines. For the
	 * normal kind only the horizontal and vertical runs through the cell are cleaned; for the
	 * other kinds the whole row and column are. An empty cell returns at once. fillCell has
	 * already cleared the cell's own marks.
	 */
	public void removeCandidatesInLine(int x, int y) {
		CellState cs = cells[y][x];
		int digit = cs.value;
		if (digit == 0) return;
		
		// Starts one step left of and above the cell, walks outward to a non-input cell, then
		// steps back onto the run's first cell. With a clue in column 2 and the cell in column 5
		// of a run of 4, the walk stops at 2, startX becomes 3, and endX = 3 + 4 = 7 covers
		// columns 3 to 6.
		int startX = x - 1;
		int startY = y - 1;
		int endX = columns;
		int endY = rows;
		if (gameKind == PackUtils.GameKind.kNormal) { //normal kakuro, set range according to row
			while (startX >= 0) {
				CellState subCell = cells[y][startX];
				if (!subCell.isInput) { //"#", move next
					++startX;
					break;
				}
				--startX;
			}
            // `acrossLength` and `rowSpan` are the run lengths computed in onCreate.
            endX = startX + cs.acrossLength;
            while (startY >= 0) {
				CellState subCell = cells[startY][x];
				if (!subCell.isInput) { //"#", move next
					++startY;
					break;
				}
				--startY;
			}
            endY = startY + cs.rowSpan;
		} else {
            // Covers the full row and column; endX and endY keep their initial values of columns
            // and rows.
            startX = 0;
            startY = 0;
		}
		RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);
		ZoomableViewGroup movingLayout = (ZoomableViewGroup) layout.findViewWithTag(boardTag);
		CellState subCell;
        TextView tv;
        // Each changed mark list is redrawn at once through its mark view.
        for (int i = startX; i < endX; ++i) {
            subCell = cells[y][i];
            if (subCell.candidates.contains(digit)) {
                subCell.candidates.remove(digit);
                tv = (TextView) movingLayout.findViewWithTag(candidateTagBase + y * columns + i);
                tv.setText(candidatesToString(subCell.candidates));
            }
        }

        for (int j = startY; j < endY; ++j) {
            subCell = cells[j][x];
            if (subCell.candidates.contains(digit)) {
                subCell.candidates.remove(digit);
                tv = (TextView) movingLayout.findViewWithTag(candidateTagBase + j * columns + x);
                tv.setText(candidatesToString(subCell.candidates));
            }
        }
	}

    /**
     * Menu rows in display order; see setupMenu.
     */
    enum  MenuItem {
        kMenuCheck,
        kMenuHint,
        kMenuRestart,
        kMenuOptions,
        kMenuHelp,
        kMenuQuit
    }

    /**
     * Zoom out is hidden at zoomIndex 1, and zoom in is hidden once zoomIndex reaches the number
     * of zoomLevels, so with two levels the buttons keep zoomIndex at 1 or 2.
     */
    public void updateZoomButtons() {
		RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);
		Button zoomButton;
		zoomButton = (Button) layout.findViewWithTag(zoomButtonTagBase + 0); //out
		zoomButton.setVisibility(zoomIndex <= 1 ? View.INVISIBLE : View.VISIBLE);
		zoomButton = (Button) layout.findViewWithTag(zoomButtonTagBase + 1); //in
		zoomButton.setVisibility(zoomIndex < zoomLevels.length ? View.VISIBLE : View.INVISIBLE);
	}
    /**
     * Maps a touch to a cell by subtracting the grid offset and dividing by the cell pitch:
     * boardLeft 66, cellSize 63 and cellGap 1 turn x = 200 into (200 - 66) / 64 = 2, column 2.
     * Touches off the grid or on non-input cells are ignored. A tap on another cell selects it,
     * and a second tap on the selected cell writes its only mark when tap-to-fill is on.
     */
    @Override
    public void onTouchDown(float absoluteX, float absoluteY) {
        int x = (int) (absoluteX - this.boardLeft);
        x /= cellSize + cellGap;
        int y = (int) (absoluteY - this.boardTop);
        y /= cellSize + cellGap;
        Log.d("DEBUG", "x: " + x + ", y: " + y);
        if (isOutOfBounds(x, y)) {
            return;
        }
        CellState cs;
        cs = cells[y][x];
        if (!cs.isInput) {
            return;
        }
        if (x == selectedCol && y == selectedRow && tapToFillEnabled) {
            // tapping the selected cell fills in its only candidate
            if (cs.candidates.size() == 1) {
                // Takes the single element of the set; the size check above guarantees there is
                // one.
                int num = -1;
                for (int k: cs.candidates) {
                    num = k; break;
                } //get the number
                if (num != -1) {
                    // Memo mode is switched off for the call so fillCell writes a value instead of
                    // toggling a mark, then it is put back.
                    boolean memoWasOn = memoMode;
                    memoMode = false;
                    fillCell(x, y, num);
                    memoMode = memoWasOn;
                }
            }
        } else {
            int oldCol = selectedCol;
            int oldRow = selectedRow;
            // Recolours before the fields change, since updateHighlight needs the old selection,
            // then shows the combinations for the new cell.
            updateHighlight(x, y, oldCol, oldRow);
            this.selectedCol = x;
            this.selectedRow = y;
            updateCandidates(x, y, true);
        }
    }
    /**
     * Handles a digit for cell (x, y). It is called by the digit buttons with the current
     * selection, by tap-to-fill and by hint. With no selection, or on a clue or blocked cell, it
     * does nothing. In memo mode the digit is toggled in the cell's marks; otherwise it becomes
     * the value. Either way the board is recorded, and only a value can complete the puzzle.
     */
    public void fillCell(int x, int y, int digit) {
		if (isOutOfBounds(x, y) || digit < 0) {
			return;
		}
		CellState cs;
		cs = cells[y][x];
		if (!cs.isInput) {
			return;
		}
		if (!cs.filled) {
			return;
		}
        RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);

        ZoomableViewGroup movingLayout = (ZoomableViewGroup) layout.findViewWithTag(boardTag);

		if (memoMode) {
			TextView tv;
			tv = (TextView) movingLayout.findViewWithTag(candidateTagBase + y*columns + x);

			//toggle candidate
			if (cs.candidates.contains(digit)) {
                cs.candidates.remove(digit);
			} else {
                cs.candidates.add(digit);
			}

            tv.setText(candidatesToString(cs.candidates));

			recordState(false);
		} else {
            TextView tv;

            tv = (TextView) movingLayout.findViewWithTag(cellValueTagBase + y*columns + x);

            tv.setText("" + digit);
			tv.setVisibility(View.VISIBLE);

			// Resets the colour in case checkAnswers turned it red.
			tv.setTextColor(getResources().getColor(R.color.normal_number));
			cs.value = digit;

			// clear memo
			cs.candidates.clear();
			tv = (TextView) movingLayout.findViewWithTag(candidateTagBase + y * columns + x);
			tv.setText("");

			// Controlled by option 1, which onResume reads.
			if (autoRemoveCandidates) {
				removeCandidatesInLine(x, y);
				
			}
			// Marks are pruned and combinations refreshed before recordState, so the saved record
			// includes the pruned marks, and checkWin runs last on the board as recorded.
			updateCandidates(x, y, true);

			recordState(false);
			
			checkWin();
		}
	}
    /**
     * Returns at the first input cell whose value differs from its solution. Otherwise it stores a
     * best time, marks the level finished and no longer playing, clears the saved board and time,
     * increments a counter and opens the win screen.
     */
    public void checkWin() {
		CellState cs;
		for (int j = 0; j < rows; ++j) {
			for (int i = 0; i < columns; ++i) {
				cs = cells[j][i];
				if (cs.isInput) {
					if (cs.solution != cs.value) return;
				}
			}
		}
		
		// all solved, Win!
		SharedPreferences sharedPref = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String levelKey = PackUtils.getPackId(packType) + "_" +  levelId;
		// A stored 0 means no best time yet, so a first win always sets one. A best of 300 with a
		// finish of 250 stores 250 and flags a new record, while a finish of 320 keeps 300.
		int bestTime = sharedPref.getInt(levelKey + "KEY_GAME_BEST_TIME_SUFFIX", 0);
		boolean isNewRecord = false; 
		if (bestTime == 0 || bestTime > elapsedSeconds) {
			editor.putInt(levelKey + "KEY_GAME_BEST_TIME_SUFFIX", elapsedSeconds);
			isNewRecord = true;
		}

		editor.putInt("KEY_HAS_UNFINISHED_GAME", 0);
		editor.putInt(levelKey + "KEY_GAME_FINISHED_SUFFIX", 1); //if finished, don't show "continue" in the main activity
		editor.putInt(levelKey + "KEY_GAME_PLAYING_SUFFIX", 0);
		editor.putString(levelKey + "KEY_BOARD_NORMAL_NUMBERS_SUFFIX", ""); //clear human input, to avoid load by restoreGame
		editor.putString(levelKey + "KEY_BOARD_MEMO_NUMBERS_SUFFIX", "");
		editor.putInt(levelKey + "KEY_GAME_TIME_SUFFIX", 0); //clear time
		int adCounter = sharedPref.getInt("KEY_KEY_AD_COUNTER", 0);
		editor.putInt("KEY_KEY_AD_COUNTER", 1 + adCounter);

		editor.apply();
		
		// Stops the timer on its next tick.
		finished = true;
		final Intent intent = new Intent(this, WinDialogActivity.class);
        String timeString = TimeFormatter.formatTime(elapsedSeconds);
		intent.putExtra("extra_msg", timeString);
		intent.putExtra("new_record", isNewRecord);
		intent.putExtra("has_next_level", false);
		// The result comes back to onActivityResult, which closes this activity.
		startActivityForResult(intent, 1);
	}

    ArrayList<PuzzlePack> menuItems;
    MenuAdapter menuAdapter;

    /**
     * Closes the menu first, then runs the action for the row at pos, in MenuItem order.
     */
    public void onMenuItemClick(int pos) {
        toggleMenu();
        MenuItem s = MenuItem.values()[pos];
        switch (s) {
            case kMenuCheck:
                checkAnswers(); break;
            case kMenuHint:
                showHintDialog(); break;
            case kMenuRestart:
                showRestartDialog(); break;
            case kMenuOptions:
                openOptions(); break;
            case kMenuHelp:
                openHelp(); break;
            case kMenuQuit:
                quitGame(); break;
            default:
                break;
        }
    }
    /**
     * Empties the value and marks of cell (x, y); the clear button calls it with the current
     * selection. Unlike fillCell it neither prunes other cells nor checks for a win, but it still
     * records the board so the clear can be undone.
     */
    public void clearCell(int x, int y) {
		if (isOutOfBounds(x, y)) {
			return;
		}
		CellState cs;
		cs = cells[y][x];
		if (!cs.isInput) {
			return;
		}
		if (!cs.filled) {
			return;
		}

		RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);
		ZoomableViewGroup movingLayout = (ZoomableViewGroup) layout.findViewWithTag(boardTag);
		
		TextView tv;
		tv = (TextView) movingLayout.findViewWithTag(cellValueTagBase + y*columns + x);
		tv.setText("");

		cs.value = 0;
		
		// clear memo
		cs.candidates.clear();
		tv = (TextView) movingLayout.findViewWithTag(candidateTagBase + y*columns + x);
		tv.setText("");

		updateCandidates(x, y, true);

		recordState(false);

	}

    /**
     * Computes the possible digit combinations of the row block and the
     * column block that contain the given cell.
     *
     * @param x column of the cell
     * @param y row of the cell
     * @param forceRedraw also show the combinations in the cheat labels
     */
    public void updateCandidates( int x, int y, boolean forceRedraw)
    {
        // Each direction works the same way: start from every digit up to maxDigit, find the run's
        // first cell, collect digits already placed in the run as forced, and ask combinations for
        // sets of the run's length that add up to its clue. A run of 2 with clue 4 and nothing
        // placed gives only {1, 3}, shown as 13.
        ArrayList<Integer> allowedDigits;

        allowedDigits = new ArrayList<>();
        for (int m = 0; m < maxDigit; ++m) {
            allowedDigits.add(m+1);
        }
        CellState currentCell = cells[y][x];
        // Walks left to just after the nearest non-input cell; the run then spans acrossLength
        // cells from startX for both kinds.
        int startX = x -1;
        ArrayList<Integer> usedDigits = new ArrayList<>();
        for (; startX >= 0; --startX) {
            CellState subCell = cells[y][startX];
            if (!subCell.isInput) { //"#", move next
                ++startX;
                break;
            }
        }

        // Every digit placed in the run, including this cell's own value, must appear in each
        // combination.
        if (gameKind == PackUtils.GameKind.kNormal) {
            for (int subX = startX; subX < startX + currentCell.acrossLength; ++subX) {
                int digit = cells[y][subX].value;
                if (digit > 0) {
                    usedDigits.add(digit);
                }
            }
        } else {

            // The whole row is scanned; digits inside the block become forced.
            for (int k = 0; k < columns; ++k) {
                CellState tempCell = cells[y][k];

                if (tempCell.value > 0) {
                    if (k < startX || k >= startX + currentCell.acrossLength) {
                        // digits outside the block are no longer allowed in this row
                        for (int z = 0; z < allowedDigits.size(); ++z) {
                            if (allowedDigits.get(z) == tempCell.value) {
                                allowedDigits.remove(z);
                                break;
                            }
                        }

                    } else {
                        usedDigits.add(tempCell.value);
                    }
                }
            }
        }

        // The horizontal run is described by `acrossLength` (its length) and `acrossClue` (its across
        // clue), both set in onCreate. usedDigits must appear in every combination.
        rowCombos = combinations(allowedDigits, currentCell.acrossLength, currentCell.acrossClue, usedDigits);

        // The allowed and forced lists are rebuilt from scratch for the vertical run.
        allowedDigits.clear();
        for (int m = 0; m < maxDigit; ++m) {
            allowedDigits.add(m + 1);
        }
        usedDigits.clear();

        int startY = y - 1;
        for (; startY >= 0; --startY) {
            CellState subCell = cells[startY][x];
            if (!subCell.isInput) { //"#", move next
                ++startY;
                break;
            }
        }
        if (gameKind == PackUtils.GameKind.kNormal) {
            for (int subY = startY; subY < startY + currentCell.rowSpan; ++subY) {
                int digit = cells[subY][x].value;
                if (digit > 0) {
                    usedDigits.add(digit);
                }
            }
        } else {
            for (int k = 0; k < rows; ++k) {
                CellState tempCell = cells[k][x];
                if (tempCell.value > 0) {
                    if (k < startY || k >= startY + currentCell.rowSpan) {
                        for (int z = 0; z < allowedDigits.size(); ++z) {
                            if (allowedDigits.get(z) == tempCell.value) {
                                allowedDigits.remove(z);
                                break;
                            }
                        }
                    } else {
                        usedDigits.add(tempCell.value);
                    }
                }
            }
        }
        // The vertical run likewise uses `rowSpan` for its length and `downClue` for its down clue.
        colCombos = combinations(allowedDigits, currentCell.rowSpan, currentCell.downClue, usedDigits);
		// Each combination is sorted ascending in place and printed as its digits, with two spaces
		// between combinations: a run of 2 with clue 5 prints 14  23. The trailing two spaces are
		// trimmed, and an empty list leaves the label empty.
		if (forceRedraw) {
            StringBuilder  horizontalText = new StringBuilder();

            for (ArrayList<Integer> tmp: rowCombos){
                Collections.sort(tmp);
                for (Integer t: tmp) {
                    horizontalText.append(t);
                }

                horizontalText.append("  ");
            }

            if (horizontalText.length() >= 2) {
                horizontalText.setLength(horizontalText.length() - 2);
            }

			RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);
			TextView tv = (TextView) layout.findViewWithTag(rowComboTextTag);
            tv.setText(horizontalText.toString());

            StringBuilder verticalText = new StringBuilder();
            for (ArrayList<Integer> tmp: colCombos){
                Collections.sort(tmp);
                for (Integer t: tmp) {
                    verticalText.append(t);
                }
                verticalText.append("  ");
            }
            if (verticalText.length() >= 2) {
                verticalText.setLength(verticalText.length() - 2);
            }

            tv = (TextView) layout.findViewWithTag(colComboTextTag);
            tv.setText(verticalText.toString());
		}
	}

    /**
     * Reads the asset into a buffer sized by available() and decodes it with the platform default
     * charset. If an IOException is thrown, the stack trace is printed and an empty string is
     * returned.
     */
    public String readAsset (String assetName) {
        String ret = "";

        AssetManager asset = this.getAssets();
        try {
            InputStream fis;
            fis = asset.open(assetName);
            int size = fis.available();
            byte[] buffer = new byte[size];
            int readDone = fis.read(buffer);
            if (readDone == -1) {
                Log.d("DEBUG", "EOFException");
            }
            fis.close();
            ret = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Flips memo mode and swaps the memo button's image to show it; fillCell reads memoMode to
     * choose between marks and values.
     */
    public void memoOnClick(View v) {
        Button bt = (Button) v;

        memoMode = !memoMode;

        if (memoMode) {
            bt.setBackgroundDrawable(new PressTintDrawable(new Drawable[] {
                    this.getResources().getDrawable(R.drawable.btn_memo_on) } ));
        } else {
            bt.setBackgroundDrawable(new PressTintDrawable(new Drawable[] {
                    this.getResources().getDrawable(R.drawable.btn_memo) } ));
        }
    }
	/**
	 * Lists the combinations of distinct candidates that fill the given
	 * number of blanks and add up to the given sum.
	 * This can be a long process: Room for optimization
	 *
	 * @param candidates digits that may be used
	 * @param blank number of cells to fill
	 * @param sum required sum
	 * @param forced digits that must be part of every combination
	 * @return the combinations found
	 */
	public ArrayList<ArrayList<Integer>> combinations(ArrayList<Integer> candidates, int blank, int sum, ArrayList<Integer> forced)
	{
		// Without forced digits, it takes each candidate in turn as head and recurses on the
		// candidates after it, so each set is found once. For candidates 1 to 9, blank 2 and sum
		// 4, head 1 leaves sum 3, which is found, while heads 2 and 3 leave 2 and 1, no longer in
		// the list. Only [3, 1] results. Digits are appended after the recursion, so each list
		// ends with its first choice.
		ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>();

		boolean forcedNotEmpty = (forced.size() > 0);

		// Prunes impossible sums: blank cells need at least blank and at most blank * 9.
		if (sum < blank || sum > blank * 9) return result;
		if (candidates.size() == 0) return result;
		if (blank == 1) {
			// a forced digit left over must be the one that fills the last cell
			if (candidates.contains(sum) && (!forcedNotEmpty || forced.size() == 1 && forced.get(0) == sum)) {
				ArrayList<Integer> temp = new ArrayList<Integer>();
				temp.add(sum);
				result.add(temp);
			}
		}
		else {
			ArrayList<ArrayList<Integer>> temp;
			//duplicate the array!
			if (forcedNotEmpty) {
				ArrayList<Integer> shortList = new ArrayList<>(candidates);

				int key = forced.get(0);
				for (int z = 0; z < shortList.size(); ++z) {
					if (key == shortList.get(z)) {
						shortList.remove(z);
						ArrayList<Integer> leftForced = new ArrayList<>(forced);
						if (leftForced.size() > 0) {
							leftForced.remove(0);
						}
						temp = combinations(shortList, blank - 1, sum - key, leftForced);
						for (ArrayList<Integer> tmp: temp) {
							tmp.add(key);
							result.add(tmp);
						}

					}
				}
			} else {
				ArrayList<Integer> shortList = new ArrayList<>(candidates);
				int head;
				int candidateCount = candidates.size();

				// shortList loses its head each round, so later heads never reuse earlier digits;
				// the last round recurses on an empty list and adds nothing.
				for (int b = 0; b < candidateCount; ++b) {
					head = shortList.get(0);
					shortList.remove(0);
					temp = combinations(shortList, blank - 1, sum - head, new ArrayList<Integer>());
					for (ArrayList<Integer> tmp2: temp) {//recursive
						tmp2.add(head);
						result.add(tmp2);
					}
				}

			}

		}
		return result;
	}


    /**
     * Called when the win screen returns; this activity closes in every case, with no exit
     * animation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            finish();
            overridePendingTransition(0, 0);
            return; //pressed back key
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The order matters. The controls come first, then the CellState grid from the asset, then
     * restoreGame, which runs before any cell view exists. After that come run lengths and clues,
     * the start record, the board views, optional markers, the menu, and finally the first layout.
     * A malformed level line returns early after the controls are built, leaving cells null.
     */
    @SuppressWarnings("deprecation")
	@SuppressLint("RtlHardcoded") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_game);

		Bundle extras = getIntent().getExtras();
		// levelId is 0-based; the title shows it plus one.
		levelId = (extras != null) ? extras.getInt("levelId") : 0;
		packType = (PackUtils.PackType) (getIntent().getSerializableExtra("chosenPack"));
		gameKind = PackUtils.getGameKind(packType);

		//load from Preference:
		SharedPreferences sharedPref = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        String levelKey = PackUtils.getPackId(packType) + "_" +  levelId;
		// Resumes the stored time for this level, or 0 when none was saved.
		elapsedSeconds = sharedPref.getInt(levelKey + "KEY_GAME_TIME_SUFFIX", 0);
		sessionSeconds = 0;
		selectedCol = -1;
		selectedRow = -1;
		paused = false;

		memoMode = false;
		history = new Vector<String>();
		historyIndex = -1;
		tapToFillEnabled = true;
		colCombos = new ArrayList<ArrayList<Integer>>();
		rowCombos = new ArrayList<ArrayList<Integer>>();

		columns = PackUtils.getPuzzleSize(packType, levelId);
		rows = PackUtils.getPuzzleSize(packType, levelId);


        // Other kinds use fewer digits on larger boards: 12 rows allow 1 to 8, 11 rows allow 1 to
        // 7, and any other size allows 1 to 9.
        if (gameKind == PackUtils.GameKind.kNormal) maxDigit = 9;
        else if (rows == 12) maxDigit = 8;
        else if (rows == 11) maxDigit = 7;
        else maxDigit = 9;


		Display display = this.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

        RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");

        TextView levelTV = new TextView(MainGameActivity.this);
        levelTV.setText(PackUtils.getPackName(this.packType, this) + " - " + (levelId + 1));
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                display.getWidth() * 300/768,
                display.getHeight() * 25 /480);

        labelParams.leftMargin = display.getWidth() * 450 /768;
        labelParams.topMargin = display.getHeight() * 800 / 1024;
        levelTV.setLayoutParams(labelParams);
        levelTV.setGravity(Gravity.LEFT);
        levelTV.setTypeface(font);
        levelTV.setTextColor(Color.BLACK);

        // Label text scales with screen height: a 1024 px height gives 25 * 1024 / 480 / 42 * 16,
        // about 20 px.
        float labelFontSize = 25.0f * screenHeight / 480.0f / 42.0f * 16.0f;
        levelTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
        levelTV.setShadowLayer(0.01f, 2f, 2f, Color.LTGRAY);

        layout.addView(levelTV);

        TextView timerTV = new TextView(MainGameActivity.this);
        timerTV.setTag(this.timerTag);
        labelParams = new RelativeLayout.LayoutParams(
        		display.getWidth() * 300/768,
        		display.getHeight() * 25 /480);

        labelParams.leftMargin = display.getWidth() * 450 /768;
        labelParams.topMargin = display.getHeight() * 860 / 1024;
        timerTV.setLayoutParams(labelParams);
        timerTV.setGravity(Gravity.START);
        timerTV.setTextColor(Color.BLACK);
        timerTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
        layout.addView(timerTV);
        String timerString = "Time: ";
        timerString += TimeFormatter.formatTime(elapsedSeconds);
        timerTV.setText(timerString);
        gameTimer = new Timer();
        // The first tick comes 2 seconds after start and then one each second; each tick is posted
        // to the UI thread.
        gameTimer.schedule(new GameTimerTask(), 2000, 1000);

		Button btn;

		int iconHeight = Math.min(display.getWidth() * 35 / 320, display.getHeight() * 35 / 480);

		//undo button
		btn = new Button(this);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                iconHeight,
                iconHeight);

        btnParams.leftMargin =  display.getWidth() * 310/768;
        btnParams.topMargin = display.getHeight() * 923 / 1024;
		btn.setLayoutParams(btnParams);
		btn.setTag(undoTag);
		btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] {
				this.getResources().getDrawable(R.drawable.btn_undo) } ));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				undo();
			}
		});
		layout.addView(btn);
		
		//redo button
		btn = new Button(this);
		btnParams = new RelativeLayout.LayoutParams(
                iconHeight,
                iconHeight);
		btnParams.leftMargin = display.getWidth() * 419 /768;
		btnParams.topMargin = display.getHeight() * 923 /1024;
		btn.setLayoutParams(btnParams);
		btn.setTag(redoTag);
		btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] {
				this.getResources().getDrawable(R.drawable.btn_redo) } ));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redo();
			}
		});
		layout.addView(btn);

		//memo button
		btn = new Button(this);
		btnParams = new RelativeLayout.LayoutParams(
                iconHeight,
                iconHeight);
		btnParams.leftMargin = display.getWidth() * 310/768;
		btnParams.topMargin = display.getHeight() * 733 /1024;
		btn.setLayoutParams(btnParams);
		btn.setTag(memoTag);
		btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] {
				this.getResources().getDrawable(R.drawable.btn_memo) } ));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				memoOnClick(v);
			}
		});
		layout.addView(btn);

        //clear button
        btn = new Button(MainGameActivity.this);
        btnParams = new RelativeLayout.LayoutParams(
                iconHeight,
                iconHeight);
        btnParams.leftMargin = display.getWidth()  * 310 /768;
        btnParams.topMargin = display.getHeight() * 830 /1024;
        btn.setLayoutParams(btnParams);
        btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] {
                MainGameActivity.this.getResources().getDrawable(R.drawable.btn_clear) } ));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the selection at click time; clearCell ignores -1.
                clearCell(selectedCol, selectedRow);
            }
        });
        layout.addView(btn);

        // Size for the combination labels and their titles: a 1024 px height gives 30 / 42 * 26,
        // about 18.6 px.
        float cheatLabelTextSize = screenHeight * 30.0f / 1024.0f / 42.0f * 26.0f;
        TextView tv = new TextView(MainGameActivity.this);
        tv.setTag(cheatRowTitleTag);
        RelativeLayout.LayoutParams cheatLabelParams = new RelativeLayout.LayoutParams(
                display.getWidth() * 50 /768,
                display.getHeight() * 30 /1024);

        cheatLabelParams.leftMargin = display.getWidth() * 10 /768;
        cheatLabelParams.topMargin = display.getHeight() * 670 / 1024;
        tv.setLayoutParams(cheatLabelParams);
        tv.setGravity(Gravity.LEFT);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, cheatLabelTextSize);
        tv.setText(R.string.cheat_row_title);
        layout.addView(tv);

        tv = new TextView(MainGameActivity.this);
        tv.setTag(cheatColTitleTag);
        cheatLabelParams = new RelativeLayout.LayoutParams(
                display.getWidth() * 50 /768,
                display.getHeight() * 30 /1024);

        cheatLabelParams.leftMargin = display.getWidth() * 10 /768;
        cheatLabelParams.topMargin = display.getHeight() * 700 / 1024;
        tv.setLayoutParams(cheatLabelParams);
        tv.setGravity(Gravity.LEFT);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, cheatLabelTextSize);
        tv.setText(R.string.cheat_col_title);
        layout.addView(tv);

        // Shows the row combinations from updateCandidates on a single line, cut with an ellipsis
        // when too long.
        tv = new TextView(MainGameActivity.this);
        tv.setTag(rowComboTextTag);
        labelParams = new RelativeLayout.LayoutParams(
                 display.getWidth() * 688 /768,
                display.getHeight() * 30 /1024);

        labelParams.leftMargin = display.getWidth() * 60 /768;
        labelParams.topMargin = display.getHeight() * 670 / 1024;
        tv.setLayoutParams(labelParams);
        tv.setGravity(Gravity.LEFT);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, cheatLabelTextSize);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);

        tv.setText("");
        layout.addView(tv);
        tv = new TextView(MainGameActivity.this);
        tv.setTag(colComboTextTag);
        labelParams = new RelativeLayout.LayoutParams(
                display.getWidth() * 688 /768,
                display.getHeight() * 30 /1024);

        labelParams.leftMargin = display.getWidth() * 60 /768;
        labelParams.topMargin = display.getHeight() * 700 / 1024;
        tv.setLayoutParams(labelParams);
        tv.setGravity(Gravity.LEFT);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, cheatLabelTextSize);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);

        tv.setText("");
        layout.addView(tv);
		Button zoomButton;
		int buttonSide = iconHeight * 7/10;

		// Creates the zoom out (i = 0) and zoom in (i = 1) buttons side by side, 70 reference
		// pixels apart.
		for (int i = 0; i< 2; ++i) {
			zoomButton = new Button(this);
			RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(
                    buttonSide,
                    buttonSide);
			int gap = 70;
            zoomParams.leftMargin =  display.getWidth() * (400 + i * gap) /768;
            zoomParams.topMargin = display.getHeight() * 733 /1024;
			zoomButton.setLayoutParams(zoomParams);
			zoomButton.setTag(zoomButtonTagBase + i);
			zoomButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[] {
					this.getResources().getDrawable((i == 0) ? R.drawable.zoom_out : R.drawable.zoom_in) } ));
			zoomButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					zoomInOut(v);
				}
			});
			layout.addView(zoomButton);
		}

		//checkbox
		CheckBox cb = new CheckBox(this);
		RelativeLayout.LayoutParams cbParams = new RelativeLayout.LayoutParams(
                display.getWidth() * 220 /768,
                iconHeight);
        cbParams.leftMargin =  display.getWidth() * 540 /768;
        cbParams.topMargin = display.getHeight() * 733 /1024;
		cb.setLayoutParams(cbParams);
		cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_option_item_small));
		cb.setText(getString(R.string.Lock_board_movement));
		cb.setTag(lockCheckboxTag);
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBoardMovement(v);
			}
		});
		layout.addView(cb);


		// set up digit
		int digitBtnSide = iconHeight;
		// Buttons sit on a 3x3 grid stepped by the button side plus 6 px. The inner break stops at
		// maxDigit, so a 7-digit game has one button on the last row.
		int digitGap = 3;
		Button digitBtn;
		int tempLeft = display.getWidth() * 41 / 768;
        float digitFontSize = digitBtnSide / 42.0f * 35.0f;


		int gapBetween = digitBtnSide + digitGap * 2;
		//left corner of number board
		for (int k = 0; k < 3; ++k) { // row
			for (int m = 0; m < 3; ++m) { //column
				int number = k * 3 + m + 1;
				if (number > maxDigit) break; // (9, 8 or 7)
				digitBtn = new Button(this);
				RelativeLayout.LayoutParams digitParams = new RelativeLayout.LayoutParams(
						digitBtnSide,
						digitBtnSide);
                digitParams.leftMargin =  tempLeft + m * gapBetween ;
                digitParams.topMargin = display.getHeight() *  733 / 1024 +  k * gapBetween ;
				digitBtn.setLayoutParams(digitParams);

				digitBtn.setTag(digitButtonTagBase + k * 3 + m);

				// Without the following Option, the text >> Jagged <<
				digitBtn.setTypeface(null,Typeface.BOLD);
				digitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, digitFontSize);
				digitBtn.setPadding(0, 0, 0, 0);
				digitBtn.setIncludeFontPadding(false);

				digitBtn.setText("" + number);

				digitBtn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] {
						this.getResources().getDrawable(R.drawable.btn_number) } ));
				digitBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The number is recovered from the button's tag: tag 16 gives 7.
						int number = (Integer)(v.getTag()) -digitButtonTagBase  + 1;
						fillCell(selectedCol, selectedRow, number);
					}
				});
				layout.addView(digitBtn);
			}
		}

		//load file
		String[] lines = readAsset(PackUtils.getSaveFileName(gameKind)).split("\n");
		
		String puzzleStr = lines[PackUtils.getPackPuzzleCount(packType) + levelId];
		puzzleStr = puzzleStr.trim();
		// A level line is split on semicolons. Space-separated cell tokens come first. The
		// solution digits are read from the second part for the normal kind and from the third
		// otherwise, with the kSukrokuro kind reading markers from the second part. The digit
		// string has one character per cell in row-major order.
		String[] arr = puzzleStr.split(";");

		if (arr.length < 2 || arr.length > 3) {
			Log.d("DEBUG", "wrong format!");
			return;
		}

		String[] arComp = arr[0].split(" ");
		String arDigits = (gameKind == PackUtils.GameKind.kNormal) ? arr[1] : arr[2];//only if is killer
		
		// The level must give exactly one token per cell; otherwise onCreate returns without a
		// board.
		if (arComp.length != rows * columns) {
			Log.d("DEBUG", "arComp count not correct!");
			return;
		}

		cells = new CellState [rows][columns];
		CellState cs;
		// fill in "#", "simple digits", and "sums" first
		for (int j = 0; j < rows; ++j) {
			for (int i = 0; i < columns; ++i) {
				cs = cells[j][i] = new CellState();
				String compStr = arComp[j * columns + i];
				cs.filled = true;
				cs.dotBelow = false;
				cs.dotRight = false;
				cs.candidates = new HashSet<Integer>();
				// Tokens: # is blocked, . takes input, and anything else is a clue cell.
				switch (compStr) {
					case "#":
						cs.filled = false;
						cs.isInput = false;
						break;
					case ".":
						cs.filled = true;
						cs.isInput = true;
						// `solution` of an input cell holds its solution digit. checkWin, checkAnswers
						// and hint compare against it.
						cs.solution = arDigits.charAt(j * columns + i) - '0';
						break;
					default:
						cs.filled = true;
						cs.isInput = false;
                        // A clue token splits at its backslash into down and across parts, either
                        // of which may be empty, and limit -1 keeps an empty across part: 16\
                        // gives down 16 and across 0, and \7 gives down 0 and across 7.
                        String[] comps = compStr.split("\\\\", -1);
                        if (comps[0].length() == 0) {
                            cs.sumDown = 0;
                        } else {
                            cs.sumDown = Integer.parseInt(comps[0]);
                        }
                        if (comps[1].length() == 0) {
                            cs.sumAcross = 0;
                        } else {
                            cs.sumAcross = Integer.parseInt(comps[1]);
                        }

						break;
				}
			}
		}

        // Must come after the grid is built and before the cell views are created, since they take
        // their text from the restored values and marks.
        restoreGame();
        //----------------------------------------------------------------------
        // find all row spans
        for (int j = 0; j < rows; ++j) {
            // lastClue carries the last across clue seen in the row to each following input cell
            // as acrossClue. spanCount counts the current run. When the run ends, at the edge or
            // before a non-input cell, its length is written to `acrossLength` of every cell in it.
            // Example: tokens "\4 . . #" give two cells with acrossClue 4 and acrossLength 2.
            int lastClue = 0;
            int spanCount = 0;
            for (int i = 0; i < columns; ++i) {
                CellState cell = cells[j][i];
                if (cell.sumAcross > 0) {
                    lastClue = cell.sumAcross;
                }
                if (cell.isInput) {
                    cell.acrossClue = lastClue;
                    ++spanCount;
                    boolean runEnds = false;
                    if (i == columns -1) {
                        runEnds = true;
                    }
                    if (!runEnds) {
                        CellState cell2 = cells[j][i + 1];
                        runEnds = !cell2.isInput;
                    }
                    if (runEnds) { //起頭or下個入面無#
                        for (int k = i - spanCount +1; k <= i; ++k) {
                            cells[j][k].acrossLength = spanCount;
                        }
                    }
                } else {
                    spanCount = 0;
                }
            }
        }
        // find all column spans
        for (int j = 0; j < columns; ++j) {
            // The same pass runs down each column: the last down clue becomes `downClue` and the run
            // length becomes `rowSpan`.
            int lastClue = 0;
            int spanCount = 0;
            for (int i = 0; i < rows; ++i) {
                CellState cell = cells[i][j];
                if (cell.sumDown > 0) {
                    lastClue = cell.sumDown;
                }
                if (cell.isInput) {
                    cell.downClue = lastClue;
                    ++spanCount;

                    boolean runEnds = false;
                    if (i == rows -1) {
                        runEnds = true;
                    }
                    if (!runEnds) {
                        CellState cell2 = cells[i + 1][j];
                        runEnds = !cell2.isInput;
                    }
                    if (runEnds) { //起頭or下個入面無#
                        for (int k = i - spanCount +1; k <= i; ++k) {
                            cells[k][j].rowSpan = spanCount;
                        }
                    }
                } else {
                    spanCount = 0;
                }
            }
        }
        //------------------------------------------

        //record start state
        recordState(true); //set to start state

        // Starts at the first zoom level, factor 1.
        zoomIndex = 1;

        zoomLevels = new float[]{1, 1.333f};
        // The board takes the top 660/1024 of the screen height; the controls placed from 670/1024
        // down sit below it.
        boardHeight = display.getHeight() * 660 / 1024; //fixed
        canvasSize = new PointF(display.getWidth(), boardHeight);
        //create moving board
		ZoomableViewGroup movingLayout = new ZoomableViewGroup(MainGameActivity.this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Physical width in inches comes from the pixel count and horizontal density and is
        // converted to centimetres below. snapStep is then 1 under 7.5 cm, 3 under 9 cm, and
        // otherwise 5.
        double widthInches = metrics.widthPixels/metrics.xdpi;

        double actualScreenWidth = widthInches * 2.54;
        if (actualScreenWidth < 7.5) {
            movingLayout.snapStep = 1;
        } else if (actualScreenWidth < 9) {
            movingLayout.snapStep = 3;
        } else {
            movingLayout.snapStep = 5;
        }

        Log.d("debug", "actualScreenWidth: " + actualScreenWidth + " cm, moveStep = " + movingLayout.snapStep);

		movingLayout.setTag(boardTag);
		
		//params: width, height
		RelativeLayout.LayoutParams boardParams = new RelativeLayout.LayoutParams((int) canvasSize.x, (int) canvasSize.y);
		boardParams.leftMargin = 0; 
		boardParams.topMargin = 0;

        movingLayout.setLayoutParams(boardParams);
        movingLayout.setBackgroundColor(Color.TRANSPARENT);
        movingLayout.setListener(this);

		layout.addView(movingLayout);

		// One pixel per 768 px of screen width, rounded up: 768 px gives 1 and 1080 px gives 2.
		cellGap = (int)Math.ceil(display.getWidth() / 768.0 * 1);

        // The unscaled cell size fits the grid into the smaller of screen width and board height.
        // On 768 x 1024 with 10 columns, boardHeight is 660 and cellGap 1, so (660 - 4) / 10 - 2 =
        // 63.6 and cellSize is 63.
        baseCellSize = ((float) (Math.min(screenWidth, boardHeight) - cellGap * 4) / columns - 2) * 1;
        cellSize = (int) baseCellSize;
        int borderGaps = 2;
        innerCellSize = cellSize - borderGaps * display.getWidth() / 768;

        boardTop = 1 + borderGaps *cellGap;
        // Centres the grid horizontally: a width of 63 * 10 + 1 * 11 = 641 gives (768 - 641) / 2 =
        // 63, then 66 after the border. boardTop then puts the leftover height above the grid: 660
        // - 641 = 19.
        int boardWidth = cellSize * columns + cellGap * (columns + 1);
        boardLeft = (screenWidth - boardWidth) / 2;
        boardLeft = (boardLeft >= 0) ? boardLeft : 0;
        boardLeft += 1 + borderGaps *cellGap;
        boardTop = Math.max(0, boardHeight - boardWidth);

        // big square
        View pad = new View(this);
        pad.setBackgroundColor(Color.DKGRAY);

        pad.setTag(overlayTag);
        movingLayout.addView(pad);

        // Text sizes are proportional to the cell against a 42 px reference: a 63 px cell gives 42
        // px values, 21 px clues and about 16.5 px marks.
        double unitFontSize = cellSize / 42.0;
        float cellValueTextSize = (float) (28.0 * unitFontSize);
        float candidateSize = (float) (cellSize / 3.0 / 42.0 * 33);
        float clueFontSize = (float) (14 * unitFontSize);

        Typeface oswaldFont = Typeface.createFromAsset(getAssets(), "fonts/proN-w4-new.ttf");


		// Creates every view of each cell once, tagged by the cell's index, and layoutBoard later
		// positions and sizes them. Blocked cells get no views at all.
		for (int j = 0; j < rows; ++j) {
			for (int i = 0; i < columns; ++i) {
				CellState cell = cells[j][i];
				if (cell.filled) {
					// backgroundColor stores the cell's normal background colour, white for input cells
					// and black otherwise, so updateHighlight can restore it.
					cell.backgroundColor = ((cell.isInput) ?  Color.WHITE   : Color.BLACK );
					View white = new View(this);
					white.setTag(cellBackgroundTagBase + j*columns + i);
					white.setBackgroundColor(cell.backgroundColor);
					movingLayout.addView(white);
			        
					if (cell.sumDown > 0) {
						final TextView labelSquare = new TextView(this);
						//label square
						labelSquare.setTag(sumDownTagBase + j * columns + i);
						labelSquare.setTextColor(Color.WHITE);
						labelSquare.setGravity(Gravity.CENTER);
						labelSquare.setTextSize(TypedValue.COMPLEX_UNIT_PX, clueFontSize);
						labelSquare.setTypeface(oswaldFont, Typeface.BOLD);
						labelSquare.setText("" + cell.sumDown);

						movingLayout.addView(labelSquare);
					}

					if (cell.sumAcross > 0) {
						final TextView ansSquare = new TextView(this);
						//label square
						ansSquare.setTag(sumAcrossTagBase + j * columns + i);
						ansSquare.setTextColor(Color.WHITE);
						ansSquare.setGravity(Gravity.CENTER);
						ansSquare.setTextSize(TypedValue.COMPLEX_UNIT_PX, clueFontSize);
						ansSquare.setTypeface(oswaldFont, Typeface.BOLD);

						ansSquare.setText("" + cell.sumAcross);

						movingLayout.addView(ansSquare);
					}

					// The diagonal line image goes on every cell that has at least one clue.
					if (cell.sumAcross > 0 || cell.sumDown > 0) {
						final ImageView preLine = new ImageView(this);
						preLine.setTag(lineTagBase + j * columns + i);
						preLine.setImageResource(R.drawable.kkr_line_10);
						movingLayout.addView(preLine);
					}

					final TextView numberSquare  = new TextView(this);
					numberSquare.setTag(cellValueTagBase + j * columns + i);

					numberSquare.setTextColor((cell.isInput) ? getResources().getColor(R.color.normal_number) : Color.BLACK);
					
					//center number:
					numberSquare.setGravity(Gravity.CENTER);
					numberSquare.setIncludeFontPadding(false);
					numberSquare.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellValueTextSize);
					numberSquare.setTypeface(oswaldFont, Typeface.BOLD);
					numberSquare.setText((cell.value == 0) ? "" : "" + cell.value);

					movingLayout.addView(numberSquare);

					final TextView candidateSquare  = new TextView(this);
					candidateSquare.setTag(candidateTagBase + j * columns + i);

					candidateSquare.setGravity(Gravity.START);
					candidateSquare.setTextColor(Color.DKGRAY);
					candidateSquare.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateSize);

					candidateSquare.setText(candidatesToString(cell.candidates));

					movingLayout.addView(candidateSquare);
				}
			}
		}

        // Only the kSukrokuro kind reads the marker list, whose entries are separated by colons.
        if (gameKind == PackUtils.GameKind.kSukrokuro) {
            String[] cellLines = arr[1].split(":");
            for (String cellLine: cellLines) {
                String[] components = cellLine.split(",");

                int startX = Integer.parseInt(components[0]) - 1;
                int startY = Integer.parseInt(components[1]) - 1;
                int endX = Integer.parseInt(components[2]) -1;


                final ImageView preLine = new ImageView(this);
                // Each marker entry is "x,y,endX" with 1-based coordinates. Equal x and endX set
                // `dotBelow`, placed on the bottom edge in layoutBoard. Otherwise `dotRight` is set,
                // placed on the right edge.
                if (startX == endX) {
                    cells[startY][startX].dotBelow = true;
                    // dotBelow markers are tagged from diagonalAcrossTagBase and dotRight markers
                    // from diagonalDownTagBase; layoutBoard uses the same pairing, so the two
                    // places must change together.
                    preLine.setTag(diagonalAcrossTagBase + startY * this.columns + startX);
                } else {
                    cells[startY][startX].dotRight = true;
                    preLine.setTag(diagonalDownTagBase + startY * this.columns + startX);
                }

                preLine.setImageResource(R.drawable.label_circle);
                movingLayout.addView(preLine);
            }
        }
        // layoutBoard runs last because it needs boardLeft, boardTop and every tagged cell view to
        // exist.
        setupMenu();
        movingLayout.setZoomAt(1, zoomIndex, 0, 0);
        layoutBoard();
	}

    /**
     * The timer stops counting while the activity is in the background; onResume decides whether
     * counting resumes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }
    /**
     * Reads the stored options, where 1 means on and anything else off, and applies the timer and
     * combination-label visibility. It then opens help on the first visit for this game kind and
     * unpauses unless the menu is open.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPref = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        boolean theFlag;
        // Options are indexed from 0 to OptionsActivity.optionCount - 1; indices other than 0, 1
        // and 2 are ignored.
        for (int k = 0; k < OptionsActivity.optionCount; ++k) {
            theFlag = sharedPref.getInt("OPTION_KEY_PREFIX" + Integer.toString(k), 0) == 1;
            switch (k) {
                case 0: showTimer = theFlag; break;
                case 1: autoRemoveCandidates = theFlag; break;
                case 2: showSums = theFlag; break;
            }
        }

        RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);
        TextView tv = (TextView) layout.findViewWithTag(timerTag);
        tv.setVisibility((showTimer) ? View.VISIBLE : View.INVISIBLE);

        tv = (TextView) layout.findViewWithTag(colComboTextTag);
        TextView tv1 = (TextView) layout.findViewWithTag(rowComboTextTag);
        TextView tv2 = (TextView) layout.findViewWithTag(cheatColTitleTag);
        TextView tv3 = (TextView) layout.findViewWithTag(cheatRowTitleTag);
        int currentVis = (showSums) ? View.VISIBLE:View.INVISIBLE;
        tv.setVisibility(currentVis);
        tv1.setVisibility(currentVis);
        tv2.setVisibility(currentVis);
        tv3.setVisibility(currentVis);

        String kindPrefix = PackUtils.getGameKindPrefix(gameKind);
        // check when first play
        theFlag = sharedPref.getInt(kindPrefix + "KEY_HAD_PLAYED_BEFORE_SUFFIX", 0) == 1;
        if (!theFlag) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(kindPrefix + "KEY_HAD_PLAYED_BEFORE_SUFFIX", 1);
            editor.apply();
            // The flag is saved before help opens, so help appears on its own only once per game
            // kind.
            openHelp();
        }

        // the timer stays paused while the menu is shown
        View menuList = layout.findViewWithTag(menuListTag);
        paused = menuList != null && menuList.getVisibility() == View.VISIBLE;
    }

    /**
     * Adds this session's counted seconds to a stored total and starts counting again from zero.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("DEBUG", "MainGame onStop...");

        SharedPreferences sharedPref = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        int adCounter = sharedPref.getInt("KEY_AD_TIME_COUNTER", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("KEY_AD_TIME_COUNTER", adCounter + sessionSeconds);
        editor.apply();

        sessionSeconds = 0;
    }

    @Override
    protected void onDestroy() {
        // the timer's thread would otherwise run on and hold this activity
        gameTimer.cancel();
        super.onDestroy();
    }
    /**
     * Moves the highlight from (x0, y0) to (x, y). The old cell, and for the kSukrokuro kind the
     * input cells of its row and column, get their stored backgroundColor back. For that kind the
     * new row and column then turn pale yellow, and the selected cell turns yellow. Reselecting
     * the same cell does nothing, and x0 or y0 of -1 skips the restore.
     */
    public void updateHighlight(int x, int y, int x0, int y0) {
        if (isOutOfBounds(x, y)) {
            return;
        }
        if (! (x0 != x || y0 != y) ) {
            return;
        }
        RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);
		ZoomableViewGroup movingLayout = (ZoomableViewGroup) layout.findViewWithTag(boardTag);
		//set previous to original color!
		View background;
		
		if (x0 >= 0 && y0 >= 0) {
			background = movingLayout.findViewWithTag(cellBackgroundTagBase + y0*columns + x0);
			background.setBackgroundColor(cells[y0][x0].backgroundColor);
			if (gameKind == PackUtils.GameKind.kSukrokuro) {
				for (int i = 0; i < columns; ++i) {
					if (i != x0) {
						CellState cell1 = cells[y0][i];
						if (cell1.isInput) {
							background = movingLayout.findViewWithTag(cellBackgroundTagBase + y0 * columns + i);
							background.setBackgroundColor(cell1.backgroundColor);
						}
					}
				}

				for (int j = 0; j < rows; ++j) {
					if (j != y0) {
						CellState cell1 = cells[j][x0];
						if (cell1.isInput) {
							background = movingLayout.findViewWithTag(cellBackgroundTagBase + j * columns + x0);
							background.setBackgroundColor(cell1.backgroundColor);
						}
					}
				}
			}
		}
		// highlight the row and column of the current cell
		if (gameKind == PackUtils.GameKind.kSukrokuro) {
			for (int i = 0; i < columns; ++i) {
				if (i != x) {
					CellState cell1 = cells[y][i];
					if (cell1.isInput) {
						background = movingLayout.findViewWithTag(cellBackgroundTagBase + y * columns + i);
						background.setBackgroundColor(Color.rgb(255, 255, 195));
					}
				}
			}
			for (int j = 0; j < rows; ++j) {
				if (j != y) {
					CellState cell1 = cells[j][x];
					if (cell1.isInput) {
						background = movingLayout.findViewWithTag(cellBackgroundTagBase + j * columns + x);
						background.setBackgroundColor(Color.rgb(255, 255, 195));
					}
				}
			}
		}
        background = movingLayout.findViewWithTag(cellBackgroundTagBase + y*columns + x);

        background.setBackgroundColor(Color.YELLOW);

    }
    /**
     * True for any position off the grid, including the -1 used for no selection.
     */
    public boolean isOutOfBounds(int x, int y) {
        return (x < 0 || y < 0 || x >= columns || y >= rows);

    }

    /**
     * Loads the saved board only while the level's playing flag is 1: recordState sets it and
     * checkWin clears it. It runs from onCreate before any cell view exists.
     */
    public void restoreGame() {
        SharedPreferences sharedPref = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        String levelKey = PackUtils.getPackId(packType) + "_" +  levelId;
        int gameSaveFlag = sharedPref.getInt(levelKey + "KEY_GAME_PLAYING_SUFFIX", 0);

        if (gameSaveFlag == 0) {
            return;
        }

        String valuesAsString= sharedPref.getString(levelKey + "KEY_BOARD_NORMAL_NUMBERS_SUFFIX", "");
        String notesAsString = sharedPref.getString(levelKey + "KEY_BOARD_MEMO_NUMBERS_SUFFIX", "");


        loadBoard(valuesAsString, notesAsString);
    }

    /**
     * Fills the values and marks of input cells from strings in recordState's format, leaving
     * other cells alone and touching no views, so callers must refresh them. Values are read one
     * character per cell. Marks come from the "_"-separated piece at the same index, so 25 gives
     * marks {2, 5}.
     */
    public void loadBoard( String valuesAsString, String notesAsString ) {
		String[] memoPieces = notesAsString.split("_", -1);

		CellState cs;
		for (int k = 0; k < rows; ++k) {
			for (int m = 0; m < columns; ++m) {
				cs = cells[k][m];
				if (cs.isInput) {
					cs.value = valuesAsString.charAt(k * columns + m) - '0';

					cs.candidates.clear();

					String memoStr = memoPieces[k * columns + m];
					for (int i = 0; i < memoStr.length(); ++i) {
						int digit = memoStr.charAt(i) - '0';
						cs.candidates.add(digit);
					}
				}
			}
		}
    }

    /**
     * Lists the digits 1 to 9 found in the set in ascending order, each followed by a space: {5,
     * 2} gives "2 5 ". Other numbers are ignored, and an empty set gives an empty string.
     */
    public String candidatesToString( HashSet<Integer> numbers ) {
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i <= 9; ++i) {
            if (numbers.contains(i)) {
                builder.append(i);
                builder.append(" ");
            }
        }
        return builder.toString();
    }
    
    /**
     * Positions and sizes every cell view for the current zoom, refreshing the zoom buttons first.
     * Cell (i, j) starts at boardLeft + cellGap + (cellSize + cellGap) * i, and its top is found
     * the same way. At factor 1.333 a 63.6 px base cell grows to 84 px. boardLeft and boardTop
     * stay fixed, so zooming grows the grid right and down.
     */
    public void layoutBoard() {
		Display display = this.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();

    	//zoom buttons
    	updateZoomButtons();

        RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);
    	ZoomableViewGroup movingLayout = (ZoomableViewGroup) layout.findViewWithTag(boardTag);

    	float cellSizeFactor = (zoomIndex <= zoomLevels.length && zoomIndex >= 1) ? zoomLevels[zoomIndex - 1] : 1;
    	
    	cellGap = (int)Math.ceil(screenWidth / 768.0);
        
    	cellSize = (int) (baseCellSize * cellSizeFactor);

		// The dark square starts two gaps left of and above the grid origin and spans cellSize *
		// columns + cellGap * (columns + 4), which is 644 px for ten 63 px cells with 1 px gaps.
		int wholeBoardSize = cellSize * columns + cellGap * (columns + 4);
    	
    	//large square
		View view = movingLayout.findViewWithTag(overlayTag);
		RelativeLayout.LayoutParams larParams = new RelativeLayout.LayoutParams(wholeBoardSize, wholeBoardSize);
		larParams.leftMargin = boardLeft - cellGap * 2;
		larParams.topMargin = boardTop - cellGap * 2;
		view.setLayoutParams(larParams);
		double unitFontSize = cellSize / 42.0;
	
        float cellValueTextSize = (float) (28.0 * unitFontSize);
        float candidateSize = (float) ((cellSize / 3.0) / 42.0 * 33);
        float clueFontSize = (float) (14 * unitFontSize);

		// Clues take half a cell, with down in the lower-left quarter and across in the
		// upper-right. Markers are 30% of a cell, centred on the bottom or right edge.
		int smallCellSide = cellSize/2; 
		int smallQuarterSide = cellSize * 3/10; 

		CellState cell;
		TextView tv;

        for (int j = 0; j < rows; ++j) {
            for (int i = 0; i < columns; ++i) {
                cell = cells[j][i];
                if (cell.filled) {

                	// white square
                	View white = movingLayout.findViewWithTag(cellBackgroundTagBase + j*columns + i);
					int left = boardLeft + (cellGap + (cellSize + cellGap) * i);
					int top = boardTop  + (cellGap + (cellSize + cellGap) * j);

					larParams = new RelativeLayout.LayoutParams(cellSize, cellSize);
					larParams.leftMargin = left;
					larParams.topMargin = top;
					white.setLayoutParams(larParams);

					// label square sumDown
					if (cell.sumDown > 0) {
						tv = (TextView) movingLayout.findViewWithTag(sumDownTagBase + j * columns + i);
						larParams = new RelativeLayout.LayoutParams(smallCellSide, smallCellSide);
						larParams.leftMargin = left;
						larParams.topMargin = top + smallCellSide;
						tv.setLayoutParams(larParams);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, clueFontSize);
					}

					if (cell.sumAcross > 0) {
						tv = (TextView) movingLayout.findViewWithTag(sumAcrossTagBase + j * columns + i);
						larParams = new RelativeLayout.LayoutParams(smallCellSide, smallCellSide);
						larParams.leftMargin = left + smallCellSide;
						larParams.topMargin = top;
						tv.setLayoutParams(larParams);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, clueFontSize);
					}

					if (cell.sumAcross > 0 || cell.sumDown > 0) {
						ImageView img = (ImageView) movingLayout.findViewWithTag(lineTagBase + j * columns + i);
						larParams = new RelativeLayout.LayoutParams(cellSize, cellSize);
						larParams.leftMargin = left;
						larParams.topMargin = top;
						img.setLayoutParams(larParams);
					}


					//number:
					tv = (TextView) movingLayout.findViewWithTag(cellValueTagBase + j * columns + i);

					larParams = new RelativeLayout.LayoutParams(cellSize, cellSize);
					larParams.leftMargin = left;
					larParams.topMargin = top;

					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellValueTextSize); 
					tv.setLayoutParams(larParams);

					//candidates:
					tv = (TextView) movingLayout.findViewWithTag(candidateTagBase + j*columns + i);

					// Mark text is inset 5 px at the left and right and 2 px at the top and
					// bottom.
					larParams = new RelativeLayout.LayoutParams(cellSize - 10, cellSize - 4);
					larParams.leftMargin = left + 5;
					larParams.topMargin = top + 2;
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidateSize);
					tv.setLayoutParams(larParams);

					// marker at the bottom edge
					if (cell.dotBelow) {
						ImageView img = (ImageView) movingLayout.findViewWithTag(diagonalAcrossTagBase + j*columns + i);
						larParams = new RelativeLayout.LayoutParams(smallQuarterSide, smallQuarterSide);
						larParams.leftMargin = left + cellSize / 2 - smallQuarterSide /2;
						larParams.topMargin = top + cellSize - smallQuarterSide /2;
						img.setLayoutParams(larParams);
					}

					// marker at the right edge
					if (cell.dotRight) {
						ImageView img = (ImageView) movingLayout.findViewWithTag(diagonalDownTagBase + j*columns + i);
						larParams = new RelativeLayout.LayoutParams(smallQuarterSide, smallQuarterSide);
						larParams.leftMargin = left + cellSize - smallQuarterSide /2;
						larParams.topMargin = top + cellSize / 2 - smallQuarterSide /2;
						img.setLayoutParams(larParams);
					}
				}
			}
		}
	}
    
    /**
     * Steps zoomIndex down for the out button and up for the in button, within 1 to 3, then lays
     * the board out again.
     */
    public void zoomInOut(View v) {
		int diff =((Integer) v.getTag() - zoomButtonTagBase); //0 or 1
		if (diff == 0) { //decrease
			if (zoomIndex == 1) return; //no smaller
			--zoomIndex;
		} else {
			if (zoomIndex == 3) return; //no greater 
			++zoomIndex;
		}
		
		layoutBoard();
    }

    /**
     * Runs on the Timer's own thread but does all its work on the UI thread, so it can read the
     * fields the handlers change and update views.
     */
    class GameTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Paused ticks are dropped rather than delayed, so time in the menu or in the
                    // background is not counted.
                    if (paused) return;
                    if (finished) {
                        gameTimer.cancel();
                        gameTimer.purge();
                        return;
                    }

                    // elapsedSeconds stops at 86398, just under a day. It is saved on every tick,
                    // so onCreate resumes from the latest count.
                    if (elapsedSeconds < 86398) ++elapsedSeconds;
                    ++sessionSeconds;
                    // refresh the UI with the new data
                    RelativeLayout layout =(RelativeLayout) findViewById(R.id.mainLayout);
                    TextView tv = (TextView) layout.findViewWithTag(timerTag);
                    String timeString = "Time: ";
                    timeString += TimeFormatter.formatTime(elapsedSeconds);
                    tv.setText(timeString);

                    SharedPreferences sharedPref = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    String levelKey = PackUtils.getPackId(packType) + "_" +  levelId;
                    editor.putInt(levelKey + "KEY_GAME_TIME_SUFFIX", elapsedSeconds);
                    editor.apply();

                }
            });
        }
    }

}
