package stubserver;

/**
 * The stand-in server's requests for the personal centre and the settings.
 */
class PersonalApi {

	static void register(final StubServer s) {
	}
}
