/*
 * Base support fragment that hands navigation, progress display and web pages to its host when the
 * host is a BaseActivity, and otherwise drops those calls. onAttach records the host in mActivity,
 * which getContext and the login checks use once getActivity has gone null. Every startActivity
 * overload funnels into baseStartActivityForResult, so launches go through the host's router.
 * Lifecycle hooks report resume and pause to StatService, hide progress on pause and clear
 * references by reflection on destroy and detach.
 */
package com.ixlelor.bluecollarloan.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.navigation.ActivityNavigator;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.tools.NetWorkInfo;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Fragment的基类
 */
public class BaseFragment extends Fragment {

	protected Activity mActivity;
	protected boolean mIsNeedUpdateView = false;

	public void setIsNeedUpdateView(boolean update) {
		mIsNeedUpdateView = update;
	}

	/**
	 * Returns true when a network is available; otherwise shows the local network error toast and
	 * returns false, so callers can return early.
	 */
	protected boolean isNetWorks() {
		if (NetWorkInfo.isNetworkAvailable(getActivity())) {
			return true;
		} else {
			toastShort(getString(R.string.error_network_local));
			return false;
		}
	}

	protected void toastShort(String msg) {
		DialogUtils.showToast(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * dismiss progress
	 */
	protected void hideProgress() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).hideProgress();
		}
	}

	/**
	 * show progress
	 */
	protected void showProgress() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showProgress();
		}
	}

	/**
	 * show progress
	 */
	protected void showProgress(boolean showWindow, boolean progress) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showProgress(showWindow, progress);
		}
	}

	protected void startActivity(Class<? extends Activity> activityClass) {
		Intent intent = new Intent(getActivity(), activityClass);
		startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent) {
		// Request code -1 asks for no result, but the launch still goes through the router below.
		startActivityForResult(intent, -1);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		baseStartActivityForResult(intent, null, requestCode);
	}

	public void baseStartActivityForResult(Intent intent, HashMap<String, String> param, int requestCode) {
		FragmentActivity mContext = getActivity();
		if (mContext != null && mContext instanceof BaseActivity) {
			BaseActivity base = (BaseActivity) mContext;
			base.startActivityByRouter(intent, param, requestCode);
		}
	}

	public void startWebView(String url) {
		startWebView(url, 47);
	}

	public void startWebView(String url, int requestCode) {
		FragmentActivity mContext = getActivity();
		if (mContext != null && mContext instanceof BaseActivity) {
			BaseActivity base = (BaseActivity) mContext;
			base.startWebView(url, requestCode);
		}
	}

	public void startWebViewAfterRouter(String url) {
		startWebViewAfterRouter(url, 47);
	}

	public void startWebViewAfterRouter(String url, int requestCode) {
		FragmentActivity mContext = getActivity();
		if (mContext != null && mContext instanceof BaseActivity) {
			BaseActivity base = (BaseActivity) mContext;
			base.startWebViewWithoutRouter(url, requestCode, null);
		}
	}

	public void showRotateProgress(ImageView mProgress) {
		// Spins the image a full turn about its own center every 800 ms at constant speed,
		// repeating until dismissRotateProgress clears it.
		RotateAnimation mRA = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRA.setDuration(800);
		mRA.setInterpolator(new LinearInterpolator());
		mRA.setRepeatCount(Animation.INFINITE);
		mRA.setRepeatMode(Animation.RESTART);

		mProgress.setVisibility(View.VISIBLE);
		mProgress.setAnimation(mRA);
	}

	public void dismissRotateProgress(ImageView mProgress) {
		mProgress.setVisibility(View.GONE);
		mProgress.clearAnimation();
	}

	public void startLogin() {
		startLogin(null);
	}

	public void startLogin(String from) {
		// Opens login with request code 87 only while the host is attached and not finishing.
		if (isHostActive()) {
			ActivityNavigator.openLogin(mActivity, from, 87);
		}
	}

	/**
	 * 这里会有个潜在的问题, 如果页面 onDetach 之后还在使用这个方法会出错(很难用到)
	 */
	@Override
	public Activity getContext() {
		Activity activity = super.getActivity();
		if (activity == null) {
			// After detach getActivity returns null, so the activity recorded in onAttach is
			// returned instead; this may itself be null once onDestroy has run.
			activity = mActivity;
		}
		return activity;
	}

	protected boolean isLogin() {
		return UserSession.getInstance().isLoggedIn();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean isHostActive() {
		// All three must hold: added to a host, host recorded by onAttach, and host not finishing.
		return isAdded() && mActivity != null && !mActivity.isFinishing();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计当前Fragment的信息
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Hides any host progress indicator so it is not left showing while this fragment is
		// paused.
		hideProgress();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Only fields declared in BaseFragment itself are visited, not those of subclasses;
			// non-static fields that ObjectUtil does not report as primitive are set to null, and
			// a failure on one field is printed without stopping the rest.
			Field[] fields = BaseFragment.class.getDeclaredFields();
			for (final Field field : fields) {
				field.setAccessible(true);
				if (!(ObjectUtil.isPrimitiveField(field)
						|| (field.getModifiers() & Modifier.STATIC) == Modifier.STATIC)) {
					try {
						field.set(this, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getStringByResId(int resId) {
		if (getActivity() != null) {
			return getString(resId);
		}
		return BaseApp.getInstance().getString(resId);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child manager field by reflection; if the
			// field is missing or inaccessible the exception is only printed.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private long mLastClickTime = 0;

	/**
	 * Every call stores its own time, so a rejected tap also restarts the window: after a tap at
	 * time t, taps at t+300 and t+700 both return false, the second gap being measured from t+300.
	 */
	public boolean isClickTimeOk() {
		long currentTimeMillis = System.currentTimeMillis();
		long gapTime = currentTimeMillis - mLastClickTime;
		mLastClickTime = currentTimeMillis;
		if (gapTime >= 500) {
			return true;
		}
		return false;
	}
}
