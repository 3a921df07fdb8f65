/*
 * Abstract base activity that builds a screen with two drawers: a left drawer (user header,
 * language buttons, menu list, version footer) and a right drawer holding a filter list. onCreate
 * inflates the layout and loads the stored account into mUser. It then builds the language
 * buttons, the left list, the filter list and the footer, and only after that hands control to the
 * subclass's onCreateNavigation. Clicks on the header, footer, language buttons and avatar-dialog
 * rows all arrive at one onClick, which dispatches by view id. The isOpenMenuFilter flag records
 * the right drawer's state so that back-press can close it first, and subclasses switch the
 * toolbar between menu mode and back mode with setMenuHeader and setBackHeader.
 */
package com.peltafen.gpsapp.base.menu;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.BaseActivity;
import com.peltafen.gpsapp.base.OnAttachedUser;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.gpslibs.getstart.ScreenLoadActivity;
import com.peltafen.gpsapp.model.MenuFilter;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.sql.dao.GetLoginDAO;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.widget.ExpandableRowLayout;
import com.peltafen.gpsapp.widget.ExtendedTextView;
import com.peltafen.gpsapp.widget.image.RoundedImageView;
import com.mlsdev.rximagepicker.RxImageConverters;
import com.mlsdev.rximagepicker.RxImagePicker;
import com.mlsdev.rximagepicker.Sources;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity implements NavigationListener itself, and onCreate registers it as
 * mNavigationListener. A header tap therefore opens the avatar dialog unless setNavigationListener
 * installs a different listener.
 */
public abstract class NavigationMenuActivity extends BaseActivity implements NavigationListener, OnAttachedUser, View.OnClickListener {
    public static final int MENU_TRACKING = 0;
    public static final int MENU_ALERT = 1;
    public static final int MENU_FEEDBACK = 2;
    public static final int MENU_HELPS = 3;
    public static final int MENU_LOGOUT = 4;

    protected Toolbar mToolbar;
    protected DrawerLayout mDrawerLayout;
    protected FrameLayout mframeDrawer;
    protected ListView drawerLeftList;
    protected ListView drawerRightList;
    protected View mFooterLayout, mUserLayout;
    protected FrameLayout frameContainer;
    protected NavigationListener mNavigationListener;
    protected NavigationLeftAdapter mNavigationAdapter;
    protected NavigationFilterAdapter mNavigationFilterAdapter;
    public GetLogin mUser;
    private Dialog mDialog;
    protected View mLanguageLayout;
    /**
     * Changes only through openMenuRight and hideMenuRight, so onBackPressed knows about the right
     * drawer only when it was opened or closed through those methods.
     */
    private boolean isOpenMenuFilter = false;

    /**
     * Assigned in updateProfile; the image-picker callbacks in onClick draw into it, so
     * updateProfile must have run before a picked image arrives.
     */
    private RoundedImageView avatarView;

    /**
     * Passed unchanged into every left NavigationItem and every MenuFilter when the lists are
     * built in onCreate.
     */
    private int mColorSelected = 0;
    private boolean mRemoveSelector = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// initial view
        setContentView(R.layout.navigation_main);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

// auto display back navigation toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // A stored account must exist, because the result is dereferenced on the next line. Its
        // avatarLink is replaced by the cached avatar path, which is where onClick saves newly
        // picked pictures.
        GetLoginDAO loginDAO = new GetLoginDAO(this);
        mUser = loginDAO.getAccount();
        mUser.avatarLink = SharedCache.getUserAvatar();

// view control
        frameContainer = findViewById(R.id.fragment_container);
        mDrawerLayout = findViewById(R.id.drawer_layout);

// display set up button menu on toolbar
        NavigationDrawerToggle toggle = new NavigationDrawerToggle(this);
        // The toggle is the drawer listener, so it receives the open, close and slide events of
        // the drawer layout.
        mDrawerLayout.setDrawerListener(toggle);

        mframeDrawer = findViewById(R.id.frame_drawer);
        drawerLeftList = findViewById(R.id.drawer_left_list);
        drawerRightList = findViewById(R.id.drawer_right_list);

// user-info create
        mUserLayout = findViewById(R.id.header_drawer_layout);
        mUserLayout.setOnClickListener(this);

// language create
        mLanguageLayout = findViewById(R.id.language_drawer_layout);

// footer drawer create
        mFooterLayout = findViewById(R.id.footer_drawer_layout);
        mFooterLayout.setOnClickListener(this);

//create drawer
        createLanguage();
        createNavigationLeft();
        createNavigationFilter();
        createFooter();

        // Set before onCreateNavigation, so a subclass can still replace the listener there.
        setNavigationListener(this);
        onCreateNavigation(savedInstanceState);
    }

    public void hideToolbar() {
        mToolbar.setVisibility(View.GONE);
    }

    /**
     * Menu mode: the navigation button toggles the left drawer and the drawer is unlocked for
     * swiping. Clearing the back listener undoes what setBackHeader's arrow relied on.
     */
    public void setMenuHeader() {
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setNavigationIcon(R.drawable.ic_menu);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(mframeDrawer)) {
                    mDrawerLayout.closeDrawer(mframeDrawer);
                } else {
                    mDrawerLayout.openDrawer(mframeDrawer);
                    // Hides the soft keyboard while the drawer covers the content.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });
        setOnBackPressedListener(null);
    }

    public void lockMenuLeft() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Back mode: the drawer is locked closed, and the arrow calls mBackPressedListener only when
     * one is set; otherwise a tap does nothing.
     */
    public void setBackHeader() {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBackPressedListener != null) {
                    mBackPressedListener.onBackPressed();
                }
            }
        });
    }

    public void setNavigationListener(NavigationListener navigationListener) {
        this.mNavigationListener = navigationListener;
    }

    /**
     * The position is not used here. The drawer closes 100 ms later through a Handler bound to the
     * calling thread's looper, which is the UI thread for list clicks.
     */
    protected void onMenuItemClick(final int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawer(mframeDrawer);
            }
        }, 100);
    }

    /**
     * Toggles the right drawer by gravity and mirrors the new state in isOpenMenuFilter for
     * onBackPressed.
     */
    @SuppressLint("RtlHardcoded")
    public void openMenuRight() {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            isOpenMenuFilter = false;
        } else {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
            isOpenMenuFilter = true;
        }
    }

    @SuppressLint("RtlHardcoded")
    public void hideMenuRight() {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        isOpenMenuFilter = false;
    }

    @SuppressLint("SetTextI18n")
    private void createFooter() {
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            ((ExtendedTextView) mFooterLayout.findViewById(R.id.app_version_code)).setText(getResources().getString(R.string.about_version_app) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ImageView imageView = (ImageView) mFooterLayout.findViewById(R.id.app_version_warning);
        imageView.setBackgroundResource(R.drawable.anim_version_warning);

        // The cast holds only while anim_version_warning is an animation-list drawable; anything
        // else throws ClassCastException here.
        AnimationDrawable aframe = (AnimationDrawable) imageView.getBackground();
        aframe.start();

        if (SharedCache.getUpdateAppInfo().isUpdate) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private void createLanguage() {
        ((RoundedImageView) findViewById(R.id.navigation_btn_vi)).setOnClickListener(this);
        ((RoundedImageView) findViewById(R.id.navigation_btn_en)).setOnClickListener(this);
        ((RoundedImageView) findViewById(R.id.navigation_btn_zh)).setOnClickListener(this);
    }

    /**
     * Saves the chosen language and restarts the app through the load screen.
     *
     * @param language selected language
     */
    private void changeLanguage(Setting.LANGUAGE_ENUM language) {
        // Picking the active language returns at once. Otherwise the new id is saved and applied,
        // ScreenLoadActivity is scheduled through AlarmManager about 10 ms ahead, and System.exit
        // ends the process so that the app comes back fully rebuilt under the new locale.
        if (Setting.get().getLocale() == language.getId()) {
            return;
        } else {
            int LAUNCH_DELAY = 10;
            Setting.get().setLocale(language.getId());

            setDefaultLanguage();

            Intent intent = new Intent(this, ScreenLoadActivity.class);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code,
            // so repeated switches schedule one launch.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 123456, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + LAUNCH_DELAY, pendingIntent);
            System.exit(0);
        }
    }

    /**
     * Builds the left navigation list from the resource arrays.
     */
    private void createNavigationLeft() {
        // Titles and icons are parallel arrays read by the same index. getResourceId yields -1 for
        // an icon entry that is not a resource reference.
        String[] resourcesLeftItems = getResources().getStringArray(R.array.nav_drawer_left_items);
        TypedArray resourcesLeftIcons = getResources().obtainTypedArray(R.array.nav_drawer_left_icons);

        List<String> leftList = new ArrayList<>();
        List<Integer> iconList = new ArrayList<>();
        for (int i = 0; i < resourcesLeftItems.length; i++) {
            leftList.add(i, resourcesLeftItems[i]);
            iconList.add(i, resourcesLeftIcons.getResourceId(i, -1));
        }
        // The TypedArray goes back to the system here and must not be read afterwards.
        resourcesLeftIcons.recycle();

        List<NavigationItem> leftNavigationItems = getNavigationItems(leftList, iconList, mColorSelected, mRemoveSelector);
        mNavigationAdapter = new NavigationLeftAdapter(this, leftNavigationItems);
        drawerLeftList.setAdapter(mNavigationAdapter);

        drawerLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMenuItemClick(position);
            }
        });
    }

    /**
     * Builds the right filter list from the resource arrays.
     */
    private void createNavigationFilter() {
        // Three parallel arrays, indexed by position. The item and icon arrays need at least as
        // many entries as the id array, or the loop reads past their end.
        int[] resourcesIDFilter = getResources().getIntArray(R.array.nav_drawer_right_id);
        String[] resourcesFilterItems = getResources().getStringArray(R.array.nav_drawer_right_items);
        TypedArray resourcesFilterIcons = getResources().obtainTypedArray(R.array.nav_drawer_right_icons);

        SparseArray<MenuFilter> lstFilterList = new SparseArray<>();
        for (int i = 0; i < resourcesIDFilter.length; i++) {
            MenuFilter filter = new MenuFilter(resourcesIDFilter[i], resourcesFilterItems[i], resourcesFilterIcons.getResourceId(i, -1), mColorSelected, mRemoveSelector, 0);
            // Keyed by menuID, so a duplicate id overwrites the earlier filter and the list shows
            // one row fewer.
            lstFilterList.put(filter.menuID, filter);
        }
        resourcesFilterIcons.recycle();

        mNavigationFilterAdapter = new NavigationFilterAdapter(this, lstFilterList);
        drawerRightList.setAdapter(mNavigationFilterAdapter);

        drawerRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while no fragment is active. Otherwise the drawer closes, the
                // row is marked as checked, and the fragment receives both the position and the
                // MenuFilter of that row.
                if (getActiveFragment() != null) {
                    hideMenuRight();
                    setCheckedItemNavigationFilter(position);
                    final MenuFilter menuFilter = (MenuFilter) parent.getItemAtPosition(position);
                    getActiveFragment().onUpdateChange(position, menuFilter);
                }
            }
        });
    }

    /**
     * A null icon list gives every item resource 0, and each item starts with isState false, so
     * nothing is checked until setCheckedItemNavigation runs.
     */
    private List<NavigationItem> getNavigationItems(List<String> titles, List<Integer> icons, int mColorSelected, boolean mRemoveSelector) {
        List<NavigationItem> leftNavigationItems = new ArrayList<>();
        for (int index = 0; index < titles.size(); index++) {
            String title = titles.get(index);

            int resourceId;
            if (icons != null) {
                resourceId = icons.get(index);
            } else {
                resourceId = 0;
            }

            NavigationItem navigationItem = new NavigationItem(title, resourceId, mColorSelected, mRemoveSelector);
            navigationItem.isState = false;
            leftNavigationItems.add(navigationItem);
        }
        return leftNavigationItems;
    }

    /**
     * resetarCheck runs before setChecked, so at most one left row stays checked; before the
     * adapter exists the call does nothing.
     */
    public void setCheckedItemNavigation(int index) {
        if (mNavigationAdapter != null) {
            mNavigationAdapter.resetarCheck();
            mNavigationAdapter.setChecked(index);
        }
    }

    /**
     * Same single-selection rule for the filter list; the click handler above calls it with the
     * tapped position.
     */
    public void setCheckedItemNavigationFilter(int index) {
        if (mNavigationFilterAdapter != null) {
            mNavigationFilterAdapter.resetarCheck();
            mNavigationFilterAdapter.setChecked(index);
        }
    }

    @SuppressLint({"SetTextI18n", "CutPasteId"})
    public void updateProfile() {
        avatarView = mUserLayout.findViewById(R.id.user_photo);
        if (mUser != null && !TextUtils.isEmpty(mUser.avatarLink))
            avatarView.setImageURI(Uri.parse(mUser.avatarLink));
        else
            avatarView.setImageResource(R.drawable.ic_user_menu);

        ExtendedTextView v_fullname = mUserLayout.findViewById(R.id.user_name);
        v_fullname.setSingleLine();
        v_fullname.setBold();

        // An empty full name falls back to userName.
        if (!mUser.fullName.isEmpty()) {
            v_fullname.setText(mUser.fullName);
        } else {
            v_fullname.setText(mUser.userName);
        }

        ExtendedTextView v_xnCode = mUserLayout.findViewById(R.id.xn_code);
        v_xnCode.setSingleLine();

        // -1 hides the code line; any other value is shown as text, for example 42 becomes "42".
        if (mUser.xnCode != -1) {
            v_xnCode.setVisibility(View.VISIBLE);
            v_xnCode.setText("" + mUser.xnCode);
        } else {
            v_xnCode.setVisibility(View.GONE);
        }

        // The same user_photo view is fetched again and given the avatar a second time through
        // setImageReview or setImageRes.
        RoundedImageView headerImage = mUserLayout.findViewById(R.id.user_photo);
        if (!TextUtils.isEmpty(mUser.avatarLink)) {
            headerImage.setImageReview(mUser.avatarLink);
        } else {
            headerImage.setImageRes(R.drawable.ic_user_menu);
        }
    }

    /**
     * Both rows report back to this activity's onClick, which dismisses mDialog before starting
     * the picker, so mDialog must exist before either row is tapped.
     */
    private void dialogLocationImage() {
        mDialog = new Dialog(this, R.style.Theme_Dialog);
        LinearLayout layout = (LinearLayout) LinearLayout.inflate(this, R.layout.user_dialog_location_image, null);
        ((ExpandableRowLayout) layout.findViewById(R.id.selector_camara_btn)).setOnClickListener(this);
        ((ExpandableRowLayout) layout.findViewById(R.id.selector_album_btn)).setOnClickListener(this);

        mDialog.setContentView(layout);
        mDialog.show();
    }

    public abstract void onCreateNavigation(Bundle savedInstanceState);

    @Override
    @SuppressLint("CheckResult")
    public void onClick(View v) {
        // All click sources registered in this class meet here and are told apart only by view id.
        int id = v.getId();

        if (id == R.id.header_drawer_layout) {
            // Routed through the listener instead of handled directly; with the default listener
            // this opens dialogLocationImage.
            mNavigationListener.onClickUserNavigation(v);
        } else if (id == R.id.footer_drawer_layout) {
            onClickFooterNavigation(v);
            mDrawerLayout.closeDrawer(mframeDrawer);
        } else if (id == R.id.selector_album_btn) {
            mDialog.dismiss();
            // The picked Uri becomes a Bitmap, which is saved under the current time in seconds
            // plus "_avatar" (1234567890123 ms gives "1234567890_avatar"). The returned path goes
            // into SharedCache for the next onCreate, and failures are only printed.
            RxImagePicker.with(this).requestImage(Sources.GALLERY).flatMap((Function<Uri, ObservableSource<Bitmap>>) uri -> RxImageConverters.uriToBitmap(NavigationMenuActivity.this, uri)).subscribe((Consumer<Bitmap>) bitmap -> {
                SharedCache.setUserAvatar(Utils.saveImage(bitmap, System.currentTimeMillis() / 1000 + "_avatar"));
                avatarView.setImageBitmap(bitmap);
            }, Throwable::printStackTrace);
        } else if (id == R.id.selector_camara_btn) {
            mDialog.dismiss();
            // Same chain as the gallery branch, with the camera as the source.
            RxImagePicker.with(this).requestImage(Sources.CAMERA)
                    .flatMap((Function<Uri, ObservableSource<Bitmap>>) uri -> RxImageConverters.uriToBitmap(NavigationMenuActivity.this, uri))
                    .subscribe((Consumer<Bitmap>) bitmap -> {
                SharedCache.setUserAvatar(Utils.saveImage(bitmap, System.currentTimeMillis() / 1000 + "_avatar"));
                avatarView.setImageBitmap(bitmap);
            }, Throwable::printStackTrace);
        } else if (id == R.id.navigation_btn_vi) {
            // Each flag button maps to one locale; changeLanguage does nothing if that locale is
            // already active.
            changeLanguage(Setting.LANGUAGE_ENUM.LOCALE_VIETNAMESE);
        } else if (id == R.id.navigation_btn_en) {
            changeLanguage(Setting.LANGUAGE_ENUM.LOCALE_ENGLISH);
        } else if (id == R.id.navigation_btn_zh) {
            changeLanguage(Setting.LANGUAGE_ENUM.LOCALE_CHINA);
        }
    }

    /**
     * These listener callbacks have empty bodies here.
     */
    @Override
    public void onUpdateFilterNavigation(View view) {
    }

    @Override
    public void onClickUserNavigation(View view) {
        dialogLocationImage();
    }

    @Override
    public void onClickFooterNavigation(View view) {

    }

    @Override
    public void onClickLanguageNavigation(View view) {

    }

    /**
     * Returns the instance loaded in onCreate, so callers see the avatarLink taken from
     * SharedCache.
     */
    @Override
    public GetLogin getLoginUser() {
        return mUser;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        /* close an open drawer or filter menu before the default back handling */
        if (mDrawerLayout.isDrawerOpen(mframeDrawer)) {
            mDrawerLayout.closeDrawer(mframeDrawer);
        } else if (isOpenMenuFilter) {
            hideMenuRight();
        } else {
            super.onBackPressed();
        }
    }
}
