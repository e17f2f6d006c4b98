/*
 * Entry screen of the app. The login button checks that the trimmed login and the password are not
 * empty, then runs LoginAsyncTask. That task calls SyncService.login off the main thread; when it
 * gets a user, it stores the user in EnergiaApplication and opens MenuActivity. The guest button
 * skips the server and takes the same path with a null user. onStart and onStop report to the
 * application, and every resume sends a screen view to the analytics tracker.
 */
package net.zalbeto.android.energia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalbeto.android.energia.model.User;
import net.zalbeto.android.energia.services.SyncService;

/**
 * The app's start: a student logs in against the server, or a guest enters without a user.
 */
public class LoginActivity extends Activity {

    private EditText editLogin;
    private EditText editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editLogin = (EditText) findViewById(R.id.editLogin);
        editPassword = (EditText) findViewById(R.id.editPassword);

        findViewById(R.id.txtLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login is trimmed but the password is not. A login of only spaces is refused
                // here, while a password of only spaces passes and is sent as typed.
                if (editLogin.getText().toString().trim().length() == 0 || editPassword.getText().toString().length() == 0) {
                    showAlert("Preencha seu login e sua senha!");
                } else {
                    // doInBackground reads strings[0] as the login and strings[1] as the password,
                    // so this argument order must stay the same.
                    new LoginAsyncTask().execute(editLogin.getText().toString().trim(), editPassword.getText().toString());
                }
            }
        });

        findViewById(R.id.txtGuest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes null as the user, through the same path a successful login takes.
                startMenu(null);
            }
        });
    }

    /**
     * Shared by both buttons and the task. The user is set on the application before MenuActivity
     * is started, so it is already in place when the menu starts.
     */
    private void startMenu(User user) {
        ((EnergiaApplication) getApplication()).setUser(user);
        startActivity(new Intent(LoginActivity.this, MenuActivity.class));
    }

    private void showAlert(String message) {
        new AlertDialog.Builder(LoginActivity.this).setTitle("Energia").setMessage(message).setNeutralButton("OK", null).create().show();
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

        Tracker t = ((EnergiaApplication) getApplication()).getTracker();
        t.setScreenName("Login");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Asks the server for the user of this login and password. A refusal, or a server that can't
     * be reached, shows an alert.
     */
    private class LoginAsyncTask extends AsyncTask<String, Void, User> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the screen stays blocked until onPostExecute
            // dismisses the dialog.
            dialog = ProgressDialog.show(LoginActivity.this, "Energia", "Entrando...", true, false);
        }

        @Override
        protected User doInBackground(String... strings) {
            try {
                // Any exception here becomes null, for example an unreachable server or a bad
                // answer, and so does a 401 refusal. onPostExecute can't tell these cases apart
                // and shows the same alert for all of them.
                return SyncService.login(strings[0], strings[1]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
            // Dismissed before the branch, so the dialog closes on both outcomes.
            dialog.dismiss();

            if (user == null) {
                showAlert("Login ou senha inválidos!");
            } else {
                startMenu(user);
            }
        }
    }
}
