/*
 * Static lookup tables of drawable resource ids and plain integers, plus an ID format string, held
 * as public constants of an abstract class with only static members.
 */
package com.cysaren.xxword.utilitis;

import com.cysaren.xxword.R;

public abstract class ResourceTables {

    /**
     * A String.format pattern that takes two ints, with the channel code read once at class
     * initialization; formatting 3 and 7 yields the ID prefix, then the code, then 3-B7.
     */
    public static final String ID_FORMAT = "ID：" + app.focus.AppHelper.getChannelCode() + "%d-B%d";

    /**
     * 29 background ids, game_bk_01 through game_bk_29 in order, so index 0 is game_bk_01.
     */
    public static final int[] GAME_BACKGROUNDS = {
            R.drawable.game_bk_01, R.drawable.game_bk_02, R.drawable.game_bk_03, R.drawable.game_bk_04,
            R.drawable.game_bk_05, R.drawable.game_bk_06, R.drawable.game_bk_07, R.drawable.game_bk_08,
            R.drawable.game_bk_09, R.drawable.game_bk_10, R.drawable.game_bk_11, R.drawable.game_bk_12,
            R.drawable.game_bk_13, R.drawable.game_bk_14, R.drawable.game_bk_15, R.drawable.game_bk_16,
            R.drawable.game_bk_17, R.drawable.game_bk_18, R.drawable.game_bk_19, R.drawable.game_bk_20,
            R.drawable.game_bk_21, R.drawable.game_bk_22, R.drawable.game_bk_23, R.drawable.game_bk_24,
            R.drawable.game_bk_25, R.drawable.game_bk_26, R.drawable.game_bk_27, R.drawable.game_bk_28,
            R.drawable.game_bk_29
    };

    /**
     * 14 animation ids, of which the first seven also make up SHORT_POSITIVE_ANIMATIONS.
     */
    public static final int[] POSITIVE_ANIMATIONS = {
            R.drawable.animate_feed, R.drawable.animate_god, R.drawable.animate_safe,
            R.drawable.animate_knight, R.drawable.animate_immortal, R.drawable.animate_ker,
            R.drawable.animate_king, R.drawable.animate_addoil, R.drawable.animate_date,
            R.drawable.animate_dlaugh, R.drawable.animate_grin, R.drawable.animate_pass,
            R.drawable.animate_roll, R.drawable.animate_twist
    };

    /**
     * 12 animation ids, of which the last five also make up SHORT_NEGATIVE_ANIMATIONS.
     */
    public static final int[] NEGATIVE_ANIMATIONS = {
            R.drawable.animate_act, R.drawable.animate_boring, R.drawable.animate_doubt,
            R.drawable.animate_frighten, R.drawable.animate_inn, R.drawable.animate_tired,
            R.drawable.animate_why, R.drawable.animate_danger, R.drawable.animate_drop,
            R.drawable.animate_people, R.drawable.animate_terrified, R.drawable.animate_worker
    };

    /**
     * The first seven entries of POSITIVE_ANIMATIONS, in the same order.
     */
    public static final int[] SHORT_POSITIVE_ANIMATIONS = {
            R.drawable.animate_feed, R.drawable.animate_god, R.drawable.animate_safe,
            R.drawable.animate_knight, R.drawable.animate_immortal, R.drawable.animate_ker,
            R.drawable.animate_king
    };

    /**
     * The last five entries of NEGATIVE_ANIMATIONS, from animate_danger to animate_worker, in the
     * same order.
     */
    public static final int[] SHORT_NEGATIVE_ANIMATIONS = {
            R.drawable.animate_danger, R.drawable.animate_drop, R.drawable.animate_people,
            R.drawable.animate_terrified, R.drawable.animate_worker
    };

    /**
     * 105 values that start at 0 and rise strictly to 809741, so every difference between
     * neighbours is positive; the first difference is 9665.
     */
    public static final int[] SAMPLE_OFFSETS = {0, 9665, 20114, 30824, 41273, 50154, 60603, 73142, 85681, 96913, 109190,
            121206, 133222, 146022, 157254, 169793, 181287, 194348, 205058, 217597, 228829, 240584, 253906, 267228,
            279767, 293873, 306412, 314771, 323914, 334102, 342461, 350298, 359702, 368583, 377464, 386607,
            395488, 404369, 412206, 420043, 428402, 437022, 444859, 452696, 460271, 469675, 477250, 485609,
            494229, 504678, 513037, 523486, 532367, 537151, 541935, 547972, 552965, 557958, 563160, 568362,
            574817, 580436, 586264, 592092, 597711, 602913, 608532, 613942, 619352, 625180, 630382, 636628,
            642038, 647448, 653276, 660358, 666395, 672432, 678051, 683253, 687619, 693238, 697186, 701343,
            706753, 711537, 717365, 722358, 727351, 732135, 737545, 742538, 747948, 752732, 757307, 762509,
            766666, 772076, 776860, 781853, 787055, 793092, 799129, 804331, 809741};

}
