/*
 * Response holder with a numeric ret code and a message; setResult copies both from a
 * ResultException.
 */
package center.tech.zlsg.common.model;

public class ResultMsg {

    private int ret;
    private String msg;

    public void setResult(ResultException e) {
        this.ret = e.getCode();
        this.msg = e.getMessage();
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
