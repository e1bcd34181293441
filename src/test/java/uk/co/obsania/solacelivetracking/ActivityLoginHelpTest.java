/*
 * Robolectric tests of the login help screen. The forgotten-password test starts the stub server
 * and reaches the help screen through the login screen's forgotten-password action. It submits an
 * unknown address, then a known one, and checks both the status text and the reset mail in the
 * stub's outbox. The support test builds the help screen on its own and switches to its second
 * tab. It checks that tapping the mail icon starts a chooser wrapping a send intent addressed to
 * the support mailbox.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalverex.android.segmentControl.SegmentControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginHelpTest
{
    @Test
    public void forgottenPasswordMailsTheResetLinkToKnownUsersOnly()
    {
        StubServer.Running server = TestServer.start();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.forgottenPasswordClicked(null);
        // The help screen is built from the exact intent the login screen started, so whatever
        // that intent carries reaches the help screen as it would on a device.
        ActivityLoginHelp help = Robolectric.buildActivity(ActivityLoginHelp.class, shadowOf(login).getNextStartedActivity()).setup().get();
        EditText email = help.findViewById(R.id.editText);
        TextView status = help.findViewById(R.id.errorTextView);

        email.setText("nobody@example.com");
        help.findViewById(R.id.button).performClick();
        // The reply comes back from the stub server asynchronously, so the status text is waited
        // for rather than read straight after the click.
        TestServer.await(() -> "Invalid Email".contentEquals(status.getText()));

        email.setText("ben.okafor@example.com");
        help.findViewById(R.id.button).performClick();
        TestServer.await(() -> "Email sent!".contentEquals(status.getText()));
        // The outbox holds the mails the stub server sent; the known address must have received
        // one with the reset subject.
        assertTrue(server.store.where("outbox", "to", "ben.okafor@example.com").stream()
                .anyMatch(m -> "Reset your password".equals(Store.str(m, "subject"))));
    }

    @Test
    public void supportTabWritesAnEmailToSupport()
    {
        ActivityLoginHelp help = Robolectric.buildActivity(ActivityLoginHelp.class).setup().get();

        SegmentControl tabs = help.findViewById(R.id.segmentControl);
        // Index 1 is the second segment, the support tab.
        tabs.getSegments().get(1).performClick();
        // Idling the main looper runs the work the tab switch posted, so the support view with the
        // mail icon is in place before it is clicked.
        shadowOf(help.getMainLooper()).idle();
        help.findViewById(R.id.emailImageView).performClick();

        // The app starts a chooser rather than the send intent itself, so the mail intent is read
        // from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
