/*
 * Robolectric tests drive RadiationActivity through a shadow sensor manager that holds one fake
 * magnetometer. They push readings with read() and check the texts, card colour, sound icon,
 * preferences and dialogs the activity produces. setUp runs before each test and must register the
 * magnetometer before start() builds the activity, because the activity looks for that sensor at
 * launch. Default shared preferences carry the disclaimer answer and the mute flag from one
 * start() to the next within a test. beeped() both samples and drains the media player, so checks
 * made in a loop stay independent.
 */
package com.cyrenor.magneticfielddetector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RadiationActivityTest {
    private Context context;
    private ShadowSensorManager sensors;
    private Sensor magnetometer;

    @Before
    public void setUp() {
        // The host's part: the device's magnetometer, and the beep's length, which Robolectric can't decode.
        context = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Added before any start() so the activity finds a magnetometer;
        // withoutMagnetometerItWarnsAndLeaves removes it first to get the opposite case.
        sensors.addSensor(magnetometer);
        // A 150 ms duration with no preparation delay, so a started beep reports playing at once
        // and ends well within the 200 ms that beeped() idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    private RadiationActivity start() {
        // setup() runs the activity through create, start and resume, so when this returns it is
        // already listening and any disclaimer dialog is already shown.
        return Robolectric.buildActivity(RadiationActivity.class).setup().get();
    }

    private void read(float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {x, y, z}).build());
    }

    /**
     * Samples isPlaying before idling. The 200 ms idle lets the 150 ms beep finish, so the next
     * reading starts from a silent player and a false result means that reading did not beep.
     */
    private boolean beeped(RadiationActivity activity) {
        boolean playing = activity.mediaPlayer.isPlaying();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the beep ends
        return playing;
    }

    private int drawableOf(TextView view) {
        // The resource id the button's background drawable was built from, which tells the
        // volume-on icon from the muted one.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void launchShowsTheScreenUnderTheActionBarAndListens() {
        RadiationActivity activity = start();
        assertTrue(activity.getSupportActionBar().isShowing());
        int[] at = new int[2];
        activity.cardView.getLocationInWindow(at);
        // The card's top, in window coordinates, must be at or below the action bar's height, so
        // it is not hidden under the bar.
        assertTrue(at[1] >= activity.getSupportActionBar().getHeight());
        assertNotNull(activity.findViewById(R.id.valZ));
        assertNotNull(activity.mediaPlayer);
        assertTrue(sensors.hasListener(activity, magnetometer));
    }

    @Test
    public void disclaimerShowsUntilAgreed() {
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("agreed", PreferenceManager.getDefaultSharedPreferences(context).getString("agree", ""));
        // Clearing the shadow's record means a null dialog after the second start proves none was
        // shown, while the stored answer in default preferences survives into the second activity.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void readingShowsRoundedTotalAndAxes() {
        RadiationActivity activity = start();
        // The total is sqrt(30.4² + 39.6² + 0.4²) = sqrt(2492.48) ≈ 49.92, shown as 50. Each axis
        // rounds on its own, so -0.4 shows as 0 with no minus sign.
        read(30.4f, 39.6f, -0.4f);
        assertEquals("50 \u00b5T", activity.magnitudeText.getText().toString());
        assertEquals("30", activity.xval.getText().toString());
        assertEquals("40", activity.yval.getText().toString());
        assertEquals("0", activity.zval.getText().toString());
        assertEquals("Searching...", activity.statusText.getText().toString());
    }

    @Test
    public void bandsSetStatusCardAndBeepOnTheRoundedTotal() {
        RadiationActivity activity = start();
        // 54.4 rounds to 54 and stays searching, while 54.5 rounds to 55 and enters the first
        // alert band; 89.5 and 139.5 likewise round up to 90 and 140. The top band turns the card
        // white again and stays silent. Rows run in rising order on one activity.
        Object[][] bands = {
                {54.4f, "Searching...", Color.WHITE, false},
                {54.5f, "Electromagnetic Radiation Detected", Color.RED, true},
                {89.5f, "High Magnetic Flux Detected", Color.RED, true},
                {139.5f, "Very High Radidation Detected", Color.WHITE, false},
        };
        for (Object[] band : bands) {
            read((Float) band[0], 0, 0);
            assertEquals(band[1], activity.statusText.getText().toString());
            assertEquals(band[2], activity.cardView.getCardBackgroundColor().getDefaultColor());
            // beeped() drains the player on each pass, so a beep from one row can't leak into the
            // next.
            assertEquals(band[3], beeped(activity));
        }
    }

    @Test
    public void soundToggleMutesTheBeepAndIsKept() {
        RadiationActivity activity = start();
        assertEquals(R.drawable.ic_volume_up_black_24dp, drawableOf(activity.soundBtn));
        activity.soundBtn.performClick();
        // The click stores the muted state under mutekey, which the second start() below reads
        // back.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mutekey", false));
        assertEquals(R.drawable.ic_volume_off_black_24dp, drawableOf(activity.soundBtn));
        // 60 µT falls in the same band as the beeping 54.5 row above, so silence here comes from
        // the mute alone.
        read(60, 0, 0);
        assertFalse(beeped(activity));

        // A fresh activity in the same test's preferences must start muted. The first activity is
        // still registered too, but only this one's player is checked.
        RadiationActivity again = start();
        assertEquals(R.drawable.ic_volume_off_black_24dp, drawableOf(again.soundBtn));
        again.soundBtn.performClick();
        assertEquals(R.drawable.ic_volume_up_black_24dp, drawableOf(again.soundBtn));
        read(60, 0, 0);
        assertTrue(beeped(again));
    }

    @Test
    public void withoutMagnetometerItWarnsAndLeaves() {
        sensors.removeSensor(magnetometer);
        RadiationActivity activity = start();
        assertEquals("Your device doesn't have Magnetometer Sensor!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsShowBannerAndBackClosesTheInterstitial() {
        RadiationActivity activity = start();
        // This grey colour is what the stub AdView's loadAd sets, so it shows the banner had
        // loadAd called.
        assertEquals(Color.LTGRAY, ((ColorDrawable) activity.findViewById(R.id.adView).getBackground()).getColor());
        assertTrue(activity.interstitialAd.isLoaded());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The stub's show() clears the loaded flag, so this holds only if the activity loads a new
        // interstitial after it closes, or never shows it.
        assertTrue(activity.interstitialAd.isLoaded());
    }

    @Test
    public void sensorListenerFollowsTheLifecycle() {
        ActivityController<RadiationActivity> controller = Robolectric.buildActivity(RadiationActivity.class).setup();
        RadiationActivity activity = controller.get();
        controller.pause();
        // hasListener without a sensor checks for any registration, so pause must unregister the
        // activity from every sensor.
        assertFalse(sensors.hasListener(activity));
        controller.resume();
        assertTrue(sensors.hasListener(activity, magnetometer));
        controller.pause().stop();
        assertFalse(sensors.hasListener(activity));
        // After stop, restart() and then resume() must register the activity again, just as a
        // plain resume did after pause.
        controller.restart().resume();
        assertTrue(sensors.hasListener(activity, magnetometer));
        controller.destroy();
        assertFalse(sensors.hasListener(activity));
    }
}
