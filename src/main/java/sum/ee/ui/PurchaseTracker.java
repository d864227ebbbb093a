package sum.ee.ui;

/**
 * Purchase and receipt values the licence server reports with the account counts at login
 * ("purchased=" and "recv=" in AccLogin.parseCountsStr).
 */
public final class PurchaseTracker {

	private static volatile String purchased;
	private static volatile String received;

	private PurchaseTracker() {
	}

	public static void setPurchased(String value) {
		purchased = value;
	}

	public static void setReceived(String value) {
		received = value;
	}
}
