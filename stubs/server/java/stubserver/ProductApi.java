package stubserver;

/**
 * The stand-in server's requests for products, product details, comments and the collection.
 */
class ProductApi {

	static void register(final StubServer s) {
	}
}
