/*
 * Test screen that inflates its layout, listens for broadcasts carrying ACTION_ALARM and fetches
 * the system AlarmManager. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.zalmevel.teams.im.ettalk;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

public class TestSdkActivity extends AppCompatActivity {

    /**
     * The receiver reacts only to intents whose action is exactly this string.
     */
    public static final String ACTION_ALARM = "ACTION_ALARM";

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Comparing from the constant side means a null action cannot throw.
            if(ACTION_ALARM.equals(intent.getAction())){
            }
        }
    };

    private AlarmManager alarmManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_sdk);
        // 接收一个自定义BrocastReceiver
        registerReceiver(receiver, new IntentFilter(ACTION_ALARM));

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    public void testAlarm(View v){
        Toast.makeText(this, "waite for 5s...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, since unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    private void startAlarm(long millis){

    }

    public void cancelFlag(View v){

    }

    public void updateFlag(View v){

    }

}
