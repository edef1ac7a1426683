/*
 * Turns one JSON object string from the push socket into a MessageBean, copying each known key
 * only when present so absent fields keep the bean's defaults.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.bean.MessageBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json数据处理
 */
public class JsonUtil {
	
	private static final String LOGTAG = LogUtil.makeLogTag(JsonUtil.class);

	/**
	 * 解析json字符串为bean对象
	 * @param jsonStr
	 * @return MessageBean
	 */
	public static MessageBean json2bean(String jsonStr) {
		try {
			if(PushConfigs.isDebug){
				LogUtil.d(LOGTAG,"json2bean("+jsonStr+")");
			}
			// Any JSONException, from bad syntax or a non-numeric messageType, shakeable, bellable
			// or clearable value, makes the whole parse return null rather than a partial bean.
			JSONObject jsonObject = new JSONObject(jsonStr);
			MessageBean bean = new MessageBean();
			if(jsonObject.has("messageId")){
				bean.setMessageId(jsonObject.getString("messageId"));
			}
			if(jsonObject.has("messageType")){
				bean.setMessageType(jsonObject.getInt("messageType"));
			}
			if(jsonObject.has("apiKey")){
				bean.setApiKey(jsonObject.getString("apiKey"));
			}
			if(jsonObject.has("title")){
				bean.setTitle(jsonObject.getString("title"));
			}
			if(jsonObject.has("icon")){
				bean.setIcon(jsonObject.getString("icon"));
			}
			
			if(jsonObject.has("content")){
				bean.setContent(jsonObject.getString("content"));
			}
			
			if(jsonObject.has("customContent")){
				bean.setCustomContent(jsonObject.getString("customContent"));
			}
			
			if(jsonObject.has("shakeable")){
				bean.setShakeable(jsonObject.getInt("shakeable"));
			}
			if(jsonObject.has("bellable")){
				bean.setBellable(jsonObject.getInt("bellable"));
			}
			if(jsonObject.has("clearable")){
				bean.setClearable(jsonObject.getInt("clearable"));
			}
			if(jsonObject.has("publishTime")){
				// The wire key publishTime feeds the bean's time field; the names differ, so
				// renaming either side must keep this mapping.
				bean.setTime(jsonObject.getString("publishTime"));
			}
			return bean;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


}
