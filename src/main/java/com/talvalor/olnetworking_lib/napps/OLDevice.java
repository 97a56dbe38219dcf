/*
 * Holds token values, with getters for the access token, refresh token and expiry; the id and type
 * fields have no getters.
 */
package com.talvalor.olnetworking_lib.napps;

public class OLDevice
{
    private String access_token;
    private String id_token;
    private String token_type;
    private String refresh_token;
    private int expires_in;

    public int getExpiresIn()
    {
        return expires_in;
    }

    public String getRefreshToken()
    {
        return refresh_token;
    }

    public String getAccessToken()
    {
        return access_token;
    }
}
