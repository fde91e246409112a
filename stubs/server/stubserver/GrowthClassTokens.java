package stubserver;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/** Access tokens the course portal's log-in has issued; the signed calls check theirs against them. */
class GrowthClassTokens {

	static final Set<String> issued = new CopyOnWriteArraySet<String>();

	static String issue() {
		String token = UUID.randomUUID().toString().replace("-", "");
		issued.add(token);
		return token;
	}
}
