/*
 * Wraps one MediaBrowserCompat connection to the given service class and fans controller events
 * out to a list of listener callbacks. connect() builds the browser once and starts connecting.
 * When ConnectionCallback.onConnected runs, it creates the MediaControllerCompat from the session
 * token, registers ControllerCallback on it, pushes the current metadata and playback state
 * through it, and subscribes to the browser root. ControllerCallback forwards each event through
 * forEachCallback to every non-null registered callback, and addCallback replays the current
 * values to a late subscriber. disconnect() unregisters from the controller, drops it, and sends a
 * null playback state to every callback.
 */
package app.mediabrowser;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 Connects to a media browser service and forwards controller events to the registered callbacks.
 */
public class MediaBrowserManager {

  // Action performed on each registered callback.
  public interface ControllerAction {

    void perform(MediaControllerCompat.Callback callback);
  }

  /**
   * Listeners that receive forwarded controller events. addCallback adds only non-null entries and
   * does not check for duplicates, so a callback added twice is notified twice; no method in this
   * class removes entries.
   */
  public final List<MediaControllerCompat.Callback> callbacks = new ArrayList<>();
  public final Context context;
  public final Class<? extends MediaBrowserServiceCompat> serviceClass;
  /**
   * Null until ConnectionCallback.onConnected runs, and null again after disconnect();
   * getTransportControls and the replay in addCallback depend on it.
   */
  public MediaControllerCompat controller;
  /**
   * Created only by connect() and cleared by disconnect() when connected; while it is non-null,
   * connect() does nothing.
   */
  public MediaBrowserCompat browser;

  public MediaBrowserManager(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
    this.context = context;
    this.serviceClass = serviceClass;
    // The three listener objects are built once per manager and reused across connect and
    // disconnect cycles, so unregisterCallback receives the same ControllerCallback instance that
    // registerCallback was given.
    connectionCallback = new ConnectionCallback();
    controllerCallback = new ControllerCallback();
    subscriptionCallback = new SubscriptionCallback();
  }

  public void connect() {
    if (browser == null) {
      // The trailing null is the optional root-hints bundle passed to the service.
      browser = new MediaBrowserCompat(context
          , new ComponentName(context, serviceClass), connectionCallback, null);
      // Connecting is asynchronous, so no controller exists until ConnectionCallback.onConnected
      // fires.
      browser.connect();
    }
  }

  public MediaControllerCompat.TransportControls getTransportControls() {
    // Throws until ConnectionCallback.onConnected() has created the controller.
    if (controller == null) {
      throw new IllegalStateException("MediaController is null!");
    }
    return controller.getTransportControls();
  }

  public void disconnect() {
    if (controller != null) {
      // Unregistering before dropping the reference stops the session from delivering further
      // events to this manager.
      controller.unregisterCallback(controllerCallback);
      controller = null;
    }
    // The browser is cleared only when it is connected; otherwise it is kept and a later
    // connect() does nothing.
    if (browser != null && browser.isConnected()) {
      browser.disconnect();
      browser = null;
    }
    // Runs even when nothing was connected, so every listener ends with a null playback state
    // after disconnect().
    dispatchNullState();
  }

  public final void dispatchNullState() {
    for (MediaControllerCompat.Callback callback : callbacks) {
      if (callback != null) {
        callback.onPlaybackStateChanged(null);
      }
    }
  }

  public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
    throw null;
  }

  public void onSessionDestroyed() {
  }

  /**
   * A late subscriber immediately gets the controller's current metadata and then its playback
   * state, in that order, so it starts in step with listeners added before the connection came up;
   * null values are not passed on.
   */
  public void addCallback(MediaControllerCompat.Callback callback) {
    if (callback != null) {
      callbacks.add(callback);
      if (controller != null) {
        PlaybackStateCompat state;
        MediaMetadataCompat metadata = controller.getMetadata();
        if (metadata != null) {
          callback.onMetadataChanged(metadata);
        }
        state = controller.getPlaybackState();
        if (state != null) {
          callback.onPlaybackStateChanged(state);
        }
      }
    }
  }

  public void onConnected(MediaControllerCompat controller) {
    throw null;
  }

  public class ConnectionCallback
      extends MediaBrowserCompat.ConnectionCallback {

    private ConnectionCallback() {}

    @Override
    public void onConnected() {
      try {
        // The session token is only usable once the browser is connected, which is why the
        // controller is built here and not in connect(); a RemoteException is rethrown unchecked.
        controller = new MediaControllerCompat(context, browser.getSessionToken());
        controller.registerCallback(controllerCallback);

        // Pushing the current values through controllerCallback gives already-registered listeners
        // their initial metadata and state, which the controller would otherwise report only on
        // the next change; null values are forwarded as they are here.
        controllerCallback.onMetadataChanged(controller.getMetadata());
        controllerCallback.onPlaybackStateChanged(controller.getPlaybackState());
        MediaBrowserManager.this.onConnected(controller);
      } catch (RemoteException e) {
        throw new RuntimeException(e);
      }

      // Subscribing to the root asks the service for its top-level children, which arrive through
      // SubscriptionCallback.onChildrenLoaded.
      browser.subscribe(browser.getRoot(), subscriptionCallback);
    }
  }

  public class SubscriptionCallback
      extends MediaBrowserCompat.SubscriptionCallback {

    @Override
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
      MediaBrowserManager.this.onChildrenLoaded(parentId, children);
    }
  }

  public class ControllerCallback
      extends MediaControllerCompat.Callback {

    @Override
    public void onMetadataChanged(final MediaMetadataCompat metadata) {
      // The anonymous action captures the final metadata argument, so each callback receives the
      // same value.
      forEachCallback(new ControllerAction() {
        @Override
        public void perform(MediaControllerCompat.Callback callback) {
          callback.onMetadataChanged(metadata);
        }
      });
    }

    @Override
    public void onPlaybackStateChanged(final PlaybackStateCompat state) {
      forEachCallback(new ControllerAction() {
        @Override
        public void perform(MediaControllerCompat.Callback callback) {
          callback.onPlaybackStateChanged(state);
        }
      });
    }

    @Override
    public void onSessionDestroyed() {
      // Each callback receives a null state twice: once here and once through onPlaybackStateChanged(null).
      dispatchNullState();
      onPlaybackStateChanged(null);
      onSessionDestroyed();
    }

    private ControllerCallback() {}
  }

  /**
   * Null entries are skipped. The loop walks the live list, so a callback that calls addCallback
   * while being notified makes the enhanced for loop throw ConcurrentModificationException.
   */
  public final void forEachCallback(ControllerAction action) {
    for (MediaControllerCompat.Callback callback : callbacks) {
      if (callback != null) {
        action.perform(callback);
      }
    }
  }

  public final ConnectionCallback connectionCallback;
  public final ControllerCallback controllerCallback;
  public final SubscriptionCallback subscriptionCallback;
}
