/*
 * Backs a list of notifications taken from the shared SyncService data. The constructor registers
 * a local broadcast receiver and takes any notifications already available. When the sync service
 * announces loaded data, the receiver replaces the list, refreshes the views and hides the loading
 * footer. The owner must call unregisterReceiver when done, since the broadcast manager keeps the
 * receiver, which references this adapter.
 */
package net.zalbeto.android.energia.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.zalbeto.android.energia.R;
import net.zalbeto.android.energia.model.Notification;
import net.zalbeto.android.energia.services.SyncService;

public class NotificationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Notification> notifications;
    /**
     * Loading footer owned by the list; it stays visible until data has been taken in.
     */
    private View footer_view;
    private SimpleDateFormat dateFormat;

    public NotificationAdapter(Context context, View footer_view) {
        this.context = context;
        this.footer_view = footer_view;

        notifications = new ArrayList<Notification>();
        // Minutes are padded, so seven past nine shows as "9:07".
        dateFormat = new SimpleDateFormat("d/MM/yyyy 'às' H:mm");

        // Registered before the first read, so a load finishing right after that read still
        // reaches the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter(SyncService.SyncServiceDataLoadedNotification));

        // A null result leaves the list empty and the footer visible until the broadcast arrives.
        ArrayList<Notification> notificationsArrayList = SyncService.sharedDataSync(context).getNotifications(true);
        if (notificationsArrayList != null) {
            notifications.addAll(notificationsArrayList);
            footer_view.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the screen is destroyed, so the adapter stops handling load broadcasts.
     */
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int i) {
        return notifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids are not stable across reloads.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.list_item_notification, null);
            holder = new ViewHolder();
            holder.notification_text = (TextView)view.findViewById(R.id.notification_text);
            holder.notification_time = (TextView)view.findViewById(R.id.notification_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Rows alternate between two background colours by position parity, applied to both text
        // views.
        int bgColor = i % 2 == 0 ?
                Color.parseColor("#e1e1e1") :
                Color.parseColor("#f8f8f8");

        holder.notification_text.setBackgroundColor(bgColor);
        holder.notification_time.setBackgroundColor(bgColor);

        Notification notification = (Notification)getItem(i);
        holder.notification_text.setText(notification.getMessage());
        // Formatted with the pattern set in the constructor.
        holder.notification_time.setText(dateFormat.format(notification.getDate()));

        return view;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action clears and reloads the list.
            if (intent.getAction().equals(SyncService.SyncServiceDataLoadedNotification)) {
                // The list is cleared before reloading, so a null result leaves it empty; the
                // footer is hidden either way.
                notifications.clear();
                ArrayList<Notification> notificationArrayList = SyncService.sharedDataSync(context).getNotifications(false);
                if (notificationArrayList != null)
                    notifications.addAll(notificationArrayList);
                notifyDataSetChanged();
                footer_view.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Caches both text views in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView notification_text;
        public TextView notification_time;
    }
}
