/*
 * Keeps the raw result string of an Alipay payment call and, once parseResult runs, pulls out the
 * resultStatus item. getResultStatus returns null before parseResult, for a null raw string, or
 * when no resultStatus item matches.
 */
package com.galtavex.dealer.utils.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝 PayTask.pay() 返回的结果串，格式 resultStatus={9000};memo={...};result={...}。
 * parseResult() 之后 getResultStatus() 给出状态码：9000 成功，8000 结果确认中，其他为失败。
 */
public class AlipayResult {
    // 每一项 key={value}，value 到下一个 ";key={" 或串尾为止（value 里可能有花括号）
    private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String rawResult;
    private String resultStatus;

    public AlipayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void parseResult() {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = ITEM.matcher(rawResult);
        // Each match is one key={value} item. For resultStatus={9000};memo={ok}, the first match
        // has group 1 resultStatus and group 2 9000. A later resultStatus item would overwrite an
        // earlier one.
        while (matcher.find()) {
            if ("resultStatus".equals(matcher.group(1))) {
                resultStatus = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
