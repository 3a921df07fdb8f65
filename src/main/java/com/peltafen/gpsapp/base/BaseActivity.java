/*
 * Base activity shared by the app's screens. On creation it fixes orientation, keyboard mode and
 * language. It shows fragments and page views in the container given by getPanelId and tracks one
 * plain dialog and one dialog fragment at a time. The back key goes to whichever fragment or page
 * last registered itself, falling back to a press-twice-to-exit rule. It also offers helpers for
 * network checks, list filtering, dialing, restarting the app and finding annotated factory
 * methods by reflection.
 */
package com.peltafen.gpsapp.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.dialog.AbstractDialog;
import com.peltafen.gpsapp.base.dialog.AbstractDialogFragment;
import com.peltafen.gpsapp.base.map.UpdateGoogleSevices;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.constant.Constants;
import com.peltafen.gpsapp.utils.CharactersMark;
import com.peltafen.gpsapp.utils.LogFile;
import com.peltafen.gpsapp.utils.ScreenUtils;
import com.peltafen.gpsapp.utils.SupportVersion;
import com.peltafen.gpsapp.utils.annotation.MethodMask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Đối tượng xử lý back page
	 */
	protected OnBackPressedListener mBackPressedListener;

	protected AbstractDialog mAbstractDialog;

	protected AbstractDialogFragment dialogFragment;
	/**
	 * Lưu giữ trạng thái page đang hiện
	 */
	protected AbstractFragment activeFragment;
	private boolean isExitApp = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		ScreenUtils.initAll(this);

		// When SupportVersion.nougat() holds, the thread policy permits every operation, so
		// StrictMode flags nothing on this thread.
		if (SupportVersion.nougat()) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		SharedCache.loadSharedData(this);

		setDefaultLanguage();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setDefaultLanguage();
	}

	/**
	 * The locale comes from the saved language setting. It is reapplied after each configuration
	 * change so the chosen language stays in effect.
	 */
	public void setDefaultLanguage() {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		android.content.res.Configuration conf = resources.getConfiguration();
		conf.locale = new Locale(Setting.LANGUAGE_ENUM.getCurrentLocale());
		resources.updateConfiguration(conf, dm);
	}

	/**
	 * Searches only the methods declared on clazz itself, not inherited ones, and returns the
	 * first whose MethodMask value equals propertyName exactly. getDeclaredMethods has no fixed
	 * order, so if two methods share a mask either one may be returned. Returns null when nothing
	 * matches.
	 */
	public static Method getMethodInvoke(String propertyName, Class<?> clazz) {
		Method[] methods = clazz.getDeclaredMethods();
		for (Method method : methods) {
			String maskValue = "";
			MethodMask mMask = method.getAnnotation(MethodMask.class);
			if (mMask != null) {
				maskValue = mMask.value();
				if (maskValue.equals(propertyName)) {
					LogFile.e("Class: " + clazz.getSimpleName() + ", Method Name: " + method.getName());
					return method;
				}

			}
		}
		return null;
	}

	/**
	 * Gọi đến hỗ trợ
	 *
	 * @param mCall
	 */
	public void callSupport(String mCall) {
		String uri = "tel:" + mCall;
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(uri));
		startActivity(intent);
	}

	/**
	 * Ẩn nút bàn phím
	 */
	public void hiddenKeyboardForView() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Kiểm tra trạng thái mạng có được mở không
	 *
	 * @return
	 */
	public boolean isShowConnectedNetwork() {
		// Kiểm tra network có kết nối được không
		if (!isEnableNetwork()) {
			ToastUtils.showToast(this, R.string.confirm_not_network);
			return false;
		}
		return true;
	}
	/**
	 * Kiểm tra trạng thái mạng có được mở hay đang vào mạng không
	 *
	 * @return
	 */
	public boolean isEnableNetwork() {
		// A network that is still connecting counts as available.
		final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final android.net.NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Set đối tượng xử lý back
	 *
	 * @param backPressedListener
	 */
	public void setOnBackPressedListener(OnBackPressedListener backPressedListener) {
		mBackPressedListener = backPressedListener;
	}

	/**
	 * The key and each item's filterChars both pass through convertUnsigned, then a case-sensitive
	 * contains check runs and the original order is kept. For example, key "ha" keeps an item
	 * whose converted filterChars is "hanoi". When the converted key is empty, the same list
	 * object comes back unfiltered; otherwise a new list is returned. Every item must extend
	 * AbstractSearchedChars or the cast throws.
	 */
	public <T> ArrayList<T> filter(ArrayList<T> list, String filterKey) {
		ArrayList<T> filterList = new ArrayList<T>();

		// Xử lý text lọc
		filterKey = CharactersMark.convertUnsigned(filterKey);

		// Kiểm tra chuỗi lọc không được để trống
		if (!filterKey.isEmpty()) {

			for (int i = 0; i < list.size(); i++) {
				final T item = list.get(i);

				// Xử lý text bị lọc
				String filterChars = ((AbstractSearchedChars) item).filterChars;
				filterChars = CharactersMark.convertUnsigned(filterChars);

				// Text lọc phải chứa chuỗi cần tìm kiếm
				if (filterChars.contains(filterKey))  {
					filterList.add(item);
				}
			}

			list = filterList;
		}
		return list;
	}



	/**
	 * Replaces whatever is in the getPanelId container and tags the fragment with its class name.
	 * commitAllowingStateLoss lets this run after state has been saved, but the change can then be
	 * lost on restore. activeFragment is set at once even though the commit runs asynchronously.
	 */
	public void showFragment(AbstractFragment fragment) {
		if(fragment == null) {
			return;
		}

		FragmentManager  fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.replace(getPanelId(), fragment, fragment.getClass().getName());

		fragmentTransaction.commitAllowingStateLoss();

		activeFragment = fragment;
	}

	/**
	 * Looks for a static method marked with MethodMask "newInstance", matched ignoring case, and
	 * calls it with no arguments or with param spread as its arguments. A failed call is only
	 * logged, and a result that is not an AbstractFragment is not shown.
	 */
	public void showFragment(Class<? extends AbstractFragment> clazz, Object...param) {
		if(clazz == null) {
			LogFile.e("newInstance: class truyền vào bị null");
			return;
		}

		Method[] method = clazz.getDeclaredMethods();
		Object object = null;
		try {
			for (Method me : method) {
				MethodMask annotation = me.getAnnotation(MethodMask.class);
				if (annotation != null) {
					if (annotation.value().equalsIgnoreCase("newInstance")) {
						if (param == null || param.length == 0) {
							object = me.invoke(null);
						} else {
							object = me.invoke(null, param);
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			LogFile.e("newInstance Lỗi khi gọi hàm lấy đối số");
		}


		if(object != null && object instanceof AbstractFragment) {
			LogFile.e("newInstance có trong class: "+ clazz);
			showFragment((AbstractFragment) object);
		} else {
			LogFile.e("newInstance không có trong class: "+ clazz);
		}

	}

	/**
	 * Hiển thị page lên main content
	 *
	 * @param frameContent
	 */
	public void addFrameContent(View frameContent) {
		// getPanelId returns 0 here, so subclasses override it to name their container. When the
		// lookup returns null, nothing is added.
		FrameLayout panelContent = findViewById(getPanelId());

		if(panelContent == null) {
			return;
		}

		// Xóa hết các frame cũ đi
		panelContent.removeAllViews();

		// Tạo frame vào main layout
		panelContent.addView(frameContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();

	}


	@Override
	protected void onStop() {
		super.onStop();

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The listener is the last fragment or page that registered itself, in onActivityCreated
		// or setBack, and it replaces the default behaviour entirely.
		if(null != mBackPressedListener) {
			mBackPressedListener.onBackPressed();
		}else {
			doBackPressed();
		}
	}


	/**
	 * The first press shows a hint and arms isExitApp, which a delayed runnable clears after
	 * Constants.DELAY_EXIT_APP. Only a second press inside that window reaches the system back
	 * action.
	 */
	public void doBackPressed() {
		if (!isExitApp) {
			ToastUtils.showToast(this, R.string.exit_app_alert);
			isExitApp = true;
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isExitApp = false;
				}
			}, Constants.DELAY_EXIT_APP);
		} else {
			super.onBackPressed();
		}
	}



	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public AbstractFragment getActiveFragment() {
		return activeFragment;
	}

	/**
	 * The pixel size is truncated, not rounded: 12.7 becomes 12.
	 */
	public int getDimension(int dimenRes) {
		return (int) getResources().getDimension(dimenRes);
	}

	public AbstractDialogFragment getDialogFragment() {
		return dialogFragment;
	}

	/**
	 * Any dialog fragment already open is dismissed first, so the field tracks at most one.
	 */
	public void showDialogFragment(AbstractDialogFragment abstractDialog) {
		if(abstractDialog == null) {
			return;
		}
		hideDialogFragment();
		dialogFragment = abstractDialog;
		dialogFragment.show(getSupportFragmentManager());
	}

	public void hideDialogFragment() {
		if(dialogFragment != null) {
			dialogFragment.dismiss();
		}
		dialogFragment = null;
	}

	public int getPanelId() {
		return 0;
	}

	public void restartActivity() {
		// With CLEAR_TASK and NEW_TASK, the launch intent starts the app in a fresh task.
		// overridePendingTransition(0, 0) after finish suppresses the transition animation.
		Intent mStartActivity = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		finish();

		overridePendingTransition(0, 0);
		startActivity(mStartActivity);

	}

	/**
	 * Gọi hội thoại nội dung
	 *
	 * @param abstractDialog
	 */
	public void showDialog(AbstractDialog abstractDialog) {
		showDialog(abstractDialog, null);
	}

	/**
	 * Gọi hội thoại nội dung
	 *
	 * @param abstractDialog
	 */
	public void showDialog(AbstractDialog abstractDialog, AbstractDialog.OnDialogLoadedListener l) {
		// Once the activity is finishing, both showDialog and dismissDialog return without doing
		// anything.
		if(isFinishing()) {
			LogFile.e("showDialog: Activity is Finishing..................");
			return;
		}
		try {
			// A still-showing dialog with the same id is left as is; any other open dialog is
			// dismissed before the new one is shown.
			if(abstractDialog != null && mAbstractDialog != null && mAbstractDialog.isShowing()) {
				if(mAbstractDialog.getId() == abstractDialog.getId()) {
					return;
				}
			}

			dismissDialog();
			mAbstractDialog = abstractDialog;

			mAbstractDialog.show(l);

		} catch (Exception e) {
			LogFile.e("showDialog Lỗi chưa tạo xong activity", e);
		}
	}

	/**
	 * Đóng hội thoại nội dung
	 */
	public void dismissDialog() {
		if(isFinishing()) {
			LogFile.e("dismissDialog: Activity is Finishing..................");
			return;
		}
		try {
			if(mAbstractDialog != null) {
				mAbstractDialog.dismiss();
				mAbstractDialog = null;
			}

		} catch (Exception e) {
			LogFile.e("dismissDialog Lỗi chưa tạo xong activity", e);
		}
	}


	/**
	 * Shows the update prompt and returns false when the Google services check fails.
	 */
	public boolean isUpdateGoogleSevices() {
		UpdateGoogleSevices mGoogleSevices = new UpdateGoogleSevices(this);
		if (!mGoogleSevices.isCheckGoogleService()) {
			mGoogleSevices.show();
			return false;
		}
		return true;
	}



	/**
	 * Đóng hội thoại nội dung
	 */
	public void dismissDialogFragment() {
		if(isFinishing()) {
			LogFile.e("dismissDialog: Activity is Finishing..................");
			return;
		}
		try {
			if(dialogFragment != null) {
				dialogFragment.dismiss();
				dialogFragment = null;
			}

		} catch (Exception e) {
			LogFile.e("dismissDialog Lỗi chưa tạo xong activity", e);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

}
