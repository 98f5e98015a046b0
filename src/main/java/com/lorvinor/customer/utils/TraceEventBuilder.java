package com.lorvinor.customer.utils;

import com.lorvinor.customer.app.OLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One method-entry trace event: the class and method, with the arguments put in order. emit
 * writes it to the debug log.
 */
public class TraceEventBuilder {

    private final String className;
    private final String methodName;
    private final Map<String, Object> args = new LinkedHashMap<>();

    public TraceEventBuilder(String className, String methodName) {
        this.className = className;
        this.methodName = methodName;
    }

    public TraceEventBuilder putInt(String name, int value) {
        args.put(name, value);
        return this;
    }

    public TraceEventBuilder putBoolean(String name, boolean value) {
        args.put(name, value);
        return this;
    }

    public TraceEventBuilder putObject(String name, Object value) {
        args.put(name, value);
        return this;
    }

    public void emit() {
        OLog.debug("trace " + className + "." + methodName + " " + args);
    }
}
