package com.realsil.sdk.dfu.usb;

public class ResponsePacket {
    public int opcode;
    public byte[] payload;

    /**
     * Returns null for a null array or one shorter than 4 bytes. Packets of exactly 4 bytes leave payload null.
     */
    public static ResponsePacket parse(byte[] rspPacket) {
        if (rspPacket == null || rspPacket.length < 4) {
            return null;
        }

        ResponsePacket pkt = new ResponsePacket();
        // Opcode is the first 4 bytes, little-endian, and masks stop sign extension. Example: 0A
        // 00 00 00 gives 10.
        pkt.opcode |= (rspPacket[3] <<24)&0xFF000000;
        pkt.opcode |= (rspPacket[2] <<16)&0x00FF0000;
        pkt.opcode |= (rspPacket[1] <<8)&0x0000FF00;
        pkt.opcode |= rspPacket[0]&0x000000FF;
        if (rspPacket.length > 4) {
            pkt.payload = new byte[rspPacket.length - 4];
            System.arraycopy(rspPacket, 4, pkt.payload, 0, rspPacket.length - 4);
        }

        return pkt;
    }
}
