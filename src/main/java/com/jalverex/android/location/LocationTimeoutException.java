package com.jalverex.android.location;

// Exception used to notify of location request timeout
public class LocationTimeoutException extends Exception {}
