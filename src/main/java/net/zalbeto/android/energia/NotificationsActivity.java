/*
 * Lists notifications through NotificationAdapter and hands the adapter a loading footer view. It
 * also keeps the started-activity count and sends a screen hit on resume. When the screen is
 * destroyed, it calls the adapter's unregisterReceiver.
 */
package net.zalbeto.android.energia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalbeto.android.energia.adapter.NotificationAdapter;

public class NotificationsActivity extends Activity {

    private NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        View footerView = View.inflate(this, R.layout.footer_loader, null);

        ListView list_notifications = (ListView) findViewById(R.id.list_notifications);
        // The footer is added before setAdapter, which older ListView versions require for header
        // and footer views.
        list_notifications.addFooterView(footerView);
        adapter = new NotificationAdapter(getApplicationContext(), footerView);
        list_notifications.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((EnergiaApplication) getApplication()).activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((EnergiaApplication) getApplication()).activityStopped();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs once per instance, after the superclass cleanup, so the adapter's cleanup ends
        // together with this screen.
        adapter.unregisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Tracker t = ((EnergiaApplication) getApplication()).getTracker();
        t.setScreenName("Notificações");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
