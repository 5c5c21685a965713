/*
 * Test screen that vibrates and then shows a dialog when the phone is shaken, with a seek bar that
 * sets how hard the shake must be. ShakeListener samples the accelerometer only between onResume
 * and onPause. It turns the change in acceleration between samples into a speed figure and
 * displays it. When that figure reaches the threshold, it calls the activity's OnShakeListener,
 * which vibrates and shows the dialog 200 ms later. The switch has no effect.
 */
package com.zalmevel.teams.im.ettalk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

public class TestShakeActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, SeekBar
        .OnSeekBarChangeListener {

    private TextView tvSpeedThreshold;
    private TextView tvSpeed;
    private Vibrator vibrator;
    private ShakeListener mShakeListener = null;
    private Handler mHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_shake);
        Switch switcher = (Switch) findViewById(R.id.switcher);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seek_bar);
        tvSpeedThreshold = (TextView) findViewById(R.id.tv_speed_threshold);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        switcher.setOnCheckedChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The listener must exist before setProgress below, because changing the progress calls
        // onProgressChanged, which writes through mShakeListener.
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(listener);
        // Progress 50 maps to the default threshold of 3000.
        seekBar.setProgress(50);
        mHandler = new Handler();
    }

    private OnShakeListener listener = new OnShakeListener() {
        @Override
        public void onShake() {
            startVibrato();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShakeTriggerDialog();
                }
            },200);
        }
    };

    /**
     * The first pattern value is the wait before vibrating, so the phone stays still for 500 ms
     * and then vibrates for 200 ms.
     */
    private void startVibrato() {
        // 第一个｛｝里面是节奏数组，
        // 第二个参数是开始重复的下标，-1为不重复
        vibrator.vibrate(new long[]{500, 200}, -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShakeListener.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mShakeListener.stop();
    }

    private void showShakeTriggerDialog() {
        new MaterialDialog.Builder(this)
                .content("?")
                .show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mShakeListener.setSpeedThreshold(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface OnShakeListener {
        void onShake();
    }

    /**
     * Non-static inner class, because it writes the speed and threshold into the activity's text
     * views.
     */
    public class ShakeListener implements SensorEventListener {

        private OnShakeListener onShakeListener;
        private static final int SPEED_THRESHOLD = 3000; // 速度阈值
        private static final int UPDATE_INTERVAL_TIME = 70;
        private float lastX;
        private float lastY;
        private float lastZ;
        private long lastUpdateTime;
        private Sensor sensor;
        private SensorManager sensorManager;
        private Context mContext;

        public ShakeListener(Context context) {
            mContext = context;
            sensorManager = (SensorManager) mContext.getSystemService(SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        /**
         * Registration is skipped when the sensor service was not obtained.
         */
        public void start() {
            if (sensorManager != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }

        public void stop() {
            sensorManager.unregisterListener(this);
        }

        public void setOnShakeListener(OnShakeListener onShakeListener) {
            this.onShakeListener = onShakeListener;
        }

        private int mSpeedThreshold = SPEED_THRESHOLD;

        public void setSpeedThreshold(int speedThreshold) {
            // Equals 4500 - 30 * progress in integer arithmetic: progress 0 gives 4500, 50 gives
            // 3000 and 100 gives 1500. Moving the bar right therefore lets a lighter shake
            // trigger.
            mSpeedThreshold = (50 - speedThreshold) * SPEED_THRESHOLD / 100 + SPEED_THRESHOLD;
            tvSpeedThreshold.setText("" + mSpeedThreshold);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentUpdateTime = System.currentTimeMillis();
            long timeInterval = currentUpdateTime - lastUpdateTime;
            // Events closer than 70 ms to the last accepted one are dropped, which also keeps the
            // division below from using a zero or tiny interval.
            if (timeInterval < UPDATE_INTERVAL_TIME) {
                return;
            }
            lastUpdateTime = currentUpdateTime;

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // The previous reading and time both start at zero, so the first accepted event
            // divides by the whole current clock value and yields a speed near zero.
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;

            lastX = x;
            lastY = y;
            lastZ = z;

            // Length of the change vector per millisecond, scaled by 10000: a change of (3, 4, 0)
            // over 100 ms gives 5 / 100 * 10000 = 500.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;

            tvSpeed.setText("" + speed);
            // 达到速度阀值，发出提示
            if (speed >= mSpeedThreshold) {
                onShakeListener.onShake();
            }
        }
    }
}
