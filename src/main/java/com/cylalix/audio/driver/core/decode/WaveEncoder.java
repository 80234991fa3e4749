/*
 * Turns bytes into a PCM square wave at levels 16383 and -16384, with samplesPerBit samples per
 * bit. Each bit period flips level at its midpoint, and a 0 also flips at its start while a 1 does
 * not, so bits depend on transitions measured from the last written sample. A command is 64 zero
 * bits, then groups of up to four bytes each led by a two-period header, then a three-period
 * trailer and a tail of zero bits and silence; computeLength sizes the array with the same layout.
 * encodeAck wraps a single 1 bit in the same preamble, header and trailer.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.util.TimingProfiler;

public class WaveEncoder {
   public static int preambleCycles = 100;
   public static int postambleCycles = 100;
   private static short highLevel = 16383;
   private static short lowLevel = -16384;
   public static int syncCycles = 64;
   public static int silenceCycles = 300;
   public static int gapLength;
   public static int gapCount;

   /**
    * Mode 0 scales with the rate (6, 12 or 24 samples for 11025, 22050 or 44100 Hz), and mode 3
    * gives 6 at any rate. Any other combination gives -1, which makes both encoders return null.
    */
   private int getSamplesPerBit(int mode, int rate) {
      int result = -1;
      switch(mode) {
      case 0:
         switch(rate) {
         case 11025:
            result = 6;
            break;
         case 22050:
            result = 12;
            break;
         case 44100:
            result = 24;
         }
         break;
      case 1:
      case 2:
      default:
         return result;
      case 3:
         result = 6;
      }

      return result;
   }

   /**
    * Bits go least significant first. Shifting a negative byte brings ones in from the left, but
    * only the low bit is read on each of the 8 passes, so those ones are never encoded.
    */
   private int encodeByte(byte value, short[] data, int offset, int samplesPerBit) {
      for(int i = 0; i < 8; ++i) {
         if ((value & 1) == 1) {
            offset = this.encodeBit(1, data, offset, samplesPerBit);
         } else {
            offset = this.encodeBit(0, data, offset, samplesPerBit);
         }

         value = (byte)(value >> 1);
      }

      return offset;
   }

   /**
    * Example with samplesPerBit 6 and a high previous sample: bit 0 writes 3 low then 3 high
    * samples, and bit 1 writes 3 high then 3 low. With no previous sample, the first bit is always
    * low-then-high.
    */
   private int encodeBit(int bit, short[] data, int offset, int samplesPerBit) {
      if (offset == 0) {
         return this.writeFallingEdge(data, offset, samplesPerBit);
      } else if (bit == 0) {
         return data[offset - 1] == highLevel ? this.writeFallingEdge(data, offset, samplesPerBit) : this.writeRisingEdge(data, offset, samplesPerBit);
      } else {
         return data[offset - 1] == highLevel ? this.writeRisingEdge(data, offset, samplesPerBit) : this.writeFallingEdge(data, offset, samplesPerBit);
      }
   }

   /**
    * Both branches write 0, so the result is len samples of silence.
    */
   private int writeSilence(short[] data, int offset, int len) {
      for(int i = 0; i < len; ++i) {
         if (i < len / 2) {
            data[offset + i] = 0;
         } else {
            data[offset + i] = 0;
         }
      }

      return offset + len;
   }

   /**
    * Must mirror encodeCommand, or the writers run past the array end. The do-while counts one
    * header even for zero bytes. Example: 5 bytes at 6 samples per bit give a 384 preamble, 24 for
    * two headers, 240 for 40 data bits, 18 for the trailer and 1800 for the tail, 2466 in total.
    */
   private int computeLength(int dataLen, int samplesPerBit) {
      int length = syncCycles * samplesPerBit;
      int silenceLen = silenceCycles * samplesPerBit;
      int highLowCycle = samplesPerBit * 2;
      int offset = length + 0;
      int i = 0;

      do {
         offset += highLowCycle;

         int j;
         for(j = 0; j < 4 && i < dataLen; ++i) {
            for(int k = 0; k < 8; ++k) {
               offset += samplesPerBit;
            }

            ++j;
         }
      } while(i < dataLen);

      return offset + samplesPerBit * 3 + silenceLen;
   }

   private int writeFallingEdge(short[] arrData, int offset, int samplesPerBit) {
      for(int i = 0; i < samplesPerBit; ++i) {
         if (i < samplesPerBit / 2) {
            arrData[offset + i] = lowLevel;
         } else {
            arrData[offset + i] = highLevel;
         }
      }

      return offset + samplesPerBit;
   }

   private int writeRisingEdge(short[] arrData, int offset, int samplesPerBit) {
      for(int i = 0; i < samplesPerBit; ++i) {
         if (i < samplesPerBit / 2) {
            arrData[offset + i] = highLevel;
         } else {
            arrData[offset + i] = lowLevel;
         }
      }

      return offset + samplesPerBit;
   }

   private int writeHigh(short[] arrData, int offset, int samplesPerBit) {
      for(int i = 0; i < samplesPerBit; ++i) {
         arrData[offset + i] = highLevel;
      }

      return offset + samplesPerBit;
   }

   private int writeLow(short[] arrData, int offset, int samplesPerBit) {
      for(int i = 0; i < samplesPerBit; ++i) {
         arrData[offset + i] = lowLevel;
      }

      return offset + samplesPerBit;
   }

   private int writePreamble(short[] arrData, int offset, int samplesPerBit) {
      for(int i = 0; i < syncCycles; ++i) {
         offset = this.encodeBit(0, arrData, offset, samplesPerBit);
      }

      return offset;
   }

   /**
    * With silenceCycles 300 this is 210 zero-bit periods and then 90 silent ones. Integer division
    * can cover fewer than silenceCycles periods; the rest stays 0 from array creation.
    */
   private int writeTail(short[] arrData, int offset, int samplesPerBit) {
      int i;
      for(i = 0; i < silenceCycles * 7 / 10; ++i) {
         offset = this.encodeBit(0, arrData, offset, samplesPerBit);
      }

      for(i = 0; i < silenceCycles * 3 / 10; ++i) {
         offset = this.writeSilence(arrData, offset, samplesPerBit);
      }

      return offset;
   }

   // Inverts the previous level for one bit period, then writes a zero bit.
   private int writeHeader(short[] arrData, int offset, int samplesPerBit) {
      // Reads arrData[offset - 1], so offset must be above 0, which the preamble ensures; the flat
      // period has no midpoint flip, unlike any bit.
      int p = arrData[offset - 1] == highLevel ? this.writeLow(arrData, offset, samplesPerBit) : this.writeHigh(arrData, offset, samplesPerBit);
      p = this.encodeBit(0, arrData, p, samplesPerBit);
      return p;
   }

   // Writes three alternating flat levels, starting opposite to the previous level.
   private int writeTrailer(short[] arrData, int offset, int samplesPerBit) {
      int p = -1;
      // Flat periods contain no midpoint flip, which sets the trailer apart from encoded bits.
      if (arrData[offset - 1] == highLevel) {
         p = this.writeLow(arrData, offset, samplesPerBit);
         p = this.writeHigh(arrData, p, samplesPerBit);
         p = this.writeLow(arrData, p, samplesPerBit);
         return p;
      } else {
         p = this.writeHigh(arrData, offset, samplesPerBit);
         p = this.writeLow(arrData, p, samplesPerBit);
         p = this.writeHigh(arrData, p, samplesPerBit);
         return p;
      }
   }

   /**
    * baudRate serves as the mode for getSamplesPerBit, and an unsupported pair returns null; each
    * group of up to four bytes gets its own header.
    */
   public short[] encodeCommand(byte[] frameBytes, int sampleRate, int baudRate) {
      TimingProfiler.markEncodeStart();
      short[] result = null;
      int samplesPerBit;
      if ((samplesPerBit = this.getSamplesPerBit(baudRate, sampleRate)) == -1) {
         return result;
      } else {
         int length = this.computeLength(frameBytes.length, samplesPerBit);
         short[] data = new short[length];
         int i = 0;
         int offset = 0;
         offset = this.writePreamble(data, offset, samplesPerBit);

         do {
            offset = this.writeHeader(data, offset, samplesPerBit);

            int j;
            for(j = 0; j < 4 && i < frameBytes.length; ++i) {
               offset = this.encodeByte(frameBytes[i], data, offset, samplesPerBit);
               ++j;
            }
         } while(i < frameBytes.length);

         offset = this.writeTrailer(data, offset, samplesPerBit);
         // Its returned offset is not needed, since computeLength sized the array to end exactly
         // here.
         this.writeTail(data, offset, samplesPerBit);
         TimingProfiler.markEncodeEnd();
         return data;
      }
   }

   /**
    * The length is the preamble plus six periods: two for the header, one for the 1 bit and three
    * for the trailer. No tail is added.
    */
   public short[] encodeAck(int baudRate, int sampleRate) {
      short[] result = null;
      int offset = 0;
      int samplesPerBit;
      if ((samplesPerBit = this.getSamplesPerBit(baudRate, sampleRate)) == -1) {
         return result;
      } else {
         int length = syncCycles * samplesPerBit + samplesPerBit * 6;
         short[] data = new short[length];
         offset = this.writePreamble(data, offset, samplesPerBit);
         offset = this.writeHeader(data, offset, samplesPerBit);
         offset = this.encodeBit(1, data, offset, samplesPerBit);
         offset = this.writeTrailer(data, offset, samplesPerBit);
         return data;
      }
   }
}
