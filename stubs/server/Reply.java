// Stand-in for the app's dealer server (it can't be had): the reply envelope {code, msg, data}.
package server;

/**
 * The envelope every endpoint answers: {"code": int, "msg": string, "data": any}. All three keys
 * are always sent; {@code data} is serialized with Gson (null becomes JSON null).
 * Codes: 0 success, 1 bad request/refused, 2 empty or no more pages, 99 login no longer valid.
 */
public final class Reply {
    public static final int OK = 0;
    public static final int FAIL = 1;
    public static final int EMPTY = 2;
    public static final int RELOGIN = 99;

    public final int code;
    public final String msg;
    public final Object data;
    /** When set, these bytes are the answer (of type {@link #fileType}) instead of the envelope. */
    public byte[] file;
    public String fileType;

    public Reply(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static Reply ok(Object data) {
        return new Reply(OK, "成功", data);
    }

    public static Reply ok(String msg, Object data) {
        return new Reply(OK, msg, data);
    }

    public static Reply fail(int code, String msg) {
        return new Reply(code, msg, null);
    }

    /** Code 2 with an empty array as data (list endpoints, page past the end). */
    public static Reply empty(String msg) {
        return new Reply(EMPTY, msg, new Object[0]);
    }

    /** A file the server serves (an uploaded logo, the update's APK) instead of the envelope. */
    public static Reply file(String contentType, byte[] bytes) {
        Reply reply = new Reply(OK, "成功", null);
        reply.file = bytes;
        reply.fileType = contentType;
        return reply;
    }

    /** For {@code throw Reply.halt(...)} from anywhere inside an endpoint. */
    public static Halt halt(int code, String msg) {
        return new Halt(fail(code, msg));
    }

    /** Carries a reply out of an endpoint; the server sends it as the answer. */
    public static final class Halt extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final Reply reply;

        public Halt(Reply reply) {
            super(reply.msg, null, false, false);
            this.reply = reply;
        }
    }
}
