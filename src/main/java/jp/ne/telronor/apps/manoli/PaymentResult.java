package jp.ne.telronor.apps.manoli;

/**
 * Plain holder for one row of the result table: the result data of a purchase, linked to its
 * payment by mkb code and code. A code of null means no row was found.
 */
public class PaymentResult {
    public void setId(int id) {
        this.id = id;
    }
    public String getMkbCode() {
        return mkb_code;
    }
    public void setMkbCode(String mkb_code) {
        this.mkb_code = mkb_code;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getResultData() {
        return result_data;
    }
    public void setResultData(String result_data) {
        this.result_data = result_data;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    private int id;
    private String mkb_code;
    private String status;
    private String code;
    private String result_data;
    private String value;

}
