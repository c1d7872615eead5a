/*
 * Maps a server result code string to a fixed Chinese message shown to the user.
 */
package com.dalnetix.egeanoutpatient.tool;

/**
 * 错误代码信息
 * 
 *
 */
public class Error {
	public static String msgError(String code) {
		String s = "";
		// A code with no case leaves the empty string, and a null code throws NullPointerException
		// because a String switch calls hashCode; "3043", for example, yields the
		// verification-code message.
		switch (code) {
           case "0":
            s = "操作成功！";
             break;
           case "3004":
	        s = "该手机号已注册！";
	    	break;
	    case "3010":
	        s = "操作失败！";
	    	break;
	    case "9000":
	        s = "服务器繁忙，请稍后操作！";
	    	break;
        case "9801":
            s = "该账户正在审核中，请耐心等待！";
            break;
        case "9802":
            s = "该账户未通过审核，请联系客服！";
            break;
           case "3809":
            s = "您的账户或密码错误，请重新输入！";
             break;
           case "3043":
            s = "验证码错误，请重新获取！";
        	break;
		}
		return s;
	}
	
	
}
