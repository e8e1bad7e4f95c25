/*
 * Reads the device magnetometer and shows the field strength in µT, along with the rounded X, Y
 * and Z values. Each reading is sorted into a status band that sets the status text and card
 * colour, and two of the bands play a beep unless the shared "mutekey" preference is set. A
 * disclaimer dialog appears on start until the user agrees. If an interstitial ad has loaded,
 * pressing back shows it, and closing the ad finishes the activity. The sensor listener is
 * registered in onCreate and onResume and unregistered in onPause and onDestroy.
 */
package com.cyrenor.magneticfielddetector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.anastr.speedviewlib.ProgressiveGauge;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class RadiationActivity extends AppCompatActivity implements SensorEventListener{
ProgressiveGauge pg;
TextView magnitudeText,statusText,xval,yval,zval;
Button soundBtn,helpBtn;
SensorManager sensorManager;
Sensor magnetometer;
/**
 * Latest axis readings from onSensorChanged, boxed, in µT as the magnetic field sensor reports
 * them.
 */
Float x,y,z;
Double magnitude;
MediaPlayer mediaPlayer;
CardView cardView;
InterstitialAd interstitialAd;
AlertDialog disclaimer;

    @Override
    protected void onStart() {
        super.onStart();
        // A missing "agree" key reads as "not agreed", so the dialog shows on first launch.
        // onStart runs each time the activity becomes visible, so the isShowing check keeps a
        // second dialog from opening over one that is still up.
        if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("agree","not agreed").equals("agreed") && (disclaimer==null || !disclaimer.isShowing())){
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setIcon(R.mipmap.ic_launcher);
        // Not cancelable, so agreeing is the only way to close the dialog.
        alert.setCancelable(false);
        alert.setTitle("Disclaimer");
        alert.setMessage("The app uses your magnetometer sensor to detect Electromagnetic radiation. The results may vary due to sensor quality. The app beeps when there is magnetic radiation flux detected. It may beep on metals too. Follow the instructions and use as directed.");
        alert.setPositiveButton("I Agree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit writes the flag synchronously, so the next onStart already sees "agreed".
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("agree","agreed").commit();
                dialog.dismiss();

            }
        });
        alert.create();
        disclaimer=alert.show();}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radiation);
        magnitudeText=findViewById(R.id.textView);
        statusText=findViewById(R.id.textView2);
        xval=findViewById(R.id.valX);
        yval=findViewById(R.id.valY);
        zval=findViewById(R.id.valZ);
        mediaPlayer=MediaPlayer.create(this,R.raw.beep);
        cardView=findViewById(R.id.card_view2);
        soundBtn=findViewById(R.id.sound);
        soundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles mute. An unset flag reads as false (sound on); the flag is flipped and
                // the icon changed to show the new state.
                if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mutekey",false)) {
                    soundBtn.setBackgroundResource(R.drawable.ic_volume_off_black_24dp);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("mutekey",true).commit();
                }else{
                    soundBtn.setBackgroundResource(R.drawable.ic_volume_up_black_24dp);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("mutekey",false).commit();
                }
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);
        // Without a magnetometer the activity shows a toast and leaves through
        // super.onBackPressed, which bypasses the overridden onBackPressed and its interstitial.
        if(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)!=null){
        magnetometer=sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // sampling period in microseconds
        sensorManager.registerListener(this,magnetometer,1000);
        }else{
            Toast.makeText(this,"Your device doesn't have Magnetometer Sensor!",Toast.LENGTH_LONG).show();
            super.onBackPressed();
        }

        // Sets the starting icon from the saved flag, so it matches the mute state kept from
        // earlier launches.
        if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mutekey",false)) {
            soundBtn.setBackgroundResource(R.drawable.ic_volume_off_black_24dp);
        }else{
            soundBtn.setBackgroundResource(R.drawable.ic_volume_up_black_24dp);
        }

        interstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        interstitialAd.setAdUnitId(getString(R.string.inter));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Closing the ad ends the activity, so a back press with a loaded ad becomes "show
                // ad, then leave". overridePendingTransition(0, 0) turns off the exit animation.
                RadiationActivity.this.finish();
                overridePendingTransition(0, 0);
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * onBackPressed only shows an ad once this load has finished, which is when isLoaded reports
     * true.
     */
    public void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        x=event.values[0];
        y=event.values[1];
        z=event.values[2];
        // Euclidean norm of the three axes. For example, x=30, y=40, z=0 gives 50, which falls in
        // the "Searching..." band.
        magnitude=Math.sqrt(x*x+y*y+z*z);
        long m=Math.round(magnitude);
        magnitudeText.setText(m+" \u00b5T");
        xval.setText(String.valueOf(Math.round(x)));
        yval.setText(String.valueOf(Math.round(y)));
        zval.setText(String.valueOf(Math.round(z)));


        // Bands use the rounded value m: below 55 is white and silent; 55–89 is red with a beep;
        // 90–139 is red with a beep; 140 and up is white and silent. A reading of 89.6 rounds to
        // 90 and so lands in the third band.
        if(m<55){
            statusText.setText("Searching...");
            cardView.setCardBackgroundColor(Color.WHITE);

        }

        else if(m>=55 && m<90){
            statusText.setText("Electromagnetic Radiation Detected");
            if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mutekey",false)) {
                // Plays at 0.4 volume on both channels, and the mute flag is read again on every
                // reading.
                mediaPlayer.setVolume(0.4f, 0.4f);
                mediaPlayer.start();
            }
            cardView.setCardBackgroundColor(Color.RED);

        }else if(m>=90 && m<140){
            statusText.setText("High Magnetic Flux Detected");
            cardView.setCardBackgroundColor(Color.RED);
            if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mutekey",false)) {
                mediaPlayer.setVolume(0.4f, 0.4f);
                mediaPlayer.start();
            }
        }else if(m>=140){
            statusText.setText("Very High Radidation Detected");
            cardView.setCardBackgroundColor(Color.WHITE);

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onBackPressed() {
        // If an ad is ready, it is shown instead of going back, and onAdClosed then finishes the
        // activity. Otherwise back works as usual.
        if(interstitialAd.isLoaded())
            interstitialAd.show();
        else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts readings after onPause has removed the listener.
        sensorManager.registerListener(this,magnetometer,1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor updates while the activity is not in the foreground.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(this);
        // Frees the player's resources, so mediaPlayer cannot be used after this.
        mediaPlayer.release();
    }
}
