/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, using a key and an IV
 * taken from the UTF-8 bytes of the constructor strings. One Cipher is held and re-initialised on
 * every call, so calls on one instance must not run concurrently. Ciphertext goes out and comes in
 * as the text that Base64Encoder produces.
 */
package com.privofen.ncg2;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**    
 * 암호화 클래스
 */
public class StringEncrypter 
{ 
    // 암호키  
    private SecretKeySpec  key; 
    private IvParameterSpec  initalVector;
    private Cipher rijndael;
     
    /**
     * 생성자 
     * @param encryptionKey 암호화 키
     * @param initalVectorStr 초기화 벡터
     */
    public StringEncrypter(String encryptionKey , String initalVectorStr)  throws Exception
    {  
    	if(encryptionKey == null || encryptionKey.equals(""))
    		throw new Exception("The key can not be null or an empty string.");
	        
    	if(initalVectorStr == null || initalVectorStr.equals(""))
    		throw new Exception("The initial vector can not be null or an empty string.");
	        
    	rijndael = Cipher.getInstance("AES/CBC/PKCS7Padding"); // aka Rijndael  
        // SecretKeySpec accepts any non-empty length, but AES needs 16, 24 or 32 bytes, so a key
        // of the wrong length fails only later, in init(), with InvalidKeyException.
        key = new SecretKeySpec(encryptionKey.getBytes("UTF8"), "AES");  
        // CBC needs a 16-byte IV, for example a 16-character ASCII string; any other length makes
        // init() throw InvalidAlgorithmParameterException.
        initalVector = new IvParameterSpec(initalVectorStr.getBytes("UTF8"));
    }
        
    /**  
     * 평문을 암호화하기 위한 메소드.<br>  
     * @param plainText 평문 (null 이면 빈 문자열로 처리)
     * @return Base64 로 인코딩된 암호문
     */  
    public String encrypt(String plainText)
    		throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
    {  
    	// Null encrypts like the empty string, which gives one full 16-byte padding block.
    	if(plainText == null) plainText = "";
        
    	// Re-initialised on each call so that an earlier decrypt leaves no mode or state behind.
    	rijndael.init(Cipher.ENCRYPT_MODE, key, initalVector);
        byte[] plaintext = plainText.getBytes("UTF8");  
        // PKCS7 always pads, so 5 bytes of text give 16 bytes of ciphertext and 16 bytes give 32.
        return Base64Encoder.encode(rijndael.doFinal(plaintext));  
    }  
       
    
    /**  
     * 암호화된 문자열을  풀기 위한 메소드.<br>  
     * @param cipherText Base64 로 인코딩된 암호문
     * @return 복호화된 문자열
     */  
    public String decrypt(String cipherText) throws Exception 
    {  
    	// Unlike encrypt, empty input is rejected here rather than treated as empty text.
    	if(cipherText == null || cipherText.equals(""))
    		throw new Exception("The cipher string can not be null or an empty string.");
    	
    	rijndael.init(Cipher.DECRYPT_MODE, key, initalVector);  

        byte[] base64byte = Base64Encoder.decode(cipherText);
        // Decoded bytes whose length is not a multiple of 16 give IllegalBlockSizeException; a key
        // or IV that differs from the one used to encrypt usually surfaces as BadPaddingException.
        byte[] rijndaelByte = rijndael.doFinal(base64byte);
        
        return new String(rijndaelByte, "UTF8");
    }
 }
