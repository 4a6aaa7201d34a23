/*
 * Stand-in for the SMS billing service behind GameWorld.startPayment: no message is sent and
 * every purchase answers unpaid. Only a test's own call to setPaid may change that.
 */
public final class SmsPayment {

	private static boolean paid;

	static void setPaid(boolean value) {
		paid = value;
	}

	/** Asks the operator to charge the given number of purchase units; answers whether it was paid. */
	public static boolean charge(int units) {
		return paid;
	}
}
