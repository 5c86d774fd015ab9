package com.greedygame.android.exceptions;

public class AgentInitNotCalledException extends Exception {
	String message;

	private static final long serialVersionUID = 1416417011548091837L;

	public AgentInitNotCalledException(){
	}
	
	public AgentInitNotCalledException(String message,Throwable cause) {  
        super(message,cause);  
   } 

}
