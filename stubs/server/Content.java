// Stand-in for the app's dealer server (it can't be had): an answer that is not the JSON envelope.
package server;

import java.nio.charset.StandardCharsets;

/**
 * A web page or an image, sent as it is: {@code return Reply.ok(Content.html(...))}.
 */
public final class Content {
    public final String type;
    public final byte[] bytes;

    public Content(String type, byte[] bytes) {
        this.type = type;
        this.bytes = bytes;
    }

    public static Content html(String html) {
        return new Content("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
