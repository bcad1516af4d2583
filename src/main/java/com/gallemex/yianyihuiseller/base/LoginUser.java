/*
 * Keeps the signed-in user's details in static fields, so every screen in the process reads and
 * writes one shared copy without passing it around. Each field starts with a fixed default, such
 * as userId "1" and userType 2, which its getter returns until the matching setter runs. The
 * values live only as long as the process and are not saved anywhere here. The class also turns a
 * string into an uppercase hex MD5 digest.
 */
package com.gallemex.yianyihuiseller.base;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoginUser {

	private static String cid = "";
	private static String name = "张三";
	private static String phone = "13800000000";
	private static String address = "某省某市某区某街道1号";

	
	
	
	public static String getCid() {
		return cid;
	}

	public static void setCid(String cid) {
		LoginUser.cid = cid;
	}

	public static String getName() {
		return name;
	}

	public static void setName(String name) {
		LoginUser.name = name;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setPhone(String phone) {
		LoginUser.phone = phone;
	}

	public static String getAddress() {
		return address;
	}

	public static void setAddress(String address) {
		LoginUser.address = address;
	}

	private static String userId = "1";
	private static int userType = 2;
	private static int shopsType = 1;
	
	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String userId) {
		LoginUser.userId = userId;
	}
	
	private static int cartNum = 0;
	
	public static int getCartNum() {
		return cartNum;
	}

	public static void setCartNum(int cartNum) {
		LoginUser.cartNum = cartNum;
	}

	public static int getUserType() {
		return userType;
	}

	public static void setUserType(int userType) {
		LoginUser.userType = userType;
	}

	public static int getShopsType() {
		return shopsType;
	}

	public static void setShopsType(int shopsType) {
		LoginUser.shopsType = shopsType;
	}

	/*字符串转化md5加密字符串*/
	public static String stringMD5(String pw){
		// Stays null and is returned as null if the platform has no MD5 provider; a null pw throws
		// NullPointerException. getBytes uses the platform default charset, so non-ASCII input
		// hashes according to that charset. For example, "abc" gives
		// "900150983CD24FB0D6963F7D28E17F72".
		String retStr = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] inputByteArray = pw.getBytes();
			messageDigest.update(inputByteArray);
			byte[] resultByteArray = messageDigest.digest();
			retStr = byteArrayToHex(resultByteArray);
		} catch (NoSuchAlgorithmException e) {

		}
		return retStr;
	}
	
	/**
	 * Two hex characters per byte, high nibble first, in uppercase; an empty array gives an empty
	 * string, and a null array throws NullPointerException.
	 */
	public static String byteArrayToHex(byte[] byteArray) { 
        // 首先初始化一个字符数组，用来存放每个16进制字符 
  
        char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F' }; 
  
        // new一个字符数组，这个就是用来组成结果字符串的（解释一下：一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方）） 
  
        char[] resultCharArray =new char[byteArray.length * 2]; 
  
        // 遍历字节数组，通过位运算（位运算效率高），转换成字符放到字符数组中去 
  
        int index = 0; 
  
        for (byte b : byteArray) { 
  
           // The byte is sign-extended to int before the shift, and >>> binds tighter than &, so
           // the mask keeps only the high nibble. For example, (byte)0xAB is -85, which is
           // 0xFFFFFFAB; shifting gives 0x0FFFFFFA, and masking gives 0xA, so 'A'. The next line
           // gives 'B'.
           resultCharArray[index++] = hexDigits[b>>> 4 & 0xf]; 
  
           resultCharArray[index++] = hexDigits[b& 0xf]; 
        } 
  
        // 字符数组组合成字符串返回 
  
        return new String(resultCharArray); 
  
    } 
}
