/*
 * Looks up the @ChickSign key name for each incoming handler and hands the signature check to the
 * controller, letting the request through when no annotation applies.
 */
package center.tech.zlsg.dip.spring;

import center.tech.zlsg.dip.ctl.BaseCtl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Runs BaseCtl.adapterCheckSign before a handler whose method or class carries @ChickSign.
 */
public class ChickSignInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Non-method handlers, such as static resources, are never checked.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        HandlerMethod method = (HandlerMethod) handler;
        ChickSign chickSign = method.getMethodAnnotation(ChickSign.class);
        if (chickSign == null) {
            // An annotation on the method wins over one on the controller class, so a single
            // method can name a different key.
            chickSign = AnnotatedElementUtils.findMergedAnnotation(method.getBeanType(), ChickSign.class);
        }
        if (chickSign == null) {
            return true;
        }
        // Assumes annotated handlers live in a BaseCtl subclass; a false return stops Spring
        // before the handler runs.
        return ((BaseCtl) method.getBean()).adapterCheckSign(chickSign.value(), request, response);
    }
}
