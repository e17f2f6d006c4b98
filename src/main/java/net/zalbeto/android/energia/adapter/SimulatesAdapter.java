/*
 * Lists the simulates whose start and end dates enclose the current time, one name per row. The
 * list is filled once in the constructor from the shared SyncService data, and rebuilt whenever a
 * local broadcast reports that data was loaded. A footer view stays visible until data is
 * available and is hidden after the first non-null load or after any load broadcast. The
 * constructor registers the receiver, so the owner has to call unregisterReceiver when done.
 */
package net.zalbeto.android.energia.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import net.zalbeto.android.energia.R;
import net.zalbeto.android.energia.model.Simulate;
import net.zalbeto.android.energia.services.SyncService;

public class SimulatesAdapter extends BaseAdapter
{
    private        ArrayList<Simulate> simulates;
    private        Context             context;
    /**
     * Hidden as soon as simulate data is available.
     */
    private        View                footer_view;

    public SimulatesAdapter(final Context context, final View footer_view)
    {
        super();

        this.context     = context;
        this.footer_view = footer_view;

        simulates = new ArrayList<Simulate>();

        // mMessageReceiver is set by an instance field initializer, which Java runs before this
        // constructor body, so it is already non-null when registered here.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter(SyncService.SyncServiceDataLoadedNotification));

        ArrayList<Simulate> loadedSimulates = SyncService.sharedDataSync(context).getSimulates(true);

        // With no data yet, the list stays empty and the footer stays visible until the broadcast
        // arrives.
        if(loadedSimulates != null)
        {
            Date d = new Date();

            for (Simulate s : loadedSimulates)
            {
                // Both ends are inclusive: a simulate ending exactly now is still listed, while
                // one starting a moment later is not.
                if (s.getStartDate().compareTo(d) <= 0 && s.getEndDate().compareTo(d) >= 0)
                    this.simulates.add(s);
            }

            footer_view.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals(SyncService.SyncServiceDataLoadedNotification) == true)
            {
                // The list is rebuilt from scratch on each broadcast, so simulates whose window
                // has passed drop out.
                SimulatesAdapter.this.simulates.clear();

                ArrayList<Simulate> loadedSimulates = SyncService.sharedDataSync(context).getSimulates(false);

                if(loadedSimulates != null)
                {
                    Date d = new Date();

                    for (Simulate s : loadedSimulates)
                    {
                        if (s.getStartDate().compareTo(d) <= 0 && s.getEndDate().compareTo(d) >= 0)
                            SimulatesAdapter.this.simulates.add(s);
                    }
                }

                SimulatesAdapter.this.notifyDataSetChanged();
                // Hidden even when the reload returns null, which leaves an empty list.
                footer_view.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Called when the screen is destroyed, so the adapter stops handling load broadcasts.
     */
    public void unregisterReceiver()
    {
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public int getCount()
    {
        return this.simulates.size();
    }

    @Override
    public Object getItem(int i)
    {
        return this.simulates.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id, so ids do not stay with a simulate when the list is
        // rebuilt.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder holder;

        if(view == null)
        {
            view   = View.inflate(this.context, R.layout.list_item_simulate, null);
            holder = new ViewHolder();

            holder.txtName = (TextView)view.findViewById(R.id.txtName);

            view.setTag(holder);
        }
        else
            holder = (ViewHolder)view.getTag();

        Simulate s = (Simulate)this.getItem(i);
        holder.txtName.setText(s.getName());

        return view;
    }

    private class ViewHolder
    {
        public TextView txtName;
    }
}
