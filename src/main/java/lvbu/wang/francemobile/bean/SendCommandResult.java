/*
 * Reports the outcome of sending one command as a success flag, the answer text and an error
 * message, with a toString for logging. Because result starts as false, a new instance reads as a
 * failure until setResult(true) is called.
 */
package lvbu.wang.francemobile.bean;

/**
 * 发送指令回复信息
 */

public class SendCommandResult {
    private boolean result;
    private String answerContent;
    private String errorMessage;

    public String getAnswerContent() {
        return answerContent;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isResult() {
        return result;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "SendCommandResult{" +
                "result=" + result +
                ", answerContent='" + answerContent + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
