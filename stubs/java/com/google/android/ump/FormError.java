/* Stand-in for Google User Messaging Platform (com.google.android.ump), which no registry here serves. */
package com.google.android.ump;

/** The stand-in's forms never fail, so no FormError is ever made. */
public class FormError {
    private FormError() {
    }
}
