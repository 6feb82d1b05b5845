/*
 * Robolectric tests of the chat screen that the script opens through showElva. Answers are fed in
 * by calling handleResponse directly on a send command. The tests then check the message map that
 * lands in the open chat's msgList and the tags it keeps in lastTags.
 */
package com.dalrolio.redwar.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cocos.helper.RGAndroidCocosHelper;
import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.net.command.CBAutoPlayerSendMsgCommand;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Deliberately left without its closing brace, so each test can append "}" or extra fields
     * before closing the object.
     */
    private static final String ANSWER = "{\"msg\":\"Hi\",\"question\":\"q\",\"timeMillis\":1700000000000,"
            + "\"alicekm\":{\"type\":\"faq\",\"id\":\"7\"},\"actions\":[{\"action\":\"a1\",\"reply\":\"r1\"},"
            + "{\"action\":\"a2\",\"reply\":\"r2\"}],\"tags\":[{\"name\":\"t\",\"id\":3}]";

    @Before
    public void start() {
        GameHost.start();
    }

    /** The script opens the chat and the host starts the screen it asked for. */
    private static ChatMainActivity showElva(String tags) {
        // Arguments in order: key, user id, name, mail and a comma-separated tag string.
        RGAndroidCocosHelper.showElva("key", "u1", "Ann", "a@b.c", tags);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ChatMainActivity.class, intent).setup().get();
    }

    private static Map<String, String> answer(ChatMainActivity chat, String json) throws Exception {
        // The message arrives in msgList asynchronously, so this polls every 10 ms for up to 5000
        // ms.
        new CBAutoPlayerSendMsgCommand("hello", "0", false).handleResponse(new ResponseData(json));
        long end = System.currentTimeMillis() + 5000;
        while (chat.msgList.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Gives null if nothing arrived in time, so a caller's map lookup then fails the test.
        return chat.msgList.isEmpty() ? null : chat.msgList.get(0);
    }

    @Test
    public void showElvaOpensTheChatWithItsTags() {
        Intent opened = showElva("vip,new").getIntent();
        assertEquals("u1", opened.getStringExtra(ChatMainActivity.EXTRA_USER_ID));
        assertEquals("{\"elva-custom-metadata\":{\"elva-tags\":[\"vip\",\"new\"]}}",
                opened.getStringExtra(ChatMainActivity.EXTRA_CUSTOM_DATA));
        // An empty tag string must give an empty elva-tags array, not an array holding one empty
        // tag.
        assertEquals("{\"elva-custom-metadata\":{\"elva-tags\":[]}}",
                showElva("").getIntent().getStringExtra(ChatMainActivity.EXTRA_CUSTOM_DATA));
    }

    @Test
    public void answerReachesTheOpenChat() throws Exception {
        ChatMainActivity chat = showElva("vip");
        Map<String, String> msg = answer(chat, ANSWER + "}");
        // The single tag comes from the answer's tags array.
        assertEquals(1, chat.lastTags.size());
        assertEquals("Hi", msg.get("msg"));
        // Action and reply lists are joined with "|", for example "a1|a2" and "r1|r2".
        assertEquals("1", msg.get("commentStatus"));
        assertEquals("a1|a2", msg.get("actionStr"));
        assertEquals("r1|r2", msg.get("replyStr"));
        assertEquals("t", msg.get("tagName"));
        assertEquals("3", msg.get("tagId"));
        assertEquals("0", msg.get("replyType"));
        assertEquals("7", msg.get("alicekmId"));
        assertEquals("1700000000000", msg.get("timeStamp"));
    }

    @Test
    public void feedbackChangesNothingAndAUrl2OtherThanNineGoesThroughSsi() throws Exception {
        ChatMainActivity chat = showElva("");
        // A feedback-only response must add no message; the 100 ms sleep gives an asynchronous add
        // time to appear.
        new CBAutoPlayerSendMsgCommand("hello", "0", false).handleResponse(new ResponseData("{\"feedback\":1}"));
        Thread.sleep(100);
        assertTrue(chat.msgList.isEmpty());
        Map<String, String> msg = answer(chat, ANSWER + ",\"url2\":{\"title\":\"T\",\"type\":\"3\",\"id\":\"5\"}}");
        assertEquals("3", msg.get("url2Type"));
        assertEquals("T", msg.get("url2Title"));
        assertEquals(1, chat.msgList.size());
        // The answer's tags must not land in lastTags here, unlike in answerReachesTheOpenChat.
        assertTrue(chat.lastTags.isEmpty());
    }
}
