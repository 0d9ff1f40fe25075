/*
 * Pairs a ChatDetailsResp message payload with an is_block int; as an int it defaults to 0 and
 * accepts any value.
 */
package com.zallatra.data.response;

public class ChatDetailsResp2 {
    private int is_block;
    private ChatDetailsResp messages;

    public int getIs_block() {
        return is_block;
    }

    public void setIs_block(int is_block) {
        this.is_block = is_block;
    }

    public ChatDetailsResp getMessages() {
        return messages;
    }

    public void setMessages(ChatDetailsResp messages) {
        this.messages = messages;
    }
}
