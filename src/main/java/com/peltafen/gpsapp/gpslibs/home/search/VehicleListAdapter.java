/*
 * Binds each VehicleOnline in a list to a row showing its marker icon, private code and one status
 * area, chosen from the lock status and the fee messageId. The row either shows a lock or fee
 * notice in the name field, or hides it and shows speed plus a two-line update time. A tap follows
 * the same cases. A locked vehicle opens a dialog with its lock reason, and a first tap on
 * messageId 1 reveals speed and time. Tracked states open TrackingFragment, and any other state
 * fetches fee details through GetVehicleFeeDetailHandler.
 */
package com.peltafen.gpsapp.gpslibs.home.search;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.dialog.DialogWaitRequest;
import com.peltafen.gpsapp.base.dialog.SimpleDialog;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.model.LockedVehicle;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.vehicle.GetVehicleFeeDetailHandler;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.widget.ExtendedTextView;

import java.util.List;

public class VehicleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The list passed in is kept as is, not copied, so in-place changes by the caller show up
	 * after a notify call.
	 */
	private List<VehicleOnline> vehicleOnlines;
	private MainActivity main;
	/**
	 * Resolved once from the activity, so each bind only sets an int color: blue for the untapped
	 * messageId 1 notice, red for the other fee notices.
	 */
	private int blueColor, redColor;

	public VehicleListAdapter(MainActivity main, List<VehicleOnline> vehicleOnlines) {
		this.main = main;
		this.vehicleOnlines = vehicleOnlines;
		blueColor = ContextCompat.getColor(this.main, R.color.blue_main);
		redColor = ContextCompat.getColor(this.main, R.color.red_main);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent lets the row layout's params apply, while attachToRoot false leaves
		// attaching to RecyclerView.
		View view = LayoutInflater.from(main).inflate(R.layout.vehicle_list_item, parent, false);
		return new ViewHolder(view);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ViewHolder) {
			final VehicleOnline vehicle = vehicleOnlines.get(position);
			final ViewHolder viewHolder = (ViewHolder) holder;
			// The marker image depends on both the vehicle and the logged-in user.
			viewHolder.imageLeft.setImageResource(vehicle.getMarkerResource(main.getLoginUser()));
			viewHolder.vehiclePlate.setText(vehicle.privateCode);
			// Holders are recycled, so speed and time are cleared first. Otherwise a row reused
			// from a vehicle that showed its speed would keep that speed when the new vehicle
			// takes a notice branch.
			viewHolder.velocity.setText("");
			viewHolder.velocity.setVisibility(View.GONE);
			viewHolder.timeUpdate.setText("");

			// A lock wins over any fee message; only messageId 0 and 4 count as having no fee
			// notice.
			if (vehicle.lockStatus == LockedVehicle.LockStatus.LOCK.ordinal()) {
				viewHolder.vehicleName.setVisibility(View.VISIBLE);
				viewHolder.vehicleName.setText(R.string.locked_car);
			} else if(vehicle.messageId != 0 &&
					vehicle.messageId != 4){
				viewHolder.vehicleName.setVisibility(View.VISIBLE);
				// Before its first tap, messageId 1 shows a blue notice. Once isClickFee is set,
				// the row shows speed and time like the no-notice case.
				if (vehicle.messageId == 1 && !vehicle.isClickFee) {
					viewHolder.vehicleName.setText(main.getResources().getString(R.string.detail_fee_one));
					viewHolder.vehicleName.setTextColor(blueColor);
				} else if (vehicle.messageId == 1 && vehicle.isClickFee) {
                    viewHolder.velocity.setText(vehicle.velocity + "\n" + "km/h");
                    viewHolder.velocity.setVisibility(View.VISIBLE);
                    // vehicleTime is in seconds; the 1000L makes the product a long before the
                    // SharedCache delta is subtracted. For example, 60 becomes 60000 ms minus the
                    // delta.
                    viewHolder.timeUpdate.setText(Utils.formatDateTimeTwoLine(vehicle.vehicleTime * 1000L
                                    - SharedCache.getDeltaTime(),
                            Setting.get().getLocale()));
                    vehicle.isClickFee = true;
                    viewHolder.vehicleName.setVisibility(View.GONE);
                } else if (vehicle.messageId == 2) {
                    // messageId 2 appends the maturity date, converted from seconds the same way
                    // as the update time.
                    viewHolder.vehicleName.setText(main.getResources().getString(R.string.detail_fee_two) + " "
                            + Utils.formatTimeDate(vehicle.maturityDate * 1000L - SharedCache.getDeltaTime(),
                            Setting.get().getLocale()));
                    viewHolder.vehicleName.setTextColor(redColor);
                } else if (!(vehicle.messageId == 1 || vehicle.messageId == 2)) {
                    viewHolder.vehicleName.setTextColor(redColor);
                    if (vehicle.messageId == 3) {
                        viewHolder.vehicleName.setText(main.getResources().getString(R.string.detail_fee_three));
                    } else if (vehicle.messageId == 128) {
                        viewHolder.vehicleName.setText(main.getResources().getString(R.string.detail_fee_four));
                    } else {
                        viewHolder.vehicleName.setText(Html.fromHtml(vehicle.messageFee));
                    }
                }

			} else {
				// Not locked and messageId 0 or 4: no notice, only speed and update time.
				viewHolder.vehicleName.setVisibility(View.GONE);
                    viewHolder.velocity.setText(vehicle.velocity + "\n" + "km/h");
                    viewHolder.velocity.setVisibility(View.VISIBLE);
                    viewHolder.timeUpdate.setText(Utils.formatDateTimeTwoLine(vehicle.vehicleTime * 1000L
                                    - SharedCache.getDeltaTime(),
                            Setting.get().getLocale()));

			}
			// Set on every bind, replacing the listener left from the holder's previous vehicle;
			// it captures this vehicle, holder and position.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (vehicle.lockStatus == LockedVehicle.LockStatus.LOCK.ordinal()) {
						new SimpleDialog(main, vehicle.reasonLocked).show();
					}else if (vehicle.messageId == 1 && !vehicle.isClickFee){
                            viewHolder.velocity.setText(vehicle.velocity + "\n" + "km/h");
                            viewHolder.velocity.setVisibility(View.VISIBLE);
                            viewHolder.timeUpdate.setText(Utils.formatDateTimeTwoLine(vehicle.vehicleTime * 1000L
                                            - SharedCache.getDeltaTime(),
                                    Setting.get().getLocale()));
                        // The flag lives on the vehicle, not the holder, so the revealed state
                        // survives rebinding and scrolling.
                        vehicle.isClickFee = true;
                        viewHolder.vehicleName.setVisibility(View.GONE);
                        // Rebinding the row makes onBindViewHolder take the isClickFee branch, so
                        // a second tap goes to tracking.
                        notifyItemChanged(position);
					} else if (vehicle.messageId == 0 ||
                            vehicle.messageId == 4 ||
                            (vehicle.messageId == 1  && vehicle.isClickFee) ||
                            vehicle.messageId == 2) {
						// Stores the tapped vehicle on the login user as vehicleActice before
						// switching to a new TrackingFragment.
						main.getLoginUser().vehicleActice = vehicle;
						main.showFragment(TrackingFragment.newInstance());
					} else {
						// other fee states show the fee details from the server
						getWarrningFee(vehicle);
					}
				}
			});
		}
	}

	/**
	 * Shows a wait dialog, then requests fee details by user id and plate. The listener dismisses
	 * the dialog before anything else. A null response gives a no-server toast, and an empty
	 * feeMessage gives a no-information toast; otherwise the message opens in a dialog.
	 */
	private void getWarrningFee(final VehicleOnline online){
		DialogWaitRequest.show(main);
		GetVehicleFeeDetailHandler handler = new GetVehicleFeeDetailHandler(new OnReponseListener() {
			@Override
			public <T> void updateResult(int messageid, T response) {
				DialogWaitRequest.dismiss(main);
				if (response == null) {
					ToastUtils.showToast(main, R.string.not_connected_server);
				} else {
					// The cast relies on this handler delivering its own response type.
					GetVehicleFeeDetailHandler.GetVehicleFeeDetailReponse reponse = (GetVehicleFeeDetailHandler.GetVehicleFeeDetailReponse) response;
					if (!TextUtils.isEmpty(reponse.feeMessage)) {
						new SimpleDialog(main, reponse.feeMessage).show();
					} else {
						ToastUtils.showToast(main, R.string.not_server_infor);
					}
				}
			}
		});
		handler.getVehicleFeeDetail(main.getLoginUser().userId, online.plate);
	}
	@Override
	public int getItemCount() {
		// A null list counts as empty, so the RecyclerView shows no rows instead of failing.
		return vehicleOnlines == null ? 0 : vehicleOnlines.size();
	}

	/**
	 * Looks up the row's child views once per inflated row, so binding only sets their contents.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {

		private ImageView imageLeft;
        private ExtendedTextView velocity;
		private ExtendedTextView vehiclePlate;
		private ExtendedTextView vehicleName, timeUpdate;

		private ViewHolder(View itemView) {
			super(itemView);
			imageLeft = (ImageView) itemView.findViewById(R.id.vehicle_list_item_icon);
            velocity = (ExtendedTextView) itemView.findViewById(R.id.vehicle_list_item_velocity);
			vehiclePlate = (ExtendedTextView) itemView.findViewById(R.id.vehicle_list_item_plate);
			vehicleName = (ExtendedTextView) itemView.findViewById(R.id.vehicle_list_item_name);
			timeUpdate = (ExtendedTextView) itemView.findViewById(R.id.vehicle_list_item_time);
		}
	}
}
