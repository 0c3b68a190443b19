/*
 * Holds one user's tracking and attribution data in public mutable fields that callers fill in
 * directly, and toString renders them all as one JSON object string.
 */
package com.evsara.user;

import com.alibaba.fastjson.JSONObject;

public class UserInfoProperty
	{
		/**
		 * Most string fields start as empty strings, so unset ones still appear with empty values,
		 * while adPlatform and unionSite have no initializer and start as null, and int and
		 * boolean fields start as 0 and false.
		 */
		public String traceId = "";
		public String city = "";
		public int userId;
		public String ip = "";
		public String channel = "";
		public String adChannel = "";
		public String channelType = "";
		public boolean isFirstOpen;
		//用户在应用内部系统用户id
		public String sysUserId = "";
		//页面停留时间
		public String useTime = "";
		
		public boolean isMatched;
		
		//注册天数
		public int registerDays;
		//是否已经提交验证
		public int isBindingUser;
		/**
		 * 广告平台
		 */
		public String adPlatform;
		/**
		 * 用户广告状态
		 */
		public int userAdStatus;
		/**
		 * 用户状态
		 */
		public int userStatus;
		/**
		 * 场景标识
		 */
		public String unionSite;
        @Override
        public String toString() {
            // Builds a fresh JSONObject on each call with keys matching the field names, so a
            // field added to the class appears here only if it is also put by hand.
            JSONObject json = new JSONObject();
            json.put("traceId",this.traceId);
            json.put("city", this.city);
            json.put("userId", this.userId);
            json.put("ip", this.ip);
            json.put("channel", this.channel);
            json.put("adChannel", this.adChannel);
            json.put("channelType", this.channelType);
            json.put("isFirstOpen", this.isFirstOpen);
            json.put("sysUserId", this.sysUserId);
            json.put("useTime", this.useTime);
            json.put("isMatched", this.isMatched);
            json.put("registerDays", this.registerDays);
            json.put("isBindingUser", this.isBindingUser);
            json.put("adPlatform", this.adPlatform);
            json.put("userAdStatus", this.userAdStatus);
            json.put("userStatus", this.userStatus);
            json.put("unionSite", this.unionSite);
    		return json.toString();
        }
		
		
	}
