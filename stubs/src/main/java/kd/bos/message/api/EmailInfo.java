// Stand-in for the platform's e-mail message: receivers, title, content and its MIME type.
package kd.bos.message.api;

import java.util.List;

public class EmailInfo {

    private List<String> receiver;
    private String content;

    public void setContentMimeType(String contentMimeType) {
    }

    public List<String> getReceiver() {
        return receiver;
    }

    public void setReceiver(List<String> receiver) {
        this.receiver = receiver;
    }

    public void setTitle(String title) {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
