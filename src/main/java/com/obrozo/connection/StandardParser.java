/*
 * Parses packets incrementally: two 0xAA sync bytes, a length byte, up to 255 payload bytes and a
 * checksum byte. The parse state persists across calls, so a packet may be split between chunks. A
 * payload whose checksum matches is walked row by row; rows with codes 2 to 5, 128 and 131 are
 * forwarded to the handler with their code.
 */
package com.obrozo.connection;

import android.util.Log;

final class StandardParser implements StreamParser {
  private TgStreamHandler handler;

  private int state;

  private byte[] payload;

  private int payloadPos;

  private int checksum;

  private int packetLength;

  private byte currentByte;

  private int receivedChecksum;

  private TgStreamReader reader;

  public StandardParser(TgStreamReader tgStreamReader, TgStreamHandler tgStreamHandler) {
    this.reader = tgStreamReader;
    this.payload = new byte[256];
    this.handler = tgStreamHandler;
    this.state = 1;
  }

  /**
   * Returns the outcome of the last packet completed in this chunk: 1 for valid, -2 for a bad
   * checksum, 0 when none completed. -3 is returned without parsing when length exceeds the array.
   */
  @Override
  public final int parse(byte[] byteArray, int length) {
    int result = 0;

    if (length > byteArray.length) {
      return -3;
    }

    for (int i = 0; i < length; i++) {
      this.currentByte = byteArray[i];
      switch (this.state) {
      case 1:
        if ((this.currentByte & 255) == 170) {
          this.state = 2;
        }
        break;
      case 2:
        if ((this.currentByte & 255) == 170) {
          this.state = 3;
        } else {
          this.state = 1;
        }
        break;
      case 3:
        this.packetLength = (this.currentByte & 255);
        this.payloadPos = 0;
        this.checksum = 0;
        this.state = 4;
        break;
      case 4:
        this.payload[(this.payloadPos++)] = this.currentByte;
        this.checksum += (this.currentByte & 255);
        if (this.payloadPos >= this.packetLength) {
          this.state = 5;
        }

        break;
      case 5:
        this.receivedChecksum = (this.currentByte & 255);

        // The expected checksum is the inverted low byte of the payload sum; for a sum of 0x1234
        // the low byte is 0x34, giving 0xCB.
        int checksumCompare = ~this.checksum & 255;
        this.state = 1;

        if (this.receivedChecksum != checksumCompare) {
          if (this.handler != null) {
            this.handler.onChecksumFail(this.payload, this.packetLength, this.receivedChecksum);
          }

          result = -2;
          TgStreamReader.Print(this.reader, "Parser", "CheckSum ERROR!!!!!");
        } else {
          // In the row walk, pos points at the next candidate code byte, and each case below moves
          // it to where the following row starts. A row whose value would run past the payload
          // ends the walk early.
          int pos = 0;
          while (pos < this.packetLength) {
            // skip 0x55 bytes
            while (pos < this.packetLength && this.payload[pos] == 85) {
              pos++;
            }
            if (pos >= this.packetLength) {
              break;
            }

            int offset = pos + 1;
            int code = this.payload[pos] & 255;
            int valueLength = 1;
            if (code > 127) {
              if (offset >= this.packetLength) {
                break;
              }
              valueLength = this.payload[(offset++)] & 255;
            }
            // Codes up to 127 carry one value byte and are bounds-checked here. Higher codes carry
            // a length byte and are checked by their own case, and cases that only skip rely on
            // the loop condition to stop at the payload's end.
            if (code <= 127 && offset + valueLength > this.packetLength) {
              break;
            }
            int value;
            switch (code) {
            // Codes 2 to 5 each forward one unsigned byte; for the row 02 C8, value is 200 and pos
            // moves two bytes on.
            case 2:
              value = this.payload[offset] & 255;
              pos = offset + valueLength;
              if (this.handler != null) {
                this.handler.onDataReceived(2, value, null);
              }
              break;
            case 3:
              value = this.payload[offset] & 255;
              pos = offset + valueLength;
              if (this.handler != null) {
                this.handler.onDataReceived(3, value, null);
              }
              break;
            case 4:
              value = this.payload[offset] & 255;
              pos = offset + valueLength;
              if (this.handler != null) {
                this.handler.onDataReceived(4, value, null);
              }
              break;
            case 5:
              value = this.payload[offset] & 255;
              pos = offset + valueLength;
              if (this.handler != null) {
                this.handler.onDataReceived(5, value, null);
              }
              break;
            // A raw sample is forwarded only when its length byte is 2 and both bytes lie inside
            // the payload; otherwise the row is skipped without a message.
            case 128:
              if (valueLength == 2 && offset + valueLength <= this.packetLength) {
                // Two bytes are read big-endian, and values from 32768 up become negative. For
                // example, 0xFFFE gives 65534 - 65536 = -2.
                value = (this.payload[offset] & 255) << 8 | this.payload[offset + 1] & 255;
                if (value >= 32768)
                  value -= 65536;
                if (this.handler != null) {
                  this.handler.onDataReceived(128, value, null);
                }
              }
              pos = offset + valueLength;
              break;
            case 129:
            case 130:
              pos = offset + valueLength;
              break;
            case 131:
              // EEGPower checks its own length and bounds. An invalid block is logged instead of
              // forwarded, and the row is skipped either way.
              EEGPower power = new EEGPower(this.payload, offset, valueLength);
              if (power.isValidate()) {
                if (this.handler != null) {
                  this.handler.onDataReceived(131, 0, power);
                }
              } else {
                Log.e("Parser", "EEGPower object is invalidate, start is: " + offset + " length is: " + valueLength);
              }
              pos = offset + valueLength;
              break;
            case 132:
              // Codes 132 and 133 are skipped whole only when they have the expected length. With
              // any other length, the walk resumes just after the length byte and treats the value
              // bytes as further rows.
              if (valueLength == 5) {
                pos = offset + valueLength;
                break;
              }
              pos = offset;
              break;
            case 133:
              if (valueLength == 3) {
                pos = offset + valueLength;
                break;
              }
              pos = offset;
              break;

            default:
              // unknown code: continue right after the code (and length) byte
              pos = offset;
              break;
            }
          }

          this.state = 1;
          result = 1;
        }

        break;
      default:
        break;
      }
    }

    return result;
  }
}
