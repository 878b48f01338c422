/*
 * Base activity that forwards each lifecycle, options-menu and activity-result callback to an
 * empty, overridable onActivity* hook. Every hook call is wrapped in try/catch, and any exception
 * goes to ExceptionsHelper.manage, so a failing subclass hook never escapes the framework
 * callback. In most callbacks the super method runs before the hook; in onLowMemory it runs after
 * the hook. Subclasses override the hooks rather than the framework methods, and fragment code
 * reaches a support fragment manager cached on first use.
 */
package com.rennera.security.virusguard.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.rennera.security.virusguard.helpers.ExceptionsHelper;

public abstract class Activity extends AppCompatActivity {

    /**
     * Filled on the first getSupportFragmentManager call and returned by every later call.
     */
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Super runs first so the AppCompat setup exists before the hooks run. Both hooks share
        // one try, so an exception in onActivityCreate skips onActivityInitialize.
        super.onCreate(savedInstanceState);

        try {
            onActivityCreate(savedInstanceState);
            onActivityInitialize();

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }
    }

    @Override
    public void onLowMemory() {
        try {
            onActivityLowMemory();

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);

        } finally {
            // Called from finally, so the framework low-memory handling runs after the hook
            // whether the hook completed or threw.
            super.onLowMemory();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            onActivityResume();

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            onIntentResult(requestCode, resultCode, data);

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false when the hook throws, which reports the menu item as not handled.
        boolean returnedValue = false;

        try {
            returnedValue = onActivityOptionsItemSelected(item);

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }

        return returnedValue;
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            onActivityPause();

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            onActivityStop();

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            onActivityDestroy();

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        try {
            onActivityPostCreate(savedInstanceState);

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            onActivityConfigurationChanged(newConfig);

        } catch (Exception e) {
            ExceptionsHelper.manage(this, e);
        }
    }

    protected void onActivityCreate(Bundle savedInstanceState) {
    }

    protected void onActivityInitialize() {
    }

    protected void onActivityResume() {
    }

    protected void onActivityPause() {
    }

    protected void onActivityStop() {
    }

    protected void onActivityDestroy() {
    }

    protected void onActivityPostCreate(Bundle savedInstanceState) {
    }

    protected void onActivityConfigurationChanged(Configuration newConfig) {
    }

    protected boolean onActivityOptionsItemSelected(MenuItem item) {
        // Calls AppCompatActivity's implementation rather than this class's override, so the
        // default reaches the standard menu handling without looping back into the wrapper.
        return super.onOptionsItemSelected(item);
    }

    protected void onActivityLowMemory() {
    }

    protected void onIntentResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public android.app.FragmentManager getFragmentManager() {
        // The framework fragment manager is not exposed; use the support one instead
        return null;
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Lazy cache: the first call stores the framework's support manager, and later calls
        // return that same instance.
        if (mFragmentManager == null) {
            mFragmentManager = super.getSupportFragmentManager();
        }

        return mFragmentManager;
    }
}
