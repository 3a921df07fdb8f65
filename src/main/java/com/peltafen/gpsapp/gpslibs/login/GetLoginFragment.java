/*
 * Login screen that fills its fields from the activity's stored user and can log in by itself when
 * both the remember and logged-in flags are saved. The chain is doLogin, then getTokenKeyFireBase,
 * then onComplete or onFirebaseFailure, then GetLoginHandlerV4.login, then updateResult, then
 * updateUser. Along the way mUser is written field by field and saved through getLoginDAO. The
 * wait dialog shown in doLogin is closed only by onFirebaseFailure or updateResult. updateResult
 * picks the next screen or message from the response flags and status code.
 */
package com.peltafen.gpsapp.gpslibs.login;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.AbstractFragment;
import com.peltafen.gpsapp.base.ControllerId;
import com.peltafen.gpsapp.base.Session;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.dialog.DialogWaitRequest;
import com.peltafen.gpsapp.base.dialog.SimpleDialog;
import com.peltafen.gpsapp.constant.SystemKey;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.AlertUpdateDialogFragment;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.gpslibs.user.RegistryFragment;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.user.GetLoginHandler;
import com.peltafen.gpsapp.protocol.http.user.GetLoginHandlerV4;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.sql.dao.GetLoginDAO;
import com.peltafen.gpsapp.utils.LogFile;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.widget.ExtendedEditText;
import com.peltafen.gpsapp.widget.ImageTextViewLayout;
import com.peltafen.gpsapp.widget.image.RecyclingImageView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class GetLoginFragment extends AbstractFragment
		implements View.OnClickListener, TextView.OnEditorActionListener, OnReponseListener , OnCompleteListener<InstanceIdResult> {
	private ExtendedEditText userName;
	private ExtendedEditText passWord;
	private ImageTextViewLayout rememberBtn;
	/**
	 * The GetLogin object returned by the activity's getLoginUser in onInit. onComplete and
	 * updateUser write its fields, and getLoginDAO saves it.
	 */
	private GetLogin mUser;
	private GetLoginDAO getLoginDAO;
	private MainActivity main;
	private static final String LINK_BKG_LOGIN = "file:///android_asset/bkg/login_bkg.png";

	public static GetLoginFragment newInstance() {
		GetLoginFragment fragment = new GetLoginFragment();
		fragment.setArguments(buildParentArguments(ControllerId.LOGIN_FRAGMENT, R.string.app_name,
				R.layout.login_fragment));
		return fragment;
	}

	@Override
	public void onInit(View rootView) {
		super.onInit(rootView);
		// setContent and every handler below use main, mUser and getLoginDAO, which are all set
		// here.
		main = (MainActivity) getActivity();
		main.lockMenuLeft();
		main.hideToolbar();
		mUser = main.getLoginUser();
		getLoginDAO = new GetLoginDAO(main);
	}

	@Override
	public void setContent(View rootView) {
		((RecyclingImageView) rootView.findViewById(R.id.login_bkg)).setImageReview(LINK_BKG_LOGIN);
		((Button) rootView.findViewById(R.id.login_btn)).setOnClickListener(this);
		TextView txtHotline = ((TextView) rootView.findViewById(R.id.login_hotline_support));
	    final int startColor = ContextCompat.getColor(main, R.color.login_hotline_a);
	    final int endColor = ContextCompat.getColor(main, R.color.login_hotline_b);
	    final Spannable spannable = new SpannableString(main.getResources().getString(R.string.login_hotline_txt));
		// The first color covers index 0 up to length-10, and the second covers length-10 up to
		// length-1, so the last character gets neither span. For example, a 30-character string is
		// split at 20 and 29. The string must be at least 10 characters long, or setSpan gets a
		// negative index.
		spannable.setSpan(new ForegroundColorSpan(startColor), 0, spannable.length()-10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(endColor), spannable.length()-10, spannable.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtHotline.setText(spannable);
		txtHotline.setOnClickListener(this);
		userName = (ExtendedEditText) rootView.findViewById(R.id.login_user_name);
		// mUser.userName must not be null here, because isEmpty is called on it directly.
		if (!mUser.userName.isEmpty()) {
			userName.setText(mUser.userName);
		}
		
		passWord = (ExtendedEditText) rootView.findViewById(R.id.login_password);
		// The stored password is restored only when the remember flag is saved.
		if (mUser.isRemember) {
			if (!mUser.password.isEmpty()) {
				passWord.setText(mUser.password);
			}
		}

		rememberBtn = (ImageTextViewLayout) rootView.findViewById(R.id.login_remember_btn);
		rememberBtn.setOnClickListener(this);
		if (!mUser.isRemember) {
			rememberBtn.setIcon(R.drawable.ic_un_check_box, ContextCompat.getColor(main, R.color.gray_main));
		} else {
			rememberBtn.setIcon(R.drawable.ic_check_box, ContextCompat.getColor(main, R.color.main_bg));
		}

		// Automatic login runs only when remember and isLogin are both stored as true. In that
		// case the fields are refilled and doLogin starts at once while the screen is being built.
		if (mUser.isRemember && mUser.isLogin) {
			userName.setText(mUser.userName);
			passWord.setText(mUser.password);
			doLogin();
		}
		main.setOnBackPressedListener(null);
	}
	@SuppressLint("HardwareIds")
	private void doLogin() {
		if (!main.isShowConnectedNetwork()) {
			return;
		} else {
			if (!userName.getText().toString().isEmpty() && !passWord.getText().toString().isEmpty()) {
				getTokenKeyFireBase();
				// The wait dialog stays open until onFirebaseFailure or updateResult closes it.
				DialogWaitRequest.show(main);
			} else {
				ToastUtils.showToast(main, getResources().getString(R.string.login_alert_empty));
			}
		}
	}

	/** hàm lấy token firebase **/
	public void getTokenKeyFireBase(){
		try {
			// onComplete runs on every completion of the task. On a failed task, both this failure
			// listener and the unsuccessful branch of onComplete call onFirebaseFailure.
			FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(this).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					onFirebaseFailure(e);
				}
			});
		} catch (UnsupportedOperationException e){
			// An exception thrown while the request is being made takes the same failure path as
			// an asynchronous failure.
			onFirebaseFailure(e);
		}
	}
	/** hàm xảy ra lỗi khi lấy token firebase **/
	public void onFirebaseFailure(Exception e){
		// e can be null when this is reached from onComplete.
		LogFile.e("onFirebaseFailure ==",e);
		DialogWaitRequest.dismiss(main);
		ToastUtils.showToast(main, R.string.login_alert_false);
	}
	/** hàm bắt khi lấy token firebase thành công **/
	@Override
	public void onComplete(@NonNull Task<InstanceIdResult> task) {
		// The login request goes out only when the task succeeded and returned a non-null result.
		// Any other case ends in onFirebaseFailure(null).
		if (task.isSuccessful()) {
			if (task.getResult() != null){
				String token = task.getResult().getToken();
				Session.get().setTokenKeyFireBase(token);
				LogFile.e("setTokenKeyFireBase ======");
				// Credentials are read from the fields at completion time and trimmed, so the
				// values sent are not the ones checked in doLogin.
				mUser.userName = userName.getText().toString().trim();
				mUser.password = passWord.getText().toString().trim();
				// systemKey holds the ordinal of SystemKey.GPS, cast to a byte.
				mUser.systemKey =(byte)  SystemKey.GPS.ordinal();
				mUser.deviceKey =Settings.Secure.getString(this.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				// versionCode stays 0 if the package lookup fails, and the request is still sent.
				int versionCode = 0;
				try {
					PackageInfo packageInfo = main.getPackageManager().getPackageInfo(main.getPackageName(), 0);
					versionCode = packageInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// When remember is on, the record is saved before the request with isLogin set to
				// true. That is what makes the next setContent log in automatically.
				if (mUser.isRemember) {
					mUser.isRemember = true;
					mUser.isLogin = true;
					getLoginDAO.updateAccount(mUser);
				}
				// The response is delivered to this fragment's updateResult.
				new GetLoginHandlerV4(this).login(versionCode,mUser);
			} else {
				onFirebaseFailure(null);
			}
		} else {
			onFirebaseFailure(null);
		}
	}
	/**
	 * Copies the server's company, user, permission and vehicle data into mUser and marks it
	 * logged in. It saves the record even when the remember flag is off.
	 */
	private void updateUser(GetLoginHandler.GetLoginReponseModel rst) {
		mUser.companyID = rst.companyID;
		mUser.companyType = rst.companyType;
		mUser.fullName = rst.fullName;
		mUser.permissionsList = rst.permissions;
		mUser.userId = rst.userId;
		mUser.userType = rst.userType;
		mUser.xnCode = rst.xnCode;
		mUser.vehiclesMaps = rst.vehicles;
		mUser.companyConfig = rst.companyConfigs;
		mUser.vehicleLockMaps = rst.lockedVehicles;
		mUser.isLogin = true;
		getLoginDAO.updateAccount(mUser);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Go action starts a login. Returning false lets the default editor handling
		// continue.
		if (actionId == EditorInfo.IME_ACTION_GO) {
			doLogin();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Toggles only the in-memory remember flag and its icon. The flag is saved later, in
		// onComplete or updateUser.
		if (id == R.id.login_remember_btn) {
			if (!mUser.isRemember) {
				rememberBtn.setIcon(R.drawable.ic_check_box, ContextCompat.getColor(main, R.color.main_bg));
				mUser.isRemember = true;
			} else {
				rememberBtn.setIcon(R.drawable.ic_un_check_box, ContextCompat.getColor(main, R.color.gray_main));
				mUser.isRemember = false;
			}
		} else if (id == R.id.login_btn) {
			doLogin();
		} else if (id == R.id.login_hotline_support) {
			main.callSupport(main.getResources().getString(R.string.login_hotline_number).trim());
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public <T> void updateResult(int requestId, T result) {
		// The wait dialog is closed before any branch, including the null-result branch.
		DialogWaitRequest.dismiss(main);
		if (result == null) {
			ToastUtils.showToast(main, R.string.login_alert_false);
			return;
		} else {
			GetLoginHandler.GetLoginReponseModel reponse = (GetLoginHandler.GetLoginReponseModel) result;
			// The phone-validation flag is checked before the status, so when it is set the status
			// code is ignored.
			if (reponse.isValidatePhone) {
				main.showFragment(RegistryFragment.newInstance());
			} else {
				if (reponse.status == 1) {
					// A status of 1 with no vehicles is reported as a failed login, and mUser is
					// not updated.
					if (reponse.vehicles.size() <= 0) {
						ToastUtils.showToast(main, R.string.login_alert_false);
						return;
					}
					// The user is saved before the profile refresh, the switch to tracking and the
					// login message, so these steps see the new data.
					updateUser(reponse);
					main.updateProfile();
					main.showFragment(TrackingFragment.newInstance());
					main.sentLoginMessage();
				} else if (reponse.status == 2) {
					ToastUtils.showToast(main, R.string.login_alert_fail);
				} else if (reponse.status == 3) {
					// For status 3, the dialog's button opens the store page and then closes the
					// dialog.
					final SimpleDialog dialog = new SimpleDialog(main, R.string.login_alert_update);
					dialog.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.showAppCHPlay(main, main.getResources().getString(R.string.app_url_store));
							dialog.dismiss();
						}
					});
					dialog.show();
				} else if (reponse.status == 4) {
					ToastUtils.showToast(main, R.string.login_alert_look);
				}else if (reponse.status == 5) {
					// Status 5 shows the update dialog fragment, while status 3 uses the
					// store-link dialog above. Any other status falls through to the generic
					// failure toast.
					main.showDialogFragment(AlertUpdateDialogFragment.newInstance());
				}
				 else {
					ToastUtils.showToast(main, R.string.login_alert_false);
				}
			}
		}
	}
}
