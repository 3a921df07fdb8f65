/*
 * Drives the screen where a registering user types the four-digit code sent to their phone.
 * setContent fills the labels from main.getLoginUser(), wires the buttons and restores the resend
 * countdown from the send time kept in SharedCache. Verifying, by button or by the keyboard's Done
 * action, checks the code, opens a wait dialog and sends phone, code and a fresh password through
 * VerifyCodeHandler; ResponseVerifyCode maps the reply's first byte through VerifyCode. Resending
 * is allowed only while timerHasStarted is false: it starts a new countdown, stamps SharedCache
 * and repeats the registration request, and ResendCode turns that reply into a dialog or a toast.
 */
package com.peltafen.gpsapp.gpslibs.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.AbstractFragment;
import com.peltafen.gpsapp.base.ControllerId;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.dialog.DialogWaitRequest;
import com.peltafen.gpsapp.base.dialog.SimpleDialog;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.login.GetLoginFragment;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.ServiceConnection;
import com.peltafen.gpsapp.protocol.http.user.RegistryUserHandler;
import com.peltafen.gpsapp.protocol.http.user.VerifyCodeHandler;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.utils.annotation.MethodMask;
import com.peltafen.gpsapp.widget.ExtendedDoubleTextView;
import com.peltafen.gpsapp.widget.ExtendedTextView;
import com.peltafen.gpsapp.widget.ImageEditTextLayout;
import com.peltafen.gpsapp.widget.button.ButtonTextLayout;
import com.peltafen.gpsapp.widget.image.RecyclingImageView;

import java.util.regex.Pattern;

public class VerifyFragment extends AbstractFragment implements View.OnClickListener, TextView.OnEditorActionListener {
	private static final String LINK_BKG_LOGIN = "file:///android_asset/bkg/login_bkg.png";
	protected MainActivity main;
	/**
	 * Replaced on every verify tap by a new value from ServiceConnection.createKeys, which is sent
	 * along with the phone and the code.
	 */
	private String password;
	private ImageEditTextLayout verifyEdt;
	/**
	 * Null until a countdown is started, so each cancel call checks it first.
	 */
	private ResendCountDownTimer countDownTimer;
	/**
	 * True while a countdown runs, and the resend button ignores taps then; only onFinish and
	 * setContent's expired branch set it back to false.
	 */
	private boolean timerHasStarted = false;
	/**
	 * Title prefix used by onTick; setContent loads it before it can start a timer.
	 */
	private String countDownMessage;
	private ButtonTextLayout verifyTryBtn, userVerifyBtn;

	@MethodMask("newInstance")
	public static VerifyFragment newInstance() {
		VerifyFragment fragment = new VerifyFragment();
		Bundle args = buildParentArguments(ControllerId.USER_VERIFY,
				R.string.user_verify_title, R.layout.user_verity_fragment, -1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void setContent(View view) {
		// Assumes the host activity is MainActivity. getLoginUser() must already hold the registering
		// user's phone, name and email.
		main = (MainActivity) getActivity();
		ExtendedDoubleTextView companyName = (ExtendedDoubleTextView) view
				.findViewById(R.id.company_name_label);
		companyName.setLeftText("Thông tin công ty:");
		// An xnCode of -1 hides the company row rather than printing -1.
		if (main.getLoginUser().xnCode != -1) {
			companyName.setRightText(" " + main.getLoginUser().xnCode);
		} else {
			companyName.setVisibility(View.GONE);
		}
		ExtendedDoubleTextView accountName = (ExtendedDoubleTextView) view
				.findViewById(R.id.account_name_label);
		accountName.setLeftText("Thông tin tài khoản:");
		accountName.setRightText(" " + main.getLoginUser().userName);
		ExtendedDoubleTextView phoneName = (ExtendedDoubleTextView) view
				.findViewById(R.id.phone_name_label);
		phoneName.setLeftText("Số điện thoại di động:");
		phoneName.setRightText(" " + main.getLoginUser().phone);

		RecyclingImageView companyBG = (RecyclingImageView) view
				.findViewById(R.id.verify_image_bkg);
		companyBG.setImageReview(LINK_BKG_LOGIN);
		countDownMessage = getString(R.string.user_verify_try_btn_time);
		userVerifyBtn = (ButtonTextLayout) view
				.findViewById(R.id.user_verify_btn);
		userVerifyBtn.setOnClickListener(this);
		ExtendedTextView create_active_phone = (ExtendedTextView) view
				.findViewById(R.id.create_active_phone);
		create_active_phone.setBold();
		create_active_phone.setText(main.getLoginUser().phone);
		verifyEdt = (ImageEditTextLayout) view
				.findViewById(R.id.user_verify_input_code);
		// Four characters, the same length isValidateCode demands.
		verifyEdt.setMaxLength(4);
		verifyEdt.setOnEditorActionListener(this);
		verifyTryBtn = (ButtonTextLayout) view
				.findViewById(R.id.user_verify_try_btn);
		verifyTryBtn.setOnClickListener(this);
		ButtonTextLayout verifyCancelBtn = (ButtonTextLayout) view
				.findViewById(R.id.user_verify_cancel_btn);
		verifyCancelBtn.setOnClickListener(this);

		// Resume the resend countdown if the last SMS was sent less than 5 minutes ago
		long timeSms = System.currentTimeMillis()
				- SharedCache.getSmsWaitTime();
		// Example: a send stamped 60000 ms ago gives timeSms 60000, so the timer runs the
		// remaining 240000 ms with the button grayed; at 300000 ms or more the button is shown
		// ready in orange with its normal title.
		if (timeSms < 300000L) {
			countDownTimer = new ResendCountDownTimer(300000L
					- timeSms, 1000);
			timerHasStarted = true;
			countDownTimer.start();
			verifyTryBtn.setBackgroundResource(R.drawable.login_btn_gray_bkg);
			verifyTryBtn.setTextColor(ContextCompat.getColor(main,
					R.color.gray_main));
		} else {
			verifyTryBtn.setBackgroundResource(R.drawable.login_btn_orange_bkg);
			verifyTryBtn.setTextColor(ContextCompat.getColor(main,
					R.color.white_full));
			verifyTryBtn.setTextTitle(getString(R.string.user_verify_try_btn));
			timerHasStarted = false;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.user_verify_btn) {
			// The code check runs before the network check, so a malformed code only shows a
			// toast.
			if (!isValidateCode()) {
				return;
			}
			// This return comes before the wait dialog opens, so no dialog is left waiting for a
			// reply that is never requested.
			if (!main.isShowConnectedNetwork()) {
				return;
			}
			DialogWaitRequest.show(main);
			password = ServiceConnection.createKeys(20, 30);
			new VerifyCodeHandler(new ResponseVerifyCode()).verify(
					main.getLoginUser().phone, verifyEdt.getText(), password);
		} else if (id == R.id.user_verify_cancel_btn) {
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			getActivity().finish();
		} else if (id == R.id.user_verify_try_btn) {
			if (!main.isShowConnectedNetwork()) {
				return;
			}
			// Taps during a running countdown do nothing, though the network check above still
			// runs.
			if (!timerHasStarted) {
				verifyTryBtn
						.setBackgroundResource(R.drawable.btn_stroke_gray_bkg);
				verifyTryBtn.setTextColor(ContextCompat.getColor(main,
						R.color.gray_main));

				// The countdown starts before the request is sent, so the 300000 ms wait applies
				// even when the request fails.
				countDownTimer = new ResendCountDownTimer(
						300000L, 1000);
				countDownTimer.start();
				timerHasStarted = true;
				// The wait time is stamped when the code is sent. setContent measures elapsed time
				// from this value.
				SharedCache.setSmsWaitTime(System.currentTimeMillis());
				// Resending repeats the registration request with the stored phone, email and
				// name; its reply goes to ResponseResendCode, with no wait dialog.
				new RegistryUserHandler(main, new ResponseResendCode())
						.registry(main.getLoginUser().phone,
								main.getLoginUser().email, main.getLoginUser().name,
								"");
			}
		}
	}

	/**
	 * matches() needs the whole text to be four digits: "0123" passes, while "123", "12345" and
	 * "12a4" show the pattern toast and return false.
	 */
	private boolean isValidateCode() {
		String code = verifyEdt.getText();
		if (!Pattern.compile("\\d{4}").matcher(code).matches()) {
			showAlert(R.string.accounts_pattern_verify_code);
			return false;
		}
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done on the keyboard takes the same path as a verify tap; returning false leaves the
		// action unconsumed.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			onClick(userVerifyBtn);
		}
		return false;
	}

	protected void showAlert(int resId) {
		ToastUtils.showToast(main, resId);
	}

	protected void verifyCodeSuccess() {
		main.hiddenKeyboardForView();
		main.showFragment(GetLoginFragment.newInstance());
	}

	@Override
	public void onBackPressed() {
		// Stops the countdown so its callbacks no longer touch the resend button once the screen
		// is left for RegistryFragment.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		backFragment(RegistryFragment.newInstance());
	}

	/**
	 * Expects result to be a byte array whose first byte is a VerifyCode value; a byte that
	 * matches none of them only closes the wait dialog.
	 */
	private class ResponseVerifyCode implements OnReponseListener {
		@Override
		public <T> void updateResult(int task, T result) {
			DialogWaitRequest.dismiss(main);
			if (result == null) {
				ToastUtils.showToast(main, R.string.not_connected_server);
				return;
			}
			ExtendedByteBuffer buffer = ExtendedByteBuffer.wrap((byte[]) result);
			byte verifyCode = buffer.getByte();
			if (verifyCode == VerifyCode.VERIFY_WRONG.code) {
				ToastUtils.showToast(main, R.string.user_create_input_error);
				// Focus returns to the code field so the user can retype without tapping it.
				verifyEdt.setFocusable(true);
				verifyEdt.setFocusableInTouchMode(true);
				verifyEdt.requestFocus();
			} else if (verifyCode == VerifyCode.VERIFY_REGISTRY_SUCCESS.code
					|| verifyCode == VerifyCode.VERIFY_REGISTRY_OLD.code) {
				// Both success codes stop the countdown and go on to the login screen.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				ToastUtils.showToast(main, R.string.user_register_finish);
				verifyCodeSuccess();
			} else if (verifyCode == VerifyCode.VERIFY_EXPIRED.code) {
				// An expired code only shows an alert; the user stays on this screen.
				UserCreateAlert alert = new UserCreateAlert(main, main
						.getResources().getString(
								R.string.user_register_message_full_time));
				alert.show();
			}
		}
	}

	private class ResponseResendCode implements OnReponseListener {

		@Override
		public <T> void updateResult(int task, T result) {
			if (result == null) {
				ToastUtils.showToast(main, R.string.not_connected_server);
				return;
			}
			RegistryUserHandler.RegistryUserResponse resend = (RegistryUserHandler.RegistryUserResponse) result;
			// An unlisted code maps to NONE_MESSAGE, whose doAction shows nothing.
			ResendCode resendCode = ResendCode.getResendCode(resend.code);
			resendCode.doAction(main, resend.message);
		}

	}

	/**
	 * Codes 1 to 7 each open a SimpleDialog with their own string; NONE_MESSAGE and
	 * SERVER_RESPONSE carry resId 0 because one shows nothing and the other toasts the server's
	 * message instead.
	 */
	private enum ResendCode {
		NONE_MESSAGE(-1, 0), VERIFY_CODE_SENT_TO_PHONENUMBER(1,
				R.string.user_register_message_one), VERIFY_CODE_SENT_BY_SMS(
				2, R.string.user_register_message_two), PHONENUMBER_IS_BLOCK(3,
				R.string.user_register_message_three), PHONENUMBER_IS_BLOCK_TRY_AGAIN(
				4, R.string.user_register_message_four), PHONENUMBER_WRONG(5,
				R.string.user_register_message_five), PHONENUMBER_REGISTRY_AFFTER_24H(
				6, R.string.user_register_message_six), PHONENUMBER_REGISTRY_AGAIN(
				7, R.string.user_register_message_sevent), SERVER_RESPONSE(8, 0) {
			@Override
			public void doAction(MainActivity main, String message) {
				ToastUtils.showToast(main, message);
			}
		};
		private int code;
		private int resId;

		private ResendCode(int code, int resId) {
			this.code = code;
			this.resId = resId;
		}

		public void doAction(MainActivity main, String message) {
			if (code != -1) {
				main.showDialog(new SimpleDialog(main, resId));
			}
		}

		/**
		 * Linear scan of values(): 3 gives PHONENUMBER_IS_BLOCK, while 0 or 9 give NONE_MESSAGE.
		 */
		public static ResendCode getResendCode(int code) {
			for (ResendCode resend : ResendCode.values()) {
				if (code == resend.code) {
					return resend;
				}
			}
			return NONE_MESSAGE;
		}
	}

	private enum VerifyCode {
		VERIFY_WRONG(0), VERIFY_REGISTRY_SUCCESS(1), VERIFY_REGISTRY_OLD(2), VERIFY_EXPIRED(
				3);
		private int code;

		private VerifyCode(int code) {
			this.code = code;
		}
	}

	/**
	 * Inner class, so its callbacks update this fragment's resend button and timerHasStarted; each
	 * tick shows countDownMessage plus the remaining time from Utils.milliSecondsToTimer.
	 */
	private class ResendCountDownTimer extends CountDownTimer {

		public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			verifyTryBtn.setTextTitle(main.getString(R.string.user_verify_try_btn));
			verifyTryBtn.setBackgroundResource(R.drawable.btn_blue_bkg);
			verifyTryBtn.setTextColor(ContextCompat.getColor(main,
					R.color.white_full));
			// Clearing the flag is what lets the next resend tap through.
			timerHasStarted = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			verifyTryBtn.setTextTitle(countDownMessage
					+ " "
					+ Utils.milliSecondsToTimer(millisUntilFinished));
		}

	}
}
