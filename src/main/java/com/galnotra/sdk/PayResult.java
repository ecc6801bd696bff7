/*
 * Pulls the status code, sign, out_trade_no and success flag out of a raw result string with one
 * regex per field, storing each match in a public field. A field whose pattern is not found keeps
 * whatever value it already had. The getters trim the string fields and pass null through.
 */
package com.galnotra.sdk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayResult {
	// 订单支付成功
	public static final int RESULT_SUCCESS = 9000;// 9000(订单支付成功)
	// 正在处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
	public static final int RESULT_PROCESSING = 8000; // 8000(正在处理中)
	// 订单支付失败
	public static final int RESULT_FAILED = 4000; // 4000(订单支付失败)
	// 用户中途取消
	public static final int RESULT_CANCELLED = 6001; // 6001(用户中途取消)
	// 网络连接出错
	public static final int RESULT_NETWORK_ERROR = 6002; // 6002(网络连接出错)

	public int resultStatus;             // 结果状态码
	public String sign;                  // 商户需要验证该参数，确保quick pay的返回结果未被篡改
	public String outTradeNo;            // 商户自定义的订单号
	public String success;               // 获取后在主线程进行商户验证支付处理结果
	
	/**
	 * @param rawResult 外部商户的原始交易结果
	 */
	public void parse(String rawResult){
		// Null or empty input leaves every field unchanged.
		if(rawResult == null || rawResult.length() <= 0){
			return;
		}
		String result = rawResult;

		// Takes the digits inside the braces, so "resultStatus={9000}" yields 9000; a digit run
		// too large for int throws NumberFormatException, which is printed, and resultStatus keeps
		// its previous value.
		Pattern pattern = Pattern.compile("resultStatus=\\{(\\d+)\\}");
		Matcher matcher = pattern.matcher(result);
		if(matcher.find()){
			rawResult = matcher.group(1);
			try{
				this.resultStatus = Integer.parseInt(rawResult);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		
		// Captures the whitespace-free text between sign=" and the first quote not preceded by a
		// backslash, and needs at least one character; for sign="ab\"c" the lazy match grows until
		// c is followed by a quote, giving ab\"c.
		pattern = Pattern.compile("sign=\\\"(\\S*?[^\\\\])\\\"");
		matcher = pattern.matcher(result);
		if(matcher.find()){
			this.sign = matcher.group(1);
		}

        pattern = Pattern.compile("out_trade_no=\\\"(\\S*?[^\\\\])\\\"");
        matcher = pattern.matcher(result);
        if(matcher.find()){
            this.outTradeNo = matcher.group(1);
        }

        // Only the literal words true or false are accepted, so any other value leaves success
        // unchanged.
        pattern = Pattern.compile("success=\\\"(true|false)\\\"");
        matcher = pattern.matcher(result);
        if(matcher.find()){
            this.success = matcher.group(1);
        }
	}

	public int getResultStatus(){
		return resultStatus;
	}

    public String getOutTradeNo(){
		return outTradeNo == null ? null : outTradeNo.trim().toString();
	}
	
	public String getSign(){
		return sign == null ? null : sign.trim().toString();
	}

    public String getSuccess() {
        return success == null ? null : success.trim().toString();
    }

}
