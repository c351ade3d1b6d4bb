// Stand-in for the Facebook Audience Network SDK's Ad type, which no registry here serves.
package com.facebook.ads;

/**
 * No methods here; the SDK's Ad has destroy().
 */
public interface Ad {
}
