/*
 * Contract for a one-time-password token: identity, type code, serial number, time step, and
 * generating the current code.
 */
package com.talvalor.olnetworking_lib.authentication;

/**
 * Interface-Class for tokens
 */
public interface OLIToken {

    public String getName();

    public long getId();

    public void setId(long id);

    public int getTokenType();

    public String getSerialNumber();

    public int getTimeStep();

    public String generateOtp();
}
