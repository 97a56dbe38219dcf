/*
 * Builds the app's object graph for ProtectApplication. The builder takes the Application and
 * creates the module instances, and initialize wires a chain of providers that runs from shared
 * preferences and HTTP clients up to the registration manager and the QR scan presenter. When
 * DaggerApplication calls inject, the component gives the application one dispatching injector per
 * Android type, and only the activity injector has entries. Each of the five activities is
 * injected through its own builder and subcomponent pair, which reads the component's cached
 * providers. So every activity and the presenter share one instance of each provided object for
 * the life of the component.
 */
package com.talvalor;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.SharedPreferences;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.talvalor.data.DataModule;
import com.talvalor.data.DataModule_ProvideMigrationCompletedFactory;
import com.talvalor.data.DataModule_ProvideMigrationRequiredGracePeriodFactory;
import com.talvalor.data.DataModule_ProvideMigrationRequiredLastShownFactory;
import com.talvalor.data.DataModule_ProvideOkHttpClientFactory;
import com.talvalor.data.DataModule_ProvideRxSharedPreferencesFactory;
import com.talvalor.data.DataModule_ProvideSharedPreferencesFactory;
import com.talvalor.data.api.ApiModule;
import com.talvalor.data.api.ApiModule_ProvideOneLoginApiFactory;
import com.talvalor.data.api.ApiModule_ProvideDomainInterceptorFactory;
import com.talvalor.data.api.ApiModule_ProvideLoggingInterceptorFactory;
import com.talvalor.data.api.ApiModule_ProvideOkHttpClientFactory;
import com.talvalor.data.api.ApiModule_ProvideRetrofitClientFactory;
import com.talvalor.data.api.DomainInterceptor;
import com.talvalor.data.api.OneLoginApi;
import com.talvalor.data.manager.ManagerModule;
import com.talvalor.data.manager.ManagerModule_ProvidesRegistrationManagerFactory;
import com.talvalor.data.manager.RegistrationManager;
import com.talvalor.ui.SplashActivity;
import com.talvalor.ui.SplashActivity_MembersInjector;
import com.talvalor.ui.UiModule;
import com.talvalor.ui.UiModule_ProvideQRScanPresenterFactory;
import com.talvalor.ui.WelcomeActivity;
import com.talvalor.ui.WelcomeActivity_MembersInjector;
import com.talvalor.ui.main.MainActivity;
import com.talvalor.ui.main.MainActivity_MembersInjector;
import com.talvalor.ui.manualentry.ManualEntryActivity;
import com.talvalor.ui.manualentry.ManualEntryActivity_MembersInjector;
import com.talvalor.ui.scan.QRScanActivity;
import com.talvalor.ui.scan.QRScanActivity_MembersInjector;
import com.talvalor.ui.scan.QRScanPresenter;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public final class DaggerProtectComponent implements ProtectComponent {
  /**
   * Wraps the Application passed to the builder; it is the root that the shared preferences,
   * context and DataModule HTTP client providers read from.
   */
  private Provider<Application> applicationProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<RxSharedPreferences> provideRxSharedPreferencesProvider;

  private Provider<Preference<Long>> provideMigrationRequiredLastShownProvider;

  private Provider<Preference<Integer>> provideMigrationRequiredGracePeriodProvider;

  private Provider<Preference<Boolean>> provideMigrationCompletedProvider;

  private Provider<Context> provideContextProvider;

  /**
   * Client from DataModule, built from the application; in this class it is used only as input to
   * provideOkHttpClientProvider2 and is not injected directly.
   */
  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;

  private Provider<DomainInterceptor> provideDomainInterceptorProvider;

  /**
   * Client from ApiModule, built from the DataModule client plus the logging and domain
   * interceptors; this is the client Retrofit is built from.
   */
  private Provider<OkHttpClient> provideOkHttpClientProvider2;

  private Provider<Retrofit> provideRetrofitClientProvider;

  private Provider<OneLoginApi> provideOneLoginApiProvider;

  /**
   * Shared by QRScanActivity, SplashActivity, ManualEntryActivity, WelcomeActivity and the QR scan
   * presenter; because it is cached, all of them receive the same RegistrationManager.
   */
  private Provider<RegistrationManager> providesRegistrationManagerProvider;

  private Provider<QRScanPresenter> provideQRScanPresenterProvider;

  /**
   * Builder providers for the five activity subcomponents; unlike the other fields they are not
   * cached, so each get returns a new builder that holds its own seed activity.
   */
  private Provider<ProtectBindingModule_MainActivity.MainActivitySubcomponent.Builder>
      mainActivitySubcomponentBuilderProvider;

  private Provider<ProtectBindingModule_QrScanActivity.QRScanActivitySubcomponent.Builder>
      qRScanActivitySubcomponentBuilderProvider;

  private Provider<ProtectBindingModule_SplashActivity.SplashActivitySubcomponent.Builder>
      splashActivitySubcomponentBuilderProvider;

  private Provider<ProtectBindingModule_ManualEntryActivity.ManualEntryActivitySubcomponent.Builder>
      manualEntryActivitySubcomponentBuilderProvider;

  private Provider<ProtectBindingModule_WelcomeActivity.WelcomeActivitySubcomponent.Builder>
      welcomeActivitySubcomponentBuilderProvider;

  /**
   * Private so that instances come only from Builder.build, which has already checked that an
   * application is set.
   */
  private DaggerProtectComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point used by ProtectApplication.applicationInjector; application must be set before
   * build is called.
   */
  public static ProtectComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Maps each injectable activity class to its subcomponent builder provider, sized for five
   * entries; the raw Provider casts drop the builder's generic type so it fits the map's factory
   * value type. A new map is built on every call.
   */
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      getMapOfClassOfAndProviderOfFactoryOf() {
    return MapBuilder
        .<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
            newMapBuilder(5)
        .put(MainActivity.class, (Provider) mainActivitySubcomponentBuilderProvider)
        .put(QRScanActivity.class, (Provider) qRScanActivitySubcomponentBuilderProvider)
        .put(SplashActivity.class, (Provider) splashActivitySubcomponentBuilderProvider)
        .put(ManualEntryActivity.class, (Provider) manualEntryActivitySubcomponentBuilderProvider)
        .put(WelcomeActivity.class, (Provider) welcomeActivitySubcomponentBuilderProvider)
        .build();
  }

  /**
   * DispatchingAndroidInjector looks up the runtime class of the activity it must inject in this
   * map, gets a builder from the provider, seeds it with the activity and builds the subcomponent
   * that injects it.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf());
  }

  /**
   * Receivers, fragments, services and content providers get injectors over empty maps, so a
   * request to inject any object of those types finds no factory in this component.
   */
  private DispatchingAndroidInjector<BroadcastReceiver>
      getDispatchingAndroidInjectorOfBroadcastReceiver() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        (Map) Collections.<Class<? extends BroadcastReceiver>, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        (Map) Collections.<Class<? extends Fragment>, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  private DispatchingAndroidInjector<Service> getDispatchingAndroidInjectorOfService() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        (Map) Collections.<Class<? extends Service>, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  private DispatchingAndroidInjector<ContentProvider>
      getDispatchingAndroidInjectorOfContentProvider() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        (Map)
            Collections.<Class<? extends ContentProvider>, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  /**
   * Order matters: each factory create call captures the provider fields it is given at that
   * moment, so a provider must be assigned before any line that passes it on. For example, moving
   * the applicationProvider assignment below the shared preferences one would hand that factory a
   * null provider.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Anonymous providers that return a fresh builder on every get; they read no other fields, so
    // they can be set first.
    this.mainActivitySubcomponentBuilderProvider =
        new Provider<ProtectBindingModule_MainActivity.MainActivitySubcomponent.Builder>() {
          @Override
          public ProtectBindingModule_MainActivity.MainActivitySubcomponent.Builder get() {
            return new MainActivitySubcomponentBuilder();
          }
        };

    this.qRScanActivitySubcomponentBuilderProvider =
        new Provider<ProtectBindingModule_QrScanActivity.QRScanActivitySubcomponent.Builder>() {
          @Override
          public ProtectBindingModule_QrScanActivity.QRScanActivitySubcomponent.Builder get() {
            return new QRScanActivitySubcomponentBuilder();
          }
        };

    this.splashActivitySubcomponentBuilderProvider =
        new Provider<ProtectBindingModule_SplashActivity.SplashActivitySubcomponent.Builder>() {
          @Override
          public ProtectBindingModule_SplashActivity.SplashActivitySubcomponent.Builder get() {
            return new SplashActivitySubcomponentBuilder();
          }
        };

    this.manualEntryActivitySubcomponentBuilderProvider =
        new Provider<ProtectBindingModule_ManualEntryActivity.ManualEntryActivitySubcomponent.Builder>() {
          @Override
          public ProtectBindingModule_ManualEntryActivity.ManualEntryActivitySubcomponent.Builder get() {
            return new ManualEntryActivitySubcomponentBuilder();
          }
        };

    this.welcomeActivitySubcomponentBuilderProvider =
        new Provider<ProtectBindingModule_WelcomeActivity.WelcomeActivitySubcomponent.Builder>() {
          @Override
          public ProtectBindingModule_WelcomeActivity.WelcomeActivitySubcomponent.Builder get() {
            return new WelcomeActivitySubcomponentBuilder();
          }
        };

    // InstanceFactory returns this same Application object on every get; build has already
    // rejected a null application.
    this.applicationProvider = InstanceFactory.create(builder.application);
    // DoubleCheck caches the first result of the wrapped factory, so SharedPreferences is created
    // once per component and reused by every later get.
    this.provideSharedPreferencesProvider =
        DoubleCheck.provider(
            DataModule_ProvideSharedPreferencesFactory.create(
                builder.dataModule, applicationProvider));
    this.provideRxSharedPreferencesProvider =
        DoubleCheck.provider(
            DataModule_ProvideRxSharedPreferencesFactory.create(
                builder.dataModule, provideSharedPreferencesProvider));
    // The three migration preferences all come from the single cached RxSharedPreferences, so
    // MainActivity's three injected Preference values are backed by the same SharedPreferences.
    this.provideMigrationRequiredLastShownProvider =
        DoubleCheck.provider(
            DataModule_ProvideMigrationRequiredLastShownFactory.create(
                builder.dataModule, provideRxSharedPreferencesProvider));
    this.provideMigrationRequiredGracePeriodProvider =
        DoubleCheck.provider(
            DataModule_ProvideMigrationRequiredGracePeriodFactory.create(
                builder.dataModule, provideRxSharedPreferencesProvider));
    this.provideMigrationCompletedProvider =
        DoubleCheck.provider(
            DataModule_ProvideMigrationCompletedFactory.create(
                builder.dataModule, provideRxSharedPreferencesProvider));
    // The Context comes from ProtectModule, given the Application; it feeds both the domain
    // interceptor and the registration manager.
    this.provideContextProvider =
        DoubleCheck.provider(
            ProtectModule_ProvideContextFactory.create(builder.protectModule, applicationProvider));
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            DataModule_ProvideOkHttpClientFactory.create(builder.dataModule, applicationProvider));
    this.provideLoggingInterceptorProvider =
        DoubleCheck.provider(ApiModule_ProvideLoggingInterceptorFactory.create(builder.apiModule));
    this.provideDomainInterceptorProvider =
        DoubleCheck.provider(
            ApiModule_ProvideDomainInterceptorFactory.create(
                builder.apiModule, provideContextProvider));
    // Combines the DataModule client with the two interceptors; all three of these inputs must be
    // assigned above this line.
    this.provideOkHttpClientProvider2 =
        DoubleCheck.provider(
            ApiModule_ProvideOkHttpClientFactory.create(
                builder.apiModule,
                provideOkHttpClientProvider,
                provideLoggingInterceptorProvider,
                provideDomainInterceptorProvider));
    // The chain continues from here: this client builds Retrofit, Retrofit builds OneLoginApi,
    // OneLoginApi together with the context builds RegistrationManager, and RegistrationManager
    // builds QRScanPresenter.
    this.provideRetrofitClientProvider =
        DoubleCheck.provider(
            ApiModule_ProvideRetrofitClientFactory.create(
                builder.apiModule, provideOkHttpClientProvider2));
    this.provideOneLoginApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideOneLoginApiFactory.create(
                builder.apiModule, provideRetrofitClientProvider));
    this.providesRegistrationManagerProvider =
        DoubleCheck.provider(
            ManagerModule_ProvidesRegistrationManagerFactory.create(
                builder.managerModule, provideContextProvider, provideOneLoginApiProvider));
    // The presenter is cached too, so every QRScanActivity created during the life of this
    // component gets the same QRScanPresenter object.
    this.provideQRScanPresenterProvider =
        DoubleCheck.provider(
            UiModule_ProvideQRScanPresenterFactory.create(
                builder.uiModule, providesRegistrationManagerProvider));
  }

  /**
   * DaggerApplication calls this on the application once the component returned by
   * applicationInjector has been built.
   */
  @Override
  public void inject(ProtectApplication protectApplication) {
    injectProtectApplication(protectApplication);
  }

  /**
   * Each getter builds a new DispatchingAndroidInjector from its map at this call, and the five
   * results are stored on the application.
   */
  private ProtectApplication injectProtectApplication(ProtectApplication instance) {
    DaggerApplication_MembersInjector.injectActivityInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(
        instance, getDispatchingAndroidInjectorOfBroadcastReceiver());
    DaggerApplication_MembersInjector.injectFragmentInjector(
        instance, getDispatchingAndroidInjectorOfFragment());
    DaggerApplication_MembersInjector.injectServiceInjector(
        instance, getDispatchingAndroidInjectorOfService());
    DaggerApplication_MembersInjector.injectContentProviderInjector(
        instance, getDispatchingAndroidInjectorOfContentProvider());
    // Marks the application as injected so DaggerApplication does not inject it a second time;
    // this runs after all five injectors are set.
    DaggerApplication_MembersInjector.injectSetInjected(instance);
    return instance;
  }

  /**
   * Collects the inputs for the component; application must be called before build, or build
   * throws.
   */
  private static final class Builder implements ProtectComponent.Builder {
    private DataModule dataModule;

    private ProtectModule protectModule;

    private ApiModule apiModule;

    private ManagerModule managerModule;

    private UiModule uiModule;

    private Application application;

    @Override
    public ProtectComponent build() {
      // Only application has a setter here, so each module field is still null at this point, and
      // build always creates fresh DataModule, ProtectModule, ApiModule, ManagerModule and
      // UiModule instances.
      if (dataModule == null) {
        this.dataModule = new DataModule();
      }
      if (protectModule == null) {
        this.protectModule = new ProtectModule();
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      if (managerModule == null) {
        this.managerModule = new ManagerModule();
      }
      if (uiModule == null) {
        this.uiModule = new UiModule();
      }
      // The application is checked last, so the default modules are created even when build then
      // throws; the message names the Application class.
      if (application == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      return new DaggerProtectComponent(this);
    }

    @Override
    public Builder application(Application application) {
      // checkNotNull rejects a null application at once, instead of waiting for build.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }
  }

  /**
   * Each activity has a builder and subcomponent pair of this same shape; the builder only checks
   * that an activity was seeded.
   */
  private final class MainActivitySubcomponentBuilder
      extends ProtectBindingModule_MainActivity.MainActivitySubcomponent.Builder {
    private MainActivity seedInstance;

    @Override
    public void seedInstance(MainActivity arg0) {
      // The seeded activity is kept only for the null check in build; the subcomponent constructor
      // ignores the builder.
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }

    @Override
    public ProtectBindingModule_MainActivity.MainActivitySubcomponent build() {
      // Throws when build runs before seedInstance has stored an activity.
      if (seedInstance == null) {
        throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
      }
      return new MainActivitySubcomponentImpl(this);
    }
  }

  /**
   * Holds no state of its own and injects from the enclosing component's providers, so every
   * MainActivity gets the component's shared Preference objects.
   */
  private final class MainActivitySubcomponentImpl
      implements ProtectBindingModule_MainActivity.MainActivitySubcomponent {
    private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(MainActivity arg0) {
      injectMainActivity(arg0);
    }

    /**
     * Injects the last-shown timestamp, grace period and completed flag preferences; each get
     * returns the cached Preference, so the same objects are injected every time a MainActivity is
     * created.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectMigrationRequiredLastShown(
          instance, provideMigrationRequiredLastShownProvider.get());
      MainActivity_MembersInjector.injectMigrationRequiredGracePeriod(
          instance, provideMigrationRequiredGracePeriodProvider.get());
      MainActivity_MembersInjector.injectMigrationCompleted(
          instance, provideMigrationCompletedProvider.get());
      return instance;
    }
  }

  private final class QRScanActivitySubcomponentBuilder
      extends ProtectBindingModule_QrScanActivity.QRScanActivitySubcomponent.Builder {
    private QRScanActivity seedInstance;

    @Override
    public void seedInstance(QRScanActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }

    @Override
    public ProtectBindingModule_QrScanActivity.QRScanActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(QRScanActivity.class.getCanonicalName() + " must be set");
      }
      return new QRScanActivitySubcomponentImpl(this);
    }
  }

  private final class QRScanActivitySubcomponentImpl
      implements ProtectBindingModule_QrScanActivity.QRScanActivitySubcomponent {
    private QRScanActivitySubcomponentImpl(QRScanActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(QRScanActivity arg0) {
      injectQRScanActivity(arg0);
    }

    /**
     * Example: the presenter get builds the presenter from the cached RegistrationManager, and the
     * next get returns that same manager, so the activity and its presenter share one instance.
     */
    private QRScanActivity injectQRScanActivity(QRScanActivity instance) {
      QRScanActivity_MembersInjector.injectPresenter(instance, provideQRScanPresenterProvider.get());
      QRScanActivity_MembersInjector.injectRegistrationManager(
          instance, providesRegistrationManagerProvider.get());
      return instance;
    }
  }

  private final class SplashActivitySubcomponentBuilder
      extends ProtectBindingModule_SplashActivity.SplashActivitySubcomponent.Builder {
    private SplashActivity seedInstance;

    @Override
    public void seedInstance(SplashActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }

    @Override
    public ProtectBindingModule_SplashActivity.SplashActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(SplashActivity.class.getCanonicalName() + " must be set");
      }
      return new SplashActivitySubcomponentImpl(this);
    }
  }

  private final class SplashActivitySubcomponentImpl
      implements ProtectBindingModule_SplashActivity.SplashActivitySubcomponent {
    private SplashActivitySubcomponentImpl(SplashActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(SplashActivity arg0) {
      injectSplashActivity(arg0);
    }

    private SplashActivity injectSplashActivity(SplashActivity instance) {
      // SplashActivity, ManualEntryActivity and WelcomeActivity each receive only the shared
      // RegistrationManager.
      SplashActivity_MembersInjector.injectRegistrationManager(
          instance, providesRegistrationManagerProvider.get());
      return instance;
    }
  }

  private final class ManualEntryActivitySubcomponentBuilder
      extends ProtectBindingModule_ManualEntryActivity.ManualEntryActivitySubcomponent.Builder {
    private ManualEntryActivity seedInstance;

    @Override
    public void seedInstance(ManualEntryActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }

    @Override
    public ProtectBindingModule_ManualEntryActivity.ManualEntryActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            ManualEntryActivity.class.getCanonicalName() + " must be set");
      }
      return new ManualEntryActivitySubcomponentImpl(this);
    }
  }

  private final class ManualEntryActivitySubcomponentImpl
      implements ProtectBindingModule_ManualEntryActivity.ManualEntryActivitySubcomponent {
    private ManualEntryActivitySubcomponentImpl(ManualEntryActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(ManualEntryActivity arg0) {
      injectManualEntryActivity(arg0);
    }

    private ManualEntryActivity injectManualEntryActivity(ManualEntryActivity instance) {
      ManualEntryActivity_MembersInjector.injectRegistrationManager(
          instance, providesRegistrationManagerProvider.get());
      return instance;
    }
  }

  private final class WelcomeActivitySubcomponentBuilder
      extends ProtectBindingModule_WelcomeActivity.WelcomeActivitySubcomponent.Builder {
    private WelcomeActivity seedInstance;

    @Override
    public void seedInstance(WelcomeActivity arg0) {
      this.seedInstance = Preconditions.checkNotNull(arg0);
    }

    @Override
    public ProtectBindingModule_WelcomeActivity.WelcomeActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(WelcomeActivity.class.getCanonicalName() + " must be set");
      }
      return new WelcomeActivitySubcomponentImpl(this);
    }
  }

  private final class WelcomeActivitySubcomponentImpl
      implements ProtectBindingModule_WelcomeActivity.WelcomeActivitySubcomponent {
    private WelcomeActivitySubcomponentImpl(WelcomeActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(WelcomeActivity arg0) {
      injectWelcomeActivity(arg0);
    }

    /**
     * Same pattern as the other activities: a fresh builder per injection, seeded with the
     * activity, then a stateless subcomponent that injects the cached RegistrationManager.
     */
    private WelcomeActivity injectWelcomeActivity(WelcomeActivity instance) {
      WelcomeActivity_MembersInjector.injectRegistrationManager(
          instance, providesRegistrationManagerProvider.get());
      return instance;
    }
  }
}
