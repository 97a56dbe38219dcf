package com.talvalor.olnetworking_lib.authentication;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wrapper class for an HOTP token (RFC 4226): HMAC-SHA1 over the 8-byte event counter, dynamic
 * truncation, the given number of digits, zero-padded. The seed is the secret in hex; an empty
 * seed throws IllegalArgumentException here, before any code is made.
 */
public class OLHotpToken implements OLIToken {

    private final String mName;
    private final String mSerialNumber;
    private final SecretKeySpec mKey;
    private final int mLength;
    private long mEventCount;
    private long mId;

    public OLHotpToken(String tokenName, String serialNumber, String seed, int counter, int length) {
        mName = tokenName;
        mSerialNumber = serialNumber;
        byte[] key = new byte[seed.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(seed.substring(2 * i, 2 * i + 2), 16);
        }
        mKey = new SecretKeySpec(key, "HmacSHA1");
        mEventCount = counter;
        mLength = length;
    }

    public void setEventCount(long eventCount) {
        mEventCount = eventCount;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public void setId(long id) {
        mId = id;
    }

    @Override
    public int getTokenType() {
        return 0;
    }

    @Override
    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * HOTP counts events, not time, so it has no time step.
     */
    @Override
    public int getTimeStep() {
        return 0;
    }

    /**
     * Makes the code for the current event count, which it leaves unchanged.
     */
    @Override
    public String generateOtp() {
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(mKey);
            long c = mEventCount;
            byte[] msg = new byte[8];
            for (int i = 7; i >= 0; i--, c >>>= 8) {
                msg[i] = (byte) c;
            }
            hash = mac.doFinal(msg);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        int offset = hash[hash.length - 1] & 0xf;
        long binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        StringBuilder otp = new StringBuilder(Long.toString(binary % (long) Math.pow(10, mLength)));
        while (otp.length() < mLength) {
            otp.insert(0, '0');
        }
        return otp.toString();
    }
}
