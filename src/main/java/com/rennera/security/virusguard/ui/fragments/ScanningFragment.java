/*
 * Runs one kind of security scan in a background AsyncTask while showing a title for the chosen
 * type and the latest progress line. A caller sets the scan type, force flag and listener.
 * onFragmentResume then starts a ScanTask, whose doInBackground hands the force flag and a
 * progress bridge to the matching service singleton. Progress strings reach the subtitle through
 * publishProgress, and the task reports the outcome to the listener as complete or cancelled.
 * mScanCompleted and mScanTask let a later resume re-report a finished scan instead of scanning
 * again, and detaching or the cancel menu item stops the task.
 */
package com.rennera.security.virusguard.ui.fragments;

import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.core.ApplicationInfoService;
import com.rennera.security.virusguard.core.NetworkInfoService;
import com.rennera.security.virusguard.core.SystemSecurityService;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;

public class ScanningFragment extends Fragment {

    public final static int SCAN_APPS = 1;
    public final static int SCAN_SYSTEM = 2;
    public final static int SCAN_BATTERY = 3;
    public final static int SCAN_NETWORK = 4;

    private int mScanType;
    /**
     * Passed to each service scan call; what it changes is decided inside the services.
     */
    private boolean mForce = false;
    /**
     * True only after onPostExecute; reset when a scan starts or is cancelled.
     */
    private boolean mScanCompleted = false;

    private OnScanCompletedListener mListener;

    private TextView mProgressText;
    private ScanTask mScanTask;

    public interface OnScanCompletedListener {
        void OnScanComplete(int scanType);

        void OnScanCancelled(int scanType);
    }

    public void setOnScanCompleteListener(OnScanCompletedListener listener) {
        this.mListener = listener;
    }

    public void setScanType(int scanType) {
        this.mScanType = scanType;
    }

    private int getScanType() {
        return this.mScanType;
    }

    private boolean getForce() {
        return this.mForce;
    }

    public void setForce(boolean force) {
        this.mForce = force;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_scan;
    }

    @Override
    protected int getTitle() {
        return R.string.actionbar_title_scanning;
    }

    @Override
    public void onFragmentResume() {
        // A live task means the view was already set up, so a resume only re-notifies the listener
        // once the scan has finished. cancelScan nulls the task, so the next resume after a cancel
        // starts a new scan.
        if (this.mScanTask == null || mScanTask.isCancelled()) {
            String scanMessagePattern = this.getContext().getResources().getString(R.string.title_scanning);
            // Stays empty for a type code outside the four cases, leaving only the pattern text.
            String scanMessage = "";

            switch (getScanType()) {
                case SCAN_APPS:
                    scanMessage = this.getContext().getResources().getString(R.string.title_scanning_apps);
                    break;

                case SCAN_SYSTEM:
                    scanMessage = this.getContext().getResources().getString(R.string.title_scanning_system);
                    break;

                case SCAN_BATTERY:
                    scanMessage = this.getContext().getResources().getString(R.string.title_scanning_battery);
                    break;

                case SCAN_NETWORK:
                    scanMessage = this.getContext().getResources().getString(R.string.title_scanning_network);
                    break;
            }

            this.mProgressText = (TextView) this.getView().findViewById(R.id.Scanning_Subtitle);

            // Hidden until the first progress update arrives.
            this.mProgressText.setVisibility(View.GONE);

            TextView title = (TextView) getView().findViewById(R.id.Scanning_Title);

            // The title_scanning pattern is filled with the type-specific text through
            // String.format.
            title.setText(String.format(scanMessagePattern, scanMessage));

            mScanTask = new ScanTask();
            mScanTask.execute();
        } else {
            // Completion is delivered again on every resume after the scan finished, so a listener
            // may hear of the same scan more than once.
            if (mScanCompleted && mListener != null) {
                this.mListener.OnScanComplete(this.mScanType);
            }
        }
    }

    @Override
    public void onFragmentCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_scan, menu);
    }

    @Override
    public boolean onFragmentOptionsItemSelected(MenuItem menuItem) {
        boolean result;

        switch (menuItem.getItemId()) {
            case R.id.MenuCommand_CancelScan:
                this.cancelScan();
                result = true;
                break;

            default:
                // Other items go to the base class handling.
                result = super.onFragmentOptionsItemSelected(menuItem);
        }

        return result;
    }

    @Override
    protected void onFragmentDetach() {
        this.cancelScan();
    }

    private void cancelScan() {
        // Only a running task is cancelled; a finished or pending one is just dropped when the
        // field is cleared.
        if (mScanTask != null && mScanTask.getStatus() == AsyncTask.Status.RUNNING) {
            mScanTask.cancel(true);
        }

        // Clearing the field makes the next onFragmentResume start a fresh scan.
        this.mScanTask = null;
    }

    public class ScanTask extends AsyncTask<Void, String, Void> {

        /**
         * Bridges service progress callbacks into publishProgress, which delivers them to
         * onProgressUpdate on the UI thread.
         */
        private ApplicationInfoService.OnScanProgressListener progressListener = new ApplicationInfoService.OnScanProgressListener() {
            @Override
            public void onProgress(String result) {
                ScanTask.this.publishProgress(result);
            }
        };

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // Reset at the start so a rerun does not read as finished while it works.
                mScanCompleted = false;

                // Exceptions from a service are caught below, so the task still ends normally and,
                // unless cancelled, onPostExecute reports completion.
                switch (mScanType) {
                    case SCAN_APPS:
                        ApplicationInfoService.getInstance(getContext()).scanInstalledApps(this, progressListener, getForce());
                        break;

                    case SCAN_SYSTEM:
                        SystemSecurityService.getInstance(getContext()).scanSystem(this, progressListener, getForce());
                        break;

                    case SCAN_NETWORK:
                        NetworkInfoService.getInstance(getContext()).scanNetworkStats(this, progressListener, getForce());
                        break;
                }
            } catch (Exception ex) {
                ExceptionsHelper.manage(ScanningFragment.this, ex);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... results) {
            try {
                // Only the first string of an update is shown, and each update replaces the
                // previous text.
                if (mProgressText != null && results != null && results.length > 0) {
                    mProgressText.setVisibility(View.VISIBLE);
                    mProgressText.setText(results[0]);
                }
            } catch (Exception ex) {
                ExceptionsHelper.manage(getContext(), ex);
            } finally {
                super.onProgressUpdate(results);
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute. This
                // tells the service for the current type to stop, then informs the listener.
                switch (mScanType) {
                    case ScanningFragment.SCAN_APPS:
                        ApplicationInfoService.getInstance(getContext()).cancelScan();
                        break;

                    case ScanningFragment.SCAN_SYSTEM:
                        SystemSecurityService.getInstance(getContext()).cancelScan();
                        break;

                    case ScanningFragment.SCAN_NETWORK:
                        NetworkInfoService.getInstance(getContext()).cancelScan();
                        break;
                }

                mScanCompleted = false;

                if (mListener != null) {
                    mListener.OnScanCancelled(mScanType);
                }
            } catch (Exception ex) {
                ExceptionsHelper.manage(getContext(), ex);
            } finally {
                super.onCancelled();
            }
        }

        @Override
        protected void onPostExecute(Void results) {
            try {
                mScanCompleted = true;

                if (mListener != null) {
                    // Reports the same scan type code the caller set.
                    mListener.OnScanComplete(getScanType());
                }
            } catch (Exception ex) {
                ExceptionsHelper.manage(getContext(), ex);
            } finally {
                super.onPostExecute(results);
            }
        }
    }
}
