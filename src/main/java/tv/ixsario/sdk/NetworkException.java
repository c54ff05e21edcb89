/*
 * Unchecked wrapper for a failed exchange with the server, kept as its cause.
 */
package tv.ixsario.sdk;

/**
 * 与服务器通信时的网络异常。
 */
public class NetworkException extends RuntimeException {
    public NetworkException(Throwable cause) {
        super(cause);
    }
}
