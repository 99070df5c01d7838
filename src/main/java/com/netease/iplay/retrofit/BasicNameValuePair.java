/*
 * An immutable name/value pair behind the NameValuePair interface. Equality and hashing are based
 * on both fields, and it prints as name=value.
 */
package com.netease.iplay.retrofit;

import android.text.TextUtils;

import com.netease.iplay.util.ObjectUtil;

import java.io.Serializable;

public class BasicNameValuePair implements NameValuePair, Serializable, Cloneable {

	private static final long serialVersionUID = -6437800749411518984L;

    private final String name;
    private final String value;

	/**
	 * 创建一个新的 name/value 键-值对
	 * </p>
	 * 
	 * @param name name
	 * @param value value
	 */
	public BasicNameValuePair(final String name, final String value) {
		super();
        // An empty or null name is replaced by "Name", so name is never null and the methods below
        // can dereference it. value may be null.
        this.name = TextUtils.isEmpty(name) ? "Name" : name;
        this.value = value;

	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}

	public String toString() {
        // A null value prints only the name, e.g. "page". Otherwise the result is "page=2", with
        // the buffer sized exactly to the name, '=' and the value.
        if (value == null) {
            return name;
        } else {
            int len = name.length() + 1 + value.length();
            StringBuilder buffer = new StringBuilder(len);
            buffer.append(this.name);
            buffer.append("=");
            buffer.append(this.value);
            return buffer.toString();
        }
    }

	public boolean equals(final Object object) {
		if (this == object)
			return true;
		if (!(object instanceof NameValuePair))
			return false;
		BasicNameValuePair that = (BasicNameValuePair) object;
        return this.name.equals(that.name) && ObjectUtil.equal(this.value, that.value);
    }

	public int hashCode() {
		// Folds the name, then the value, into a seed of 17 through ObjectUtil.hash.
		int hash = ObjectUtil.hash(17, this.name);
        hash = ObjectUtil.hash(hash, this.value);
		return hash;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
