package br.com.solnevik.taxi.drivermachine.util.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class SendSMSTest {
    @Test
    public void opensTheMessagingAppWithNumberAndText() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SendSMS.getInstance().sendSMS(screen, "11999990000", "Cheguei");

        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:11999990000", sent.getDataString());
        assertEquals("Cheguei", sent.getStringExtra("sms_body"));
    }
}
