package com.draratro.nfc;

/**
 * Stands in for the NFC library's NfcTagDetector (the maker's library is not available here).
 * Turns a found tag into the tag class of one device kind. AndroidNfcTagManager tries its
 * detectors in turn: a result of the detector's own tag class wins, a result of another class is
 * passed on to the next detectors, and null means the tag is not of this kind.
 */
public abstract class NfcTagDetector
{
   /** The tag class this detector produces. */
   protected abstract Class getTagClass();

   /** The tag as this detector's kind (or a step towards it), or null when it is not. */
   protected abstract NfcTag detect(NfcTag tag);

   /** Whether this detector may still accept tag after other rejected it. */
   protected boolean isCompatible(NfcTag tag, NfcTagDetector other)
   {
      return true;
   }

   /** Tells the listener of the running detection that a device tag was found (before it is read). */
   protected final void callTagDetected(NfcTag tag)
   {
      NfcTagListener l = tag.reader != null ? tag.reader.tagListener : null;
      if(l != null)
      {
         l.tagDetected(tag);
      }
   }
}
