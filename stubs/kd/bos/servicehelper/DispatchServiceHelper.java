/*
 * Stand-in for the platform's remote service dispatch: calls the named service in this JVM,
 * taken from <factoryPackage>.ServiceFactory.getService(name), and rethrows what it threw.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchServiceHelper {

    public static Object invokeService(String factoryPackage, String appId, String serviceName, String methodName, Object... params) {
        try {
            Object service = Class.forName(factoryPackage + ".ServiceFactory").getMethod("getService", String.class).invoke(null, serviceName);
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(service, params);
                }
            }
            throw new IllegalArgumentException("Service " + serviceName + " has no method " + methodName);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
