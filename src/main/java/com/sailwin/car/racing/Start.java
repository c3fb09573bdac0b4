/*
 * Lays the activity out as a vertical layout: the game view takes all the height left over (height
 * 0, weight 1), and a banner of fixed height sits below it. Every resume starts the menu music,
 * including a return to the pause screen.
 */
package com.sailwin.car.racing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sailwin.tdcarracing.R;

import ads.BannerView;
import ads.Interstitial;
import app.racing.GameScene;
import app.racing.SoundManager;

/**
 * Launcher: the game's view fills the screen above the ad banner
 */
public class Start extends Activity {
    /**
     * Set in onCreate from the application context and kept in a static field.
     */
    public static Context appContext;
    public BannerView bannerAdView;
    public Interstitial interstitial = new Interstitial();
    public GameScene gameScene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        bannerAdView = new BannerView(this);
        gameScene = new GameScene(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(gameScene.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // 50 dp in pixels: at density 2 the banner is 100 px high, and the cast drops any
        // fraction.
        int bannerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        layout.addView(bannerAdView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundManager.playMusic(R.raw.menu);
    }

    // Leaving the app pauses a run and releases every player.
    @Override
    protected void onPause() {
        super.onPause();
        if (SoundManager.screen == 2) SoundManager.screen = 5;
        SoundManager.stopAll();
    }

    public void showInterstitialIfReady() {
        if (interstitial.isLoaded()) interstitial.show();
    }
}
