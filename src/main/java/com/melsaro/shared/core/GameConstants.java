package com.melsaro.shared.core;

import com.melsaro.finddiffv1.R;

import java.util.Arrays;
import java.util.List;

/**
 * The game's fixed numbers and the puzzles packed with the app.
 */
public class GameConstants {

    // ---------------------------------------------------------------------------------------------
    // v1
    //

    /** v1 rank: the score that makes one unit (rank); a new unit earns a hint. */
    public static final int UNIT_SIZE = 100;

    /** v1 points a won level earns, by the number of levels cleared so far: beyond 20. */
    public static final int DEFAULT_LEVEL_POINTS = 15;

    /** ... for the first level cleared. */
    public static final int FIRST_LEVEL_POINTS = 60;

    /** ... for the 2nd and 3rd. */
    public static final int LEVEL_2_TO_3_POINTS = 40;

    /** ... for the 4th to 7th. */
    public static final int LEVEL_4_TO_7_POINTS = 30;

    /** ... for the 8th to 12th. */
    public static final int LEVEL_8_TO_12_POINTS = 25;

    /** ... for the 13th to 20th. */
    public static final int LEVEL_13_TO_20_POINTS = 20;

    /** v1 puzzle numbers shown as featured: the special level's puzzle. */
    public static final List<Integer> featuredPuzzles = Arrays.asList(4);

    /** v1 puzzle numbers given to the first levels, in this order; the others follow ascending. */
    public static final List<Integer> priorityOrder = Arrays.asList(1, 2, 3);

    /**
     * The v1 puzzles packed with the app, by puzzle number; the lists below hold, at the same
     * position, each one's picture, the overlay drawn on it to make the second picture (clear
     * except at the differences), and its level icon.
     */
    public static final List<Integer> puzzleIds = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8);

    /**
     * Same length and order as puzzleIds: index i belongs to puzzle puzzleIds.get(i), so puzzle 1
     * is at index 0. Adding a puzzle means adding it at the same position in all four lists.
     */
    public static final List<Integer> puzzleImages = Arrays.asList(
            R.drawable.app_v1_puzzle_1_a, R.drawable.app_v1_puzzle_2_a,
            R.drawable.app_v1_puzzle_3_a, R.drawable.app_v1_puzzle_4_a,
            R.drawable.app_v1_puzzle_5_a, R.drawable.app_v1_puzzle_6_a,
            R.drawable.app_v1_puzzle_7_a, R.drawable.app_v1_puzzle_8_a);

    /**
     * Aligned with puzzleIds the same way. Each overlay belongs to the picture at the same index.
     */
    public static final List<Integer> puzzleOverlays = Arrays.asList(
            R.drawable.app_v1_puzzle_1_b, R.drawable.app_v1_puzzle_2_b,
            R.drawable.app_v1_puzzle_3_b, R.drawable.app_v1_puzzle_4_b,
            R.drawable.app_v1_puzzle_5_b, R.drawable.app_v1_puzzle_6_b,
            R.drawable.app_v1_puzzle_7_b, R.drawable.app_v1_puzzle_8_b);

    /**
     * Aligned with puzzleIds. Example: puzzle 4, the featured one, uses index 3.
     */
    public static final List<Integer> puzzleIcons = Arrays.asList(
            R.drawable.app_v1_puzzle_1_icon, R.drawable.app_v1_puzzle_2_icon,
            R.drawable.app_v1_puzzle_3_icon, R.drawable.app_v1_puzzle_4_icon,
            R.drawable.app_v1_puzzle_5_icon, R.drawable.app_v1_puzzle_6_icon,
            R.drawable.app_v1_puzzle_7_icon, R.drawable.app_v1_puzzle_8_icon);

    // ---------------------------------------------------------------------------------------------
    // v2
    //

    /** v2 rank: the score that makes one block (rank); a new block earns a hint. */
    public static final int BLOCK_SIZE = 100;

    /** v2 score a won level earns, by the number of levels won so far: beyond 20. */
    public static final int DEFAULT_REWARD = 15;

    /** ... for the first level won. */
    public static final int FIRST_LEVEL_REWARD = 60;

    /** ... for the 2nd and 3rd. */
    public static final int EARLY_REWARD = 40;

    /** ... for the 4th to 7th. */
    public static final int MID_REWARD = 30;

    /** ... for the 8th to 12th. */
    public static final int LATE_REWARD = 25;

    /** ... for the 13th to 20th. */
    public static final int FINAL_REWARD = 20;

    /** The share of a level's reward added when it is won without a miss. */
    public static final float REWARD_WITHOUT_MISSES = 0.5f;

    /** The share of a level's reward added when it is won without a hint. */
    public static final float REWARD_WITHOUT_HINTS = 0.5f;

    /**
     * The v2 puzzles packed with the app, by puzzle id (the Puzzle rows of gameWorld.db whose
     * locallyPacked is set); the lists below hold, at the same position, each one's size, its
     * rotation, its level icon, its picture and the overlay drawn on it to make the second
     * picture (clear except at the differences).
     */
    public static final List<Integer> PUZZLE_IDS = Arrays.asList(1, 2, 3, 4, 5, 7, 8);

    /**
     * Sized from PUZZLE_IDS, so it stays aligned when ids change. Here that is 7 entries of 400.
     * nCopies gives a list that cannot be changed.
     */
    public static final List<Integer> PUZZLE_WIDTHS = java.util.Collections.nCopies(PUZZLE_IDS.size(), 400);

    /**
     * 7 entries of 320, aligned with PUZZLE_IDS.
     */
    public static final List<Integer> PUZZLE_HEIGHTS = java.util.Collections.nCopies(PUZZLE_IDS.size(), 320);

    /**
     * 7 entries of 0, aligned with PUZZLE_IDS.
     */
    public static final List<Integer> PUZZLE_ROTATIONS = java.util.Collections.nCopies(PUZZLE_IDS.size(), 0);

    /**
     * PUZZLE_IDS skips 6, so position and id differ from puzzle 6 on: puzzle 7 is at index 5 and
     * puzzle 8 at index 6. Keep these lists in that order.
     */
    public static final List<Integer> PUZZLE_ICONS = Arrays.asList(
            R.drawable.app_v2_puzzle_1_icon, R.drawable.app_v2_puzzle_2_icon,
            R.drawable.app_v2_puzzle_3_icon, R.drawable.app_v2_puzzle_4_icon,
            R.drawable.app_v2_puzzle_5_icon, R.drawable.app_v2_puzzle_7_icon,
            R.drawable.app_v2_puzzle_8_icon);

    /**
     * Aligned with PUZZLE_IDS; index 5 is puzzle 7.
     */
    public static final List<Integer> PUZZLE_IMAGES_1 = Arrays.asList(
            R.drawable.app_v2_puzzle_1_a, R.drawable.app_v2_puzzle_2_a,
            R.drawable.app_v2_puzzle_3_a, R.drawable.app_v2_puzzle_4_a,
            R.drawable.app_v2_puzzle_5_a, R.drawable.app_v2_puzzle_7_a,
            R.drawable.app_v2_puzzle_8_a);

    /**
     * Aligned with PUZZLE_IDS, and drawn over the picture at the same index.
     */
    public static final List<Integer> PUZZLE_IMAGES_2 = Arrays.asList(
            R.drawable.app_v2_puzzle_1_b, R.drawable.app_v2_puzzle_2_b,
            R.drawable.app_v2_puzzle_3_b, R.drawable.app_v2_puzzle_4_b,
            R.drawable.app_v2_puzzle_5_b, R.drawable.app_v2_puzzle_7_b,
            R.drawable.app_v2_puzzle_8_b);
}
