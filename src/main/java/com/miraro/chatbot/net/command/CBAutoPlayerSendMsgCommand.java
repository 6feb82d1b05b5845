/*
 * Sends one chat message under the command name "alice.message.chat" and turns the server's reply
 * into a flat string map for the chat screen. handleResponse clears the auto-send flag, drops
 * feedback replies, then runs the parsers in a fixed order, each filling instance fields.
 * setNetResponseData copies those fields into the map and passes the map to the open chat activity
 * and/or fragment, either directly or through a background SSI lookup. Only tagList is cleared per
 * reply, so on a reused instance any field that a parser does not overwrite keeps its earlier
 * value.
 */
package com.miraro.chatbot.net.command;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.bot.SendChatbotMsgTask;
import com.miraro.chatbot.core.http.GetSSIInfoTask;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.model.ChatMsg;
import com.miraro.chatbot.net.AbstractMsgCommand;
import com.miraro.chatbot.op.ChatMainFragment;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CBAutoPlayerSendMsgCommand extends AbstractMsgCommand {

	/**
	 * Tags from the latest reply; only the last one goes into the map, while the whole list is
	 * passed to the direct refresh.
	 */
	private ArrayList<ChatMsg> tagList = new ArrayList<ChatMsg>();

	private String content = "";
	private String question = "";
	/**
	 * Becomes "1" only when alicekm's type is "faq".
	 */
	private String commentStatus = "0";

	private String urlTitle = "";
	private String urlContent = "";
	private String url2Title = "";
	private String url2Content = "";
	private String url2Type = "";
	private String url2Id = "";
	private String actionStr = "";
	private String replyStr = "";
	private String alicekmType = "";
	private String alicekmId = "";
	/**
	 * Boxed, and unboxed by Long.toString in setNetResponseData, so it must hold a value by then.
	 */
	private Long timeStamp;
	private String originalData = "";
	private String replyType;
	private ResponseData url2Data;

	public CBAutoPlayerSendMsgCommand(String msg, String commandName,
									  boolean wildcard) {
		param = new HashMap<String, Object>();
		param.put("msg", msg);
		// The commandName argument only acts as an image flag here: "1" adds imgFlag, and the
		// command name itself is always replaced below. It must be non-null.
		if (commandName.equals("1")) {
			param.put("imgFlag", commandName);
		}
		if (wildcard) {
			param.put("answer_type", "wildcard");
		}
		this.commandName = "alice.message.chat";
	}

	public void handleResponse(ResponseData data) {
		// Placed before the feedback check, so even a feedback reply clears the flag.
		NetMQTT.isAutoSendMsg = false; // 获取服务端数据后，停止自动回复
		if (data.containsKey("feedback")) {
			return;
		}
		// Needed because parseResponseTag only appends, so tags from an earlier reply would
		// otherwise pile up.
		tagList.clear();
		originalData = data.getOriginalData();
		parseResponseAliceKM(data);
		parseResponseAliceKMWildcard(data);
		parseResponseUrlAndTime(data);
		parseResponseUrl2(data);
		parseResponseAction(data);
		parseResponseTag(data);
		// Must run last, because it reads every field the parsers above have set.
		setNetResponseData();
	}

	private void parseResponseAliceKM(ResponseData data) {
		if (data.containsKey("alicekm")) {
			ResponseData alicekm = data.getJsonObject("alicekm");
			// When alicekm or its type is missing, alicekmType, alicekmId and commentStatus keep
			// their previous values.
			if (alicekm != null && alicekm.containsKey("type")) {
				alicekmType = alicekm.getUtfString("type");
				alicekmId = alicekm.getUtfString("id");
				if (alicekm.getUtfString("type").equals("faq")) {
					commentStatus = "1";
				} else {
					commentStatus = "0";
				}
			}
		}
	}

	/**
	 * @Description: alicekm 的 type 为 wildcard 时 replyType 为 "1"，否则为 "0"
	 */
	private void parseResponseAliceKMWildcard(ResponseData data) {
		// Unlike parseResponseAliceKM, every path assigns replyType, so it never carries over from
		// an earlier reply.
		if (data.getJsonObject("alicekm") != null) {
			String alicekmStr = data.getJsonObject("alicekm").getUtfString("type");
			if (alicekmStr != null
					&& alicekmStr.equals("wildcard")) {
				replyType = "1";
			} else {
				replyType = "0";
			}
		} else {
			replyType = "0";
		}
	}

	private void parseResponseUrlAndTime(ResponseData data) {
		content = data.getUtfString("msg");
		question = data.getUtfString("question");
		timeStamp = data.getLong("timeMillis");
		// The url fields are only overwritten when a url object is present; otherwise they keep
		// the empty start value or the earlier reply's value.
		if(data.getJsonObject("url")!=null){
			urlTitle = data.getJsonObject("url").getUtfString("title");
			urlContent = data.getJsonObject("url").getUtfString("content");
		}
	}

	private void parseResponseUrl2(ResponseData data) {
		// Kept as a field because refreshMsgList checks it later to choose between the SSI task
		// and a direct refresh.
		url2Data = data.getJsonObject("url2");
		if (url2Data != null) {
			url2Title = url2Data.getUtfString("title");
			url2Content = url2Data.getUtfString("content");
			url2Type = url2Data.getUtfString("type");
			url2Id = url2Data.getUtfString("id");
		}
	}

	private void parseResponseTag(ResponseData data) {
		List<ResponseData> tags = data.getJsonArray("tags");
		if (tags != null) {
			for (int i = 0; i < tags.size(); i++) {
				ResponseData tag = tags.get(i);
				if (tag != null) {
					ChatMsg chatMsg = new ChatMsg();
					chatMsg.setTagName(tag.getUtfString("name"));
					chatMsg.setTagId(tag.getInt("id"));
					tagList.add(chatMsg);
				}
			}
		}
	}

	private void parseResponseAction(ResponseData data) {
		StringBuilder groupAction = new StringBuilder();
		StringBuilder groupReply = new StringBuilder();
		List<ResponseData> actions = data.getJsonArray("actions");
		if (actions != null) {
			// Two actions {action:a, reply:x} and {action:b, reply:y} give actionStr "a|b" and
			// replyStr "x|y"; no actions give empty strings.
			for (int i = 0; i < actions.size(); i++) {
				ResponseData action = actions.get(i);
				if (action != null) {
					groupAction.append(action.getUtfString("action"));
					if(i != actions.size()-1){
						groupAction.append("|");
					}
					groupReply.append(action.getUtfString("reply"));
					if(i != actions.size()-1){
						groupReply.append("|");
					}
				}
			}
		}
		actionStr = groupAction.toString();
		replyStr = groupReply.toString();
	}

	/**
	 * @Title: setNetResponseData
	 * @Description: 设置收到服务端消息的数据
	 * @return: void
	 */
	private void setNetResponseData() {
		// The raw reply is forwarded on a separate thread, and building the map does not wait for
		// it.
		if (!CommonUtils.isEmpty(originalData)) {
			Thread thread = new Thread(new SendChatbotMsgTask(originalData));
			thread.start();

		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("timeStamp", Long.toString(timeStamp));
		map.put("msg", content);
		map.put("commentStatus", commentStatus);
		map.put("urlTitle", urlTitle);
		map.put("urlContent", urlContent);
		map.put("url2Title", url2Title);
		map.put("url2Content", url2Content);
		map.put("url2Type", url2Type);
		map.put("url2Id", url2Id);
		map.put("actionStr", actionStr);
		map.put("replyStr", replyStr);
		map.put("replyType", replyType);
		map.put("question", question);
		map.put("alicekmType", alicekmType);
		map.put("alicekmId", alicekmId);
		map.put("originalData", originalData);
		if (tagList != null && tagList.size() > 0) {
			ChatMsg chatMsg = tagList.get(tagList.size() - 1);
			map.put("tagName", chatMsg.getTagName());
			map.put("tagId", String.valueOf(chatMsg.getTagId()));
		}
		refreshMsgList(map);
	}

	/**
	 * @Title: refreshMsgList
	 * @Description: 刷新聊天界面的消息列表；url2 类型不为 "9" 时先获取 SSI 信息
	 * @return: void
	 */
	private void refreshMsgList(Map<String, String> map) {
		ChatMainActivity chatMainActivity = ChatServiceActivity
				.getChatActivity();
		ChatMainFragment chatMainFragment = ChatServiceActivity
				.getChatFragment();
		if (null != chatMainActivity) {
			// When url2 exists and its type is not "9", the map goes to GetSSIInfoTask on a new
			// thread instead of a direct refresh, and tagList is not handed to it.
			if (url2Data != null&&!CommonUtils.isSame("9", url2Type)) {
				GetSSIInfoTask task = new GetSSIInfoTask(map);
				new Thread(task, "窗口一").start();
			} else {
				chatMainActivity.refreshMsgListFromServr(map, tagList);
			}
		}

		// Checked separately from the activity, so when both are open each gets its own refresh,
		// and two SSI tasks may start.
		if (null != chatMainFragment) {
			if (url2Data != null&&!CommonUtils.isSame("9", url2Type)) {
				GetSSIInfoTask task = new GetSSIInfoTask(map);
				new Thread(task, "窗口一").start();
			} else {
				chatMainFragment.refreshMsgListFromServr(map, tagList);
			}
		}

	}

}
