/*
 * The HTTP status codes that the gateway answers with, each with its numeric code.
 */
package kd.bos.open.v3.common.http;

public enum HttpStatusCode {
    OK(200), BAD_REQUEST(400), FORBIDDEN(403), NOT_FOUND(404), CONFLICT(409), TOO_MANY_REQUESTS(429),
    INTERNAL_SERVER_ERROR(500);

    private final int code;

    HttpStatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
