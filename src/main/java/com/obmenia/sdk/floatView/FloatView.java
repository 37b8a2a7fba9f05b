/*
 * Shows a draggable floating button over an Activity's content as one shared PopupWindow.
 * startFloatView stores the activity, inflates the button, shows it at a position read from
 * manifest metadata, and starts a 100 ms countdown. After about three seconds without a touch, the
 * countdown slides the button half off its docked edge. A touch cancels the countdown, restores
 * the full icon and drags the popup. On release the button docks to the nearer edge and the
 * countdown restarts. startFloatView must run first, because the other methods rely on mContext
 * and the inflated views.
 */
package com.obmenia.sdk.floatView;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.dialog.UserCenterDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.RUtils;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends PopupWindow implements View.OnTouchListener {
	/**
	 * Resting popup position in screen pixels. When docked right, mScreenX holds the full screen
	 * width rather than the popup's left edge, so the drag math subtracts the content width.
	 */
	private int mScreenY = 0;
	private int mScreenX = 0;
	private Activity mContext;// 上下文
	/**
	 * Created on the first getInstance call and shared from then on, including after
	 * onDestroyFloatView.
	 */
	private static FloatView mInstance = null;
	/**
	 * lastX/lastY are the raw finger position at touch-down, used as the drag origin and for the
	 * tap test. dx/dy are the last position passed to update, and dy becomes mScreenY on release.
	 */
	private int lastX;
	private int lastY;
	private int dx;
	private int dy;
	private View mFloatLayout;// 浮动小图标view
	private ImageButton mFloatView;
	private View mParentView;

	/**
	 * Set at timer tick 28. While true, a click opens nothing and the next touch-down only
	 * restores the icon.
	 */
	private boolean mIsFloatSmall = false;// 浮标是否变小

	private Timer mTimer;
	private TimerTask mTimerTask;

	// 定时器的计数
	private int mCnt;

	/**
	 * Called on touch-down and on destroy, so no pending shrink fires during a drag or after
	 * teardown.
	 */
	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mCnt = 0;
	}

	public static FloatView getInstance() {
		if (null == mInstance) {
			mInstance = new FloatView();
		}
		return mInstance;
	}

	/**
	 * Chooses which way the button half-hides and whether drags subtract the content width.
	 */
	private boolean isPopInRight = false;

	private void initView() {
		mFloatLayout = LayoutInflater.from(mContext).inflate(RUtils.addRInfo("layout", "buer_service_floatwindow"), null, false);
		mFloatView = mFloatLayout.findViewById(RUtils.addRInfo("id", "img_floatwindows"));
		mFloatView.setBackgroundResource(RUtils.addRInfo("drawable", "buer_toolbar_normalbtn"));
		// Anchor for showAtLocation; showPop does nothing while this is null.
		mParentView = ((ViewGroup) mContext.getWindow().getDecorView()).getChildAt(0);
		mFloatView.setOnTouchListener(this);

		mFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsFloatSmall) {
					LogReportUtils.getDefault().onReportInterval("150");
					new UserCenterDialog().show(mContext.getFragmentManager(),"userCenterDialog");
				}
			}
		});

		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(mFloatLayout);
		// Sets PopupWindow's private mLayoutInScreen flag through reflection (see
		// setLayoutInScreenEnable).
		setLayoutInScreenEnable(true);

		// On API 28+, if the host window draws into the display cutout, clipping is turned off for
		// the popup too.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
			if (lp.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES || lp.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS) {
				setClippingEnabled(false);
			}
		}

		showPop();
	}

	/**
	 * Replaces any running timer and ticks every 100 ms with no delay. Tick 28 (about 2.8 s) sets
	 * the small flag, and tick 30 (about 3.0 s) posts the shrink to the button's thread, since the
	 * TimerTask runs on the Timer's own thread.
	 */
	private void startTimer() {
		mIsFloatSmall = false;
		mCnt = 0;
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mCnt++;
				if (mCnt == 28) {
					mIsFloatSmall = true;
				}
				if (mCnt >= 30) {
					mFloatView.post(new Runnable() {
						@Override
						public void run() {
							if (isPopInRight) {
								// When docked right, the popup is moved to x equal to the full
								// screen width before the half-icon animation runs.
								getContentView().measure(0, 0);
								update(RUtils.getRealScreenWidth(mContext), mScreenY, -1, -1);
							}
							toHalfIcon();
						}
					});
					// Ends only this task: a touch may already have started a new timer.
					cancel();
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 100);
	}

	/**
	 * Slides the button half its width toward the docked edge over 1000 ms, and setFillAfter keeps
	 * it there. For example, an 80 px button on the left ends at -40 px.
	 */
	private void toHalfIcon() {
		float fromX;
		if (!isPopInRight) {
			fromX = - mFloatView.getWidth() / 2.f;
		} else {
			fromX = mFloatView.getWidth() / 2.f;
		}
		TranslateAnimation anim = new TranslateAnimation(0, fromX, 0, 0);//从当前位置移动到指定位置
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(anim);
		set.setDuration(1000);
		set.setRepeatCount(0);
		set.setFillAfter(true);
		set.setInterpolator(new AccelerateInterpolator());
		mFloatView.startAnimation(set);
	}

	/**
	 * Runs the reverse of toHalfIcon in 250 ms, starting from the same half-width offset where
	 * toHalfIcon ended.
	 */
	private void toNormalIcon() {
		float fromX;
		if (!isPopInRight) {
			fromX = -mFloatView.getWidth() / 2.f;
		} else {
			fromX = mFloatView.getWidth() / 2.f;
		}
		TranslateAnimation trans = new TranslateAnimation(fromX, 0, 0, 0);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(trans);
		set.setDuration(250);
		set.setRepeatCount(0);
		set.setFillAfter(true);
		set.setInterpolator(new AccelerateInterpolator());
		mFloatView.startAnimation(set);
	}

	//靠边停靠
	public void floatViewToGo() {
		// Returns early if the view was never built or the activity is going away. isDestroyed is
		// checked only on API 17+.
		if (mFloatLayout == null || mContext == null || mContext.isFinishing()) return;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (mContext.isDestroyed()) return;
		}
		int[] location = new int[2] ;
		getContentView().getLocationOnScreen(location);
		// Docks to the nearer edge (>> 1 halves the width). For example, with width 1080 and left
		// x 600, 600 ≥ 540, so the popup goes right at 1080 minus the content width.
		if (location[0] < (RUtils.getRealScreenWidth(mContext) >> 1 )) {
			mScreenX = 0;
			update(mScreenX, mScreenY, -1, -1);
			isPopInRight = false;
		} else {
			getContentView().measure(0,0);
			mScreenX = RUtils.getRealScreenWidth(mContext);
			update(mScreenX - getContentView().getWidth(), mScreenY, -1, -1);
			isPopInRight = true;
		}
	}

	//隐藏浮标
	public void hideFloatView() {
		if (mFloatView != null) {
			mFloatView.setVisibility(View.GONE);
		}
	}

	//浮标销毁
	public void onDestroyFloatView() {
		// dismiss is posted to the UI thread with exceptions swallowed, while the timer is
		// cancelled at once even if the popup is not showing.
		if (mContext != null) {
			if (isShowing()) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			cancelTimer();
		}
	}

	/**
	 * Uses INVISIBLE, which keeps the button's layout space, unlike hideFloatView's GONE.
	 */
	public void onDismiss() {
		if(mFloatView != null){
			mFloatView.setVisibility(View.INVISIBLE);
		}
	}

	public void onResume() {
		if (mFloatView != null) {
			if (mFloatView.getContext() != null) {
				mFloatView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stops the countdown so the button cannot shrink mid-drag.
				cancelTimer();
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				
				// A shrunk button only un-shrinks; returning true consumes the press.
				if (mIsFloatSmall) {
					mIsFloatSmall = false;
					toNormalIcon();
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// New position is the resting position plus the raw finger delta. For example,
				// with mScreenX 0, a touch-down at x=50 and a move to x=250 give dx=200.
				dx = (int) event.getRawX() - lastX + mScreenX;
				if (isPopInRight) dx = dx - getContentView().getWidth();
				dy = (int) event.getRawY() - lastY + mScreenY;
				update(dx, dy, -1, -1);
				break;
			case MotionEvent.ACTION_UP:
				// The last drag y becomes the resting y, and the shrink countdown restarts.
				mScreenY = dy;
				startTimer();
				// 移动距离很小时视为点击
				if (Math.abs((int) event.getRawX() - lastX) < 10 && Math.abs((int) event.getRawY() - lastY) < 10) {
					// Returning false leaves the event to the view so its click listener can fire,
					// while a real drag docks and returns true.
					return false;
				}
				floatViewToGo();
				return true;
			default:
				break;
		}
		return false;
	}

	/**
	 * Works only on API 21+; a missing or inaccessible field is printed and otherwise ignored.
	 */
	public void setLayoutInScreenEnable(boolean enable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
				mLayoutInScreen.setAccessible(enable);
				mLayoutInScreen.set(this, enable);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

		}
	}

	//显示浮标
	public void showFloatView() {
		if(mFloatView != null){
			mFloatView.setVisibility(View.VISIBLE);
		}
	}

	//显示浮标事件
	public void showPop() {
		Log.i("showPop");
		// The isShowing check keeps repeated calls from showing the popup twice.
		if (mParentView != null && !isShowing()) {
			String state = CommonUtils.getStringFromMateData(mContext,"BUER_FLOATVIEWSTATE");
			// Matching is by substring. For example, "bottom|right" gives y = screen height, x =
			// screen width and isPopInRight true, and no "top"/"bottom" means mid-height.
			if(state.contains("top")){
				mScreenY = 0;
				dy = 0;
			}else if(state.contains("bottom")){
				mScreenY = RUtils.getScreenHeight(mContext);
				dy = mScreenY;
			}else{
				mScreenY = RUtils.getScreenHeight(mContext) / 2;
				dy = mScreenY;
			}

			if (state.contains("right")) {
				mScreenX = RUtils.getRealScreenWidth(mContext);
				isPopInRight = true;
			} else {
				mScreenX = 0;
			}
			showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, mScreenX, mScreenY);
			// The popup is still shown, with only the button GONE, so showFloatView can reveal it
			// later.
			if(!BaseInfo.isShowFloatView){
				mFloatView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Calling this again replaces the activity and inflates a fresh button.
	 */
	public void startFloatView(Activity activity) {
		mContext = activity;
		initView();
		startTimer();
	}
}
