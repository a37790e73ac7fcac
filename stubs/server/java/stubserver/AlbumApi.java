package stubserver;

/**
 * The stand-in server's requests for the photo album, picture sharing and the image upload.
 */
class AlbumApi {

	static void register(final StubServer s) {
	}
}
