// Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services need a fix by the user.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
