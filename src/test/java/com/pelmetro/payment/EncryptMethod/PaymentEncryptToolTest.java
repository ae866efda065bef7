/*
 * Checks the signing, form building and DES hex round trip of PaymentEncryptTool against fixed
 * outputs. Most cases start from the map built by fields(). The shared SIGN value ties the
 * signature test to the sign field the form must carry, so a change in signing input fails both.
 */
package com.pelmetro.payment.EncryptMethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.InvalidKeyException;
import java.util.TreeMap;

import org.junit.Test;

/**
 * 期望的签名与密文由 md5sum、iconv 与 openssl enc -des-cbc（legacy provider，密钥同时用作IV）在代码之外算出
 */
public class PaymentEncryptToolTest {

	/**
	 * MD5 for fields() with key secretkey. It is the same under "utf-8" and "" because these
	 * fields are all ASCII.
	 */
	private static final String SIGN = "1486bf2b34930091d2b443b8399aa296";

	/**
	 * Returns a new map on each call, so keys added by one test never reach another.
	 */
	private static TreeMap<String, String> fields() {
		TreeMap<String, String> sdic = new TreeMap<String, String>();
		sdic.put("out_trade_no", "A100");
		sdic.put("total_fee", "9.99");
		sdic.put("sign_type", "MD5");
		return sdic;
	}

	@Test
	public void getPreSignString() {
		// TreeMap keys come out sorted (out_trade_no, sign_type, total_fee) and are joined as
		// key=value with &.
		assertEquals("out_trade_no=A100&sign_type=MD5&total_fee=9.99", PaymentEncryptTool.GetPreSignString(fields(), ""));
	}

	@Test
	public void getSignResult() {
		assertEquals(SIGN, PaymentEncryptTool.GetSignResult(fields(), "secretkey", "utf-8"));
	}

	@Test
	public void buildRequestForm() {
		String form = PaymentEncryptTool.BuildRequestForm(fields(), "secretkey", "https://gw.example/pay", "");
		// Passing "" still yields _input_charset='utf-8' in the form.
		assertTrue(form.startsWith("<form id='paysub' name='paysub' action='https://gw.example/pay' _input_charset='utf-8' method='post'>"));
		assertTrue(form.contains("<input type='hidden' name='sign' value='" + SIGN + "'/>"));
		assertTrue(form.contains("<input type='hidden' name='total_fee' value='9.99'/>"));
		assertTrue(form.endsWith("</form><script>document.forms['paysub'].submit();</script>"));
	}

	@Test
	public void encode() throws Exception {
		// The 11 input bytes pad to two 8-byte DES blocks, giving 32 uppercase hex digits.
		assertEquals("0B2A92E81FB49CE1A43266AACAEA7B81", new PaymentEncryptTool().encode("hello world", "12345678", ""));
	}

	@Test
	public void decode() throws Exception {
		// decode accepts the uppercase hex that encode returns.
		assertEquals("hello world", new PaymentEncryptTool().decode("0B2A92E81FB49CE1A43266AACAEA7B81", "12345678", "utf-8"));
	}

	// null、空值、空白值与任意大小写的sign不参与签名
	@Test
	public void filterLeavesOutBlankValuesAndSign() {
		TreeMap<String, String> sdic = fields();
		sdic.put("body", "");
		sdic.put("subject", "  ");
		sdic.put("notify_url", null);
		sdic.put("Sign", "x");
		sdic.put("sign", "y");
		// sign_type stays although it starts with "sign", so only the exact name sign, in any
		// case, is dropped.
		assertEquals("out_trade_no=A100&sign_type=MD5&total_fee=9.99", PaymentEncryptTool.GetPreSignString(sdic, ""));
	}

	@Test
	public void signTypeOtherThanMd5GivesEmptySignature() {
		TreeMap<String, String> sdic = fields();
		sdic.put("sign_type", "RSA");
		// An unsupported sign_type yields an empty string rather than an exception.
		assertEquals("", PaymentEncryptTool.GetSignResult(sdic, "secretkey", ""));
	}

	// 空编码按UTF-8签名，GBK得到不同的签名
	@Test
	public void charsetOfSignature() {
		TreeMap<String, String> sdic = new TreeMap<String, String>();
		sdic.put("body", "测试");
		sdic.put("sign_type", "MD5");
		// 测试 is 6 bytes in UTF-8 but 4 in GBK, so the digested bytes differ.
		assertEquals("e20d116bcd26325d278f38758321dc0c", PaymentEncryptTool.GetSignResult(sdic, "secretkey", ""));
		assertEquals("e658b5cc463815cea6645fa9fcd6ccd3", PaymentEncryptTool.GetSignResult(sdic, "secretkey", "GBK"));
	}

	// 表单将+替换为%2B，null值填为空，并转义名称、值与网关中的特殊字符
	@Test
	public void formEscapesNamesValuesAndGateway() {
		TreeMap<String, String> sdic = fields();
		sdic.put("x", "y+z");
		sdic.put("<b>", "c'd&e\"");
		sdic.put("body", null);
		String form = PaymentEncryptTool.BuildRequestForm(sdic, "secretkey", "https://gw.example/pay?a=1&b='2'", "");
		// & and ' are escaped because the action attribute is single-quoted.
		assertTrue(form.contains("action='https://gw.example/pay?a=1&amp;b=&#39;2&#39;'"));
		assertTrue(form.contains("<input type='hidden' name='x' value='y%2Bz'/>"));
		assertTrue(form.contains("<input type='hidden' name='body' value=''/>"));
		// The field name is escaped as well as the value.
		assertTrue(form.contains("<input type='hidden' name='&lt;b&gt;' value='c&#39;d&amp;e&quot;'/>"));
	}

	@Test
	public void decodeTakesLowerCaseHexAndGivesNonAsciiText() throws Exception {
		// Four Chinese characters are 12 UTF-8 bytes, which pad to 16 bytes, or 32 hex digits.
		assertEquals("支付成功", new PaymentEncryptTool().decode("6c4937af811a7fba3e3d3d9c10f63a64", "12345678", ""));
	}

	@Test(expected = InvalidKeyException.class)
	public void keyShorterThan8BytesThrows() throws Exception {
		// A DES key needs 8 bytes, and "1234567" has only 7.
		new PaymentEncryptTool().encode("hello world", "1234567", "");
	}
}
