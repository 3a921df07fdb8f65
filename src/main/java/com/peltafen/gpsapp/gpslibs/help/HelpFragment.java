/*
 * Help screen that lists topics and, when the tracking topic is picked, shows a three-page guide
 * over the list. onCreate fills the locale into the guide image paths, and setContent wires the
 * list, the pager, the next and exit buttons and a terms-of-use button. onItemClick reveals the
 * detail panel and gives the pager a HelpPagerAdapter. currentReview, the pager and the page
 * indicator image are kept in step: the next button moves the pager, and onPageSelected records
 * the page and swaps the indicator. Back first closes the detail panel, then leaves for the
 * tracking screen.
 */
package com.peltafen.gpsapp.gpslibs.help;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.AbstractFragment;
import com.peltafen.gpsapp.base.ControllerId;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.utils.annotation.MethodMask;
import com.peltafen.gpsapp.widget.ExtendedTextView;
import com.peltafen.gpsapp.widget.ImageTextViewLayout;
import com.peltafen.gpsapp.widget.image.RecyclingImageView;

/**
 * Fragment for help.
 */
public class HelpFragment extends AbstractFragment implements
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * Page indexes of the guide; they match ViewPager positions 0 to 2 and select the indicator
     * drawable.
     */
    private static final int REVIEW_ONE = 0x00;

    private static final int REVIEW_TWO = 0x01;

    private static final int REVIEW_THREE = 0x02;

    private LinearLayout detail;

    private ViewPager viewPager;

    private RecyclingImageView positionSelect;

    /**
     * Mirrors the pager's selected page; only onPageSelected and onItemClick write it.
     */
    private int currentReview = REVIEW_ONE;

    /**
     * Each path has a %s slot that onCreate fills with the current locale. There is one image per
     * guide page, matched to arrTextTracking by index.
     */
    private String[] arrImageTracking = new String[]{
            "file:///android_asset/help/tracking/%s/1.png",
            "file:///android_asset/help/tracking/%s/2.png",
            "file:///android_asset/help/tracking/%s/3.png"};

    private int[] arrTextTracking = new int[]{
            R.string.help_tracking_one,
            R.string.help_tracking_two,
            R.string.help_tracking_three};


    private MainActivity main;

    @MethodMask("newInstance")
    public static HelpFragment newInstance() {
        HelpFragment fm = new HelpFragment();
        Bundle arg = buildParentArguments(ControllerId.HELP_FRAGMENT, R.string.help_manager_title, R.layout.help_listview_layout, -1);
        fm.setArguments(arg);
        return fm;
    }

    @Override
    public void onInit(View rootView) {
        super.onInit(rootView);
        main = (MainActivity) getActivity();
        main.setBackHeader();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Put the current locale into the help image paths
        String country = Setting.LANGUAGE_ENUM.getCurrentLocale();
        for (int i = 0; i < arrImageTracking.length; i++) {
            arrImageTracking[i] = String.format(arrImageTracking[i], country);
        }
    }

    @Override
    public void setContent(View rootView) {

        // Uses main, which onInit assigns from the activity.
        rootView.setBackgroundColor(ContextCompat.getColor(main, R.color.white_full));

        ImageTextViewLayout btnTempOfUsed = rootView.findViewById(R.id.temp_of_user_btn);
        btnTempOfUsed.setOnClickListener(this);

        detail = (LinearLayout) rootView.findViewById(R.id.help_detail_content);
        // The detail panel starts hidden, and only onItemClick shows it.
        detail.setVisibility(View.GONE);
        viewPager = (ViewPager) rootView.findViewById(R.id.help_review_pager);
        viewPager.setOnPageChangeListener(this);
        positionSelect = (RecyclingImageView) rootView.findViewById(R.id.help_view_first_type);
        // Btn next
        ImageView btnNext = (ImageView) rootView.findViewById(R.id.help_first_btn);
        btnNext.setOnClickListener(this);
        ExtendedTextView btnExit = (ExtendedTextView) rootView.findViewById(R.id.help_first_exit);
        btnExit.setOnClickListener(this);
        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        HelpFragmentAdapter helpFragmentAdapter = new HelpFragmentAdapter(main);
        listView.setAdapter(helpFragmentAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.help_first_btn) {
            // Cycles through pages 0, 1, 2 and back to 0. setCurrentItem in turn triggers
            // onPageSelected, which updates currentReview and the indicator.
            if (currentReview == REVIEW_ONE) {
                viewPager.setCurrentItem(REVIEW_TWO);
            } else if (currentReview == REVIEW_TWO) {
                viewPager.setCurrentItem(REVIEW_THREE);
            } else if (currentReview == REVIEW_THREE) {
                viewPager.setCurrentItem(REVIEW_ONE);
            }

        } else if (vId == R.id.help_first_exit) {
            // Exit only hides the detail panel, leaving the list below visible.
            if (detail.getVisibility() == View.VISIBLE) {
                detail.setVisibility(View.GONE);
            }

        } else if (vId == R.id.temp_of_user_btn) {

            main.showDialogFragment(TermOfUsedFragment.newInstance());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The pager reports positions 0 to 2 because the adapter holds three pages; each maps to
        // its own indicator drawable.
        currentReview = position;
        if (currentReview == REVIEW_ONE) {
            positionSelect.setImageResource(R.drawable.waiting_time_one);
        } else if (currentReview == REVIEW_TWO) {
            positionSelect.setImageResource(R.drawable.waiting_time_two);
        } else if (currentReview == REVIEW_THREE) {
            positionSelect.setImageResource(R.drawable.waiting_time_three);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The panel opens for any row, but only row 0, the single tracking topic, resets the
        // indicator and installs a fresh adapter, which starts again at page 0.
        detail.setVisibility(View.VISIBLE);
        if (position == 0x00) {
            currentReview = REVIEW_ONE;
            positionSelect.setImageResource(R.drawable.waiting_time_one);
            HelpPagerAdapter helpPagerAdapter = new HelpPagerAdapter(main, arrImageTracking, arrTextTracking);
            viewPager.setAdapter(helpPagerAdapter);
        }
    }

    @Override
    public void onReceivedMessage(BAMessage baMessage) {
        // Only alert messages are acted on; other message types are ignored on this screen.
        switch ((BAMessageType) baMessage.messageType) {
            case ALERT_MESSAGE:
                main.doAlertMessage(baMessage);
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes an open guide first; only when the panel is hidden does it replace this
        // screen with the tracking fragment.
        if (detail.getVisibility() == View.VISIBLE) {
            detail.setVisibility(View.GONE);
        } else {
            main.showFragment(TrackingFragment.newInstance());
        }
    }
}
