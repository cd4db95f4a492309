/*
 * Declares the contract for sending a friend invitation through a named platform and for asking
 * which platforms can be used, plus the mutable request bean that carries the invitation content.
 * A caller fills an InviteRequest with a share mode, caption, message, link and extra key-value
 * pairs. It then passes the request, an Activity and an InviteHandler to requestInvite, and the
 * implementation reports back through the handler. getEnabledPlatformNames and isPlatformEnabled
 * let a caller check a platform name before requesting.
 */
package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.InviteHandler;
import com.garnetix.utils.NotProguard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友邀请服务
 * 
 */
public interface InviteManager extends NotProguard {
	/**
	 * 好友邀请时触发
	 * 
	 * @param activity		传入 activity 对象
	 * @param platformName	平台名称
	 * @param request		好友邀请请求
	 * @param handler
	 */
	void requestInvite(final Activity activity, String platformName,
			InviteRequest request, final InviteHandler handler);

	/**
	 * 返回 可激活的分享服务平台名 
	 */
	List<String> getEnabledPlatformNames();

	/**
	 * 判断 某个分享服务平台名 是否可激活
	 */
	boolean isPlatformEnabled(String platformName);

	/**
	 * 
	 * 分享请求类
	 * <ul>
	 * <li>分享模式
	 * <li> "普通分享"和"应用内邀友"
	 * 
	 */
	public class InviteRequest implements NotProguard {

		/**
		 * Share-mode values stored in shareMode; a request whose mode was never set holds 0, so
		 * NORMAL is the default.
		 */
		public static final int NORMAL = 0;
		public static final int INVITE_FRIEND = 1;
		private int shareMode;
		private String caption;// 邀请语
		private String message;// 邀请信息
		private String targetLink;// 指向网络的地址
		/**
		 * Starts as an empty HashMap, so getExtraParams returns a usable map until setExtraParams
		 * replaces it. The getter returns the live map, so puts on it change this request, and
		 * setExtraParams stores the given map itself.
		 */
		private Map<String, String> extraParams = new HashMap<String, String>();// 自定义参数

		/**
		 * 获取分享模式
		 * 
		 * @return
		 */
		public int getShareMode() {
			return this.shareMode;
		}

		/**
		 * 设置分享模式
		 * 
		 * @param shareMode
		 *            应用内分享 :InviteRequest.INVITE_FRIEND <br>
		 *            普通分享:InviteRequest.NORMAL
		 */
		public void setShareMode(int shareMode) {
			this.shareMode = shareMode;
		}

		/**
		 * 获取 字符串类型标题。
		 */
		public String getCaption() {
			return this.caption;
		}

		/**
		 * 设置字符串标题。
		 * 
		 * @param caption
		 */
		public void setCaption(String caption) {
			this.caption = caption;
		}

		/**
		 * 获取 字符串正文.
		 */
		public String getMessage() {
			return this.message;
		}

		/**
		 * 设置字符串正文.
		 * 
		 * @param message
		 */
		public void setMessage(String message) {
			this.message = message;
		}

		/**
		 * 用户自定义键值对.
		 */
		public Map<String, String> getExtraParams() {
			return this.extraParams;
		}

		/**
		 * 设置用户自定义键值对.
		 * 
		 * @param extraParams
		 */
		public void setExtraParams(Map<String, String> extraParams) {
			this.extraParams = extraParams;
		}

		/**
		 * 获取外部指向的链接地址。
		 */
		public String getTargetLink() {
			return this.targetLink;
		}

		/**
		 * 设置指向外部的链接地址。
		 * 
		 * @param targetLink
		 */
		public void setTargetLink(String targetLink) {
			this.targetLink = targetLink;
		}

		/**
		 * 自定义键值对
		 * 
		 * 
		 */
		public static class ExtraParam {
			/**
			 * Only value has a getter and setter; key can be set only through the constructor and
			 * is never read here.
			 */
			private String key;
			private String value;

			public ExtraParam(String key, String value) {
				this.key = key;
				this.value = value;
			}

			public String getValue() {
				return value;
			}

			public void setValue(String value) {
				this.value = value;
			}

		}

	}
}
