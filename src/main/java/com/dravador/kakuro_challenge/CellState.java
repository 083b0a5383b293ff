/*
 * Holds the fields of one grid cell, package-visible, with no methods; every number starts at 0,
 * every flag at false, and candidates starts as null.
 */
package com.dravador.kakuro_challenge;

import java.util.HashSet;

public class CellState 
{
	int downClue=0;
	int solution=0;
	int acrossLength=0;
	int rowSpan=0;
	int acrossClue=0;
	int value=0;

	int sumAcross=0;
	int sumDown=0;
	
	boolean filled=false;
	int backgroundColor=0;
	boolean isInput=false;
	HashSet<Integer> candidates;
	
	boolean dotRight=false;
	boolean dotBelow=false;
}
