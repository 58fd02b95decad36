/*
 * What an API answers: the HTTP status, the data and a message. The gateway writes it as JSON.
 */
package kd.bos.open.v3.common.http;

public class RestApiResponse<T> {
    private final int status;
    private final T data;
    private final String message;

    public RestApiResponse(HttpStatusCode status, T data, String message) {
        this.status = status.getCode();
        this.data = data;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
