/*
 * Pairs a name with the CRC-32 of its bytes, stored as an int.
 */
package com.amazon.evrotra;

import java.util.zip.CRC32;

public final class NamedId {
    public final int m_crcHash;
    public final String m_name;

    public NamedId(String name) {
        CRC32 crc32 = new CRC32();
        crc32.update(name.getBytes());
        // The narrowing cast keeps the low 32 bits, so checksums above 0x7FFFFFFF become negative.
        m_crcHash = (int)crc32.getValue();
        m_name = name;
    }

}
