/*
 * Plain record for one pack shown by the list adapters; lists of packs sort by the order field
 * through compareTo.
 */
package com.dravador.kakuro_challenge;

import android.graphics.Color;

public class PuzzlePack implements Comparable<PuzzlePack> {
    public String title="";
    public int sortOrderCount=0;
    public int order=0;
    /**
     * -1 means no image. Both adapters then show none.
     */
    public int imageRes=-1;
    int puzzleCount=0;
    int solvedCount=0;
    String priceText="Buy";
    boolean paid=false;
    boolean owned=false;
    public String subtitle="";
    public int bestTime=0;
    public int state=0;
    public int badgeColor=Color.BLACK;
    public PuzzlePack(){
    }

    @Override
    public int compareTo(PuzzlePack pack) {
        // With orders 1 and 3 this gives -2, so sorting puts the lower order first.
        return order - pack.order;
    }
}
