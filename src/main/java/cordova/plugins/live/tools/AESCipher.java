/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding. The constructor builds one
 * encrypting Cipher and one decrypting Cipher from the same key and IV bytes, and the instance
 * methods call doFinal on them. The static encrypt and decrypt helpers build a fresh instance from
 * the built-in key and IV on every call. They pass text through UTF-8 and Base64 and wrap any
 * failure in a RuntimeException.
 */
package cordova.plugins.live.tools;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {
   public static final String CIPHER_MODE = "AES/CBC/PKCS5Padding";  
   private static final String AES = "AES";  
   public static final String UTF8="UTF-8";  
     
   private static final String IV_STRING = "YOUR_AES_IV_16BY";  
      
   private static final String KEY_STRING = "YOUR_AES_KEY_16B";  
  
   public Cipher encryptCipher = null;  
     
   public Cipher decryptCipher = null;
  
   // The IV comes from ivStr; the default constructor passes IV_STRING.
   public AESCipher( String  keyStr,String ivStr )throws Exception {  
       
        // Key and IV bytes come from the platform default charset. AES accepts only 16-, 24- or
        // 32-byte keys and CBC needs a 16-byte IV, so any other length makes init throw and the
        // constructor fail.
        byte[] enCodeFormat = keyStr.getBytes();      
        SecretKeySpec key = new SecretKeySpec(enCodeFormat, AES);      
       
        byte[] initParam = ivStr.getBytes();      
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initParam);      
       
        encryptCipher = Cipher.getInstance(CIPHER_MODE);      
       
        encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);      
       
       decryptCipher = Cipher.getInstance(CIPHER_MODE);      
       
        decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);      
   }  
    
   public AESCipher()throws Exception {  
       this(KEY_STRING, IV_STRING);
   }  
     
   /**
    * After doFinal the Cipher returns to its initialised state, so one instance can be reused. A
    * Cipher holds state, so calls on one instance must not overlap across threads.
    */
   public byte[] encrypt( byte[] src )throws Exception{  
       return encryptCipher.doFinal(src);  
   }  
     
   public byte[] decrypt( byte[] cipherBytes )throws Exception{  
         
        return decryptCipher.doFinal(cipherBytes);  
   }
    
   /**
    * A null content throws NullPointerException inside the try, so it surfaces as the wrapping
    * RuntimeException.
    */
   public static String encrypt(String content) {  
       try {  
           AESCipher security = new  AESCipher();
           byte[]  byteContent = content.getBytes(UTF8);  
           byteContent=security.encrypt(byteContent); 
          return Base64.encode(byteContent);

       } catch (Exception e) {  
           throw new RuntimeException("some error when encrypt .",e);  
       }  
   }  
     
   /**
    * Reverses encrypt(String) by Base64-decoding, decrypting, then reading the bytes as UTF-8. A
    * wrong key, bad padding or malformed input ends as a RuntimeException.
    */
   public static String decrypt ( String content ) {  
       try {  
           
             AESCipher security = new AESCipher();
             byte[]  byteContent=Base64.decode(content);
             byte[]  result = security.decrypt(byteContent);
           
           return new String (result,UTF8);  
        } catch (Exception e) {  
           throw new RuntimeException("some error when decrypt .",e);  
        }  
   }  

}
