/*
 * Shows the camera images of the logged-in user's active vehicle for the timestamp of a chosen
 * date, as a two-column grid that grows a page at a time, with a swipeable full-size view over it.
 * onInit sets the activity, the query time and the empty list, and then setContent wires the views
 * and calls getCamera. getCamera clears the shared list and asks the server for images, and the
 * response goes to updateDataToView. updateDataToView builds a new grid adapter over the first
 * page, and later pages are appended from the same response on load-more. Picking a date in the
 * dialog resets the day and calls getCamera again.
 */
package com.peltafen.gpsapp.gpslibs.home.detail;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.AbstractFragment;
import com.peltafen.gpsapp.base.ControllerId;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.dialog.DialogWaitRequest;
import com.peltafen.gpsapp.base.loadmore.OnLoadMoreListener;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.constant.Constants;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.model.ImageCamera;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.vehicle.GetCameraImageHandler;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.utils.annotation.MethodMask;
import com.peltafen.gpsapp.widget.ExtendedTextView;
import com.peltafen.gpsapp.widget.datepicker.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VehicleImageFragment extends AbstractFragment implements
        DatePickerDialog.OnDateSetListener, ViewPager.OnPageChangeListener {
    private ExtendedTextView emptyDataAlert;
    private MainActivity main;
    private RecyclerView recyclerView;
    private ViewPager imageDetailPager;
    private ExtendedTextView startTimeView;
    /**
     * Time sent with the image request. It starts at the moment onInit runs, and the date dialog
     * replaces only its year, month and day.
     */
    private Calendar dayBefore;
    private List<ImageCamera> imageCameraData;
    private VehicleImageAdapter mImageAdapter;
    private static final String TAG = "DatePickerDialog";
    /**
     * Exclusive end, in the response list, of the images copied so far into imageCameraData.
     */
    private int lastIndex;
    private VehicleOnline mVehicle;
    /**
     * Posts the delayed load-more step to the looper of the thread that created the fragment.
     */
    private final Handler handler = new Handler();

    @MethodMask("newInstance")
    public static VehicleImageFragment newInstance() {
        VehicleImageFragment fragment = new VehicleImageFragment();

        // buildParentArguments packs the controller id, title string and layout into the arguments
        // for the base class.
        Bundle arguments = buildParentArguments(
                ControllerId.VEHICLE_CAMERA_FRAGMENT,
                R.string.camera_image_title,
                R.layout.camera_image_layout
        );
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields are kept across configuration changes instead of being
        // recreated.
        this.setRetainInstance(true);
    }

    @Override
    public void onInit(View layoutView) {
        super.onInit(layoutView);
        main = (MainActivity) getActivity();
        main.setBackHeader();
        dayBefore = Calendar.getInstance();
        imageCameraData = new ArrayList<>();
        mVehicle = main.getLoginUser().vehicleActice;
    }

    @Override
    public void setContent(View layoutView) {
        ExtendedTextView plateView = (ExtendedTextView) layoutView.findViewById(R.id.camera_image_plate);
        plateView.setBold();
        plateView.setText(mVehicle.plate);

        recyclerView = (RecyclerView) layoutView.findViewById(R.id.camera_image_gridview);
        recyclerView.setLayoutManager(new GridLayoutManager(main, 2));

        emptyDataAlert = (ExtendedTextView) layoutView.findViewById(R.id.text_empty_data);
        imageDetailPager = (ViewPager) layoutView.findViewById(R.id.camera_image_detail_layout);
        imageDetailPager.setOnPageChangeListener(this);

        LinearLayout selectTimeBtn = (LinearLayout) layoutView.findViewById(R.id.camera_select_time_btn);
        selectTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDateTime();
            }
        });

        startTimeView = (ExtendedTextView) layoutView.findViewById(R.id.camera_select_time);
        startTimeView.setText(Utils.formatDate(dayBefore.getTime(), Setting.get().getLocale()));

        // Runs last because getCamera and its response callback use recyclerView, emptyDataAlert
        // and the list set up above.
        getCamera();
    }

    /**
     * Builds a fresh grid adapter over the first page of a non-empty response. imageCameraData
     * holds a prefix of imageCameras, so a grid position is also the index into the full list. The
     * pager opened on a click shows every image of the response, not only the loaded ones. For
     * example, with a page of 15 and 40 images, the grid starts with 15, the first load-more grows
     * it to 30, and the second clamps lastIndex to 40.
     */
    private void updateDataToView(final List<ImageCamera> imageCameras) {
        // lastIndex is the end of the shown images; the load-more below moves it on a page.
        lastIndex = Constants.INDEX_MAX_ON_PAGE;
        if (imageCameras.size() < lastIndex)
            imageCameraData.addAll(imageCameras);
        else
            for (int i = 0; i < lastIndex; i++) {
                imageCameraData.add(imageCameras.get(i));
            }

        mImageAdapter = new VehicleImageAdapter(main, imageCameraData, recyclerView,
                new VehicleImageAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The pager is rebuilt on each click and starts at the clicked position;
                        // onBackPressed hides it again.
                        imageDetailPager.setVisibility(View.VISIBLE);
                        VehicleImagePagerAdapter myCustomPagerAdapter = new VehicleImagePagerAdapter(main, imageCameras);
                        imageDetailPager.setAdapter(myCustomPagerAdapter);
                        imageDetailPager.setCurrentItem(position);
                    }
                });

        recyclerView.setAdapter(mImageAdapter);
        mImageAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The step runs one second after the request, on the handler's thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mImageAdapter.notifyItemInserted(imageCameraData.size() - 1);
                        imageCameraData.remove(imageCameraData.size() - 1);

                        // load the next page of up to 15 images
                        lastIndex = imageCameraData.size() + Constants.INDEX_MAX_ON_PAGE;
                        if (lastIndex >= imageCameras.size())
                            lastIndex = imageCameras.size();

                        for (int i = imageCameraData.size(); i < lastIndex; i++) {
                            imageCameraData.add(imageCameras.get(i));
                        }

                        mImageAdapter.notifyDataSetChanged();
                        mImageAdapter.setLoaded();
                        // Drops any other load-more steps queued while this one waited, so several
                        // triggers within that second add one page.
                        handler.removeCallbacksAndMessages(null);
                    }
                }, 1000);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow acts like back, and the item is still passed on to the base class.
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getCamera() {
        // The wait dialog stays until the response callback runs, whether or not a result arrives.
        DialogWaitRequest.show(main);
        // Reports the removal with the old size before clear empties the list, which the old
        // adapter still holds.
        if (mImageAdapter != null)
            mImageAdapter.notifyItemRangeRemoved(0, imageCameraData.size());
        // Neither a pending page nor the old adapter's scroll listener may load into the new list.
        handler.removeCallbacksAndMessages(null);
        recyclerView.clearOnScrollListeners();
        imageCameraData.clear();
        GetCameraImageHandler mHandler = new GetCameraImageHandler(new OnReponseListener() {
            @Override
            public <T> void updateResult(int cmd, T result) {
                DialogWaitRequest.dismiss(main);
                // A null result is treated as no server connection. The grid stays empty because
                // the list was cleared above.
                if (result == null) {
                    ToastUtils.showToast(main, R.string.not_connected_server);
                    emptyDataAlert.setVisibility(View.VISIBLE);
                    return;
                }

                GetCameraImageHandler.GetCameraImageReponseModel reponseModel = (GetCameraImageHandler.GetCameraImageReponseModel) result;
                // Only status 1 with at least one image builds a grid; any other status or an
                // empty list shows the empty-data alert.
                if (reponseModel.status == 1 && reponseModel.imageCameras != null && reponseModel.imageCameras.size() > 0) {
                    emptyDataAlert.setVisibility(View.GONE);
                    updateDataToView(reponseModel.imageCameras);
                } else
                    emptyDataAlert.setVisibility(View.VISIBLE);
            }
        });
        // The time is sent in seconds after being shifted by SharedCache's delta, the same delta
        // the pager subtracts when it shows each image's date. For example, 500,000 ms with a
        // delta of 2,000 ms sends 502.
        mHandler.getCameraImage(
                main.getLoginUser(),
                (dayBefore.getTimeInMillis() + SharedCache.getDeltaTime()) / 1000,
                mVehicle.plate);
    }

    private void selectDateTime() {
        // The dialog opens on the currently selected day, and its callback is onDateSet below.
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                dayBefore.get(Calendar.YEAR),
                dayBefore.get(Calendar.MONTH),
                dayBefore.get(Calendar.DAY_OF_MONTH),
                false
        );
        dpd.show(main.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Hour and minute keep the values dayBefore got in onInit, so only the date of the query
        // changes.
        dayBefore.set(Calendar.YEAR, year);
        dayBefore.set(Calendar.MONTH, monthOfYear);
        dayBefore.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        startTimeView.setText(Utils.formatDate(dayBefore.getTime(), Setting.get().getLocale()));

        // Reloads for the new date; getCamera drops the old list and any pending page first.
        getCamera();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-size pager if it is open, and only otherwise leaves for the
        // vehicle detail screen.
        if (imageDetailPager.getVisibility() == View.VISIBLE)
            imageDetailPager.setVisibility(View.GONE);
        else
            main.showFragment(VehicleDetailFragment.newInstance());
    }

    /**
     * Page changes need no handling, so these bodies are empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
