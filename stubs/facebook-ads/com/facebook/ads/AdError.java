// Stand-in for the Facebook Audience Network SDK's AdError, which no registry here serves.
package com.facebook.ads;

/**
 * Empty here; the SDK's AdError has getErrorCode() and getErrorMessage().
 */
public class AdError {
}
