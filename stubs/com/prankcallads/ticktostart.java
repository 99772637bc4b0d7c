// Stand-in for the maker's ad and cross-promotion module: one app of the promotion feed.
package com.prankcallads;

public class ticktostart {
	public String id, name, Applink, iconlink;
}
