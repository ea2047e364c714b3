package com.melsaro.start;

import com.melsaro.v1.core.Application;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The v1 program's shop and profile; its sign-in, which shows no error, is walked in V1MenuTest. */
@Config(application = Application.class)
public class V1ShopProfileTest extends ShopProfileTest {

    @Test
    public void shopListsProductsAnswersUnpaidAndAPaidBuyGivesHints() throws Exception {
        // The product titles the v1 shop is expected to list.
        checkShop(MenuTest.startV1(), "Remove ads", "15 hints", "60 hints", "280 hints", "Unlimited pass");
    }

    @Test
    public void profileShowsRankLeaderboardAndShare() throws Exception {
        checkProfile(openProfile(MenuTest.startV1()));
    }
}
