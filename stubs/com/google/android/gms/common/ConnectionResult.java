// Stand-in for Google Play services' ConnectionResult: Play services is a program on the device and can't be had
// here. The stand-in client never fails to connect, so this is only the listener's parameter type.
package com.google.android.gms.common;

public class ConnectionResult {
}
