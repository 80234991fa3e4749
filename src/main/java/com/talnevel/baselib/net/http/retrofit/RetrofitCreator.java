/*
 * Creates dynamic proxies for parameter interfaces. Each call on such a proxy builds an XML
 * request body from the method's annotated arguments and returns it as a string. No network call
 * happens here; the string is what a caller then sends.
 */
package com.talnevel.baselib.net.http.retrofit;

import android.content.Context;

import com.talnevel.baselib.network.api.annotation.Param;
import com.talnevel.baselib.network.api.annotation.ParamMap;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Builds parameter services: interfaces whose methods take @Param (or @ParamMap) arguments and
 * return the request body, an EPOSPROTOCOL document holding one element per field.
 */
public class RetrofitCreator {
    public static final String ROOT = "EPOSPROTOCOL";

    private final Context context;

    public RetrofitCreator(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Object methods such as toString, equals and hashCode are invoked on the handler
                // itself, so they never produce a body.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // Every other method returns a String. An interface method must therefore declare
                // String or Object as its return type, or the caller's cast fails.
                return buildBody(method, args);
            }
        });
    }

    static String buildBody(Method method, Object[] args) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(ROOT).append('>');
        Annotation[][] annotations = method.getParameterAnnotations();
        // Reflection passes null args for a method with no parameters; that case yields an empty
        // root element.
        for (int i = 0; args != null && i < args.length; i++) {
            for (Annotation a : annotations[i]) {
                // Parameters without @Param or @ParamMap contribute nothing. Fields appear in
                // parameter order, and map entries appear in the map's own iteration order.
                if (a instanceof Param) {
                    appendField(xml, ((Param) a).value(), args[i]);
                } else if (a instanceof ParamMap && args[i] != null) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) args[i]).entrySet()) {
                        appendField(xml, String.valueOf(e.getKey()), e.getValue());
                    }
                }
            }
        }
        return xml.append("</").append(ROOT).append('>').toString();
    }

    private static void appendField(StringBuilder xml, String name, Object value) {
        xml.append('<').append(name).append('>');
        // Only <, > and & are escaped. For example, the value "A&B" under the name NAME becomes
        // <NAME>A&amp;B</NAME>.
        String text = value == null ? "" : String.valueOf(value);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': xml.append("&lt;"); break;
                case '>': xml.append("&gt;"); break;
                case '&': xml.append("&amp;"); break;
                default: xml.append(c);
            }
        }
        xml.append("</").append(name).append('>');
    }
}
