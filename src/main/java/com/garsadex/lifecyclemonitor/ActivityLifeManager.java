/*
 * Relays the app's foreground and background transitions to native code. setUp fetches the
 * ActivityMonitor singleton and registers a LifecycleCallback that wraps this manager. The
 * Foreground.Listener methods then forward each transition to a native method. Transitions are
 * only delivered after setUp has run, and later calls to setUp do nothing.
 */
package com.garsadex.lifecyclemonitor;

import com.garsadex.sandbox.monitor.activity.ActivityMonitor;
import com.garsadex.sdk.utils.SFLogN;

public class ActivityLifeManager implements Foreground.Listener {

  private ActivityMonitor activityMonitor;
  private boolean initialized = false;

  private static final class InstanceHolder {
    public static final ActivityLifeManager INSTANCE = new ActivityLifeManager();
  }

  public static final ActivityLifeManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * The method is synchronized and checks the flag, so only one callback is ever registered; the
   * flag is set last, so if registration throws, the next call tries again.
   */
  public static synchronized void setUp() {
    if (!getInstance().initialized) {
      SFLogN.info("ActivityLifeManager", "ActivityLifeManager setUpActivityLifeCallBack");
      getInstance().activityMonitor = ActivityMonitor.getInstance();
      getInstance().registerCallback();
      getInstance().initialized = true;
    }
  }

  @Override
  public void onBecameForeground() {
      SFLogN.info("ActivityLifeManager", "onBecameForeground");
    becomeFront();
  }

  @Override
  public void onBecameBackground() {
      SFLogN.info("ActivityLifeManager", "onBecameBackground");
    becomeBack();
  }

  private ActivityLifeManager() {
  }

  private void registerCallback() {
    if (activityMonitor != null) {
      activityMonitor.addCallback(new LifecycleCallback(this));
    }
  }

  /**
   * Implemented in native code; called on the listener thread for each foreground transition.
   */
  public static native void becomeFront();

  public static native void becomeBack();
}
