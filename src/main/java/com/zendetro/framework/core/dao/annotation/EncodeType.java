/*
 * Algorithms DataEncode can name; decodeEntity reverses only AES, DES and RSA.
 */
package com.zendetro.framework.core.dao.annotation;

/**
 * 加密的方式
 */
public enum EncodeType {
	RSA,
	AES,
	DES,
	MD5,
	SHA1
}
