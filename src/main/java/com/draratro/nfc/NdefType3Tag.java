/*
 * Adds NDEF content to a Type3Tag. readNdefData reads and checks the attribute information in
 * block 0, then reads the NDEF area in chunks of blocks into ndefData. For parceling, the
 * superclass fields are written first and ndefData after them, and the Parcel constructor restores
 * them in that order.
 */
package com.draratro.nfc;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagInvalidDataException;
import com.draratro.nfc.err.NfcTagNotConnectedException;

/**
 * the type3 representation of ndef data. for marshalling.
 *
 */
public class NdefType3Tag
        extends Type3Tag
        implements NdefTag
{
   /**
    * Null until readNdefData completes; a failed read leaves the previous value in place.
    */
   public byte[ ] ndefData;
   
   public NdefType3Tag(Type3Tag t3)
   {
      super(t3);
      ndefData = null;
   }
   
   public final void readNdefData()
           throws NfcTagException
   {
      // Block 0 must be exactly 16 bytes with version byte 0x10, and bytes 14 and 15 must hold the
      // big-endian sum of bytes 0 to 13. For example, bytes summing to 0x0123 need 0x01 and 0x23
      // there.
      byte[ ] d = readBlockData(new int[ ] { 0 });
      int maxBlocks, nfcLength;
      
      try
      {
         if(d.length != 16)
         {
            throw new IllegalArgumentException("Attribute Info Length");
         }
         
         if((d[0] & 0xff) != 0x10)
         {
            throw new IllegalArgumentException("Attribute Info Version");
         }

         int csum = ((d[14] & 0xff) << 8) | ((d[15] & 0xff) << 0);
         int lsum = 0;
         
         for(int i = 0; i < 14; ++i)
         {
            lsum += (d[i] & 0xff);
         }
         
         if(csum != lsum)
         {
            throw new IllegalArgumentException("Attribute Info Checksum");
         }

         // Byte 1 limits how many blocks one read may fetch. Bytes 11 to 13 give the NDEF length
         // in bytes, and bytes 3 and 4 give the NDEF area size in blocks, which that length must
         // fit into.
         maxBlocks = d[0x01] & 0xff;
         nfcLength = ((d[0x0b] & 0xff) << 16) | ((d[0x0c] & 0xff) << 8)
                 | ((d[0x0d] & 0xff) << 0);
         int maxNdefBlocks = ((d[0x03] & 0xff) << 8) | ((d[0x04] & 0xff) << 0);
         
         if(nfcLength > maxNdefBlocks * 16)
         {
            throw new IllegalArgumentException("Attribute Info NDEF Length");
         }

      }
      catch(IllegalArgumentException e)
      {
         throw new NfcTagInvalidDataException();
      }
      
      // A per-read limit of zero would read nothing on each pass and never advance, so it is
      // rejected.
      if(maxBlocks == 0)
      {
         throw new NfcTagInvalidDataException();
      }
            
      byte[ ] resultData = new byte[nfcLength];
      int addTo = 0;
      
      // Copy from the ndef area of the tag, not the attribute data block.
      while(addTo < nfcLength)
      {
         // Reads in chunks starting at block 1. For nfcLength 300 and maxBlocks 4, four passes
         // read 64 bytes each (blocks 1 to 4, then 5 to 8, and so on). The fifth pass reads blocks
         // 17 to 19 and copies the last 44 bytes.
         int size = nfcLength - addTo;
         int numBlocks = (size + 15) / 16;
         
         // Limit the number of blocks to read according to data size left and library limits.
         if(numBlocks > maxBlocks)
         {
            numBlocks = maxBlocks;
         }
         
         if(numBlocks > 15)
         {
            numBlocks = 15;
         }
         
         if(reader == null)
         {
            throw new NfcTagNotConnectedException();
         }
         
         if(numBlocks > 15)
         {
            if(reader == null)
            {
               throw new NfcTagNotConnectedException();
            }
            numBlocks = 15;
         }
         
         int[ ] blocks = new int[numBlocks];
         
         for(int j = 0; j < numBlocks; ++j)
         {
            // Add one as index starts at index 1.
            blocks[j] = 1 + (addTo / 16) + j;
         }
         
         byte[ ] data = readBlockData(blocks);
         
         // A reply shorter than the bytes about to be copied would leave a gap in resultData, so
         // it is rejected.
         if(data == null || data.length < Math.min(size, numBlocks * 16))
         {
            throw new NfcTagInvalidDataException();
         }
         
         // NDEF ends here.
         if(numBlocks * 16 > size)
         {
            System.arraycopy(data, 0, resultData, addTo, size);
            addTo += size;
         }
         else
         {
            System.arraycopy(data, 0, resultData, addTo, numBlocks * 16);
            addTo += numBlocks * 16;
         }
      }
      
      ndefData = resultData;
   }
   
   @Override
   public final int describeContents()
   {
      return 0;
   }
   
   @Override
   public final void writeToParcel(Parcel dest, int flags)
   {
      super.writeToParcel(dest, flags);
      // ndefData is written after the superclass fields. A null ndefData travels as null and comes
      // back as null through createByteArray.
      dest.writeByteArray(ndefData);
   }
   
   /**
    * Its own creator makes unparceling yield an NdefType3Tag rather than a plain Type3Tag.
    */
   public static final Parcelable.Creator<NdefType3Tag> CREATOR = new Parcelable.Creator<NdefType3Tag>()
   {
      @Override
      public NdefType3Tag createFromParcel(Parcel in)
      {
         return new NdefType3Tag(in);
      }

      @Override
      public NdefType3Tag[ ] newArray(int size)
      {
         return new NdefType3Tag[size];
      }
   };
   
   public NdefType3Tag(Parcel in)
   {
      super(in);
      ndefData = in.createByteArray();
   }
}
