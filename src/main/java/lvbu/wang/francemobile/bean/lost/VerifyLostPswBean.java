package lvbu.wang.francemobile.bean.lost;

/**
 * Answer of set_lostdetail_found: true when the unlock password was right.
 */
public class VerifyLostPswBean {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
