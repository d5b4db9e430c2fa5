package lvbu.wang.francemobile.bean.lost;

/**
 * Lost state of a bike, as get_lostdetail_onlost answers it ("lost" or another status).
 */
public class LostInfoBean {
    private String lostStatus;

    public String getLostStatus() {
        return lostStatus;
    }
}
