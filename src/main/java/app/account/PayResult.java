package app.account;

import java.util.Map;

/**
 * The result map an Alipay payment hands back (resultStatus, result, memo); resultStatus "9000"
 * is paid, "8000" is being confirmed, "6001" is cancelled.
 */
public class PayResult {

    private final Map<String, String> raw;
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> raw) {
        this.raw = raw;
    }

    public void parseResult() {
        if (raw == null) {
            return;
        }
        resultStatus = raw.get("resultStatus");
        result = raw.get("result");
        memo = raw.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
