/*
 * Computes a 128-bit hash of a byte range as two longs: hash128x64 reads 16-byte little-endian
 * blocks through getLongLittleEndian, mixes each into two running states, folds in up to 15
 * trailing bytes, and finishes both states with fmix64 before storing them in the caller's
 * LongPair.
 */
package quarevia.murmur;

public final class MurmurHash3 {
    public static final class LongPair {
        public long first;
        public long second;
    }

    /**
     * Alternating xor-shifts and multiplications spread every input bit across the result.
     */
    public static final long fmix64(long k) {
        k ^= k >>> 33;
        k *= 0xff51afd7ed558ccdL;
        k ^= k >>> 33;
        k *= 0xc4ceb9fe1a85ec53L;
        k ^= k >>> 33;
        return k;
    }

    public static final long getLongLittleEndian(byte[] buf, int offset) {
        // The byte at offset is least significant, so bytes 01 00 00 00 00 00 00 00 give 1. The
        // top byte's sign-extension bits are shifted out by 56, which is why only it skips the
        // mask.
        return ((long) buf[offset + 7] << 56)   // no mask needed
                | ((buf[offset + 6] & 0xffL) << 48)
                | ((buf[offset + 5] & 0xffL) << 40)
                | ((buf[offset + 4] & 0xffL) << 32)
                | ((buf[offset + 3] & 0xffL) << 24)
                | ((buf[offset + 2] & 0xffL) << 16)
                | ((buf[offset + 1] & 0xffL) << 8)
                | ((buf[offset + 0] & 0xffL));     // no shift needed
    }

    /**
     * Reads b[offset] through b[offset + length - 1], and a range past the array's end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void hash128x64(byte[] b, int offset, int length, int seed, LongPair r) {
        final long mixConst1 = 0x87c37b91114253d5L;
        final long mixConst2 = 0x4cf5ad432745937fL;
        int len = length;

        // The seed is taken as unsigned 32 bits, so seed -1 starts both states at 0xFFFFFFFF.
        long h1 = seed & 0x00000000FFFFFFFFL;
        long h2 = seed & 0x00000000FFFFFFFFL;

        // Length is rounded down to a multiple of 16: length 37 gives 32 block bytes, leaving a
        // 5-byte tail.
        final int stop = offset + (len & 0xfffffff0);
        for (int i = offset; i < stop; i += 16) {
            long k1 = getLongLittleEndian(b, i);
            long k2 = getLongLittleEndian(b, i + 8);

            k1 *= mixConst1;
            k1 = Long.rotateLeft(k1, 31);
            k1 *= mixConst2;
            h1 ^= k1;

            h1 = Long.rotateLeft(h1, 27);
            h1 += h2;
            h1 = h1 * 5 + 0x52dce729;

            k2 *= mixConst2;
            k2 = Long.rotateLeft(k2, 33);
            k2 *= mixConst1;
            h2 ^= k2;

            h2 = Long.rotateLeft(h2, 31);
            h2 += h1;
            h2 = h2 * 5 + 0x38495ab5;
        }

        final int n = stop;
        long k1 = 0;
        long k2 = 0;
        // Cases fall through so each tail byte is added: a 5-byte tail fills bytes n+4 down to n
        // of k1, tails of 9 to 15 fill and mix k2 before k1, and length 0 mixes nothing.
        switch (len & 0xf) {
            case 15:
                k2 |= ((long) b[n + 14] & 0xffL) << 48;
            case 14:
                k2 |= ((long) b[n + 13] & 0xffL) << 40;
            case 13:
                k2 |= ((long) b[n + 12] & 0xffL) << 32;
            case 12:
                k2 |= ((long) b[n + 11] & 0xffL) << 24;
            case 11:
                k2 |= ((long) b[n + 10] & 0xffL) << 16;
            case 10:
                k2 |= ((long) b[n + 9] & 0xffL) << 8;
            case 9:
                k2 |= ((long) b[n + 8] & 0xffL);
                k2 *= mixConst2;
                k2 = Long.rotateLeft(k2, 33);
                k2 *= mixConst1;
                h2 ^= k2;

            case 8:
                k1 |= ((long) b[n + 7] & 0xffL) << 56;
            case 7:
                k1 |= ((long) b[n + 6] & 0xffL) << 48;
            case 6:
                k1 |= ((long) b[n + 5] & 0xffL) << 40;
            case 5:
                k1 |= ((long) b[n + 4] & 0xffL) << 32;
            case 4:
                k1 |= ((long) b[n + 3] & 0xffL) << 24;
            case 3:
                k1 |= ((long) b[n + 2] & 0xffL) << 16;
            case 2:
                k1 |= ((long) b[n + 1] & 0xffL) << 8;
            case 1:
                k1 |= ((long) b[n] & 0xffL);
                k1 *= mixConst1;
                k1 = Long.rotateLeft(k1, 31);
                k1 *= mixConst2;
                h1 ^= k1;
            default:
                break;
        }

        // Folding in the length separates inputs that differ only by trailing zero bytes, since
        // zero tail bytes leave h1 and h2 unchanged.
        h1 ^= len;
        h2 ^= len;
        h1 += h2;
        h2 += h1;
        h1 = fmix64(h1);
        h2 = fmix64(h2);
        h1 += h2;
        h2 += h1;
        r.first  = h1;
        r.second = h2;
    }
}
