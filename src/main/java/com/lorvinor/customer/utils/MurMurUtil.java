/*
 * Hashes text to 8 hex digits: the UTF-8 bytes go through murmur3 with seed 0, which mixes each
 * whole little-endian 4-byte block into h1, folds in the leftover bytes, then finalizes.
 */
package com.lorvinor.customer.utils;

import java.nio.charset.StandardCharsets;

/**
 * MurmurHash3 (x86, 32-bit, seed 0) of a text, for ids that are sent hashed.
 */
public final class MurMurUtil {

    private MurMurUtil() {
    }

    /** The hash as 8 hex digits; null for a null text. */
    public static String murmurHash(String text) {
        if (text == null) {
            return null;
        }
        // "%08x" zero-pads a small hash, e.g. 0x1a gives "0000001a", and prints a negative int as
        // its unsigned bits.
        return String.format("%08x", murmur3(text.getBytes(StandardCharsets.UTF_8), 0));
    }

    static int murmur3(byte[] data, int seed) {
        final int c1 = 0xcc9e2d51;
        final int c2 = 0x1b873593;
        int h1 = seed;
        int length = data.length;
        // Clearing the low two bits of length 7 gives 4: one block in the loop, three tail bytes
        // in the switch.
        int roundedEnd = length & 0xfffffffc;
        for (int i = 0; i < roundedEnd; i += 4) {
            // The top byte needs no mask; shifting by 24 pushes out its sign bits.
            int k1 = (data[i] & 0xff) | ((data[i + 1] & 0xff) << 8) | ((data[i + 2] & 0xff) << 16) | (data[i + 3] << 24);
            k1 *= c1;
            k1 = Integer.rotateLeft(k1, 15);
            k1 *= c2;
            h1 ^= k1;
            h1 = Integer.rotateLeft(h1, 13);
            h1 = h1 * 5 + 0xe6546b64;
        }
        int k1 = 0;
        // Cases fall through, so a 3-byte tail also adds bytes 1 and 0; an empty tail leaves h1 as
        // it is.
        switch (length & 0x03) {
            case 3:
                k1 = (data[roundedEnd + 2] & 0xff) << 16;
                // fall through
            case 2:
                k1 |= (data[roundedEnd + 1] & 0xff) << 8;
                // fall through
            case 1:
                k1 |= (data[roundedEnd] & 0xff);
                k1 *= c1;
                k1 = Integer.rotateLeft(k1, 15);
                k1 *= c2;
                h1 ^= k1;
                break;
            default:
                break;
        }
        h1 ^= length;
        h1 ^= h1 >>> 16;
        h1 *= 0x85ebca6b;
        h1 ^= h1 >>> 13;
        h1 *= 0xc2b2ae35;
        h1 ^= h1 >>> 16;
        return h1;
    }
}
