package stubserver;

import java.nio.charset.StandardCharsets;

/** Splits a multipart/form-data body into its named parts (for the app's uploads). */
class Multipart {

	static void parse(ReplacementServer.Request req) {
		String boundary = "--" + req.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String body = new String(req.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			req.parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (file.find()) {
				req.partNames.put(name.group(1), file.group(1));
			}
		}
	}
}
