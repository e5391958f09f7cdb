package com.alrovel.druler.util;

public class TextValidator {
	
	/*
	 * 检查非法字符
	 * @param text 待检查字符串
	 * @return true合法字符否则false 
	 */
	public static boolean isValidText(String text){
		
	    // Rejects null, "", a single space, the literal "null" and a single "\n"; other blank text
	    // such as two spaces passes.
	    return text != null && !"".equals(text) && !" ".equals(text) && !"null".equals(text) && !"\n".equals(text);
	    
	}

}
