/*
 * Records one command sent to the controller: the send code, its content, a key, the answer
 * received and the time it was sent. All of these are plain fields behind getters and setters.
 */
package lvbu.wang.francemobile.bean;

import java.util.Date;

/**
 * 控制器指令发送 Bean
 */

public class MotorCommandSend {
    private String sendCode;
    private String sendContent;
    private String key;
    private String answerContent;
    /**
     * Stays null until setSendDate is called, because no timestamp is filled in automatically.
     */
    private Date sendDate;

    public String getAnswerContent() {
        return answerContent;
    }

    public String getKey() {
        return key;
    }

    public String getSendCode() {
        return sendCode;
    }

    public String getSendContent() {
        return sendContent;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSendCode(String sendCode) {
        this.sendCode = sendCode;
    }

    public void setSendContent(String sendContent) {
        this.sendContent = sendContent;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }
}
