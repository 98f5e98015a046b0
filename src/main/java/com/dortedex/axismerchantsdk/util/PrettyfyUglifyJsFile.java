package com.dortedex.axismerchantsdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class PrettyfyUglifyJsFile {

	public PrettyfyUglifyJsFile() {

	}

	/**
	 * removes the mixing of bytes and the gzip encoding of a uJS file
	 * 
	 * @param bytes
	 *            The bytes that need to be unmixed
	 * @return Uglified JS in String format, or null if it could not be decoded
	 */
	public static String unmaskAndInflate(byte[] bytes) {
		try {
			byte key[] = new byte[8];
			byte deCrypted[] = new byte[bytes.length - 8]; // size-8 here as
															// there is 8 bytes
															// of key

			int size = bytes.length;
			int[][] masterKeyPos = { { 0, 9 }, { 1, 19 }, { 2, 29 },
					{ 3, 39 }, { 4, 49 }, { 5, 59 }, { 6, 69 }, { 7, 79 } };
			for (int i = 0; i < masterKeyPos.length; i++) {
				key[masterKeyPos[i][0]] = bytes[masterKeyPos[i][1]];
			}

			int data = 0;
			int count = 0;
			for (int j = 0; j < size; j++) {

				// skip the key bytes embedded in the data
				if (j > 0 && j % 10 == 9 && count < 8) {
					count++;
					continue;
				}

				deCrypted[data] = (byte) (bytes[j] ^ key[data % 8]);
				data++;
			}
			byte[] temp = gunzip(deCrypted);

			return new String(temp);
		} catch (Exception e) {
		}
		return null;
	}

	private static byte[] gunzip(byte[] data) {

		GZIPInputStream gzipStream;
		byte[] buff = new byte[1024];
		byte[] uncompressed = null;

		try {

			// compressed byte array is passed in this constructor, get the
			// bytes and
			// create a byte array input stream to be used in gzip constructor
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					data);

			// a byte array output stream used to write bytes to in the while
			// loop
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			// pass our byteArrayInputStream (compressed data) to the gzip
			// constructor
			gzipStream = new GZIPInputStream(byteArrayInputStream, 1024);

			int n;

			while ((n = gzipStream.read(buff)) != -1) // gzipStream is not empty
			{
				// write bytes from gzipStream to byteArrayOutputStream
				byteArrayOutputStream.write(buff, 0, n);
			}

			// convert the contents of byteArrayOutputStream to byte array,
			// which is the uncompressed data
			uncompressed = byteArrayOutputStream.toByteArray();

			gzipStream.close();
			byteArrayInputStream.close();
			byteArrayOutputStream.close();

		} catch (IOException e) {
		}

		return uncompressed;
	}
}
