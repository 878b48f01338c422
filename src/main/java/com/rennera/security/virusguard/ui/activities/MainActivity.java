/*
 * Single screen that swaps fragments inside R.id.Main_Content: home status tiles, a scanning
 * screen, and detail screens for apps, network, battery and system. Launch intents are read once
 * at start. ACTION_TRUST_APP records a trusted package and closes, EXTRA_APP_UID opens an app's
 * detail, and any other launch opens home. Tile clicks either show stored results or start a
 * ScanningFragment, whose completion callback clears the back stack and opens the matching detail
 * screen. Network, battery, system and app-list screens open only after the interstitial-ad
 * callback fires. Each fragment is created once, cached in a field and reused.
 */
package com.rennera.security.virusguard.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.NativeExpressAdView;
import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.core.ApplicationInfoService;
import com.rennera.security.virusguard.core.NetworkInfoService;
import com.rennera.security.virusguard.core.SystemSecurityService;
import com.rennera.security.virusguard.helpers.AdsHelper;
import com.rennera.security.virusguard.helpers.ApplicationInfoHelper;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;
import com.rennera.security.virusguard.instrumentation.configuration.RemoteConfigProvider;
import com.rennera.security.virusguard.instrumentation.configuration.RemoteConfigProviderFactory;
import com.rennera.security.virusguard.model.entities.ApplicationInfo;
import com.rennera.security.virusguard.ui.fragments.BatteryDetailFragment;
import com.rennera.security.virusguard.ui.fragments.HomeFragment;
import com.rennera.security.virusguard.ui.fragments.InstalledAppDetailFragment;
import com.rennera.security.virusguard.ui.fragments.InstalledAppsListFragment;
import com.rennera.security.virusguard.ui.fragments.NetworkDetailFragment;
import com.rennera.security.virusguard.ui.fragments.ScanningFragment;
import com.rennera.security.virusguard.ui.fragments.SystemDetailFragment;

public class MainActivity extends Activity implements
    InstalledAppsListFragment.OnAppSelectedListener,
    View.OnClickListener,
    ScanningFragment.OnScanCompletedListener {

    /**
     * When the launch intent carries this action, the activity records the package as trusted and
     * finishes without showing any screen.
     */
    public static String ACTION_TRUST_APP = "virusguard.app.trusted";
    public static String EXTRA_APP_UID = "appUid";
    public static String EXTRA_APP_PACKAGE = "appPackage";

    /**
     * Passed to startActivityForResult for uninstall; onIntentResult matches it and pops back one
     * screen.
     */
    private final int REQUEST_UNINSTALL_APP = 1;

    /**
     * Fragment fields are created on first navigation and reused afterwards, so listeners set at
     * creation stay attached.
     */
    private HomeFragment mHomeFragment;
    private ScanningFragment mScanFragment;
    private InstalledAppsListFragment mInstallesAppsListFragment;
    private InstalledAppDetailFragment mInstalledAppDetailFragment;
    private NetworkDetailFragment mNetworkDetailFragment;
    private BatteryDetailFragment mBatteryDetailFragment;
    private SystemDetailFragment mSystemDetailFragment;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Runs from the base onCreate before onActivityInitialize, so the layout, including
        // R.id.Main_Content, exists when the first fragment is added.
        setContentView(R.layout.activity_main);

        initializeActionbar();
    }

    @Override
    protected void onActivityInitialize() {
        try {

            // The trust path always finishes and returns, even when extras or the package key are
            // missing. In that case nothing is recorded and no fragment is added.
            if (ACTION_TRUST_APP.equals(getIntent().getAction())) {
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey(EXTRA_APP_PACKAGE)) {
                        String appPackage = getIntent().getExtras().getString(EXTRA_APP_PACKAGE);
                        ApplicationInfoService.getInstance(this).manageTrustedApp(appPackage);
                    }
                }

                finish();
                return;
            }

            // For example, an intent carrying appUid 10123 looks up that app and opens its detail
            // directly. Because home was never added, that detail screen gets no back-stack entry.
            if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey(EXTRA_APP_UID)) {
                int uid = getIntent().getExtras().getInt(EXTRA_APP_UID);
                gotoAppsDetail(ApplicationInfoService.getInstance(this).getApplicationInfo(uid));

            } else {
                gotoHome();
            }

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }
    }

    @Override
    protected void onActivityResume() {
        // Banner visibility is decided again on every resume from the remote config value.
        initializeAds();
    }

    @Override
    protected void onActivityDestroy() {
        // Stops all three services' scans so no scan keeps running for a destroyed activity.
        // System.gc only requests a collection.
        ApplicationInfoService.getInstance(this).cancelScan();
        NetworkInfoService.getInstance(this).cancelScan();
        SystemSecurityService.getInstance(this).cancelScan();

        System.gc();
    }

    private void initializeActionbar() {
        getSupportActionBar().setIcon(R.drawable.ic_actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
    }

    private void initializeAds() {
        // Either branch of the callback looks up the banner view and does nothing if it is absent.
        // A config error is treated the same as the banner being disabled.
        RemoteConfigProviderFactory
            .get()
            .getBoolean(RemoteConfigProvider.USE_BANNER_ADS, new RemoteConfigProvider.BooleanCallback() {
                @Override
                public void onValue(boolean useBannerAds) {
                    if (useBannerAds) {
                        showBannerAds();

                    } else {
                        hideBannerAds();
                    }
                }

                @Override
                public void onError() {
                    hideBannerAds();
                }
            });
    }

    private void showBannerAds() {
        NativeExpressAdView adView = (NativeExpressAdView)findViewById(R.id.adBannerView);
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            // Each resume with banners enabled issues a fresh ad load.
            adView.loadAd(AdsHelper.getRequest());
        }
    }

    private void hideBannerAds() {
        NativeExpressAdView adView = (NativeExpressAdView)findViewById(R.id.adBannerView);
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean onActivityOptionsItemSelected(MenuItem item) {
        // Rescan cases keep true. The home case pops one screen and then falls into default, so
        // both home and unknown ids return the base class's result.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                gotoBack();
                // Falls through to the default handling

            default:
                handled = super.onActivityOptionsItemSelected(item);
                break;

            case R.id.MenuCommand_RescanApps:
                // Clears the whole back stack first, so the new forced scan becomes the only entry
                // above home.
                removeScan();
                gotoScan(ScanningFragment.SCAN_APPS, true);
                break;

            case R.id.MenuCommand_RescanNetwork:
                removeScan();
                gotoScan(ScanningFragment.SCAN_NETWORK, true);
                break;

            case R.id.MenuCommand_RescanSystem:
                removeScan();
                gotoScan(ScanningFragment.SCAN_SYSTEM, true);
                break;
        }

        return handled;
    }

    @Override
    protected void onActivityLowMemory() {
        // Cancels running scans, then puts the home fragment back in the content area.
        ApplicationInfoService.getInstance(this).cancelScan();
        NetworkInfoService.getInstance(this).cancelScan();
        SystemSecurityService.getInstance(this).cancelScan();

        gotoHome();
    }

    @Override
    public void OnAppSelected(ApplicationInfo applicationInfo) {
        try {
            gotoAppsDetail(applicationInfo);

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }
    }

    @Override
    protected void onIntentResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_UNINSTALL_APP:
                // Any result code from the uninstall screen pops back one screen from the app
                // detail.
                gotoBack();

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.Battery_Status:
                    gotoBatteryDetail();
                    break;

                case R.id.System_Status:
                    // Shows the system detail once the service reports completion; otherwise
                    // starts a scan without forcing it.
                    if (SystemSecurityService.getInstance(this).isCompleted()) {
                        gotoSystemDetail();
                    } else {
                        gotoScan(ScanningFragment.SCAN_SYSTEM, false);
                    }

                    break;

                case R.id.Apps_Status:
                    // Shows the stored results, or starts a scan when no applications are stored yet.
                    if (ApplicationInfoService.getInstance(this).getInstalledApps() == null || ApplicationInfoService.getInstance(this).getInstalledApps().size() == 0) {
                        gotoScan(ScanningFragment.SCAN_APPS, false);
                    } else {
                        gotoAppsList();
                    }

                    break;

                case R.id.Network_Status:
                    // Shows the stored results, or starts a scan when no network stats are stored yet.
                    if (NetworkInfoService.getInstance(this).getNetworkStats() == null || NetworkInfoService.getInstance(this).getNetworkStats().size() == 0) {
                        gotoScan(ScanningFragment.SCAN_NETWORK, false);
                    } else {
                        gotoNetworkDetail();
                    }

                    break;

                case R.id.MenuCommand_UninstallApps:
                    // Reads the clicked view's tag as an ApplicationInfo. A missing or different
                    // tag throws, and the catch below sends it to ExceptionsHelper.
                    startActivityForResult(ApplicationInfoHelper.uninstallPackahe(((ApplicationInfo) view.getTag()).packageInfo), REQUEST_UNINSTALL_APP);

                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }
    }

    @Override
    public void OnScanComplete(int scanType) {
        try {
            // Pops every entry, including the scan itself, so Back from the result screen returns
            // to home instead of the finished scan.
            removeScan();

            // A scan type matching none of the cases leaves the screen showing whatever remains
            // after the pop.
            switch (scanType) {
                case ScanningFragment.SCAN_APPS:
                    gotoAppsList();
                    break;
                case ScanningFragment.SCAN_NETWORK:
                    gotoNetworkDetail();
                    break;
                case ScanningFragment.SCAN_SYSTEM:
                    gotoSystemDetail();
                    break;
            }

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }
    }

    @Override
    public void OnScanCancelled(int scanType) {
        try {
            // Pops only the scan entry, returning to the screen shown before the scan started.
            gotoBack();

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Does not save any state.
    }

    private void gotoBack() {
        // Pops only when an entry exists, so with an empty stack this call neither changes the
        // screen nor closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    private void removeScan() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void gotoHome() {
        try {

            if (mHomeFragment == null) {
                mHomeFragment = new HomeFragment();
                // Home's tiles report clicks to this activity's onClick.
                mHomeFragment.setOnClickListener(this);
            }

            Fragment homeFragment = getSupportFragmentManager().findFragmentByTag(mHomeFragment.getFragmentTag());

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

            // Adds home when no fragment with its tag is attached and replaces otherwise. Neither
            // transaction touches the back stack, so home stays the base screen.
            if (homeFragment == null) {
                transaction.add(R.id.Main_Content, mHomeFragment, mHomeFragment.getFragmentTag());

            } else {
                transaction.replace(R.id.Main_Content, mHomeFragment, mHomeFragment.getFragmentTag());
            }

            // commitAllowingStateLoss lets the commit run after state has been saved, for example
            // from a low-memory callback, without IllegalStateException; the change may then be
            // lost on restore.
            transaction.commitAllowingStateLoss();

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked and the request code is ignored. This class issues a
        // single permission request, so a grant restarts the system scan with force set to true.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gotoScan(ScanningFragment.SCAN_SYSTEM, true);
        }
    }

    private void gotoScan(int scanType, boolean force) {

        // On API 21 and later, a system scan first needs READ_EXTERNAL_STORAGE. If the permission
        // is missing, it is requested and this call returns. The retry from
        // onRequestPermissionsResult always forces, so the caller's force value is not kept.
        if (scanType == ScanningFragment.SCAN_SYSTEM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, 0);

                return;

            }
        }

        // One scan fragment is reused; its listener, type and force flag are reset before each
        // transaction.
        if (mScanFragment == null) {
            mScanFragment = new ScanningFragment();
        }

        mScanFragment.setOnScanCompleteListener(this);
        mScanFragment.setScanType(scanType);
        mScanFragment.setForce(force);
        getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,R.anim.slide_in_left, R.anim.slide_out_right)
            .replace(R.id.Main_Content, mScanFragment, mScanFragment.getFragmentTag())
            .addToBackStack(null)
            .commitAllowingStateLoss();
    }

    private void gotoNetworkDetail() {
        // Navigation happens inside onAdDismissed, so the detail screen appears only when
        // AdsHelper invokes that callback.
        AdsHelper.showInterstitialAd(getApplicationContext(), new AdsHelper.InterstitialAdCallback() {
            @Override
            public void onAdDismissed() {
                navigateNetworkDetail();
            }
        });
    }

    private void navigateNetworkDetail() {
        if (mNetworkDetailFragment == null) {
            mNetworkDetailFragment = new NetworkDetailFragment();
        }

        getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
            .replace(R.id.Main_Content, mNetworkDetailFragment, mNetworkDetailFragment.getFragmentTag())
            .addToBackStack(null)
            .commitAllowingStateLoss();
    }

    private void gotoBatteryDetail() {
        AdsHelper.showInterstitialAd(getApplicationContext(), new AdsHelper.InterstitialAdCallback() {
            @Override
            public void onAdDismissed() {
                navigateBatteryDetail();
            }
        });
    }

    private void navigateBatteryDetail() {
        if (mBatteryDetailFragment == null) {
            mBatteryDetailFragment = new BatteryDetailFragment();
        }

        getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
            .replace(R.id.Main_Content, mBatteryDetailFragment, mBatteryDetailFragment.getFragmentTag())
            .addToBackStack(null)
            .commitAllowingStateLoss();
    }

    private void gotoSystemDetail() {
        AdsHelper.showInterstitialAd(getApplicationContext(), new AdsHelper.InterstitialAdCallback() {
            @Override
            public void onAdDismissed() {
                navigateSystemDetail();
            }
        });
    }

    private void navigateSystemDetail() {
        if (mSystemDetailFragment == null) {
            mSystemDetailFragment = new SystemDetailFragment();
        }

        getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
            .replace(R.id.Main_Content, mSystemDetailFragment, mSystemDetailFragment.getFragmentTag())
            .addToBackStack(null)
            .commitAllowingStateLoss();
    }

    private void gotoAppsList() {
        AdsHelper.showInterstitialAd(getApplicationContext(), new AdsHelper.InterstitialAdCallback() {
            @Override
            public void onAdDismissed() {
                navigateToAppsList();
            }
        });
    }

    private void navigateToAppsList() {
        if (mInstallesAppsListFragment == null) {
            mInstallesAppsListFragment = new InstalledAppsListFragment();
            mInstallesAppsListFragment.setOnAppSelectedListener(this);
        }

        getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
            .replace(R.id.Main_Content, mInstallesAppsListFragment, mInstallesAppsListFragment.getFragmentTag())
            .addToBackStack(null)
            .commitAllowingStateLoss();
    }

    private void gotoAppsDetail(ApplicationInfo applicationInfo) {
        // App detail opens immediately, without the interstitial used for the other detail
        // screens.
        navigateToAppsDetail(applicationInfo);
    }

    private void navigateToAppsDetail(ApplicationInfo applicationInfo) {

        if (mInstalledAppDetailFragment == null) {
            mInstalledAppDetailFragment = new  InstalledAppDetailFragment();
            mInstalledAppDetailFragment.setOnClickListener(this);
        }

        // Replaces whatever app the reused fragment showed before.
        mInstalledAppDetailFragment.setApplication(applicationInfo);

        FragmentTransaction transaction = getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
            .replace(R.id.Main_Content, mInstalledAppDetailFragment, mInstalledAppDetailFragment.getFragmentTag());

        // Adds a back-stack entry only when home is attached. When detail was opened straight from
        // an EXTRA_APP_UID launch, there is no entry, and Back leaves the activity.
        if (mHomeFragment != null) {
            Fragment homeFragment = getSupportFragmentManager().findFragmentByTag(mHomeFragment.getFragmentTag());
            if (homeFragment != null) {
                transaction.addToBackStack(null);
            }
        }

        transaction.commitAllowingStateLoss();
    }
}
