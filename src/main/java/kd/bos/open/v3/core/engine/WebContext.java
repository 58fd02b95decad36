/*
 * Wraps one servlet request and its response: reads the query, the headers (keys match in any
 * case) and the body (parsed when its content type is JSON, else text, none is null), and writes
 * a response, or a failure turned into one, as JSON with its HTTP status.
 */
package kd.bos.open.v3.core.engine;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.open.v3.common.exception.RestApiException;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.open.v3.core.model.cache.RestApiUtil;

/**
 * Built once per request by the gateway, it turns the servlet request into the maps and body that
 * dispatch takes, then writes back whatever comes out. The query and header maps are rebuilt on
 * each call. The body can be read only once, because the reader is consumed, so a second
 * getRequestBody gives null. Failures go through RestApiUtil.buildResponse: a RestApiException
 * keeps its status, and anything else becomes 500.
 */
public class WebContext {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String UTF_8 = "UTF-8";

    private final HttpServletRequest request;
    private final HttpServletResponse response;

    public WebContext(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public Map<String, Object> getQueryParams() throws IOException {
        Map<String, Object> query = new LinkedHashMap<>();
        String queryString = request.getQueryString();
        if (queryString != null) {
            // Each pair splits at its first '=' only, so 'a=b=c' gives a -> 'b=c' and a bare
            // 'flag' gives flag -> ''. A repeated name keeps its last value, and '+' decodes to a
            // space.
            for (String pair : queryString.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
            }
        }
        return query;
    }

    public Map<String, Object> getRequestHeaders() {
        // Case-insensitive keys let later links find 'Idempotency-Key' however the client spelled
        // it. For a header sent more than once, only its first value is kept.
        Map<String, Object> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String name : Collections.list(request.getHeaderNames())) {
            headers.put(name, request.getHeader(name));
        }
        return headers;
    }

    public Object getRequestBody() throws IOException {
        // The encoding must be set before getReader is called, or the container ignores it; a
        // request with no named charset is read as UTF-8.
        if (request.getCharacterEncoding() == null) {
            request.setCharacterEncoding(UTF_8);
        }
        String text = request.getReader().lines().collect(Collectors.joining("\n"));
        if (text.isEmpty()) {
            return null;
        }
        String contentType = request.getContentType();
        if (contentType == null || !contentType.contains("json")) {
            return text;
        }
        try {
            return MAPPER.readValue(text, Object.class);
        } catch (JsonProcessingException e) {
            throw new RestApiException("Invalid JSON body: " + e.getOriginalMessage(), HttpStatusCode.BAD_REQUEST);
        }
    }

    public void writeResponse(RestApiResponse<Object> restApiResponse) throws IOException {
        // Status and content type are set before the body is written, because they can no longer
        // change once output is committed.
        response.setStatus(restApiResponse.getStatus());
        response.setContentType("application/json;charset=UTF-8");
        MAPPER.writeValue(response.getOutputStream(), restApiResponse);
    }

    public void writeException(Throwable e) throws IOException {
        writeResponse(RestApiUtil.buildResponse(e, getRequestHeaders()));
    }
}
