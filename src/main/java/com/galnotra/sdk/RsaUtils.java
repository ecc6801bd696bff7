/*
 * Provides static RSA helpers that take keys as Base64 text: reading a PEM key body from a raw
 * resource, public-key encryption and private-key decryption with PKCS#1 v1.5 padding, and
 * SHA1withRSA signing and verification. Public keys are decoded as X.509 specs and private keys as
 * PKCS#8 specs. The cipher pair pass checked exceptions to the caller, while the signature pair
 * catch every exception and return false or null.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA工具
 */
public final class RsaUtils {
    
    /** 非对称加密算法 */
    public static final String KEY_ALGORITHM = "RSA";
    /** 加密模式 */
    public static final String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /** 加密秘钥大小 */
    public static final int KEY_SIZE = 2048;
    
    public static final String readPemFromRaw(Context context, int rawResId){
        String rawPem = null;
        // A null context or a non-positive resource id gives null without touching resources.
        if(context == null || rawResId <= 0){
            return rawPem;
        }
        Pattern keyBeginPattern = null;
        Pattern keyEndPattern = null;
        BufferedReader reader = null;
        String line = null;
        StringBuilder stringBuilder = new StringBuilder("");
        try{
            // Matches lines such as "-----BEGIN PUBLIC KEY-----" and "-----END RSA PRIVATE
            // KEY-----". The begin line is skipped, reading stops at the end line, and every other
            // line is trimmed and appended, giving the Base64 body with no line breaks. Lines
            // before the begin marker are kept as well, and a file with no end marker yields
            // everything to the end of the file.
            keyBeginPattern = Pattern.compile("-+\\s*BEGIN[\\s,\\w]+KEY\\s*-+");
            keyEndPattern = Pattern.compile("-+\\s*END[\\s,\\w]+KEY\\s*-+");
            InputStream in = context.getResources().openRawResource(rawResId);
            reader = new BufferedReader(new InputStreamReader(in));
            while((line = reader.readLine()) != null){
                if(keyBeginPattern.matcher(line).matches()){
                    continue;
                }
                //读到结束标记即停止
                if(keyEndPattern.matcher(line).matches()){
                    break;
                }
                stringBuilder.append(line.trim());
            }
            rawPem = stringBuilder.toString();
        }catch (Exception e){
            e.printStackTrace();
            rawPem = null;
        }finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rawPem;
    }

	/**
	 * 公钥加密
	 * @param data 待加密的数据
	 * @param publicKey 公钥, BASE64编码
	 * @return RSA加密数据，Base64编码的字符串
	 */
	public static String encryptPublicKey(String data, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, 
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// 对公钥解码
		byte[] publicKeyBytes = Base64.decode(publicKey,Base64.DEFAULT);
		// 取得公钥
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PublicKey key = keyFactory.generatePublic(x509KeySpec);
		// 对数据加密
		Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 v1.5 padding limits the plaintext to the key length minus 11 bytes, so a 2048-bit
		// key takes at most 256 - 11 = 245 bytes of data.getBytes() output, and longer input
		// throws IllegalBlockSizeException. NO_WRAP keeps the result on one line.
		String returnString = new String(Base64.encode(cipher.doFinal(data.getBytes()),Base64.NO_WRAP));
		return returnString;
	}

	/**
	 * 私钥解密
	 * @param data RSA加密数据，Base64编码的字符串
	 * @param privateKey 密钥, BASE64编码
	 * @return 解密得到的原文
	 * @throws Exception 解密失败
	 */
	public static String decryptPrivateKey(String data, String privateKey)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// 对私钥解码
		byte[] privateKeyBytes = Base64.decode(privateKey,Base64.DEFAULT);

		// 取得私钥
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PrivateKey key = keyFactory.generatePrivate(pkcs8KeySpec);

		// 对数据解密
		Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Reverses encryptPublicKey: it decodes the Base64 ciphertext, decrypts it with the PKCS#8
		// private key and builds the String from the plaintext bytes with the platform default
		// charset.
		return new String(cipher.doFinal(Base64.decode(data.getBytes(),Base64.NO_WRAP)));
	}

    /**
     * 使用公钥验证签名
     * @param verifyData 需要验签的待签名原始数据
     * @param publicKey 编码后的publicKey秘钥
     * @param signature 编码后的签名数据
     */
    public static boolean verifySignature(String verifyData, String publicKey, String signature){
        // Null arguments give false without throwing.
        if(verifyData == null || publicKey == null || signature == null){
            return false;
        }
        boolean verify = false;
        try {
            //base64编码的公钥
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PublicKey key = keyFactory.generatePublic(keySpec);
            // The algorithm and the UTF-8 encoding match signWithPrivateKey, so a signature it
            // produces verifies here against the matching public key.
            Signature sig = Signature.getInstance("SHA1WithRSA");
            sig.initVerify(key);
            sig.update(verifyData.getBytes("utf-8"));
            //解码
            byte[] signData = Base64.decode(signature, Base64.DEFAULT);
            verify = sig.verify(signData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verify;
    }
    
    /**
     * 使用私钥对数据签名
     * @param data 需要签名的原始数据
     * @param privateKey 编码后的privateKey秘钥
     * @return 返回base64编码的签名数据
     */
    public static final String signWithPrivateKey(String data, String privateKey){
        if(data == null || privateKey == null){
            return null;
        }
        String signature = null;
        try{
            // base64编码的私钥  
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey key = keyFactory.generatePrivate(keySpec);
            Signature sig = Signature.getInstance("SHA1WithRSA");
            sig.initSign(key);
            sig.update(data.getBytes("utf-8"));
            byte[] signData = sig.sign();
            //编码
            signature = new String(Base64.encode(signData, Base64.DEFAULT));
        }catch(Exception e){
            e.printStackTrace();
        }
        return signature;
    }
    
}
