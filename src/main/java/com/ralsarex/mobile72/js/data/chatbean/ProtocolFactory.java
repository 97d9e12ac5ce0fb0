/*
 * Converts chat packets between JSON and bean classes through JsonUtils. Decoding takes two
 * passes: the string is first parsed into the base class to read type or action, then parsed again
 * in full into the matching subclass. A type or action that matches no branch keeps the base
 * object, and null input or a null first parse returns null. The encoders serialize Login or
 * SendMsg with their declared type.
 */
package com.ralsarex.mobile72.js.data.chatbean;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.js.im.bean.State;
import com.ralsarex.mobile72.js.util.JsonUtils;

public class ProtocolFactory {
	
	private final static Gson gson = new GsonBuilder()  
    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)  
    .setDateFormat("yyyy-MM-dd HH:mm:ss")  
    .create(); 
	
	
//	新聊天协议	
	
	//新聊天服务器收消息解包
	public static BaseIn decodechatin(String szMsg){
		BaseIn decodedata = null;
		if(szMsg != null) {
			// For example, {"type":"message",...} first parses as a BaseIn whose type is
			// "message", and is then parsed again as a Message.
			decodedata = JsonUtils.fromJson(szMsg, new TypeToken<BaseIn>(){});
			if (decodedata != null) {
				if (BaseIn.TYPE_ERROR.equals(decodedata.type)) {
					decodedata = JsonUtils.fromJson(szMsg, new TypeToken<LoginError>(){});
				}
				else if (BaseIn.TYPE_FRIENDS.equals(decodedata.type)) {
					decodedata = JsonUtils.fromJson(szMsg, new TypeToken<LoginSuccess>(){});
				}
				else if (BaseIn.TYPE_STATUS.equals(decodedata.type)) {
					// State is assigned to a BaseIn variable, so it must be a BaseIn subclass.
					decodedata = JsonUtils.fromJson(szMsg, new TypeToken<State>(){});
				}
				else if (BaseIn.TYPE_MESSAGE.equals(decodedata.type)) {
					decodedata = JsonUtils.fromJson(szMsg, new TypeToken<Message>(){});
				}
				// Any other type value returns the first-pass BaseIn, which holds only type.
				return decodedata;
			}
		}
		return decodedata;		
	}
	public static V2Message decodechatmessage_new(String szMsg) {
			// Parses straight into V2Message with no type check; decodechatin never yields
			// V2Message because it maps "message" to Message.
			return JsonUtils.fromJson(szMsg, new TypeToken<V2Message>(){});
		
	}

	public static Message decodechatmessage(String szMsg) {
		
		return JsonUtils.fromJson(szMsg, new TypeToken<Message>(){});
	
}
	//新聊天服务器发消息编包
		public static String encodemsg(Login login) {
			// The explicit type makes serialization follow the Login class.
			return JsonUtils.toJson(login, new TypeToken<Login>(){}.getType());
		}
		public static String encodemsg(SendMsg sendMsg) {
			return JsonUtils.toJson(sendMsg, new TypeToken<SendMsg>(){}.getType());
		}

		//发消息封包解包
		public static BaseOut decodechatout(String szMsg){
			BaseOut decodedata = null;
			if(szMsg != null) {
				decodedata = JsonUtils.fromJson(szMsg, new TypeToken<BaseOut>(){});
				if (decodedata != null) {
					// For example, an action of "send" re-parses the string as a SendMsg, so its
					// recipient and content fields are filled.
					if (BaseOut.ACTION_LOGIN.equals(decodedata.action)) {
						decodedata = JsonUtils.fromJson(szMsg, new TypeToken<Login>(){});
					}
					else if (BaseOut.ACTION_SEND.equals(decodedata.action)) {
						decodedata = JsonUtils.fromJson(szMsg, new TypeToken<SendMsg>(){});
					}
					
					return decodedata;
				}
			}
			return decodedata;		
		}
}
