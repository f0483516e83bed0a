/* Stand-in for Google User Messaging Platform (com.google.android.ump), which no registry here serves. */
package com.google.android.ump;

public class FormError {
    private final String message;

    FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
