/*
 * Declares an empty public class in this package, with no members.
 */
package com.taltaria.babyrecord.fragment;

public class asdfasf {
	
}
