/*
 * Tree node holding a key, a name, a parent label and child labels; equality looks only at name,
 * and TextUtils.equals counts two null names as equal.
 */
package com.weltatra.android.sdk.data.tree;

import android.text.TextUtils;

import java.util.List;

public class Node {
	public String key;
	public String name;
	public Label parent;
	public List<Label> children;
	@Override
	public boolean equals(Object dest){
		try{
			Node destNode  =(Node) dest;
			return TextUtils.equals(destNode.name,name);
		}catch(ClassCastException e){
			e.printStackTrace();
		}
		return super.equals(dest);
	}
}
