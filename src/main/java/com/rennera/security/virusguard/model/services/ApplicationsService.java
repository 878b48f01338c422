/*
 * Object context holding the ApplicationInfo set, created as a single shared instance. The first
 * getInstance call constructs it with that caller's context and then runs initialize to build the
 * set; later calls ignore their context.
 */
package com.rennera.security.virusguard.model.services;

import android.content.Context;

import com.rennera.ada.ObjectContext;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;
import com.rennera.security.virusguard.model.entities.ApplicationInfo;
import com.rennera.security.virusguard.model.sets.ApplicationsObjectSet;

public class ApplicationsService extends ObjectContext {

	// MEMBERS
	private static ApplicationsService mInstance;

	public ApplicationsObjectSet ApplicarionsSet;

	
	// METHODS

	public static ApplicationsService getInstance(Context pContext) {
		if (mInstance == null) {
			mInstance = new ApplicationsService(pContext);
			// The set is built only after construction, because it takes this context as its
			// owner.
			mInstance.initialize();
		}

		return mInstance;
	}


	// CONSTRUCTORS

	protected ApplicationsService(Context pContext) {
		super(pContext);
	}

	
	// METHODS (Private)
	
	private void initialize() {
		try {
			ApplicarionsSet = new ApplicationsObjectSet(ApplicationInfo.class, this);
		} catch (Exception e) {
			// If building the set fails, the error is handed to ExceptionsHelper and
			// ApplicarionsSet stays null.
			ExceptionsHelper.manage(this.getContext(), e);
		}
	}


	// METHODS (Protected)

	@Override
	protected void onError(Exception e) {
		// Errors the framework raises through onError go to the same handler.
		ExceptionsHelper.manage(this.getContext(), e);
	}
}
