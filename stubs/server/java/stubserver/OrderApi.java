package stubserver;

/**
 * The stand-in server's requests for orders, their payment and logistics, and the service contacts.
 */
class OrderApi {

	static void register(final StubServer s) {
	}
}
