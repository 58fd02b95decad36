/*
 * Stand-in for the platform's sign-in: checks nothing and fills the RequestContext from the
 * headers X-Tenant-Id, X-Account-Id and X-App-Id for the rest of the request.
 */
package kd.bos.context;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class SignInFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        RequestContext.set(req.getHeader("X-Tenant-Id"), req.getHeader("X-Account-Id"), req.getHeader("X-App-Id"));
        try {
            chain.doFilter(request, response);
        } finally {
            RequestContext.remove();
        }
    }
}
