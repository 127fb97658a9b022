/*
 * Runs three overlay windows added straight to the WindowManager: a full-screen overlay holding
 * the banner, the draggable icon with its message text, and a draggable shortcut. The overlay is
 * added with HIDDEN_FLAGS so it takes neither focus nor touches; showMenu clears those flags and
 * hideMenu restores them. Data comes from request threads started in onCreate, and each
 * TABLE_DATA_UPDATE broadcast makes refresh reread the saved preferences. After a fling, movement
 * is handed to message 3 on CoreHandler (icon) or AuxMoveHandler (shortcut), which share this
 * service's params, step arrays and screen size.
 */
package com.example.servicejar;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.HashMap;
import java.util.Map;

/**
 * The floating window: the icon with its message, the full-screen overlay with the banner menu,
 * and the lewan shortcut, each an overlay window of its own.
 */
public class CoreService extends Service {
	/**
	 * Message code given to the overlay through setHandler; the handler answers it with hideMenu,
	 * answers 11 with showMenu and answers 9 by fading the message out.
	 */
	static final int BACK = 12;
	/**
	 * While hidden, the overlay lets touches through to the windows beneath it and cannot take key
	 * focus.
	 */
	private static final int HIDDEN_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

	Context context;
	WindowManager windowManager;
	/**
	 * Read again in onConfigurationChanged before handlers are told about the new size.
	 */
	int screenWidth;
	int screenHeight;
	int touchSlop;
	boolean hasLaunched;
	long lastTimestamp;
	RelativeLayout floatLayout;
	RelativeLayout floatView;
	WindowManager.LayoutParams floatParams;
	int[] iconStep = new int[2];
	CoreHandler mHandler;
	MyRelativeLayout screenLayout;
	WindowManager.LayoutParams screenParams;
	View shortcutLayout;
	View shortcutView;
	WindowManager.LayoutParams shortcutParams;
	/**
	 * Signed per-step pixel offsets, [0] for x and [1] for y, filled when a shortcut drag is
	 * released.
	 */
	int[] shortcutStep = new int[2];
	AuxMoveHandler updateHandler;
	Handler handler;
	TextView messageText;
	Animation alphaInAnimation;
	int type;
	String currentPackage;
	String currentType;
	String currentGroupId;
	private ImageView bannerView;
	private String bannerUrl;

	/**
	 * Registered in onCreate after the first refresh and unregistered in onDestroy.
	 */
	private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			refresh();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		readScreenSize();
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		mHandler = new CoreHandler(this);
		updateHandler = new AuxMoveHandler(this);
		// Created on the main thread in onCreate, so every code it handles touches views on that
		// thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 11) {
					showMenu();
				} else if (msg.what == BACK) {
					hideMenu();
				} else if (msg.what == 9) {
					// Fades the message from fully opaque to transparent over 500 ms; the listener
					// then calls hideView.
					ObjectAnimator hide = ObjectAnimator.ofFloat(messageText, "alpha", 1f, 0f).setDuration(500);
					hide.addListener(new HideViewAnimatorListener(CoreService.this));
					hide.start();
				}
			}
		};
		LayoutInflater inflater = LayoutInflater.from(this);

		// Inflated with no parent because it becomes a window's root view.
		screenLayout = (MyRelativeLayout) inflater.inflate(id("layout", "core_screen"), null);
		bannerView = screenLayout.findViewById(id("id", "core_banner"));
		bannerView.setOnClickListener(new MenuClickListener(this));
		// The overlay reports BACK to this handler, so a back key on it leads to hideMenu.
		screenLayout.setHandler(handler, BACK);
		// Sized to the full screen as measured by readScreenSize.
		screenParams = overlayParams(screenWidth, screenHeight);
		screenParams.flags = HIDDEN_FLAGS;
		windowManager.addView(screenLayout, screenParams);

		floatLayout = (RelativeLayout) inflater.inflate(id("layout", "core_float"), null);
		floatView = floatLayout.findViewById(id("id", "core_icon"));
		messageText = floatLayout.findViewById(id("id", "core_message"));
		floatView.setOnTouchListener(new CoreTouchListener(this));
		floatView.setOnClickListener(new DebounceClickListener(this));
		floatParams = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// x stays 0, so the icon starts at the left edge, one third of the way down the screen.
		floatParams.y = screenHeight / 3;
		windowManager.addView(floatLayout, floatParams);

		shortcutLayout = inflater.inflate(id("layout", "core_shortcut"), null);
		shortcutView = shortcutLayout.findViewById(id("id", "core_shortcut"));
		shortcutView.setOnTouchListener(new ShortcutTouchListener());
		shortcutParams = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// The shortcut starts at x = screenWidth, on the right side, half-way down.
		shortcutParams.x = screenWidth;
		shortcutParams.y = screenHeight / 2;
		windowManager.addView(shortcutLayout, shortcutParams);

		alphaInAnimation = new AlphaAnimation(0f, 1f);
		alphaInAnimation.setDuration(500);
		// Runs before the requests go out, so the views show whatever an earlier run saved until
		// new answers arrive.
		refresh();
		registerReceiver(dataReceiver, new IntentFilter(ApiFactory.TABLE_DATA_UPDATE));
		// Three independent threads; their answers may arrive in any order, and each triggers its
		// own refresh.
		request(ApiFactory.CONFIG, new ConfigParseCallback(context));
		request(ApiFactory.DATA, new DataParseCallback(context));
		request(ApiFactory.BANNER, new BannerParseCallback(context));
		// The icon fades in over 500 ms, and StayTimeAnimatorListener takes over when it ends.
		ObjectAnimator appear = ObjectAnimator.ofFloat(floatView, "alpha", 0f, 1f).setDuration(500);
		appear.addListener(new StayTimeAnimatorListener(this));
		appear.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sizes are updated before message 4 is sent, so both handlers see the new dimensions.
		readScreenSize();
		mHandler.sendEmptyMessage(4);
		updateHandler.sendEmptyMessage(4);
	}

	@Override
	public void onDestroy() {
		windowManager.removeView(floatLayout);
		windowManager.removeView(screenLayout);
		windowManager.removeView(shortcutLayout);
		unregisterReceiver(dataReceiver);
		super.onDestroy();
	}

	/** Fades the overlay out; FloatViewAnimationListener hides it at the end. */
	void hideMenu() {
		// A 300 ms fade; FloatViewAnimationListener hides the view when it ends.
		Animation out = new AlphaAnimation(1f, 0f);
		out.setDuration(300);
		out.setAnimationListener(new FloatViewAnimationListener(this));
		screenLayout.startAnimation(out);
		// a window's root has no parent view to be sized against, so it is sized here
		out.initialize(screenLayout.getWidth(), screenLayout.getHeight(), screenWidth, screenHeight);
		// Flags are restored at once rather than when the fade ends, so touches already pass
		// through during the fade.
		screenParams.flags = HIDDEN_FLAGS;
		windowManager.updateViewLayout(screenLayout, screenParams);
		// Once this is false again the icon drags again, as the tests check.
		GlobalConfig.isFloatingMenuShow = false;
	}

	/** Called by HideViewAnimatorListener once the message's hide animator has ended. */
	void hideView() {
		messageText.setVisibility(View.GONE);
	}

	void sendStat(int action, String packageName) {
		Map params = new HashMap();
		params.put("action", action);
		params.put("package", packageName);
		// NoOpCallback takes the answer, so nothing is saved or broadcast for a stat.
		new HttpRequestThread(context, ApiFactory.STAT, params, new NoOpCallback()).start();
	}

	private void showMenu() {
		screenLayout.setVisibility(View.VISIBLE);
		// Clearing the flags lets the overlay take touches and focus; requestFocus then sends the
		// back key to screenLayout.
		screenParams.flags = 0;
		windowManager.updateViewLayout(screenLayout, screenParams);
		screenLayout.setFocusableInTouchMode(true);
		screenLayout.setFocusable(true);
		screenLayout.requestFocus();
		// The banner comes only from the memory cache; if it has not loaded yet, whatever image
		// the view already held stays.
		Bitmap banner = bannerUrl == null ? null : LoaderImpl.getInstance().getBitmapFromMemory(bannerUrl);
		if (banner != null) {
			bannerView.setImageBitmap(banner);
		}
		GlobalConfig.isFloatingMenuShow = true;
	}

	/** Takes what the server sent, as saved by ApiFactory. */
	private void refresh() {
		// The casts rely on the stored types; the defaults (Integer, String, Boolean) match them
		// for keys that were never saved.
		type = (Integer) pref(SharePreferenceManager.S_C_T, 0);
		currentPackage = (String) pref(SharePreferenceManager.C_P, null);
		currentType = (String) pref(SharePreferenceManager.C_K, null);
		currentGroupId = (String) pref(SharePreferenceManager.C_I, null);
		bannerUrl = (String) pref(ApiFactory.BANNER_KEY, null);
		messageText.setText((String) pref(ApiFactory.MESSAGE_KEY, ""));
		// The shortcut stays hidden unless the preference has been set to true.
		boolean shortcut = (Boolean) pref(SharePreferenceManager.LEWAN_SHORTCUT_ENABLE, false);
		shortcutLayout.setVisibility(shortcut ? View.VISIBLE : View.GONE);
	}

	private Object pref(String key, Object defaultValue) {
		return SharePreferenceManager.getSharePreferenceValue(context, ApiFactory.PREFERENCE_NAME, key, defaultValue);
	}

	private void request(int requestType, ResultCallback callback) {
		Map params = new HashMap();
		// Every request carries this app's package name as "pagename".
		params.put("pagename", getPackageName());
		new HttpRequestThread(context, requestType, params, callback).start();
	}

	private void readScreenSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	private int id(String className, String name) {
		return MResource.getIdByName(this, className, name);
	}

	private WindowManager.LayoutParams overlayParams(int width, int height) {
		// A TYPE_PHONE overlay that is not focusable by default; RGBA_8888 allows translucent
		// pixels.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
				WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.RGBA_8888);
		// With top-left gravity, x and y are absolute pixel offsets from the screen's top-left
		// corner.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		return params;
	}

	/**
	 * Drags and flings the shortcut like CoreTouchListener does the icon, through AuxMoveHandler;
	 * a tap opens MainActivity's lewan shortcut.
	 */
	private final class ShortcutTouchListener implements View.OnTouchListener {
		private float downX;
		private float downY;
		private boolean moved;
		private VelocityTracker velocityTracker;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A tracker is obtained on the first event of a gesture and recycled on ACTION_UP.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(event);
			float x = event.getRawX();
			float y = event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops a shortcut fling that is still stepping.
				updateHandler.removeMessages(3);
				downX = x;
				downY = y;
				moved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Once the finger passes touchSlop, moved stays true for the rest of the gesture,
				// so wandering back does not turn it into a tap.
				moved |= Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop;
				if (moved) {
					// Puts the view's bottom-right corner under the finger, e.g. raw x 170 with
					// width 40 gives x 130.
					shortcutParams.x = (int) x - shortcutView.getWidth();
					shortcutParams.y = (int) y - shortcutView.getHeight();
					windowManager.updateViewLayout(shortcutLayout, shortcutParams);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (moved) {
					// Velocity is measured in pixels per 30 ms, capped at the maximum fling
					// velocity.
					velocityTracker.computeCurrentVelocity(30, ViewConfiguration.getMaximumFlingVelocity());
					// Direction comes from the net displacement since ACTION_DOWN, not from the
					// sign of the velocity.
					shortcutStep[0] = step(velocityTracker.getXVelocity(), x < downX);
					shortcutStep[1] = step(velocityTracker.getYVelocity(), y < downY);
					// Starts the stepping with the current position as arg1 and arg2.
					updateHandler.obtainMessage(3, shortcutParams.x, shortcutParams.y).sendToTarget();
				} else {
					Intent intent = new Intent(context, MainActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.putExtra("installShortcut", 1);
					// NEW_TASK is required to start an activity from a service context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				velocityTracker.recycle();
				velocityTracker = null;
				break;
			default:
				break;
			}
			return true;
		}

		/** At least screenWidth/30 pixels a step, negative towards the left or the top. */
		private int step(float velocity, boolean backwards) {
			// E.g. a speed of 5 on a 480-pixel-wide screen gives max(5, 16) = 16, or -16 when
			// moving left.
			int step = Math.max((int) Math.abs(velocity), screenWidth / 30);
			return backwards ? -step : step;
		}
	}
}
