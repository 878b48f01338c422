/*
 * Orders NetworkInfo entries by their appTransfer byte count, largest first.
 */
package com.rennera.security.virusguard.comparators;

import com.rennera.security.virusguard.model.entities.NetworkInfo;

import java.util.Comparator;

public class NetworkInfoComparator implements Comparator<NetworkInfo> {

	@Override
	public int compare(NetworkInfo first, NetworkInfo second) {
		
		Long firstTransfer = first.appTransfer;
		Long secondTransfer = second.appTransfer;
		
		// Arguments are swapped so the order is descending: 500 bytes against 200 gives a negative
		// result, placing the 500-byte app first.
		return secondTransfer.compareTo(firstTransfer);
	}
}
