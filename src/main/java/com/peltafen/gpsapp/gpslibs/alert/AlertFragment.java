/*
 * Lists the logged-in user's stored alerts, unread first and then newest first, and keeps the list
 * in step with the database. onInit loads the list from AlertHistoryDAO, and updateListData
 * renders it. updateListData runs again after read-all and after an incoming alert message reloads
 * the list. Delete-all and read-all go through confirmation dialogs that call back into
 * deleteAllAlert and readAllAlert. Tapping a row marks it read, saves it and opens its detail.
 */
package com.peltafen.gpsapp.gpslibs.alert;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.AbstractFragment;
import com.peltafen.gpsapp.base.ControllerId;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.sql.bo.AlertHistory;
import com.peltafen.gpsapp.sql.dao.AlertHistoryDAO;
import com.peltafen.gpsapp.utils.annotation.MethodMask;
import com.peltafen.gpsapp.utils.annotation.MethodMaskMessage;
import com.peltafen.gpsapp.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlertFragment extends AbstractFragment {
    private RecyclerView recyclerView;
    /**
     * Shared with the current AlertAdapter, which renders this list directly.
     */
    private ArrayList<AlertHistory> mList;
    private MainActivity main;
    private AlertHistoryDAO alertHistoryDao;
    private ExtendedTextView alertEmpty;

    @MethodMask("newInstance")
    public static AlertFragment newInstance() {
        AlertFragment fragment = new AlertFragment();
        Bundle args = buildParentArguments(ControllerId.ALERT_FRAGMENT, R.string.alert_manager_title, R.layout.alert_listview_layout, R.menu.alert);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onInit(View view) {
        super.onInit(view);
        main = (MainActivity) getActivity();
        main.setBackHeader();
        alertHistoryDao = new AlertHistoryDAO(main);
        // Loaded here because setContent's call to updateListData reads mList.
        mList = alertHistoryDao.getAlertList(main.getLoginUser().userName);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setContent(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.alert_listview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(main);
        recyclerView.setLayoutManager(mLayoutManager);
        alertEmpty = (ExtendedTextView) view.findViewById(R.id.alert_empty);
        updateListData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_delete_all) {
            // Both dialogs are only offered when there is at least one alert.
            if (mList.size() > 0)
                main.showDialog(new DialogDeleteAlert(main, this));

        } else if (item.getItemId() == R.id.menu_read_all) {
            if (mList.size() > 0)
                main.showDialog(new DialogReadAllAlert(main, this));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the user's alerts from the database, then empties the in-memory list in place so the
     * existing adapter sees the change.
     */
    protected void deleteAllAlert() {
        alertHistoryDao.deleteAll(main.getLoginUser().userName);
        alertEmpty.setVisibility(View.VISIBLE);
        mList.clear();
        // the adapter shares mList, so it must be told the list is now empty
        if (recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    protected void readAllAlert() {
        // Marks only the unread alerts as read, then reloads the full list so read state and order
        // come from the database.
        ArrayList<AlertHistory> mListNoRead = alertHistoryDao.getAlertListNotRead(main.getLoginUser().userName);
        alertHistoryDao.readAllAlert(mListNoRead);
        mList = alertHistoryDao.getAlertList(main.getLoginUser().userName);
        updateListData();
    }

    private void updateListData() {
        // With no alerts, the empty label is shown and no new adapter is created.
        if (mList.size() <= 0) {
            alertEmpty.setVisibility(View.VISIBLE);
            return;
        }
        alertEmpty.setVisibility(View.GONE);
        // Sorts mList in place, and the new adapter then shares it.
        Collections.sort(mList, new SortByTimeAndRead());
        AlertAdapter alertAdapter = new AlertAdapter(main, mList, new AlertAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AlertHistory item) {
                // The read flag is set on the shared item and saved before leaving for the detail
                // screen.
                item.isStateRead = true;
                alertHistoryDao.updateAlertState(item);
                main.showFragment(AlertDetailFragment.newInstance(item.vehiclePlate, item.alerId));
            }
        });
        recyclerView.setAdapter(alertAdapter);
    }

    @Override
    public void onReceivedMessage(BAMessage message) {
        // Only alert messages are handled; every other message type is ignored.
        switch ((BAMessageType) message.messageType) {
            case ALERT_MESSAGE:
                doAlertMessage(message);
                break;
            default:
                break;
        }
    }

    @MethodMaskMessage(index = BAMessageType.ALERT_MESSAGE)
    public void doAlertMessage(BAMessage message) {
        // The activity handles the message first. Then the list is reloaded from the database and
        // redrawn.
        main.doAlertMessage(message);
        mList = alertHistoryDao.getAlertList(main.getLoginUser().userName);
        updateListData();
    }

    @Override
    public void onBackPressed() {
        main.showFragment(TrackingFragment.newInstance());
    }


    /**
     * Orders unread before read, then by timeStart descending. An unread alert at 100 comes before
     * a read one at 200. For two unread alerts at 100 and 200, compare returns 1, so the one at
     * 200 comes first.
     */
    private class SortByTimeAndRead implements Comparator<AlertHistory> {
        @Override
        public int compare(AlertHistory o1, AlertHistory o2) {
            int ret = 0;
            if (!o2.isStateRead && o1.isStateRead)
                ret = 1;
            else if (o2.isStateRead && !o1.isStateRead)
                ret = -1;
            // Time only breaks ties when both alerts share the same read state; equal times return
            // 0.
            if (ret == 0) {
                if (o1.timeStart < o2.timeStart)
                    ret = 1;
                else if (o1.timeStart > o2.timeStart)
                    ret = -1;
            }
            return ret;
        }
    }

}
