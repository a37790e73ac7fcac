package stubserver;

/**
 * The stand-in server's requests for addresses.
 */
class AddressApi {

	static void register(final StubServer s) {
	}
}
