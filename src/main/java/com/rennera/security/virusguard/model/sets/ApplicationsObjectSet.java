/*
 * Typed set of ApplicationInfo records with lookups keyed by package name. isTrustedApp reads a
 * stored trusted flag and saveTrustedApp flips it; both find the stored record through
 * getAppByPackage. Exceptions are passed to ExceptionsHelper with a null context.
 */
package com.rennera.security.virusguard.model.sets;

import android.content.Context;

import com.rennera.ada.ObjectContext;
import com.rennera.ada.ObjectSet;
import com.rennera.ada.exceptions.AdaFrameworkException;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;
import com.rennera.security.virusguard.model.entities.ApplicationInfo;

import java.util.List;

public class ApplicationsObjectSet extends ObjectSet<ApplicationInfo> {

	// CONSTRUCTORS
	public ApplicationsObjectSet(Class<ApplicationInfo> pManagedType, ObjectContext pContext) throws AdaFrameworkException {
		super(pManagedType, pContext);
	}

    public boolean isTrustedApp(ApplicationInfo app) {
        boolean returnedValue = false;

        try {
            // A null app, a null package or an unstored package all give false, so an unknown app
            // counts as untrusted.
            if (app != null && app.packageName != null) {
                ApplicationInfo storedApp = getAppByPackage(app.packageName);
                if (storedApp != null) {
                    returnedValue = storedApp.trusted;
                }
            }
        }
        catch (Exception e) {
            ExceptionsHelper.manage((Context) null, e);
        }

        return returnedValue;
    }

    public boolean saveTrustedApp(ApplicationInfo app) {
        boolean retuenedValue = false;

        try {
            if (app != null) {
                ApplicationInfo storedApp = getAppByPackage(app.packageName);

                // A package with no stored record gets a fresh entity with status 1; an existing
                // record gets status 2 before the save.
                if (storedApp == null) {
                    storedApp = new ApplicationInfo();
                    storedApp.packageName = app.packageName;
                    storedApp.setStatus(1);
                }
                else {
                    storedApp.setStatus(2);
                }

                // The flag toggles, not sets. For a package never seen before, the default false
                // becomes true; a second call turns it back to false. The new value is returned.
                storedApp.trusted =  !storedApp.trusted;
                retuenedValue = storedApp.trusted;

                this.save(storedApp);
            }
        }
        catch (Exception e) {
            ExceptionsHelper.manage((Context) null, e);
        }

        return retuenedValue;
    }


    // METHODS (Private)
    private ApplicationInfo getAppByPackage(String packageName) throws AdaFrameworkException {
        ApplicationInfo app = null;

        // A null or blank name returns null without a query, so saveTrustedApp treats such an app
        // as unseen.
        if (packageName != null && !packageName.trim().equals("")) {

            // Filters on the package column with a bound parameter, and only the first result is
            // used.
            List<ApplicationInfo> apps = this.search(false, "package = ?", new String[] {packageName}, null, null, null, 0, 1);

            if (apps != null && apps.size() > 0) {
                app = apps.get(0);
            }
        }

        return app;
    }
}
