/*
 * Turns controller exceptions into responses. RestControllerException becomes a JSON Response with
 * the ERROR code and HTTP 200, while CommonControllerException renders the "error" view with the
 * stack trace, URL, message and timestamp. Other Spring MVC exceptions keep the handling inherited
 * from ResponseEntityExceptionHandler.
 */
package com.zendetro.framework.core.controller;

import com.google.common.base.Throwables;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class GenericExceptionHandler extends ResponseEntityExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(GenericExceptionHandler.class);

    private static final String DEFAULT_ERROR_PAGE = "error";

    @ExceptionHandler(value = {RestControllerException.class})
    public ResponseEntity<Object> handleDataNotFoundException(RuntimeException ex, WebRequest request) {
        log.debug(ex.getLocalizedMessage(), ex);
        return getResponseEntity(ex, request);
    }

    private ResponseEntity<Object> getResponseEntity(RuntimeException ex, WebRequest request) {
        Response response = new Response(AbstractGenericController.ERROR, ex.getMessage());
        // The status stays 200, so clients detect failure from the Response code, not from the
        // HTTP status.
        return handleExceptionInternal(ex, response, new HttpHeaders(), HttpStatus.OK, request);
    }

    //需要在控制器里抛出如下异常
    @ExceptionHandler(value = {CommonControllerException.class})
    public ModelAndView handleError(ServletWebRequest req, Exception e) {
        return handleError(req, e, DEFAULT_ERROR_PAGE);
    }

    /**
     * Subclasses can call this overload to render a different view. The full stack trace is logged
     * at error level together with the request URI.
     */
    protected ModelAndView handleError(ServletWebRequest req, Exception e, String viewName) {
        String errorStack = Throwables.getStackTraceAsString(e);
        log.error("Request: {} raised {}", req.getRequest().getRequestURI(), errorStack);

        return handleViewError(req.getRequest().getRequestURL().toString(), errorStack, e.getMessage(),
                viewName);
    }

    protected ModelAndView handleViewError(String url, String errorStack, String errorMessage, String viewName) {
        ModelAndView mav = new ModelAndView();
        mav.addObject("exception", errorStack);
        mav.addObject("url", url);
        mav.addObject("message", errorMessage);
        mav.addObject("timestamp", new Date());
        mav.setViewName(viewName);
        return mav;
    }


}
