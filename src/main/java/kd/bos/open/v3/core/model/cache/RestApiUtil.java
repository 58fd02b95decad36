/*
 * Holds the API definitions, loaded once from openapi.json; finds an API by method and path
 * template (binding each {name} segment into the path values) or by resource pk, and turns a
 * failure into an error response.
 */
package kd.bos.open.v3.core.model.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.open.v3.common.exception.RestApiException;
import kd.bos.open.v3.common.http.HttpMethod;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.open.v3.core.model.api.AbstractRestApi;

/**
 * The definitions are read once, when the class initialises, and every lookup shares them; if
 * openapi.json cannot be read, the class fails to initialise and no API can be found. Lookups scan
 * the list in file order and return the first match. WebContext.writeException answers failures
 * through buildResponse.
 */
public class RestApiUtil {
    private static Log logger = LogFactory.getLog(RestApiUtil.class);
    private static final List<AbstractRestApi> APIS = load();

    private static List<AbstractRestApi> load() {
        try (InputStream in = RestApiUtil.class.getResourceAsStream("/openapi.json")) {
            return new ObjectMapper().readValue(in, new TypeReference<List<AbstractRestApi>>() {
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // null when no API matches; pathValues receives the values of the matched {name} segments
    public static AbstractRestApi getRestApi(HttpMethod method, String path, Map<String, Object> pathValues) {
        // The -1 limit keeps empty segments, so a path and a template match only with the same
        // count of slashes. For example, '/demo/echo/7' against '/demo/echo/{id}' gives four
        // segments each; the first three are equal, and {id} binds id -> '7'.
        String[] segments = path.split("/", -1);
        for (AbstractRestApi api : APIS) {
            String[] template = api.getPath().split("/", -1);
            // Values go into a fresh map for each candidate and reach pathValues only on a full
            // match, so a template that fails late leaves nothing behind.
            Map<String, Object> values = new HashMap<>();
            boolean matches = api.getMethod() == method && template.length == segments.length;
            for (int i = 0; matches && i < template.length; i++) {
                if (template[i].startsWith("{") && template[i].endsWith("}")) {
                    values.put(template[i].substring(1, template[i].length() - 1), segments[i]);
                } else {
                    matches = template[i].equals(segments[i]);
                }
            }
            if (matches) {
                pathValues.putAll(values);
                return api;
            }
        }
        return null;
    }

    public static AbstractRestApi getRestApiByPk(long resourcePk) {
        for (AbstractRestApi api : APIS) {
            if (api.getResourcePk() == resourcePk) {
                return api;
            }
        }
        return null;
    }

    public static RestApiResponse<Object> buildResponse(Throwable e, Map<String, Object> head) {
        // A RestApiException keeps its status and message and is not logged. Any other failure is
        // logged as an error and answered with 500 and its own message.
        if (e instanceof RestApiException) {
            return new RestApiResponse<>(((RestApiException) e).getStatusCode(), null, e.getMessage());
        }
        logger.error("API v3 call failed.", e);
        return new RestApiResponse<>(HttpStatusCode.INTERNAL_SERVER_ERROR, null, e.getMessage());
    }
}
