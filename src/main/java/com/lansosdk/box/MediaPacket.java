/*
 * Holds one media packet: its timestamp, key-frame flag and a region of data given by offset and
 * length. The array is kept by reference, not copied.
 */
package com.lansosdk.box;

public final class MediaPacket {
    public boolean keyFrame;
    public long timestamp;
    public byte[] data;
    private int dataOffset;
    private int dataLength;
    private int readPosition;
    private int refCount = 0;

    public MediaPacket(long time, byte[] bArray, int offset, int length, boolean isKeyFrame) {
        this.timestamp = time;
        this.data = bArray;
        this.keyFrame = isKeyFrame;
        this.readPosition = 0;
        this.dataOffset = offset;
        this.dataLength = length;
    }

    
}
