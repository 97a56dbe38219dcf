/*
 * Read-only accessors for a token's Base32 secret, digits, type, name, counter and time step.
 */
package com.talvalor.olnetworking_lib.authentication;

public interface OLITokenMeta {

    String getSecretBase32();
    int getDigits();
    int getTokenType();
    String getName();
    int getCounter();
    int getTimeStep();

}
