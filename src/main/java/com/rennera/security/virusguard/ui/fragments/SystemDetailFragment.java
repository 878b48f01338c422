/*
 * Builds its findings list only after a remote configuration lookup says whether the adapter
 * should use native ads, falling back to false on error. On each resume the gauge arrow swings to
 * one side depending on whether the SystemSecurityService singleton holds any results. Row taps
 * dispatch on the finding's type. Setting findings open a settings screen through the service.
 * File findings are kept in mCurrentElement and confirmed in a dialog whose yes button, handled by
 * onClick, deletes that file.
 */
package com.rennera.security.virusguard.ui.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.core.SystemSecurityService;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;
import com.rennera.security.virusguard.instrumentation.configuration.RemoteConfigProvider;
import com.rennera.security.virusguard.instrumentation.configuration.RemoteConfigProviderFactory;
import com.rennera.security.virusguard.model.entities.SystemInfo;
import com.rennera.security.virusguard.ui.adapters.SystemStatusListAdapter;

/**
 * Lists system security findings under a gauge. Setting rows open settings screens, and file rows
 * ask to delete a file.
 */
public class SystemDetailFragment extends Fragment implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

    /**
     * The file finding awaiting confirmation; set before the dialog opens and cleared once its
     * file is deleted.
     */
    private SystemInfo mCurrentElement;
    private ListView mList;

    @Override
    protected int getContentView() {
        return R.layout.fragment_system_detail;
    }

    @Override
    protected int getTitle() {
        return R.string.actionbar_title_system_status;
    }

    @Override
    protected void onFragmentInitialize() {
        // The list gets no adapter until this callback runs, so it stays empty while the value is
        // fetched.
        RemoteConfigProviderFactory.get().getBoolean(RemoteConfigProvider.USE_NATIVE_ADS, new RemoteConfigProvider.BooleanCallback() {
            @Override
            public void onValue(boolean value) {
                initialzeList(value);
            }

            @Override
            public void onError() {
                initialzeList(false);
            }
        });
    }

    private void initialzeList(boolean useNativeAds) {
        // The callback can run when the fragment has no view, in which case the list is left
        // alone.
        if (getView() == null) {
            return;
        }

        mList = (ListView) getView().findViewById(R.id.System_ResultsList);

        if (mList != null) {
            mList.setOnItemClickListener(this);
            mList.setEmptyView(getView().findViewById(android.R.id.empty));
            mList.setAdapter(new SystemStatusListAdapter(getContext(), useNativeAds));
        }
    }

    @Override
    public void onFragmentResume() {
        View gaugeArrow = getView().findViewById(R.id.System_GaugeArrow);

        if (gaugeArrow != null) {
            // Starting the animation on every resume replays the swing from -90 degrees each time.
            gaugeArrow.startAnimation(getAnimation());
        }
    }

    @Override
    public void onFragmentCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_system_list, menu);
    }

    @Override
    protected void onFragmentDetach() {
        if (mList != null) {
            // Detaching leaves the list with no adapter until initialzeList runs again.
            mList.setAdapter(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The row must carry a SystemInfo tag; taps on other rows do nothing.
            if (view != null && view.getTag() != null && view.getTag() instanceof SystemInfo) {
                SystemInfo info = (SystemInfo) view.getTag();

                // Any other type is ignored.
                switch (info.type) {
                    case SystemInfo.TYPE_UNKNOW_SOURCES:
                        SystemSecurityService.getInstance(getContext()).gotoSecuritySettings();
                        break;

                    case SystemInfo.TYPE_DEVELOPERS_SETTINGS:
                        SystemSecurityService.getInstance(getContext()).gotoDevelopmentSettings();
                        break;

                    case SystemInfo.TYPE_FILE_APK:
                    case SystemInfo.TYPE_FILE_SCRIPT:
                        // Show alert
                        this.mCurrentElement = info;
                        this.showAlertDialog();
                        break;
                }
            }
        } catch (Exception exception) {
            ExceptionsHelper.manage(this, exception);
        }
    }

    /**
     * The arrow sweeps from -90 to 60 degrees when there are no system results and to -60 when
     * there is at least one, pivoting near its base.
     */
    private Animation getAnimation() {
        float angle = 60f;

        if (SystemSecurityService.getInstance(getContext()).getSystemResults().size() > 0)
            angle = -60f;

		/*
		 * Rotation: fromDegrees, toDegrees, pivotX, pivotY
		 */
        RotateAnimation rotateAnimation = new RotateAnimation(-90f, angle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.95f);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setFillBefore(true);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);

        return rotateAnimation;
    }

    private void showAlertDialog() {
        // Only the yes button has a listener, so onClick runs just for yes; no dismisses without
        // touching mCurrentElement.
        new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.ic_actionbar)
                .setTitle(R.string.alert_title_delete_file)
                .setMessage(R.string.alert_message_delete_file)
                .setPositiveButton(R.string.alert_button_yes, this)
                .setNegativeButton(R.string.alert_button_no, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // On API 21 and later without write storage permission, this tap only requests it with
            // request code 1 and returns. The file stays undeleted and mCurrentElement stays set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final int REQUEST_EXTERNAL_STORAGE = 1;

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                return;
            }

            // Deletes by the remembered finding's path, then clears it so a later tap starts
            // fresh.
            SystemSecurityService.getInstance(getContext()).deleteFile(this.mCurrentElement.path);
            this.mCurrentElement = null;
        } catch (Exception exception) {
            ExceptionsHelper.manage(getContext(), exception);
        }
    }
}
