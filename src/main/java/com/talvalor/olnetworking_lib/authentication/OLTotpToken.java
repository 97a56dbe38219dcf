/*
 * Turns the HOTP token it extends into a time-based one. Each generation first sets the inherited
 * event count from epoch seconds divided by the time step, then delegates to the inherited
 * generator. getTimer separately reports the seconds left in a fixed 30-second half of the current
 * minute.
 */
package com.talvalor.olnetworking_lib.authentication;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Wrapper class for a TOTP token
 */
public class OLTotpToken extends OLHotpToken{

    private int mTimeStep;

    public OLTotpToken(String tokenName, String serialNumber, String seed, int timeStep, int totpLength){
        super(tokenName, serialNumber,seed,0,totpLength);
        mTimeStep = timeStep;
    }

    @Override
    public int getTimeStep(){
        return mTimeStep;
    }

    @Override
    public int getTokenType(){
        return 1;
    }

    @Override
    public String generateOtp() {
        return generateOtp( Calendar.getInstance(TimeZone.getTimeZone("GMT")));
    }

    public int getTimer()
    {
        // Uses only the seconds field, so it counts against a fixed 30-second window whatever
        // mTimeStep is. Example: at second 10 it gives 30 - 10 = 20; at second 45 only the second
        // test applies, giving 30 - (45 - 30) = 15.
        int timeFromStart = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.SECOND);

        if( timeFromStart <= 30)
        {
            timeFromStart = 30 - timeFromStart;
        }

        if( timeFromStart > 30) {
            timeFromStart -= 30;
            timeFromStart = 30 - timeFromStart;
        }
        return timeFromStart;
    }

    public String generateOtp(Calendar now ) {
        long nowMillis = now.getTimeInMillis();
        // Whole seconds divided by the step give the counter: with step 30, 90,000 ms is 90 s and
        // a count of 3, which holds until second 120.
        long sec = nowMillis / 1000;
        setEventCount(sec / mTimeStep);

        return super.generateOtp();
    }
}
