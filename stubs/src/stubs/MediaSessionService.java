package stubs;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for Android's system media-session service, which Robolectric lacks: without it
 * transport commands from a controller never reach the session's callback, session flags read 0
 * and metadata never reaches controllers. Install it before a MediaSession is created. Each
 * session it creates keeps its flags, state and metadata, forwards a controller's commands to the
 * session's callback as the system service does, and pushes metadata to the watched controllers.
 */
public final class MediaSessionService {
    static final List<MediaController> watched = new ArrayList<>();
    static Session last;

    /** Replaces the context's MediaSessionManager service by this stand-in. */
    public static void install(Context context) throws ReflectiveOperationException {
        watched.clear();
        last = null;
        MediaSessionManager manager = context.getSystemService(MediaSessionManager.class);
        Field service = MediaSessionManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        // Every ISessionManager call except createSession gets a neutral answer: false, 0 or null.
        service.set(manager, proxy(ISessionManager.class, (self, method, args) ->
                method.getName().equals("createSession")
                        ? new Session((String) args[0], (ISessionCallback) args[1], (String) args[2]).session
                        : empty(method)));
    }

    /** Metadata of the newest session reaches this controller's callbacks from now on. */
    public static void watch(MediaController controller) {
        watched.add(controller);
        if (last != null && last.metadata != null) push(controller, last.metadata);
    }

    static void push(MediaController controller, MediaMetadata metadata) {
        ShadowMediaController shadow = Shadow.extract(controller);
        shadow.setMetadata(metadata);
        shadow.executeOnMetadataChanged(metadata);
    }

    static final class Session {
        final String packageName;
        final String tag;
        final ISessionCallback callback;
        final ISession session;
        final ISessionController controller;
        long flags;
        PlaybackState state;
        MediaMetadata metadata;

        Session(String packageName, ISessionCallback callback, String tag) {
            this.packageName = packageName;
            this.callback = callback;
            this.tag = tag;
            session = proxy(ISession.class, this::onSession);
            controller = proxy(ISessionController.class, this::onController);
            last = this;
        }

        Object onSession(Object self, Method method, Object[] args) {
            switch (method.getName()) {
                case "getController": return controller;
                case "getBinderForSetQueue": return new Binder();
                case "setFlags": flags = (Integer) args[0]; return null;
                case "setPlaybackState": state = (PlaybackState) args[0]; return null;
                case "setMetadata":
                    metadata = (MediaMetadata) args[0];
                    // Metadata reaches only the controllers passed to watch, not every controller.
                    for (MediaController c : watched) push(c, metadata);
                    return null;
                default: return empty(method);
            }
        }

        Object onController(Object self, Method method, Object[] args) throws Exception {
            String name = method.getName();
            switch (name) {
                case "getFlags": return flags;
                case "getPlaybackState": return state;
                case "getMetadata": return metadata;
                case "getPackageName": return packageName;
                case "getTag": return tag;
                case "getSessionInfo": return new Bundle();
            }
            // A transport command (play, skipToQueueItem, sendCommand, ...) goes to the session's
            // callback with the caller's package, pid and uid in front of its own arguments.
            String target = name.equals("skipToQueueItem") ? "onSkipToTrack"
                    : name.equals("next") || name.equals("previous") || name.startsWith("play")
                    || name.startsWith("prepare") || name.equals("pause") || name.equals("stop")
                    || name.equals("seekTo") || name.equals("rewind") || name.equals("fastForward")
                    ? "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1)
                    : name.equals("sendCommand") ? "onCommand"
                    : name.equals("sendCustomAction") ? "onCustomAction" : null;
            // Commands outside this list, and calls with no arguments, are dropped and get a
            // neutral answer.
            if (target == null || args == null) return empty(method);
            Object[] forwarded = new Object[args.length + 2];
            forwarded[0] = args[0];
            // The pid and uid are this process's own, since controller and session run in the same
            // process here.
            forwarded[1] = Process.myPid();
            forwarded[2] = Process.myUid();
            System.arraycopy(args, 1, forwarded, 3, args.length - 1);
            for (Method m : ISessionCallback.class.getMethods()) {
                if (m.getName().equals(target) && m.getParameterCount() == forwarded.length) {
                    // The callback is called directly on the caller's thread rather than through a
                    // binder call.
                    m.invoke(callback, forwarded);
                }
            }
            return empty(method);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        Binder binder = new Binder();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "asBinder": return binder;
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == args[0];
                case "toString": return type.getSimpleName() + " stand-in";
                default: return handler.invoke(self, method, args);
            }
        });
    }

    /** The neutral answer for a call this stand-in does not act on. */
    static Object empty(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        return null;
    }
}
