/*
 * Routes each of these lifecycle callbacks through a protected onHq hook whose default body calls
 * the matching FragmentActivity method, so subclasses override the hook instead of the callback.
 */
package com.nj.wellsign.young.verticalScreen.hq.manager.plat;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

public class HqFragmentActivity extends FragmentActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		onHqCreate(savedInstanceState);
	};
	
	@Override
	public void onNewIntent(Intent intent) {
		onHqNewIntent(intent);
	};
	
	@Override
	public void onPause() {
		onHqPause();
	};
	
	@Override
	public void onResume() {
		onHqResume();
	};

	@Override
	public void onDestroy() {
		onHqDestroy();
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		onHqActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * A subclass that overrides any of these hooks must call the super hook, or the
	 * FragmentActivity method is never reached. For onCreate, onPause, onResume and onDestroy,
	 * Android then throws SuperNotCalledException.
	 */
	protected void onHqCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};
	
	protected void onHqNewIntent(Intent intent) {
		super.onNewIntent(intent);
	};
	
	protected void onHqPause() {
		super.onPause();
	};
	
	protected void onHqResume() {
		super.onResume();
	};

	protected void onHqDestroy() {
		super.onDestroy();
	};
	
	protected void onHqActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
