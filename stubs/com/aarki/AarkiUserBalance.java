// Stand-in for the offer-wall SDK's AarkiUserBalance (served by no registry): balances are kept
// per placement in memory; before registerApp every call finishes with NOT_REGISTERED.
package com.aarki;

import java.util.HashMap;
import java.util.Map;

public class AarkiUserBalance {
	public enum Status {
		OK, NOT_REGISTERED
	}

	public interface Listener {
		void onFinished(Status status, Integer balance);
	}

	private static final Map<String, Integer> balances = new HashMap<String, Integer>();

	public static void check(String placementId, Listener listener) {
		add(placementId, 0, listener);
	}

	public static synchronized void add(String placementId, int amount, Listener listener) {
		if (AarkiContact.securityKey == null) {
			listener.onFinished(Status.NOT_REGISTERED, null);
			return;
		}
		Integer balance = balances.get(placementId);
		balance = (balance == null ? 0 : balance) + amount;
		balances.put(placementId, balance);
		listener.onFinished(Status.OK, balance);
	}
}
