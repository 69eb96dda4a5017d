package com.draratro.nfc;

import com.draratro.nfc.err.NfcTagException;

/**
 * Stands in for the NFC library's NfcTagManager (the maker's library is not available here).
 * A manager that finds NFC tags and talks to them. Tags hold their manager and call close,
 * transceive and selectSystem on it; a platform manager (AndroidNfcTagManager) supplies the steps
 * behind them.
 */
public abstract class NfcTagManager
{
   /** Told when detection starts and stops, of found tags and of errors. */
   public NfcTagListener tagListener;
   /** Timeout (ms) and extra tries of a polling command that selects a system. */
   public int pollingTimeout = 255;
   public int pollingRetries = 0;
   /** Timeout (ms) and extra tries of a command sent to a tag. */
   public int transceiveTimeout = 255;
   public int transceiveRetries = 0;
   /** Set by a detector that saw a tag of a kind none of the detectors can read. */
   public boolean unknownTag;

   public abstract void startDetect(NfcTagDetector[ ] detectors, NfcTagListener listener)
           throws NfcTagException;

   public abstract void stopDetect()
           throws NfcTagException;

   public abstract Type3Tag readType3Tag(int systemCode)
           throws NfcTagException;

   public abstract void close2()
           throws NfcTagException;

   public abstract byte[ ] transceive2(byte[ ] data)
           throws NfcTagException;

   public void setType3SelectTimeout(int timeout)
   {
      pollingTimeout = timeout;
   }

   public void setType3Timeout(int timeout)
   {
      transceiveTimeout = timeout;
   }

   /** Polls for the given system code and returns the tag's Type 3 view for it. */
   public final Type3Tag selectSystem(int systemCode)
           throws NfcTagException
   {
      return readType3Tag(systemCode);
   }

   /** Ends the connection to the current tag. */
   public final void close()
           throws NfcTagException
   {
      close2();
   }

   /** Sends a command to the current tag and returns its response. */
   public final byte[ ] transceive(byte[ ] data)
           throws NfcTagException
   {
      return transceive2(data);
   }
}
