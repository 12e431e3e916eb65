// Stand-in for the app's dealer server (it can't be had): one endpoint of the in-memory server.
package server;

/**
 * One endpoint. Registered under its path with {@link DealerServer#register}; runs while holding
 * the {@link Store}'s lock, so it may read and change the Store's collections directly.
 * It either returns a Reply or throws one ({@code throw Reply.halt(code, msg)}).
 */
public interface Api {
    Reply handle(Request r);
}
