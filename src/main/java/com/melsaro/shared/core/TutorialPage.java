/*
 * Holds one tutorial step as an id plus image and text resource ids, and keeps the fixed list of
 * steps that the tutorial screen shows.
 */
package com.melsaro.shared.core;

import com.melsaro.finddiffv1.R;

import java.util.Arrays;
import java.util.List;

public class TutorialPage {
    /**
     * Ids run from 1 to 7 in list order, one more than each position. The tutorial screen shows
     * the id as the page number and treats an id equal to the list size as the last page.
     * Arrays.asList returns a fixed-size list.
     */
    public static List<TutorialPage> pages = Arrays.asList(
            new TutorialPage(1, R.drawable.app_tutorial_1, R.string.app_tutorial_text1),
            new TutorialPage(2, R.drawable.app_tutorial_2, R.string.app_tutorial_text2),
            new TutorialPage(3, R.drawable.app_tutorial_3, R.string.app_tutorial_text3),
            new TutorialPage(4, R.drawable.app_tutorial_4, R.string.app_tutorial_text4),
            new TutorialPage(5, R.drawable.app_tutorial_5, R.string.app_tutorial_text5),
            new TutorialPage(6, R.drawable.app_tutorial_6, R.string.app_tutorial_text6),
            new TutorialPage(7, R.drawable.app_tutorial_7, R.string.app_tutorial_text7));

    private int id;
    private int textRes;
    private int imageRes;

    /**
     * Takes the image before the text, unlike the field order.
     */
    public TutorialPage(int id, int imageRes, int textRes) {
        this.id = id;
        this.imageRes = imageRes;
        this.textRes = textRes;
    }

    public int getId() {
        return id;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
