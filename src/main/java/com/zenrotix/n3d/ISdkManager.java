/*
 * Contract for a platform SDK adapter used by the game. The adapter receives the host Activity's
 * lifecycle events, window and configuration changes, back and key presses, activity results and
 * permission results. It also offers login, logout, account switching, payment, role and scene
 * event logging, exit and a channel center. The has* methods return booleans for optional
 * features. api sends a key with a JSON string and returns nothing, while query takes the same
 * pair and returns a String.
 */
package com.zenrotix.n3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

public interface ISdkManager {
	// App主要生命周期 For Project
	void onCreate(Bundle savedInstanceState, Activity activity, Context context);

	void onDestroy();

	void onResume();

	void onPause();

	void onStop();

	void onRestart();

	void onRestoreInstanceState(Bundle savedInstanceState);

	void onSaveInstanceState(Bundle outState);

	void onStart();

	void onWindowFocusChanged(boolean hasFocus);

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onWindowAttributesChanged(WindowManager.LayoutParams params);

	void onConfigurationChanged(Configuration newConfig);

	void onBackPressed();

	boolean onKeyDown(int keyCode, KeyEvent event);

	/**
	 * Receives permission results with the request code and the matching permission and grant
	 * arrays.
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults);

	// 登陆以及第三方的操作 For Function
	void initSdk(Activity activity, Context context);

	void login(Activity activity, Context context, String idYYX);

	void logout(Activity activity, Context context);

	void switchAccount(Activity activity, Context context);

	void logoutSuccess();

	void onLoginVerifyed(Activity activity, String data);

	void payNew(Activity activity, Context context, String info);

	void createRoleLog(Activity activity, Context context, String info);

	void roleLvUpgradeLog(Activity activity, Context context, String info);

	void enterSceneLog(Activity activity, Context context, String info);

	void buyItemLog(String info);

	void exitGame();

	boolean hasExitDialog(Context context);

	boolean hasSwitchAccount();

	boolean hasLogout();

	boolean hasChannelCenter(Context context);

	void showExitDialog(Context context);

	void openChannelCenter(Context activity);

	void api(String key, String json);

	String query(String key, String json);

	String getChannelParameter1();

	String getChannelParameter2();

	String getGameChannelId();

}
