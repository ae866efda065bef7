/*
 * Prints the pre-sign string, MD5 signature and payment form for one set of order fields, then
 * encrypts a line of text to hex and decrypts it back with the same 8-character key.
 */
import java.util.TreeMap;

import com.pelmetro.payment.EncryptMethod.PaymentEncryptTool;

/**
 * 示例：生成待签名字符串、签名与提交表单，并用DES加密、解密一行文本
 */
public class PaymentExample {

	public static void main(String[] args) throws Exception {
		TreeMap<String, String> sdic = new TreeMap<String, String>();
		sdic.put("out_trade_no", "A100");
		sdic.put("total_fee", "9.99");
		// An empty value like this is left out of the pre-sign string and signature.
		sdic.put("body", "");
		sdic.put("sign_type", "MD5");

		System.out.println(PaymentEncryptTool.GetPreSignString(sdic, ""));
		System.out.println(PaymentEncryptTool.GetSignResult(sdic, "secretkey", ""));
		System.out.println(PaymentEncryptTool.BuildRequestForm(sdic, "secretkey", "https://gateway.example/pay", ""));

		PaymentEncryptTool tool = new PaymentEncryptTool();
		String hex = tool.encode("hello world", "12345678", "");
		System.out.println(hex);
		System.out.println(tool.decode(hex, "12345678", ""));
	}
}
