package com.pelvovik.model;

/**
 * The authorization a cloud music library needs. The screens only hand it on; none is set up
 * unless the host configures one.
 */
public class CloudAuthorizationInfo {
}
