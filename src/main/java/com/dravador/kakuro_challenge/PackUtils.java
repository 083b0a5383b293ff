/*
 * Static lookup tables for puzzle packs: each method maps a PackType or GameKind to one property
 * through a switch or a comparison. getGameKind splits the types into kNormal for the four Kkr
 * constants and kSukrokuro for all others, and getPuzzleSize and getLevelDifficulty branch on that
 * split first. Keys, ids, file names and prefixes are literal strings, while titles, names and
 * descriptions are read from Android string resources through the Context passed in. When a switch
 * has no case for a type, the method returns its starting value, such as an empty string or 0.
 */
package com.dravador.kakuro_challenge;

import android.content.Context;



public class PackUtils {
    /**
     * Kkr constants count as kNormal and every other constant as kSukrokuro, because getGameKind
     * lists only the Kkr ones.
     */
    enum PackType { kPackKkrFree, kPackSkkrFree, kPackKkr1, kPackKkr2, kPackKkr3, kPackSkkr1, kPackSkkr2, kPackSkkr3 , kPackSkkr4 };
    enum GameKind { kNormal, kSukrokuro }

    /**
     * Only the four Kkr types are named, so any constant not listed here is treated as kSukrokuro.
     */
    static GameKind getGameKind(PackType packType) {
        if(packType==PackType.kPackKkrFree||packType==PackType.kPackKkr1||
                packType==PackType.kPackKkr2||packType==PackType.kPackKkr3)
            return GameKind.kNormal;
        else
            return GameKind.kSukrokuro;
    }

    /**
     * Normal packs are always 9. Mixed packs choose the size by levelId: kPackSkkr1 gives 11 for
     * 0-7, 12 for 8-15 and 13 after that. kPackSkkrFree gives 11 for 0-4, 12 for 5-9 and 13 after
     * that. With 25 and 15 levels this splits them 8/8/9 and 5/5/5.
     */
    static int getPuzzleSize(PackType packType, int levelId) {
        // The starting 9 serves normal packs. Every Skkr constant has its own case below, so no
        // Sukrokuro type keeps this value.
        int size=9;
        if(getGameKind(packType)==GameKind.kNormal)
            size=9;
        else
            switch (packType)
            {
                case kPackSkkr1:
                    if(levelId<8)
                        size=11;
                    else if( levelId<16)
                        size=12;
                    else
                        size=13;
                    break;
                case kPackSkkr2:
                    size=11;
                    break;
                case kPackSkkr3:
                    size=12;
                    break;
                case kPackSkkr4:
                    size=13;
                    break;
                case kPackSkkrFree:
                    if(levelId<5)
                        size=11;
                    else if(levelId<10)
                        size=12;
                    else
                        size=13;
                    break;
            }

        return size;
    }

    /**
     * Free packs have no case and get the empty string. Unlike getPackId, this is not defined for
     * every type.
     */
    static String getPackKey(PackType packType) {
        String key="";
        switch (packType)
        {
            case kPackKkr1:
                key="kkr_beginner_1";
                break;
            case kPackKkr2:
                key="kkr_median_1";
                break;
            case kPackKkr3:
                key="kkr_advance_1";
                break;
            case kPackSkkr1:
                key="skkr_mixed_1";
                break;
            case kPackSkkr2:
                key="skkr_10_1";
                break;
            case kPackSkkr3:
                key="skkr_11_1";
                break;
            case kPackSkkr4:
                key="skkr_12_1";
                break;
        }
        return key;
    }

    static int getPackIconRes(PackType packType) {
        // circle is returned only for a type without a case, and all nine constants have one.
        // Skkr1 and Skkr2 both map to sub_skkr_10.
        int imageRes=R.drawable.circle;
        switch (packType)
        {
            case kPackKkr1:
                imageRes=R.drawable.sub_kkr_beginner;
                break;
            case kPackKkr2:
                imageRes=R.drawable.sub_kkr_median;
                break;
            case kPackKkr3:
                imageRes=R.drawable.sub_kkr_advanced;
                break;
            case kPackSkkr1:
                imageRes=R.drawable.sub_skkr_10;
                break;
            case kPackSkkr2:
                imageRes=R.drawable.sub_skkr_10;
                break;
            case kPackSkkr3:
                imageRes=R.drawable.sub_skkr_11;
                break;
            case kPackSkkr4:
                imageRes=R.drawable.sub_skkr_12;
                break;
            case kPackKkrFree:
                imageRes=R.drawable.sub_kkr_free;
                break;
            case kPackSkkrFree:
                imageRes=R.drawable.sub_skkr_free;
                break;

        }

        return imageRes;
    }

    static int getPackLevelCount(PackType packType) {
        // Every one of the nine constants has a case, so 0 is never the result.
        int levelCount=0;


        switch (packType)
        {
            case kPackKkrFree:
                levelCount=20;
                break;
            case kPackSkkrFree:
                levelCount=15;
                break;
            case kPackKkr1:
            case kPackKkr2:
            case kPackKkr3:
                levelCount=50;
                break;
            case kPackSkkr1:
            case kPackSkkr2:
            case kPackSkkr3:
            case kPackSkkr4:
                levelCount=25;
                break;
        }

        return levelCount;
    }

    /**
     * Sukrokuro packs always return -1. For normal packs integer division applies: levelId 50
     * gives 2, 4 and 5 for Kkr1, Kkr2 and Kkr3, and a free pack with 20 gives 5.
     */
    static int getLevelDifficulty(PackType packType, int levelId) {
        int difficulty=0;
        if(getGameKind(packType)==GameKind.kSukrokuro)
            difficulty=-1;
        else
        {
            switch (packType)
            {
                case kPackKkrFree:
                    // The free pack's levels 0 to 19 give difficulties 0 to 4 in blocks of four,
                    // which matches the five names in getDifficultyName.
                    difficulty=levelId/4;
                    break;
                case kPackKkr1:
                    // Over a 50-level pack, levels 0-24 and 25-49 give 0 and 1 for Kkr1, 2 and 3
                    // for Kkr2, and 3 and 4 for Kkr3.
                    difficulty=levelId/25;
                    break;
                case kPackKkr2:
                    difficulty=levelId/25+2;
                    break;
                case kPackKkr3:
                    difficulty=levelId/25+3;
                    break;

            }
        }
        return difficulty;
    }

    // the line of the pack's first puzzle in its kind's file; free packs start at 0
    static int getPackPuzzleCount(PackType packType) {
        int firstLine=0;
        // The offsets follow the level counts. Kkr1 starts after the 20 free levels, and each
        // normal pack adds 50 (20, 70, 120). Skkr1 starts after the 15 free levels, and each mixed
        // pack adds 25 (15, 40, 65, 90).
        switch (packType)
        {
            case kPackKkr1:
                firstLine=20;
                break;
            case kPackKkr2:
                firstLine=70;
                break;
            case kPackKkr3:
                firstLine=120;
                break;
            case kPackSkkr1:
                firstLine=15;
                break;
            case kPackSkkr2:
                firstLine=40;
                break;
            case kPackSkkr3:
                firstLine=65;
                break;
            case kPackSkkr4:
                firstLine=90;
                break;
        }
        return firstLine;
    }

    static boolean isFreePack(PackType packType) {
        return packType==PackType.kPackKkrFree || packType==PackType.kPackSkkrFree;
    }

    /**
     * Each GameKind has its own file name, so all packs of one kind share the same name.
     */
    static String getSaveFileName(GameKind gameKind) {
        String filename="";
        if(gameKind==GameKind.kNormal)
            filename="kakuro_full.txt";
        else
            filename="skkr_full.txt";
        return filename;
    }

    /**
     * Unlike getPackKey, every constant here, including both free packs, gets a non-empty id.
     */
    static String getPackId(PackType packType) {
        String iden="";

        switch (packType)
        {
            case kPackKkrFree:
                iden="kkr_free";
                break;
            case kPackSkkrFree:
                iden="skkr_free";
                break;
            case kPackKkr1:
                iden="kkr_1";
                break;
            case kPackKkr2:
                iden="kkr_2";
                break;
            case kPackKkr3:
                iden="kkr_3";
                break;
            case kPackSkkr1:
                iden="skkr_1";
                break;
            case kPackSkkr2:
                iden="skkr_2";
                break;
            case kPackSkkr3:
                iden="skkr_3";
                break;
            case kPackSkkr4:
                iden="skkr_4";
                break;
        }

        return iden;
    }

    static String getGameKindPrefix(GameKind gameKind) {
        String kindPrefix="";
        if(gameKind==GameKind.kNormal)
            kindPrefix="kkr";
        else
            kindPrefix="skkr";
        return kindPrefix;
    }

    /**
     * The title is read from string resources, so it follows the resource configuration of the
     * given Context, such as its locale.
     */
    static String getGameTitle(GameKind gameKind, Context context) {
        String title="";
        if(gameKind==GameKind.kNormal)
            title=context.getString(R.string.kakuro);
        else
            title=context.getString(R.string.dot_kakuro);
        return title;
    }

    static String getPackName(PackType packType, Context context) {
        String name="";

        switch (packType)
        {
            case kPackKkr1:
                name=context.getString(R.string.pack_kkr_1);
                break;
            case kPackKkr2:
                name=context.getString(R.string.pack_kkr_2);
                break;
            case kPackKkr3:
                name=context.getString(R.string.pack_kkr_3);
                break;
            case kPackSkkr1:
                name=context.getString(R.string.pack_skkr_1);
                break;
            case kPackSkkr2:
                name=context.getString(R.string.pack_skkr_2);
                break;
            case kPackSkkr3:
                name=context.getString(R.string.pack_skkr_3);
                break;
            case kPackSkkr4:
                name=context.getString(R.string.pack_skkr_4);
                break;
            case kPackKkrFree:
                name=context.getString(R.string.pack_kkr_free);
                break;
            case kPackSkkrFree:
                name=context.getString(R.string.pack_skkr_free);
                break;
        }

        return name;
    }

    /**
     * Only 0 to 4 have names. Any other value, including the -1 that getLevelDifficulty returns
     * for Sukrokuro packs, gives an empty string.
     */
    static String getDifficultyName(int difficulty, Context context) {
        String name="";
        switch (difficulty)
        {
            case 0:
                name=context.getString(R.string.beginner);
                break;
            case 1:
                name=context.getString(R.string.easy);
                break;
            case 2:
                name=context.getString(R.string.moderate);
                break;
            case 3:
                name=context.getString(R.string.hard);
                break;
            case 4:
                name=context.getString(R.string.extreme);
                break;
        }
        return name;
    }

    /**
     * Free packs have no case and get an empty description. Paid packs join their content text and
     * the remove_ad text as two dash-led items separated by a blank line.
     */
    static String getPackDescription(PackType packType, Context context) {
        String desc="";
        switch (packType)
        {
            case kPackKkr1:
                desc="- "+context.getString(R.string.pack_kkr_1_content)+"\n\n- "+context.getString(R.string.remove_ad);
                break;
            case kPackKkr2:
                desc="- "+context.getString(R.string.pack_kkr_2_content)+"\n\n- "+context.getString(R.string.remove_ad);
                break;
            case kPackKkr3:
                desc="- "+context.getString(R.string.pack_kkr_3_content)+"\n\n- "+context.getString(R.string.remove_ad);
                break;
            case kPackSkkr1:
                desc="- "+context.getString(R.string.pack_skkr_1_content)+"\n\n- "+context.getString(R.string.remove_ad);
                break;
            case kPackSkkr2:
                desc="- "+context.getString(R.string.pack_skkr_2_content)+"\n\n- "+context.getString(R.string.remove_ad);
                break;
            case kPackSkkr3:
                desc="- "+context.getString(R.string.pack_skkr_3_content)+"\n\n- "+context.getString(R.string.remove_ad);
                break;
            case kPackSkkr4:
                desc="- "+context.getString(R.string.pack_skkr_4_content)+"\n\n- "+context.getString(R.string.remove_ad);
                break;
        }
        return desc;
    }
}
