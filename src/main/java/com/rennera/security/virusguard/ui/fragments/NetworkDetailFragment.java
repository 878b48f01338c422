/*
 * Shows network usage: a stats list, a gauge needle, the device's total transfer and, after a row
 * tap, that app's icon, name and transfer. onFragmentInitialize wires the views and adapter and
 * starts the needle at mLevelValue. onItemClick reads the NetworkInfo held in the tapped row's tag
 * and swings the needle to that app's percent. Both go through getLevelAnimation, which keeps the
 * last angle so each swing starts where the previous one stopped. Tapping the usage area opens the
 * system data usage screen.
 */
package com.rennera.security.virusguard.ui.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.core.NetworkInfoService;
import com.rennera.security.virusguard.helpers.ApplicationInfoHelper;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;
import com.rennera.security.virusguard.model.entities.NetworkInfo;
import com.rennera.security.virusguard.ui.adapters.NetworkStatsListAdapter;

public class NetworkDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Gauge level in percent for the first needle animation; nothing in this class changes it, so
     * the needle starts at 0 percent.
     */
    private float mLevelValue = 0f;
    /**
     * Last needle angle in degrees, not a percent; getLevelAnimation starts the next rotation from
     * it and then overwrites it.
     */
    private float mLastValue = 0f;

    private View mGaugeView;
    private ImageView mAppIcon;
    private ListView mNetworkStatsList;
    private TextView mAppTransfer;
    private TextView mTotalTransfer;

    @Override
    protected int getContentView() {
        return R.layout.fragment_network_detail;
    }

    @Override
    protected int getTitle() {
        return R.string.actionbar_title_network_status;
    }

    @Override
    protected void onFragmentInitialize() {
        mGaugeView = getView().findViewById(R.id.Network_LevelGauge);

        this.mAppIcon = (ImageView) this.getView().findViewById(R.id.Application_Icon);
        if (this.mAppIcon != null) {
            // The icon stays hidden until a row carrying app data is tapped.
            this.mAppIcon.setVisibility(View.INVISIBLE);
        }

        // Setting up the List ..

        this.mNetworkStatsList = (ListView) this.getView().findViewById(R.id.Network_StatsList);
        if (this.mNetworkStatsList != null) {
            this.mNetworkStatsList.setOnItemClickListener(this);
            this.mNetworkStatsList.setEmptyView(getView().findViewById(android.R.id.empty));
            this.mNetworkStatsList.setAdapter(new NetworkStatsListAdapter(getContext()));
        }

        // Settings up the details part of the scree ...
        getView().findViewById(R.id.Network_UsageLayout).setOnClickListener(this);

        mAppTransfer = (TextView) this.getView().findViewById(R.id.Network_AppTransfer);
        mTotalTransfer = (TextView) this.getView().findViewById(R.id.Network_TotalTransfer);

        ((TextView) this.getView().findViewById(R.id.Network_AppNameBig)).setText("");

        // Total transfer is read once here from the NetworkInfoService singleton and formatted by
        // bytes2String; row taps do not refresh it.
        if (this.mTotalTransfer != null)
            this.mTotalTransfer.setText(NetworkInfoService.bytes2String(getContext(), NetworkInfoService.getInstance(getContext()).getTotalTransfer()));

        if (this.mGaugeView != null) {
            this.mGaugeView.startAnimation(this.getLevelAnimation(this.mLevelValue));
        }
    }

    @Override
    public void onFragmentCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_network_list, menu);
    }

    /**
     * Maps a percent to a needle angle: 0 gives -90, 50 gives 0 and 100 gives 90 degrees, e.g. 25
     * gives 180 * 0.25 - 90 = -45. The rotation pivots at the view's horizontal center and 95% of
     * its height, near the needle's base.
     */
    private Animation getLevelAnimation(float level) {
        float angle = (180 * (level / 100)) - 90;

		/*
		 * Rotation: fromDegrees, toDegrees, pivotX, pivotY
		 */
        RotateAnimation rotateAnimation = new RotateAnimation(this.mLastValue, angle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.95f);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setFillBefore(true);
        // Fill after holds the needle at its end angle once the one-second animation ends, because
        // the view itself is never rotated.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);

        // Stored before returning so the next call animates from this angle instead of jumping
        // back to it.
        this.mLastValue = angle;

        return rotateAnimation;
    }

    @Override
    public void onClick(View view) {
        try {
            // The data usage activity is addressed by explicit package and class names. Below API
            // 14 a toast reports it as unsupported, and a failed start goes to ExceptionsHelper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Intent intent = new Intent();

                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                startActivity(intent);
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.title_not_supported), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ExceptionsHelper.manage(this, ex);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // A row without a NetworkInfo tag hides the app transfer and clears the big name.
            NetworkInfo info = (NetworkInfo) view.getTag();

            if (info != null) {
                if (this.mAppIcon != null) {
                    this.mAppIcon.setVisibility(View.VISIBLE);
                    this.mAppIcon.setImageDrawable(ApplicationInfoHelper.getApplicationIcon(getContext(), info.applicationInfo.packageInfo));
                }

                if (this.mAppTransfer != null) {
                    this.mAppTransfer.setVisibility(View.VISIBLE);
                    this.mAppTransfer.setText(NetworkInfoService.bytes2String(getContext(), info.appTransfer));
                }

                // The needle swings from the previous angle to this app's percent.
                if (this.mGaugeView != null)
                    this.mGaugeView.startAnimation(this.getLevelAnimation(info.getPercent()));
            } else {
                this.mAppTransfer.setVisibility(View.GONE);
            }

            ((TextView) this.getView().findViewById(R.id.Network_AppNameBig)).setText(info != null ? info.applicationInfo.label : "");
        } catch (Exception ex) {
            ExceptionsHelper.manage(this, ex);
        }
    }
}
