/*
 * Connects the platform NFC adapter of one Activity to the NfcTagManager API for NFC-F tags.
 * startDetect enables detection in one of two ways: reader mode, reached through reflection, when
 * setReaderMode stored a callback beforehand; otherwise foreground dispatch to the same activity.
 * stopDetect undoes whichever mode was used. Each discovered Tag must be passed to readTag, which
 * stores it, connects it as a Type3Tag when it is NFC-F, and runs the detector filters.
 * readType3Tag, transceive2 and close2 all act on that stored tag. A started flag checked under
 * this object's lock keeps start, stop and setReaderMode from overlapping.
 */
package com.draratro.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Bundle;

import com.draratro.nfc.err.NfcTagAlreadyStartedException;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNotStartedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.err.NfcTagUnknownTagException;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;

public final class AndroidNfcTagManager
        extends NfcTagManager
{
   /**
    * Set only by the Activity constructor. The no-argument constructor leaves this field and
    * activity null.
    */
   public NfcAdapter nfcAdapter;
   public Activity activity;
   /**
    * True from a successful startDetect until stopDetect. It is checked under this object's lock
    * to reject overlapping starts, stops and setReaderMode calls.
    */
   public boolean started = false;
   public ReaderCallback readerCallback;
   /**
    * Records which mode startDetect enabled, so that stopDetect disables the same one.
    */
   public boolean usingReaderMode;
   /**
    * The tag last handed to readTag. readType3Tag and transceive2 throw an illegal-mode error
    * while it is null.
    */
   public Tag tag;
   public static Method setTimeoutMethod;
   
   /**
    * Looked up reflectively so the class still loads where NfcF has no setTimeout. In that case
    * the field stays null and timeouts are simply not applied.
    */
   static
   {
      try
      {
         setTimeoutMethod = android.nfc.tech.NfcF.class.getMethod("setTimeout", int.class);
      }
      catch(NoSuchMethodException e)
      {
      }
   }
   
   /**
    * The manager's own callback shape for reader mode. startDetect wraps it in a dynamic proxy
    * that implements the platform's NfcAdapter.ReaderCallback.
    */
   public interface ReaderCallback
   {
      void onTagDiscovered(Tag tag);
   }
   
   /**
    * Reader-mode flags that poll only NFC-F and skip the platform's NDEF check. The values match
    * the platform's NfcAdapter constants of the same names.
    */
   public static final int FLAG_READER_NFC_F = 4, FLAG_READER_SKIP_NDEF_CHECK = 128;
   /**
    * Upper bound on pollingTimeout and transceiveTimeout before they reach setTimeout; for
    * example, a configured 1000 becomes 255.
    */
   public final int maxTimeout = 255;
   
   public final static Class<?> readerCallbackClass;
   public static final Method enableReaderModeMethod;
   public static final Method disableReaderModeMethod;
   
   /**
    * Both reader-mode methods are resolved by reflection and stay null if absent. In that case the
    * invoke in startDetect throws inside its try, success stays false, and foreground dispatch is
    * used instead.
    */
   static
   {
      readerCallbackClass = android.nfc.NfcAdapter.ReaderCallback.class;
      
      Method m1 = null, m2 = null;
      
      try
      {
         m1 = android.nfc.NfcAdapter.class.getMethod("enableReaderMode", Activity.class, readerCallbackClass, int.class, Bundle.class);
         m2 = android.nfc.NfcAdapter.class.getMethod("disableReaderMode", Activity.class);
      }
      catch(NoSuchMethodException e)
      {
      }
      
      enableReaderModeMethod = m1;
      disableReaderModeMethod = m2;
   }
   
   /**
    * Handler behind the reader-mode proxy: a call to onTagDiscovered on the proxy forwards the Tag
    * to the stored ReaderCallback, and any other method call does nothing and returns null.
    */
   public final class ReaderCallbackHandler
           implements InvocationHandler
   {
      public final ReaderCallback callback;
      
      public ReaderCallbackHandler(ReaderCallback callback)
      {
         this.callback = callback;
      }
      
      @Override
      public final Object invoke(Object proxy, Method method, Object[] args)
      {
         if("onTagDiscovered".equals(method.getName()))
         {
            Tag tag = (Tag) args[0];
            callback.onTagDiscovered(tag);
         }
         
         return null;
      }
   }
   
   public AndroidNfcTagManager()
   {
   }
   
   /**
    * Binds to the activity's default NFC adapter. A device without one gets
    * NfcTagNotSupportedException instead of a usable manager.
    */
   public AndroidNfcTagManager(Activity act)
           throws NfcTagException
   {
      Objects.requireNonNull(act);
      
      activity = act;
      nfcAdapter = NfcAdapter.getDefaultAdapter(act);
      
      if(nfcAdapter == null)
      {
         throw new NfcTagNotSupportedException();
      }
   }
   
   @Override
   public final void startDetect(NfcTagDetector[ ] filters, NfcTagListener listener)
           throws NfcTagException
   {
      // NFC must be switched on. This is checked before the started flag is set, so a disabled
      // adapter leaves the manager unstarted.
      if(!nfcAdapter.isEnabled())
      {
         throw new NfcTagIllegalModeException();
      }
      
      // Check and set happen together under the lock, so two concurrent calls cannot both start;
      // the second gets NfcTagAlreadyStartedException.
      synchronized(this)
      {
         if(started)
         {
            throw new NfcTagAlreadyStartedException();
         }
         
         started = true;
      }
      
      // Reader mode is tried only when setReaderMode stored a callback. usingReaderMode records
      // whether the reflective enableReaderMode call went through, and any failure is swallowed so
      // the block below falls back.
      ReaderCallback cb = readerCallback;
      
      if(cb != null)
      {
         NfcAdapter nfcAdp = nfcAdapter;
         Activity act = activity;
         int flags = FLAG_READER_NFC_F | FLAG_READER_SKIP_NDEF_CHECK;
         
         Class<?> callbackClass = readerCallbackClass;
         Method m = enableReaderModeMethod;
         boolean success = false;
         
         if(callbackClass != null || m != null)
         {
            Object cbObj = Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class[ ] { callbackClass }, new ReaderCallbackHandler(cb));
            
            try
            {
               m.invoke(nfcAdp, act, cbObj, flags, null);
               success = true;
            }
            catch(Exception e)
            {
            }
         }
         
         usingReaderMode = success;
      }
      
      // Fallback path: a PendingIntent relaunches this activity's own class with
      // FLAG_ACTIVITY_SINGLE_TOP, so tag intents reach the running instance instead of creating a
      // new one. The null filters and tech lists make it receive every tag.
      if(usingReaderMode == false)
      {
         Activity act = activity;
         Class<? extends Activity> c = act.getClass();
         Intent intent = new Intent(act, c);
         intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
         
         PendingIntent penIntent = PendingIntent.getActivity(activity, 0, intent, 0);
         
         try
         {
            nfcAdapter.enableForegroundDispatch(activity, penIntent, null, null);
         }
         catch(IllegalStateException e)
         {
            // The started flag is undone so a later call can retry. The platform throws
            // IllegalStateException when the activity is not in the foreground.
            started = false;
            throw new NfcTagIllegalModeException();
         }
      }
      
      // Kept for readTag's unknown-tag report and cleared again by stopDetect.
      tagListener = listener;
      
      if(listener != null)
      {
         // Call the listener last, when everything is set up.
         listener.started();
      }
   }
   
   @Override
   public final void stopDetect()
           throws NfcTagException
   {
      // Captured before the lock clears tagListener, so the same listener still receives stopped()
      // at the end.
      NfcTagListener l = tagListener;
      
      synchronized(this)
      {
         // Stopping twice, or without starting, throws. The flag is cleared before the platform
         // calls, so an error below still leaves the manager stopped.
         if(!started)
         {
            throw new NfcTagNotStartedException();
         }
         
         started = false;
         
         tagListener = null;
      }
      
      // Errors from the reflective disableReaderMode call are swallowed, and the mode flag is
      // reset either way, so the next start decides afresh.
      if(usingReaderMode)
      {
         NfcAdapter nfcAdp = nfcAdapter;
         Activity act = activity;
         Class<?> callbackClass = readerCallbackClass;
         Method m = disableReaderModeMethod;
         
         if(callbackClass != null || m != null)
         {
            try
            {
               m.invoke(nfcAdp, act);
            }
            catch(Exception e)
            {
            }
         }
         
         usingReaderMode = false;
      }
      else
      {
         try
         {
            nfcAdapter.disableForegroundDispatch(activity);
         }
         catch(IllegalStateException e)
         {
            throw new NfcTagIllegalModeException();
         }
      }
      
      if(l != null)
      {
         l.stopped();
      }
   }
   
   @Override
   public final Type3Tag readType3Tag(int systemCode)
           throws NfcTagException
   {
      // Works only on the tag stored by readTag; without one there is nothing to poll.
      Tag curTag = tag;
      
      if(curTag == null)
      {
         throw new NfcTagIllegalModeException();
      }
      
      NfcF nfcF = NfcF.get(curTag);
      int connectTo = pollingTimeout;
      
      if(connectTo > maxTimeout)
      {
         connectTo = maxTimeout;
      }
      
      Method setTimeout = setTimeoutMethod;
      
      if(setTimeout != null)
      {
         try
         {
            setTimeout.invoke(nfcF, new Integer(connectTo));
         }
         catch(Exception e)
         {
         }
      }
      
      // Builds a six-byte NFC-F Polling command: length 6, command code 0x00, the system code high
      // byte then low byte, request code 0 and time slot 0. For systemCode 0xABCD, bytes 2 and 3
      // become 0xAB and 0xCD; bits above the low 16 are dropped.
      byte[ ] data = new byte[6];
      data[0] = 6;
      data[1] = (byte) 0x00;
      data[2] = (byte) ((systemCode >> 8) & 0xff);
      data[3] = (byte) ((systemCode >> 0) & 0xff);
      data[4] = (byte) 0;
      data[5] = (byte) 0;
      
      // Makes pollingRetries + 1 attempts, for example three when pollingRetries is 2. Only an
      // IOException from transceive moves on to the next attempt, and NfcTagIoException follows
      // once all attempts have failed.
      for(int i = 0; i <= pollingRetries; ++i)
      {
         try
         {
            byte[ ] recv = NfcF.get(tag).transceive(data);
            
            // A valid reply is 18 bytes, or 20 when it carries a system code. Its first byte must
            // equal its own length, and its second byte must be response code 1.
            if(((recv.length != 18 && recv.length != 20) || (recv[0] & 0xff) != recv.length || (recv[1] & 0xff) != 1))
            {
               throw new NfcTagInvalidResponseException();
            }
            
            // Reply layout: IDm at bytes 2 to 9, PMm at bytes 10 to 17, and the optional system
            // code at bytes 18 and 19.
            byte[ ] idm = new byte[8];
            System.arraycopy(recv, 2, idm, 0, idm.length);
            byte[ ] pmm = new byte[8];
            System.arraycopy(recv, 10, pmm, 0, pmm.length);
            byte[ ] sysCode = null;
            
            if(recv.length == 20)
            {
               sysCode = new byte[2];
               System.arraycopy(recv, 18, sysCode, 0, sysCode.length);
            }
            
            return new Type3Tag(new NfcTag(this, idm), pmm, sysCode);
         }
         catch(IOException e)
         {
         }
      }
      
      throw new NfcTagIoException();
   }
   
   @Override
   public final void close2()
           throws NfcTagException
   {
      // Closes the NFC-F connection on the stored tag and turns an I/O failure into
      // NfcTagIoException.
      try
      {
         NfcF.get(tag).close();
      }
      catch(IOException e)
      {
         throw new NfcTagIoException();
      }
   }
   
   @Override
   public final byte[ ] transceive2(byte[ ] data)
           throws NfcTagException
   {
      Tag curTag = tag;
      
      if(curTag == null)
      {
         throw new NfcTagIllegalModeException();
      }
      
      NfcF nfcF = NfcF.get(curTag);
      // The same 255 cap as in polling, applied here to transceiveTimeout.
      int timeout = transceiveTimeout;
      
      if(timeout > maxTimeout)
      {
         timeout = maxTimeout;
      }
      
      Method setTimeout = setTimeoutMethod;
      
      if(setTimeout != null)
      {
         try
         {
            setTimeout.invoke(nfcF, new Integer(timeout));
         }
         catch(Exception e)
         {
         }
      }
      
      // Sends the raw command up to transceiveRetries + 1 times and returns the first reply
      // without checking it.
      for(int i = 0; i <= transceiveRetries; ++i)
      {
         try
         {
            return NfcF.get(tag).transceive(data);
         }
         catch(IOException e)
         {
         }
      }
      
      throw new NfcTagIoException();
   }
   
   public final void setReaderMode(ReaderCallback cb)
           throws NfcTagException
   {
      // Must run before startDetect, which reads readerCallback once per start. Changing it while
      // started is rejected, and null makes the next start use foreground dispatch.
      if(!nfcAdapter.isEnabled())
      {
         throw new NfcTagIllegalModeException();
      }
      
      synchronized(this)
      {
         if(started)
         {
            throw new NfcTagAlreadyStartedException();
         }
         
         readerCallback = cb;
      }
   }
   
   public final void readTag(Tag curTag, NfcTagDetector[ ] filters, NfcTagListener listener)
           throws NfcTagException
   {
      // Stored first so that later readType3Tag, transceive2 and close2 calls act on this tag.
      this.tag = curTag;
      NfcTag ret = new NfcTag(this, curTag.getId());
      String[ ] strings = curTag.getTechList();
      
      // Scans the tech list for NFC-F. When it is present, the base tag is replaced by a Type3Tag
      // carrying the PMm from getManufacturer, but only if connect succeeds. A connect failure is
      // swallowed, and the plain NfcTag is kept.
      for(int i = 0; i < strings.length; ++i)
      {
         if(NfcF.class.getName().equals(strings[i]))
         {
            NfcF nfcF = NfcF.get(curTag);
            NfcTag type3 = new Type3Tag(ret, nfcF.getManufacturer(), null);
            
            try
            {
               try
               {
                  NfcF.get(tag).connect();
                  ret = type3;
                  break;
               }
               catch(IOException e)
               {
                  throw new NfcTagIoException();
               }
            }
            catch(NfcTagIoException e)
            {
            }
         }
      }
      
      // Match filters.
      NfcTag matchedTag = null;
      unknownTag = false;
      boolean[ ] filtered = new boolean[filters.length];
      NfcTag current = ret;
      
      // Filters run in array order. A filter is tried only if its tag class is the current tag's
      // class or a subclass of it. If detect returns a tag of exactly that class, it is the match
      // and ends the loop. A tag of any other class becomes the current tag for later filters. A
      // null result marks every later filter not compatible with this one so it is skipped.
      for(int i = 0; i < filters.length; ++i)
      {
         // Skip missing, unsuitable or already rejected filters.
         if(filters[i] == null || !current.getClass().isAssignableFrom(filters[i].getTagClass()) || filtered[i])
         {
            continue;
         }
         
         NfcTag tag = filters[i].detect(current);
         
         if(tag != null)
         {
            tag.getClass().toString();
            Objects.toString(filters[i].getTagClass());
            
            if(tag.getClass().equals(filters[i].getTagClass()))
            {
               matchedTag = tag;
               
               break;
            }
            else
            {
               current = tag;
            }
         }
         else
         {
            // Blacklist other filters that don't support the same type.
            for(int j = i + 1; j < filters.length; ++j)
            {
               if(filters[j] != null && !filters[j].isCompatible(current, filters[i]))
               {
                  filtered[j] = true;
               }
            }
         }
      }
      
      // The unknown-tag error goes to the listener saved by startDetect, not the one passed in
      // here, and only when no filter matched.
      if(matchedTag == null && unknownTag)
      {
         NfcTagListener l = tagListener;
         l.errorOccurred(new NfcTagUnknownTagException());
      }
      
      // If matching filter.
      if(matchedTag != null)
      {
         // The matched tag goes to the listener and is then disconnected. Without a match, the
         // base tag is disconnected instead.
         if(listener != null)
         {
            listener.dataRead(matchedTag);
         }
         
         matchedTag.disconnect();
      }
      else
      {
         ret.disconnect();
      }
   }
}
