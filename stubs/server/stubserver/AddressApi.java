package stubserver;

/** The replacement server's calls for one area of the app (filled by that area's work). */
class AddressApi {

	static void register(ReplacementServer s) {
	}
}
