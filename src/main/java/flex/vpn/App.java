package flex.vpn;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import e.a.d.e_2;
import flex.vpn.callback.ConnectionCallback;
import flex.vpn.data.api.ApiService;
import flex.vpn.entity.ReserveUrls;
import flex.vpn.util.ConnectionListener;
import flex.vpn.util.PrefsUtils;
import flex.vpn.util.RefreshCallback;
import flex.vpn.util.StatusListener;
import flex.vpn.util.UpdateListener;
import flex.vpn.util.notification.AlarmReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import m.b0;
import m.d0;
import m.g0;
import m.i_2;
import m.l_2;
import m.w;
import m.z;

import p.u;

public class App extends d.r.b {
    public static String appId = "YOUR_APP_ID";
    static String androidId = "testIds";
    public static boolean debugMode;
    public static Context appContext;
    public static Typeface fontLight;
    public static Typeface fontBold;
    public static Typeface fontRegular;
    public static Typeface fontBlack;
    public static z httpClient;
    public static ApiService apiService;


    public static InterstitialAd interstitialAd;
    public static com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
    public static int sCount = 0;
    public static int tCount = 0;

    public static long bannerTimeLeft = 0;

    public static long videoTimeLeft = 0;


    static CountDownTimer levelTimer;
    static CountDownTimer bannerTimer;

    static CountDownTimer videoTimer;

    static ArrayList<UpdateListener> networkListeners = new ArrayList<>();
    static ArrayList<RefreshCallback> adListeners = new ArrayList<>();
    static ArrayList<StatusListener> taskListeners = new ArrayList<>();
    static ArrayList<ConnectionListener> bannerListeners = new ArrayList<>();

    public static boolean bannerActive = false;
    public static boolean videoActive = false;

    public static String debugText = "";

    public static UUID sessionId;


    public static void addAdListener(RefreshCallback listener) {
        try {
            adListeners.add(listener);
        } catch (Exception ignored) {
        }
    }

    public static void addNetworkListener(UpdateListener listener) {
        try {
            networkListeners.add(listener);
        } catch (Exception ignored) {
        }
    }

    public static void addBannerListener(ConnectionListener listener) {
        try {
            bannerListeners.add(listener);
        } catch (Exception ignored) {
        }
    }

    public static void addTaskListener(StatusListener listener) {
        try {
            taskListeners.add(listener);
        } catch (Exception ignored) {
        }
    }

    public static void restartLevelTimer() {
        try {
            long signInTime = PrefsUtils.getLongPref("keyActiveLevelTimeStart", 0L, appContext);
            int currentMinute = PrefsUtils.getIntPref("keyActiveLevelTimeLeft", 0, appContext);
            long endSignInTime = signInTime + (currentMinute + 1) * 60 * 1000;
            long timeLeft = endSignInTime - System.currentTimeMillis();

            try {
                levelTimer.cancel();
            } catch (Exception ignored) {
            }

            if (timeLeft > 0 && currentMinute != 0) {
                levelTimer = new CountDownTimer(timeLeft, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        try {
                            FlexVpnCache.loadUserInfo(appContext, new ConnectionCallback() {
                                @Override
                                public void onFailed() {

                                }

                                @Override
                                public void onConnected() {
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

    public static com.google.android.gms.ads.AdRequest buildAdRequest() {
        return new com.google.android.gms.ads.AdRequest.Builder().build();
    }

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static z.a createTrustingClient() {
        try {
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((java.security.KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            X509TrustManager trustManager = null;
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
            l_2 spec = new l_2.a(l_2.h)
                    .h(true)
                    .j(g0.TLS_1_2, g0.TLS_1_1, g0.TLS_1_0)
                    .c(
                            i_2.t,
                            i_2.v,
                            i_2.m_4,
                            i_2.p,
                            i_2.o,
                            i_2.r,
                            i_2.s,
                            i_2.n,
                            i_2.q,
                            i_2.h,
                            i_2.g,
                            i_2.j_3
                    )
                    .a();

            z.a newBuilder = new z.a();
            newBuilder.Z(sslSocketFactory, trustManager);
            newBuilder.f(Collections.singletonList(spec));

            return newBuilder;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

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

    public static void initApi() {
        flex.vpn.util.network.NetworkSetup.init(appContext);
        z.a newBuilder = createTrustingClient();
        newBuilder.M(true);
        // Adds the device and app identifiers to every request
        newBuilder.a(new w() {
            @Override
            public d0 a(w.a chain) {
                b0 originalRequest = chain.d();

                b0.a requestBuilder = originalRequest.i();
                requestBuilder.e("android_id", androidId);
                requestBuilder.e("app_id", appId);
                requestBuilder.g(originalRequest.h(), originalRequest.a());
                b0 request = requestBuilder.a();
                return chain.a(request);
            }
        });
        newBuilder.L(5, TimeUnit.SECONDS);
        newBuilder.a0(5, TimeUnit.SECONDS);
        newBuilder.e(5, TimeUnit.SECONDS);
        httpClient = newBuilder.b();
        u.b builder = new u.b();
        builder.b(getInstance().getLastUrl());
        builder.f(App.httpClient);
        builder.a(p.z.a.a.f());
        u retrofit = builder.d();
        App.apiService = retrofit.b(ApiService.class);
    }


    public static void loadInterstitial() {
        try {
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(App.appContext);
            }
            interstitialAd.setAdUnitId(App.appContext.getResources().getString(R.string.admob_interstitial_id));
            if (interstitialAd != null)
                interstitialAd.loadAd(buildAdRequest());
        } catch (Exception ignored) {
        }
    }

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

    public static void startBannerTimer(long startTime) {
        try {
            bannerTimer.cancel();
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
            Log.e("ttttt", "dsddssd " + startTime);
            bannerTimer = new CountDownTimer(startTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    bannerActive = true;
                    bannerTimeLeft = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    bannerActive = false;
                    bannerTimeLeft = 0;
                    PrefsUtils.putIntPref("keyBannerAdsCountBigInterval", 0, appContext);
                    PrefsUtils.putLongPref("keyBannerAdsBigIntervalFirstTime", (long) 0, appContext);
                    PrefsUtils.putLongPref("keyFirstInterstitialToday", (long) 0, appContext);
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

    public static void startVideoTimer(long startTime) {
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
            videoTimer = new CountDownTimer(startTime, 1000) {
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
                    PrefsUtils.putLongPref("keyVideoAdsBigIntervalFirstTime", (long) 0, appContext);
                    PrefsUtils.putLongPref("keyFirstVideoToday", (long) 0, appContext);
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
                        } catch (Exception ignored6) {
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
        d.r.a.l(base);
    }

    private int urlIndex;

    @Override
    public void onCreate() {
        super.onCreate();
        urlIndex = 0;
        instance = this;
        appContext = this;
        e.a.c.c.m(this);

        try {
            androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }

        initApi();
        try {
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
        int freeIndex = reserveUrls.getUrls().size() > reserveUrls.getUrls().lastIndexOf(getLastUrl()) + 1 ? reserveUrls.getUrls().lastIndexOf(getLastUrl()) + 1 : 0;
        if (!reserveUrls.getUrls().isEmpty())
            setLastUrl(reserveUrls.getUrls().get(freeIndex));
        urlIndex++;
    }

    public void setLastUrl(String url) {
        PrefsUtils.putStringPref("keyLastUrl", url, this);
    }

    public String getLastUrl() {
        return PrefsUtils.getStringPref("keyLastUrl", "https://api.service.example/api/", this);
    }

    public ReserveUrls getReserveUrls() {
        String reserveUrlsJson = PrefsUtils.getStringPref("keyReserveUrls", "", this);
        ReserveUrls reserveUrls = new ReserveUrls();
        if (!reserveUrlsJson.isEmpty()) {
            reserveUrls = new e_2().i(reserveUrlsJson, ReserveUrls.class);
            if (reserveUrls != null && reserveUrls.getUrls() != null) {
                if (reserveUrls.getUrls().indexOf("https://api.service.example/api/") == -1)
                    reserveUrls.getUrls().add("https://api.service.example/api/");
            }
        } else
            reserveUrls.setUrls(new ArrayList<>());
        return reserveUrls;
    }

    public boolean hasNextUrl() {
        return urlIndex + 1 < getReserveUrls().getUrls().size();
    }
}
