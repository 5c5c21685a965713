package com.nj.wellsign.young.verticalScreen.hq;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Debounces calls: a callback fires only once the calls stop for about sleep milliseconds.
 */
public class LastCall {

    public interface LastCallBack{
        void call(Object value);
    }
    private Timer mTimer;
    private TimerTask mTimerTask;
    private long mTimeElapse;
    private Object value;
    private LastCallBack callBack;
    private long sleep;
    public  LastCall(LastCallBack callBack,long sleep){
        this.callBack=callBack;
        this.sleep=sleep;
    }

    /**
     * 最后调用的开始
     * 此时间到达自动调用
     * @param values
     */
    public void call(Object values){
        start(values);
    }

    /**
     * 设置延迟时间
     */
     public void setSleep(long sleep){
         this.sleep=sleep;
     }
     public  void setValue(Object value){
         this.value=value;
     }
    private synchronized void start(Object values) {
        value=values;
        // Each call restarts the count, so the callback fires only after sleep ticks pass with no
        // further call, and gets the latest value. The Timer thread ticks under the same lock, so
        // a call never finds a timer that is about to be dropped.
        mTimeElapse=0;
        if (mTimerTask==null&&mTimer==null) {
            mTimer=new Timer();
            mTimerTask= new TimerTask() {
                @Override
                public void run() {
                    synchronized (LastCall.this) {
                        mTimeElapse += 1;
                        if (mTimeElapse >= sleep) {
                            callBack.call(value);
                            mTimer.cancel();
                            mTimerTask.cancel();
                            mTimer = null;
                            mTimerTask=null;
                        }
                    }

                }
            };
            // Ticks every 1 ms, so sleep is roughly milliseconds; callBack runs on the Timer
            // thread.
            mTimer.schedule(mTimerTask, 0, 1);
        }
    }
}
