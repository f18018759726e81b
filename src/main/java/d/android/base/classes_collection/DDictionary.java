/*
 * Keeps named values in a Hashtable built on the first setVar call; setVar returns this dictionary
 * so calls can chain.
 */
package d.android.base.classes_collection;

import java.util.Hashtable;

public class DDictionary {
	protected Hashtable<String,Object> localDic = null;
	
	public DDictionary setVar(String key,Object o){
		if (localDic == null) localDic = new Hashtable<String,Object>();
		localDic.put(key,o);
		return this;
	}
	
	/**
	 * The table exists only after a setVar call, so getVar needs one first.
	 */
	public Object getVar(String key){
		return localDic.get(key);
	}

}
