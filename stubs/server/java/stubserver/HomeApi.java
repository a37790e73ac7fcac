package stubserver;

/**
 * The stand-in server's requests for home, news, the activity centre and messages.
 */
class HomeApi {

	static void register(final StubServer s) {
	}
}
