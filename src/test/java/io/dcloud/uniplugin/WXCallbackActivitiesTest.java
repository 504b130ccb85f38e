/*
 * Builds both WeChat callback activities and checks that each is finishing right after create.
 * Their base activities call finish() in onCreate, so the subclasses end at once.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertTrue;

import com.xp.dynamicscore.wxapi.WXEntryActivity;
import com.xp.dynamicscore.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackActivitiesTest {

    @Test
    public void bothCallbackActivitiesStartAndEnd() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).create().get().isFinishing());
    }
}
