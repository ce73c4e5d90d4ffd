/*
 * Parses fixed-length packets incrementally: two 0xFF sync bytes, then packetLength payload bytes
 * with no length byte, then one checksum byte. The state and the payload buffer persist between
 * parse calls, so a packet may span several chunks. Each valid packet goes to the handler as code
 * 128, wrapped in ChampionData.
 */
package com.obrozo.connection;

final class ChampionParser implements StreamParser {
  private TgStreamReader reader;

  private TgStreamHandler handler;

  private int state;

  private byte[] payload;

  private int payloadPos;

  private int checksum;

  private int packetLength;

  private byte currentByte;

  private int receivedChecksum;

  public ChampionParser(TgStreamReader tgStreamReader, TgStreamHandler tgStreamHandler) {
    this.reader = tgStreamReader;
    this.handler = tgStreamHandler;
    this.state = 1;
    this.packetLength = 64;
    this.payload = new byte[this.packetLength];
  }

  /**
   * Same as the other constructor, but with 128-byte packets instead of 64.
   */
  public ChampionParser(TgStreamReader tgStreamReader, TgStreamHandler tgStreamHandler,
      int paramInt) {
    this.reader = tgStreamReader;
    this.handler = tgStreamHandler;
    this.state = 1;
    this.packetLength = 128;
    this.payload = new byte[this.packetLength];
  }

  @Override
  public final int parse(byte[] dataArray, int length) {
    // Holds the outcome of the last packet finished in this chunk: 1 for valid, -2 for a checksum
    // mismatch, 0 if none finished. -3 is returned without parsing when length exceeds the array.
    int result = 0;

    if (length > dataArray.length) {
      return -3;
    }

    for (int i = 0; i < length; i++) {
      this.currentByte = dataArray[i];
      switch (this.state) {
      case 1:
        if ((this.currentByte & 255) == 255) {
          this.state = 2;
        }
        break;
      case 2:
        if ((this.currentByte & 255) == 255) {
          this.state = 4;
          this.payloadPos = 0;
          this.checksum = 0;
        } else {
          this.state = 1;
        }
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
        // The checksum also covers the two 0xFF sync bytes, and the expected byte is the two's
        // complement of the sum mod 256. Example: a payload sum of 10 gives 10 + 510 = 520, 520
        // mod 256 = 8, so the expected checksum is 248.
        this.checksum += 255;
        this.checksum += 255;

        this.checksum %= 256;
        if (this.checksum == 0)
          this.checksum = 0;
        else {
          this.checksum = (256 - this.checksum);
        }

        this.state = 1;
        if (this.receivedChecksum != this.checksum) {
          if (this.handler != null) {
            this.handler.onChecksumFail(this.payload, this.packetLength, this.receivedChecksum);
          }
          result = -2;
          TgStreamReader.Print(this.reader, "ChampionParser", "CheckSum ERROR!!!!!", true);
        } else {
          TgStreamReader.ChampionData data = this.reader.new ChampionData(this.payload,
              this.packetLength);
          if (this.handler != null) {
            this.handler.onDataReceived(128, 0, data);
          }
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
