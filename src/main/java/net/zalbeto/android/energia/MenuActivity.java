/*
 * Main screen hub: four click targets lead to logout, info, notifications and the simulate list,
 * and the welcome line uses the user's name. On creation it reloads any simulate saved to file.
 * When the application then holds a simulate, it starts SimulateActivity at once, so an unfinished
 * simulate resumes. Back goes to the same logout confirmation as the logout link.
 */
package net.zalbeto.android.energia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalbeto.android.energia.model.User;

import org.apache.commons.lang.WordUtils;

/**
 * Main menu. A null getCurrentUser() means a guest: no welcome text is shown, and notifications are
 * blocked.
 */
public class MenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        findViewById(R.id.txtLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        findViewById(R.id.lay_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInfo();
            }
        });

        findViewById(R.id.lay_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNotifications();
            }
        });

        findViewById(R.id.lay_simulates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSimulates();
            }
        });

        User u = ((EnergiaApplication) getApplication()).getCurrentUser();

        if (u != null) {
            TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
            // capitalizeFully lowercases each word before capitalizing it, so "ALUNO TESTE" shows
            // as "Aluno Teste".
            txtWelcome.setText("Bem-vindo " + WordUtils.capitalizeFully(u.getName()) + "!");
        }

        ((EnergiaApplication) getApplication()).loadSimulate();

        // The check runs after the load, so it also sees a simulate that was already in memory
        // when the file could not be read.
        if (((EnergiaApplication) getApplication()).getCurrentSimulate() != null) {
            startActivity(new Intent(MenuActivity.this, SimulateActivity.class));
        }
    }

    private void startInfo() {
        startActivity(new Intent(MenuActivity.this, InfoActivity.class));
    }

    private void startNotifications() {
        // Checked at click time, so the user state is read fresh on each tap.
        if (((EnergiaApplication) getApplication()).getCurrentUser() != null) {
            startActivity(new Intent(MenuActivity.this, NotificationsActivity.class));
        } else {
            new AlertDialog.Builder(MenuActivity.this).setTitle("Energia").setMessage("Esta área é exclusiva para alunos do Energia!").setNeutralButton("OK", null).create().show();
        }
    }

    private void startSimulates() {
        startActivity(new Intent(MenuActivity.this, SimulatesActivity.class));
    }

    /**
     * Choosing "Sim" finishes this activity; "Não" only closes the dialog.
     */
    private void logout() {
        new AlertDialog.Builder(MenuActivity.this).setTitle("Energia").setMessage("Você tem certeza que deseja sair?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MenuActivity.this.finish();
            }
        }).setNegativeButton("Não", null).create().show();

    }

    /**
     * Back never leaves directly; it asks for the same confirmation as the logout link.
     */
    @Override
    public void onBackPressed() {
        logout();
    }

    /**
     * onStart and onStop keep the application's count of started activities, which runs
     * checkAndNullQuestion when it falls to zero.
     */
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

    /**
     * Sends a "Menu" screen view on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Tracker t = ((EnergiaApplication) getApplication()).getTracker();
        t.setScreenName("Menu");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
