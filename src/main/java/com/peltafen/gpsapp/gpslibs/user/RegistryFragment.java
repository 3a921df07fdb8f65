/*
 * Phone registration form that shows the company and account of the logged-in user and collects
 * phone, name and email. doRegistry validates the phone and the optional email. It stops at a
 * conversion dialog for old-format numbers. It goes straight to verification when the same phone
 * was registered under five minutes ago, and otherwise sends a RegistryUserHandler request.
 * RegistryResponse maps the numeric code of the reply to a RegistryCode constant, whose doAction
 * shows a dialog or toast or moves on to VerifyFragment. The SMS wait time in SharedCache is
 * written by code 1 and read by doRegistry.
 */
package com.peltafen.gpsapp.gpslibs.user;

import static com.peltafen.gpsapp.constant.Constants.TIME_ZONE_DELTA;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.AbstractFragment;
import com.peltafen.gpsapp.base.ControllerId;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.dialog.SimpleDialog;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.login.GetLoginFragment;
import com.peltafen.gpsapp.model.ConvertPhone;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.user.RegistryUserHandler;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.widget.ExtendedDoubleTextView;
import com.peltafen.gpsapp.widget.ExtendedTextView;
import com.peltafen.gpsapp.widget.ImageEditTextLayout;
import com.peltafen.gpsapp.widget.button.ButtonTextLayout;

public class RegistryFragment extends AbstractFragment implements View.OnClickListener, TextView.OnEditorActionListener {
	private static final String LINK_BKG_LOGIN = "file:///android_asset/bkg/login_bkg.png";
	private ImageEditTextLayout nameEdt;
	private ImageEditTextLayout emailEdt;
	private ImageEditTextLayout phoneEdt;
	/**
	 * Set to this in onInit, and passed by RegistryResponse to RegistryCode.doAction so that the
	 * enum constants can read phoneEdt and call showVerifyFragment.
	 */
	private RegistryFragment fragment;
	private MainActivity main;

	public static RegistryFragment newInstance() {
		RegistryFragment fragment = new RegistryFragment();
		fragment.setArguments(buildParentArguments(ControllerId.LOGIN_FRAGMENT, R.string.user_register_title,
				R.layout.user_registry_fragment));
		return fragment;
	}

	@Override
	public void onInit(View rootView) {
		super.onInit(rootView);
		main = (MainActivity) getActivity();
		main.lockMenuLeft();
		main.hideToolbar();
		fragment = this;
	}

	@Override
	public void setContent(View rootView) {
		ExtendedDoubleTextView exCompanyName = (ExtendedDoubleTextView) rootView.findViewById(R.id.company_name_label);
		exCompanyName.setLeftText("Thông tin công ty:");
		// An xnCode of -1 hides the company row completely.
		if (main.getLoginUser().xnCode != -1) {
			exCompanyName.setRightText(" " + main.getLoginUser().xnCode);
		} else {
			exCompanyName.setVisibility(View.GONE);
		}
		ExtendedDoubleTextView exAccountName = (ExtendedDoubleTextView) rootView.findViewById(R.id.account_name_label);
		exAccountName.setLeftText("Thông tin tài khoản:");
		exAccountName.setRightText(" " + main.getLoginUser().userName);

		ButtonTextLayout nextBtn = (ButtonTextLayout) rootView.findViewById(R.id.user_register_next_btn);
		nextBtn.setOnClickListener(this);

		ExtendedTextView mHasCodeBtn = (ExtendedTextView) rootView.findViewById(R.id.user_register_has_code_btn);
		mHasCodeBtn.setBold();
		mHasCodeBtn.setOnClickListener(this);
		ExtendedTextView cancelBtn = (ExtendedTextView) rootView.findViewById(R.id.user_register_cancel_btn);
		cancelBtn.setOnClickListener(this);

		/** Phone **/
		phoneEdt = (ImageEditTextLayout) rootView.findViewById(R.id.user_register_input_phone);
		// The phone input is limited to 11 characters, and the name input at the line below to 30.
		phoneEdt.setMaxLength(11);
		if(!TextUtils.isEmpty(main.getLoginUser().phone)) {
			phoneEdt.setText(main.getLoginUser().phone);
		}

		/** Name **/
		nameEdt = (ImageEditTextLayout) rootView.findViewById(R.id.user_register_input_name);
		nameEdt.setMaxLength(30);
		if(!TextUtils.isEmpty(main.getLoginUser().name)) {
			nameEdt.setText(main.getLoginUser().name);
		}

		/** Email **/
		emailEdt = (ImageEditTextLayout) rootView.findViewById(R.id.user_register_input_email);
		// Only the email field is wired to onEditorAction, so the Done key submits the form from
		// there.
		emailEdt.setOnEditorActionListener(this);
		if(!TextUtils.isEmpty(main.getLoginUser().email)) {
			emailEdt.setText(main.getLoginUser().email);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.user_register_next_btn) {
			doRegistry();
		} else if (id == R.id.user_register_has_code_btn) {
			if (TextUtils.isEmpty(phoneEdt.getText())) {
				ToastUtils.showToast(main, R.string.user_register_phone_empty);
			} else {
				// Verification opens only when the entered phone, trimmed, matches the stored
				// phone ignoring case. The stored phone must not be null.
				if (!main.getLoginUser().phone.equalsIgnoreCase(phoneEdt.getText().trim())) {
					ToastUtils.showToast(main, R.string.user_register_message_phone_change);
				} else {
					showVerifyFragment();
				}
			}
		} else if (id == R.id.user_register_cancel_btn) {
			main.showFragment(GetLoginFragment.newInstance());
		}

	}

	/**
	 * Each constant pairs a server reply code with a string resource. Constants with resource 0
	 * override doAction, and the rest use the default dialog.
	 */
	private enum RegistryCode {
		NONE_MESSAGE(-1, 0), // Không có rường message
		REGISTRY_VERIFY_CODE(1, 0) {
			public void doAction(MainActivity mainActivity, RegistryFragment fragment,
					RegistryUserHandler.RegistryUserResponse registryUserResponse) {
				// Stores the normalized phone on the login user and starts the SMS wait window
				// that doRegistry compares against.
				mainActivity.getLoginUser().phone = Utils.trimPhone(fragment.phoneEdt.getText());
				SharedCache.setSmsWaitTime(System.currentTimeMillis());
				fragment.showVerifyFragment();
			}
		},
		VERIFY_CODE_SENT_TO_SMS(2, 0) {
			public void doAction(MainActivity mainActivity, RegistryFragment fragment,
					RegistryUserHandler.RegistryUserResponse registryUserResponse) {
				SimpleDialog dialog = new SimpleDialog(mainActivity, R.string.user_register_message_two);
				mainActivity.showDialog(dialog);
				fragment.showVerifyFragment();
			}
		},
		PHONENUMBER_IS_BLOCK(3, 0) {
			public void doAction(MainActivity mainActivity, RegistryFragment fragment,
					RegistryUserHandler.RegistryUserResponse registryUserResponse) {
				String message = mainActivity.getResources().getString(R.string.user_register_message_three);
				// liftbanTime is multiplied by 1000 and reduced by TIME_ZONE_DELTA before
				// formatting. For example, 1700 becomes 1,700,000 minus the delta.
				long setTimeLiftbanphone = registryUserResponse.liftbanTime * 1000;
				long timeLiftbanphone = setTimeLiftbanphone - TIME_ZONE_DELTA;
				// A non-positive liftbanTime replaces the message with the variant that has no
				// time. Otherwise "#" in the message is replaced by the formatted time.
				if (registryUserResponse.liftbanTime <= 0) {
					message = mainActivity.getResources().getString(R.string.user_register_message_three_sub);
				} else {
					message = message.replace("#", "" + Utils.formatDataTime(timeLiftbanphone, Setting.get().getLocale()));
				}
				SimpleDialog dialog = new SimpleDialog(mainActivity, message);
				mainActivity.showDialog(dialog);
			}
		},
		PHONENUMBER_IS_BLOCK_CONTACT_SERVER(4, R.string.user_register_message_four),
		PHONENUMBER_IS_WRONG(5, R.string.user_register_message_five),
		PHONENUMBER_IS_BLOCK_24H(6, R.string.user_register_message_six),
        PHONENUMBER_IS_BLOCK_REGISTRY(7, R.string.user_register_message_sevent),
        SERVER_RESPONSE(8, 0) {
            public void doAction(MainActivity mainActivity, RegistryFragment fragment, RegistryUserHandler.RegistryUserResponse registryUserResponse) {
                // Appending "" turns a null server message into the text "null", so the toast
                // always gets a string.
                ToastUtils.showToast(mainActivity, registryUserResponse.message+"");
            }
        },
        PHONENUMBER_LIFT_BAN_TIME(9, 0) {
            public void doAction(MainActivity mainActivity, RegistryFragment fragment, RegistryUserHandler.RegistryUserResponse registryUserResponse) {
                long setTimeLiftbanphone = registryUserResponse.liftbanTime * 1000;
                long timeLiftbanphone = setTimeLiftbanphone - TIME_ZONE_DELTA;
                String message = mainActivity.getResources().getString(R.string.user_create_message_nine);
                // A non-positive liftbanTime shows the plain message. Otherwise the sub message is
                // used, with "#" replaced by the formatted time.
                if (registryUserResponse.liftbanTime <= 0) {
                    message = mainActivity.getResources().getString(R.string.user_create_message_nine);
                } else {
                    message = mainActivity.getResources().getString(R.string.user_create_message_nine_sub).replace("#", "" + Utils.formatDataTime(timeLiftbanphone, Setting.get().getLocale()));
                }
                SimpleDialog dialog = new SimpleDialog(mainActivity, message);
                mainActivity.showDialog(dialog);
            }
        },
        REF_CODE_FAIL(10, R.string.user_register_teen),
        ;

		private int code;
		private int resId;

		private RegistryCode(int code, int resId) {
			this.code = code;
			this.resId = resId;
		}

		/**
		 * Linear search over all constants. A code with no match, for example 42, returns
		 * NONE_MESSAGE, whose doAction shows nothing.
		 */
		public static RegistryCode getRegistryCode(int code) {
			RegistryCode[] registryCode = values();
			for (RegistryCode item : registryCode) {
				if (code == item.code) {
					return item;
				}
			}

			return NONE_MESSAGE;
		}

		public void doAction(MainActivity mainActivity, RegistryFragment fragment,
                             RegistryUserHandler.RegistryUserResponse registryUserResponse) {
			// Reached by codes 4 to 7 and 10, which show their resource in a dialog. NONE_MESSAGE
			// is skipped by comparing codes.
			if (this.code != NONE_MESSAGE.code) {
				SimpleDialog dialog = new SimpleDialog(mainActivity, resId);
				mainActivity.showDialog(dialog);
			}
		}
	}

	private class RegistryResponse implements OnReponseListener {

		@Override
		public <T> void updateResult(int requestId, T t) {
			// A null result is reported as no server connection. Otherwise the reply code alone
			// decides what happens.
			if (t == null) {
				ToastUtils.showToast(main, R.string.not_connected_server);
			} else {
				RegistryUserHandler.RegistryUserResponse registryUserResponse = (RegistryUserHandler.RegistryUserResponse) t;
				RegistryCode registryCode = RegistryCode.getRegistryCode(registryUserResponse.code);
				registryCode.doAction(main, fragment, registryUserResponse);
			}

		}

	}

	private void doRegistry() {
		// The wait time is read before the connectivity check, but timeDiff matters only when the
		// phone is unchanged.
		long mPhoneWaitTime = SharedCache.getSmsWaitTime();
		long timeDiff = System.currentTimeMillis() - mPhoneWaitTime;
		if (!main.isShowConnectedNetwork()) {
			return;
		}
		// The number is normalized by trimPhone, but the empty check below runs on the raw trimmed
		// text.
		String phoneNumber = Utils.trimPhone(phoneEdt.getText().trim());
		if(TextUtils.isEmpty(phoneEdt.getText().trim())) {
			requestFocusEdittext(phoneEdt,  R.string.user_register_phone_empty);
			return;
		}
		if (!TextUtils.isEmpty(phoneNumber.trim())) {
			if (!Utils.isPhone(phoneNumber)) {
				requestFocusEdittext(phoneEdt,  R.string.accounts_pattern_phone);
				return;
			}
		}
		// Old-format numbers are never sent. Their first four characters are matched against the
		// conversion table, and a matching entry replaces them with its new prefix. The dialog
		// then shows "old -> new", and old and new are equal if no entry matched.
		if(Utils.isValidOldPhone(phoneNumber)) {
			String part = phoneNumber.substring(0, 4);
			
			String old = phoneNumber;
			String newPhone = phoneNumber;
			for(ConvertPhone convertPhone : Utils.convertPhoneNew()) {
				if(convertPhone.oldPhoneNumber.equalsIgnoreCase(part)) {
					newPhone = convertPhone.newPhoneNumber + newPhone.substring(4);
				}
			}
			
			String message = main.getResources().getString(R.string.user_register_phone_old);
			message += "\n\n" + old+ " -> " + newPhone;
			SimpleDialog mPhoneError = new SimpleDialog(main,message);
			mPhoneError.show();
			return;
			
		}
		
		String email = emailEdt.getText().trim();
		// Email is optional and is validated only when something was typed.
		if (!TextUtils.isEmpty(email)) {
			if (!Utils.isEmail(email)) {
				requestFocusEdittext(emailEdt,  R.string.accounts_pattern_email);
				return;
			}
		}
		
		if (main.getLoginUser().phone.equalsIgnoreCase(phoneNumber)) {
			// A wait time under 5*60*1000 = 300000 ms for the same phone opens verification
			// without a new request. For example, 200000 ms skips the request and 400000 ms sends
			// it.
			if (timeDiff < 5 * 60 * 1000) {
				showVerifyFragment();
				return;
			}
		}
		// Do send request
		RegistryUserHandler registryUserHandler = new RegistryUserHandler(getActivity(), new RegistryResponse());
		registryUserHandler.registry(phoneNumber, email, main.getLoginUser().userName, "");
	}

	/**
	 * Shows the message and moves focus to the failing field, making it focusable first so that
	 * requestFocus can take effect.
	 */
	private void requestFocusEdittext(ImageEditTextLayout editTextLayout, int strId){
		ToastUtils.showToast(main, strId);
		editTextLayout.setFocusable(true);
		editTextLayout.setFocusableInTouchMode(true);
		editTextLayout.requestFocus();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			doRegistry();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before the base back handling runs.
		main.hiddenKeyboardForView();
		super.onBackPressed();
	}

	/**
	 * Shared by the has-code button, doRegistry and the RegistryCode constants.
	 */
	protected void showVerifyFragment() {
		main.showFragment(VerifyFragment.newInstance());
	}
}
