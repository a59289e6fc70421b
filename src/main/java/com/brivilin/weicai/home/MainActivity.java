/*
 * Hosts the three main tabs in a pager and runs the start-up sequence: a welcome dialog on the
 * first launch, otherwise a splash dialog whose dismissal restyles the status bar and starts the
 * daily sign-in check. The tab index is shared by the pager listener, the tab clicks and
 * onActivityResult, and splashShowing feeds the status-bar choice. Each resume asks for storage
 * permission at most once per activity instance. A location lookup is started with a callback that
 * holds the activity only weakly, and a sync event reruns the sign-in check.
 */
package com.brivilin.weicai.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivilin.weicai.AppInitializer;
import com.brivilin.weicai.R;
import com.brivilin.weicai.base.BaseActivity;
import com.brivilin.weicai.buy.ShopFragment;
import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.common.Events.SyncEvent;
import com.brivilin.weicai.my.MyFragment;
import com.brivilin.weicai.my.setting.PermissionDialog;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.util.ListUtils;
import com.brivilin.weicai.util.LocationHelper;
import com.brivilin.weicai.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * Pages in pager order: 0 home, 1 shop, 2 my; they are created once and handed out by the
     * pager adapter.
     */
    private HomeBaseDialog[] fragments = new HomeBaseDialog[3];
    private View[] tabViews = new View[3];
    /**
     * Index of the selected tab, kept in step by page changes and tab clicks; onActivityResult
     * forwards to this page.
     */
    private int currentIndex;
    /**
     * True from showing the splash until its dismissal; it forces the overlay status bar on every
     * tab.
     */
    private boolean splashShowing;
    private SplashDialog splashDialog;
    private boolean storagePermissionAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize();
        showStartupDialog();
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);

        fragments[0] = new HomeFragment();
        fragments[1] = new ShopFragment();
        fragments[2] = new MyFragment();

        setupViews();

        EventBus.getDefault().register(this);
        requestLocation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Switches to the page in the "index" extra, or page 0 when it is absent; the page
        // listener then updates the tabs and the status bar.
        int index = intent.getIntExtra("index", 0);
        viewPager.setCurrentItem(index);
    }

    private void requestLocation() {
        new LocationHelper().request(this, 1, new LocationCallback(this));
    }

    private void showStartupDialog() {
        // First launch: the welcome dialog is shown and the flag cleared, so every later launch
        // takes the splash branch. This branch starts no sign-in check.
        if (CacheUtil.get("IS_FIRST_LAUNCH", true)) {
            new WelcomeDialog().show(getSupportFragmentManager(), "welcome");
            CacheUtil.put("IS_FIRST_LAUNCH", false);
        } else {
            splashShowing = true;
            splashDialog = new SplashDialog();
            splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The flag is cleared before updateStatusBar so the current tab gets its
                    // normal style.
                    splashShowing = false;
                    updateStatusBar(currentIndex);
                    showCheckinDialog();
                }
            });
            splashDialog.show(getSupportFragmentManager(), "splash");
        }
    }

    @Subscribe
    public void onLogin(SyncEvent event) {
        showCheckinDialog();
    }

    private void showCheckinDialog() {
        // A fresh dialog each time; it shows itself only if the server says a claim is open.
        new CheckinDialog().checkCheckinStatus(this);
    }

    /**
     * Static and holding the activity only through a WeakReference, so a pending location request
     * does not keep a finished activity alive; results that arrive after the activity is collected
     * are dropped.
     */
    private static class LocationCallback implements LocationHelper.Listener {
        private WeakReference<MainActivity> activityRef;
        private String lastLocation;

        public LocationCallback(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLocation(String city, String address) {
            if (activityRef.get() != null) {
                lastLocation = city;
                uploadLocation();
                // Cached as "city,address".
                CacheUtil.put("LOCATION", city+","+address);
            }
        }

        private void uploadLocation() {
            // The token is sent with its dashes removed.
            String token = UserSession.getToken().replace("-", "");
            ListUtils.upload(token, lastLocation);
        }
    }

    private void setupViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // With three pages, a limit of 2 keeps all of them alive whichever page is selected.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instances rather than creating new ones.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateStatusBar(position);
                updateTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        RelativeLayout tab0 = (RelativeLayout) findViewById(R.id.rlHome);
        RelativeLayout tab1 = (RelativeLayout) findViewById(R.id.rlFind);
        RelativeLayout tab2 = (RelativeLayout) findViewById(R.id.rlMy);
        tabViews[0] = tab0;
        tabViews[1] = tab1;
        tabViews[2] = tab2;

        tab0.setOnClickListener(this);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);

        updateStatusBar(0);
        updateTabSelection(0);
    }

    private void updateStatusBar(int position) {
        // Tab 2 always uses the overlay status bar; the other tabs use light-mode icons, except
        // while the splash is up. Below API 23 the light flag does not exist, so StatusBarCompat's
        // translucent toggle is used instead.
        if (position == 2) {
            setStatusBarOverlay();
        } else {
            if (splashShowing) {
                setStatusBarOverlay();
            } else {
                setStatusBarLightMode();
            }
        }
    }

    private void setStatusBarOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);
        }
    }

    private void setStatusBarLightMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            qiu.niorgai.StatusBarCompat.translucentStatusBar(this, false);
        }
    }

    @Override
    public void onSafeClick(View v) {
        // Unknown ids leave currentIndex unchanged. The jump is made without smooth scrolling, and
        // onPageSelected then repeats the status-bar and tab updates.
        switch (v.getId()) {
            case R.id.rlHome:
                currentIndex = 0;
                break;
            case R.id.rlFind:
                currentIndex = 1;
                break;
            case R.id.rlMy:
                currentIndex = 2;
                break;
        }
        updateTabSelection(currentIndex);
        viewPager.setCurrentItem(currentIndex, false);
    }

    private void updateTabSelection(int position) {
        // Exactly one tab ends up selected.
        for (View view : tabViews) {
            view.setSelected(false);
        }
        tabViews[position].setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, but requestStoragePermission prompts only once per activity
        // instance.
        checkPermissions();
    }

    private void checkPermissions() {
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        boolean havePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // asked once: the resume after the prompt, and each later one, would ask again
        if (!havePermission && !storagePermissionAsked) {
            storagePermissionAsked = true;
            boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // If the system advises a rationale, PermissionDialog explains first; otherwise the
            // system prompt opens directly. Both use request code 1.
            if (shouldRequest) {
                PermissionDialog.newInstance(R.string.store_permission_confirmation, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, R.string.store_permission_confirmation)
                        .show(getSupportFragmentManager(), "");
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result, as when the prompt is interrupted, counts as a denial and shows
                // the explanation toast.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show(R.string.store_permission_confirmation);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the selected page receives the result.
        fragments[currentIndex].onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        ListUtils.clear(this);
    }
}
