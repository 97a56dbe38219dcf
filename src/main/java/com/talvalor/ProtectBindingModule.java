/*
 * Each abstract method uses Dagger's @ContributesAndroidInjector to declare a subcomponent for one
 * activity. DaggerProtectComponent registers one builder per method in its activity injector map,
 * so an activity not listed here cannot be injected.
 */
package com.talvalor;

import com.talvalor.ui.SplashActivity;
import com.talvalor.ui.WelcomeActivity;
import com.talvalor.ui.main.MainActivity;
import com.talvalor.ui.manualentry.ManualEntryActivity;
import com.talvalor.ui.scan.QRScanActivity;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class ProtectBindingModule {

    @ContributesAndroidInjector
    abstract MainActivity mainActivity();

    @ContributesAndroidInjector
    abstract SplashActivity splashActivity();

    @ContributesAndroidInjector
    abstract QRScanActivity qrScanActivity();

    @ContributesAndroidInjector
    abstract WelcomeActivity welcomeActivity();

    @ContributesAndroidInjector
    abstract ManualEntryActivity manualEntryActivity();

}
