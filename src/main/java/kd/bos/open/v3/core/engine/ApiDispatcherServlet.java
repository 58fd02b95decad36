/*
 * Receives every HTTP request mapped to this servlet, including PATCH, which HttpServlet itself
 * does not dispatch, and funnels all methods into one handler. That handler wraps the request in a
 * WebContext and extracts the method, the path after the servlet mapping, the query parameters,
 * the headers and the body. It hands them to the remote RestApiService dispatch and writes the
 * returned response through the same WebContext. Any failure is turned into an error response by
 * the WebContext, and the elapsed time is logged at debug level whatever the outcome.
 */
package kd.bos.open.v3.core.engine;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.open.v3.common.exception.RestApiException;
import kd.bos.open.v3.common.http.HttpMethod;
import kd.bos.open.v3.common.http.HttpStatusCode;
import kd.bos.open.v3.common.http.RestApiResponse;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 接口调用的Servlet
 *
 *
 */
public class ApiDispatcherServlet extends HttpServlet {

    private static Log logger = LogFactory.getLog(ApiDispatcherServlet.class);


    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // HttpServlet.service answers unknown methods such as PATCH with 501 Not Implemented, so
        // PATCH is intercepted here. Every other method goes through the standard dispatch into
        // the do* overrides below.
        if ("PATCH".equals(req.getMethod())) {
            doService(req, resp);
        } else {
            super.service(req, resp);
        }
    }

    /**
     * HEAD, TRACE and OPTIONS are overridden as well, so the dispatched service decides their
     * responses instead of HttpServlet's built-in handling.
     */
    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doService(req, resp);
    }

    @Override
    protected void doTrace(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doService(req, resp);
    }

    @Override
    protected void doOptions(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doService(req, resp);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doService(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doService(req, resp);
    }

    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doService(req, resp);
    }

    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doService(req, resp);
    }


    private void doService(HttpServletRequest req, HttpServletResponse resp) {
        long startTime = System.currentTimeMillis();
        WebContext servletWrapper = new WebContext(req, resp);
        try {
            HttpMethod httpMethod = HttpMethod.get(req.getMethod());
            String pathInfo = getRawPath(req);
            Map<String, Object> queryParams = servletWrapper.getQueryParams();
            Map<String, Object> reqHeaders = servletWrapper.getRequestHeaders();
            Object body = servletWrapper.getRequestBody();
            //invoke
            RestApiResponse<Object> restApiResponse = (RestApiResponse<Object>) DispatchServiceHelper.invokeService(
                    "kd.bos.openapi.servicehelper", "open", "RestApiService", "dispatch",
                    new Object[]{httpMethod, pathInfo, queryParams, body, reqHeaders, true});

            //send response
            servletWrapper.writeResponse(restApiResponse);
        } catch (Throwable e) {
            // Throwable is caught here, so errors as well as exceptions still produce a response
            // through the WebContext instead of escaping to the container.
            sendError(servletWrapper, e);
        } finally {
            long timespan = System.currentTimeMillis() - startTime;
            logger.debug("openapi v3 dispatch start at " + startTime + ",complete cost : " + timespan + " ms.");
        }

    }


    private String getRawPath(HttpServletRequest req) {
        String prefixPath = req.getContextPath() + req.getServletPath();
        String requestURI = req.getRequestURI();

        // getRequestURI is not decoded, so the returned path keeps its original encoding. For
        // example, context /ierp, servlet path /kapi/v3 and URI /ierp/kapi/v3/app/x give /app/x.
        return requestURI.substring(prefixPath.length());
    }


    /**
     * 发送异常，强制发送异常状态
     *
     * @param servletWrapper WebContext
     * @param e              Throwable
     */
    private void sendError(WebContext servletWrapper, Throwable e) {
        try {
            servletWrapper.writeException(e);
        } catch (Throwable ex) {
            //分发异常
            logger.error("orignal ex:" + e.getMessage() + ", but send error caught exception:", ex);
            // Only reached when writing the error response itself fails. Both messages are logged,
            // and the failure is rethrown as a 500, which leaves doService after its timing log
            // has run.
            throw new RestApiException(ex, HttpStatusCode.INTERNAL_SERVER_ERROR);
        }
    }


}
