/*
 * Tests the dialog that a notification push opens when no screen is up. dialogFor fakes local
 * noon, hands the body to MessageReceiverTest.push and builds PushMsgDialogActivity from the
 * intent the receiver started. One test checks that a subtype-3 push shows its title and that its
 * right button opens the url with ACTION_VIEW. The other checks that the right button of a
 * subtype-1 push and the left button of a subtype-2 push only finish the dialog.
 */
package com.netease.iplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.netease.iplay.receiver.MessageReceiverTest;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushMsgDialogActivityTest {

    /**
     * The default time zone is captured when the test instance is made, so restoreZone can undo
     * any change that localHour makes.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Holds the controller of the last dialog, so the next dialogFor call can pause and stop it
     * before another dialog opens.
     */
    private ActivityController<PushMsgDialogActivity> shown;

    /** Pushes while no screen is up and opens the dialog the receiver starts. */
    PushMsgDialogActivity dialogFor(String body) throws Exception {
        // On the first call nothing is shown yet, so there is nothing to stop.
        if (shown != null) {
            shown.pause().stop();
        }
        MessageReceiverTest.localHour(12);
        MessageReceiverTest.push("notification", body);
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the receiver's startActivity; if the push opened no screen this is
        // null and the build below fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        shown = Robolectric.buildActivity(PushMsgDialogActivity.class, intent).setup();
        return shown.get();
    }

    @Test
    public void aPushInTheBackgroundShowsTheDialogAndViewOpensTheLink() throws Exception {
        // The body is JSON written with single quotes; subtype 3 carries a title and a url, and
        // the url becomes the ACTION_VIEW data.
        PushMsgDialogActivity dialog = dialogFor("{'content':{'type':2,'subtype':3,'title':'Event','url':'http://event.example/a'}}");
        assertEquals("Event", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.right).performClick();
        Intent open = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://event.example/a", open.getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void ignoreOrABlankIdOnlyClosesTheDialog() throws Exception {
        PushMsgDialogActivity dialog = dialogFor("{'content':{'type':2,'subtype':1,'text':'A new gift'}}");
        assertEquals("A new gift", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.right).performClick();
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertTrue(dialog.isFinishing());
        // The second dialogFor first stops the dialog above, so each dialog's started activity is
        // checked on its own shadow.
        dialog = dialogFor("{'content':{'type':2,'subtype':2,'id':'DOC1','title':'News'}}");
        dialog.findViewById(R.id.left).performClick();
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertTrue(dialog.isFinishing());
    }
}
