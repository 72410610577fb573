package app.mediabrowser;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;
import java.util.List;

/**
 Connects to a media browser service and forwards controller events to the registered callbacks.
 */
public class MediaBrowserManager {

  // Action performed on each registered callback.
  public interface ControllerAction {

    void perform(MediaControllerCompat.a_2 callback);
  }

  public final List<MediaControllerCompat.a_2> callbacks = new ArrayList<>();
  public final Context context;
  public final Class<? extends b.o.b_2> serviceClass;
  public MediaControllerCompat controller;
  public MediaBrowserCompat browser;

  public MediaBrowserManager(Context context, Class<? extends b.o.b_2> serviceClass) {
    this.context = context;
    this.serviceClass = serviceClass;
    connectionCallback = new ConnectionCallback();
    controllerCallback = new ControllerCallback();
    subscriptionCallback = new SubscriptionCallback();
  }

  public void connect() {
    // Does nothing while a browser exists, so calling it twice does not reconnect.
    if (browser == null) {
      browser = new MediaBrowserCompat(context
          , new ComponentName(context, serviceClass), connectionCallback, null);
      browser.a();
    }
  }

  public MediaControllerCompat.e getTransportControls() {
    // Throws until ConnectionCallback.a() has created the controller.
    if (controller == null) {
      throw new IllegalStateException("MediaController is null!");
    }
    return controller.a_5.a();
  }

  public void disconnect() {
    if (controller != null) {
      // The callback is unregistered before the reference is dropped, so the old controller stops
      // sending events.
      controller.b(controllerCallback);
      controller = null;
    }
    // The browser is cleared only when e() returns true; otherwise it is kept and a later
    // connect() does nothing.
    if (browser != null && browser.a_5.e()) {
      browser.a_5.f();
      browser = null;
    }
    // Every registered callback gets a null state on disconnect, even when nothing was connected.
    dispatchNullState();
  }

  public final void dispatchNullState() {
    for (MediaControllerCompat.a_2 callback : callbacks) {
      if (callback != null) {
        callback.a((PlaybackStateCompat) null);
      }
    }
  }

  public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
    throw null;
  }

  public void onSessionDestroyed() {
  }

  /**
   * Null callbacks are ignored. Duplicates are not checked, so a callback added twice gets each
   * event twice. A callback added after connecting gets the current metadata, then the state, if
   * they are non-null.
   */
  public void addCallback(MediaControllerCompat.a_2 callback) {
    if (callback != null) {
      callbacks.add(callback);
      if (controller != null) {
        PlaybackStateCompat state;
        MediaMetadataCompat metadata = controller.a_5.c();
        if (metadata != null) {
          callback.a(metadata);
        }
        state = controller.a_5.b();
        if (state != null) {
          callback.a(state);
        }
      }
    }
  }

  public void onControllerCreated(MediaControllerCompat controller) {
    throw null;
  }

  public class ConnectionCallback
      extends MediaBrowserCompat.b_2 {

    private ConnectionCallback() {}

    @Override
    public void a() {
      try {
        // The controller exists before the subscription below starts. A RemoteException is
        // rethrown unchecked.
        controller = new MediaControllerCompat(context, browser.a_5.c());
        controller.a(controllerCallback);

        // Pushes the current metadata and state to all callbacks at once, not only on the next
        // change.
        controllerCallback.a(controller.a_5.c());
        controllerCallback.a(controller.a_5.b());
        onControllerCreated(controller);
      } catch (RemoteException e) {
        throw new RuntimeException(e);
      }

      browser.a(browser.a_5.d(), subscriptionCallback);
    }
  }

  public class SubscriptionCallback
      extends MediaBrowserCompat.k {
  }

  public class ControllerCallback
      extends MediaControllerCompat.a_2 {

    @Override
    public void a(final MediaMetadataCompat metadata) {
      forEachCallback(new ControllerAction() {
        @Override
        public void perform(MediaControllerCompat.a_2 callback) {
          callback.a(metadata);
        }
      });
    }

    @Override
    public void a(final PlaybackStateCompat state) {
      forEachCallback(new ControllerAction() {
        @Override
        public void perform(MediaControllerCompat.a_2 callback) {
          callback.a(state);
        }
      });
    }

    @Override
    public void f() {
      // Each callback receives a null state twice: once here and once through a(null).
      dispatchNullState();
      a((PlaybackStateCompat) null);
      onSessionDestroyed();
    }

    private ControllerCallback() {}
  }

  /**
   * Null entries are skipped.
   */
  public final void forEachCallback(ControllerAction action) {
    for (MediaControllerCompat.a_2 callback : callbacks) {
      if (callback != null) {
        action.perform(callback);
      }
    }
  }

  public final ConnectionCallback connectionCallback;
  public final ControllerCallback controllerCallback;
  public final SubscriptionCallback subscriptionCallback;
}
