/*
 * Result for a login reply: appuid, uname, pass, email, icon and sinastr; toString also prints
 * err_code and err_msg, which are inherited from Result.
 */
package com.jalvonex.oularapp.javabean;

public class Login extends Result
{
	public String appuid;
	public String uname;
	public String pass;
	public String email;
	public String icon;
	public String sinastr;
	@Override
	public String toString()
	{
		return "Login[" + "err_code=" + err_code + ",err_msg=" + err_msg
				+ ",appuid=" + appuid + ",uname=" + uname + ",email=" + email
				+ ",pass=" + pass + ",icon=" + icon + ",sinastr=" + sinastr
				+ "]";
	}
}
