/*
 * Wraps an Android MediaPlayer behind the base class's playback operations, passing data sources,
 * surfaces, seeks, speed, looping and volume to it. A nested listener holds the wrapper weakly and
 * routes the player's prepared, buffering, completion, seek, size, error and info events back into
 * base-class methods. The vCE lock guards player creation, display attachment and release, and the
 * Bc flag makes release happen once. Release and reset both close any custom data source, call the
 * inherited no-argument IlO() and register the listener again. Each surface handed in is released
 * here when replaced, on release or on finalization.
 */
package com.bykv.vk.openvk.IlO.IlO.MY.EO;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bykv.vk.openvk.IlO.IlO.IlO.EO_2;
import com.bykv.vk.openvk.IlO.IlO.IlO.MY_2;
import com.bykv.vk.openvk.IlO.IlO.MY.IlO.IlO_2;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MY extends com.bykv.vk.openvk.IlO.IlO.MY.EO.IlO {
   /**
    * One listener instance serves all seven player callbacks; it is kept in a field so cl() can
    * register the same object again after release or reset.
    */
   private final MY.IlO EO_4;
   private final MediaPlayer MY;
   /**
    * Set by rp() once the player is released; volatile so reads outside the lock see it, and
    * checked so display attachment and a second release are skipped.
    */
   private volatile boolean Bc;
   /**
    * Lock for player creation, display attachment and release, so a release cannot interleave with
    * setDisplay.
    */
   private final Object vCE = new Object();
   /**
    * Last surface given to IlO(Surface); cL() releases it before another is set, on release and in
    * finalize.
    */
   private Surface Cc;
   /**
    * Data source built in IlO(EO source); kept so zPa() can close it on reset or release.
    */
   private IlO_2 tV;

   public MY() {
      synchronized(this.vCE) {
         this.MY = new MediaPlayer();
      }

      // The subtitle controller is installed right after creation, before any listener or data
      // source is set.
      this.IlO(this.MY);

      try {
         // Failures setting the audio stream type are ignored so construction still completes.
         this.MY.setAudioStreamType(3);
      } catch (Throwable e) {
         ;
      }

      // The listener is built after the player exists and registered at once by cl().
      this.EO_4 = new MY.IlO(this);
      this.cl();
   }

   // Attaches a SubtitleController with its own Handler to the player through reflection (API 19 to 27).
   private void IlO(MediaPlayer player) {
      // Runs only on API 19 through 27; on other versions the player is left as created.
      if(Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 28) {
         try {
            Class timeProviderClass = Class.forName("android.media.MediaTimeProvider");
            Class controllerClass = Class.forName("android.media.SubtitleController");
            Class anchorClass = Class.forName("android.media.SubtitleController$Anchor");
            Class listenerClass = Class.forName("android.media.SubtitleController$Listener");
            Constructor controllerConstructor = controllerClass.getConstructor(new Class[]{Context.class, timeProviderClass, listenerClass});
            // The controller gets the context from EO_2.IlO() and a null time provider and
            // listener.
            Object controller = controllerConstructor.newInstance(new Object[]{EO_2.IlO(), null, null});
            Field handlerField = controllerClass.getDeclaredField("mHandler");
            handlerField.setAccessible(true);

            // If the handler cannot be stored, accessibility is restored and the method returns
            // without setting the anchor.
            try {
               handlerField.set(controller, new Handler());
            } catch (Throwable e) {
               handlerField.setAccessible(false);
               return;
            }

            handlerField.setAccessible(false);
            Method anchorSetter = player.getClass().getMethod("setSubtitleAnchor", new Class[]{controllerClass, anchorClass});
            // The anchor is set to null, so the controller is attached with no view to draw into.
            anchorSetter.invoke(player, new Object[]{controller, null});
         } catch (Throwable e) {
            return;
         }
      }

   }

   @Override
   public void IlO(SurfaceHolder holder) throws Throwable {
      synchronized(this.vCE) {
         try {
            // Returns without change when the player is released, the holder or its surface is
            // null, or the inherited IlO flag is false; an exception from setDisplay is swallowed.
            if(this.Bc || holder == null || holder.getSurface() == null || !IlO) {
               return;
            }

            this.MY.setDisplay(holder);
         } catch (Throwable e) {
            return;
         }

      }
   }

   @Override
   public void IlO(Surface surface) {
      // The previous surface is released first, so each surface handed in is released by this
      // object.
      this.cL();
      this.Cc = surface;
      this.MY.setSurface(surface);
   }

   @Override
   public void IlO(MY_2 speed) throws Throwable {
      // Speed is applied only on API 23 and later; below that the call does nothing.
      if(Build.VERSION.SDK_INT >= 23) {
         // Starts from the player's current params so only the speed changes.
         PlaybackParams params = this.MY.getPlaybackParams().setSpeed(speed.IlO());
         this.MY.setPlaybackParams(params);
      }

   }

   @Override
   public PlaybackParams Cc() throws IllegalStateException {
      // Returns null below API 23, so callers must handle a null result.
      return Build.VERSION.SDK_INT >= 23?this.MY.getPlaybackParams():null;
   }

   @Override
   public void IlO(String path) throws Throwable {
      Uri uri = Uri.parse(path);
      String scheme = uri.getScheme();
      if(!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase("file")) {
         this.MY.setDataSource(uri.getPath());
      } else {
         this.MY.setDataSource(path);
      }
   }

   @Override
   public void IlO(FileDescriptor descriptor) throws Throwable {
      this.MY.setDataSource(descriptor);
   }

   @Override
   public synchronized void IlO(com.bykv.vk.openvk.IlO.IlO.IlO.EO.EO source) {
      Context context = EO_2.IlO();
      this.tV = IlO_2.IlO(context, source);
      com.bykv.vk.openvk.IlO.IlO.MY.IlO.MY.EO.IlO(source);
      this.MY.setDataSource(this.tV);
   }

   private void zPa() {
      // Closes only on API 23 and later; a close failure is ignored and the field is still
      // cleared.
      if(Build.VERSION.SDK_INT >= 23 && this.tV != null) {
         try {
            this.tV.close();
         } catch (Throwable e) {
            ;
         }

         this.tV = null;
      }

   }

   @Override
   public void vCE() throws Throwable {
      this.MY.start();
   }

   @Override
   public void Bc() throws Throwable {
      this.MY.stop();
   }

   @Override
   public void lEW() throws Throwable {
      this.MY.pause();
   }

   /**
    * Preparation is asynchronous; completion reaches the wrapper through onPrepared, which calls
    * the inherited MY().
    */
   @Override
   public void DmF() {
      MediaPlayer player = this.MY;
      if(player != null) {
         player.prepareAsync();
      }

   }

   @Override
   public void MY(boolean screenOn) throws Throwable {
      this.MY.setScreenOnWhilePlaying(screenOn);
   }

   @Override
   public void IlO(long position, int mode) throws Throwable {
      // Modes 0 to 3 are passed to seekTo(ms, mode) on API 26 and later; any other mode, or an
      // older API, uses the plain seek. The cast to int overflows for positions above 2147483647
      // ms.
      if(Build.VERSION.SDK_INT >= 26) {
         switch(mode) {
         case 0:
            this.MY.seekTo((int)position, 0);
            break;
         case 1:
            this.MY.seekTo((int)position, 1);
            break;
         case 2:
            this.MY.seekTo((int)position, 2);
            break;
         case 3:
            this.MY.seekTo((int)position, 3);
            break;
         default:
            this.MY.seekTo((int)position);
         }
      } else {
         this.MY.seekTo((int)position);
      }

   }

   @Override
   public long NV() {
      // Any exception from the player, such as a query in an illegal state, yields 0 instead.
      try {
         return (long)this.MY.getCurrentPosition();
      } catch (Throwable e) {
         return 0L;
      }
   }

   @Override
   public long EV() {
      // Like NV(), a failed query yields 0.
      try {
         return (long)this.MY.getDuration();
      } catch (Throwable e) {
         return 0L;
      }
   }

   @Override
   public void rp() throws Throwable {
      // Only the first call releases: it sets Bc, releases the surface, closes the data source,
      // calls the inherited IlO() and registers the listener again, all under the lock.
      synchronized(this.vCE) {
         if(!this.Bc) {
            this.MY.release();
            this.Bc = true;
            this.cL();
            this.zPa();
            this.IlO();
            this.cl();
         }
      }
   }

   @Override
   public void hp() throws Throwable {
      // A reset failure is ignored and the same cleanup as release follows, except that the
      // surface is kept and Bc stays false, so the player can be reused.
      try {
         this.MY.reset();
      } catch (Throwable e) {
         ;
      }

      this.zPa();
      this.IlO();
      this.cl();
   }

   @Override
   public void EO(boolean looping) throws Throwable {
      this.MY.setLooping(looping);
   }

   @Override
   public void tV(boolean mute) throws Throwable {
      // Mute sets both channels to 0; unmute restores both to full volume 1.
      MediaPlayer player = this.MY;
      if(player == null) {
         return;
      } else {
         if(mute) {
            player.setVolume(0.0F, 0.0F);
         } else {
            player.setVolume(1.0F, 1.0F);
         }

      }
   }

   @Override
   public int bWL() {
      // Width and height fall back to 0 only when the player field is null.
      return this.MY != null?this.MY.getVideoWidth():0;
   }

   @Override
   public int ea() {
      return this.MY != null?this.MY.getVideoHeight():0;
   }

   /**
    * Registers the one shared listener for all seven callback types.
    */
   private void cl() {
      this.MY.setOnPreparedListener(this.EO_4);
      this.MY.setOnBufferingUpdateListener(this.EO_4);
      this.MY.setOnCompletionListener(this.EO_4);
      this.MY.setOnSeekCompleteListener(this.EO_4);
      this.MY.setOnVideoSizeChangedListener(this.EO_4);
      this.MY.setOnErrorListener(this.EO_4);
      this.MY.setOnInfoListener(this.EO_4);
   }

   @Override
   protected void finalize() throws Throwable {
      super.finalize();
      this.cL();
   }

   /**
    * Exceptions are swallowed; if release throws, Cc keeps its value.
    */
   private void cL() {
      try {
         if(this.Cc != null) {
            this.Cc.release();
            this.Cc = null;
         }
      } catch (Throwable e) {
         ;
      }

   }

   /**
    * Holds the wrapper weakly so the listener registered on the player does not keep the wrapper
    * alive. Each callback does nothing once the wrapper is collected and swallows any exception.
    */
   private static class IlO implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
      private final WeakReference<MY> IlO;

      public IlO(MY owner) {
         this.IlO = new WeakReference<>(owner);
      }

      @Override
      public boolean onInfo(MediaPlayer player, int what, int extra) {
         boolean handled = false;

         try {
            MY owner = this.IlO.get();
            if(owner != null && owner.MY(what, extra)) {
               handled = true;
            }
         } catch (Throwable e) {
            ;
         }

         return handled;
      }

      @Override
      public boolean onError(MediaPlayer player, int what, int extra) {
         try {
            Integer.valueOf(what);
            Integer.valueOf(extra);
            MY owner = this.IlO.get();
            // Returning false tells MediaPlayer the error was not handled, in which case the
            // player goes on to call the completion listener.
            if(owner != null && owner.IlO(what, extra)) {
               return true;
            }
         } catch (Throwable e) {
            ;
         }

         return false;
      }

      @Override
      public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
         try {
            MY owner = this.IlO.get();
            if(owner != null) {
               // The new width and height go to the wrapper with a fixed 1:1 sample ratio.
               owner.IlO(width, height, 1, 1);
            }
         } catch (Throwable e) {
            ;
         }

      }

      @Override
      public void onSeekComplete(MediaPlayer player) {
         try {
            MY owner = this.IlO.get();
            if(owner != null) {
               owner.tV();
            }
         } catch (Throwable e) {
            ;
         }

      }

      @Override
      public void onBufferingUpdate(MediaPlayer player, int percent) {
         try {
            MY owner = this.IlO.get();
            if(owner != null) {
               owner.IlO(percent);
            }
         } catch (Throwable e) {
            ;
         }

      }

      @Override
      public void onCompletion(MediaPlayer player) {
         try {
            MY owner = this.IlO.get();
            if(owner != null) {
               owner.EO();
            }
         } catch (Throwable e) {
            ;
         }

      }

      @Override
      public void onPrepared(MediaPlayer player) {
         try {
            MY owner = this.IlO.get();
            if(owner != null) {
               owner.MY();
            }
         } catch (Throwable e) {
            ;
         }

      }
   }
}
