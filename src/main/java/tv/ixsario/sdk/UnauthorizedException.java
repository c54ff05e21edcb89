/*
 * Unchecked exception carrying the server's message when a token is refused.
 */
package tv.ixsario.sdk;

/**
 * 服务器拒绝了access token（HTTP 401）。
 */
public class UnauthorizedException extends RuntimeException {
    public UnauthorizedException(String message) {
        super(message);
    }
}
