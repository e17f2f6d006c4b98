/*
 * Full-screen image viewer. It builds an ImageView in code, with no layout, and lets Picasso load
 * the URL from the "url" extra into it asynchronously. Like the other screens, it reports its
 * start and stop to EnergiaApplication and sends a screen view on every resume.
 */
package net.zalbeto.android.energia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

/**
 * Shows the image at the "url" extra, enlarged over the question screen.
 */
public class PopupImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView image = new ImageView(this);
        // Lets the view resize to keep the loaded image's aspect ratio.
        image.setAdjustViewBounds(true);
        setContentView(image);

        Picasso.with(this).load(getIntent().getStringExtra("url")).into(image);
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
    protected void onResume() {
        super.onResume();

        // Sent again on each resume, so every return to the popup counts as a new view.
        Tracker t = ((EnergiaApplication) getApplication()).getTracker();
        t.setScreenName("Imagem");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
