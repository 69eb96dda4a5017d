package nfcreader;

import com.draratro.nfc.NfcTagListener;
import com.draratro.nfc.Type3Tag;
import com.draratro.nfc.err.NfcTagException;

/**
 * A reader that finds NFC tags and talks to them. Tags hold their reader and call close, transceive
 * and selectSystem on it; a platform reader (AndroidNfcTagManager) supplies the steps behind them.
 */
public abstract class NfcReader
{
   /** Told when discovery starts and stops, of found tags and of errors. */
   public NfcTagListener tagListener;
   /** Timeout (ms) and extra tries of a polling command that selects a system. */
   public int pollingTimeout = 255;
   public int pollingRetries = 0;
   /** Timeout (ms) and extra tries of a command sent to a tag. */
   public int transceiveTimeout = 255;
   public int transceiveRetries = 0;
   /** Set by a tag filter that saw a tag of a kind none of the filters can read. */
   public boolean unknownTag;

   public abstract void startDiscovery(TagFilter[ ] filters, NfcTagListener listener)
           throws NfcTagException;

   public abstract void stopDiscovery()
           throws NfcTagException;

   public abstract Type3Tag readType3Tag(int systemCode)
           throws NfcTagException;

   public abstract void close2()
           throws NfcTagException;

   public abstract byte[ ] transceive2(byte[ ] data)
           throws NfcTagException;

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
