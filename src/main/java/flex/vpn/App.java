/*
 * Holds process-wide state in static fields and sets it up when the application is created:
 * onCreate records the instance and context, reads the device ANDROID_ID, builds the HTTP client
 * and Retrofit ApiService, then initialises ads and preloads an interstitial and a rewarded video.
 * Screens register callbacks in four static lists and hear about changes through the notify
 * methods. Three CountDownTimers track a level period, a banner period and a video period; when
 * either of the last two ends, stored ad counters are reset and ad listeners are refreshed. The
 * API base URL is kept in preferences and can be rotated through a stored list of reserve URLs.
 */
package flex.vpn;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import flex.vpn.callback.ConnectionCallback;
import flex.vpn.data.api.ApiService;
import flex.vpn.entity.ReserveUrls;
import flex.vpn.util.ConnectionListener;
import flex.vpn.util.PrefsUtils;
import flex.vpn.util.RefreshCallback;
import flex.vpn.util.StatusListener;
import flex.vpn.util.UpdateListener;
import flex.vpn.util.notification.AlarmReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class App extends MultiDexApplication {
    /**
     * Sent as the app_id header on every API request by the interceptor built in initApi.
     */
    public static String appId = "YOUR_APP_ID";
    /**
     * Sent as the android_id header; onCreate replaces this default with the device's
     * Settings.Secure.ANDROID_ID when that lookup succeeds.
     */
    static String androidId = "testIds";
    public static boolean debugMode;
    /**
     * Set to the application in onCreate; the timers, ad loaders, font loader and initApi all read
     * it, so they only work after onCreate has run.
     */
    public static Context appContext;
    public static Typeface fontLight;
    public static Typeface fontBold;
    public static Typeface fontRegular;
    public static Typeface fontBlack;
    /**
     * Built by initApi and shared with the Retrofit instance behind apiService.
     */
    public static OkHttpClient httpClient;
    public static ApiService apiService;


    public static InterstitialAd interstitialAd;
    public static com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
    public static int sCount = 0;
    public static int tCount = 0;

    /**
     * Milliseconds left on bannerTimer, updated once per second and reset to 0 when it finishes.
     */
    public static long bannerTimeLeft = 0;

    /**
     * Milliseconds left on videoTimer, updated once per second and reset to 0 when it finishes.
     */
    public static long videoTimeLeft = 0;


    /**
     * Null until the first timer of each kind is started; every cancel call sits in a try block,
     * so the null case is skipped.
     */
    static CountDownTimer levelTimer;
    static CountDownTimer bannerTimer;

    static CountDownTimer videoTimer;

    /**
     * Listener lists shared by all screens; each notify method walks one list, and removeListener
     * drops an object from all four.
     */
    static ArrayList<UpdateListener> networkListeners = new ArrayList<>();
    static ArrayList<RefreshCallback> adListeners = new ArrayList<>();
    static ArrayList<StatusListener> taskListeners = new ArrayList<>();
    static ArrayList<ConnectionListener> bannerListeners = new ArrayList<>();

    /**
     * True from the first tick of bannerTimer until it finishes; videoActive does the same for
     * videoTimer.
     */
    public static boolean bannerActive = false;
    public static boolean videoActive = false;

    public static String debugText = "";

    public static UUID sessionId;

    public static int retryCount = 0;
    public static String serverIp = "";
    public static int interstitialPoints = 0;


    /**
     * Registered callbacks are refreshed when the banner or video timer finishes. A listener added
     * twice is stored and called twice, and removeListener drops only one copy per call.
     */
    public static void addAdListener(RefreshCallback listener) {
        try {
            adListeners.add(listener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called by notifyNetworkListeners.
     */
    public static void addNetworkListener(UpdateListener listener) {
        try {
            networkListeners.add(listener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called by notifyBannerListeners.
     */
    public static void addBannerListener(ConnectionListener listener) {
        try {
            bannerListeners.add(listener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called by notifyTaskListeners, including after the level timer finishes and user info
     * reloads successfully.
     */
    public static void addTaskListener(StatusListener listener) {
        try {
            taskListeners.add(listener);
        } catch (Exception ignored) {
        }
    }

    /** Each screen that adds itself removes itself again when its view is destroyed. */
    public static void removeListener(Object listener) {
        // ArrayList.remove matches by equals and drops only the first match, so an object
        // registered in several lists leaves each of them, but a duplicate entry in one list
        // stays.
        adListeners.remove(listener);
        networkListeners.remove(listener);
        taskListeners.remove(listener);
        bannerListeners.remove(listener);
    }

    /**
     * Rebuilds the level timer from the stored start time and minutes left, so calling it again
     * resumes the same deadline. The deadline is the start plus one extra minute: a start of
     * 1,000,000 ms with 4 minutes left gives 1,000,000 + 5 × 60,000 = 1,300,000 ms, and the timer
     * runs only for the part of that not yet past.
     */
    public static void restartLevelTimer() {
        try {
            long levelStartTime = PrefsUtils.getLongPref("keyActiveLevelTimeStart", 0L, appContext);
            int minutesLeft = PrefsUtils.getIntPref("keyActiveLevelTimeLeft", 0, appContext);
            long levelEndTime = levelStartTime + (minutesLeft + 1) * 60 * 1000;
            long timeLeft = levelEndTime - System.currentTimeMillis();

            // Cancels any earlier level timer first so two never run at once; on the first call
            // levelTimer is null and the exception is ignored.
            try {
                levelTimer.cancel();
            } catch (Exception ignored) {
            }

            // No timer starts when the deadline has already passed or no minutes are stored.
            if (timeLeft > 0 && minutesLeft != 0) {
                levelTimer = new CountDownTimer(timeLeft, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // At the end of the period user info is reloaded, and task listeners are
                        // notified only if that reload succeeds; a failure is ignored.
                        try {
                            FlexVpnCache.loadUserInfo(appContext, new ConnectionCallback() {
                                @Override
                                public void onFailure() {

                                }

                                @Override
                                public void onSuccess() {
                                    notifyTaskListeners();
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }
                }.start();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * A plain request with no extra options, used for each interstitial load.
     */
    public static com.google.android.gms.ads.AdRequest buildAdRequest() {
        return new com.google.android.gms.ads.AdRequest.Builder().build();
    }

    /**
     * Set in onCreate; getInstance returns null before that, and initApi depends on it for the
     * base URL.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    /**
     * Returns an OkHttp builder whose TLS uses the platform's default trusted certificates and a
     * connection spec limited to the listed TLS versions and cipher suites. Any failure during
     * setup is rethrown unchecked, so the caller fails instead of getting a half-configured
     * builder.
     */
    public static OkHttpClient.Builder createTlsClientBuilder() {
        try {
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            trustManagerFactory.init((java.security.KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            X509TrustManager trustManager = null;
            // OkHttp's sslSocketFactory call needs the X509TrustManager itself, so the first one
            // found is kept.
            for (TrustManager tm : trustManagers) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }

            // Install the platform's default trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new java.security.SecureRandom());

            // Create an ssl socket factory with the default trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            //Create our desired protocol spec for ssl
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .supportsTlsExtensions(true)
                    .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_RC4_128_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_RC4_128_SHA,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA
                    )
                    .build();

            // Only this single spec is allowed, so a server that offers none of its versions or
            // cipher suites fails the handshake.
            OkHttpClient.Builder newBuilder = new OkHttpClient.Builder();
            newBuilder.sslSocketFactory(sslSocketFactory, trustManager);
            newBuilder.connectionSpecs(Collections.singletonList(spec));

            return newBuilder;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads four Roboto weights from the assets into the static Typeface fields. If one file
     * fails, the error is printed, and that font and those after it stay null.
     */
    public static void loadFonts() {
        try {
            App.fontLight = Typeface.createFromAsset(App.appContext.getAssets(), "fonts/robotoLight.ttf");
            App.fontBold = Typeface.createFromAsset(App.appContext.getAssets(), "fonts/robotoBold.ttf");
            App.fontRegular = Typeface.createFromAsset(App.appContext.getAssets(), "fonts/robotoRegular.ttf");
            App.fontBlack = Typeface.createFromAsset(App.appContext.getAssets(), "fonts/robotoBlack.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds httpClient and apiService and needs appContext and instance, which onCreate sets
     * first. The base URL is read from preferences when this runs, so a change made by rotateUrl
     * reaches apiService only after initApi runs again.
     */
    public static void initApi() {
        flex.vpn.util.network.NetworkSetup.init(appContext);
        OkHttpClient.Builder newBuilder = createTlsClientBuilder();
        // OkHttp may retry quietly after a connection failure; the 5-second timeouts below limit
        // each attempt.
        newBuilder.retryOnConnectionFailure(true);
        // Adds the device and app identifiers to every request
        newBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // The headers are read from the static fields when each request is sent, so a
                // later change to androidId or appId applies to the next request.
                Request originalRequest = chain.request();

                Request.Builder requestBuilder = originalRequest.newBuilder();
                requestBuilder.header("android_id", androidId);
                requestBuilder.header("app_id", appId);
                // Reusing the original method and body leaves the request unchanged except for the
                // two headers.
                requestBuilder.method(originalRequest.method(), originalRequest.body());
                return chain.proceed(requestBuilder.build());
            }
        });
        newBuilder.readTimeout(5, TimeUnit.SECONDS);
        newBuilder.writeTimeout(5, TimeUnit.SECONDS);
        newBuilder.connectTimeout(5, TimeUnit.SECONDS);
        httpClient = newBuilder.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        // The last stored URL, or ApiService.BASE_URL if none has been stored yet.
        builder.baseUrl(getInstance().getLastUrl());
        builder.client(App.httpClient);
        builder.addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        App.apiService = retrofit.create(ApiService.class);
    }


    /**
     * The ad object is created once with the interstitial unit id from resources, and each call
     * starts a new load on it. Errors are ignored, so the caller cannot tell whether a load began.
     */
    public static void loadInterstitial() {
        try {
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(App.appContext);
                interstitialAd.setAdUnitId(App.appContext.getResources().getString(R.string.admob_interstitial_id));
            }
            if (interstitialAd != null)
                interstitialAd.loadAd(buildAdRequest());
        } catch (Exception ignored) {
        }
    }

    /**
     * Takes the SDK's shared rewarded video instance on the first call, then starts a load with
     * the rewarded unit id on each call; errors are ignored.
     */
    public static void loadRewardedAd() {
        try {
            if (rewardedAd == null) {
                rewardedAd = MobileAds.getRewardedVideoAdInstance(App.appContext);
            }

            rewardedAd.loadAd(App.appContext.getResources().getString(R.string.admob_rew_video_id),
                    new com.google.android.gms.ads.AdRequest.Builder().build());
        } catch (Exception ignored) {
        }
    }


    /**
     * Each listener's exception is swallowed so that one failing screen does not stop the others.
     * An exception from the loop itself, such as the list changing during iteration, ends the pass
     * early.
     */
    public static void notifyTaskListeners() {
        try {
            for (StatusListener listener : taskListeners) {
                if (listener != null) {
                    try {
                        listener.onStatusChanged();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same pattern as notifyTaskListeners, applied to the network listeners.
     */
    public static void notifyNetworkListeners() {
        try {
            for (UpdateListener listener : networkListeners) {
                if (listener != null) {
                    try {
                        listener.onUpdate();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same pattern as notifyTaskListeners, applied to the banner listeners.
     */
    public static void notifyBannerListeners() {
        try {
            for (ConnectionListener listener : bannerListeners) {
                if (listener != null) {
                    try {
                        listener.onConnectionChanged();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts a banner period of durationMillis, replacing any running one, and schedules an alarm
     * through AlarmReceiver. While the period runs, bannerActive and bannerTimeLeft are updated
     * every second. At the end, the stored banner and interstitial counters are reset, ad
     * listeners refresh, the alarm is cancelled and a notification is sent.
     */
    public static void startBannerTimer(long durationMillis) {
        try {
            bannerTimer.cancel();
        } catch (Exception ignored) {
        }

        // If setting the alarm fails, the error is printed and the timer still starts.
        try {
            new AlarmReceiver().setAlarm(appContext);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ignored) {
                return;
            }
        }
        try {
            Log.e("ttttt", "dsddssd " + durationMillis);
            bannerTimer = new CountDownTimer(durationMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    bannerActive = true;
                    bannerTimeLeft = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    bannerActive = false;
                    bannerTimeLeft = 0;
                    // Zeroing these counts and first-time stamps makes the stored ad counting
                    // start over once the period ends.
                    PrefsUtils.putIntPref("keyBannerAdsCountBigInterval", 0, appContext);
                    PrefsUtils.putLongPref("keyBannerAdsBigIntervalFirstTime", 0L, appContext);
                    PrefsUtils.putLongPref("keyFirstInterstitialToday", 0L, appContext);
                    PrefsUtils.putIntPref("keyCountInterstitialToday", 0, appContext);
                    try {
                        for (RefreshCallback listener : adListeners) {
                            if (listener != null)
                                try {
                                    listener.onRefresh();
                                } catch (Exception ignored) {
                                }
                        }
                    } catch (Exception ignored) {
                    }

                    // The alarm set when the timer started is cancelled, then a notification is
                    // sent; a failure in either step is printed and ignored.
                    try {
                        AlarmReceiver alarmReceiver = new AlarmReceiver();
                        alarmReceiver.cancelAlarm(appContext);
                        alarmReceiver.sendNotification(appContext);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Same flow as startBannerTimer for the video period: it uses videoTimer, videoActive and
     * videoTimeLeft, and resets the video counters instead.
     */
    public static void startVideoTimer(long durationMillis) {
        try {
            videoTimer.cancel();
        } catch (Exception ignored) {
        }

        try {
            new AlarmReceiver().setAlarm(appContext);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ignored) {
                return;
            }
        }
        try {
            videoTimer = new CountDownTimer(durationMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    videoActive = true;
                    videoTimeLeft = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    videoActive = false;
                    videoTimeLeft = 0;
                    PrefsUtils.putIntPref("keyVideoAdsCountBigInterval", 0, appContext);
                    PrefsUtils.putLongPref("keyVideoAdsBigIntervalFirstTime", 0L, appContext);
                    PrefsUtils.putLongPref("keyFirstVideoToday", 0L, appContext);
                    PrefsUtils.putIntPref("keyCountVideoToday", 0, appContext);
                    try {
                        for (RefreshCallback listener : adListeners) {
                            if (listener != null)
                                try {
                                    listener.onRefresh();
                                } catch (Exception ignored) {
                                }
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception ignored) {
                        }
                    }

                    try {
                        AlarmReceiver alarmReceiver = new AlarmReceiver();
                        alarmReceiver.cancelAlarm(appContext);
                        alarmReceiver.sendNotification(appContext);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }.start();
        } catch (Exception ignored) {
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so that classes in secondary dex
        // files can be loaded.
        MultiDex.install(base);
    }

    /**
     * Counts rotateUrl calls since the process started; hasNextUrl compares it with the size of
     * the reserve list.
     */
    private int urlIndex;

    @Override
    public void onCreate() {
        super.onCreate();
        urlIndex = 0;
        // instance and appContext are set before anything else because initApi and the ad loaders
        // read them.
        instance = this;
        appContext = this;
        FirebaseApp.initializeApp(this);

        try {
            // If the lookup fails, androidId keeps its default and the header carries that value.
            androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }

        initApi();
        try {
            // Ads are set up after the API client; any failure is printed and does not stop
            // startup.
            MobileAds.initialize(this, App.appContext.getResources().getString(R.string.admob_app_id));
            loadInterstitial();
            loadRewardedAd();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
        }

    }

    // Switches to the reserve URL that follows the last used one, wrapping around to the first
    public void rotateUrl() {
        ReserveUrls reserveUrls = getReserveUrls();
        // lastIndexOf gives the position of the current URL, or -1 if it is not in the list. With
        // [a, b, c] and current b, 1 + 1 = 2 < 3 picks c. With current c, 3 is not less than 3, so
        // it wraps to 0 (a). An unknown URL gives -1 + 1 = 0, the first entry.
        int nextIndex = reserveUrls.getUrls().size() > reserveUrls.getUrls().lastIndexOf(getLastUrl()) + 1 ? reserveUrls.getUrls().lastIndexOf(getLastUrl()) + 1 : 0;
        // An empty list leaves the stored URL unchanged, but urlIndex is still incremented.
        if (!reserveUrls.getUrls().isEmpty())
            setLastUrl(reserveUrls.getUrls().get(nextIndex));
        urlIndex++;
    }

    /**
     * Stored under keyLastUrl, which getLastUrl and therefore initApi read.
     */
    public void setLastUrl(String url) {
        PrefsUtils.putStringPref("keyLastUrl", url, this);
    }

    public String getLastUrl() {
        return PrefsUtils.getStringPref("keyLastUrl", ApiService.BASE_URL, this);
    }

    /**
     * Parses the stored JSON on every call, so each caller gets a new object. When parsing yields
     * a URL list, ApiService.BASE_URL is appended if it is missing, so a parsed list always
     * includes the default server. No stored JSON, or JSON without a URL list, gives an empty
     * list.
     */
    public ReserveUrls getReserveUrls() {
        String reserveUrlsJson = PrefsUtils.getStringPref("keyReserveUrls", "", this);
        ReserveUrls reserveUrls = new ReserveUrls();
        if (!reserveUrlsJson.isEmpty()) {
            reserveUrls = new Gson().fromJson(reserveUrlsJson, ReserveUrls.class);
            if (reserveUrls != null && reserveUrls.getUrls() != null) {
                if (reserveUrls.getUrls().indexOf(ApiService.BASE_URL) == -1)
                    reserveUrls.getUrls().add(ApiService.BASE_URL);
            } else {
                reserveUrls = new ReserveUrls();
                reserveUrls.setUrls(new ArrayList<>());
            }
        } else
            reserveUrls.setUrls(new ArrayList<>());
        return reserveUrls;
    }

    public boolean hasNextUrl() {
        // True while urlIndex + 1 is below the list size: with 3 URLs, urlIndex 0 or 1 gives true
        // and 2 gives false. Only onCreate sets urlIndex back to 0.
        return urlIndex + 1 < getReserveUrls().getUrls().size();
    }
}
