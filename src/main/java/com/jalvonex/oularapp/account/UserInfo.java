/*
 * Holds one account's profile and its weibo, qq and rr binding fields, all as public strings with
 * no validation. Besides plain accessors, it offers encryptPwd, which turns password into a
 * lowercase hex MD5 string. The getPin methods each render one field as a URL-encoded &key=value
 * fragment for appending to a request query.
 */
package com.jalvonex.oularapp.account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 账号信息, one row of the local user table or one <user> of a server answer.
 */
public class UserInfo {
	public String uid;
	public String name;
	public String password;
	public String sign;
	public String email;
	public String isDefault;
	public String updateTime;
	public String lastLogin;
	public String icon;
	public String m_icon;
	public String b_icon;
	public String sexType;
	public String ageType;
	public String emotionType;

	public String weiboStr;
	public String weiboUid;
	public String weiboName;
	public String weiboIcon;
	public String weiboExpires;

	public String qqStr;
	public String qqUid;
	public String qqName;
	public String qqIcon;
	public String qqExpires;

	public String rrStr;
	public String rrUid;
	public String rrName;
	public String rrIcon;
	public String rrExpires;

	public UserInfo() {
	}

	/**
	 * 密码以MD5十六进制形式保存
	 */
	public String encryptPwd() {
		// A null password throws NullPointerException at getBytes, which neither catch covers. The
		// digest is 16 bytes and each byte becomes two characters, so a result is always 32
		// characters long.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(password.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// & 0xff treats the byte as unsigned, so 0xAB gives ab rather than ffffffab. A
				// single digit such as 0x05 becomes 5 and is padded to 05.
				String hex = Integer.toHexString(digest[i] & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 or UTF-8 is unavailable; standard Java platforms are required to
		// provide both.
		return null;
	}

	/**
	 * Uses form encoding, so key email with value a b@c gives &email=a+b%40c. A null value throws
	 * NullPointerException from URLEncoder.encode, which the catch does not cover.
	 */
	private String pin(String key, String value) {
		try {
			return "&" + key + "=" + URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "&" + key + "=" + value;
	}

	public String getPinUid() {
		return pin("uid", uid);
	}

	/**
	 * Same uid as getPinUid, under the key userid instead of uid.
	 */
	public String getPinUserid() {
		return pin("userid", uid);
	}

	public String getPinName() {
		return pin("uname", name);
	}

	public String getPinSign() {
		return pin("sign", sign);
	}

	public String getPinEmail() {
		return pin("email", email);
	}

	public String getPinEmotionType() {
		return pin("emotiontype", emotionType);
	}

	public String getPinSexType() {
		return pin("sextype", sexType);
	}

	public String getPinAgeType() {
		return pin("agetype", ageType);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public void setLastLogin(String lastLogin) {
		this.lastLogin = lastLogin;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setM_icon(String m_icon) {
		this.m_icon = m_icon;
	}

	public void setB_icon(String b_icon) {
		this.b_icon = b_icon;
	}

	public String getEmotionType() {
		return emotionType;
	}

	public void setEmotionType(String emotionType) {
		this.emotionType = emotionType;
	}

	public String getSexType() {
		return sexType;
	}

	public void setSexType(String sexType) {
		this.sexType = sexType;
	}

	public String getAgeType() {
		return ageType;
	}

	public void setAgeType(String ageType) {
		this.ageType = ageType;
	}

	public String getWeiboStr() {
		return weiboStr;
	}

	public void setWeiboStr(String weiboStr) {
		this.weiboStr = weiboStr;
	}

	public void setWeiboUid(String weiboUid) {
		this.weiboUid = weiboUid;
	}

	public void setWeiboName(String weiboName) {
		this.weiboName = weiboName;
	}

	public void setWeiboIcon(String weiboIcon) {
		this.weiboIcon = weiboIcon;
	}

	public void setQqStr(String qqStr) {
		this.qqStr = qqStr;
	}

	public void setQqUid(String qqUid) {
		this.qqUid = qqUid;
	}

	public void setQqName(String qqName) {
		this.qqName = qqName;
	}

	public void setQqIcon(String qqIcon) {
		this.qqIcon = qqIcon;
	}

	public void setRrStr(String rrStr) {
		this.rrStr = rrStr;
	}

	public void setRrUid(String rrUid) {
		this.rrUid = rrUid;
	}

	public void setRrName(String rrName) {
		this.rrName = rrName;
	}

	public void setRrIcon(String rrIcon) {
		this.rrIcon = rrIcon;
	}
}
