package com.cyvonia.kzwlg.driverclient.util;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 设备绑定：设备id加密后保存(偏好参数"encryptDevice")，启动时解密与当前设备id比对。
 * AES/CBC加密，密钥由应用包名派生，密文为Base64(16字节随机IV + 密文)。
 */
public class BindConfigInSD {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	/**
	 * 加密设备id
	 */
	public static String buildEncryptionDeviceid(String deviceId, Context context) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(deviceId.getBytes("UTF-8"));
			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("设备id加密失败", e);
		}
	}

	/**
	 * 解密设备id，密文不正确时抛出异常
	 */
	public static String getDeviceID(String encrypted, Context context) throws Exception {
		byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
		if (in.length <= IV_LENGTH) {
			throw new IllegalArgumentException("密文长度不正确");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(context), new IvParameterSpec(in, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(plain, "UTF-8");
	}

	private static SecretKeySpec getKey(Context context) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hash = digest.digest(context.getPackageName().getBytes("UTF-8"));
		byte[] key = new byte[16];
		System.arraycopy(hash, 0, key, 0, key.length);
		return new SecretKeySpec(key, "AES");
	}
}
