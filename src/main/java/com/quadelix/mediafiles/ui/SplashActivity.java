/*
 * Applies the stored night mode before any further screen is created, then starts MainActivity. It
 * finishes itself so it does not stay on the back stack.
 */
package com.quadelix.mediafiles.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.billing.AppSettings;

import com.quadelix.mediafiles.ui.playlist.MainActivity;

public final class SplashActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    AppCompatDelegate.setDefaultNightMode(AppSettings.INSTANCE.getNightMode());
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }
}
