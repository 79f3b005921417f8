/*
 * Plain bean, not a Result subclass, holding err_code, err_msg, name, str and type behind getters
 * and setters; toString renders them as label|value pairs.
 */
package com.jalvonex.oularapp.javabean;

import java.io.UnsupportedEncodingException;

public class SNS {

	private String err_code;
	private String err_msg;
	private String name;
	private String str;
	private String type;
	
	public String getErr_code() {
		return err_code;
	}
	public String getErr_msg() {
		return err_msg;
	}
	public String getName() {
		return name;
	}
	public String getStr() {
		return str;
	}
	public String getType() {
		return type;
	}
	public void setErr_code(String err_code) {
		this.err_code = err_code;
	}
	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStr(String str) {
		this.str = str;
	}
	public void setType(String type) {
		this.type = type;
	}
	@Override
	public String toString()
	{
		// Stays null only if a charset is unsupported, which does not happen for ISO8859-1 and
		// utf-8 on a standard JVM. Re-decoding turns "Ã©" into "é", and a null err_msg prints as
		// null.
		String ok = null;
		try
		{
			// err_msg 以 ISO8859-1 读入，按 utf-8 重新解码
			ok= "err_code|" + err_code + ";err_msg|"
					+(err_msg == null ? null : new String(err_msg.getBytes("ISO8859-1"),"utf-8")) + ";name|"
					+ name + ";str|" + str + "type|" + type;
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return ok;
	}
	
	
	
}
