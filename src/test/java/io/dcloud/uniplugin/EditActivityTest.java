/*
 * Builds EditActivity through its full lifecycle under Robolectric, taps the prompt shown first in
 * its layout and checks that the activity is finishing with RESULT_OK and a result intent holding
 * exactly one extra.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Test
    public void aTapOnThePromptReturnsAResultAndCloses() {
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        // The first child of the content frame is the activity's own layout root, and the prompt
        // must be that root's first child, so reordering the layout breaks these casts.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TextView prompt = (TextView) frame.getChildAt(0);
        assertEquals("点击我将返回 并携带参数返回", prompt.getText().toString());

        prompt.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only the number of extras is checked, not their keys or values.
        assertEquals(1, shadowOf(activity).getResultIntent().getExtras().size());
    }
}
