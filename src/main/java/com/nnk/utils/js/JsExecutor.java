/*
 * Runs one named JavaScript function, taking the script either from a file or from a string,
 * through the javax.script engine registered as "javascript". Each call builds a fresh engine with
 * the global variable factor set to 1. It evaluates the script and then invokes the function with
 * the given arguments. Any failure is printed, and the method returns null.
 */
package com.nnk.utils.js;

import java.io.FileReader;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class JsExecutor {

	
	public static Object executeJsfile(String filePath, String functionName, Object...functionArgs){
		Object result = null;
		try{
			// getEngineByName returns null when no engine has that name; the NullPointerException
			// that follows is caught below, so the method returns null.
			ScriptEngine engine = new ScriptEngineManager().getEngineByName("javascript");			
			Bindings bindings = engine.createBindings();
			// factor becomes a global the script can read, since the bindings are installed as
			// engine scope.
			bindings.put("factor", 1);
			engine.setBindings(bindings, ScriptContext.ENGINE_SCOPE);
			
		    // try-with-resources closes the reader once evaluation finishes, before the function
		    // is invoked.
		    try (FileReader reader = new FileReader(filePath)) {
		    	engine.eval(reader);
		    }
		    
		    if (engine instanceof Invocable) {
		    	Invocable invocable = (Invocable) engine;

		    	// The varargs arrive as an array and are passed on as the function's arguments;
		    	// the return value is whatever the engine converts the script's result to.
		    	result = invocable.invokeFunction(functionName, functionArgs);
			} else{
				throw new IllegalAccessException("不可调用的js函数");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Same steps as executeJsfile, but the script source is given directly as a string.
	 */
	public static Object executeJsString(String js, String functionName, Object...functionArgs){
		Object result = null;
		try{
			ScriptEngine engine = new ScriptEngineManager().getEngineByName("javascript");			
			Bindings bindings = engine.createBindings();
			bindings.put("factor", 1);
			engine.setBindings(bindings, ScriptContext.ENGINE_SCOPE);
			
		    engine.eval(js);
		    
		    if (engine instanceof Invocable) {
		    	Invocable invocable = (Invocable) engine;

		    	result = invocable.invokeFunction(functionName, functionArgs);
			} else{
				throw new IllegalAccessException("不可调用的js函数");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
}
