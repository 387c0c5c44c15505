/*
 * Connects the app to the Sentry client and enriches every captured event. configureSentry builds
 * a single instance once and registers it both as the capture listener and as the parse hook for
 * RxJava CompositeException. Each capture gets fixed build and device tags, a release and a user
 * id, plus a fingerprint and, for out-of-memory errors, heap info. A session log grouped by kind
 * is added when a DebugEventRecorder was set through setSessionLogger, and weather channel state
 * is added once app loading is complete. The recorder is static state read at capture time, so it
 * must be set before a crash for its log to be attached.
 */
package com.obdaro.android.mln.session.sentry;

import android.os.Build;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.obdaro.android.mln.app.data.CurrentWeatherState;
import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.debug.DebugUtils;
import com.obdaro.android.mln.session.doapp.analytics.DebugEventRecorder;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.mlndata.channels.ChannelManager;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.sentry.Sentry;
import com.obdaro.sentry.data.SentryEvent;
import com.obdaro.sentry.data.SentryException;
import com.obdaro.sentry.data.SentryExceptionValue;
import com.obdaro.sentry.data.SentryUser;
import com.obdaro.sentry.service.SentryExceptionFactory;
import com.obdaro.sentry.utils.InAppRegex;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;

import okhttp3.OkHttpClient;

import rx.exceptions.CompositeException;

public class SentryManager implements Sentry.OnCaptureListener, Sentry.ParseThrowableHook {

    /**
     * Set only by the first configureSentry call and then reused as listener and parse hook.
     */
    private static SentryManager INSTANCE = null;
    /**
     * Stays null until setSessionLogger is called, and while it is null no session log is attached
     * to events.
     */
    private static DebugEventRecorder sessionRecorder = null;

    private final ImmutableMap<String, String> tags;
    private final String appVersion;

    public static void setSessionLogger(DebugEventRecorder recorder) {
        sessionRecorder = recorder;
    }

    /**
     * Only the first call has an effect, and later calls with a different dsn, outbox or client
     * are ignored. The instance must exist before the config is built because the config registers
     * it.
     */
    public static void configureSentry(String dsn, File outbox, OkHttpClient network) {
        if (INSTANCE == null) {
            INSTANCE = new SentryManager();
            Sentry.Config config = new Sentry.Config(dsn, outbox)
                    .inAppFilter(new InAppRegex("com.obdaro.*"))
                    .gson(DataUtils.gson())
                    .network(network)
                    .captureListener(INSTANCE)
                    .registerParseHook(CompositeException.class, INSTANCE);
            // The main looper's thread is the one passed when the uncaught exception handler is
            // installed after init.
            Thread mainThread = Looper.getMainLooper().getThread();
            Sentry.init(config);
            Sentry.installUncaughtExceptionHandler(mainThread);
        }
    }

    private SentryManager() {
        String appId = MobileLocalNews.getAppId();
        // An ImmutableBiMap builder rejects duplicate values as well as duplicate keys, so build()
        // throws if two tags resolve to the same string.
        ImmutableMap.Builder<String, String> tagBuilder = new ImmutableBiMap.Builder<>();
        tagBuilder.put("AppId", "1850")
                .put("AppName", "SampleNews")
                .put("BuildDate", "January 13 2017")
                .put("BuildNumber", Integer.toString(4908017))
                .put("BuildFlavor", "noToolNoReveal")
                .put("DeviceBrand", Build.BRAND)
                .put("DeviceType", Build.DISPLAY)
                .put("AndroidApi", Integer.toString(Build.VERSION.SDK_INT))
                .put("AndroidRelease", Build.VERSION.RELEASE);
        // The DebugAppId tag is added only when the runtime app id differs from the built-in AppId
        // tag value.
        if (!"1850".equals(appId)) {
            tagBuilder.put("DebugAppId", appId);
        }
        this.tags = tagBuilder.build();
        this.appVersion = "v4.18.0.6";
    }

    @Override
    public SentryException parseThrowable(SentryExceptionFactory factory, Throwable throwable) {
        if (throwable instanceof CompositeException) {
            ImmutableList.Builder<SentryExceptionValue> valueBuilder = ImmutableList.builder();
            valueBuilder.add(factory.getValue(throwable));
            CompositeException compositeException = (CompositeException) throwable;
            int topLevelCount = 0;
            for (Throwable topLevelThrowable : compositeException.getExceptions()) {
                SentryExceptionValue causeValue = factory.getValue(topLevelThrowable,
                        String.format("[%d]", topLevelCount));
                valueBuilder.add(causeValue);
                topLevelCount++;
                // Inner exceptions without a cause add only their own labelled value.
                if (topLevelThrowable.getCause() != null) {
                    SentryException parsedException = factory.parseException(topLevelThrowable.getCause(), false);
                    valueBuilder.addAll(parsedException.getExceptionValues());
                }
            }
            return SentryException.ofValues(valueBuilder.build());
        } else {
            return factory.parseException(throwable);
        }
    }

    @Override
    public void onEventCapture(SentryEvent event) {
        // Every event gets the same tags and release, and the device display build string serves
        // as the user id.
        event.tags(tags)
                .release(appVersion)
                .user(SentryUser.withId(Build.DISPLAY));

        SentryException exception = event.getException();
        if (exception != null) {
            List<String> fingerprints = exception.calculateFingerprint();
            // An empty computed fingerprint leaves the event's existing fingerprint unchanged.
            if (!fingerprints.isEmpty()) {
                event.fingerprint(fingerprints);
            }

            String heapInfo = DebugUtils.getHeapDebugInfo();
            if (!Strings.isNullOrEmpty(heapInfo)) {
                List<SentryExceptionValue> values = exception.getExceptionValues();
                // Heap info is attached only when the first exception value's type equals the
                // simple name "OutOfMemoryError". The emptiness check comes first so get(0) cannot
                // fail.
                if (!values.isEmpty() && OutOfMemoryError.class.getSimpleName().equals(values.get(0).getType())) {
                    event.addExtra("Heap Info", heapInfo);
                }
            }
        }

        if (sessionRecorder != null) {
            setSessionLogInfo(event);
        }

        // The weather module is read only after loading completes.
        if (MobileLocalNews.isLoadingComplete()) {
            setWxChannelInfo(event, MobileLocalNews.getWeatherModule());
        }
    }

    /**
     * Formats an entry as "[time] type: data", and a null entry becomes the literal string "null".
     */
    private static final Function<DebugEventRecorder.EventEntry, String> SESSION_EVENT_AS_STRING
            = new Function<DebugEventRecorder.EventEntry, String>() {
        private static final String LOGFORMAT = "[%s] %s: %s";

        @Override
        @Nullable
        public String apply(@Nullable DebugEventRecorder.EventEntry input) {
            return input == null ? "null" : String.format(LOGFORMAT, input.time, input.type, input.data);
        }
    };

    private void setSessionLogInfo(SentryEvent event) {
        // The recorder is told about the crash before its entries are read.
        sessionRecorder.onCrash();
        FluentIterable.from(sessionRecorder.getEntries())
                .transform(SESSION_EVENT_AS_STRING)
                .toList();

        ImmutableList.Builder<String> activityBuilder = ImmutableList.builder();
        ImmutableList.Builder<String> screenBuilder = ImmutableList.builder();
        ImmutableList.Builder<String> eventBuilder = ImmutableList.builder();
        // The entries are walked newest first through a reversed immutable copy. Types other than
        // the four listed are dropped.
        for (DebugEventRecorder.EventEntry entry : Lists.reverse(ImmutableList.copyOf(sessionRecorder.getEntries()))) {
            // The type is left out of the message because the extra key shows the kind, and
            // activity entries get a pause or resume suffix.
            String message = String.format("[%s] %s", entry.time, entry.data);
            switch (entry.type) {
                case "onActivityPaused":
                    activityBuilder.add(message + " (pause)");
                    break;
                case "onActivityResumed":
                    activityBuilder.add(message + " (resume)");
                    break;
                case "screen":
                    screenBuilder.add(message);
                    break;
                case "event":
                    eventBuilder.add(message);
                    break;
            }
        }

        List<String> activityEvents = activityBuilder.build();
        // Each extra is added only when its list is non-empty, so a session with no screen entries
        // has no Screen key.
        if (activityEvents.size() > 0) {
            event.addExtra("Activity", activityEvents);
        }
        List<String> screenEvents = screenBuilder.build();
        if (screenEvents.size() > 0) {
            event.addExtra("Screen", screenEvents);
        }
        List<String> eventList = eventBuilder.build();
        if (eventList.size() > 0) {
            event.addExtra("Events", eventList);
        }
    }

    /**
     * The detected channel is the resolved location channel, or the default channel when there is
     * none. The selected id is the user-activated id, or the detected channel's id when there is
     * none.
     */
    private void setWxChannelInfo(SentryEvent event, WeatherModule module) {
        final CurrentWeatherState state = module.getState();

        WeatherContentChannel detected = state.getResolvedLocationChannel()
                .or(state.getDefaultChannel());

        String selectedId = state.getUserActivatedChannelId().or(detected.getChannelId());

        final ChannelManager<WeatherContentChannel> manager = module.getManager();
        List<String> userChannels = FluentIterable.from(manager.getAllChannels())
                .transform(new Function<WeatherContentChannel, String>() {
                    @Override
                    @Nullable
                    public String apply(@Nullable WeatherContentChannel input) {
                        // Each channel is rendered with its name, id, channel push flag and the
                        // user push flag from the manager's config for that id.
                        return input == null ? null : String.format("%s (%s) channelPush %b, userPush %b",
                                input.getName(), input.getChannelId(),
                                input.isPushEnabled(),
                                manager.getConfig(input.getChannelId()).isUserPush()
                        );
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean apply(@Nullable String input) {
                        // Removes the nulls produced for null channels, along with any empty
                        // strings.
                        return !Strings.isNullOrEmpty(input);
                    }
                })
                .toList();

        event.addExtra("SelectedChannelId", selectedId);
        event.addExtra("DetectedChannel", detected.toString());
        // SelectedChannelId and DetectedChannel are always added, but UserChannels only when at
        // least one channel remains.
        if (!userChannels.isEmpty()) {
            event.addExtra("UserChannels", userChannels);
        }
    }
}
