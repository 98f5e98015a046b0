package com.razorpay;

import java.util.Map;

/** The outcome of checking a payload before submit; an error names the "field" and a "description". */
public interface ValidationListener {
    void onValidationSuccess();

    void onValidationError(Map<String, String> error);
}
