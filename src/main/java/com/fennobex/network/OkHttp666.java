/*
 * Static HTTP helpers: getParams builds the signed form map (method, ver, URL-encoded bizParam
 * JSON, sign), and the post, postFile and get methods send requests through OkHttpUtils,
 * delivering the result to a RequestCallBack. The signature runs getParams to getReSign to
 * encryptToSHA to byte2hex, and the static ver feeds both the sent ver field and the signed text.
 * encryptAES and decryptAES share ENCRYPT_KEY and IV_STRING for AES/CBC with PKCS5 padding.
 */
package com.fennobex.network;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OkHttp666 {

    /**
     * AES needs a 16-byte IV, so getBytes() of this string must give 16 bytes or cipher init fails
     * and both AES methods return "".
     */
    private static final String IV_STRING = "16-Bytes--String";
    /**
     * Public and mutable: changing it alters the ver parameter and the signed text of every later
     * getParams call.
     */
    public static String ver = "1.0";
    /**
     * Its getBytes() length must be 16, 24 or 32 for AES; any other length makes both AES methods
     * return "".
     */
    public static String ENCRYPT_KEY = "ENCRYPT_KEY_HERE";

    public static void post(Context context,Map<String, String> params, String url, RequestCallBack requestCallBack) {

        PostFormBuilder postFormBuilder = OkHttpUtils.post()
                .addHeader("WKHE-KEY", "YOUR_WKHE_KEY")
                .addHeader("Referer","http://health.example");

        postFormBuilder
                .params(params)
                .url(url)
                .build()
                .execute(requestCallBack);
    }

    /**
     * Same as the other post, plus the token sent as the Authorization header.
     */
    public static void post(Context context,Map<String, String> params, String url, String token, RequestCallBack requestCallBack) {
        PostFormBuilder postFormBuilder = OkHttpUtils.post()
                .addHeader("WKHE-KEY", "YOUR_WKHE_KEY")
                .addHeader("Authorization", token)
                .addHeader("Referer","http://health.example");

        postFormBuilder
                .params(params)
                .url(url)
                .build()
                .execute(requestCallBack);
    }


    public static void postFile(Context context,Map<String, String> params, String url, String token, List<File> fileList, RequestCallBack requestCallBack) {

        PostFormBuilder postFormBuilder = OkHttpUtils.post();

        // Each file gets its own form field named "mFile" plus a 32-character random hex id, so
        // field names differ between files; an empty list sends only params. This request carries
        // Authorization but not the WKHE-KEY or Referer headers.
        for (File file : fileList) {
            postFormBuilder.addFile("mFile"+ RandomIdUtils.getUUID(), file.getName(), file);
        }

        postFormBuilder
                .addHeader("Authorization", token)
                .params(params)
                .url(url)
                .build()
                .execute(requestCallBack);
    }
    public static void get(Context context,String url, RequestCallBack requestCallBack) {


        // Carries only the WKHE-KEY header; any query parameters must already be in url.
        OkHttpUtils.get()
                .addHeader("WKHE-KEY", "YOUR_WKHE_KEY")
                .url(url)
                .build()
                .execute(requestCallBack);
    }
    public static Map<String,String> getParams(Context context,String method, Map<String, Object> bizParamMap) {

        // LinkedHashMap keeps the entries in insertion order: method, ver, bizParam, sign.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("method",method);
        params.put("ver",ver);


       // bizParam 值需要根据入参转化成 JSON 字符串
        String bizParam = "{}";

        if (bizParamMap!=null) {
            // Pretty printing adds newlines and indentation, and disabled HTML escaping leaves
            // characters such as < and = as they are; both shape the exact text that is signed, so
            // altering these options changes every signature.
            Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
            String bizParamJSON = gson.toJson(bizParamMap);
            bizParam = bizParamJSON;
        }

        Log.i("tag","bizParam"+bizParam);

        // sign 是 ver、method 和 bizParam 拼接后的 SHA-1 签名
        String sign ="";

        try{
            // bizParamJson urlEncoding
            params.put("bizParam", URLEncoder.encode(bizParam,"utf-8"));
            sign = getReSign(context,method,URLEncoder.encode(bizParam,"utf-8"));
            Log.i("tag","getParams: "+ sign);
        }catch (Exception e){
            e.printStackTrace();
        }

        params.put("sign",sign);

        return params;
    }

    /**
     * Example: ver "1.0", method "m" and bizParam "%7B%7D" give the text
     * "ver=1.0;method=m;bizParam=%7B%7D", whose SHA-1 is returned as 40 lowercase hex characters.
     */
    public static String getReSign(Context context,String method, String bizParam) {

        StringBuffer str = new StringBuffer();
        str.append("ver=").append(ver).append(";");
        str.append("method=").append(method).append(";");
        str.append("bizParam=").append(bizParam);


        // SHA1
        String sign = encryptToSHA(str.toString()) ;

        return sign;
    }
    // 16进制
    public static String getMD5(String str) {
        // Hashes str's bytes in the platform default charset and returns 32 lowercase hex
        // characters, or null if hashing fails.
        String s = null;
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            byte[] str1 = str.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str1);
            byte tmp[] = md.digest();          // MD5 的计算结果是一个 128 位的长整数，
            // 用字节表示就是 16 个字节


            char[] str2 = new char[16 * 2];   // 每个字节用 16 进制表示的话，使用两个字符，
            // 所以表示成 16 进制需要 32 个字符
            int k = 0;                                // 表示转换结果中对应的字符位置
            for (int i = 0; i < 16; i++) {            // 从第一个字节开始，对 MD5 的每一个字节
                // 转换成 16 进制字符的转换
                byte byte0 = tmp[i];                 // 取第 i 个字节
                // The byte is widened to a sign-extended int before the shift, so & 0xf keeps only
                // the high nibble: -89 (0xA7) gives 'a', then the low nibble gives '7'.
                str2[k++] = hexDigits[byte0 >>> 4 & 0xf];   // 取字节中高 4 位的数字转换, >>>
                // 为逻辑右移，将符号位一起右移
                str2[k++] = hexDigits[byte0 & 0xf];            // 取字节中低 4 位的数字转换
            }
            s = new String(str2);                 // 换后的结果转换为字符串


        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
    // SHA-1 摘要，返回 16 进制字符串
    public static String encryptToSHA(String info) {
        byte[] digesta = null;
        try {
            // Input bytes use the platform default charset, so the signature of non-ASCII text
            // depends on it; the 20-byte digest becomes 40 hex characters.
            MessageDigest alga = MessageDigest.getInstance("SHA-1");
            alga.update(info.getBytes());
            digesta = alga.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return byte2hex(digesta);
    }

    // 将字节数组换成成16进制的字符串
    public static String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // & 0xFF turns a signed byte into 0 to 255 before formatting: -1 gives "ff", and 10
            // gives "a", padded below to "0a" so every byte takes exactly two characters.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sign.append("0" + hex);
            } else {
                sign.append(hex);
            }
        }
        return sign.toString();
    }

    public static String encryptPassWord(String pwd) {
        // encryptAES already returns Base64 text; this encodes that text again with DEFAULT flags,
        // which add a trailing newline. A 3-byte password gives 24 characters from encryptAES,
        // then 32 characters plus the newline here; a failed encryptAES yields "".
        return Base64.encodeToString(encryptAES(pwd).getBytes(),Base64.DEFAULT);
    }
    /**
     * Example: a 3-byte pwd pads to one 16-byte block and becomes 24 Base64 characters; a 16-byte
     * pwd gains a whole padding block, giving 32 bytes and 44 characters.
     */
    public static String encryptAES(String pwd) {
        byte[] encryptResult;
        try {
            byte[] content = pwd.getBytes("UTF-8");
            SecretKeySpec key = new SecretKeySpec(ENCRYPT_KEY.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(IV_STRING.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv); // 初始化
            encryptResult = cipher.doFinal(content);
            return  new String(Base64.encode(encryptResult,Base64.NO_WRAP), "utf-8");

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // Every cipher or encoding failure ends here; since even an empty pwd pads to one block,
        // an empty result always means failure.
        return "";
    }

    /**
     * Reverses encryptAES only; output of encryptPassWord must first have its outer Base64 layer
     * removed.
     */
    public static String decryptAES(String str) {
        // Decoding runs outside the try, so malformed Base64 throws to the caller instead of
        // producing "".
        byte[] dencryptResult = Base64.decode(str,Base64.NO_WRAP);
        try {
            SecretKeySpec key = new SecretKeySpec(ENCRYPT_KEY.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(IV_STRING.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key,iv); // 初始化
            byte[] result = cipher.doFinal(dencryptResult);
            return  new String(result,"UTF-8");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}
