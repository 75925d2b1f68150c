/*
 * Checks that the MyBatis DAO's encodeEntity and decodeEntity transform fields marked @DataEncode
 * in place and back again. The annotation's privateKey and publicKey name configuration entries,
 * not key material: the AES and DES keys come from dataencode.properties, while an RSA pair is
 * generated at startup and stored Base64-encoded under rsa.private and rsa.public. One static DAO
 * serves both tests, so its SysConfig is set once in @BeforeClass.
 */
package com.zendetro.framework.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;

import com.zendetro.framework.core.dao.annotation.DataEncode;
import com.zendetro.framework.core.dao.annotation.EncodeType;
import com.zendetro.framework.core.dao.mybatis.GenericMyBatisDaoImpl;
import com.zendetro.framework.core.model.BaseEntity;
import com.zendetro.framework.utils.SysConfig;

public class DataEncodeTest {

	public static class Secret extends BaseEntity<String> {
		@DataEncode(encodeType = EncodeType.AES, privateKey = "aes.key") private String aes;
		@DataEncode(encodeType = EncodeType.DES, privateKey = "des.key") private String des;
		@DataEncode(encodeType = EncodeType.RSA, privateKey = "rsa.private", publicKey = "rsa.public") private String rsa;
		@DataEncode(encodeType = EncodeType.MD5) private String md5;
		@DataEncode(encodeType = EncodeType.SHA1) private String sha;

		public String getAes() { return aes; }
		public void setAes(String aes) { this.aes = aes; }
		public String getDes() { return des; }
		public void setDes(String des) { this.des = des; }
		public String getRsa() { return rsa; }
		public void setRsa(String rsa) { this.rsa = rsa; }
		public String getMd5() { return md5; }
		public void setMd5(String md5) { this.md5 = md5; }
		public String getSha() { return sha; }
		public void setSha(String sha) { this.sha = sha; }
	}

	static class SecretDao extends GenericMyBatisDaoImpl<Secret, String> {
	}

	private static final SecretDao dao = new SecretDao();

	@BeforeClass
	public static void config() throws Exception {
		SysConfig sysConfig = new SysConfig();
		sysConfig.setLocation(new ClassPathResource("dataencode.properties", DataEncodeTest.class));
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// The 11-byte UTF-8 test text fits in one block of a 1024-bit key.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		sysConfig.getConfig().setProperty("rsa.private", Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
		sysConfig.getConfig().setProperty("rsa.public", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
		dao.sysConfig = sysConfig;
	}

	@Test
	public void encodesAndDecodesAnnotatedFields() {
		Secret s = new Secret();
		s.setAes("秘密 text");
		s.setDes("秘密 text");
		s.setRsa("秘密 text");
		s.setMd5("abc");
		s.setSha("abc");
		dao.encodeEntity(s);
		// The reversible fields need only differ from the plain text, since ciphertext depends on
		// the key; the digests are fixed hex strings of abc.
		assertNotEquals("秘密 text", s.getAes());
		assertNotEquals("秘密 text", s.getDes());
		assertNotEquals("秘密 text", s.getRsa());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", s.getMd5());
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", s.getSha());
		dao.decodeEntity(s);
		assertEquals("秘密 text", s.getAes());
		assertEquals("秘密 text", s.getDes());
		assertEquals("秘密 text", s.getRsa());
		// MD5 stays hashed after decoding, since a digest cannot be reversed; the SHA field is not
		// checked after decoding.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", s.getMd5());
	}

	@Test
	public void nullStaysNull() {
		Secret s = new Secret();
		// A fresh Secret has every field null, and the test requires null to stay null in both
		// directions rather than fail or become text.
		dao.encodeEntity(s);
		assertNull(s.getAes());
		assertNull(s.getDes());
		dao.decodeEntity(s);
		assertNull(s.getAes());
		assertNull(s.getDes());
	}
}
