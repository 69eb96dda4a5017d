package nfcreader;

import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;

/**
 * Turns a found tag into the tag class of one device kind. AndroidNfcTagManager tries its filters
 * in turn: a filter whose result is of its own tag class wins, a result of another class is passed
 * on to the next filters, and null means the tag is not of this kind.
 */
public interface TagFilter
{
   /** The tag class this filter produces. */
   Class<? extends NfcTag> getTagClass();

   /** The tag as this filter's kind (or a step towards it), or null when it is not. */
   NfcTag filter(NfcTag tag)
           throws NfcTagException;

   /** Whether this filter may still accept tag after other rejected it. */
   boolean isCompatible(NfcTag tag, TagFilter other);
}
