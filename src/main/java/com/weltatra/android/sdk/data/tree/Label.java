/*
 * Tree label that keeps only the key given to its constructor, as text; two labels are equal when
 * their texts match ignoring case.
 */
package com.weltatra.android.sdk.data.tree;

public class Label {
	public Label(String key, String name, long value){
		this.text = key;
	}
	public String text;
	@Override
	public boolean equals(Object dest){
		try{
			Label destNode  =(Label) dest;
			return text.equalsIgnoreCase(destNode.text);
		}catch(ClassCastException e){
			e.printStackTrace();
		}
		return super.equals(dest);
	}
}
