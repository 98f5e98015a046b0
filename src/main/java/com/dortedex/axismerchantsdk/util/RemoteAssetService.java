/*
 * Downloads a remote asset and hands its bytes to local storage, skipping the write when nothing
 * usable comes back. fetchAndStore calls fetchVerifiedBytes, which first works out a hash of the
 * copy it already has and sends it as If-None-Match. For zip bundles it unpacks a .jsa entry and a
 * .signature entry and checks the DSA signature with a bundled public key. Only after that check
 * passes does it save the new hash in the "UPI" preferences, keyed by file name plus the
 * axis_version string.
 */
package com.dortedex.axismerchantsdk.util;

import sdk.res.AppResources;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dortedex.axismerchantsdk.analytics.AxisLogger;
import com.dortedex.axismerchantsdk.analytics.AxisTracker;
import com.dortedex.axismerchantsdk.analytics.Event;
import com.dortedex.axismerchantsdk.analytics.Event.Action;
import com.dortedex.axismerchantsdk.analytics.Event.Category;
import com.dortedex.axismerchantsdk.analytics.RestClient;
import com.dortedex.axismerchantsdk.model.ApiResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RemoteAssetService {
	private static final String TAG = RemoteAssetService.class
			.getSimpleName();

	/**
	 * Returns true only when fetchVerifiedBytes gives non-null bytes. The file name is the URL's
	 * last path segment, with ".zip" turned into ".jsa" when isZip is set, so ".../bundle.zip" is
	 * written as "bundle.jsa".
	 */
	public static Boolean fetchAndStore(final Context context,
			final String assetLocation, boolean isZip) throws IOException,
			NoSuchAlgorithmException {
		byte[] bytes;

		String fileName = assetLocation.substring(assetLocation
				.lastIndexOf("/") + 1);

		bytes = RemoteAssetService.fetchVerifiedBytes(context, assetLocation,
				isZip);

		if (bytes != null) {
			String lfileName = isZip ? fileName.replace(".zip", ".jsa")
					: fileName;
			FileUtil.writeFile(context, lfileName, bytes);
			return true;
		}
		return false;
	}

	private static byte[] fetchVerifiedBytes(final Context context,
			String resourceUrl, boolean isZip) throws IOException,
			NoSuchAlgorithmException {
		// If the URL has no "/", lastIndexOf gives -1, and adding 1 makes the whole URL the file
		// name.
		String fileName = resourceUrl.substring(resourceUrl.lastIndexOf("/") + 1);
		String initialHash = null;
		// Zip bundles are stored under a ".jsa" name, so no local file matches "bundle.zip" and
		// the hash is read from preferences instead. Because the key includes axis_version, a new
		// version string starts with no stored hash.
		if (!(isZip && resourceUrl.endsWith(".zip"))) {

				byte[] bytes = FileUtil.readFile(context, fileName);
				initialHash = bytes != null ? FileUtil.computeHash(bytes) : null;
		} else {

			SharedPreferences preferences = context.getSharedPreferences(
					"UPI", Context.MODE_PRIVATE);
			initialHash = preferences.getString(fileName+"_hash"+context.getResources().getString(AppResources.StringResources.axis_version),
					null);
		}
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("ts",
				String.valueOf(System.currentTimeMillis()));
		headers.put("If-None-Match", initialHash);
		long startTime = System.currentTimeMillis();
		ApiResponse response = RestClient.get(resourceUrl, headers);

		// The zip path needs both isZip and a ".zip" URL.
		if (response != null && response.getStatusCode() == 200
				&& resourceUrl.endsWith(".zip") && isZip) {
			byte[] bytes = response.getData();
			// The hash covers the whole zip body, which is the same value that initialHash will
			// carry on the next request.
			String remoteEtag = FileUtil.computeHash(bytes);
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			ZipInputStream zis = new ZipInputStream(bais);
			// Any failure while building or sending the timing event is swallowed, so tracking
			// cannot stop the download from being handled.
			try {
				Event downloadEvent = new Event();
				long endTime = System.currentTimeMillis();
				long totalDownLoadTime = (endTime - startTime);
				String dTime = Long.toString(totalDownLoadTime);
				downloadEvent = downloadEvent.setCategory(Category.AXISUPI)
						.setAction(Action.valueOf("INFO"))
						.setLabel("file_download_time")
						.setValue(dTime + " " + resourceUrl);
				AxisTracker.getInstance().track(downloadEvent);
			} catch (Exception e) {
			}

			ZipEntry entry;
			byte[] fileBytes = null;
			byte[] signBytes = null;
			try {
				// Each entry is copied one byte at a time. Entries ending ".signature" hold Base64
				// text that is decoded into signBytes, and entries ending ".jsa" are kept raw.
				// Other names are ignored, and if two entries match the same suffix, the last one
				// wins.
				while ((entry = zis.getNextEntry()) != null) {
					ByteArrayOutputStream entryOutputStream = new ByteArrayOutputStream();
					int read;
					while ((read = zis.read()) != -1) {
						entryOutputStream.write(read);
					}
					zis.closeEntry();
					{
						entryOutputStream.close();
					}

					if (entry.getName().endsWith(".signature")) {
						byte[] decodedSignature = Base64.decode(
								entryOutputStream.toByteArray(),
								Base64.NO_WRAP);
						signBytes = decodedSignature;
					} else if (entry.getName().endsWith(".jsa")) {
						fileBytes = entryOutputStream.toByteArray();
					}

				}
				// This early exit happens only when neither entry was found.
				if (fileBytes == null && signBytes == null) {

					return null;
				}
				try {
					ObjectInputStream inputStream = null;
					try {
						// The key is read back as a serialized Java object from the app asset
						// "remoteAssetPublicKey", and only the .jsa bytes are signed over.
						inputStream = new ObjectInputStream(
								new ByteArrayInputStream(FileUtil.readAsset(context,
										"remoteAssetPublicKey")));
						final PublicKey publicKey = (PublicKey) inputStream
								.readObject();
						final Signature signature = Signature.getInstance("DSA");
						signature.initVerify(publicKey);
						signature.update(fileBytes);
						boolean isVerified = signature.verify(signBytes);
						if (isVerified) {

							Event verifiedEvent = new Event();
							verifiedEvent = verifiedEvent.setAction(Action.INFO)
									.setCategory(Category.AXISUPI)
									.setLabel("signature_verified").setValue(fileName);
							AxisTracker.getInstance().track(verifiedEvent);
							SharedPreferences preferences = context
									.getSharedPreferences(
											"UPI",
											Context.MODE_PRIVATE);
							// The hash is saved only after verification succeeds, so a rejected
							// bundle keeps the old hash and the next request asks again. commit
							// writes synchronously.
							preferences
									.edit()
									.putString(fileName+"_hash"+context.getResources().getString(AppResources.StringResources.axis_version),
											remoteEtag)
									.commit();
							return fileBytes;
						} else {

							Event notVerifiedEvent = new Event();
							notVerifiedEvent = notVerifiedEvent.setAction(Action.ERROR)
									.setCategory(Category.AXISUPI)
									.setLabel("signature_not_verified").setValue(fileName);
							AxisTracker.getInstance().track(notVerifiedEvent);
						}
					} catch (ClassNotFoundException e) { // 读取公钥的时候产生
						AxisLogger.logError(TAG, "Exception while Reading Public Key", e);
					} catch (NoSuchAlgorithmException e) {
						AxisLogger.logError(TAG, "DSA Algorithm not found", e);
					}catch (InvalidKeyException e) {
						AxisLogger.logError(TAG, "Key Used was Invalid", e);
					}catch (SignatureException e) { // 验证签名
						AxisLogger.logError(TAG, "Exception while matching Signature for file", e);
					}finally {
						if (inputStream != null)
							inputStream.close();
					}
				} catch (Exception e) { // 读取校验文件的时候产生
					AxisLogger.logError(TAG, "Exception while verifying Signature", e);
				}

			} catch (Exception e) {
				AxisLogger.logError(TAG, "Exception while verifying Signature", e);
			}
			// Every zip outcome except a verified bundle ends here with null, so fetchAndStore
			// writes nothing and returns false.
			return null;
		}

		// Outside the zip path, any 200 response body is returned as it is, while a missing
		// response or any other status, such as a not-modified reply, gives null.
		if (response == null || response.getStatusCode() != 200) {
			return null;
		}
		return response.getData();

	}
}
